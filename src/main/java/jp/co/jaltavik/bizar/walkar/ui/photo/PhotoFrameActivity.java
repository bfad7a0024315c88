/*
 * Runs a full-screen camera preview with a strip of overlay frame images laid over it. The user
 * picks a frame by flicking or tapping the arrow buttons. The shutter button or camera key
 * focuses, takes a JPEG, writes it to an internal file and hands that path with the chosen frame
 * id to CaptuerPhotoFrameActivity. The camera is opened and the preview started from
 * surfaceChanged when the surface first appears, or from onResume when a surface already exists,
 * and released in onPause. Focus and capture move through a small state machine in mFocusState and
 * mStatus, driven by key events, click handlers and the autofocus callback. The selected frame id
 * survives pauses and sub-activity returns through a shared preference that finish marks for
 * removal in onDestroy.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.photoframe.PhotoFrameData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.photo.camera.CameraHardwareException;
import jp.co.jaltavik.bizar.walkar.ui.photo.camera.CameraHolder;
import jp.co.jaltavik.bizar.walkar.ui.photo.camera.CameraUtil;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

/**
 * ウォークファインダーカメラ機能Activity
 * リサイズやキャプチャ処理など
 */
@SuppressWarnings("deprecation")
public class PhotoFrameActivity extends Activity implements
        SurfaceHolder.Callback {
    private static final String TAG = "PhotoFrameActivity";
    private static final String TAG_CAPTURE = "Capture";
    private static final int FIRST_TIME_INIT = 2;

    /**
     * Values of mFocusState: FOCUSING while an autofocus request is pending,
     * FOCUSING_SNAP_ON_FINISH when a capture must fire as soon as it completes, and SUCCESS or
     * FAIL once the callback has reported; FOCUS_NOT_STARTED (0) is the resting value.
     */
    private static final int FOCUSING = 1;
    private static final int FOCUSING_SNAP_ON_FINISH = 2;
    private static final int FOCUS_SUCCESS = 3;
    private static final int FOCUS_FAIL = 4;
    // Messages defined for the UI thread Handler
    private static final int RESTART_PREVIEW = 3;
    /**
     * Posted with a delay by keepScreenOnAwhile; when it fires, the handler drops
     * FLAG_KEEP_SCREEN_ON.
     */
    private static final int CLEAR_SCREEN_DELAY = 4;
    private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 5;
    private static final int SHOW_LOADING = 6;
    private static final int HIDE_LOADING = 7;
    private static final int CAPTURE_ERROR = 8;
    private static final int CAPTURE_MESSAGE = 9;
    private static final int STOP_PREVIEW = 10;
    private static final int SHUTTER_ON = 11;

    /**
     * Handler code that builds the flipper's frame window with createFrameView once camera setup
     * has run.
     */
    private static final int CREATE_PHOTO_FRAME = 12;
    /**
     * Request code for both the frame list screen and the capture screen; onActivityResult reads
     * the returned frame id and area flag under it.
     */
    private static final int SUB_FORM = 10;
    /**
     * Number of frame views held in the flipper at once: the selected frame plus up to two on each
     * side, slid along by queueFrameView.
     */
    private static final int MAX_FRAME_SIZE = 5;

    //画面点灯を維持する時間
    private static final int SCREEN_DELAY = 2 * 60 * 1000;

    // Screen Touch Action types
    private static final int FLICK_ORIENTATION_HORIZONTAL = 0;
    private static final int FLICK_ORIENTATION_VERTICAL = 1;

    /**
     * IDLE and SNAPSHOT_IN_PROGRESS are the two values of mStatus; startPreview sets IDLE and
     * executeSnap sets SNAPSHOT_IN_PROGRESS, so only one capture runs between preview starts.
     */
    private static final int IDLE = 1;

    /**
     * Preference key holding the frame id to reselect; written by onPause and onActivityResult,
     * read by onResume, removed by resetPreference.
     */
    public static final String PREFERENCE_KEY_PREVIOUS_FRAME_ID = "previousFrameID";
    /**
     * Extras read from a SUB_FORM result: the chosen frame id and whether the frame list's area
     * changed.
     */
    public static final String INTENT_TAG_ID = "id";
    public static final String INTENT_CAHNGE_AREA_FLAG = "area";

    private ViewFlipper mViewFlipper = null;
    /**
     * Index into mFrameList of the frame currently shown; the slide methods move it in step with
     * the flipper's displayed child.
     */
    private int mSelectFrameIndex;

    /**
     * Frames from the controller in display order; loadItem replaces the list on every resume.
     */
    private List<PhotoFrameData> mFrameList;
    /**
     * Frame ids of the flipper's children in the same order, so saveProcess can map the displayed
     * child back to a frame and queueFrameView can detect a frame already in the window.
     */
    private ArrayList<String> mFrameIdList;

    /**
     * Target picture size from resources; it drives both preview and picture size selection and is
     * the controller's save size.
     */
    private int mPictureWidth;
    private int mPictureHeight;
    private Parameters mParameters;
    private int mStatus = IDLE;
    /**
     * True between onPause and onResume; startPreview, executeSnap and the picture callback do
     * nothing while it is set.
     */
    private boolean mPausing;

    private int mFocusState = FOCUS_NOT_STARTED;
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

    private Camera mCameraDevice = null;
    private boolean mPreviewing = false;

    private static final int SNAPSHOT_IN_PROGRESS = 2;
    private static final int FOCUS_NOT_STARTED = 0;

    /**
     * Set by the setup thread in surfaceChanged when camera setup throws; the UI thread reads it
     * after join, and onResume skips its own restart while it is true.
     */
    private boolean mStartPreviewFail = false;
    /**
     * Preview size chosen by setPreviewSize; surfaceChanged scales it to fit the surface while
     * keeping its aspect ratio.
     */
    private Size mPreviewSize;

    /**
     * Gate for shutter, list, arrow, fling and back input; cleared when a capture or list request
     * starts, set again by buttonValid or onPause.
     */
    private boolean mButtonFlag = true;

    private static final int MESSAGE_CAPTURE_RUN = 0;

    private static final int MESSAGE_CAPTURE_ERROR = 1;

    private String mTempFilePath = "";

    private SurfaceView mSurfaceView = null;

    /**
     * Non-null only between surfaceChanged with a valid surface and surfaceDestroyed; onResume
     * uses it to decide whether it must start the preview itself.
     */
    private SurfaceHolder mSurfaceHolder = null;

    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * setup thread in surfaceChanged run on the UI thread.
     */
    private Handler mHandler = new MainHandler();

    /**
     * Frame id to select when the flipper is rebuilt; an id that matches no frame selects the
     * first one.
     */
    private String mPreviousFrameID = "";
    /**
     * Compared against the FLICK_ORIENTATION constants; as an int field it starts at
     * FLICK_ORIENTATION_HORIZONTAL (0).
     */
    private int flickOrientation;

    private GestureDetector mGestureDetector;

    /**
     * True from a slide until the outgoing animation ends; blocks further slides, flings and the
     * list button meanwhile. onResume resets it.
     */
    private boolean mFling = false;
    private Animation mInFromLeft;
    private Animation mOutToRight;
    private Animation mInFromRight;
    private Animation mOutToLeft;
    private Animation mInFromTop;
    private Animation mOutToBottom;
    private Animation mInFromBottom;
    private Animation mOutToTop;

    // ビュー遷移方向
    private static final int FLICK_TO_LEFT = 1;
    private static final int FLICK_TO_RIGHT = 2;
    private static final int FLICK_TO_TOP = 3;
    private static final int FLICK_TO_BOTTOM = 4;

    // ビュー追加位置
    private static final int ADD_BEFFOR = 0;
    private static final int ADD_AFTER = 1;
    /**
     * Minimum fling speed, in pixels per second along the dominant axis, before a flick changes
     * the frame.
     */
    private final int mVelocityThreshold = 100;

    //finish時にtrue、onDestroyでPreferenceをクリアする
    private boolean preferenceClearFlag = false;

    /**
     * Supplies the frame list and one ImageView per frame index; onCreate creates it and loadItem
     * recreates it if it is missing.
     */
    private FrameImageController mFrameImageCont = null;

    //フレームリスト変更フラグ  オーバーレイリストが変更されている場合はtrue
    private boolean change_area = false;

    /**
     * Sets up views, gesture detection and the surface callback only; the camera is opened later
     * from surfaceChanged or onResume. The push-buffers surface type is what older platform levels
     * need for a camera preview.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogWrapper.i(TAG, "onCreate");
        this.setContentView(R.layout.activity_photo_frame);

        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        mSurfaceView = (SurfaceView) this.findViewById(R.id.cameraSurfaceview);
        mSurfaceView.setKeepScreenOn(true);

        createFlickAnimation();
        this.mGestureDetector = new GestureDetector(this,this.mGestureListener);

        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mPictureWidth = getResources().getInteger(R.integer.picture_width);
        mPictureHeight = getResources().getInteger(R.integer.picture_height);
        mViewFlipper = (ViewFlipper) findViewById(R.id.flameflipper);

        mFrameImageCont = new FrameImageController(this);
        mFrameImageCont.setSaveImageSize(mPictureWidth, mPictureHeight);

        change_area = false;

    }


    /**
     * Runs before onResume when returning from the list or capture screen, so the id stored here
     * is the one onResume reselects. change_area is kept so that loadItem asks for a refreshed
     * list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogWrapper.i(TAG, "onActivityResult");
        switch (requestCode) {
        case SUB_FORM:
            if (data != null) {
                Bundle bun = data.getExtras();
                if (bun != null) {
                    change_area = bun.getBoolean(INTENT_CAHNGE_AREA_FLAG, false);

                    String frameId = bun.getString(INTENT_TAG_ID);
                    //オーバーレイが変更されたが、表示している画像リストにない場合は、
                    //一番先頭のオーバーレイが選択されるようにIDをクリアする
                    //上記以外でオーバーレイを選択した場合は選択されたIDを参照する
                    if ((frameId == null) && (change_area)) {
                        Util.setPreferences(this, PREFERENCE_KEY_PREVIOUS_FRAME_ID,"");
                    } else {
                        Util.setPreferences(this, PREFERENCE_KEY_PREVIOUS_FRAME_ID, frameId);
                    }
                    LogWrapper.d(TAG, "onActivityResult frameId:" + frameId);
                }
            }
            break;
        }
    }

    /**
     * Reloads the frame list, restores the selection and, when possible, restarts the camera. If
     * the language changed since launch, it shows a dialog and ends the app instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogWrapper.i(TAG, "onResume");

        if (!CheckLocale.changedLanguage(this)) {
            loadItem();

            mPreviousFrameID = Util.getPreferences(this,
                    PREFERENCE_KEY_PREVIOUS_FRAME_ID, mPreviousFrameID);
            LogWrapper.d(TAG, "Pref onResume mPreviousFrameID:"
                    + mPreviousFrameID);

            // The loop does not break, so with duplicate ids the last match wins; when no id
            // matches, the index stays 0.
            mSelectFrameIndex = 0;
            for (int i = 0; i < mFrameList.size(); i++) {
                if (mFrameList.get(i).frame_id.equals(mPreviousFrameID)) {
                    mSelectFrameIndex = i;
                }
            }
            LogWrapper.d(TAG, "Pref onResume mSelectFrameIndex:"
                    + mSelectFrameIndex);

            mPausing = false;

            // Start the preview if it is not started.
            if (!mPreviewing) {
                if (!mStartPreviewFail) {
                    // The restart happens here only when a surface already exists; otherwise
                    // surfaceChanged does it once the surface appears.
                    if (mSurfaceHolder != null) {
                        LogWrapper.d(TAG, "Start the preview");
                        try {
                            ensureCameraDevice();
                            setPreviewDisplay(mSurfaceHolder);
                            setCameraParameters();
                            // プレビュースタート
                            mHandler.sendEmptyMessage(CREATE_PHOTO_FRAME);
                            startPreview();
                        } catch (final Exception e) {
                            LogWrapper.e(TAG ,"onResume" + e.toString());
                            closeCamera();
                            DialogFactory.showErrorAndFinish(PhotoFrameActivity.this, 102);

                            return;
                        }
                    }
                }
            }

        } else {
            DialogFactory.showChangeLangageAndAppFinish(this);
        }
        // Each resume clears a pending slide, restarts the screen-on timer, re-enables input and
        // cancels any preference clean-up that a finish requested.
        mFling = false;
        keepScreenOnAwhile();
        buttonValid();

        preferenceClearFlag = false;
    }

    @Override
    public void finish(){
        LogWrapper.i(TAG,"finish");
        // Marks the saved frame selection for removal in onDestroy; onResume clears the mark if
        // the activity comes back.
        preferenceClearFlag = true;
        super.finish();
    }

    /**
     * Releases the camera and cancels focus, empties the flipper so the next CREATE_PHOTO_FRAME
     * rebuilds it, and saves the current frame id for onResume.
     */
    @Override
    protected void onPause() {
        LogWrapper.i(TAG, "onPause");
        mPausing = true;
        mButtonFlag = true;
        clearFocusState();

        stopPreview();
        closeCamera();
        resetScreenOn();
        // Discards a restart queued by errorRestartProcess.
        mHandler.removeMessages(RESTART_PREVIEW);

        if(mViewFlipper != null){
            mViewFlipper.removeAllViews();
        }

        // The size check guards against an empty list and an index left over from a longer list.
        if (mFrameList != null && mFrameList.size() > mSelectFrameIndex) {
            mPreviousFrameID = mFrameList.get(mSelectFrameIndex).frame_id;
            Util.setPreferences(this, PREFERENCE_KEY_PREVIOUS_FRAME_ID, mPreviousFrameID);
            LogWrapper.d(TAG, "Pref onPause mPreviousFrameID:" + mPreviousFrameID);
            LogWrapper.d(TAG, "Pref onPause mSelectFrameIndex:" + mSelectFrameIndex);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        LogWrapper.i(TAG,"onDestroy");
        closeCamera();
        // Only after finish was called, so a destroy the user did not ask for keeps the saved
        // selection.
        if(preferenceClearFlag){
            resetPreference();
        }
        super.onDestroy();
    }

    /**
     * Release goes through the shared CameraHolder; nulling mCameraDevice lets ensureCameraDevice
     * reopen it, and mPreviewing is reset because a released camera is no longer previewing.
     */
    private void closeCamera() {
        if (mCameraDevice != null) {
            CameraHolder.instance().release();
            mCameraDevice = null;
            mPreviewing = false;

        }
    }

    /**
     * Opens the camera only once; later calls reuse the open device until closeCamera clears it.
     */
    private void ensureCameraDevice() throws CameraHardwareException {
        if (mCameraDevice == null) {
            mCameraDevice = CameraHolder.instance().open();
        }
    }

    /**
     * Run from RESTART_PREVIEW after a failed save; only a CameraHardwareException becomes the
     * error dialog, and other failures propagate.
     */
    public void restartPreview() {
        LogWrapper.d(TAG, "restartPreview");
        try {
            startPreview();
        } catch (final CameraHardwareException e) {
            DialogFactory.showErrorAndFinish(this, 102);

        }
    }

    /**
     * Closes the camera before rethrowing, so a failed attach does not leave the device open.
     */
    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            mCameraDevice.setPreviewDisplay(holder);
        } catch (Throwable ex) {
            closeCamera();
            throw new RuntimeException("setPreviewDisplay failed", ex);
        }
    }

    /**
     * Does nothing while pausing or finishing. On success it resets mStatus to IDLE, which is what
     * lets canTakePicture and executeSnap accept the next capture.
     */
    private void startPreview() throws CameraHardwareException {
        LogWrapper.d(TAG, "startPreview start");

        if (!mPausing && !isFinishing()) {
            try {
                LogWrapper.d(TAG, "startPreview");
                mCameraDevice.startPreview();
            } catch (Throwable ex) {
                closeCamera();
                throw new RuntimeException("startPreview failed", ex);
            }
            mPreviewing = true;

            mStatus = IDLE;
        }

    }

    /**
     * mPreviewing is cleared even without a camera, so later checks treat the preview as stopped.
     */
    private void stopPreview() {
        if (mCameraDevice != null && mPreviewing) {
            LogWrapper.v(TAG, "stopPreview");
            mCameraDevice.setOneShotPreviewCallback(null);
            mCameraDevice.stopPreview();
        }
        mPreviewing = false;
    }

    /**
     * Picks from the camera's supported sizes using the target picture size and the current
     * surface view size; when none is returned, the parameters keep their preview size and
     * mPreviewSize is left as it was.
     */
    private void setPreviewSize(){
        List<Size> supported = mParameters.getSupportedPreviewSizes();
        Size preferreSize = CameraUtil.getOptimalPreviewSize(
                        supported, mPictureWidth, mPictureHeight, mSurfaceView.getWidth(), mSurfaceView.getHeight());
        if (preferreSize != null) {
            LogWrapper.i("CameraParameters", "preview size:"+preferreSize.width+"x"+preferreSize.height);
            mPreviewSize = preferreSize;
            mParameters.setPreviewSize(preferreSize.width, preferreSize.height);
        }

    }

    /**
     * When no size is returned, the camera's current picture size is kept.
     */
    private void setPictureSize(){
        List<Size> picsizes = mParameters.getSupportedPictureSizes();
        Size preferreSize = CameraUtil.getOptimalPictureSize(picsizes, mPictureWidth, mPictureHeight);
        if (preferreSize != null){
            mParameters.setPictureSize(preferreSize.width, preferreSize.height);
            LogWrapper.i("CameraParameters", "picture size:"+preferreSize.width+"x"+preferreSize.height);
        } else {
            LogWrapper.i("CameraParameters", "Not supported 4:3 picture.");
        }
    }

    private void updateCameraParametersPreference() {
        setPreviewSize();                                       // プレビューの大きさをセット
        setPictureSize();                                       // 写真の大きさをセット
    }

    /**
     * Reads, adjusts and writes back the parameters in one pass; the sizes must be set before the
     * preview starts.
     */
    private void setCameraParameters() {
        mParameters = mCameraDevice.getParameters();
        updateCameraParametersPreference();

        mCameraDevice.setParameters(mParameters);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogWrapper.d(TAG, "surfaceCreated");
    }

    /**
     * Opens and starts the camera the first time a usable surface appears, then resizes the
     * surface view to the preview's aspect ratio and pads the arrow buttons to match. Example: a
     * 1280x720 surface with a 640x480 preview gives min(2.0, 1.5) = 1.5, so the view becomes
     * 960x720, and in a 1280-wide layout each side gets (1280 - 960) / 2 = 160 px padding.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        LogWrapper.d(TAG, "surfaceChanged");
        if (holder.getSurface() == null) {
            LogWrapper.d(TAG, "holder.getSurface() == null");
        } else {
            mSurfaceHolder = holder;
            LogWrapper.d(TAG, "Surface size(mSurfaceHolder):"
                    + mSurfaceHolder.getSurfaceFrame().right + "\uff58"
                    + mSurfaceHolder.getSurfaceFrame().bottom);

            if (!mPausing && !isFinishing()) {
                if (mCameraDevice == null) {
                    LogWrapper.d(TAG, "mCameraDevice == null");

                    // Setup runs on a worker thread, but join blocks the UI thread until it
                    // finishes, so mPreviewSize is set before it is used below; failures come back
                    // through mStartPreviewFail.
                    Thread startPreviewThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mStartPreviewFail = false;
                                ensureCameraDevice();
                                setPreviewDisplay(mSurfaceHolder);
                                setCameraParameters();

                                // Sizes the frame overlay to the scaled preview in the same way
                                // the surface view is sized below.
                                float minRaite = Math.min((float)mSurfaceView.getWidth() / mPreviewSize.width,
                                        (float)mSurfaceView.getHeight() / mPreviewSize.height);
                                mFrameImageCont.setDisplayFrameSize(Math.round(mPreviewSize.width * minRaite),
                                        Math.round(mPreviewSize.height * minRaite));
                                // プレビュースタート
                                mHandler.sendEmptyMessage(CREATE_PHOTO_FRAME);
                                try {
                                    mCameraDevice.startPreview();
                                    startPreview();
                                } catch (CameraHardwareException ex) {
                                    closeCamera();
                                    throw new RuntimeException("startPreview failed", ex);
                                }
                            } catch (final Exception e) {
                                // On eng builds the failure is rethrown on the worker thread;
                                // otherwise it is only recorded for the UI thread.
                                if ("eng".equals(Build.TYPE)) { //for eng build
                                    throw new RuntimeException(e);
                                }
                                mStartPreviewFail = true;
                            }
                        }
                    });
                    startPreviewThread.start();
                    try {
                        startPreviewThread.join();
                        // After a failed start, the dialog ends the activity and the resize below
                        // is skipped.
                        if (mStartPreviewFail) {
                            DialogFactory.showErrorAndFinish(this,
                                    102);
                            return;
                        }
                    } catch (InterruptedException ex) {
                        // ignore
                    }
                } else {
                    // When the camera is already open, for example because onResume restarted it,
                    // only the sizing below is redone.
                    LogWrapper.d(TAG, "mCameraDevice != null");
                }

                LogWrapper.d(TAG, "Preview size:" + mPreviewSize.width + "\uff58" + mPreviewSize.height);
                LogWrapper.d(TAG, "Surface size:" + w + "\uff58" + h);
                float minRaite = Math.min((float)w / mPreviewSize.width, (float)h / mPreviewSize.height);
                mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(Math.round(mPreviewSize.width * minRaite),
                        Math.round(mPreviewSize.height * minRaite), Gravity.CENTER));
                FrameLayout cameralayout = (FrameLayout) findViewById(R.id.cameralayout);
                int layoutWidth = cameralayout.getWidth();
                LinearLayout arrawbuttonlayout = (LinearLayout) findViewById(R.id.arrawbuttonlayout);

                int padding = (layoutWidth - Math.round(mPreviewSize.width * minRaite)) / 2;
                arrawbuttonlayout.setPadding(padding, 0, padding, 0);
            } else {
                // 一時停止中または終了中の場合はここに来る
                LogWrapper.d(TAG, "mPausing     :" + mPausing);
                LogWrapper.d(TAG, "isFinishing():" + isFinishing());
            }
        }

    }

    /**
     * Stops the preview but keeps the camera open; nulling mSurfaceHolder makes onResume leave the
     * restart to the next surfaceChanged.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogWrapper.d(TAG, "surfaceDestroyed");
        stopPreview();
        mSurfaceHolder = null;
    }

    /**
     * Starts autofocus only when idle, previewing and with no focus cycle in progress or finished;
     * otherwise mFocusState is unchanged and a following doSnap acts on whatever state is already
     * there.
     */
    private void autoFocus() {
        if (canTakePicture()) {
            LogWrapper.v(TAG, "Start autofocus.");
            mFocusState = FOCUSING;
            mCameraDevice.autoFocus(mAutoFocusCallback);
        }
    }

    /**
     * Called when the focus key is released. A pending snap (FOCUSING_SNAP_ON_FINISH) is neither
     * cancelled nor cleared, so releasing the key cannot drop a requested capture; every other
     * state returns to FOCUS_NOT_STARTED.
     */
    private void cancelAutoFocus() {
        if (mFocusState == FOCUSING || mFocusState == FOCUS_SUCCESS
                || mFocusState == FOCUS_FAIL) {
            LogWrapper.v(TAG, "Cancel autofocus.");
            mCameraDevice.cancelAutoFocus();
        }
        if (mFocusState != FOCUSING_SNAP_ON_FINISH) {
            clearFocusState();
        }
    }

    private void clearFocusState(){
        mFocusState = FOCUS_NOT_STARTED;
    }

    private boolean canTakePicture() {
        return isCameraIdle() && mPreviewing;
    }

    /**
     * Idle means no capture in progress and no focus cycle started or finished.
     */
    private boolean isCameraIdle() {
        return mStatus == IDLE && mFocusState == FOCUS_NOT_STARTED;
    }

    /**
     * Once focus has finished, with either result, it captures now; while focusing, it defers the
     * capture to AutoFocusCallback; when focus never started, it does nothing.
     */
    private void doSnap() {
        LogWrapper.v(TAG, "doSnap: mFocusState=" + mFocusState);

        if (mFocusState == FOCUS_SUCCESS || mFocusState == FOCUS_FAIL) {
            executeSnap();
        } else if (mFocusState == FOCUSING) {
            // Half pressing the shutter (i.e. the focus button event) will
            // already have requested AF for us, so just request capture on
            // focus here.
            mFocusState = FOCUSING_SNAP_ON_FINISH;
        }
    }

    private void doFocus(boolean pressed) {
        // Do the focus
        if (pressed) { // Focus key down.
            autoFocus();
        } else { // Focus key up.
            cancelAutoFocus();
        }
    }

    /**
     * Records the focus result; if a capture was requested while focusing, it takes the picture
     * whatever the result. Results arriving in any other state are ignored.
     */
    private final class AutoFocusCallback implements
            android.hardware.Camera.AutoFocusCallback {
        public void onAutoFocus(boolean focused, android.hardware.Camera camera) {
            if (mFocusState == FOCUSING_SNAP_ON_FINISH) {
                // Take the picture no matter focus succeeds or fails.
                if (focused) {
                    mFocusState = FOCUS_SUCCESS;
                } else {
                    mFocusState = FOCUS_FAIL;
                }
                executeSnap();
            } else if (mFocusState == FOCUSING) {
                if (focused) {
                    mFocusState = FOCUS_SUCCESS;
                } else {
                    mFocusState = FOCUS_FAIL;
                }
            }
        }
    };

    ///////////////////////////////////////////////////////////////////
    /////////////////////// Photo Frame///////////////////////////////
    ///////////////////////////////////////////////////////////////////
    /*
     * フレーム一覧を取得する
     */

    private void loadItem() {

        // Recreates the controller if absent, then fetches the frame list, asking for a refreshed
        // list when a sub-activity reported an area change.
        if (mFrameImageCont == null){
            mFrameImageCont = new FrameImageController(this);
            mFrameImageCont.setSaveImageSize(mPictureWidth, mPictureHeight);
        }
        mFrameList = mFrameImageCont.getFrameList(change_area);

        //フレームリストの再取得が終了したので、フラグをもとに戻す
        change_area = false;
    }
    /*
     *
     * PreferenceをClearする
     */
    private void resetPreference() {
        // Removes the saved frame id and every default-preference key containing "matrix"; the
        // commit runs only when that preference map is not empty.
        Util.removePreferencesKey(this, PREFERENCE_KEY_PREVIOUS_FRAME_ID);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        Editor editor = sharedPreferences.edit();
        Map<String, ?> keys = sharedPreferences.getAll();
        String key;

        if (keys.size() > 0) {
            Iterator<String> itr = keys.keySet().iterator();
            while(itr.hasNext()) {
                key = itr.next();
                if (key.contains("matrix")) {
                    editor.remove(key);
                }
            }
            editor.commit();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the gesture detector first; gestures it consumes stop here.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * mStatus stays SNAPSHOT_IN_PROGRESS until startPreview runs again, so repeated calls during
     * or after a capture are ignored.
     */
    private void executeSnap() {
        LogWrapper.d(TAG_CAPTURE, "onexecute()");
        if (!mPausing && mStatus != SNAPSHOT_IN_PROGRESS) {
            mStatus = SNAPSHOT_IN_PROGRESS;
            mytakePicture();
        }
    }

    /**
     * Requests only the JPEG callback, with raw and postview callbacks null; the shutter callback
     * only logs.
     */
    private void mytakePicture() {

        if (mCameraDevice != null) {

            mCameraDevice.takePicture(new ShutterCallback() {
                public void onShutter() {
                    LogWrapper.v(TAG_CAPTURE,"<- Camera onShutter ->");
                }
            }, null, null, new PictureCallback() {

                @Override
                public void onPictureTaken(byte[] data, Camera camera) {

                    // Results arriving after onPause are dropped. The preview is marked stopped
                    // before saving; if no data arrives, it waits 500 ms and does nothing more.
                    if (!mPausing) {
                        mPreviewing = false;
                        if (data != null) {
                            LogWrapper.d(TAG, "data exist");
                            saveProcess(data);
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            });
            LogWrapper.d(TAG_CAPTURE, "<- Camera.takePicture ->");
        }

    }

    /**
     * Finds the frame whose id matches the flipper's displayed child, writes the JPEG bytes to
     * internal file bkimage.dat and opens the capture screen with both. When no frame matches,
     * frame stays null and an empty id is sent.
     */
    private void saveProcess(byte[] data) {
        LogWrapper.d(TAG, "saveProcess end.");
        clearFocusState();

        //撮影したフレームIDを器に保持
        PhotoFrameData frame = null;
        if (mFrameList != null) {
            for (int i = 0; i < mFrameList.size(); i++) {
                if (mFrameList.get(i).frame_id.equals(mFrameIdList.get(mViewFlipper.getDisplayedChild()))) {
                    frame = (mFrameList.get(i));
                }
            }
        }

        try {
            mTempFilePath = UtilFile.DataToInternalFile(this, "bkimage.dat", data);
            nextCaptureView(mTempFilePath, frame);
        } catch (Exception e) {
            e.printStackTrace();
            errorRestartProcess();
        }
        LogWrapper.d(TAG, "saveProcess end.");
    }

    /**
     * Posts the error message, waits 2 s on the calling thread, then queues a preview restart and
     * re-enables input.
     */
    private void errorRestartProcess() {
        LogWrapper.d(TAG, "errorRestartProcess(): file failed ");
        mHandler.sendEmptyMessage(CAPTURE_ERROR);
        try {
            Thread.sleep(2000);
        } catch (Exception ignored) {
        }
        mHandler.sendEmptyMessage(RESTART_PREVIEW);

        buttonValid();
    }

    /**
     * mPreviousFrameID is set to the shot's frame so a later rebuild shows it again; the capture
     * screen's result returns through onActivityResult under SUB_FORM.
     */
    private void nextCaptureView(String filename, PhotoFrameData frame) {
        LogWrapper.d(TAG, "nextCaptureView");
        Intent intent = new Intent(PhotoFrameActivity.this,
                CaptuerPhotoFrameActivity.class);
        if(frame != null){
            intent.putExtra("frame_id", frame.frame_id);
            mPreviousFrameID = frame.frame_id;
        } else {
            intent.putExtra("frame_id", "");
            mPreviousFrameID = "";
        }
        intent.putExtra("file_path", filename);
        startActivityForResult(intent, SUB_FORM);
        LogWrapper.d(TAG, "nextCaptureView END");

    }

    /**
     * Runs UI-thread work by message code; codes without a case are ignored. SHUTTER_ON calls
     * mytakePicture directly, without the mStatus check in executeSnap.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case RESTART_PREVIEW:
                    restartPreview();
                    break;
                case SHUTTER_ON:

                    mytakePicture();
                    break;

                case CLEAR_SCREEN_DELAY:
                    getWindow().clearFlags(
                            android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;

                case CAPTURE_ERROR:
                    MakeToast(MESSAGE_CAPTURE_ERROR);
                    break;
                case CAPTURE_MESSAGE:
                    MakeToast(MESSAGE_CAPTURE_RUN);
                    break;
                case STOP_PREVIEW:
                    closeCamera();
                    break;

                case CREATE_PHOTO_FRAME:
                    createFrameView();
                    break;
            }

        }

    }

    private void MakeToast(int kind){
    }

    /**
     * Cancels the pending timeout and drops the keep-screen-on flag immediately; used on pause.
     */
    private void resetScreenOn() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getWindow().clearFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Keeps the screen on and restarts the two-minute timer; removing the old message first means
     * only the latest call's timeout counts.
     */
    private void keepScreenOnAwhile() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getWindow().addFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
    }

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

        // Returns true so the detector keeps tracking the gesture and can report a fling.
        @Override
        public boolean onDown(MotionEvent e) {
            LogWrapper.d(TAG,"onDown");
            return true;
        }

        // Ignored while input is disabled, before the flipper has been built or while a slide
        // animates; otherwise the absolute velocities go to the handler for the current
        // orientation.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mButtonFlag) {
                if (mFrameIdList != null) {
                    if (!mFling) {
                        float dx = Math.abs(velocityX);
                        float dy = Math.abs(velocityY);
                        if (flickOrientation == FLICK_ORIENTATION_HORIZONTAL) {
                            flickHorizontal(dx, dy, e1, e2);
                        } else if (flickOrientation == FLICK_ORIENTATION_VERTICAL) {
                            flickVertical(dx, dy, e1, e2);
                        }
                    }
                }
            }
            return true;
        }

        // Acts only when horizontal speed dominates and exceeds 100 px/s. A rightward drag (start
        // x less than end x) maps to FLICK_TO_RIGHT, which shows the previous frame; a leftward
        // drag shows the next.
        private void flickHorizontal(float dx, float dy, MotionEvent e1, MotionEvent e2) {
            if(dx > dy){
                if(dx > mVelocityThreshold){
                    if(e1.getX() < e2.getX()){
                        slideFrame(FLICK_TO_RIGHT);
                    } else {
                        slideFrame(FLICK_TO_LEFT);
                    }
                    LogWrapper.d(TAG, "mSelectFrameIndex:" + mSelectFrameIndex);
                }
            }
        }
        // Same rule on the y axis: a downward drag shows the previous frame, an upward drag the
        // next.
        private void flickVertical(float dx, float dy, MotionEvent e1, MotionEvent e2) {
            if (dy > dx) {
                if(dy > mVelocityThreshold){
                    if (e1.getY() < e2.getY()) {
                        slideFrame(FLICK_TO_BOTTOM);
                    } else {
                        slideFrame(FLICK_TO_TOP);
                    }
                    LogWrapper.d(TAG, "mSelectFrameIndex:" + mSelectFrameIndex);
                }
            }

        }



        @Override
        public void onLongPress(MotionEvent e) {
            LogWrapper.d(TAG,"onLongPress");
        }

        @Override
        public boolean onScroll(MotionEvent envent1, MotionEvent envent2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            LogWrapper.d(TAG,"onShowPress");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LogWrapper.d(TAG,"onSingleTapUp");
            return false;
        }
    };

    /**
     * Right and bottom flicks move to the previous frame, left and top flicks to the next; arrow
     * visibility is refreshed after each attempt, even when the selection is already at an end and
     * nothing moves.
     */
    private void slideFrame(int flickDirection) {
        if (!mFling) {
            if (flickDirection == FLICK_TO_RIGHT) {
                slideFrameToPrev(flickDirection);
            } else if (flickDirection == FLICK_TO_LEFT) {
                slideFrameToNext(flickDirection);
            } else if (flickDirection == FLICK_TO_BOTTOM) {
                slideFrameToPrev(flickDirection);
            } else if (flickDirection == FLICK_TO_TOP) {
                slideFrameToNext(flickDirection);
            }
            changeArrawImageVisible();
        }
    }

    /**
     * ビューを前へ切り替える
     * @param flickDirection
     */
    private void slideFrameToPrev(int flickDirection) {
        //0番目のフレームでないときだけ、前のフレームへ戻す。
        if (mSelectFrameIndex != 0) {
             // Each animation pair makes the new view enter from the side the finger came from.
             if (flickDirection == FLICK_TO_RIGHT) {
                mViewFlipper.setInAnimation(mInFromLeft);
                mViewFlipper.setOutAnimation(mOutToRight);
            } else if (flickDirection == FLICK_TO_BOTTOM) {
                mViewFlipper.setInAnimation(mInFromTop);
                mViewFlipper.setOutAnimation(mOutToBottom);
            }

            // The index moves first; then the frame two places before the new selection is
            // prepended, so the window stays centred on it.
            mSelectFrameIndex = mSelectFrameIndex - 1;
            boolean ret = queueFrameView(mSelectFrameIndex - 2, ADD_BEFFOR);
            mFling = true;
            // When a view was prepended, the new selection sits at child 2, the window's centre;
            // otherwise the window is at the list's start or not full, and the flipper just steps
            // back one child.
            if (ret) {
                mViewFlipper.setDisplayedChild(2);
                LogWrapper.d(TAG,
                        "mViewFlipper.getDisplayedChild():"
                                + mViewFlipper.getDisplayedChild());
            } else {
                mViewFlipper.showPrevious();
                LogWrapper.d(TAG, "showPrevious");
            }
        }
    }

    /**
     * ビューを次へ切り替え
     * @param flickDirection
     */
    private void slideFrameToNext(int flickDirection) {
        // Mirrors slideFrameToPrev and does nothing at the last frame. Example with 10 frames,
        // window 3..7 and frame 5 at child 2: a next slide selects 6, appends frame 8 and drops
        // frame 3, giving window 4..8 with frame 6 at child 2.
        if (mSelectFrameIndex != mFrameList.size() - 1) {
            if (flickDirection == FLICK_TO_LEFT) {
                mViewFlipper.setInAnimation(mInFromRight);
                mViewFlipper.setOutAnimation(mOutToLeft);
            } else if (flickDirection == FLICK_TO_TOP) {
                mViewFlipper.setInAnimation(mInFromBottom);
                mViewFlipper.setOutAnimation(mOutToTop);
            }

            mSelectFrameIndex = mSelectFrameIndex + 1;
            boolean ret = queueFrameView(mSelectFrameIndex + 2, ADD_AFTER);
            mFling = true;
            // Near the end the append fails; with window 5..9 and selection 7 at child 2,
            // selecting 8 asks for index 10, which is out of range, so showNext moves to child 3.
            if (ret) {
                mViewFlipper.setDisplayedChild(2);
                LogWrapper.d(TAG,
                        "mViewFlipper.getDisplayedChild():"
                                + mViewFlipper.getDisplayedChild());
            } else {
                mViewFlipper.showNext();
                LogWrapper.d(TAG, "showNext");
            }

        }
    }

    /**
     * ビューの追加処理
     * @param index フレームリストのインデックス
     * @param i 追加位置フラグ
     */
    private  boolean queueFrameView(int index, int i) {
        // Slides the five-view window by one: it adds the frame at index to the front (ADD_BEFFOR)
        // or back (ADD_AFTER) and drops the view at the opposite end, keeping mFrameIdList aligned
        // with the children. Returns false without changes when the window is not full, the list
        // is missing, index is out of range or that frame is already in the window.
        LogWrapper.d(TAG, "queueFrameView");
        if (mViewFlipper.getChildCount() < MAX_FRAME_SIZE) {
            return false;
        }
        if (mFrameList == null) {
            LogWrapper.d(TAG, "frameList == null");
            return false;
        }
        if (index >= 0) {
            if (mFrameList.size() > index) {
                for (int j = 0; j < mFrameIdList.size(); j++) {
                    if (mFrameList.get(index).frame_id.equals(mFrameIdList.get(j))) {
                        return false;
                    }
                }

                ImageView iview = mFrameImageCont.createFrameView(index);
                //フレーム追加ビューがnullの場合は何もしない
                if (iview != null){
                    if (i == ADD_BEFFOR) {
                        LogWrapper.d(TAG, "ADD_BEFFOR:" + index);
                        mFrameIdList.add(0, mFrameList.get(index).frame_id);
                        mViewFlipper.addView(iview, 0);

                        mFrameIdList.remove(mFrameIdList.size() - 1);
                        mViewFlipper.removeViewAt(mViewFlipper
                                .getChildCount() - 1);
                    } else {
                        LogWrapper.d(TAG, "ADD_AFTER:" + index);
                        mFrameIdList.add(mFrameList.get(index).frame_id);
                        mViewFlipper.addView(iview);

                        mFrameIdList.remove(0);
                        mViewFlipper.removeViewAt(0);
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Builds a window of up to MAX_FRAME_SIZE views around the frame matching mPreviousFrameID;
     * the flipper is empty here because onPause removes its views.
     */
    private void createFrameView() {
        LogWrapper.d(TAG, "createFrameView");
        mFrameIdList = new ArrayList<String>();
        mSelectFrameIndex = 0;
        if (mFrameList != null) {
            for (int i = 0; i < mFrameList.size(); i++) {
                if (mFrameList.get(i).frame_id.equals(mPreviousFrameID)) {
                    mSelectFrameIndex = i;
                    LogWrapper.d(TAG, "Pref createFrameView mSelectFrameIndex:"
                            + mSelectFrameIndex);
                }
            }

            // offset keeps the selection at centre child 2 where possible and pins the window to
            // an end of the list otherwise. With 10 frames: selection 5 gives offset 3 (frames
            // 3..7, child 2); selection 8 meets (10 - 2) - 1 = 7 <= 8, giving offset 5 (frames
            // 5..9, child 3); selection 1 gives offset 0 (child 1).
            int offset = 0;
            if (mSelectFrameIndex <= 2) {
                offset = 0;
            } else if((mFrameList.size() - 2) - 1 <= mSelectFrameIndex) {
                offset = mFrameList.size() - MAX_FRAME_SIZE;
            } else {
                offset = mSelectFrameIndex - 2;
            }
            // Lists shorter than MAX_FRAME_SIZE can make size - 5 negative; 4 frames with
            // selection 3 give offset -1, clamped to 0.
            if(offset < 0){
                offset = 0;
            }
            for (int i = 0; i < MAX_FRAME_SIZE; i++) {
                // A null view skips both the view and its id, so mFrameIdList stays aligned with
                // the flipper's children.
                ImageView iview = mFrameImageCont.createFrameView(i + offset);
                //フレーム追加ビューがnullの場合は何もしない
                if (iview != null){
                    mViewFlipper.addView(iview);
                    mFrameIdList.add(mFrameList.get(i + offset).frame_id);
                }
            }
            // Animations are cleared so the first jump to the selected child is not animated.
            mViewFlipper.setInAnimation(null);
            mViewFlipper.setOutAnimation(null);
            mViewFlipper.setDisplayedChild(mSelectFrameIndex - offset);

            changeArrawImageVisible();
        } else {
            LogWrapper.d(TAG, "frameList == null");
        }
    }

    /**
     * Attached only to the four out animations, so mFling clears once the leaving view finishes
     * animating.
     */
    private AnimationListener mAnimationListener = new AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            mFling = false;
        }

        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Loaded once in onCreate; the same animation instances are reused for every slide.
     */
    private void createFlickAnimation() {
        mInFromLeft = AnimationUtils.loadAnimation(this, R.anim.in_from_left);
        mOutToRight = AnimationUtils.loadAnimation(this, R.anim.out_to_right);
        mInFromRight = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
        mOutToLeft = AnimationUtils.loadAnimation(this, R.anim.out_to_left);

        mInFromTop = AnimationUtils.loadAnimation(this, R.anim.in_from_top);
        mOutToBottom = AnimationUtils.loadAnimation(this, R.anim.out_to_bottom);
        mInFromBottom = AnimationUtils.loadAnimation(this, R.anim.in_from_bottom);
        mOutToTop = AnimationUtils.loadAnimation(this, R.anim.out_to_top);

        mOutToRight.setAnimationListener(mAnimationListener);
        mOutToLeft.setAnimationListener(mAnimationListener);
        mOutToTop.setAnimationListener(mAnimationListener);
        mOutToBottom.setAnimationListener(mAnimationListener);
    }

    /**
     * Back is swallowed while input is disabled. The focus key starts autofocus only on its first
     * down event, not on repeats. The camera key disables input and calls doSnap without starting
     * focus itself, so it captures at once if focus has finished, after focus if focus is running,
     * and not at all if focus never started.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(!mButtonFlag){
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_FOCUS:
                if (mButtonFlag && event.getRepeatCount() == 0) {
                    doFocus(true);
                }
                break;
            case KeyEvent.KEYCODE_CAMERA:
                if (mButtonFlag && event.getRepeatCount() == 0) {
                    mHandler.sendEmptyMessage(CAPTURE_MESSAGE);
                    buttonInvalid();
                    doSnap();
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Releasing back calls finish, which marks the saved selection for removal; releasing the
     * focus key cancels focus unless a capture is waiting on it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return super.onKeyUp(keyCode, event);
            case KeyEvent.KEYCODE_FOCUS:
                doFocus(false);
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }
    // フレーム一覧ボタンを押したとき
    public void onClickList(View v) {
        // Opens the frame list screen unless a slide is animating or input is disabled; its result
        // returns through onActivityResult under SUB_FORM.
        if (!mFling) {
            if (mButtonFlag){
                buttonInvalid();
               Intent intent = new Intent(PhotoFrameActivity.this,PhotoFrameListActivity.class);
                startActivityForResult(intent,SUB_FORM);
            }
        }
    }

    //シャッターボタンを押したとき
    public void onClickShutter(View v) {
        // Starts autofocus and then calls doSnap straight away; when focus starts, the state
        // becomes FOCUSING_SNAP_ON_FINISH, and the picture is taken from AutoFocusCallback.
        if (mButtonFlag) {
            mHandler.sendEmptyMessage(CAPTURE_MESSAGE);
            mHandler.sendEmptyMessage(MESSAGE_CAPTURE_RUN);

            buttonInvalid();
            LogWrapper.d(TAG_CAPTURE, "camera_press doFocus");
            doFocus(true);
            doSnap();
        }
    }

    /**
     * The left arrow acts like a rightward or downward flick and shows the previous frame.
     */
    public void onClickLeftArrow(View view) {
        LogWrapper.d(TAG, "onClickLeftArrow");
        if (mButtonFlag) {
            if (flickOrientation == FLICK_ORIENTATION_HORIZONTAL) {
                slideFrame(FLICK_TO_RIGHT);
            } else if (flickOrientation == FLICK_ORIENTATION_VERTICAL) {
                slideFrame(FLICK_TO_BOTTOM);
            }
        }
    }

    /**
     * The right arrow acts like a leftward or upward flick and shows the next frame.
     */
    public void onClickRightArrow(View view) {
        LogWrapper.d(TAG, "onClickRightArrow");
        if (mButtonFlag) {
            if (flickOrientation == FLICK_ORIENTATION_HORIZONTAL) {
                slideFrame(FLICK_TO_LEFT);
            } else if (flickOrientation == FLICK_ORIENTATION_VERTICAL) {
                slideFrame(FLICK_TO_TOP);
            }
        }
    }

    /**
     * Hides the left arrow on the first frame and the right arrow on the last; a single-frame list
     * hides both.
     */
    private void changeArrawImageVisible() {
        if (mFrameList != null) {
            if (mSelectFrameIndex == 0 || mFrameList.size() == 1) {
                ((ImageView) findViewById(R.id.leftarrawimage)).setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) findViewById(R.id.leftarrawimage)).setVisibility(View.VISIBLE);
            }
            if (mSelectFrameIndex == mFrameList.size() - 1 || mFrameList.size() == 1) {
                ((ImageView) findViewById(R.id.rightarrawimage)).setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) findViewById(R.id.rightarrawimage)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Apart from the field's initial value, mButtonFlag is written only here, in buttonInvalid and
     * in onPause.
     */
    private void buttonValid(){
        LogWrapper.d("Button", "Button valid");
        mButtonFlag = true;
    }

    private void buttonInvalid(){
        LogWrapper.d("Button", "Button Invalid ");
        mButtonFlag = false;
    }

}
