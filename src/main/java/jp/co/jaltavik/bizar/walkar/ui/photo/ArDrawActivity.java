/*
 * Runs a full-screen camera preview, passes each preview frame to native marker detection through
 * Nativelib, and either draws AR content over the preview on a translucent GLSurfaceView (AR
 * viewer mode) or looks up content for a newly seen marker (code reader mode). The camera delivers
 * one frame at a time through a one-shot preview callback, and restartPreview re-arms it, so
 * frames arrive as a loop driven by the frame handler. A detected marker starts an ArContentsTask;
 * on success gotoARMode reuses or rebuilds the renderer and GL view for the returned content ids.
 * A capture goes through autofocus, executeSnap, a preview frame turned into a bitmap for the
 * renderer, the renderer's onCapture callback, and pictureSave, which opens CaptureActivity. The
 * mode, focus state, capture status, preview flag, native-init flag and marker list are shared by
 * all these paths, and the content id list and mode are kept in preferences across a pause.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArContentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.task.ArContentsTask;
import jp.co.jaltavik.bizar.walkar.task.DeleteDecodeFilesTask;
import jp.co.jaltavik.bizar.walkar.task.IAsyncTaskListener;
import jp.co.jaltavik.bizar.walkar.task.util.TaskDialog;
import jp.co.jaltavik.bizar.walkar.ui.map.MapWebViewActivity;
import jp.co.jaltavik.bizar.walkar.ui.photo.arcontents.BizARToolkitContents;
import jp.co.jaltavik.bizar.walkar.ui.photo.camera.CameraHardwareException;
import jp.co.jaltavik.bizar.walkar.ui.photo.camera.CameraHolder;
import jp.co.jaltavik.bizar.walkar.ui.photo.camera.CameraUtil;
import jp.co.jaltavik.bizar.walkar.ui.photo.renderer.GLNdkRenderer;
import jp.co.jaltavik.bizar.walkar.ui.photo.renderer.IRenderer;
import jp.co.jaltavik.bizar.walkar.ui.photo.renderer.IScreenshotCallback;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;
import jp.co.jaltavik.bizar.walkar.utility.jni.Nativelib;

/**
 * Implements SurfaceHolder.Callback to learn when the camera preview surface is ready or gone, and
 * IScreenshotCallback so the renderer can report through onCapture that a capture frame was drawn.
 */
public class ArDrawActivity
	extends Activity
	implements SurfaceHolder.Callback, IScreenshotCallback
{
	public final static String TAG = "ArDrawActivity";

	/**
	 * The viewer mode shows AR content for contents_id_list; the reader mode only watches for a
	 * marker to look up. The mode comes from the intent or the saved preferences, and
	 * gotoReaderMode, gotoARMode and onPause change it.
	 */
	public final static int MODE_AR_VIEWER = 0;
	public final static int MODE_CODE_READER = 1;
	protected int isMode = MODE_AR_VIEWER;

	/**
	 * Intent extra keys. A missing view_mode extra reads as 0, which is MODE_AR_VIEWER.
	 */
	public final static String INTENT_TAG_VIEW_MODE = "view_mode";
	public final static String INTENT_TAG_CONTENTS_ID_LIST = "contents_id";
	/**
	 * Preference keys. Each id is stored under the id key plus "_" and its index, for example
	 * contents_id_0 and contents_id_1 for a two-item list, with the item count under content_size.
	 */
	private final static String PREFERENCE_KEY_MODE = "mode";
	private final static String PREFERENCE_KEY_CONTENTS_ID = "contents_id";
	private final static String PREFERENCE_KEY_CONTENTS_SIZE = "content_size";

	//向き関連
	private OrientationEventListener mOrientationListener;
	/**
	 * Set by the orientation listener to the rounded value of the adjusted sensor angle whenever
	 * that value changes.
	 */
	private int mLastOrientation = 0; //Orientation :   0(縦向き) ～ 270(横向き)

	//スクリーンダウンを防ぐ
	private static final int SCREEN_DELAY = 2 * 60 * 1000;
	
	//自動フォーカス
	private static final int FOCUSING = 1;
	/**
	 * Focus state machine. autoFocus sets FOCUSING, doSnap turns FOCUSING into
	 * FOCUSING_SNAP_ON_FINISH, the focus callback sets FOCUS_SUCCESS or FOCUS_FAIL, and a touch
	 * sets FOCUS_FOR_DETECT. isCameraIdle accepts only FOCUS_NOT_STARTED, so no focus or capture
	 * can start while any of these states is set.
	 */
	private static final int FOCUSING_SNAP_ON_FINISH = 2;
	private static final int FOCUS_SUCCESS = 3;
	private static final int FOCUS_FAIL = 4;
	private static final int FOCUS_FOR_DETECT = 5;
	
	private static final int FOCUS_NOT_STARTED = 0;
	private int mFocusState = FOCUS_NOT_STARTED;
	        
	/**
	 * executeSnap sets SNAPSHOT_IN_PROGRESS so a second snap is ignored; startPreview puts the
	 * status back to IDLE.
	 */
	private static final int IDLE = 1;
	private static final int SNAPSHOT_IN_PROGRESS = 2;
	private int mStatus = IDLE;

	/**
	 * Message codes for mHandler. MainHandler acts on RESTART_PREVIEW, FIRST_TIME_INIT,
	 * CLEAR_SCREEN_DELAY, STOP_PREVIEW, SHUTTER_ON, CAPTURE_RUN and HANDLE_DO_FOCUS; any other
	 * code reaches its default branch and does nothing.
	 */
	private static final int CLEAR_SCREEN_DELAY = 4;
	private static final int RESTART_PREVIEW = 3;
	private static final int FIRST_TIME_INIT = 2;
	private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 5;
	private static final int SHOW_LOADING = 6;
	private static final int HIDE_LOADING = 7;
	private static final int CAPTURE_ERROR = 8;
	private static final int CAPTURE_MESSAGE = 9;
	private static final int STOP_PREVIEW = 10;
	private static final int SHUTTER_ON = 11;
	private static final int CAPTURE_RUN = 12;
	private static final int HANDLE_DO_FOCUS = 13;

	/**
	 * Opened through CameraHolder in ensureCameraDevice and released in closeCamera; null whenever
	 * the activity holds no camera.
	 */
	private Camera mCameraDevice = null;
	private SurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Becomes true once initializeFirstTime has created the orientation listener; after that,
	 * resume and surface events call initializeSecondTime instead.
	 */
	private boolean mFirstTimeInitialized = false;
	/**
	 * Set by the camera-opening thread in surfaceChanged when setup throws; while it is true,
	 * onResume does not try to open the camera again.
	 */
	private boolean mStartPreviewFail = false;

	private GLSurfaceView mGLSurfaceView = null;
	private IRenderer mRenderer;
	
	/**
	 * Created while the activity is constructed, so messages run on the main thread, after
	 * whatever that thread is running at the moment.
	 */
	private Handler mHandler = new MainHandler();

	private Camera.Parameters mParameters;

	/**
	 * True from startPreview until stopPreview, closeCamera or onCapture; canTakePicture needs it,
	 * so focus and capture are blocked outside that span.
	 */
	private boolean mPreviewing;
	private boolean mPausing;

	/**
	 * Chosen by updateCameraParametersPreference and used for the view layout, the native detector
	 * size and the YUV-to-bitmap conversion, so setCameraParameters must run before any of these.
	 */
	private Camera.Size mPreviewSize;

	/**
	 * Installed as a one-shot callback by startPreview, so it fires for one frame only, until the
	 * next startPreview.
	 */
	private Camera.PreviewCallback mPreviewCallback = new CustomPreviewCallback();

	private final CustomAutoFocusCallback mAutoFocusCallback = new CustomAutoFocusCallback();

	/**
	 * Set by startCapture and cleared by the next AR frame, which also takes the camera picture.
	 */
	private boolean isCapturing;

	//AR関連
	//Javaコンテンツマネージャ参照
	protected BizARToolkitContents mContents;

	/**
	 * True while the native detector is initialized; refleshArDraw clears it after nativeCleanup.
	 */
	private boolean mARinit = false;

	//keyEvent用フラグ
	protected boolean hardkey_flag = true;
	/**
	 * When true, onPause writes the id list and mode to preferences; finish, the map button, the
	 * web link and the capture screen clear it, so onPause deletes them instead.
	 */
	protected boolean savePreferecceFlag = true;

	protected ViewButtonManager myButton = null;

	private ViewFrameImage myFrameImage = null;

	/**
	 * Content ids shown in viewer mode, taken from the intent or restored from preferences, and
	 * replaced after a successful lookup.
	 */
	private ArrayList<String> contents_id_list = null;

	/**
	 * Built by setMarkerID from the active contents; each entry links a native marker id to a
	 * content id, URL, capture setting and location.
	 */
	private ArrayList<MarkerInfo> marker_list = null;

	/**
	 * Non-null while the web-link confirmation dialog is open; frame handling and addNewContents
	 * act differently while it is shown.
	 */
	private Dialog webLinkDialog = null;

	/**
	 * Non-null while a lookup is running; addNewContents starts a task only when it is null, so no
	 * more than one lookup runs at a time.
	 */
	private ArContentsTask arContentsTask = null;

	private DeleteDecodeFilesTask deleteTask = null;
	
	/**
	 * Latest accepted location, pushed to the renderer and passed to content lookups.
	 */
	protected Location device_location = null;

	private LocationManager location_manager = null;

	protected boolean USE_GPS = true;

	/**
	 * The new callback takes effect at the next startPreview, which installs it.
	 */
	public void setPreviewCallback(PreviewCallback callback)
	{
		mPreviewCallback = callback;
	}

	public boolean isArInitialized()
	{
		return mARinit;
	}

	public boolean isPausing()
	{
		return mPausing;
	}

	/**
	 * Minimum time in milliseconds and distance in metres between location updates, and the age in
	 * milliseconds after which a network fix replaces a stored fix from another provider.
	 */
	private final static int THRESHOLD_MIN_TIME = 1000;
	private final static int THRESHOLD_MIN_DISTANCE = 1;
	private final static int THRESHOLD_NON_GPS_TIME = 1000 * 60;

	//GPSによる位置情報の受信
	private LocationListener gps_location_listener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			// A GPS fix always replaces the stored location, a null one included, and
			// locationChanged then sends it to the renderer.
			if (location != null)
			{
				LogWrapper.d(TAG, "onLocationChanged(Prv):" + location.getProvider());
				LogWrapper.d(TAG, "onLocationChanged(Alt):" + location.getAltitude());
				LogWrapper.d(TAG, "onLocationChanged(Lat):" + location.getLatitude());
				LogWrapper.d(TAG, "onLocationChanged(Lon):" + location.getLongitude());
			}
			else
			{
				LogWrapper.d(TAG, "onLocationChanged: location is null");
			}
			device_location = location;
			locationChanged(device_location);
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	};

	//ネットワークによる位置情報の受信（同じプロバイダか、前回の位置が古い場合のみ採用）
	private LocationListener network_location_listener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			// A network fix is taken when nothing is stored, when it comes from the same provider,
			// or when the stored fix is more than 60 s older. For example, a stored GPS fix at
			// time 10000 gives way to a network fix at 75000 (10000 + 60000 < 75000) but not to
			// one at 65000. A null fix changes nothing, but the stored value is still sent on.
			if (location != null)
			{
				if (device_location == null)
				{
					device_location = location;
				}
				else if (device_location.getProvider().equals(location.getProvider()))
				{
					device_location = location;
				}

				if (device_location.getTime() + THRESHOLD_NON_GPS_TIME < location.getTime())
				{
					device_location = location;
				}
				LogWrapper.d(TAG, "onLocationChanged(Prv):" + location.getProvider());
				LogWrapper.d(TAG, "onLocationChanged(Alt):" + location.getAltitude());
				LogWrapper.d(TAG, "onLocationChanged(Lat):" + location.getLatitude());
				LogWrapper.d(TAG, "onLocationChanged(Lon):" + location.getLongitude());
			}
			else
			{
				LogWrapper.d(TAG, "onLocationChanged: location is null");
			}
			locationChanged(device_location);
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	};

	public ViewButtonManager getButtonManager()
	{
		return myButton;
	}

	public ViewFrameImage getFrameImage()
	{
		return myFrameImage;
	}

	public ArrayList<MarkerInfo> getMarkerList()
	{
		return marker_list;
	}

	public BizARToolkitContents getArContents()
	{
		return mContents;
	}

	public IRenderer getRenderer()
	{
		return mRenderer;
	}

	/**
	 * Sets up the window, views and location manager and reads the intent; the camera itself is
	 * opened later, in onResume or surfaceChanged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		USE_GPS = true;
		LogWrapper.d(TAG, "onCreate");

		// ウィンドウの設定
		Window win = getWindow();
		// 画面を常にオンの設定
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//全画面の設定
		win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_ar_draw);

		mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
		mSurfaceView.setKeepScreenOn(true);
	
		myButton = new ViewButtonManager(this);
		myFrameImage = new ViewFrameImage(this, R.id.frame_info);
		location_manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// インテントからParameterを取り出す
		getIntentParameter(getIntent());

		// surfaceChanged is where the camera gets a display surface; the push-buffer type is what
		// camera preview needs on older platform versions.
		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		LogWrapper.d(TAG, "onResume");
		
		// Gives the shared database factory the application context before this activity's data
		// access runs.
		DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
		databaseFactory.setContext(ArDrawActivity.this.getApplicationContext());

		//設定情報取得
		getPreference();
		// getPreference has just deleted the saved keys, so the flag is set again so that the next
		// onPause saves state unless a leaving action clears it.
		savePreferecceFlag = true;


		// After a language change, only a finish dialog is shown; the finished flag keeps onResume
		// and surfaceChanged from showing it twice, and camera setup is skipped.
		if (CheckLocale.changedLanguage(this)){
			if (!finished){
				finished = true;
				LogWrapper.d(TAG, "showChangeLangageAndAppFinish");
				DialogFactory.showChangeLangageAndAppFinish(this);
			}
		}else{
		//言語変更時の処理は↑で

			if (isMode == MODE_CODE_READER)
			{
				LogWrapper.v(TAG, "onResume MODE_CODE_READER");

				myButton.clearWebLinkButton();
			}
			else if (isMode == MODE_AR_VIEWER)
			{
				LogWrapper.v(TAG, "onResume MODE_AR_VIEWER");
				// In viewer mode the id list is checked against the cached content; any failure
				// shows an error and finishes the activity.
				expansionContents(contents_id_list);
			}

			
			myButton.viewMapButton(View.VISIBLE);
			// With no camera open, the camera is opened briefly to choose the preview size and lay
			// out the views, then closed again.
			if (mCameraDevice == null)
			{
				changeSurfaceViewSize();
				LogWrapper.d(TAG, "changeSurfaceViewSize");
			}

			mPausing = false;

			if (USE_GPS)
			{
				gpsRequestLocationUpdate();
			}

			//ArViewer用GLSurfaceView
			if (mGLSurfaceView != null)
			{
				LogWrapper.d(TAG, "onResume mGLSurfaceView");
				mGLSurfaceView.onResume();
			}
			if (mRenderer != null)
			{
				LogWrapper.d(TAG, "onResume mRenderer");
				mRenderer.onResume();

				//可視状態の切り替え
				if (mContents != null)
				{
					ArrayList<ArContentsData> list = mContents.getActiveContents();
					Iterator<ArContentsData> iterator = list.iterator();
					while (iterator.hasNext())
					{
						ArContentsData data = iterator.next();
						// Content with marker_type 1 starts hidden on resume; the renderer shows
						// it again through successFinish or gotoARMode.
						if (data.marker_type == 1)
						{
							mRenderer.setVisible(data.marker_id, false);
						}
					}
				}
			}

			// The camera is set up here only when a surface already exists, as on a resume after
			// the activity was covered. On first launch the holder is still null and
			// surfaceChanged does this work.
			if (!mPreviewing && !mStartPreviewFail && mSurfaceHolder != null)
			{
				LogWrapper.d(TAG, "onResume Camera Set");

				try 
				{
					ensureCameraDevice();
					setPreviewDisplay(mSurfaceHolder);
					setCameraParameters();
					// The camera's own startPreview starts the frames; the local startPreview only
					// installs the one-shot callback and sets the flags.
					mCameraDevice.startPreview(); //いったんプレビュー
					startPreview();
					// Reader mode starts the native detector here, because it has no GL view;
					// viewer mode does it in initializeGLSurfaceView.
					if (isMode == MODE_CODE_READER)
					{
						if (!mARinit)
						{
							if (!initializeARToolKit())
							{
								LogWrapper.e(TAG, "initializeARToolKit");
								DialogFactory.showErrorAndFinish(this, 100);
								return;
							}
							mARinit = true;
						}	
					}
				}
				catch (Exception e) 
				{
					// Any failure during setup, including the RuntimeException from
					// setPreviewDisplay, releases the camera and finishes with an error dialog.
					LogWrapper.e(TAG, "onResume" + e.toString());
					closeCamera();
					DialogFactory.showErrorAndFinish(this, 102);
					return;
				}
			}
			else
			{
				LogWrapper.d(TAG, "onResume Camera Set ELSE");
				LogWrapper.i(TAG, "!mPreviewing      :" + !mPreviewing);
				LogWrapper.i(TAG, "!mStartPreviewFail:" + !mStartPreviewFail);
				LogWrapper.i(TAG, "mSurfaceHolder    :" + (mSurfaceHolder == null ? false : true));
			}

			// First-time init goes through the handler, so it runs after onResume returns; later
			// resumes re-enable the listener and the GL view at once.
			if (mSurfaceHolder != null)
			{
				LogWrapper.d(TAG, "onResume mSurfaceHolder");
				if (!mFirstTimeInitialized)
					mHandler.sendEmptyMessage(FIRST_TIME_INIT);
				else 
					initializeSecondTime();
			}
		}

		//スクリーンダウンしないようにする
		keepScreenOnAwhile();

		// Buttons and hardware keys are enabled again, since a capture or dialog may have disabled
		// them before the pause.
		buttonValid();

	}

	/**
	 * Clearing the flag makes the coming onPause delete the saved ids and mode instead of writing
	 * them.
	 */
	@Override
	public void finish()
	{
		savePreferecceFlag = false;
		super.finish();
	}

	@Override
	protected void onPause()
	{
		LogWrapper.d(TAG, "onPause");
		mPausing = true;

		// When state is not kept, the mode falls back to reader mode as well, so a relaunch
		// without extras does not try to show old content.
		if (savePreferecceFlag)
			setPreference();
		else
		{
			deletePreference();
			isMode = MODE_CODE_READER;
		}

		if (USE_GPS)
		{
			gpsRemoveUpdates();
		}

		if (mGLSurfaceView != null)
		{
			LogWrapper.d(TAG, "onPause mGLSurfaceView");
			mGLSurfaceView.onPause();
		}
		if (mRenderer != null)
		{
			LogWrapper.d(TAG, "onPause mRenderer");
			mRenderer.onPause();
		}

		// Focus is cancelled before the camera is released, because cancelAutoFocus calls into the
		// camera device when focusing is under way.
		cancelAutoFocusForDetect();
		clearFocusState();

		isCapturing = false;

		stopPreview();

		LogWrapper.d(TAG, "closeCamera");
		closeCamera();
		resetScreenOn();
		// mPausing is already true, so in viewer mode this removes the GL view;
		// initializeSecondTime adds it back on resume.
		changeGLSurfaceViewState();
		// Each registered marker's matrix is cleared in the native layer so stale poses are not
		// drawn after resuming.
		if (mARinit)
		{
			//マーカオブジェクトを消去
			if (marker_list != null)
			{
				for (int i = 0; i < marker_list.size(); i++)
				{
					Nativelib.nativeCleanMatrix(marker_list.get(i).marker_id);
				}
			}
		}

		// The listener exists only after initializeFirstTime, which also sets this flag.
		if (mFirstTimeInitialized)
		{
			mOrientationListener.disable();
		}

		if (isMode == MODE_AR_VIEWER)
		{
			LogWrapper.d(TAG, "onPause MODE_AR_VIEWER");
			myButton.clearWebLinkButton();
		}

		// Queued restart or init messages are dropped so they cannot touch the camera after it was
		// released.
		mHandler.removeMessages(RESTART_PREVIEW);
		mHandler.removeMessages(FIRST_TIME_INIT);

		closeDialog();

		LogWrapper.d(TAG, "onPause END");

		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		LogWrapper.d(TAG, "onDestroy");
		// Every decoded content id gets a background delete of its files; ids that mContents does
		// not know are skipped by deleteDecodeFiles.
		closeCamera();

		for (int i = 0; i < decoded_content_id.size(); i++)
		{
			deleteContents(decoded_content_id.get(i));
		}

		super.onDestroy();
	}

	private void getPreference()
	{
		LogWrapper.d(TAG, "getPreference");
		// The size key is removed with the ids, so a saved count always belongs to saved ids.
		int size = Util.getPreferences(this, PREFERENCE_KEY_CONTENTS_SIZE, 0);
		// Saved ids replace the intent's list. For example, content_size 2 with ids a and b gives
		// [a, b]; size 0 keeps the intent's list, or gives an empty list when there is none.
		if (size > 0 || contents_id_list == null)
			contents_id_list = new ArrayList<String>();

		if (contents_id_list != null)
		{
			for (int i = 0; i < size; i++)
			{
				// A missing id key reads as "0".
				String id = Util.getPreferences(this, PREFERENCE_KEY_CONTENTS_ID + "_" + i, "0");
				contents_id_list.add(id);
				LogWrapper.v(TAG, "contents_id:" + id);
			}
		}

		// The current mode is the default, so the intent's mode stays when no mode was saved.
		isMode = Util.getPreferences(this, PREFERENCE_KEY_MODE, isMode);

        // Keys are deleted right after they are read; deletePreference removes one id key for each
        // entry of the list just built.
        deletePreference();

		LogWrapper.d(TAG, "contents_id size:" + contents_id_list.size());
		LogWrapper.d(TAG, "getPreference END");
	}
	/**
	 * Removes one id key per entry of the current list, plus the count and mode keys.
	 */
	private void deletePreference()
	{
		LogWrapper.d(TAG, "deletePreference");
		if (contents_id_list != null)
		{
			for (int i = 0; i < contents_id_list.size(); i++)
				Util.removePreferencesKey(this, PREFERENCE_KEY_CONTENTS_ID + "_" + i);
		}
		Util.removePreferencesKey(this, PREFERENCE_KEY_CONTENTS_SIZE);
		Util.removePreferencesKey(this, PREFERENCE_KEY_MODE);
	}
	protected void setPreference()
	{
		LogWrapper.d(TAG, "setPreference");
		if (contents_id_list != null)
		{
			// The count is written first, then each id under its index; the mode is written even
			// when there is no list.
			Util.setPreferences(this, PREFERENCE_KEY_CONTENTS_SIZE, contents_id_list.size());
			for (int i = 0; i < contents_id_list.size(); i++)
			{
				Util.setPreferences(this, PREFERENCE_KEY_CONTENTS_ID + "_" + i, contents_id_list.get(i));
				LogWrapper.v(TAG, "contents_id:" + contents_id_list.get(i));
			}
		}

		Util.setPreferences(this, PREFERENCE_KEY_MODE, isMode);

	}

	/**
	 * Guards the language-change finish dialog so it is shown only once.
	 */
	private boolean finished = false;
	/**
	 * Ids of content whose files were decoded during this activity's life; lookups add to it,
	 * successFinish trims it against the cache, and onDestroy deletes the files of every id left.
	 */
	private ArrayList<String> decoded_content_id = new ArrayList<String>();

	private void getIntentParameter(Intent intent)
	{

		// With no extras at all the activity shows an error and finishes. In reader mode the id
		// list stays null.
		Bundle extras = intent.getExtras();
		if (extras == null)
		{
			DialogFactory.showErrorAndFinish(this, 103);
		}
		else
		{
			isMode = extras.getInt(INTENT_TAG_VIEW_MODE);
			if (isMode == MODE_AR_VIEWER)//arviewer mode
			{
				contents_id_list = extras.getStringArrayList(INTENT_TAG_CONTENTS_ID_LIST);

				if (contents_id_list != null)
					for (int i = 0; i < contents_id_list.size(); i++)
					{
						LogWrapper.i(TAG, "ID:" + contents_id_list.get(i));
					}
			}
		}
	}

	private boolean expansionContents(ArrayList<String> contents_id_list)
	{
		// Each call makes a new contents manager and replaces mContents, then checks the given
		// ids: a null list, an empty list or ids missing from the cache each show an error, finish
		// the activity and return false.
		mContents = new BizARToolkitContents(this);

		if (mContents == null)
		{
			LogWrapper.i(TAG, "Not found contents data.");
			DialogFactory.showErrorAndFinish(this, 101);
			return false;
		}
		else if (contents_id_list == null)
		{
			LogWrapper.i(TAG, "Not found contents data.");
			DialogFactory.showErrorAndFinish(this, 101);
			return false;
		}
		else if (contents_id_list.size() == 0)
		{
			LogWrapper.i(TAG, "contents zero data.");
			DialogFactory.showErrorAndFinish(this, 101);
			return false;
		}
		else if (!mContents.validateContentsData(contents_id_list))
		{
			LogWrapper.i(TAG, "Not found contents cache data.");
			DialogFactory.showErrorAndFinish(this, 101);
			return false;
		}

		LogWrapper.d(TAG, "expansionContents END");

		return true;
	}

	private void initializeFirstTime()
	{
		if (mFirstTimeInitialized)
			return;

		LogWrapper.d(TAG, "initializeFirstTime");

		// The listener adjusts the sensor angle before the renderer gets it. An unknown angle
		// becomes 90 in landscape and 0 otherwise. A landscape phone adds 90, so 30 becomes 120; a
		// landscape tablet adds both 90 and 270, so 30 becomes 390.
		mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation)
			{
				if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
				{
					if (Util.getScreenOrientation(ArDrawActivity.this) == Configuration.ORIENTATION_LANDSCAPE)
						orientation = 90;
					else
						orientation = 0;
				}
				else
				{
					//横向きの場合OFSET：90
					if (Util.getScreenOrientation(ArDrawActivity.this) == Configuration.ORIENTATION_LANDSCAPE)
					{
						orientation += 90;
					}

					if (Util.isTablet(ArDrawActivity.this) && Util.getScreenOrientation(ArDrawActivity.this) == Configuration.ORIENTATION_LANDSCAPE)
					{
						orientation += 270;
					}
				}

				//gl
				if (mRenderer != null)
					mRenderer.setOrientation(orientation);

				// Only the rounded value is kept, to detect a change of quadrant.
				int roundOrientation = Util.roundOrientation(orientation);
				if (roundOrientation != mLastOrientation)
				{
					mLastOrientation = roundOrientation;
				}

			}
		};
		mOrientationListener.enable();

		// The flag is set before changeGLSurfaceViewState because that method creates the GL view
		// only after first-time init.
		mFirstTimeInitialized = true;
		changeGLSurfaceViewState();
	}

	/**
	 * Re-enables the listener that onPause disabled and rebuilds the GL view that onPause removed.
	 */
	private void initializeSecondTime()
	{
		LogWrapper.d(TAG, "initializeSecondTime");
		if (mOrientationListener != null)
		{
			mOrientationListener.enable();
		}

		changeGLSurfaceViewState();

		LogWrapper.d(TAG, "End");
	}

	private void setWebLinkButton(MarkerInfo info)
	{
		// No marker or an empty URL hides the web button; otherwise the button shows with an empty
		// title and the marker's URL.
		if (info == null)
		{
			myButton.clearWebLinkButton();
		}
		else
		{
			if (info.web_url.equals(""))
			{
				myButton.clearWebLinkButton();
				LogWrapper.d(TAG, "no url.");
			}
			else
			{
				myButton.setWebLinkButton("", info.web_url);
				LogWrapper.d(TAG, "on url.");
			}
		}
	}

	/**
	 * Starts a background task that deletes the decoded files of all contents in mContents; the
	 * task reference is cleared when it reports back.
	 */
	protected void deleteDecodeFiles()
	{
		//裏で削除
		LogWrapper.i(TAG, "deleteDecodeFiles");
		if (mContents == null)
		{
			LogWrapper.d(TAG, "mContents is null.");
		}
		else
		{
			deleteTask = new DeleteDecodeFilesTask(this, new IAsyncTaskListener()
			{
				public void onFinishedTask(String result)
				{
					deleteTask = null;
				}
			});
			deleteTask.setDeleteContentsDataList(mContents.getAllContents());
			deleteTask.execute();
		}
	}

	private void autoFocus()
	{

		// Starts a focus only when the camera is idle and previewing; the state stays FOCUSING
		// until the focus callback.
		if (canTakePicture())
		{
			LogWrapper.v(TAG, "Start autofocus.");
			mFocusState = FOCUSING;
			mCameraDevice.autoFocus(mAutoFocusCallback);
			LogWrapper.d(TAG, "autoFocus mFocusState:" + mFocusState);
		}
	}

	private void detectFocus()
	{

		// Touch focus: the callback puts the state back to FOCUS_NOT_STARTED without storing the
		// result, so it never starts a capture.
		if (canTakePicture())
		{
			LogWrapper.v(TAG, "Start autofocus.");
			mFocusState = FOCUS_FOR_DETECT;
			mCameraDevice.autoFocus(mAutoFocusCallback);
			LogWrapper.d(TAG, "autoFocus mFocusState:" + mFocusState);
		}
	}

	/**
	 * Unlike cancelAutoFocus, this always ends in FOCUS_NOT_STARTED, which also drops a capture
	 * waiting on focus.
	 */
	private void cancelAutoFocusForDetect()
	{
		LogWrapper.v(TAG, "cancelAutoFocusForDetect.");
		cancelAutoFocus();
		mFocusState = FOCUS_NOT_STARTED;
	}

	private void cancelAutoFocus()
	{
		// The camera's focus is cancelled only in states where a focus was started; the camera
		// device must be open in these states.
		if ((mFocusState == FOCUSING)
				|| (mFocusState == FOCUS_SUCCESS)
				|| (mFocusState == FOCUS_FAIL)
				|| (mFocusState == FOCUS_FOR_DETECT))
		{
			LogWrapper.v(TAG, "Cancel autofocus.");
			mCameraDevice.cancelAutoFocus();
		}

		// A capture waiting on focus keeps its state, so the pending focus callback still takes
		// the picture.
		if (mFocusState != FOCUSING_SNAP_ON_FINISH)
			clearFocusState();

		LogWrapper.d(TAG, "cancelAutoFocus mFocusState:" + mFocusState);
	}

	private void clearFocusState()
	{
		mFocusState = FOCUS_NOT_STARTED;
		LogWrapper.d(TAG, "clearFocusState mFocusState:" + mFocusState);
	}

 	private boolean canTakePicture()
	{
		return (isCameraIdle() && mPreviewing); 
	}

	 private boolean isCameraIdle()
	 {
		 LogWrapper.d(TAG, "isCameraIdle mFocusState:" + mFocusState);
		 return ((mStatus == IDLE) && (mFocusState == FOCUS_NOT_STARTED));
	 }

	/**
	 * A finished focus, good or bad, captures at once; a focus still running is marked so that its
	 * callback captures; in any other state nothing happens.
	 */
	private void doSnap()
	{
		LogWrapper.v(TAG, "doSnap: mFocusState=" + mFocusState);
		if ((mFocusState == FOCUS_SUCCESS) || (mFocusState == FOCUS_FAIL))
		{
			//撮影
			executeSnap();  
		}
		else if (mFocusState == FOCUSING) 
		{
			// Focusing is in progress, so request capture on focus here.
			mFocusState = FOCUSING_SNAP_ON_FINISH;
		}
		LogWrapper.d(TAG, "doSnap mFocusState:" + mFocusState);                
	}

	/**
	 * Key down drops any touch focus and starts a normal focus; key up cancels it, unless a
	 * capture is waiting on it.
	 */
	private void doFocus(boolean pressed)
	{
		LogWrapper.d(TAG, "autoFocus");
		if (pressed)
		{  // Focus key down event
			LogWrapper.d(TAG, "autoFocus");
			cancelAutoFocusForDetect();
			autoFocus();
		}
		else
		{  // Focus key up event
			LogWrapper.d(TAG, "cancelAutoFocus");
			cancelAutoFocus();
		}
	}

	/**
	 * Only viewer mode uses a GL view. The view is created when the screen is portrait or
	 * landscape, the activity is not pausing and first-time init is done, and removed otherwise;
	 * for example, during onPause, mPausing is true, so the view is removed.
	 */
	private void changeGLSurfaceViewState()
	{
		if (isMode == MODE_CODE_READER)
			return;

		int orientation = Util.getScreenOrientation(this);
		//縦か横
		if ((orientation == Configuration.ORIENTATION_LANDSCAPE
				|| orientation == Configuration.ORIENTATION_PORTRAIT)
				&& !mPausing && mFirstTimeInitialized)
		{
			if (mGLSurfaceView == null)
			{
				initializeGLSurfaceView();
			}
		}
		else
		{
			if (mGLSurfaceView != null)
				finalizeGLSurfaceView();
		}
	}

	/**
	 * Native init and marker registration run once per mARinit cycle. With no registered markers
	 * the activity ends with an error. The renderer and view are created only if missing, and the
	 * view is added to preview_layout over the camera preview.
	 */
	private void initializeGLSurfaceView()
	{
		LogWrapper.d(TAG, "initializeGLSurfaceView");

		//ARとの接続          
		if (!mARinit)
		{
			if (!initializeARToolKitAndInitMarker())
			{
				LogWrapper.e(TAG, "initializeARToolKit");
				DialogFactory.showErrorAndFinish(this, 100);
				return;
			}
			mARinit  = true;
		}
		//マーカーエラーにより、マーカーが削除されるとエラー
		if (marker_list == null)
		{
			DialogFactory.showErrorAndFinish(this, 100);
			return;
		} 
		else if (marker_list.size() == 0)
		{
			DialogFactory.showErrorAndFinish(this, 100);
			return;
		}
		
		if (mRenderer == null)
		{
			mRenderer = createRenderer(marker_list);
		}

		if (mGLSurfaceView == null)
		{
			mGLSurfaceView = createGLSurfaveView(mRenderer);
			FrameLayout frame = (FrameLayout) findViewById(R.id.preview_layout);
			frame.addView(mGLSurfaceView);
		}
		//レンダラー初期化完了通知
		notifyInitilizeGLSurfaceViewComplete();
	}
	
	//レンダラー初期化完了通知
	public void notifyInitilizeGLSurfaceViewComplete()
	{
		
	}
	
	//レンダラー作成
	protected IRenderer createRenderer(ArrayList<MarkerInfo> markerList)
	{
		LogWrapper.d(TAG, "createRenderer");
		// The renderer comes from the contents manager, and the loop casts it to GLNdkRenderer, so
		// createRenderer in the contents manager must return that type.
		IRenderer render = mContents.createRenderer(USE_GPS);
		LogWrapper.d(TAG, "createRenderer :" + render);
		render.setScreenshotCallback(this);

		// Every marker's info is registered and its model loaded; the current location is passed
		// to the renderer on each pass.
		for (int i = 0; i < markerList.size(); i++)
		{
			((GLNdkRenderer)render).addMarkerInfo(markerList.get(i).marker_id, markerList.get(i).contents_id,
					markerList.get(i).capture_off,
					markerList.get(i).web_url,
					markerList.get(i).range,
					markerList.get(i).location);
			render.loadModel(markerList.get(i).marker_id);

			render.setLocationValue(device_location);

		}

		LogWrapper.d(TAG, "createRenderer END");
		return render;
	}

	//glsurfaceview作成
	private GLSurfaceView createGLSurfaveView(IRenderer renderer)
	{
		LogWrapper.d(TAG, "createGLSurfaveView");
		GLSurfaceView gLSurfaceView = new GLSurfaceView(this);
		gLSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
		// An 8-bit RGBA surface with a 16-bit depth buffer and no stencil; the translucent format
		// and media-overlay order let the camera preview show through where nothing is drawn.
		gLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		gLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		gLSurfaceView.setZOrderMediaOverlay(true);
		gLSurfaceView.setRenderer(renderer);
		LogWrapper.d(TAG, "createGLSurfaveView END");
		return gLSurfaceView;
	}

	private void finalizeGLSurfaceView()
	{
		// Only removes the view and drops the reference; callers pause or destroy the renderer
		// themselves first, as refleshArDraw and onPause do.
		LogWrapper.d(TAG, "finalizeGLSurfaceView");

		FrameLayout frame = (FrameLayout) findViewById(R.id.preview_layout);
		frame.removeView(mGLSurfaceView);
		mGLSurfaceView = null;
		LogWrapper.d(TAG, "mGLSurfaceView = null");
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		// Nothing is done here; the camera needs the final size, which arrives in surfaceChanged.
		LogWrapper.d(TAG, "surfaceCreated");
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		LogWrapper.d(TAG, "surfaceChanged");
		// A language change only shows the finish dialog, as in onResume.
		if (CheckLocale.changedLanguage(this)){
			if (!finished){
				finished = true;
				LogWrapper.d(TAG, "showChangeLangageAndAppFinish");
				DialogFactory.showChangeLangageAndAppFinish(this);
			}
		}else{


			if (holder.getSurface() == null)
			{
				LogWrapper.d(TAG, "holder.getSurface() == null");
				return;
			}

			// The holder is kept so onResume can attach the camera to it again after a pause.
			mSurfaceHolder = holder;
			LogWrapper.d(TAG, "Surface size(mSurfaceHolder):"
					+ mSurfaceHolder.getSurfaceFrame().right + "\uff58"
					+ mSurfaceHolder.getSurfaceFrame().bottom);


			// Camera opening runs on a worker thread, but join makes the main thread wait for it,
			// so by the time the lines below run the camera is either open and previewing or
			// mStartPreviewFail is set.
			if (!mPausing && !isFinishing())
			{
				if (mCameraDevice == null)
				{
					LogWrapper.d(TAG, "mCameraDevice == null");
					//カメラを別スレッドで開き、完了を待つ

					final Runnable runnable = new Runnable() {
						public void run()
						{
							try 
							{
								mStartPreviewFail = false;
								ensureCameraDevice();
								setPreviewDisplay(mSurfaceHolder);
								setCameraParameters();

								try 
								{
									mCameraDevice.startPreview(); //いったんプレビュー
									startPreview();
									if (isMode == MODE_CODE_READER)
									{
										if (!mARinit)
										{
											if (!initializeARToolKit())
											{
												LogWrapper.e(TAG, "initializeARToolKit");
												DialogFactory.showErrorAndFinish(ArDrawActivity.this, 100);
											}
											else
												mARinit = true;
										}	
									}
								} 
								catch (CameraHardwareException e) 
								{
									closeCamera();
									throw new RuntimeException("startPreview failed", e);
								}

							} 
							catch (Exception ex) 
							{
								// On eng builds the exception is rethrown on the worker thread
								// instead of being reported by flag.
								if ("eng".equals(Build.TYPE)) 
								{
									throw new RuntimeException(ex);
								}
								mStartPreviewFail = true;
							}
						}
					};

					Thread startPreviewThread = new Thread(runnable);
					startPreviewThread.start();
					try
					{
						startPreviewThread.join();
						// A failed start shows an error and finishes before any view sizing that
						// would need mPreviewSize.
						if (mStartPreviewFail)
						{
							DialogFactory.showErrorAndFinish(this, 102);
							return;
						}
					}
					catch (InterruptedException e)
					{
					}
				}
				else
				{
					LogWrapper.d(TAG, "mCameraDevice != null");
				}

				// As in onResume, first-time init is posted; later surface changes re-enable state
				// directly.
				if (!mFirstTimeInitialized)
					mHandler.sendEmptyMessage(FIRST_TIME_INIT);
				else
					initializeSecondTime();

				// mPreviewSize was set by setCameraParameters, either here, in onResume or in
				// changeSurfaceViewSize.
				changeViewSize();

				LogWrapper.d(TAG, "Preview size(surfaceChanged):"
						+ mPreviewSize.width + "\uff58" + mPreviewSize.height);
				LogWrapper.d(TAG, "Surface size(surfaceChanged):" + w + "\uff58"
						+ h);
			}
			else
			{
				LogWrapper.d(TAG, "mPausing     :" + mPausing);
				LogWrapper.d(TAG, "isFinishing():" + isFinishing());
			}

		}
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		LogWrapper.d(TAG, "surfaceDestroyed");		
		// Preview stops and the holder is dropped, so onResume will not attach the camera to a
		// surface that is gone.
		stopPreview();
		mSurfaceHolder = null;
	}


	//カメラの解像度から描画サイズを決める
	private void changeViewSize()
	{
		//ステータスバーやオプションバーを含まないエリアサイズ
		Rect actualsize = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(actualsize);

		//ステータスバーやオプションバーを含むエリアサイズ
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int surface_width   = 0;
		int surface_height  = 0;

		// If the visible frame's bottom differs from the display height by more than 100 pixels,
		// the full display size is used; otherwise the visible frame. Either way the longer side
		// is the width, to match the camera's landscape preview sizes.
		if (Math.abs(actualsize.top + actualsize.height() - display.getHeight()) > 100)
		{//物理エリアとの大きな違いが確認
			surface_width   = Math.max(display.getWidth(), display.getHeight());
			surface_height  = Math.min(display.getWidth(), display.getHeight());
		}
		else
		{//GetWindowVisibleDisplayFrameの値と物理サイズの差が少なければ、そのまま使う
			surface_width   = Math.max(actualsize.width(), actualsize.top + actualsize.height());
			surface_height  = Math.min(actualsize.width(), actualsize.top + actualsize.height());
		}
		LogWrapper.d(TAG, "display size:"+surface_width+"\uff58"+surface_height);

		//縦横比を維持する
		int view_width = 0;
		int view_height = 0;

		// The preview is scaled by the smaller ratio so it fits without distortion. A 1920x1080
		// area with a 1280x720 preview gives 1.5 and 1.5 and so 1920x1080; a 640x480 preview gives
		// 3.0 and 2.25, so 2.25 and 1440x1080.
		float ratio_w = (float)surface_width / (float)mPreviewSize.width;
		float ratio_h = (float)surface_height / (float)mPreviewSize.height;
		float ratio = Math.min(ratio_w, ratio_h);
		view_width = Math.round(mPreviewSize.width * ratio);
		view_height = Math.round(mPreviewSize.height * ratio);

		// In portrait the preview is rotated 90 degrees, so the sides swap: 1440x1080 becomes
		// 1080x1440.
		if (Util.getScreenOrientation(ArDrawActivity.this) == Configuration.ORIENTATION_PORTRAIT)
		{
			view_width = Math.round(mPreviewSize.height * ratio);
			view_height = Math.round(mPreviewSize.width * ratio);
		}

		// The root frame and the camera view both get the same centred size, so the GL overlay in
		// the layout lines up with the preview.
		FrameLayout frame = (FrameLayout)findViewById(R.id.activity_ar_draw_layout);
		frame.setLayoutParams(new FrameLayout.LayoutParams(
				view_width,
				view_height,
				Gravity.CENTER));

		mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(
				view_width,
				view_height,
				Gravity.CENTER));

		frame.requestLayout();
		mSurfaceView.requestLayout();

		LogWrapper.d(TAG, "SurfaceView size:"+view_width+"\uff58"+view_height);
	}


	/**
	 * Opens the camera only to pick the preview size and size the views, then closes it, so the
	 * layout is right before the surface exists.
	 */
	private void changeSurfaceViewSize()
	{
		try 
		{
			ensureCameraDevice();
		}
		catch (CameraHardwareException e)
		{
			DialogFactory.showErrorAndFinish(this, 102);
			return;
		}
		setCameraParameters();
		changeViewSize();
		closeCamera();
	}

	private boolean initializeARToolKitAndInitMarker()
	{
		// Success rests on the marker list: true only when mContents exists and at least one
		// marker was registered.
		boolean rtnValue = false;

		if (mContents != null)
		{
			//ARToolKit初期化
			initializeARToolKit();          
			//マーカIDの設定
			ArrayList<ArContentsData> list = mContents.getActiveContents();

			LogWrapper.d(TAG, "DATA INFO : " + list.size());

			marker_list = setMarkerID(list);

			if (marker_list == null)
			{
				return rtnValue;
			}
			else if (marker_list.size() == 0)
			{
				return rtnValue;
			}

			LogWrapper.d(TAG, "END initializeARToolKit");
			rtnValue = true;
		}
		return rtnValue;
	}


	private boolean initializeARToolKit()
	{
		boolean rtnValue = false;

		// Read camera parameter file.
		String filePath_Camera = null;

		//MODEとViewの向きからAR用パラメータ指定
		int orientation = Util.getScreenOrientation(this);
		try
		{
			// The camera parameter file depends on preview size and orientation; any other
			// orientation leaves the path null and the method returns false.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				filePath_Camera = CameraUtil.getCameraParameterFilePath(this, mPreviewSize.width, mPreviewSize.height, true);
			}
			else if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				filePath_Camera = CameraUtil.getCameraParameterFilePath(this, mPreviewSize.width, mPreviewSize.height, false);
			}

			if (filePath_Camera == null)
			{
				return rtnValue;
			}
		}
		catch (Exception e)
		{
			LogWrapper.e(TAG, e.toString());
			return rtnValue;
		}

		LogWrapper.d(TAG, "previewsize " + "w:" + mPreviewSize.width + ", h:" + mPreviewSize.height + " Camera:"
				+ filePath_Camera);

		if (mContents == null)
		{
			LogWrapper.d(TAG, "mContents null");
		}

		//現状はパラメータ共通
		int marker_type = 1;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// A false result from native init is only logged and the method still returns true, so
			// only a missing parameter file or an exception gives false.
			if (!Nativelib.nativeInitialise(mPreviewSize.width, mPreviewSize.height, filePath_Camera, 250, marker_type))
			{
				LogWrapper.e(TAG, "Initialise error : "+filePath_Camera);
			}
		}
		else if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// In portrait the height is passed first, so a 640x480 preview is set up as 480x640.
			if (!Nativelib.nativeInitialise(mPreviewSize.height, mPreviewSize.width, filePath_Camera, 250, marker_type))
			{
				LogWrapper.e(TAG, "Initialise error : "+filePath_Camera);
			}
		}

		LogWrapper.d(TAG, "END initializeARToolKit");
		rtnValue = true;

		return rtnValue;
	}

	//マーカIDの設定を行う
	private ArrayList<MarkerInfo> setMarkerID(ArrayList<ArContentsData> list)
	{
		LogWrapper.d(TAG, "setMarkerID \u30de\u30fc\u30ab\u30fc\u30c7\u30fc\u30bf\u306e\u8a2d\u5b9a");
		// A null input gives null; otherwise the result may be empty or shorter than the input,
		// because markers that fail to load are skipped.
		ArrayList<MarkerInfo> markerid_list = new ArrayList<MarkerInfo>();
		if (list != null)
		{
			if (list.size() == 0)
			{
				LogWrapper.d(TAG, "size 0.");
			}
			for (int i = 0; i < list.size(); i++)
			{
				int markerid;
				//作成したマーカーファイルを読み込みIDを取得する

				//既存のタグがある場合、そのマーカーファイルを読み込む
				if (list.get(i).marker_type == 0)
				{
					// marker_type 0 loads a pattern file; any other type enables a marker by id in
					// the native layer.
					String pfile = list.get(i).marker_patt;
					LogWrapper.d(TAG, "pattern file : " + pfile);

					markerid = Nativelib.nativeLoadPatt(pfile, list.get(i).width, list.get(i).content_type);
				}
				else//マーカーIDで有効化
				{
					markerid = Nativelib.nativeEnableMarkerId(list.get(i).marker_id, list.get(i).width, list.get(i).content_type);
				}
				// The native layer returns -1 on failure; the entry is left out of the marker
				// list.
				if (markerid == -1)
				{
					LogWrapper.d(TAG, "load patt error");
				}
				else
				{
					// Content without GPS info gets range 0 and a location with the default
					// coordinates.
					int range = 0;
					Location contentsLocation = new Location("Contents Location");
					
					if (list.get(i).gps_info != null)
					{
						range = list.get(i).gps_info.range;
						contentsLocation.setAltitude(0);
						contentsLocation.setLatitude(list.get(i).gps_info.latitude);
						contentsLocation.setLongitude(list.get(i).gps_info.longitude);
					}
					
					// capture_off equal to 1 hides the shutter for this marker; any other value
					// allows capture.
					MarkerInfo minfo = new MarkerInfo(markerid, list.get(i).contents_id, list.get(i).capture_off == 1 ? true : false, list.get(i).url, range, contentsLocation);
					markerid_list.add(minfo);
				}
			}

			LogWrapper.d(TAG, "markerid_list size : " + markerid_list.size());
		}
		else
		{
			return null;
		}
		return markerid_list;
	}

	private void closeCamera()
	{
		// mPreviewing is cleared only when a camera was open; stopPreview clears it in any case.
		if (mCameraDevice != null)
		{
			CameraHolder.instance().release();
			mCameraDevice = null;
        	mPreviewing = false;
		}
		LogWrapper.d(TAG, "closeCamera END");				
	}

	private void ensureCameraDevice() throws CameraHardwareException
	{
		// Opens the camera only when none is held, so repeated calls keep one device; a failure is
		// thrown as CameraHardwareException.
		if (mCameraDevice == null)
		{
			mCameraDevice = CameraHolder.instance().open();
		}
	}

	/**
	 * Called after each handled frame to re-arm the one-shot callback; without it, no further
	 * frames reach the detector.
	 */
	public void restartPreview()
	{
		try 
		{
			startPreview();
		}
		catch (CameraHardwareException e) 
		{
			DialogFactory.showErrorAndFinish(this, 102);
			return;
		}
	}

	private void setPreviewDisplay(SurfaceHolder holder)
	{
		try 
		{
			// A failure releases the camera and is rethrown unchecked, so the callers' catch
			// blocks for Exception handle it.
			mCameraDevice.setPreviewDisplay(holder);
		}
		catch (Throwable ex)
		{
			closeCamera();
			throw new RuntimeException("setPreviewDisplay failed", ex);
		}
	}

	private void startPreview() throws CameraHardwareException
	{
		// While pausing or finishing the callback is not installed and mPreviewing is left as it
		// was.
		if (mPausing || isFinishing())
		{
			LogWrapper.d(TAG, "return");
			return;
		}

		// Only arms the one-shot callback; the camera's preview must already be running.
		mCameraDevice.setOneShotPreviewCallback(mPreviewCallback);

		mPreviewing = true;

		mStatus = IDLE;
	}

	private void stopPreview()
	{
		// The callback is removed before the preview stops so no late frame reaches the detector.
		if (mCameraDevice != null && mPreviewing)
		{
			LogWrapper.v(TAG, "stopPreview");
			mCameraDevice.setOneShotPreviewCallback(null);
			mCameraDevice.stopPreview();
		}
		mPreviewing = false;
	}

	private final class CustomAutoFocusCallback implements AutoFocusCallback
	{
		public void onAutoFocus(boolean focused, Camera camera) 
		{
			// A capture waiting on focus is taken whether focus worked or not; a plain focus
			// stores its result; a touch focus just returns to the not-started state.
			if (mFocusState == FOCUSING_SNAP_ON_FINISH) 
			{
				// Take the picture no matter focus succeeds or fails.
				if (focused)
					mFocusState = FOCUS_SUCCESS;
				else
					mFocusState = FOCUS_FAIL;
				executeSnap();
			} 
			else if(mFocusState == FOCUSING) 
			{
				if (focused)
					mFocusState = FOCUS_SUCCESS;
				else
					mFocusState = FOCUS_FAIL;
			}
			else if(mFocusState == FOCUS_FOR_DETECT)
			{
				mFocusState = FOCUS_NOT_STARTED;
			}

			LogWrapper.d(TAG, "onAutoFocus mFocusState:" + mFocusState);
		}
	}

	private final class CustomPreviewCallback implements PreviewCallback
	{
		/**
		 * Marker id seen in the previous frame, or -1 for none; it drives the UI across frames
		 * where the marker is lost.
		 */
		private int before_detect_id = -1;
		public void onPreviewFrame(byte[] data, Camera camera)
		{
			if (!mPausing)
			{
				if (isMode == MODE_AR_VIEWER)
				{
					processAR(data);
				}
				else if (isMode == MODE_CODE_READER)//codeReaderMode view static
				{
					processCodeReader(data);
				}
			}
		}


		/**
		 * The AR UI is cleared, the frame is fed to the detector (flag 1 in portrait, 0
		 * otherwise), and the best marker is read. With no marker, the callback is re-armed. A
		 * found marker starts a lookup instead, and the next frame comes only when the lookup's
		 * completion path calls restartPreview.
		 */
		private void processCodeReader(byte[] data)
		{
			LogWrapper.i(TAG, "processCodeReader");
			changeViewUIForCodeReader();

			if (mARinit) 
			{
				LogWrapper.v(TAG, "processCodeReader");
				if (Util.getScreenOrientation(ArDrawActivity.this) == Configuration.ORIENTATION_PORTRAIT) 
				{
					Nativelib.nativeAcceptVideoImage(data, 1);
				} 
				else 
				{
					Nativelib.nativeAcceptVideoImage(data, 0);
				}
			}

			int highestMarkerId = Nativelib.nativeGetHighestMarker(false);
			LogWrapper.d(TAG, "processCodeReader highestMarkerId:" + highestMarkerId);

			if (highestMarkerId == -1) 
			{
				// No marker found.
				restartPreview();
			} 
			else//show 
			{
				addNewContents(highestMarkerId);
			    before_detect_id = highestMarkerId;
			}
		}

		private void processAR(byte[] data)
		{
			// During a capture the frame is turned into a bitmap for the renderer before
			// detection; a null frame waits 500 ms on the callback's thread.
			if(data != null)
			{
				if (isCapturing)
				{
					LogWrapper.d(TAG, "CAPTURING mPreviewSize width:"+mPreviewSize.width+" height "+mPreviewSize.height );
					try
					{
						final Bitmap bitmap = UtilFile.transYUV420SPToBitmap(data, mPreviewSize.width, mPreviewSize.height);	
						mRenderer.setARCaptureRequest(bitmap);//これをしないとOpenGLで読めない（
					}
					catch (Exception e)
					{
						LogWrapper.d(TAG, "bitmap create error.");
					}
				}

				if (mARinit) 
				{
					if (Util.getScreenOrientation(ArDrawActivity.this) == Configuration.ORIENTATION_PORTRAIT) 
					{
						Nativelib.nativeAcceptVideoImage(data, 1);
					} 
					else 
					{
						Nativelib.nativeAcceptVideoImage(data, 0);
					}
				}
			}
			else
			{
				try
				{
					Thread.sleep(500);
				} 
				catch(InterruptedException e) 
				{
				}
			}

			int highestMarkerId = Nativelib.nativeGetHighestMarker(false);

			// A capture frame takes the camera picture and does not re-arm the callback; the
			// capture flow continues through onCapture.
			if (isCapturing)
			{
				LogWrapper.d(TAG, "CAPTURING NOW");
				isCapturing = false;
				mytakePicture();
			}

			else if (canTakePicture())
			{
				boolean hadContents = hadContents(highestMarkerId);

				// A marker not in marker_list starts a lookup; a known marker that differs from
				// the last frame's starts a lookup and hides all models; no marker hides all
				// models; the same marker just re-arms. Lookup branches do not re-arm here; the
				// lookup's completion path does.
				if (highestMarkerId != -1 && !hadContents) 
				{
					LogWrapper.v(TAG, "NEW CONTENTS! :" + highestMarkerId);
					addNewContents(highestMarkerId);
					changeViewUIForCodeReader();
				} 

				else if (hadContents && before_detect_id != highestMarkerId)
				{
					LogWrapper.v(TAG, "CHECK CONTENTS! :" + highestMarkerId);
					addNewContents(highestMarkerId);
					changeViewUIForCodeReader();
					for (MarkerInfo info : marker_list)
					{

						if (mRenderer != null)
						{
							mRenderer.setVisible(info.marker_id, false);
						}

					}
				}



				else if (highestMarkerId == -1) 
				{
					// No marker found.
					for (MarkerInfo info : marker_list)
					{

						if (mRenderer != null)
						{
							mRenderer.setVisible(info.marker_id, false);
						}
					}						
					restartPreview();
				} 

				else//already contents
				{
					restartPreview();
				}
			} 

			else
			{
				restartPreview();
			}

			//dialog表示中の処理
			if (webLinkDialog == null)
			{
				//Markerから見失った場合に、表示を引き継ぐ
				if (before_detect_id == -1)
				{
					changeViewUIForAr(before_detect_id);
				}
				else
				{
					changeViewUIForAr(highestMarkerId);
				}
				before_detect_id = highestMarkerId;
			}
			//ダイアログ表示中 Cameraを見失った場合 onFocusを無視
			else if (highestMarkerId != -1 && before_detect_id != -1)
			{
				before_detect_id = highestMarkerId;
				changeViewUIForAr(highestMarkerId);
			}//ダイアログ表示中 Cameraを見失う
			else
			{
				before_detect_id = -1;
				changeViewUIForAr(-1);
			}
		}

		//マーカーの検出と、見失った場合にView処理
		private void changeViewUIForCodeReader()
		{
			// Hides the info picture, the shutter button and the web-link button.
			myFrameImage.viewInfoPicture(false);
			myButton.viewCameraButton(View.GONE);
			setWebLinkButton(null);
		}

		private void changeViewUIForAr(int id)
		{
			// Looks the id up in marker_list, which must be non-null while mARinit is set. A match
			// shows the info picture, the shutter unless capture_off, and the marker's web link.
			// No match, or a detector that is not initialized, hides all three.
			boolean viewButtonFlag = false;
			int marker_id = -1;
			int shutter_visible = View.GONE;

			if (mARinit)
			{
				for (int i = 0; i < marker_list.size(); i++)
				{
					if (id == marker_list.get(i).marker_id)
					{
						viewButtonFlag = true;
						marker_id = id;

						MarkerInfo info = marker_list.get(i);

						if (!info.capture_off)//capture on
						{
							shutter_visible = View.VISIBLE;
						}
						setWebLinkButton(info);

					}
				}
			}

			if (viewButtonFlag)
			{
				marker_id = id;
			}
			else
			{
				marker_id = -1;
			}


			myFrameImage.viewInfoPicture(marker_id != -1 ? true : false);
			myButton.viewCameraButton(shutter_visible);

			if (marker_id == -1)
			{
				setWebLinkButton(null);
			}
		}
	}

	public void addNewContents(int result)
	{
		LogWrapper.d(TAG, "getResult:" + result);
		// Ignored while pausing. With the web dialog open, it re-enables buttons and re-arms the
		// callback. Otherwise it starts a lookup for the marker id as text, with the current
		// location, only when no lookup is running.
		if (!mPausing)
		{
			if (webLinkDialog != null)
			{
				buttonValid();
				restartPreview();
			}
			else if (arContentsTask == null)
			{
				arContentsTask = new ArContentsTask(ArDrawActivity.this, new IAsyncTaskListener()
				{
					public void onFinishedTask(String result)
					{
						finishedTask(result);
						buttonValid();
						arContentsTask = null;
					}
				});
				arContentsTask.setLocation(device_location);
				arContentsTask.setRequestParameterForCode(Integer.toString(result));
				arContentsTask.execute();
			}
		}
	}


	private void deleteContents(String id)
	{
		//裏で削除
		deleteDecodeFiles(id);
	}

	//裏で削除
	private void deleteDecodeFiles(String id)
	{
		LogWrapper.i(TAG, "deleteDecodeFiles");
		if (mContents != null)
		{
			// Each call replaces deleteTask, so only the latest task's reference is kept.
			ArContentsData data = mContents.getContents(id);
			if (data != null)
			{
				deleteTask = new DeleteDecodeFilesTask(this, new IAsyncTaskListener()
				{
					public void onFinishedTask(String result)
					{
						deleteTask = null;
					}
				});
				deleteTask.setDeleteContentsData(data);
				deleteTask.execute();
			}
		}
	}

	private void finishedTask(String result)
	{
		LogWrapper.d(TAG, "finishedTask");
		// Only the exact result "SUCCESS" counts as success; any other string is treated as an
		// error message.
		if (result.equals("SUCCESS"))
		{
			successFinish();
		}
		else
		{
			errorFinish(result);
		}

		for (int i = 0; i < contents_id_list.size(); i++)
		{
			LogWrapper.d(TAG, "contents_id_list(" + i +"):" + contents_id_list.get(i));
		}
		LogWrapper.d(TAG, "finishedTask end");
	}

	private void successFinish()
	{
		// The looked-up marker is made visible, then decoded ids not found in the cache list are
		// deleted. For example, decoded [a, b, c] with a and c cached deletes b, and the index
		// steps back so c is still checked.
		ArrayList<String> newList = arContentsTask.getContenstsList();
		//新規登録したので、可視化
		if (mRenderer != null)
		{
			mRenderer.setVisible(arContentsTask.getCode(), true);
		}

		ArContentDataHelper dbHelper = new ArContentDataHelper();
		List<ArContentsData> cacheList = dbHelper.getCacheList("1");

		for (int i = 0; i < decoded_content_id.size(); i++)
		{
			boolean find = false;
			Iterator<ArContentsData> iterator = cacheList.iterator();
			while (iterator.hasNext())
			{
				ArContentsData arContentsData = iterator.next();
				if (decoded_content_id.get(i).equals(arContentsData.contents_id))
				{
					find = true;
					break;
				}
			}
			if (!find)
			{
				deleteContents(decoded_content_id.get(i));
				decoded_content_id.remove(i);
				i--;
			}
		}

		for (int i = 0; i < contents_id_list.size(); i++)
		{
			LogWrapper.d(TAG, "contents_id_list(" + i +"):" + contents_id_list.get(i));
		}

		// While paused, only the decoded id list and saved preferences are updated; no dialog or
		// mode switch happens.
		if (mPausing)
		{
			//値の更新（モード状態）
			if (newList == null || newList.size() == 0)
			{
				return;
			}
			else
			{
				// Duplicates are removed before appending: decoded [a, b] with new [b, c] becomes
				// [a] and then [a, b, c].
				for (int i = 0; i < newList.size(); i++)
				{
					for (int j = 0 ;j < decoded_content_id.size(); j++)
					{
						if ((decoded_content_id.get(j)).equals(newList.get(i)))
						{
							decoded_content_id.remove(j);
							break;
						}
					}
				}
				decoded_content_id.addAll(newList);

				for (int i = 0; i < newList.size(); i++)
				{
					LogWrapper.d(TAG, "newList("+i+"):" + newList.get(i));
				}


				setPreference();
			}
		}
		else
		{
			// The alert's OK re-arms the frame callback, which the lookup left stopped.
			android.content.DialogInterface.OnClickListener positiveListener = new android.content.DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					restartPreview();
				}
			};

			//値の更新（モード状態）
			if (newList == null)
			{
				LogWrapper.d(TAG, "contets == null");
				DialogFactory.showAlertDialog(this, getString(R.string.alert_dialog_title),
						getString(R.string.alert_dialog_message_contents_error), positiveListener);
				return;
			}
			else if (newList.size() == 0)
			{
				LogWrapper.d(TAG, "contets size zero.");
				DialogFactory.showAlertDialog(this, getString(R.string.alert_dialog_title),
						getString(R.string.alert_dialog_message_contents_error), positiveListener);
				return;
			}
			else
			{
				for (int i = 0; i < newList.size(); i++)
				{
					for (int j = 0 ;j < decoded_content_id.size(); j++)
					{
						if ((decoded_content_id.get(j)).equals(newList.get(i)))
						{
							decoded_content_id.remove(j);
							break;
						}
					}
				}
				decoded_content_id.addAll(newList);

				// The viewer list becomes exactly the new ids, gotoARMode shows them, and the
				// callback is re-armed.
				contents_id_list.clear();
				contents_id_list.addAll(newList);
				for (int i = 0; i < contents_id_list.size(); i++)
				{
					LogWrapper.d(TAG, contents_id_list.get(i));
				}

				gotoARMode(contents_id_list);

				//リスタート
				restartPreview();
			}
		}
		// Also cleared by the task listener after this returns; addNewContents needs it null to
		// start the next lookup.
		arContentsTask = null;
	}

	private void errorFinish(String result)
	{
		LogWrapper.v(TAG, "errorFinish:" +result);
		// Nothing is shown or changed while pausing or finishing.
		if (mPausing || isFinishing())
		{
			LogWrapper.d(TAG, "finishedTask mPausing     :" + mPausing);
			LogWrapper.d(TAG, "finishedTask isFinishing():" + isFinishing());
			return;
		}

		android.content.DialogInterface.OnClickListener positiveListener = new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				arContentsTask = null;
				restartPreview();
			}
		};

		// The alert's OK clears the task and re-arms the frame callback.
		TaskDialog.showAlert(this, result, positiveListener);

		//ERROR処理
		ArrayList<String> errorList = arContentsTask.getErrorContentsId();

		// Each id reported with an error is removed from the viewer list and its files are
		// deleted. For example, list [a, b] with errors [b, x] deletes b, ignores x and leaves
		// [a]. An empty list switches to reader mode.
		for (int j = 0; j < errorList.size(); j++)
		{
			int find = -1;
			for (int i = 0; i < contents_id_list.size(); i++)
			{
				if (contents_id_list.get(i).equals(errorList.get(j)))
				{
					deleteContents(contents_id_list.get(i));
					LogWrapper.d(TAG, "remove:" + contents_id_list.get(i));
					find = i;
					break;
				}
			}
			//一致するものが削除
			if (find > -1)
				contents_id_list.remove(find);
		}

		if (contents_id_list.size() == 0)
		{
			gotoReaderMode();
		}
	}

	private void gotoReaderMode()
	{
		LogWrapper.d(TAG, "gotoReaderMode");
		// Tears down the GL view, renderer and native state, then starts the detector again for
		// reader mode and resets the focus state.
		isMode = MODE_CODE_READER;

		closeDialog();

		refleshArDraw();

		//ARToolKitを初期化（ノーマルマーカ）
		if (!mARinit)
		{
			if (!initializeARToolKit())
			{
				LogWrapper.e(TAG, "initializeARToolKit");
				DialogFactory.showErrorAndFinish(this, 100);
				return;
			}
			mARinit = true;
		}
		cancelAutoFocusForDetect();
		doFocus(false);

		buttonValid();
	}

	private void gotoARMode(ArrayList<String> contents_id_list)
	{
		LogWrapper.d(TAG, "gotoARMode");
		closeDialog();

		// If a renderer exists and any requested id matches a registered marker, that marker is
		// shown and nothing is rebuilt. A match whose content the task reports as updated does not
		// count, so updated content gets a full rebuild.
		boolean findFlag = false;
		//描画確認
		if (mRenderer != null)
		{
			//非表示状態なら再表示
			if (marker_list != null)
			{
				for (int i = 0; i < contents_id_list.size(); i++)
				{
					for (int j = 0; j < marker_list.size(); j++)
					{
						MarkerInfo info = marker_list.get(j);
						if (contents_id_list.get(i).equals(info.contents_id))
						{
							//可視化
							mRenderer.setVisible(info.marker_id, true);
							findFlag = true;
							//更新されているのに見えている場合、同じコンテンツとは判定しない
							if (arContentsTask != null && arContentsTask.isUpdateContents(info.contents_id))
								findFlag = false;

						}
					}
				}
			}
		}
		// Full rebuild: everything is torn down, all decoded content is loaded, the requested ids
		// are made active, and the detector, markers, renderer and GL view are created again.
		if (!findFlag)//該当がなかった場合、最初から作り直し
		{
			LogWrapper.i(TAG, "INIT ARToolKit");
			refleshArDraw();

			//展開
			if (!expansionContents(decoded_content_id))
			{
				return;
			}
			//アクティブ化
			mContents.setActiveContentsId(contents_id_list);
			initializeGLSurfaceView();

			cancelAutoFocusForDetect();
			doFocus(false);
		}

		buttonValid();
		// The mode switches only after the GL view is set up; the alerts below cover a null or
		// empty list.
		isMode = MODE_AR_VIEWER;

		if (contents_id_list == null)
		{
			LogWrapper.d(TAG, "contets == null");
			DialogFactory.showAlertDialog(this, getString(R.string.alert_dialog_title), getString(R.string.alert_dialog_message_contents_error));
		}
		else if (contents_id_list.size() == 0)
		{
			LogWrapper.d(TAG, "contets size zero.");
			DialogFactory.showAlertDialog(this, getString(R.string.alert_dialog_title), getString(R.string.alert_dialog_message_contents_error));
		}
	}

	private void refleshArDraw()
	{
		// The renderer is paused and destroyed and the GL view removed before the native cleanup,
		// so nothing draws while the detector state is freed.
		LogWrapper.d(TAG, "refleshArDraw");
		closeDialog();
		//GLSurfaceViewを破棄
		if (mGLSurfaceView != null)
		{
			LogWrapper.d(TAG, "mGLSurfaceView onPause");
			mGLSurfaceView.onPause();
		}
		if (mRenderer != null)
		{
			LogWrapper.d(TAG, "mRenderer onPause");
			mRenderer.onPause();
			mRenderer.onDestroy();
			mRenderer = null;
		}

		//GLの破棄
		finalizeGLSurfaceView();
		if (mARinit)
		{
			Nativelib.nativeCleanup();
			mARinit = false;
		}
	}
	/**
	 * Enables the on-screen buttons and the hardware focus, camera and back keys together;
	 * buttonInvalid disables both.
	 */
	private void buttonValid()
	{
		LogWrapper.d("Button", "Button valid");
		myButton.valid();
		hardkey_flag = true;
	}
	private void buttonInvalid()
	{
		LogWrapper.d("Button", "Button Invalid ");
		myButton.invalid();
		hardkey_flag = false;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean retValue = true;
		switch (keyCode)
		{
		// The focus key reacts only to its first press, not to repeats.
		case KeyEvent.KEYCODE_FOCUS:
			if (hardkey_flag && mFirstTimeInitialized)
			{
				if (event.getRepeatCount() == 0)
				{
					doFocus(true);
				}
			}
			break;
		case KeyEvent.KEYCODE_CAMERA:
			// The camera key captures only in viewer mode, with the shutter shown, keys enabled
			// and first init done.
			if (isMode != MODE_CODE_READER 
					&& hardkey_flag 
					&& myButton.getCameraButtonVisiblity() != View.GONE
					&& mFirstTimeInitialized)
			{
				if (event.getRepeatCount() == 0) 
				{
					mHandler.sendEmptyMessage(CAPTURE_MESSAGE);
					buttonInvalid();
					doSnap();
					// Buttons come back at once when no capture started or is waiting on focus;
					// for example, with no focus done, doSnap does nothing and the buttons are
					// re-enabled.
					if (mStatus != SNAPSHOT_IN_PROGRESS && mFocusState != FOCUSING_SNAP_ON_FINISH)
						buttonValid();
				} 
			}
			break;
		default:
			retValue = super.onKeyDown(keyCode, event);
			break;
		}
		return retValue;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean retValue = true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_FOCUS:
			if (mFirstTimeInitialized)
			{
				doFocus(false);
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			LogWrapper.d(TAG, "KEYCODE_BACK");
			// Back finishes only when keys are enabled; otherwise the key is consumed and ignored.
			if (hardkey_flag)
			{
				myButton.invalid();
				finish();
				retValue = super.onKeyUp(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			LogWrapper.d(TAG, "KeyEvent.KEYCODE_MENU");
			retValue = super.onKeyUp(keyCode, event);
			break;
		default:
			retValue = super.onKeyUp(keyCode, event);
			break;
		}
		return retValue;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			//１つ目タップ(AFとか)
			LogWrapper.i(TAG, "onTouchEvent ACTION_DOWN");

			// Any touch-down in viewer mode starts a touch focus; every touch event is reported as
			// consumed.
			if (isMode == MODE_AR_VIEWER)
			{
				detectFocus();
			}

			break;
		}

		return true; //それを使い切るか否かのフラグ
	}

	public void onClickMap(View v)
	{
		// Leaving for the map marks state as not saved, so onPause deletes the saved ids and mode.
		if (myButton.getButtonState())
		{
			buttonInvalid();

			Intent intent = new Intent(ArDrawActivity.this, MapWebViewActivity.class);
			intent.putExtra("type", 3);
			startActivity(intent);
			savePreferecceFlag = false;
		}
	}

	public void onClickShutter(View view)
	{
		LogWrapper.d(TAG, "onClickShutter");
		// Capture needs an idle previewing camera, viewer mode, a visible shutter and enabled
		// buttons. doFocus sets FOCUSING, so doSnap defers the capture to the focus callback;
		// buttons stay disabled until errorRestartProcess or the next resume enables them.
		if (canTakePicture() && isMode == MODE_AR_VIEWER
				&& myButton.getCameraButtonVisiblity() != View.GONE
				&& myButton.getButtonState())//ボタンのチェック
		{
			buttonInvalid();
			mHandler.sendEmptyMessage(CAPTURE_MESSAGE);
			if (mFirstTimeInitialized)
			{
				LogWrapper.d(TAG, "camera_press doFocus");
				doFocus(true);
				doSnap();
			}
		}

	}

	public void onClickWeb(View view)
	{
		LogWrapper.d(TAG, "onClickWeb");
		// Not available during a capture; buttons stay disabled while the confirmation dialog is
		// open.
		if (!isCapturing && myButton.getButtonState() && isMode == MODE_AR_VIEWER)//ボタンのチェック
		{
			buttonInvalid();
			myButton.getTitle();
			final String url = myButton.getURL();

			LogWrapper.i(TAG, "pressWebLinkButton url" + url);

			//インテント発行
			android.content.DialogInterface.OnClickListener positiveListener = new android.content.DialogInterface.OnClickListener()
			{
				// OK opens the URL in an outside viewer and marks state as not saved, like the
				// other ways of leaving.
				public void onClick(DialogInterface dialog, int which)
				{
					Uri uri = Uri.parse(url);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
					savePreferecceFlag = false;

				}
			};

			webLinkDialog = DialogFactory.showOkCancelDialog(
					ArDrawActivity.this,
					getResources().getString(R.string.alert_dialog_title_out_website),
					getResources().getString(R.string.alert_dialog_message_out_website),
					positiveListener,
					null//不要
					);
			LogWrapper.i(TAG, "DialogFactory.showOkCancelDialog");

			// However the dialog closes, buttons come back and the reference is cleared, which
			// frame handling reads.
			webLinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{

				@Override
				public void onDismiss(DialogInterface dialog)
				{
					LogWrapper.d(TAG, "onDismiss");
					buttonValid();
					webLinkDialog = null;
				}
			});
		}
	}

	private void closeDialog()
	{
		// Dismisses the web-link dialog if it is open and clears the reference.
		if (webLinkDialog != null)
		{
			webLinkDialog.dismiss();
			webLinkDialog = null;
		}
	}

	public void onCapture()
	{
		LogWrapper.d(TAG, "onCapture()");
		// 戻ってきた
		if (mPausing)
		{
			finishCapture();
		}
		else 
		{	
			clearFocusState();
			mHandler.sendEmptyMessage(CAPTURE_RUN);
			mPreviewing = false;
		}
	}


	private void executeSnap()
	{
		LogWrapper.d(TAG, "onexecute()" );        
		// Ignored while pausing or while a snapshot is already under way.
		if (mPausing || mStatus == SNAPSHOT_IN_PROGRESS) 
		{
			return;
		} 
		else 
		{
			mStatus = SNAPSHOT_IN_PROGRESS;
			startCapture();
		}
	}

	private void startCapture()
	{
		// The renderer is told first; the next preview frame then supplies the camera bitmap
		// through isCapturing.
		if (mRenderer != null)
		{
			mRenderer.startCapture();     
		}
		isCapturing = true;
	}

	private void finishCapture()
	{
		if (mRenderer != null)
		{
			mRenderer.finishCapture();
		}
	}

	private void mytakePicture()
	{
		// The shutter and JPEG callbacks only log; the saved image is the renderer screenshot
		// taken in pictureSave.
		if (mCameraDevice != null)
		{
			mCameraDevice.takePicture(new ShutterCallback() 
			{
				public void onShutter() { LogWrapper.v(TAG, "<- Camera onShutter ->");  }
			}, null, null, new PictureCallback() 
			{
				public void onPictureTaken(byte[] d, Camera camera) { LogWrapper.v(TAG, "<- Camera onPictureTaken jpeg ->"); }
			});
			LogWrapper.d(TAG, "<- Camera.takePicture ->");
		}
	}


	public void pictureSave()
	{
		LogWrapper.d(TAG, "---------- Capture save ----------");
		SaveImage saveImage = new SaveImage(this);
		// The screenshot is saved and its bitmap recycled. Success opens the capture screen and
		// failure restarts the preview; the renderer's capture is finished either way.
		final Bitmap screenshot = mRenderer.getScreenshot();	

		final String file_temp = saveImage.getStoreCaptureImageFilePath();
		final boolean rtn = saveImage.storeCaptureImage(screenshot, file_temp);
		screenshot.recycle();
		LogWrapper.d(TAG, "pictureSave :"+rtn);
		if (rtn)
		{
			nextCaptureView(file_temp);
		}
		else
		{
			errorRestartProcess();
		}
		finishCapture();

		LogWrapper.d(TAG, "---------- Capture save end----------");
	}

	private void errorRestartProcess()
	{
		LogWrapper.d(TAG, "errorRestartProcess(): file failed ");
		// Sleeps two seconds on the calling thread, which is the handler's main thread when
		// reached from pictureSave, before posting the preview restart.
		mHandler.sendEmptyMessage(CAPTURE_ERROR);
		try
		{
			Thread.sleep(2000);
		}
		catch(Exception e) {}

		mHandler.sendEmptyMessage(RESTART_PREVIEW);
		buttonValid();
		finishCapture();
	}

	private void nextCaptureView(String filepath)
	{
		LogWrapper.d(TAG, "nextCaptureView");
		ArContentsData data = null;

		// The native layer's current marker is mapped to a content id; the content id extra is
		// added only when the content is found, and the saved state is dropped since the activity
		// is being left.
		int marker_id = Nativelib.nativeGetMarker();

		String contents_id = getContentsIdFromMarkerId(marker_id);

		data = mContents.getContents(contents_id);

		Intent next = new Intent(this, CaptureActivity.class);
		next.setAction(Intent.ACTION_SEND);
		next.putExtra("file_path", filepath);
		LogWrapper.d(TAG, "nextCaptureView INTENT_FILE_PATH:" + filepath);

		if (data != null)
		{
			next.putExtra("contents_id", data.contents_id);
			LogWrapper.d(TAG, "nextCaptureView INTENT_CONTENTS_ID:" + data.contents_id);
		}

		startActivity(next);
		LogWrapper.d(TAG, "nextCaptureView END");
		savePreferecceFlag = false;
	}

	protected String getContentsIdFromMarkerId(int markerId)
	{
		// Returns the content id of the last matching marker, or an empty string when none
		// matches.
		String contents_id = "";
		for (int i = 0; i < marker_list.size(); i++)
		{
			if (markerId == marker_list.get(i).marker_id)
			{
				contents_id = marker_list.get(i).contents_id;
			}
		}
		return contents_id;
	}

	protected boolean hadContents(int result)
	{
		// True only when marker_list exists and has an entry with this marker id.
		if (marker_list != null)
		{
			LogWrapper.d(TAG, "hadContents:" + result);
			for (int i = 0; i < marker_list.size(); i++)
			{
				if (result == marker_list.get(i).marker_id)
					return true;
			}

			LogWrapper.d(TAG, "not found:" + result);
		}
		else
			return false;

		return false;
	}

	//位置情報の取得開始
	private void gpsRequestLocationUpdate()
	{
		// GPS updates are always requested; network updates only when that provider is enabled at
		// resume time.
		location_manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, THRESHOLD_MIN_TIME, THRESHOLD_MIN_DISTANCE, gps_location_listener);
		if (location_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			location_manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, THRESHOLD_MIN_TIME, THRESHOLD_MIN_DISTANCE, network_location_listener);
		}
	}

	//位置情報の取得停止
	private void gpsRemoveUpdates()
	{
		location_manager.removeUpdates(gps_location_listener);
		location_manager.removeUpdates(network_location_listener);
	}

	private void locationChanged(Location location)
	{
		// Stores the location, null included, and passes it to the renderer if one exists.
		if (location != null)
		{
			LogWrapper.d(TAG, "locationChanged(Alt):" + location.getAltitude());
			LogWrapper.d(TAG, "locationChanged(Lat):" + location.getLatitude());
			LogWrapper.d(TAG, "locationChanged(Lon):" + location.getLongitude());
		}
		else
		{
			LogWrapper.d(TAG, "locationChanged: location is null");
		}
		device_location = location;
		if (mRenderer != null)
		{
			mRenderer.setLocationValue(location);
		}
	}


	private class MainHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case RESTART_PREVIEW: 
			{
				restartPreview();
				break;
			}
			case FIRST_TIME_INIT: 
			{
				initializeFirstTime();
				break;
			}
			case CLEAR_SCREEN_DELAY: 
			{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			}
			case STOP_PREVIEW: 
			{
				closeCamera();
				break;
			}
			case SHUTTER_ON: 
			{
				mytakePicture();
				break;
			}
			case CAPTURE_RUN: 
			{
				pictureSave();
				break;
			}
			case HANDLE_DO_FOCUS: 
			{
				doFocus(true);
				break;
			}
			default:
				break;
			}
		}
	}

	private void keepScreenOnAwhile()
	{
		// Any pending clear is dropped first, so the screen stays on for a full SCREEN_DELAY after
		// each call before CLEAR_SCREEN_DELAY clears the flag.
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
	} 

	private void resetScreenOn()
	{
		// Cancels the pending clear and turns keep-screen-on off at once.
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void updateCameraParametersPreference()
	{
		List<Camera.Size> sizes = mParameters.getSupportedPreviewSizes();
		Camera.Size optimalSize = null;
		Camera.Size original;

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// The target is the display's long side by short side, matching the landscape preview
		// sizes; with no fitting size the first supported size is used.
		int surface_width   = Math.max(display.getWidth(), display.getHeight());
		int surface_height  = Math.min(display.getWidth(), display.getHeight());

		LogWrapper.d(TAG, "Surefaceview target size : w = " + surface_width + ", h =" + surface_height);

		optimalSize = CameraUtil.getOptimalPreviewSize(sizes, surface_width, surface_height);

		if (optimalSize != null)
		{
			mPreviewSize = optimalSize;
			mParameters.setPreviewSize(optimalSize.width, optimalSize.height);
		}
		else
		{
			original = sizes.get(0);
			mPreviewSize = original;
			mParameters.setPreviewSize(original.width, original.height);
		}

		LogWrapper.d(TAG, "Preview size : w = " + mPreviewSize.width + ", h =" + mPreviewSize.height);

		// Antibanding and white balance are set to automatic before the parameters are written
		// back.
		mParameters.setAntibanding("auto");

		mParameters.setWhiteBalance("auto");		

		LogWrapper.d(TAG, "getWhiteBalance :" + mParameters.getWhiteBalance());
		LogWrapper.d(TAG, "getSceneMode    :" + mParameters.getSceneMode());
		LogWrapper.d(TAG, "getColorEffect  :" + mParameters.getColorEffect());
	}

	private void setCameraParameters()
	{
		// Parameters are read, changed and written back in one pass; in portrait the preview
		// display is rotated 90 degrees.
		mParameters = mCameraDevice.getParameters();
		updateCameraParametersPreference();
		mCameraDevice.setParameters(mParameters);

		//縦向きの場合はプレビューを90度回転
		if (Util.getScreenOrientation(ArDrawActivity.this) == Configuration.ORIENTATION_PORTRAIT)
		{
			mCameraDevice.setDisplayOrientation(90);
		}
	}

}
