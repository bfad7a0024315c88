/*
 * Shows a camera preview with an overlay of spot tags (AirTagView) and a navigation compass
 * (AirNaviView), and turns touches on tags into point collection or a spot popup. Location, camera
 * orientation and spot list updates arrive through the public change methods, which forward them
 * to the overlay views and then re-anchor any running point-get animations. The camera is opened,
 * sized and released by the SurfaceHolder callbacks, which depend on onResume attaching a preview
 * surface and onPause detaching it. Navigation on/off and the target spot are stored per active
 * organization through ArWalkDataHelper as "1"/"0", and enable_target_navigation mirrors that
 * state in memory. The popup buttons share buttonValidFlag so that only one of their dialogs or
 * tasks runs at a time.
 */
package jp.co.jaltavik.bizar.walkar.ui.arwalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArWalkDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.PointDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.PointData;
import jp.co.jaltavik.bizar.walkar.datasource.access.SpotDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.common.GpsInfomationData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.task.IAsyncTaskListener;
import jp.co.jaltavik.bizar.walkar.task.PointGetTask;
import jp.co.jaltavik.bizar.walkar.task.SpotInfoTask;
import jp.co.jaltavik.bizar.walkar.task.util.TaskDialog;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.geo.CameraCoordinates;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.view.AirNaviView;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.view.AirTagView;
import jp.co.jaltavik.bizar.walkar.ui.photo.camera.CameraUtil;
import jp.co.jaltavik.bizar.walkar.ui.spot.SpotInfoTabActivity;
import jp.co.jaltavik.bizar.walkar.ui.stamp.popup.SpotDetailPopupDialog;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * Activity that owns the camera preview and is its SurfaceHolder callback, so the camera lifecycle
 * follows the surface rather than onResume/onPause directly.
 */
public class ArWalkActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "ArWalkActivity";

    /**
     * Spot whose tag was hit by the last touch; overwritten on every ACTION_UP and set to null
     * when the touch misses all tags.
     */
    private SpotData spot_data = null;
    /**
     * Latest device position from changeLocation; while it is null, isAvailableRange rejects every
     * point that carries GPS info.
     */
    private Location device_location = null;

    /**
     * Open only between surfaceCreated and surfaceDestroyed; null otherwise, including after
     * Camera.open fails, which makes surfaceChanged and surfaceDestroyed skip their work.
     */
    private Camera camera = null;
    private SurfaceView surface_view = null;
    
    private AirTagView air_tag_view = null; 
    private AirNaviView air_navi_view = null;
    /**
     * In-memory copy of the navigation state; set true alongside a stored "1" and false alongside
     * a stored "0". onClickCompassImage reads it to decide whether a tap turns navigation off or
     * on.
     */
    private boolean enable_target_navigation = false;
    
    /**
     * Most recent popup; showSpotPopup replaces it on each call, and onResume hides it so a popup
     * left open before pausing does not come back.
     */
    private SpotDetailPopupDialog spot_popup = null;
    private ISpotPopupListener spot_popup_listener = null;

    /**
     * Point-get animations that may still be running; finished entries are pruned lazily in
     * changeGetAnimationPosition.
     */
    private ArrayList<PointGetAnimation> get_anime_list = new ArrayList<PointGetAnimation>();
    
    /**
     * Non-null while the use-navigation question is on screen, which stops setGoalSpotId from
     * opening a second copy; both dialog buttons reset it to null.
     */
    private Dialog dialog_useNavigation = null;
    
    /**
     * Shared gate for the popup buttons: each handler clears it on entry, and only a dialog
     * dismiss or a finished task sets it back, so taps in between are ignored. onResume sets it
     * true.
     */
    private boolean buttonValidFlag = false;

    private IGotoSpotDetailListener goto_spotdetail_listener = null;

    private SpotDataManager spotDataManager = null;
    
    private IPointGetListener point_get_listener = null;
    
    private PointGetTask pointGetTask = null;
    /**
     * Reported camera horizontal view angles outside the range above zero up to this value are not
     * used; for example a reported 0 or 180 falls back to the default of 60 degrees.
     */
    private static final float MAXIMAM_HORIZONTAL_VIEW_ANGLE = 120f;
    private static final float DEFAULT_HORIZONTAL_VIEW_ANGLE = 60f;
    /**
     * The overlay views are created once and live for the whole activity; onResume reattaches the
     * tag view each time, while the navi view is bound to the existing naviLayout view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar_walk);
        
        // AirTagView作成
        air_tag_view = new AirTagView(this);
        // AirNavi作成
        air_navi_view = new AirNaviView(this,findViewById(R.id.naviLayout));
    }

    @Override
    public void onResume() {
        super.onResume();
        LogWrapper.d(TAG, "onResume");
        // カメラ用ビュー生成
        SurfaceView surfaceView = (SurfaceView) getLayoutInflater().inflate(R.layout.surfaceview_camera, null);
        FrameLayout layout = (FrameLayout) findViewById(R.id.camera_layuot);
        layout.addView(surfaceView);

        // カメラプレビュー作成
        surface_view = (SurfaceView) findViewById(R.id.camera_preview);
        surface_view.setKeepScreenOn(true);
        SurfaceHolder holder = surface_view.getHolder();
        // Registering this activity here means surfaceCreated opens the camera once the new
        // surface exists.
        holder.addCallback(this);
        // This deprecated type is what older Android versions require for a camera preview
        // surface; newer versions set it on their own and ignore this call.
        @SuppressWarnings("deprecation")
        int type = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
        holder.setType(type);

        // AR用AirTagView設定
        FrameLayout frame = (FrameLayout) findViewById(R.id.camera_layuot);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The tag view receives the display metrics so its drawing can scale with the screen
        // density.
        air_tag_view.setDencity(metrics);
        
        // Added after the preview surface so that, inside the FrameLayout, the tags are drawn
        // above the camera image.
        frame.addView(air_tag_view);

        buttonValidFlag = true;

        // A popup that was open when the activity paused is closed here, and the listener is told
        // it is no longer showing.
        if(spot_popup != null){
            spot_popup.gone();
            spot_popup_listener.onShowSpotPopup(false);
        }
    }

    @Override
    public void onPause(){
        LogWrapper.d(TAG, "onPause");
        // 全ての子Viewを削除
        FrameLayout frame = (FrameLayout) findViewById(R.id.camera_layuot);
        // Removing every child also detaches air_tag_view, which is required because a view can
        // have only one parent and onResume adds it again.
        frame.removeAllViews();
        
        // カメラプレビュー削除
        SurfaceHolder holder = surface_view.getHolder();
        // The callback is removed and the reference dropped because onResume creates and registers
        // a new surface view each time.
        holder.removeCallback(this);
        surface_view = null;
        
        super.onPause();
    }
    
    /**
     * Stores the new position even when it is null, while the overlay views only receive non-null
     * positions; a null here makes isAvailableRange reject points that have GPS info.
     */
    public void changeLocation(Location location){
        device_location = location;
        
        if(location != null){
            if(air_tag_view != null){
                air_tag_view.changeDeviceLocation(location);
            }
            if(air_navi_view != null){
                air_navi_view.changeDeviceLocation(location);
            }
        }
        // Re-anchors running point-get animations to wherever the tag view now places their tags.
        changeGetAnimationPosition();
    }
    
    /**
     * A null orientation is ignored by the views, but the animations are still re-anchored.
     */
    public void changeCameraCoordinates(CameraCoordinates cameraCoord){
        if(cameraCoord != null){
            if(air_tag_view != null){
                air_tag_view.changeCameraCoordinates(cameraCoord);
            }
            if(air_navi_view != null){
                air_navi_view.changeCameraCoordinates(cameraCoord);
            }
        }
        changeGetAnimationPosition();
    }
    
    /**
     * Requires setSpotDataManager to have run first, since spotDataManager is used without a null
     * check. The tag view gets the manager's list itself and the navi view gets a shallow copy, so
     * the two hold separate lists that share the same SpotData objects.
     */
    public void changeSpotData() {
    	//change spot data
        ArrayList<SpotData> spotDataList = spotDataManager.getSpotList();
        
        if(spotDataList != null){
            LogWrapper.d(TAG, "changeSpotData size:" + spotDataList.size());
            if(air_tag_view != null) {
                LogWrapper.d(TAG, "setSpotDataList air_tag_view:"+spotDataList.size());
                air_tag_view.setSpotDataList(spotDataList);
            }
            if(air_navi_view != null){
                LogWrapper.d(TAG, "setSpotDataList air_navi_view:"+spotDataList.size());
                air_navi_view.setSpotDataList((ArrayList) spotDataList.clone());
            }
        }
        changeGetAnimationPosition();
    }
    
    /**
     * Redraws one spot's thumbnail in the tag view directly, while the popup update is posted with
     * runOnUiThread so it runs on the UI thread whichever thread calls this.
     */
    public void updateThumbImage(final String spotId){
    	if(air_tag_view != null){
    		LogWrapper.d(TAG, "setSpotData air_tag_view");
    		air_tag_view.invalidateAirtag(spotId);
    	}
    	Runnable run = new Runnable() {
			@Override
			public void run() {
				if(spot_popup != null){
					spot_popup.invalidate(spotId);
				}
			}
		};
		
		runOnUiThread(run);
    }
    
    public void setSearchCategory(final ArrayList<String> categoryIdList, final ArrayList<String> spotConditionsList) {
    }
    
    /**
     * A null or empty id turns navigation off and stores "0". Otherwise the stored state decides:
     * no state yet asks the user once through showUseNavigationDialog, "1" points both views at
     * the target, and "0" only clears the in-memory flag, leaving the views as they are.
     */
    public void setGoalSpotId(final String targetSpotId) {
    	final EnvironmentDataHelper environment = new EnvironmentDataHelper();
        final String orgId = environment.getActiveOrganizationId();
        final ArWalkDataHelper helper = new ArWalkDataHelper();
        if(targetSpotId == null) {
        	disableNavi(orgId, helper);;
        } else {
        	if(targetSpotId.equals("")){
                disableNavi(orgId, helper);
            }else {
                String state = helper.getNavigationState(orgId);
                final SpotDataHelper spotHelper = new SpotDataHelper();
                // The target is read from the local spot table; when it is missing, state null
                // shows no dialog and state "1" passes null to both views.
                final SpotData targetSpot = spotHelper.getDetail(orgId, targetSpotId);
                
                if(state == null){
                    LogWrapper.d(TAG, "setGoalSpotId null");
                    if (dialog_useNavigation == null && targetSpot != null) {
                        showUseNavigationDialog(targetSpot);
                    }
                }else if(state.equals("1")){
                    LogWrapper.d(TAG, "setGoalSpotId NAVIGATION_ON");
                    air_tag_view.setDestinationSpot(targetSpot);
                    air_navi_view.setDestinationSpot(targetSpot);
                    air_navi_view.setNavigationEnable(true);
                    enable_target_navigation = true;
                }else if(state.equals("0")){
                	LogWrapper.d(TAG, "setGoalSpotId NAVIGATION_OFF");
                    enable_target_navigation = false;
                }
            }
        }
        
        
    }
    
    /**
     * Asks whether to navigate to the given spot. Either answer stores "1" or "0", so
     * setGoalSpotId will not ask again for this organization; declining still marks the spot on
     * the tag view but clears the compass destination.
     */
    private void showUseNavigationDialog(final SpotData targetSpot) {
        final EnvironmentDataHelper environment = new EnvironmentDataHelper();
        final String orgId = environment.getActiveOrganizationId();
        final ArWalkDataHelper helper = new ArWalkDataHelper();
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                helper.setNavigationState(orgId, "1");
                enable_target_navigation = true;
                air_navi_view.setNavigationEnable(true);
                air_navi_view.setDestinationSpot(targetSpot);
                air_tag_view.setDestinationSpot(targetSpot);
                dialog_useNavigation = null;
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                helper.setNavigationState(orgId, "0");
                enable_target_navigation = false;
                air_navi_view.setNavigationEnable(false);
                air_navi_view.setDestinationSpot(null);
                air_tag_view.setDestinationSpot(targetSpot);
                dialog_useNavigation = null;
            }
        };

        // targetSpot must be non-null because its title is read here; setGoalSpotId checks this
        // before calling.
        dialog_useNavigation = DialogFactory.showUseNavigation(this, targetSpot.title, positiveListener, negativeListener);
        dialog_useNavigation.show();
    }
    
    public void setSpotPopupListener(ISpotPopupListener listener) {
        spot_popup_listener = listener;
    }

    public void setGotoSpotDetailListener(IGotoSpotDetailListener listener) {
        goto_spotdetail_listener = listener;
    }

    public void setPointGetListener(IPointGetListener listener) {
        point_get_listener = listener;
    }

    // Callback実装(カメラ開始)
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open returns the first back-facing camera, or null when the device has none; an
        // open failure shows the error dialog that ends the activity and leaves camera null.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            LogWrapper.d(TAG, "Camera RuntimeException");
            DialogFactory.showErrorAndFinish(this, 102);
        }
        if (camera != null) {
            try {
                // Binds the preview to this surface; the preview itself is started only in
                // surfaceChanged once the size is known.
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                LogWrapper.d(TAG, "Camera IOException");
                DialogFactory.showErrorAndFinish(this, 102);
            }
        }
    }

    // Callback実装(カメラ停止)
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the preview and clears its callback before release, then drops the reference so
        // the other callbacks see no camera.
        LogWrapper.d(TAG, "surfaceDestroyed");
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    // Callback実装
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs after surfaceCreated and on every size change; the preview is stopped first because
        // its size cannot change while it is running.
        LogWrapper.d(TAG, "surfaceChanged");
        if (camera != null) {
            camera.stopPreview();
            // プレビューサイズ設定
            Rect rect = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay(); 
            
            int screen_width  = 0;
            int screen_height = 0;
            
            // The visible frame is used only when its bottom edge (top plus height) lies within
            // 100 pixels of the display height. Example: top 48 and height 1032 on a 1080-high
            // display give a bottom of 1080, a difference of 0, so the frame is used; a bottom of
            // 900 differs by 180 and the display size is used instead.
            if ( Math.abs((rect.top + rect.height()) - display.getHeight()) > 100 ) {
                // 表示領域が画面サイズと大きく異なる場合はディスプレイサイズを使う
                screen_width  = Math.max(display.getWidth(), display.getHeight());
                screen_height = Math.min(display.getWidth(), display.getHeight());
            } else {
                // 表示領域のサイズを使う
                screen_width  = Math.max(rect.width(), (rect.top + rect.height()));
                screen_height = Math.min(rect.width(), (rect.top + rect.height()));
            }
            Camera.Parameters params = camera.getParameters();
            // Camera View角度設定
            float horizontal = params.getHorizontalViewAngle();
            
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            // CameraUtil chooses among the supported preview sizes for this screen size; the
            // choice takes effect only when setParameters runs below.
            Camera.Size size = CameraUtil.getOptimalPreviewSize(sizes, screen_width, screen_height);
            params.setPreviewSize(size.width, size.height);
            
            // Example: a reported 54.8 lies above 0 and at most 120, so it is used as is; 0,
            // negative values or anything above 120 are replaced by 60.
            if(0f < horizontal && horizontal <= MAXIMAM_HORIZONTAL_VIEW_ANGLE) {
                air_tag_view.setCameraViewAngle(horizontal);
            } else {
                air_tag_view.setCameraViewAngle(DEFAULT_HORIZONTAL_VIEW_ANGLE);
            }
            
            camera.setParameters(params);
            // Portrait needs a 90 degree rotation because the camera image is delivered in
            // landscape orientation; landscape shows it unrotated.
            if(Util.getScreenOrientation(this)==Configuration.ORIENTATION_PORTRAIT) {
                camera.setDisplayOrientation(90);
            } else {
                camera.setDisplayOrientation(0);
            }
            camera.startPreview();
        }
        
    }

    // 画面がタッチされたとき
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index bits from the action. Only a finger lift is handled: a
        // hit on the compass toggles navigation, otherwise a hit tag is either collected when its
        // point is available or shown in a popup. Every event is consumed by returning true.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
            LogWrapper.d(TAG, "ACTION_UP");
            if (air_navi_view != null && air_navi_view.isTouched(event.getX(), event.getY())) {
                onClickCompassImage(air_navi_view);
            } else {
                if (air_tag_view != null) {
                    spot_data = air_tag_view.getTaginfo(event.getX(), event.getY());
                    if (spot_data != null) {
                        if (isAvailablePoint(spot_data)) {
                            pointGetProcess(spot_data);
                        } else {
                            showSpotPopup(spot_data);
                        }
                    } else {
                        LogWrapper.d(TAG, "spot_data is null.");
                    }
                }
            }
            break;
        }
        return true;
    }
    
    /**
     * The parameter hides the field of the same name. With no stored target spot only a redraw
     * happens. When navigation is on, it is turned off at once and a dialog offers to also forget
     * the target, which only its positive button does; when off, it is turned on and pointed at
     * the target again.
     */
    public void onClickCompassImage(AirNaviView air_navi_view){
        final EnvironmentDataHelper environment = new EnvironmentDataHelper();
        final String orgId = environment.getActiveOrganizationId();
        final ArWalkDataHelper helper = new ArWalkDataHelper();
        final String targetSpotId = helper.getTargetSpotId(orgId);
        if(targetSpotId != null){
            if(enable_target_navigation){
                LogWrapper.d(TAG, "navigation off");
                disableNavi(orgId, helper);
                
                final SpotDataHelper spotDataHelper = new SpotDataHelper();
                SpotData spot = spotDataHelper.getDetail(orgId, targetSpotId);
                if(spot != null){
                    // The dialog appears only when the target spot is still in the spot table;
                    // navigation stays off either way.
                    AlertDialog dialog = DialogFactory.createReleaseDestination(this, spot.title, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id){
                            helper.removeTargetSpotId(orgId, targetSpotId);
                        }
                    }, null);
                    dialog.show();   
                }
            }else{
            	LogWrapper.d(TAG, "navigation on");
                enable_target_navigation = true;
                air_navi_view.setNavigationEnable(true);
                SpotDataHelper spotDataHelper = new SpotDataHelper();
                // target is null when the spot is no longer in the table, and is passed to the
                // navi view as it is.
                SpotData target = spotDataHelper.getDetail(orgId, targetSpotId);
                air_navi_view.setDestinationSpot(target);
                helper.setNavigationState(orgId, "1");
            }
        }
        air_navi_view.invalidate();
    }
    
    /**
     * ナビゲーションを無効にする
     */
    private void disableNavi(String orgId, ArWalkDataHelper helper) {
    	// Turns navigation off in memory, on the compass and in storage, but leaves the tag view's
    	// destination and the stored target spot id untouched.
    	enable_target_navigation = false;
        air_navi_view.setNavigationEnable(false);
        air_navi_view.setDestinationSpot(null);
        helper.setNavigationState(orgId, "0");
    }

    /**
     * Each call builds a new popup for the spot, wires its close, video, Ustream, goal and detail
     * buttons to this activity, and tells the listener the popup is showing. Null data only logs.
     */
    private void showSpotPopup(final SpotData data){
        if (data != null) {
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.popupFrame);
            spot_popup = null;
            spot_popup = new SpotDetailPopupDialog(this, viewGroup, data.title);
            spot_popup.setSpot(data);
            spot_popup.setCloseOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spot_popup.gone();
                    if (spot_popup_listener != null) spot_popup_listener.onShowSpotPopup(false);
                }
            });
            spot_popup.setYoutubeButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickMovieButton(data.video_hosting_service_url);
                }
            });
            spot_popup.setUstreamButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickUstreamButton(data.ustream_url);
                }
            });
            spot_popup.setGoalButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    onClickGoalButton(data);
                }
            });
            spot_popup.setDetailOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    onClickDetailButton(data.spot_id);
                }
            });
            spot_popup.show();
            if (spot_popup_listener != null) spot_popup_listener.onShowSpotPopup(true);
            LogWrapper.d(TAG, "spot_popup.show");
        } else {
            LogWrapper.d(TAG, "spot_data is null.");
        }
    }
    
    // Ustreamボタンを押すとウェブページに飛ぶ
    protected void onClickUstreamButton(final String ustream_url) {
        // Asks for confirmation before opening the URL outside the app; the gate reopens when the
        // dialog is dismissed, whether by OK or by Cancel.
        if (buttonValidFlag) {
            buttonValidFlag = false;
            
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // The detail listener is notified before the browser is launched; when no app
                    // can handle the URL the exception is only logged.
                    if (goto_spotdetail_listener != null)
                        goto_spotdetail_listener.onGotoSpotDetail();
                    try {
                        Uri uri = Uri.parse(ustream_url);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        LogWrapper.w(TAG, e);
                    }
                }
            };
            AlertDialog alert = DialogFactory.createOkCancelDialog(this,
                    this.getResources().getString(R.string.alert_dialog_title_out_website),
                    this.getResources().getString(R.string.alert_dialog_message_out_website),
                    positiveListener, null);
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                         @Override
                         public void onDismiss(DialogInterface dialog) {
                             buttonValidFlag = true;
                         }
                   });
            alert.show();
        }
    }

    // 動画ボタンを押すと動画のURLに飛ぶ
    protected void onClickMovieButton(final String url) {
        // Same flow as onClickUstreamButton, using the spot's video URL.
        if (buttonValidFlag) {
            buttonValidFlag = false;
            LogWrapper.v(TAG, "onClickMovieButton(" + url + ")");
            
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (goto_spotdetail_listener != null)
                        goto_spotdetail_listener.onGotoSpotDetail();
                    try {
                        Uri uri = Uri.parse(url);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        LogWrapper.w(TAG, e);
                    }
                }
            };
            AlertDialog alert = DialogFactory.createOkCancelDialog(this,
                    this.getResources().getString(R.string.alert_dialog_title_out_website),
                    this.getResources().getString(R.string.alert_dialog_message_out_website),
                    positiveListener, null);
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                         @Override
                         public void onDismiss(DialogInterface dialog) {
                             buttonValidFlag = true;
                         }
                   });
            alert.show();
        }
    }

    /**
     * Notifies the listener and runs SpotInfoTask before opening the detail screen; the gate stays
     * closed until the task reports back, so repeated taps do not start more tasks.
     */
    protected void onClickDetailButton(final String spotId) {
        if (buttonValidFlag) {
            buttonValidFlag = false;
            LogWrapper.d(TAG, "onClickDetail");
            if (goto_spotdetail_listener != null)
                goto_spotdetail_listener.onGotoSpotDetail();
            SpotInfoTask task = new SpotInfoTask(this, new IAsyncTaskListener() {
                @Override
                public void onFinishedTask(final String result) {
                    // Only "SUCCESS" closes the popup and opens SpotInfoTabActivity with the spot
                    // id; any other result string is shown as an alert by TaskDialog.
                    if ("SUCCESS".equals(result)) {
                        spot_popup.gone();
                        if (spot_popup_listener != null)
                            spot_popup_listener.onShowSpotPopup(false);
                        // spot details -->
                        Intent i = new Intent(getApplication(), SpotInfoTabActivity.class);
                        i.putExtra("spot_id", spotId);
                        startActivity(i);
                    } else {
                        LogWrapper.w(TAG, "result = [" + result + "]");
                        TaskDialog.showAlert(ArWalkActivity.this, result);
                    }
                 // 非同期タスク終了時に行う処理
                    buttonValidFlag = true;
                }
            });
            task.setSpotId(spotId);
            task.execute();
        }
    }

    /**
     * Confirming stores the spot as the navigation target with state "1" and points both views at
     * it.
     */
    protected void onClickGoalButton(final SpotData spot) {
        if (buttonValidFlag) {
            buttonValidFlag = false;
            LogWrapper.d(TAG, "onClickGoal");
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	LogWrapper.d(TAG, "onClickGoal positive");
                    final EnvironmentDataHelper environment = new EnvironmentDataHelper();
                    final String orgId = environment.getActiveOrganizationId();
                    final ArWalkDataHelper helper = new ArWalkDataHelper();
                    helper.setTargetSpotId(orgId, spot.spot_id);
                    helper.setNavigationState(orgId, "1");
                    enable_target_navigation = true;
                    air_navi_view.setNavigationEnable(true);
                    air_navi_view.setDestinationSpot(spot);
                    air_tag_view.setDestinationSpot(spot);
                }
            };
            // ダイアログ非表示時のリスナー(Cancelでも呼ばれる)
            AlertDialog alert = DialogFactory.createDestination(this, spot.title, positiveListener, null);
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    buttonValidFlag = true;
                }
           });
            alert.show();
        }
    }
    
    /**
     * Tells the listener the request starts and ends, then maps the task result: success plays the
     * collection animation, the two term errors show the valid period, a plain failure shows a
     * failure message, and any other result goes to TaskDialog. In the three specific error cases,
     * closing the dialog falls back to the spot popup.
     */
    private void pointGetProcess(final SpotData data) {
        LogWrapper.v(TAG,"pointGetProcess");
        if (point_get_listener != null)
            point_get_listener.onPointGetStart();
        // ポイント取得処理
        pointGetTask = new PointGetTask(this, new IAsyncTaskListener() {
                @Override
                public void onFinishedTask(final String result) {
                    if (point_get_listener != null)
                        point_get_listener.onPointGetEnd();
                    if (result.equals("SUCCESS")) { // ポイント取得成功
                        animationPointGet(data);
                    } else if (result.equals("TERM_ERROR")) { // ポイント有効期限外
                        final String termStart = pointGetTask.getTermStart();
                        final String termEnd   = pointGetTask.getTermEnd();
                        final DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                showSpotPopup(data);
                            }};
                        final String format = getString(R.string.alert_dialog_message_point_term_outside);
                        // Start and end of the valid period fill the message's two placeholders in
                        // that order.
                        final String msg = String.format(format, termStart, termEnd);
                        DialogFactory.createDialog(ArWalkActivity.this,
                                android.R.drawable.ic_dialog_alert,
                                getString(R.string.alert_dialog_title),
                                msg, neutralListener);
                    } else if (result.equals("TERM_ERROR_PARENT")){ // スポット有効期限外
                        final String termStart = pointGetTask.getTermStart();
                        final String termEnd   = pointGetTask.getTermEnd();
                        final DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                showSpotPopup(data);
                            }};
                        final String format = getString(R.string.alert_dialog_message_spot_term_outisde);
                        final String msg = String.format(format, termStart, termEnd);
                        DialogFactory.createDialog(ArWalkActivity.this,
                                android.R.drawable.ic_dialog_alert,
                                getString(R.string.alert_dialog_title),
                                msg, neutralListener);
                    } else if (result.equals("FAILED_ERROR")){ // ポイント取得失敗
                        final DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                showSpotPopup(data);
                            }};
                        DialogFactory.createDialog(ArWalkActivity.this,
                                android.R.drawable.ic_dialog_alert,
                                getString(R.string.alert_dialog_title),
                                getString(R.string.alert_dialog_message_point_failed),
                                neutralListener);
                    } else { // その他のエラー
                        TaskDialog.showAlert(ArWalkActivity.this, result);
                    }
                }
            });
        // Requires data.point to be non-null; isAvailablePoint has already checked that before
        // onTouchEvent calls this.
        pointGetTask.setRequestParameter(data.spot_id, data.point.point_id);
        pointGetTask.execute();
    }
    
    /**
     * A point is collectable only when the spot's point flag is non-zero, a point exists, a
     * once-only point has not been taken yet and the device is in range. Only once-only points
     * consult the taken-points table, so points of other term types are requested again on every
     * tap that passes the range check.
     */
    private boolean isAvailablePoint(SpotData spot) {
        LogWrapper.v(TAG, "isAvailablePoint");
        if (spot.flag_point == 0 ) {
            LogWrapper.v(TAG, "flag_point == 0");
            return false;
        } else if (spot.point == null) {
            LogWrapper.v(TAG, "spot.point == null");
            return false;
        } else {
            // ポイント取得済みかチェック
            if (spot.point.term == PointData.TERM_TYPE_ONCE) {
                EnvironmentDataHelper environment = new EnvironmentDataHelper();
                String orgId = environment.getActiveOrganizationId();
                PointDataHelper helper = new PointDataHelper();
                if (helper.gotPoint(orgId, spot.spot_id, spot.point.point_id)){
                    return false;
                }
            }
        }
        LogWrapper.v(TAG, "isAvailablePoint end");
        return isAvailableRange(device_location, spot.point.gps_info);
    }
    
    /**
     * No GPS info means the point is collectable anywhere, and a range of 0 means no distance
     * limit. Otherwise the device position must be known and strictly closer than the range: with
     * range 50, a distance of 49.9 passes and 50.0 fails.
     */
    private boolean isAvailableRange(Location deviceLocation, GpsInfomationData gpsInfo) {
        LogWrapper.v(TAG, "isAvailableRange");
        // 位置情報の設定なし
        if (gpsInfo == null) {
            LogWrapper.v(TAG, "true");
            return true;
        }
        
        // 自分の位置が分からないので取得できない
        if (deviceLocation == null) {
            LogWrapper.v(TAG, "deviceLocation == null");
            return false;
        }
        
        Location pointLocation = new Location("Location");
        pointLocation.setLatitude(gpsInfo.latitude);
        pointLocation.setLongitude(gpsInfo.longitude);
        // The point takes the device's altitude so the two locations differ only in latitude and
        // longitude.
        pointLocation.setAltitude(deviceLocation.getAltitude());
        
        // 範囲外
        if (gpsInfo.range != 0 && !(deviceLocation.distanceTo(pointLocation) < gpsInfo.range)) {
            LogWrapper.v(TAG, "out off range." +deviceLocation.distanceTo(pointLocation)+ ", " + gpsInfo.range);
            return false;
        }
        
        LogWrapper.v(TAG, "true");
        return true;
    }

    /**
     * The image starts invisible and is hidden again at the end; when the animation ends the tag
     * is marked as taken and the spot popup opens.
     */
    private void animationPointGet(final SpotData spot) {
        LogWrapper.v(TAG, "animationPointGet");
        final ImageView iv = (ImageView) findViewById(R.id.getPointView);
        iv.setVisibility(View.INVISIBLE);
        final PointGetAnimation getAnime = new PointGetAnimation(spot.spot_id, iv, new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                LogWrapper.v(TAG, "onAnimationEnd");
                iv.setVisibility(View.GONE);
                air_tag_view.setPointTaken(spot.spot_id);
                showSpotPopup(spot);
            }
        });
        // Added to the list and positioned before starting, so the first frame already sits on the
        // spot's tag.
        get_anime_list.add(getAnime);
        changeGetAnimationPosition();
        getAnime.startAnimation();
    }
    
    /**
     * Walks the list by index, dropping finished animations and moving the rest to the top-left
     * corner of their tag. After a removal i steps back so the element that shifted into that slot
     * is not skipped: with [finished A, B], A is removed at 0, i becomes -1, and B is then checked
     * at 0. An animation whose tag is hidden keeps its last position.
     */
    private void changeGetAnimationPosition() {
        if(get_anime_list != null){
            for(int i=0;i<get_anime_list.size();i++){
                PointGetAnimation getAnime = get_anime_list.get(i);
                if(getAnime.isEnd()){
                    get_anime_list.remove(i);
                    i--;
                }else{
                    String spot_id = getAnime.getTag();
                    LogWrapper.d(TAG, "changePosition:" + spot_id);
                    if(air_tag_view != null){
                    	Rect airtag = air_tag_view.getTagPositin(spot_id);
                        if(airtag != null){
                        	
                            getAnime.changePosition(airtag.left, airtag.top);
                        }else{
                            LogWrapper.d(TAG, "spot_data is hidden.");
                        }
                    }
                }
            }
        }
    }

    /**
     * プログレスサークルの表示
     */
    public void showProgressCircle() {
        // A missing progress view is ignored by all three progress methods.
        View view = findViewById(R.id.downloadProgressBar);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * プログレスサークルの非表示
     */
    public void hideProgressCircle() {
        View view = findViewById(R.id.downloadProgressBar);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
    
    /**
     * プログレスサークルが表示されているかの確認
     * @return 表示されていたらtrueを返す
     */
    public boolean getProgressCircleVisibility() {
        // Reports false when the view is missing or when it is INVISIBLE or GONE.
        View view = findViewById(R.id.downloadProgressBar);
        if (view != null) {
            return view.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    /**
     * Must run before changeSpotData, which reads the spot list from this manager.
     */
    public void setSpotDataManager(SpotDataManager spotDataManager) {
        this.spotDataManager = spotDataManager;
        
    }
}
