/*
 * Hosts three tab screens (an AR camera view, a spot list and a map) and feeds all of them from
 * one place. It listens to the accelerometer, the magnetic field sensor and GPS or network
 * location, and passes camera orientation and position to whichever tab is current. When the
 * device has moved far enough from the last fetch point, it starts a SpotListTask to fetch nearby
 * spots. Fetched spots live in one SpotDataManager that is handed to the camera and list tabs; a
 * ThumbnailDownloadTask then fills in missing thumbnails and refreshes those tabs spot by spot. A
 * slide-in search menu, built from stored categories and spot conditions, sets the filters that
 * are saved and used for the next fetch.
 */
package jp.co.jaltavik.bizar.walkar.ui.arwalk;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArWalkDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.CategoryDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.StampRallyDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SubSearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SelectSpotConditionData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.task.IAsyncTaskListener;
import jp.co.jaltavik.bizar.walkar.task.SpotListTask;
import jp.co.jaltavik.bizar.walkar.task.ThumbnailDownloadTask;
import jp.co.jaltavik.bizar.walkar.task.ThumbnailDownloadTask.CallBackTaskProgress;
import jp.co.jaltavik.bizar.walkar.task.util.TaskDialog;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.adapter.SearchCategory;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.adapter.SearchCategoryExpandableListAdapter;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.adapter.SubSearchCategory;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.geo.CameraCoordinates;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.geo.SensorData;
import jp.co.jaltavik.bizar.walkar.ui.map.MapWebViewActivity;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

/**
 * Each listener interface is implemented by this activity itself, so the sensor, task,
 * expandable-list and popup callbacks all land here and share the fields below.
 */
public class ArWalkTabActivity extends TabActivity implements
		TabHost.OnTabChangeListener, SensorEventListener, IAsyncTaskListener,
		OnChildClickListener, OnGroupClickListener, OnGroupCollapseListener,
		OnGroupExpandListener, ISpotPopupListener, IGotoSpotDetailListener {

	// ログ用のタグ
	private static final String TAG = "ArWalkTabActivity";

	/**
	 * Tab tags used both to register each tab and to look up its running activity through
	 * getLocalActivityManager().getActivity(tag).
	 */
	private static final String TAB_ID_ARWALK = "arwalk";
	private static final String TAB_ID_LIST = "list";
	private static final String TAB_ID_MAP = "map";

	private TabHost tabHost = null;
	/**
	 * Search radius sent with each spot request; onCreate overwrites this default from
	 * RangeSetting. It is static, so the value is shared by every instance of the activity.
	 */
	private static int SPOT_RANGE = 6000;
	/**
	 * Maximum number of spots per request; onCreate replaces it with the spot_list_max integer
	 * resource. Reaching this count changes how spotUpdateDistance is computed in onFinishedTask.
	 */
	private static int SPOT_LIMIT_COUNT = 100;
	/**
	 * Upper bound for the refetch distance in meters; onCreate reloads it from RangeSetting.
	 */
	private static int THRESHOLD_MOVING_DISTANCE = 3000;
	/**
	 * Distance in meters the device must move from the last fetch point before locationChanged
	 * requests spots again; onFinishedTask narrows or resets it after each fetch.
	 */
	private int spotUpdateDistance = THRESHOLD_MOVING_DISTANCE;

	/**
	 * Minimum time and distance passed to requestLocationUpdates for both providers.
	 */
	private static final int THRESHOLD_MIN_TIME = 1000;// ミリ秒
	private static final int THRESHOLD_MIN_DISTANCE = 1;// 1メートル
	/**
	 * A network fix replaces the current device fix once the current fix is more than this many
	 * milliseconds (60000) older than the network fix.
	 */
	private static final int THRESHOLD_NON_GPS_TIME = 1000 * 60;// 1分

	/**
	 * device_location is the latest fix used for display, prev_location holds the last fetch point
	 * read back from preferences, and current_location is the position the current or last spot
	 * request was made for.
	 */
	private Location device_location = null;
	private Location prev_location = new Location("Prev Loaction");;
	private Location current_location = null;

	/**
	 * Ids chosen in the search menu; these lists are read from the adapter and passed to the spot
	 * request and to the tabs.
	 */
	private ArrayList<String> selected_sub_category_ids = null;
	/**
	 * Category and spot-condition records loaded from CategoryDataHelper in initSearchCategory;
	 * updateCategoryData writes the menu state back into them before saving.
	 */
	private ArrayList<SearchCategoryData> category_list = null;
	private ArrayList<SubSearchCategoryData> all_sub_category_list = null;
	private ArrayList<String> selected_spot_condition_ids = null;
	private ArrayList<SelectSpotConditionData> spot_condition_list = null;

	private SensorManager sensor_manager = null;
	private LocationManager location_manager = null;
	/**
	 * Last event of each sensor type; camera coordinates are only computed once both are non-null.
	 */
	private SensorEvent last_accel = null;
	private SensorEvent last_magne = null;

	private SensorData sensor_data = null;
	private SearchCategoryExpandableListAdapter adapter = null;

	/**
	 * True while the search menu is open or opening. It starts true, but onCreate calls
	 * closeMenuNoAnimation, which sets it false.
	 */
	private boolean menu_open_flag = true;
	/**
	 * Pixel offset the search menu slides by, computed in onCreate from the display width.
	 */
	private int slide_width = 0;
	private static final int SEARCH_VIEW_RATE = 5;
	/**
	 * The search area and the button strip share the row in the ratio 5 to 1, so the menu covers
	 * 5/6 of the width.
	 */
	private static final int UNSEARCH_VIEW_RATE = 1;// (UNSEARCH_VIEW_RATE+SEARCH_VIEW_RATE)分の1がUIエリア
	private final static int ANIMATION_TIME = 300;
	/**
	 * Set in onCreate from the demo_gpsvalue_flag string; when true, every location update is
	 * replaced by a fixed dummy location.
	 */
	private static boolean DEMO_GPSVALUE_MODE = true;
	/**
	 * Non-null while a spot request is in flight or its result dialog is still open;
	 * updateSpotList and locationChanged do nothing new while it is set.
	 */
	private SpotListTask spot_list_task = null;
	
	/**
	 * Cleared while a menu animation or a search runs, so repeated taps can't start a second
	 * animation.
	 */
	private boolean buttonValidFlag = false;
	/**
	 * True while a spot popup is shown in the camera tab; the menu and tab-switch buttons ignore
	 * taps then.
	 */
	private boolean show_popup = false;

	private final boolean DEFAULT_SEARCH_FLAG = false;

	/**
	 * Running thumbnail download, or null; it is cancelled on pause, before a new spot request,
	 * when opening spot details and when a point-get effect starts.
	 */
	private ThumbnailDownloadTask thumbDLTask = null;
	// スポットデータ管理
	// スポットデータ更新は非同期になるため、終了コールバックで渡された
	// スポットデータを元にスポットデータの更新を行う事になる。
	// そして各タブへ親が張り付くことになるので、通信完了後の
	// UPDATEのタイミングが変わる可能性がある。それを委譲するためのクラス
	private SpotDataManager spotDataManager = null;

	/**
	 * The spot data manager is created once here and handed to the camera and list tabs, so all of
	 * them read the same spot list.
	 */
	public ArWalkTabActivity() {
		spotDataManager = new SpotDataManager();
	}

	/* ########################################################################
	 * Activityライフサイクル
	 * ######################################################################## */

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// DatabaseFactory gets the application context before any data helper below reads the
		// database.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ar_custom_tab);

		// コンテキストのセット
		DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
		databaseFactory.setContext(this.getApplicationContext());
		// 各種設定
		SPOT_RANGE = RangeSetting.getSpotRange(this);
		THRESHOLD_MOVING_DISTANCE = RangeSetting.getSpotUpdateDistance(this);
		spotUpdateDistance = THRESHOLD_MOVING_DISTANCE;
		SPOT_LIMIT_COUNT = getResources().getInteger(R.integer.spot_list_max);
		// The tabs must exist before createExpandableListView and closeMenuNoAnimation run,
		// because both look up views in the same layout.
		tabHost = getTabHost();

		// ARWalkActivityのタブ生成
		getIntentParameter(getIntent());
		createTabView();
		createExpandableListView();

		// Any value other than "on" (compared ignoring case) turns demo location mode off.
		if (getString(R.string.demo_gpsvalue_flag).equalsIgnoreCase("on")) {
			DEMO_GPSVALUE_MODE = true;
		} else {
			DEMO_GPSVALUE_MODE = false;
		}

		sensor_manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		location_manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		sensor_data = new SensorData(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		@SuppressWarnings("unused")
		int width = display.getWidth();
		// For example a 720 px wide display gives 720 * 5 / 6 = 600 px, the distance the menu
		// slides in or out.
		slide_width = (int) (display.getWidth() * ((float) SEARCH_VIEW_RATE / (SEARCH_VIEW_RATE + UNSEARCH_VIEW_RATE)));
		LogWrapper.d(TAG, " display.getWidth()" + display.getWidth());
		// Starts with the menu collapsed and without animation, leaving menu_open_flag false.
		closeMenuNoAnimation();

		show_popup = false;
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
		LogWrapper.d(TAG, "onResume");
		
		// コンテキストのセット
		DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
		// The context is set again on resume, so data helpers work even if this activity returns
		// from the background.
		databaseFactory.setContext(this.getApplicationContext());
		
		buttonValidFlag = true;
		
		// With no request in flight, clearing current_location makes the next location update
		// trigger a fetch in locationChanged.
		if(spot_list_task == null)
			current_location = null;
		
		//バックグラウンドからの復帰時で言語切替が行われている場合、強制でアプリケーション終了ダイアログを表示
		//Onクリック時にアプリケーションを終了
		if(CheckLocale.changedLanguage(this)){
			DialogFactory.showChangeLangageAndAppFinish(this);
			keepScreenOnAwhile();
			return ;
		}

		// The menu is rebuilt from the stored categories, and the selections used for requests are
		// taken from the new adapter.
		initSearchCategory();
		selected_sub_category_ids = adapter.getSelectedSubSearchCategoryId();
		selected_spot_condition_ids = adapter.getSelectedSpotConditionId();

		// Both sensors are registered here and removed in onPause, so readings only arrive while
		// the activity is in the foreground.
		Sensor sensorAccel = sensor_manager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensor_manager.registerListener(this, sensorAccel,
				SensorManager.SENSOR_DELAY_UI);

		Sensor sensorMagne = sensor_manager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensor_manager.registerListener(this, sensorMagne,
				SensorManager.SENSOR_DELAY_UI);

		// オフライン状態をチェック
		if (!Util.getNetworkState(this)) {
			// 接続通知ダイアログを表示
			DialogFactory.showAlertDialog(
					this, 
					getResources().getString(R.string.alert_dialog_title),
		    	    getResources().getString(R.string.alert_dialog_message_offline));
		}
		
		// 端末のGPSをチェック
		if (!Util.getGpsService(this)) {
			// GPS未機能通知ダイアログを表示
			DialogFactory.showGpsOffAndGotoTop(this);
		} else {
			LogWrapper.d(TAG, "requestLocationUpdates");
			location_manager
					.requestLocationUpdates(LocationManager.GPS_PROVIDER,
							THRESHOLD_MIN_TIME, THRESHOLD_MIN_DISTANCE,
							gps_location_listener);

			if (location_manager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				location_manager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, THRESHOLD_MIN_TIME,
						THRESHOLD_MIN_DISTANCE, network_location_listener);
			}

			// In demo mode both positions are set at once, so the fetch below starts without
			// waiting for a real fix.
			if (DEMO_GPSVALUE_MODE) {
				LogWrapper.e(TAG, "use dummy gps.");
				current_location = createDummyLocation();
				device_location = createDummyLocation();
			}

			// current_location is only non-null here in demo mode or when a request was in flight
			// at resume; otherwise the fetch waits for the first location update.
			if (current_location != null) {
				sendLocationValue(current_location);
				updateSpotList();
			}
		}

		// 画面をOnのまま維持するように設定.
		keepScreenOnAwhile();

	}
	
	/** {@inheritDoc} */
	@Override
	public void onPause() {
		// Everything started in onResume is undone here: sensor and location listeners, the
		// thumbnail download and the keep-screen-on flag.
		super.onPause();
		LogWrapper.d(TAG, "onPause");
		sensor_manager.unregisterListener(this);
		location_manager.removeUpdates(gps_location_listener);
		location_manager.removeUpdates(network_location_listener);
		
		if(thumbDLTask != null){
			thumbDLTask.cancel(true);
			thumbDLTask = null;
		}
		
		resetScreenOn();
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogWrapper.d(TAG, "onDestroy");
		// Only the spot request is cancelled here; a thumbnail download has already been stopped
		// in onPause.
		if( spot_list_task != null){
			spot_list_task.cancel(true);
		}
	}

	private void getIntentParameter(Intent intent) {
	}

	/**
	 * Adds the three tabs, hides the built-in tab strip in favour of the custom buttons in this
	 * layout, and makes the camera tab current.
	 */
	private void createTabView() {
		View menu = findViewById(R.id.search_view_layout);
		View button = findViewById(R.id.menu_button_layout);
		TabWidget tabWidget = getTabWidget();

		addArWarkCamera();
		addArWarkList();
		addArWarkMap();

		// ArWalkTabActivity自体の見た目とタブの見た目が別々になっているので、
		// タブの見た目は隠してCameraの方でTabの見た目を作る
		tabWidget.setVisibility(View.GONE);
		menu.setVisibility(View.VISIBLE);
		button.setVisibility(View.VISIBLE);

		// Switching to the camera tab also hands it the spot data manager and listeners before the
		// tab-change listener is attached.
		activeArWalkActivity();
		tabHost.setOnTabChangedListener(this);
	}

	/**
	 * Adds the camera tab, whose content is ArWalkActivity run inside this TabActivity.
	 */
	private void addArWarkCamera() {
		// ARWalkTabActivityのタブ設定
		TabSpec ar_walk_tab = tabHost.newTabSpec(TAB_ID_ARWALK);
		View view_tab = View.inflate(getApplication(), R.layout.layout_tabview,
				null);
		TextView text_view = (TextView) view_tab.findViewById(R.id.tabViewText);
		text_view.setText(getString(R.string.tab_title_text_stamp_sheet));
		ar_walk_tab.setIndicator(view_tab);
		Intent intent = new Intent().setClass(this, ArWalkActivity.class);
		ar_walk_tab.setContent(intent);
		tabHost.addTab(ar_walk_tab);
	}

	/**
	 * Adds the list tab, backed by AirTagListActivity.
	 */
	private void addArWarkList() {
		// ArWalkTabActivityのタブ設定
		TabSpec list_tab = tabHost.newTabSpec(TAB_ID_LIST);
		View view_tab = View.inflate(getApplication(), R.layout.layout_tabview,
				null);
		TextView text_view = (TextView) view_tab.findViewById(R.id.tabViewText);
		text_view.setText(getString(R.string.tab_title_text_stamp_sheet));
		list_tab.setIndicator(view_tab);
		Intent intent = new Intent().setClass(this, AirTagListActivity.class);
		list_tab.setContent(intent);
		tabHost.addTab(list_tab);
	}

	/**
	 * Adds the map tab, backed by MapWebViewActivity with a "type" extra of 2.
	 */
	private void addArWarkMap() {
		// ARWalkTabActivityのタブ設定
		TabSpec map_tab = tabHost.newTabSpec(TAB_ID_MAP);
		View view_tab = View.inflate(getApplication(), R.layout.layout_tabview,
				null);
		TextView text_view = (TextView) view_tab.findViewById(R.id.tabViewText);
		text_view.setText(getString(R.string.tab_title_text_stamp_sheet));
		map_tab.setIndicator(view_tab);
		Intent intent = new Intent().setClass(this, MapWebViewActivity.class);
		intent.putExtra("type", 2);  // マップ種別
		map_tab.setContent(intent);
		tabHost.addTab(map_tab);
	}

	/**
	 * Only logs; the data for each tab is pushed by the activeXxx methods instead.
	 */
	@Override
	public void onTabChanged(String tabId) {
		LogWrapper.v(TAG, "onTabChanged:" + tabId);
	}

	/* ########################################################################
	 * GPS取得
	 * ######################################################################## */

	private Location createDummyLocation() {
		// Builds a fixed position at altitude 0 that stands in for real fixes in demo mode.
		Location location = new Location("Dummy Location");
		location.setAltitude(0);

		// ダミーの緯度経度
		{
			location.setLatitude(26.21521759033203);
			location.setLongitude(127.67730712890625);
		}

		return location;
	}

	/**
	 * GPS fixes are always taken as the device location, or replaced by the dummy location in demo
	 * mode, and then passed to locationChanged.
	 */
	private LocationListener gps_location_listener = new LocationListener() {
		// 位置情報更新時の処理
		public void onLocationChanged(Location location) {
			if (location != null) {
				LogWrapper.d(TAG,
						"onLocationChanged(Prv):" + location.getProvider());
				LogWrapper
						.d(TAG, "onLocationChanged(Alt):" + location.getAltitude());
				LogWrapper.d(TAG,
						"onLocationChanged(Lat):" + location.getLatitude());
				LogWrapper.d(TAG,
						"onLocationChanged(Lon):" + location.getLongitude());
			} else {
				LogWrapper.d(TAG, "onLocationChanged: location is null");
			}

			if (DEMO_GPSVALUE_MODE) {
				device_location = createDummyLocation();
			} else {
				device_location = location;
			}

			locationChanged(device_location);
		}

		public void onProviderEnabled(String provider) {
			// 位置情報プロバイダが利用可能になった時に呼び出される
		}

		public void onProviderDisabled(String provider) {
			// 位置情報プロバイダが利用不可能になった時に呼び出される
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// 指定された位置情報プロバイダのステータスが変化した時に呼び出される
		}
	};

	/**
	 * Network fixes are less precise than GPS fixes, so one only replaces the device location when
	 * there is none yet, when the current fix also came from the network provider, or when the
	 * current fix is over a minute older. For example, a GPS fix at time t loses to a network fix
	 * at t + 61 s.
	 */
	private LocationListener network_location_listener = new LocationListener() {
		// 位置情報更新時の処理
		public void onLocationChanged(Location location) {
			if (location != null) {
				// GPSと比較して位置情報は精度が悪いので取得しない
				if (device_location == null) {
					device_location = location;
				} else if (device_location.getProvider().equals(
						location.getProvider())) {
					device_location = location;
				}

				// 一定時間ない場合にはGPSをスキップして比較値を更新
				if ((device_location.getTime() + THRESHOLD_NON_GPS_TIME) < location
						.getTime()) {
					device_location = location;
				}

				LogWrapper.d(TAG,
						"onLocationChanged(Prv):" + location.getProvider());
				LogWrapper
						.d(TAG, "onLocationChanged(Alt):" + location.getAltitude());
				LogWrapper.d(TAG,
						"onLocationChanged(Lat):" + location.getLatitude());
				LogWrapper.d(TAG,
						"onLocationChanged(Lon):" + location.getLongitude());
			} else {
				LogWrapper.d(TAG, "onLocationChanged: location is null");
			}

			if (DEMO_GPSVALUE_MODE) {
				device_location = createDummyLocation();
			}

			locationChanged(device_location);
		}

		public void onProviderEnabled(String provider) {
			// 位置情報プロバイダが利用可能になった時に呼び出される
		}

		public void onProviderDisabled(String provider) {
			// 位置情報プロバイダが利用不可能になった時に呼び出される
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// 指定された位置情報プロバイダのステータスが変化した時に呼び出される
		}
	};

	/**
	 * 位置情報に変化があった時に呼び出される
	 * 
	 * @param location
	 */
	private void locationChanged(Location location) {
		// Common handler for both providers: it forwards the fix to the current tab and decides
		// whether the device has moved far enough to fetch spots again.
		if (location != null) {
			LogWrapper
					.d(TAG, "locationChanged(Alt):" + location.getAltitude());
			LogWrapper.d(TAG, "locationChanged(Lat):" + location.getLatitude());
			LogWrapper.d(TAG, "locationChanged(Lon):" + location.getLongitude());
		} else {
			LogWrapper.d(TAG, "locationChanged: location is null");
		}

		// 引数のlocationから、変化に応じたListを作成する。
		device_location = location;

		// prev_location is rebuilt from preferences on each call. 500.0 is the default when
		// nothing is saved, and no real latitude or longitude exceeds 499, so a value above that
		// means no fetch has succeeded yet.
		sendLocationValue(location);
		prev_location.setAltitude(location.getAltitude());
		prev_location.setLatitude(Util.getPreferences(this,
				"key_prev_lat", 500.0f));
		prev_location.setLongitude(Util.getPreferences(this,
				"key_prev_long", 500.0f));

		// While a request is in flight every update is only forwarded to the current tab and never
		// starts another fetch.
		if (spot_list_task == null) {
			if (current_location == null) {
				LogWrapper.d(TAG, "current_location is null.");
			}
			// A fetch runs when no previous point is saved, when current_location was cleared, or
			// when the device is farther than spotUpdateDistance from the saved point. For
			// example, with a distance of 3000 m, a move of 3200 m triggers a fetch and a move of
			// 2800 m does not.
			if ((prev_location.getLatitude() > 499.0)
					|| (prev_location.getLongitude() > 499.0)
					|| (current_location == null)
					|| (spotUpdateDistance < location
							.distanceTo(prev_location))) {
				current_location = location;

				// The adapter can still be null if a fix arrives before onResume built the menu,
				// and the selected ids are read from it below.
				if (adapter == null) {
					initSearchCategory();
				}

				selected_sub_category_ids = adapter
						.getSelectedSubSearchCategoryId();
				updateSpotList();
			}
		}
	}

	/* ########################################################################
	 * センサーイベント受信
	 * ######################################################################## */

	/** {@inheritDoc} */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** {@inheritDoc} */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each event updates its own reading in sensor_data; the last event of the other type is
		// kept, so either sensor can trigger a recompute.
		int sensorType = event.sensor.getType();

		switch (sensorType) {
		case Sensor.TYPE_ACCELEROMETER:
			last_accel = event;
			sensor_data.updateAccelerometer(last_accel.values);
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			last_magne = event;
			sensor_data.updateMagneticField(last_magne.values);
			break;
		}
		// Orientation needs both accelerometer and magnetic readings, so nothing is sent until
		// each sensor has reported at least once.
		if ((last_accel != null) && (last_magne != null)) {
			sensor_data.updateCameraCoordinates();
			sendCameraCoordinates(sensor_data.getCameraCoordinates());
		}
	}

	/**
	 * Only the camera tab uses orientation, and only while it is the current tab.
	 */
	public void sendCameraCoordinates(CameraCoordinates cameraCoord) {
		Activity activity = getLocalActivityManager().getCurrentActivity();
		if (activity instanceof ArWalkActivity) {
			((ArWalkActivity) activity).changeCameraCoordinates(cameraCoord);
		}
	}

	/**
	 * 位置を各画面に伝達する
	 * 
	 * @param location
	 *            位置情報
	 */
	public void sendLocationValue(Location location) {
		// Only the current tab receives the location; the other tabs get device_location when they
		// are activated through the activeXxx methods.
		Activity activity = getLocalActivityManager().getCurrentActivity();
		if (activity instanceof ArWalkActivity) {
			((ArWalkActivity) activity).changeLocation(location);
		} else if (activity instanceof AirTagListActivity) {
			((AirTagListActivity) activity).changeLocation(location);
		} else if (activity instanceof MapWebViewActivity) {
			((MapWebViewActivity) activity).changeLocation(location);
		}

	}

	/**
	 * スポットリスト更新カテゴリ条件を元にサーバーに問い合わせを行います
	 */
	private void updateSpotList() {
		// The active organization id selects the active stamp rally course sent with the request.
		String orgId = new EnvironmentDataHelper().getActiveOrganizationId();
		StampRallyDataHelper stampRallydata = new StampRallyDataHelper();
		
		// A new request is started only when none is in flight. The running thumbnail download is
		// cancelled because the new result replaces the spot list it works on.
		if (spot_list_task == null) {
			if(thumbDLTask != null){
				thumbDLTask.cancel(true);
				thumbDLTask = null;
			}
			// The request uses current_location, not device_location, so the fetch point matches
			// the location later saved in onFinishedTask.
			spot_list_task = new SpotListTask(this, this);
			spot_list_task.setRequestParameter(current_location, SPOT_RANGE,
					selected_sub_category_ids, selected_spot_condition_ids,
					stampRallydata.getActiveCourseId(orgId), SPOT_LIMIT_COUNT,
					getDestinationSpotId());

			spot_list_task.execute();
		}

	}

	/* ########################################################################
	 * スポットデータ更新
	 * ######################################################################## */

	//スポット一覧の要求が完了した場合に呼び出される
	@Override
	public void onFinishedTask(String result) {
		// On success the request location is saved as the new fetch point, the menu is rebuilt,
		// and the shared spot data and current tab are refreshed.
		if ("SUCCESS".equals(result)) {
			// 正常時のスポットリストの取得
			Util.setPreferences(this, "key_prev_lat",
					(float) current_location.getLatitude());
			Util.setPreferences(this, "key_prev_long",
					(float) current_location.getLongitude());

			initSearchCategory();
			all_sub_category_list = getAllSubSearchCategory(category_list);

			updateSpotData();	//スポットデータの更新

			//取得件数が上限に達した場合、最遠のスポットまでの距離の二分の一を基準に再取得距離を決める
			//上限未満なら閾値をそのまま再取得距離とする
			if (SPOT_LIMIT_COUNT <= spot_list_task.getSpotCount()) {
				// When the result hit the limit, the refetch distance becomes half the farthest
				// spot's distance. With a threshold of 3000, a farthest distance of 1500 gives
				// 750, which is raised to 1000; a farthest distance of 8000 gives 4000, which is
				// capped at 3000. With a threshold below 3000 there is no floor of 1000.
				spotUpdateDistance = spot_list_task.getFarthestDistance() / 2;
				//閾値が3000以上で再取得距離が1000未満の場合は1000に固定する
				if(THRESHOLD_MOVING_DISTANCE >= 3000 && spotUpdateDistance < 1000){
					spotUpdateDistance = 1000;
				}else if(spotUpdateDistance > THRESHOLD_MOVING_DISTANCE){
					spotUpdateDistance = THRESHOLD_MOVING_DISTANCE;
				}
			}else{
				// Fewer spots than the limit means the whole range was covered, so the full
				// threshold applies.
				spotUpdateDistance = THRESHOLD_MOVING_DISTANCE;
			}

			LogWrapper.d(TAG, "spotUpdateDistance:"+spotUpdateDistance);
			// The task is cleared only after its spot count and farthest distance have been read
			// above.
			spot_list_task = null;
			// Thumbnails are fetched for the refreshed list while holding the manager lock, the
			// same lock used by the download callbacks.
			synchronized(spotDataManager){
				executeThumbDLTask(spotDataManager.getSpotList());
			}
		} else if ("NO_DATA".equals(result)) {
			// スポットがない場合
			Util.setPreferences(this, "key_prev_lat",
					(float) current_location.getLatitude());
			Util.setPreferences(this, "key_prev_long",
					(float) current_location.getLongitude());

			// With no spots the fetch point is still saved, so the same spot is not queried again
			// until the device moves.
			initSearchCategory();
			all_sub_category_list = getAllSubSearchCategory(category_list);

			//スポットが見つからない場合、ダイアログを表示してスポットリストを更新する
			TaskDialog.showNoSpotAlert(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					spot_list_task = null;
				}
			});
			// spot_list_task stays set until the user dismisses the dialog, so no new request can
			// start while it is shown.
			updateSpotData();
		} else if ("CANCEL".equals(result)) {
			LogWrapper.d(TAG, "Cancel task.");
			// A cancelled request just clears the task so the next location update can start
			// another.
			spot_list_task = null;
		} else {
			// エラー発生時
			TaskDialog.showAlert(this, result, new DialogInterface.OnClickListener() {
				// As with the no-data case, further requests stay blocked until the error dialog
				// is dismissed.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					spot_list_task = null;
				}
			});
		}

	}

	//サムネイルのダウンロードタスクをスタートする。
	//スポットデータの更新を行う場合と、リトライを行う場合に使用される。
	private void executeThumbDLTask(ArrayList<SpotData> spot_list){
		//スポットのサムネイルダウンロード
		//すべて画像がダウンロード済みの場合、非同期処理を実行しない。
		if(spot_list != null){
			// The download only starts if at least one spot still has an empty airtag_image; when
			// all thumbnails are present nothing runs.
			boolean execFlg = false;
			for(SpotData spot:spot_list){
				if(spot.airtag_image.equals("")){
					execFlg = true;
					break;
				}
			}

			if(execFlg){
				// The completion listener hides the progress circle on the camera and list tabs if
				// they have been created, then offers a retry on timeout or shows an alert for
				// other errors.
				thumbDLTask = new ThumbnailDownloadTask(this, new IAsyncTaskListener(){
					@Override
					public void onFinishedTask(String result) {
						//プログレスサークルをオフ
						Activity activity = getLocalActivityManager().getActivity(TAB_ID_ARWALK);
						if(activity != null){
							((ArWalkActivity)activity).hideProgressCircle();
						}

						activity = getLocalActivityManager().getActivity(TAB_ID_LIST);
						if(activity != null){
							((AirTagListActivity)activity).hideProgressCircle();
						}

						//通信成功、キャンセルの場合終了
						if(result.equals("SUCCESS") || result.equals("CANCEL")){

						//通信失敗の場合、リトライを確認。リトライを行う場合、リトライの実処理に飛ぶ
						}else if(result.equals("TIMEOUT_ERROR")){
							// A retry runs with the manager's current list under its lock, so
							// spots that already got their images are skipped by the check above.
							TaskDialog.showRetryAlert(ArWalkTabActivity.this, result, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									synchronized (spotDataManager) {
										executeThumbDLTask(spotDataManager.getSpotList());
									}
								}
							}, null);
						//その他のエラーの場合、アラートを表示して終了
						}else{
							// Any result other than SUCCESS, CANCEL or TIMEOUT_ERROR ends with an
							// alert and no retry.
							TaskDialog.showAlert(ArWalkTabActivity.this, result, null);
						}

						//インスタンス開放
						thumbDLTask = null;
					}
				});
				thumbDLTask.setParameter(spot_list);
				// Each finished thumbnail is marked in the shared manager under its lock, and then
				// the camera and list tabs redraw that one spot.
				thumbDLTask.setCallBack(new CallBackTaskProgress(){
					@Override
					public void upgradeSpot(SpotData spot) {
						synchronized (spotDataManager) {
							spotDataManager.upgradeSpot(spot.spot_id);
						}

						Activity activity = getLocalActivityManager().getActivity(TAB_ID_ARWALK);
						if(activity != null){
							((ArWalkActivity)activity).updateThumbImage(spot.spot_id);
						}

						activity = getLocalActivityManager().getActivity(TAB_ID_LIST);
						if(activity != null){
							((AirTagListActivity)activity).updateThumbImage(spot.spot_id);
						}
					}

				});

				// The progress circle is shown on every tab that has been created, not only the
				// current one; activeXxx later sets it from whether thumbDLTask is non-null.
				Activity activity = getLocalActivityManager().getActivity(TAB_ID_ARWALK);
				if(activity != null){
					((ArWalkActivity)activity).showProgressCircle();
				}

				activity = getLocalActivityManager().getActivity(TAB_ID_LIST);
				if(activity != null){
					((AirTagListActivity)activity).showProgressCircle();
				}

				thumbDLTask.execute();
			}

		}
	}

	/**
	 * Refreshes the manager with the given category and condition lists, then pushes the new data
	 * to the current tab as the no-argument variant does.
	 */
	private void updateSpotData(ArrayList<SubSearchCategoryData> sub_category_list, List<SelectSpotConditionData> condition_list){
		synchronized (spotDataManager) {
			spotDataManager.updateSpotList(sub_category_list, condition_list);
		}

		Activity activity = getLocalActivityManager()
				.getCurrentActivity();
		if (activity instanceof ArWalkActivity) {
			((ArWalkActivity) activity).changeSpotData();
			((ArWalkActivity) activity).setGoalSpotId(getDestinationSpotId());
		} else if (activity instanceof AirTagListActivity) {
			((AirTagListActivity) activity).changeSpotData();
			((AirTagListActivity) activity).sortSpotData(SPOT_RANGE);
		} else if (activity instanceof MapWebViewActivity) {
			((MapWebViewActivity) activity).setGoalSpotId(getDestinationSpotId());
			((MapWebViewActivity) activity).setSearchCategory(
					selected_sub_category_ids, selected_spot_condition_ids);
			((MapWebViewActivity) activity).changeLocation(current_location);
		}
	}

	/**
	 * Refreshes the shared spot list and pushes it to the current tab: the camera tab also gets
	 * the goal spot, the list tab re-sorts within SPOT_RANGE, and the map tab gets the filters and
	 * the request location.
	 */
	private void updateSpotData() {
		synchronized (spotDataManager) {
			spotDataManager.updateSpotList();
		}

		Activity activity = getLocalActivityManager()
				.getCurrentActivity();
		if (activity instanceof ArWalkActivity) {
			((ArWalkActivity) activity).changeSpotData();
			((ArWalkActivity) activity).setGoalSpotId(getDestinationSpotId());
		} else if (activity instanceof AirTagListActivity) {
			((AirTagListActivity) activity).changeSpotData();
			((AirTagListActivity) activity).sortSpotData(SPOT_RANGE);
		} else if (activity instanceof MapWebViewActivity) {
			((MapWebViewActivity) activity).setGoalSpotId(getDestinationSpotId());
			((MapWebViewActivity) activity).setSearchCategory(
					selected_sub_category_ids, selected_spot_condition_ids);
			((MapWebViewActivity) activity).changeLocation(current_location);
		}
	}

	/**
	 * 検索条件が選択されているかを判定する
	 * 
	 * @param sub_category_list
	 *            検索ボタンが押されたときに選択肢となっているカテゴリーリスト
	 * @param condition_list
	 *            検索ボタンが押されたときに選択肢となっているスポット状態リスト
	 * @return いずれかが選択されていればtrue
	 */
	private boolean isSelectedSearchCondition(
			ArrayList<SubSearchCategoryData> sub_category_list,
			List<SelectSpotConditionData> condition_list) {
		// Returns true if any sub-category is selected or any condition has state 1; if either
		// list is null the result is false without checking the other.
		boolean state = false;

		if (sub_category_list != null && condition_list != null) {
			for (SubSearchCategoryData data : sub_category_list) {
				if (data.selected) {
					state = true;
					return state;
				}

			}

			for (SelectSpotConditionData data : condition_list) {
				if (data.state == 1) {
					state = true;
					break;
				}
			}
		}

		return state;
	}

	/**
	 * The pair adds and clears FLAG_KEEP_SCREEN_ON; it is added in onResume and cleared in
	 * onPause.
	 */
	private void resetScreenOn()
	{
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	private void keepScreenOnAwhile()
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	
	
	/* ########################################################################
	 * サーチメニュー
	 * ######################################################################## */
	
	/**
	 * CategoryMenuOpenボタンClickイベント
	 * @param view View
	 */
	public void onClickMenu(View view)
	{
		// Toggles the menu, but only when no animation is running and no spot popup is shown.
		if (buttonValidFlag && !show_popup) {
			if (menu_open_flag) {
				closeMenu();
			} else {
				openMenu();
			}
		}
	}

	/**
	 * メニュー(ArWalkTab)を開くclickイベント
	 * @param view View
	 */
	public void onClickOpenMenuButton(View view) {

		// Open and close are guarded by menu_open_flag, so a tap that matches the current state
		// does nothing.
		if (buttonValidFlag && !show_popup && !menu_open_flag) {
			openMenu();
		}

	}

	/**
	 * メニュー(ArWalkTab)を閉じるclickイベント
	 * @param view View
	 */
	public void onClickCloseMenuButton(View view) {
		if (buttonValidFlag && !show_popup && menu_open_flag) {
			closeMenu();
		}
	}

	/**
	 * SearchMenuを開く
	 */
	private void openMenu() {
		// Opening hides the three tab-switch buttons, gives the search area its 5 to 1 weight, and
		// slides the menu in from the left.
		LogWrapper.d(TAG, "openMenu");

		// Blocks taps until onAnimationEnd sets the flag back.
		buttonValidFlag = false;
		findViewById(R.id.camera_button).setVisibility(View.GONE);
		findViewById(R.id.list_button).setVisibility(View.GONE);
		findViewById(R.id.map_button).setVisibility(View.GONE);
		

		final LinearLayout layout = (LinearLayout) findViewById(R.id.search_view_layout);
		layout.setClickable(true);
		layout.setVisibility(View.INVISIBLE);
		// A width of 0 with a weight lets the weights set the split: the search area gets 5 parts
		// and the button strip 1.
		LinearLayout.LayoutParams searchLayoutParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, SEARCH_VIEW_RATE);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.searchCategoryLayout);
		relativeLayout.setLayoutParams(searchLayoutParams);

		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.slideButtonLayout);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, UNSEARCH_VIEW_RATE);
		frameLayout.setLayoutParams(buttonLayoutParams);

		// The view starts INVISIBLE and only becomes VISIBLE when the animation ends;
		// menu_open_flag is set true only at that point.
		AnimationSet anime = new AnimationSet(true);
		TranslateAnimation animeT = createInAnime();
		anime.addAnimation(animeT);
		anime.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layout.setAnimation(null);
				layout.setVisibility(View.VISIBLE);
				menu_open_flag = true;
				buttonValidFlag = true;
			}
		});
		layout.setAnimation(anime);
		layout.startAnimation(anime);
	}

	/**
	 * SearchMenuを閉じる
	 */
	private void closeMenu() {
		// Closing slides the menu out first; only when the animation ends are the weights reset,
		// so the search area collapses to zero width and the button strip fills the row.
		buttonValidFlag = false;
		
		final LinearLayout layout = (LinearLayout) findViewById(R.id.search_view_layout);
		layout.setClickable(false);

		LogWrapper.d(TAG, "closeMenu");

		// The flags and layout changes happen in onAnimationEnd, so menu_open_flag stays true
		// until the slide finishes.
		layout.setVisibility(View.INVISIBLE);
		AnimationSet anime = new AnimationSet(true);
		TranslateAnimation animeT = createOutAnime();
		anime.addAnimation(animeT);
		anime.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Without weights the search area stays at width 0 while the button strip is
				// MATCH_PARENT, which is the collapsed layout.
				layout.setAnimation(null);

				LinearLayout.LayoutParams searchLayoutParams = new LinearLayout.LayoutParams(
						0, LayoutParams.MATCH_PARENT);
				RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.searchCategoryLayout);
				relativeLayout.setLayoutParams(searchLayoutParams);

				LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				FrameLayout frameLayout = (FrameLayout) findViewById(R.id.slideButtonLayout);
				frameLayout.setLayoutParams(buttonLayoutParams);

				layout.setVisibility(View.VISIBLE);
				LogWrapper.d(TAG, "closeMenu:" + slide_width);

				menu_open_flag = false;
				buttonValidFlag = true;
			}
		});
		layout.setAnimation(anime);
		layout.startAnimation(anime);

	}

	/**
	 * アニメーション無しでのメニュー閉じ処理　主にTabActivity生成時に実行
	 */
	private void closeMenuNoAnimation() {

		// Applies the same collapsed layout that closeMenu sets at the end of its animation, but
		// at once; it leaves buttonValidFlag untouched.
		final LinearLayout layout = (LinearLayout) findViewById(R.id.search_view_layout);
		layout.setClickable(false);

		LogWrapper.d(TAG, "closeMenuNoAnimation");

		layout.setVisibility(View.INVISIBLE);

		LinearLayout.LayoutParams searchLayoutParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.searchCategoryLayout);
		relativeLayout.setLayoutParams(searchLayoutParams);

		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.slideButtonLayout);
		frameLayout.setLayoutParams(buttonLayoutParams);

		layout.setVisibility(View.VISIBLE);

		menu_open_flag = false;
	}

	/**
	 * Animation生成
	 * @return メニューを開くアニメーション
	 */
	private TranslateAnimation createInAnime() {
		// Slides from slide_width pixels left of the final position to 0; setFillBefore applies
		// the start offset before the first frame.
		TranslateAnimation animeT = new TranslateAnimation(-slide_width, 0, 0,
				0);
		animeT.setDuration(ANIMATION_TIME);
		animeT.setFillAfter(false);
		animeT.setFillBefore(true);
		return animeT;
	}

	/**
	 * Animation生成
	 * @return メニューを閉じるアニメーション
	 */
	private TranslateAnimation createOutAnime() {
		// The reverse slide, from 0 to -slide_width; with fill-after off, the view snaps back once
		// it ends, when the end handler resizes the layout.
		TranslateAnimation animeT = new TranslateAnimation(0, -slide_width, 0,
				0);
		animeT.setDuration(ANIMATION_TIME);
		animeT.setFillAfter(false);
		animeT.setFillBefore(true);
		return animeT;
	}

	/* ########################################################################
	 * サーチメニュー-Searchボタン
	 * ######################################################################## */

	/**
	 * Searchボタンのclickイベント
	 * メニューに表示されている検索条件を使用してリクエストを行う
	 * @param view View
	 */
	public void onClickSearch(View view) {
		LogWrapper.d(TAG, "onClickSearch");

		// buttonValidFlag is cleared here and only set again when closeMenu's animation ends, so a
		// second tap meanwhile is ignored.
		if (buttonValidFlag) {
			buttonValidFlag = false;

			updateCategoryData();	//メニューのカテゴリ条件、スポット条件を条件群に対して反映させる

			// The flat sub-category list is rebuilt after category_list has been updated with the
			// new selections.
			all_sub_category_list = getAllSubSearchCategory(category_list);	

			// If a request is already in flight, this does nothing, and the new filters apply only
			// to the next request.
			updateSpotList();	//サーバに対して条件に使づくスポットデータを要求する

			closeMenu();
		}
	}

	/**
	 * ClearButtonのClickイベント
	 * メニューのカテゴリ、スポットコンディションの選択状態をすべてオフにする
	 * 
	 * @param view View
	 */
	public void onClickClear(View view) {
		LogWrapper.d(TAG, "onClickClear");
		if (buttonValidFlag) {
			// Only the adapter's selections are reset; nothing is saved until Search is pressed.
			buttonValidFlag = false;
			adapter.resetSearchCategory();
			final ExpandableListView listview = (ExpandableListView) findViewById(R.id.search_expandablelistview);
			listview.invalidateViews();
			buttonValidFlag = true;
		}
	}

	/**
	 * 現在メニューで表示されている内容をそのカテゴリ、スポット状態に反映する。
	 * 検索ボタンが押されたときにいま画面に表示されているステータスを内部に持ち、DBに保存する。
	 */
	private void updateCategoryData() {
		LogWrapper.d(TAG, "updateCategoryData");
		// The selections are read from the adapter, copied into category_list and
		// spot_condition_list, and then both lists are saved through CategoryDataHelper.
		selected_sub_category_ids = adapter.getSelectedSubSearchCategoryId();
		selected_spot_condition_ids = adapter.getSelectedSpotConditionId();
		updateSelectSearchCategory(category_list, selected_sub_category_ids);
		updateSelectSpotCordination(spot_condition_list,
				selected_spot_condition_ids);

		// DBに対して反映
		CategoryDataHelper data = new CategoryDataHelper();
		data.setData(category_list);
		data.setSpotConditionData(spot_condition_list);
		
		adapter.notifyDataSetChanged();

		// These loops only log the chosen ids.
		for (String data2 : selected_sub_category_ids) {
			LogWrapper.d(TAG, "category_id_list:" + data2);
		}

		for (String data3 : selected_spot_condition_ids) {
			LogWrapper.d(TAG, "spot_conditions_list:" + data3);
		}

	}

	/**
	 * カテゴリの選択状態を反映
	 * @param list カテゴリリスト
	 * @param category_id_list 選択されたサブカテゴリIDリスト
	 */
	private void updateSelectSearchCategory(List<SearchCategoryData> list,
			ArrayList<String> category_id_list) {
		LogWrapper.d(TAG, "updateSelectSearchCategory");
		// Each sub-category is first cleared and then set if its id appears in the list, so
		// anything not listed ends up unselected. A null id list clears every sub-category.
		if (category_id_list != null) {
			for (SearchCategoryData data : list) {
				if (data.sub_category_list != null) {
					for (SubSearchCategoryData subdata : data.sub_category_list) {
						subdata.selected = false;
						for (int i = 0; i < category_id_list.size(); i++) {
							if (category_id_list.get(i).equals(
									subdata.sub_category_id)) {
								subdata.selected = true;
								LogWrapper.d(TAG, "ON:"
										+ subdata.sub_category_id);
								break;
							}
						}
					}
				}
			}

		} else {
			for (SearchCategoryData data : list) {
				if (data.sub_category_list != null) {
					for (SubSearchCategoryData subdata : data.sub_category_list) {
						subdata.selected = false;
						LogWrapper.d(TAG, "OFF:" + subdata.sub_category_id);
					}
				}
			}
		}
	}

	/**
	 * 全カテゴリの取得を行う
	 * 
	 * @param list
	 *            全カテゴリデータ
	 * @return 全カテゴリリスト
	 */
	private ArrayList<SubSearchCategoryData> getAllSubSearchCategory(
			List<SearchCategoryData> list) {

		// Flattens the sub-categories of all categories into one list, skipping categories whose
		// sub-list is null; the elements are the same objects as in the input.
		ArrayList<SubSearchCategoryData> ret_category_list = new ArrayList<SubSearchCategoryData>();

		LogWrapper.d(TAG, "updateSelectSearchCategory");
		for (SearchCategoryData data : list) {
			if (data.sub_category_list != null) {
				for (SubSearchCategoryData subdata : data.sub_category_list) {
					ret_category_list.add(subdata);
				}
			}
		}

		return ret_category_list;
	}

	/**
	 * スポットの状態を更新
	 * 
	 * @param list スポット状態リスト
	 * @param condition_list 選択されたコンディションコードリスト
	 */
	private void updateSelectSpotCordination(
			List<SelectSpotConditionData> list, ArrayList<String> condition_list) {
		LogWrapper.d(TAG, "updateSelectSpotCordination");
		
		// Each condition is set to state 1 if its code is in the list and to 0 otherwise; a null
		// list sets every condition to 0.
		if (condition_list != null) {
			for (SelectSpotConditionData data : list) {
				data.state = 0; //NONE
				for (int i = 0; i < condition_list.size(); i++) {
					if (condition_list.get(i).equals(data.condition_code)) {
						data.state = 1; //SELECT
						LogWrapper.d(TAG, "ON:" + data.condition_code);
						break;
					}
				}
			}

		} else {
			for (SelectSpotConditionData data : list) {
				data.state = 0;	//NONE
				LogWrapper.d(TAG, "OFF:" + data.condition_code);
			}
		}
	}

	/**
	 * Looks up the target spot stored for the active organization; it is sent with requests and
	 * given to the camera and map tabs as the goal.
	 */
	private String getDestinationSpotId() {
		EnvironmentDataHelper env = new EnvironmentDataHelper();
		ArWalkDataHelper arwalk = new ArWalkDataHelper();
		
		return arwalk.getTargetSpotId(env.getActiveOrganizationId());
}
	
	/* ########################################################################
	 * リスト画面
	 * ######################################################################## */

	/**
	 * リスト画面ボタンのClickイベント
	 * リストタブに切り替える
	 * @param view View
	 */
	public void onClickListButton(View view) {
		// Switches to the list tab, then toggles the three switch buttons, which hides them again
		// after a choice.
		if (!show_popup && !menu_open_flag) {
			activeAirTagListActivity();

			changeVisibiliry(findViewById(R.id.camera_button));
			changeVisibiliry(findViewById(R.id.list_button));
			changeVisibiliry(findViewById(R.id.map_button));
		}

	}

	/**
	 * リスト画面の起動 リスト画面を前提としたインスタンスを保持するタブ(TAB_ID_LIST)にスポットデータを反映させる
	 */
	private void activeAirTagListActivity() {
		// Making the tab current first starts its activity, so the getActivity lookup below finds
		// it. The list tab then gets the shared manager, the last device location, a re-sort
		// within SPOT_RANGE and the filters.
		tabHost.setCurrentTabByTag(TAB_ID_LIST);
		Activity activity = getLocalActivityManager().getActivity(TAB_ID_LIST);

		((AirTagListActivity) activity).setSpotDataManager(spotDataManager);	//スポットデータの受け渡し
		((AirTagListActivity) activity).changeSpotData();
		((AirTagListActivity) activity).changeLocation(device_location);
		((AirTagListActivity) activity).sortSpotData(SPOT_RANGE);
		((AirTagListActivity) activity).setSearchCategory(
				selected_sub_category_ids, selected_spot_condition_ids);
		((AirTagListActivity) activity).setGotoSpotDetailListener(ArWalkTabActivity.this);	
		// The progress circle follows whether a thumbnail download is running right now.
		if(thumbDLTask != null){
			((AirTagListActivity) activity).showProgressCircle();
		}else{
			((AirTagListActivity) activity).hideProgressCircle();
		}
	}

	/* ########################################################################
	 * カメラ画面
	 * ######################################################################## */

	/**
	 * カメラ画面ボタンのClickイベント
	 * カメラタブに切り替える
	 * @param view View
	 */
	public void onClickCameraButton(View view) {

		// Unlike the list button, this one is not blocked by an open spot popup.
		if (!menu_open_flag) {
			activeArWalkActivity();

			changeVisibiliry(findViewById(R.id.camera_button));
			changeVisibiliry(findViewById(R.id.list_button));
			changeVisibiliry(findViewById(R.id.map_button));
		}
	}

	/**
	 * カメラ画面の起動 カメラ画面を前提としたインスタンスを保持するタブ(TAB_ID_ARWALK)にスポットデータを反映させる
	 */
	private void activeArWalkActivity() {
		// The camera tab gets the shared manager, position, filters, goal spot and this activity
		// as its popup and detail listener.
		tabHost.setCurrentTabByTag(TAB_ID_ARWALK);
		Activity activity = getLocalActivityManager()
				.getActivity(TAB_ID_ARWALK);
		((ArWalkActivity) activity).setSpotDataManager(spotDataManager);	//スポットデータの受け渡し
		((ArWalkActivity) activity).changeSpotData();
		
		((ArWalkActivity) activity).changeLocation(device_location);
		((ArWalkActivity) activity).setSearchCategory(
				selected_sub_category_ids, selected_spot_condition_ids);
		((ArWalkActivity) activity).setGoalSpotId(getDestinationSpotId());
		((ArWalkActivity) activity).setSpotPopupListener(ArWalkTabActivity.this);
		((ArWalkActivity) activity).setGotoSpotDetailListener(ArWalkTabActivity.this);
		// The point-get listener is only attached on versions after Gingerbread. It stops the
		// thumbnail download while the effect plays and restarts it for any spots still missing
		// images once the effect ends.
		if( Util.isVersionBeforeGingerbread() == false ){
			((ArWalkActivity) activity).setPointGetListener(new IPointGetListener() {
				@Override public void onPointGetStart() {	//ポイントゲット演出の開始時に発動
					//サムネイルのタスクが存在している場合、スレッドを中止する。（演出終了後にタスクを開始するため）
					if(thumbDLTask != null){
						thumbDLTask.cancel(true);
						thumbDLTask = null;
					}
				}
				@Override
				public void onPointGetEnd() {	//ポイントゲット演出の終了時に発動
					//サムネイル未取得のスポットについてダウンロードを再実行
					synchronized (spotDataManager) {
						executeThumbDLTask(spotDataManager.getSpotList());
					}
				}
			});
		}
		
		// The progress circle follows whether a thumbnail download is running right now.
		if(thumbDLTask != null){
			((ArWalkActivity) activity).showProgressCircle();
		}else{
			((ArWalkActivity) activity).hideProgressCircle();
		}
	}

	/* ########################################################################
	 * マップ画面
	 * ######################################################################## */

	/**
	 * マップ画面ボタンのClickイベント
	 * マップ画面タブに切り替える
	 * @param view View
	 */
	public void onClickMapButton(View view) {
		// Switches to the map tab and then toggles the three switch buttons.
		if (!menu_open_flag) {
			activeMapWebViewActivity();
			changeVisibiliry(findViewById(R.id.camera_button));
			changeVisibiliry(findViewById(R.id.list_button));
			changeVisibiliry(findViewById(R.id.map_button));
		}
	}

	/**
	 * マップ画面の起動 マップ画面を前提としたインスタンスを保持するタブ(TAB_ID_MAP)にスポットデータを反映させる
	 */
	private void activeMapWebViewActivity() {
		// The map tab gets no SpotDataManager; it gets the filters, goal spot and device location
		// instead.
		tabHost.setCurrentTabByTag(TAB_ID_MAP);
		Activity activity = getLocalActivityManager().getActivity(TAB_ID_MAP);
		((MapWebViewActivity) activity).setSearchCategory(
				selected_sub_category_ids, selected_spot_condition_ids);
		((MapWebViewActivity) activity).setGoalSpotId(getDestinationSpotId());
		((MapWebViewActivity) activity).changeLocation(device_location);
		((MapWebViewActivity) activity).setGotoSpotDetailListener(ArWalkTabActivity.this);
	}

	/* ########################################################################
	 * 画面の割り当てを載せ替えるやつ
	 * ######################################################################## */

	/**
	 * ViewButtonのClickイベント
	 * 画面切替ボタンの表示/非表示を切り替える
	 * @param view View
	 */
	public void onClickViewButton(View view) {
		// Shows or hides the three tab-switch buttons, unless the menu is open or a popup is
		// shown.
		if (!menu_open_flag && !show_popup) {
			changeVisibiliry(findViewById(R.id.camera_button));
			changeVisibiliry(findViewById(R.id.list_button));
			changeVisibiliry(findViewById(R.id.map_button));
		}
	}

	/**
	 * 要素の表示/非表示を切り替える
	 * @param v 対象View
	 */
	private void changeVisibiliry(View v) {
		// Only VISIBLE and GONE are swapped; an INVISIBLE view is left as it is.
		if (v.getVisibility() == View.GONE) {
			v.setVisibility(View.VISIBLE);
		} else if (v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.GONE);
		}
	}

	/* ########################################################################
	 * スポットポップアップ
	 * ######################################################################## */

	//スポットポップアップの表示/非表示．画面の表示に対して反映を行う
	@Override
	public void onShowSpotPopup(boolean show) {
		// Showing a popup hides the switch buttons and closes an open menu; hiding it only clears
		// the flag, so the buttons stay hidden until toggled.
		if (show) {
			show_popup = true;
			findViewById(R.id.camera_button).setVisibility(View.GONE);
			findViewById(R.id.list_button).setVisibility(View.GONE);
			findViewById(R.id.map_button).setVisibility(View.GONE);
			if (menu_open_flag) {
				closeMenu();
			}
		} else {
			show_popup = false;
		}
	}

	/* ########################################################################
	 * スポット詳細画面への遷移
	 * ######################################################################## */

	@Override
	public void onGotoSpotDetail(){
		// The thumbnail download is stopped when leaving for spot details; the camera tab's
		// point-get end handler or the next fetch can start it again.
		if(thumbDLTask != null){
			thumbDLTask.cancel(true);
			thumbDLTask = null;
		}
	}

	/* ########################################################################
	 * メニュー
	 * ######################################################################## */

	/**
	 * Menuリストの生成
	 */
	private void createExpandableListView() {
		// Clears any adapter already attached and wires this activity as the group and child
		// listener; the adapter itself is created later in initSearchCategory.
		final ExpandableListView listview = (ExpandableListView) findViewById(R.id.search_expandablelistview);

		if (listview.getAdapter() instanceof SearchCategoryExpandableListAdapter) {
			adapter = (SearchCategoryExpandableListAdapter) listview
					.getAdapter();
			if (adapter != null) {
				adapter.clear();
			}
		}
		listview.setDividerHeight(0);
		listview.setOnChildClickListener(ArWalkTabActivity.this);
		listview.setOnGroupClickListener(ArWalkTabActivity.this);
		listview.setOnGroupCollapseListener(ArWalkTabActivity.this);
		listview.setOnGroupExpandListener(ArWalkTabActivity.this);
	}

	/**
	 * メニューリストの初期化
	 */
	private void initSearchCategory() {
		// The old adapter is cleared and dropped before the category data is reloaded from the
		// database, so the menu always reflects the stored state.
		final ExpandableListView listview = (ExpandableListView) findViewById(R.id.search_expandablelistview);

		if (listview.getAdapter() instanceof SearchCategoryExpandableListAdapter) {
			adapter = (SearchCategoryExpandableListAdapter) listview
					.getAdapter();
			if (adapter != null) {
				adapter.clear();
				adapter = null;
			}
		}

		CategoryDataHelper categorydata = new CategoryDataHelper();
		category_list = (ArrayList<SearchCategoryData>) categorydata.getData();
		spot_condition_list = (ArrayList<SelectSpotConditionData>) categorydata
				.getSpotConditionData();

		// When no spot conditions are stored, or the list is empty, the four default conditions
		// are used, all unselected.
		if (spot_condition_list == null) {
			spot_condition_list = createSelectSpotCondition();
		} else {
			if (spot_condition_list.size() == 0) {
				spot_condition_list = createSelectSpotCondition();
			}
		}

		// The new adapter replaces the field, so later reads of the selected ids come from this
		// rebuilt menu.
		ArrayList<SearchCategory> group_list = createCategoryList(
				category_list, spot_condition_list);

		adapter = new SearchCategoryExpandableListAdapter(ArWalkTabActivity.this,
				group_list);
		listview.setAdapter(adapter);
	}

	/**
	 * Menuリストの生成
	 * @param category_list 検索カテゴリリスト
	 * @param spot_condition 検索スポットコンディションリスト
	 * @return メニューの親リスト
	 */
	private ArrayList<SearchCategory> createCategoryList(
			List<SearchCategoryData> category_list,
			List<SelectSpotConditionData> spot_condition) {
		// Builds the group order: category title, categories, spot-conditions title, then one
		// group per known condition code.
		LogWrapper.i(TAG, "createCategoryList");
		final ArrayList<SearchCategory> group_data = new ArrayList<SearchCategory>();
		ArrayList<SubSearchCategory> child_subsearch_category = new ArrayList<SubSearchCategory>();

		group_data.add(createSearchCategoryTitle());
		addSearchCategory(category_list, group_data,
				child_subsearch_category);

		group_data.add(createSpotConditionsTitle());

		// Conditions keep their stored order; codes other than the four known ones get no menu
		// entry.
		for (SelectSpotConditionData data : spot_condition) {
			if (data.condition_code.equals("point")) {
				group_data.add(createSpotConditionPoint(data));
			} else if (data.condition_code.equals("stamp")) {
				group_data.add(createSpotConditionStamp(data));
			} else if (data.condition_code.equals("timemachine")) {
				group_data.add(createSpotConditionTimemachine(data));
			} else if (data.condition_code.equals("ar_contents")) {
				group_data.add(createSpotConditionArMarker(data));
			}
		}

		LogWrapper.i(TAG, "groupData size:" + group_data.size() );
		return group_data;
	}

	/**
	 * Menuのカテゴリリストの追加を行う
	 * @param category_list 検索カテゴリリスト
	 * @param group_data 親リスト
	 * @param child_subsearch_category 子リスト
	 */
	private void addSearchCategory(List<SearchCategoryData> category_list,
			ArrayList<SearchCategory> group_data,
			ArrayList<SubSearchCategory> child_subsearch_category) {
		LogWrapper.d(TAG, "addSearchCategory");
		// Sorting happens in place on the list passed in, which reorders category_list itself by
		// ascending order.
		sortSearchCategoryData(category_list, true);
		for (SearchCategoryData data : category_list) {

			SearchCategory group;
			// Categories with a null or empty sub-list get no menu group.
			if (data.sub_category_list == null) {
				LogWrapper.d(TAG, "null");
			} else if (data.sub_category_list.size() == 0) {
				LogWrapper.d(TAG, "size() == 0");
			} else {

				try {
					LogWrapper.d(TAG, "icon_image:" + data.icon_image);
					if((data.icon_image != null) && (!data.icon_image.equals("")) )
					{
						int pos=data.icon_image.indexOf("http://");
						if(pos< 0)
						{
							group = new SearchCategory(data.category_id,
									data.name,
									UtilFile.getFileBitmap(data.icon_image,
											1,this),
									1,
									data.selected);
						}
						else
						{
							group = new SearchCategory(data.category_id,
									data.name,
									null,
									1,
									data.selected);
						}
					}
					else
					{
						group = new SearchCategory(data.category_id,
								data.name,
								null,
								1,
								data.selected);
					}

				} catch (Exception e) {
					// If loading the icon throws, the category is still added, just without an
					// icon.
					group = new SearchCategory(data.category_id,
							data.name,
							null,
							1,
							data.selected);
					 LogWrapper.e(TAG, e.toString());
				}

				// Sub-categories are sorted in place by ascending order before their children are
				// built.
				sortSubSearchCategoryData(data.sub_category_list, true);
				ArrayList<SubSearchCategory> child = new ArrayList<SubSearchCategory>();
				// Every child list starts with a "select all" entry of type 0 with an empty id. It
				// is checked only when all sub-categories are selected; the real sub-categories
				// that follow are type 1.
				SubSearchCategory sub = new SubSearchCategory("",
						getString(R.string.text_select_all),
						isAllSelected(data.sub_category_list),
						0);
				child.add(sub);
				for (SubSearchCategoryData sub_search : data.sub_category_list) {

					LogWrapper.d(TAG, "add sub name:" + sub_search.name);
					sub = new SubSearchCategory(sub_search.sub_category_id,
							sub_search.name,
							sub_search.selected,
							1);
					child.add(sub);
				}
				group.sub = child;
				group_data.add(group);
				LogWrapper.i(TAG, "add name:" + data.name);
			}
		}
	}

	/**
	 * 全選択の状態を確認する
	 * @param sub_category_list サブカテゴリの全部リスト
	 * @return すべて選択されていればtrue
	 */
	private boolean isAllSelected(ArrayList<SubSearchCategoryData> sub_category_list) {
		boolean ret = false;

		int count = 0;
		// A null or empty list counts as not all selected. With 3 entries and 3 selected the
		// result is true; with 2 of 3 it is false.
		if ((sub_category_list != null) && (sub_category_list.size() != 0)) {
			for (SubSearchCategoryData data : sub_category_list) {
				if (data.selected) {
					count++;
				}
			}

			if (count == sub_category_list.size()) {
				ret = true;
			}
		}
		
		return ret;
	}

	/**
	 * スポット状態を生成
	 * @return 全て未選択のスポット状態リスト
	 */
	private ArrayList<SelectSpotConditionData> createSelectSpotCondition() {

		// Default conditions used when none are stored: the four known codes, each with state 0.
		ArrayList<SelectSpotConditionData> spot_condition = new ArrayList<SelectSpotConditionData>();
		SelectSpotConditionData sel_spot_condition = null;

		sel_spot_condition = new SelectSpotConditionData();
		sel_spot_condition.condition_code = "point";
		sel_spot_condition.state = 0;
		spot_condition.add(sel_spot_condition);

		sel_spot_condition = new SelectSpotConditionData();
		sel_spot_condition.condition_code = "stamp";
		sel_spot_condition.state = 0;
		spot_condition.add(sel_spot_condition);

		sel_spot_condition = new SelectSpotConditionData();
		sel_spot_condition.condition_code = "timemachine";
		sel_spot_condition.state = 0;
		spot_condition.add(sel_spot_condition);

		sel_spot_condition = new SelectSpotConditionData();
		sel_spot_condition.condition_code = "ar_contents";
		sel_spot_condition.state = 0;
		spot_condition.add(sel_spot_condition);

		return spot_condition;
	}

	/**
	 * 検索カテゴリーのタイトルを生成する
	 * @return カテゴリタイトル項目
	 */
	private SearchCategory createSearchCategoryTitle() {
		SearchCategory group = null;
		LogWrapper.i(TAG, "add name:" + getString(R.string.text_search_category));
		// Title groups have type 0 and an empty id, so onGroupClick neither toggles them nor
		// treats them as conditions.
		group = new SearchCategory("",
				getString(R.string.text_search_category),
				null,
				0,
				false);
		return group;
	}

	/**
	 * スポットコンディションのタイトルを生成する
	 * @return スポットコンディションタイトル項目
	 */
	private SearchCategory createSpotConditionsTitle() {
		SearchCategory group = null;
		LogWrapper.i(TAG, "add name:" + getString(R.string.text_spot_conditions));
		group = new SearchCategory("",
				getString(R.string.text_spot_conditions),
				null,
				0,
				false);

		return group;
	}

	/**
	 * スポットコンディション
	 * @param spot_condition スポットコンディション
	 * @return スポットコンディション項目
	 */
	private SearchCategory createSpotConditionPoint(
			SelectSpotConditionData spot_condition) {
		SearchCategory group;
		final int SELECT = 1;
		boolean state = false;

		// State 1 means selected; a null condition or any other state gives an unselected entry of
		// type 2.
		if (spot_condition == null) {
		} else {
			if (spot_condition.state == SELECT) {
				state = true;
			}
		}

		LogWrapper.i(TAG, "add name:" + getString(R.string.text_spot_conditions_point));
		group = new SearchCategory("point",
				getString(R.string.text_spot_conditions_point),
				UtilFile.getResourcesToBmp(this, R.drawable.ic_spot_icon_point_on),
				2,
				state);

		return group;
	}

	/**
	 * スポットコンディション
	 * @param spot_condition スポットコンディション
	 * @return スポットコンディション項目
	 */
	private SearchCategory createSpotConditionStamp(
			SelectSpotConditionData spot_condition) {
		SearchCategory group;
		final int SELECT = 1;
		boolean state = false;

		if (spot_condition == null) {
		} else {
			if (spot_condition.state == SELECT) {
				state = true;
			}
		}

		LogWrapper.i(TAG, "add name:" + getString(R.string.text_spot_conditions_stamp));
		group = new SearchCategory("stamp",
				getString(R.string.text_spot_conditions_stamp),
				UtilFile.getResourcesToBmp(this, R.drawable.ic_spot_icon_stamp_on),
				2,
				state);

		return group;
	}

	/**
	 * スポットコンディション
	 * @param spot_condition スポットコンディション
	 * @return スポットコンディション項目
	 */
	private SearchCategory createSpotConditionTimemachine(
			SelectSpotConditionData spot_condition) {
		SearchCategory group;
		final int SELECT = 1;
		boolean state = false;

		if (spot_condition == null) {
		} else {
			if (spot_condition.state == SELECT) {
				state = true;
			}
		}

		LogWrapper.i(TAG, "add name:" + getString(R.string.text_spot_conditions_timemachine));
		group = new SearchCategory("timemachine",
				getString(R.string.text_spot_conditions_timemachine),
				UtilFile.getResourcesToBmp(this, R.drawable.ic_spot_icon_timemachine_on),
				2,
				state);

		return group;
	}

	/**
	 * スポットコンディション
	 * @param spot_condition スポットコンディション
	 * @return スポットコンディション項目
	 */
	private SearchCategory createSpotConditionArMarker(
			SelectSpotConditionData spot_condition) {
		SearchCategory group;
		final int SELECT = 1;
		boolean state = false;

		if (spot_condition == null) {
		} else {
			if (spot_condition.state == SELECT) {
				state = true;
			}
		}

		LogWrapper.i(TAG, "add name:" + getString(R.string.text_spot_conditions_armarker));
		group = new SearchCategory("ar_contents",
				getString(R.string.text_spot_conditions_armarker),
				UtilFile.getResourcesToBmp(this, R.drawable.ic_spot_icon_ar_on),
				2,
				state);

		return group;
	}

	@Override
	public void onGroupExpand(int id) {
		LogWrapper.i(TAG, "onGroupExpand:" + id);
		// The adapter is notified on expand and collapse so the group views redraw with their new
		// state.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onGroupCollapse(int id) {
		LogWrapper.i(TAG, "onGroupCollapse:" + id);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onGroupClick(ExpandableListView exlist, View view,
			int id, long arg3) {
		// Title groups still return false after the refresh, so the list goes on with its default
		// expand and collapse; only a missing group consumes the click.
		boolean ret = true;
		LogWrapper.i(TAG, "onGroupClick groupPosition:" + id + ", id" + arg3);
		SearchCategory category = (SearchCategory) adapter.getGroup(id);
		if (category == null) {
		} else {
			// Type 1 groups are categories and type 2 groups are spot conditions; each is toggled
			// through its own adapter method.
			if (category.type == 1) {
				adapter.changeSearchCategory(id);
			} else if (category.type == 2) {
				adapter.changeSpotCondition(view, id);
			} else {
			}

			adapter.notifyDataSetChanged();
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean onChildClick(ExpandableListView exlist, View view,
			int id, int child, long arg4) {
		LogWrapper.d(TAG, "onChildClick: " + child);
		// The tapped row's checkbox is toggled first, and its new checked state is written into
		// the adapter.
		CheckedTextView ctv = (CheckedTextView) view
				.findViewById(R.id.subCategoryCheckedTextView);
		if (ctv != null) {
			ctv.toggle();
		}

		adapter.changeState(id, child, ctv.isChecked());
		SubSearchCategory current_data = (SubSearchCategory) adapter.getChild(id,
				child);

		// 全選択
		if (current_data.type == 0) {
			LogWrapper.d(TAG, "TYPE_ALL");
			// Tapping "select all" sets every child of the group, including the "select all"
			// entry, to the new state.
			changeSubSearchCategorySelectState(ctv.isChecked(), exlist, view, id);

		} else {// サブカテゴリ: 全選択の状態を更新
			LogWrapper.d(TAG, "TYPE_SUB_SEARCH_CATEGORY");

			// Tapping a sub-category recomputes "select all", so it turns on when the last
			// sub-category is checked and off when any is cleared.
			boolean allChack = getAllSubCategoryChecked(id);
			CheckedTextView allCheckTextView = (CheckedTextView) adapter
					.getChildView(id, 0, false, view, exlist);
			allCheckTextView.setChecked(allChack);
			adapter.changeState(id, 0, allChack);
		}

		// The group's own state is recomputed from its children, and the list is redrawn.
		adapter.changeSearchCategory(id);
		adapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * サブカテゴリの選択状態の変更を行う
	 * @param state 全選択の状態
	 * @param exlist カテゴリリスト
	 * @param view 対象View
	 * @param groupPosition 対象位置
	 */
	private void changeSubSearchCategorySelectState(boolean state,
			ExpandableListView exlist, View view, int groupPosition) {

		// Both the adapter state and the child view's checkbox are set, for each child index from
		// 0 to getChildrenCount - 1.
		for (int i = 0; i < adapter.getChildrenCount(groupPosition); i++) {
			adapter.changeState(groupPosition, i, state);
			CheckedTextView cview = (CheckedTextView) adapter.getChildView(
					groupPosition, i, false, view, exlist);
			cview.setChecked(state);
		}

	}

	/**
	 * すべてのサブカテゴリが選択されている場合に全選択を有効にする
	 * @param groupPosition 対象位置
	 * @return 全選択の状態
	 */
	private boolean getAllSubCategoryChecked(int groupPosition) {
		// The "select all" entry is skipped and the rest are compared with the list size minus
		// one. For example, a list of 4 entries has 3 real sub-categories, and all 3 checked gives
		// true.
		boolean ret = false;
		SearchCategory category = (SearchCategory) adapter.getGroup(groupPosition);
		if ((category == null) || (category.sub == null)) {
		} else {
			int count = 0;
			for (SubSearchCategory data : category.sub) {
				if (data.type == 0) {
					continue;
				}
				if (data.state) {
					count++;
				}
			}
			// 全選択の項目を除いた件数と比較
			if (count == category.sub.size() - 1) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 検索カテゴリーの並び替えを行う
	 * @param data_list 検索カテゴリ
	 * @param ascendingOrder 昇順の場合true
	 */
	private void sortSearchCategoryData(List<SearchCategoryData> data_list,
			final boolean ascendingOrder) {
		// Sorts by the order field; with ascendingOrder true, compare returns -1 when di1.order is
		// smaller, so order 3 comes before 5. Equal orders return 0 and keep their relative
		// position.
		Collections.sort(data_list, new Comparator<SearchCategoryData>() {
			@Override
			public int compare(SearchCategoryData di1, SearchCategoryData di2) {
				int flag = ascendingOrder ? 1 : -1;
				return (di2.order > di1.order) ? flag
						* -1 : (di2.order == di1.order) ? 0 : flag * 1;
			}
		});
	}

	/**
	 * サブ検索カテゴリーの並び替えを行う
	 * @param data_list サブカテゴリ
	 * @param ascendingOrder 昇順の場合true
	 */
	private void sortSubSearchCategoryData(
			ArrayList<SubSearchCategoryData> data_list,
			final boolean ascendingOrder) {
		// The same ascending or descending rule as sortSearchCategoryData, applied to
		// sub-categories.
		Collections.sort(data_list, new Comparator<SubSearchCategoryData>() {
			@Override
			public int compare(SubSearchCategoryData di1,
					SubSearchCategoryData di2) {
				int flag = ascendingOrder ? 1 : -1;
				return (di2.order > di1.order) ? flag
						* -1 : (di2.order == di1.order) ? 0 : flag * 1;
			}
		});
	}
}
