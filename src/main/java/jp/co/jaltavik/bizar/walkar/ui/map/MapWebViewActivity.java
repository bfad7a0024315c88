/*
 * Shows a map in a WebView whose URL depends on the display type passed in the intent and on the
 * device's current location. The page can call back into the activity through a JavaScript
 * interface to choose a destination spot or open a spot's details. The location comes from the
 * intent, from GPS and network listeners that are registered in onResume and removed in onPause,
 * or from a fixed dummy point when the demo flag resource is "on". The map is loaded once per
 * loaded_map cycle: getMapUrl sets the flag, and onStop, setSearchCategory and setGoalSpotId clear
 * it so that a later resume or location fix reloads the map. buttonValidFlag blocks repeated taps
 * and is re-enabled when a dialog is dismissed, a task ends, or the activity resumes.
 */
package jp.co.jaltavik.bizar.walkar.ui.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArWalkDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.SpotDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.task.IAsyncTaskListener;
import jp.co.jaltavik.bizar.walkar.task.SpotInfoTask;
import jp.co.jaltavik.bizar.walkar.task.util.TaskDialog;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.IGotoSpotDetailListener;
import jp.co.jaltavik.bizar.walkar.ui.info.WebJSListener;
import jp.co.jaltavik.bizar.walkar.ui.photo.ParcelableLocation;
import jp.co.jaltavik.bizar.walkar.ui.spot.SpotInfoTabActivity;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * 地図(WebView)表示画面を管理します。
 *
 */
public class MapWebViewActivity extends Activity implements WebJSListener {
	/** ログ用文字列 */
	private static final String LOG_TAG = "MapWebViewActivity";

	/** インテントタイプ(コース) */
	public static final int TYPE_COURSE = 0;

	/** インテントタイプ(スポット) */
	public static final int TYPE_SPOT = 1;

	/** インテントタイプ(ARWalk) */
	public static final int TYPE_ARWALK = 2;

	/** インテントタイプ(マーカーポイント) */
	public static final int TYPE_MARKERPOINT = 3;
	
	/** インテントKey(type) */
	public static final String INTENT_TYPE = "type";

	/** インテントKey(id) */
	public static final String INTENT_ID = "id";

	/** インテントKey(location) */
	public static final String INTENT_LOCATION = "location";

	/** 地点の更新の時間間隔 */
	private static final int THRESHOLD_MIN_TIME = 1000;

	/** 地点の更新の距離間隔 */
	private static final int THRESHOLD_MIN_DISTANCE = 1;

	/** GPSが無い時間間隔 */
	private static final int THRESHOLD_NON_GPS_TIME = 60000;

	/**
	 * Static, so all instances share it. onCreate overwrites it from the demo_gpsvalue_flag
	 * resource every time, so the initial value only matters before the first onCreate.
	 */
	private static boolean DEMO_GPSVALUE_MODE = true;

	/** 表示種類 */
	private int type = TYPE_COURSE;

	/** カテゴリIDリスト */
	private ArrayList<String> category_id_list = null;

	/** 表示条件リスト */
	private ArrayList<String> spot_conditions_list = null;

	/** 端末の現在地情報 */
	private Location device_location = null;

	/** スポットID */
	private String spot_id = "";

	/** コースID */
	private String course_id = "";

	/** onResume後フラグ */
	private boolean isResumed = false;

	/** LocationManager */
	private LocationManager location_manager = null;

	/** Map表示済みか否かを判断するフラグ。 */
	private boolean loaded_map = false;

	/**
	 * ボタンの有効フラグ
	 * true:有効
	 * false:無効
	 */
	private boolean buttonValidFlag=false;

	/** 詳細画面表示へ遷移のリスナー */
	private IGotoSpotDetailListener goto_spotdetail_listener = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogWrapper.d(LOG_TAG, "onCreate");

		/** Intentパラメータ取得 **/
		Intent intent = getIntent();
		getIntentParameter(intent);

		// requestWindowFeature must run before setContentView, which is why the intent is parsed
		// first: the type decides whether the custom title feature is requested at all.
		if( type == TYPE_MARKERPOINT )
		{
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}

		setContentView(R.layout.activity_map_web_view);

		if( type == TYPE_MARKERPOINT )
		{
			// With a String argument, setTitle resolves to the private overload below, which
			// writes into the customtitle TextView of the custom title layout installed here
			// rather than into the window title.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_button);

			// タイトルバーの表示文字列を変更
			String title = this.getResources().getString(R.string.title_activity_ar_contents_map);
			setTitle(title);

			// タイトルのボタン名を画面上に表示
			String left_title = this.getResources().getString(R.string.button_text_top);
			setTitleButton(left_title,true);
		}
		else if( type == TYPE_ARWALK )
		{
			// The AR walk type shows a title bar placed inside the layout instead of requesting
			// the window feature; the private setTitle needs a customtitle view in that layout.
			View layout = findViewById(R.id.virtualTitleLayout);
			layout.setVisibility(View.VISIBLE);

			// タイトルバーの表示文字列を変更
			String title = this.getResources().getString(R.string.title_activity_ar_walk_map);
			setTitle(title);
		}

		/** view1設定 **/
		WebView web_view1 = (WebView) this.findViewById(R.id.webView);

		/** Setting **/
		WebSettings webSettings = web_view1.getSettings();
		// Caching is disabled, so every load, including reloads after onStop, fetches the page
		// from the server again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);

		// Exposes this activity to page scripts under the name WebJSListener; setTargetSpot and
		// gotoSpotInfo are reached from there on a non-UI thread.
		web_view1.addJavascriptInterface(this, "WebJSListener");

		// WebView Event Listener
		webSettings.setGeolocationEnabled(true);
		web_view1.setWebViewClient(new WebViewClient() {
			/** 
			 * WebViewでのリンクタップを、WebView内で処理 
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// ロードを中止する場合にはtrueを返す。
				// 地図サーバー以外のページは外部ブラウザで開き、trueを返す。
				if (!isMapServer(url)) {
					// URLs that don't match the map server's scheme, host and port are handed to
					// an external app via ACTION_VIEW; returning true keeps the WebView on its
					// current page.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// falseの場合はWebView内で処理。
				return false;
			}

			/**
			 * WebView起動時にエラーが発生したときのイベントをキャッチ
			 * エラーが発生したときにはエラーページを表示する。
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// Any load error replaces the page with the error URL from resources.
				String error_url = getResources().getString(R.string.url_error);
				view.loadUrl(error_url);
			}

			/**
			 * WebViewの履歴をクリアする
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				// 履歴を無効にする。
                view.clearHistory();
			}
		});

		// Geolocation is granted only to origins that pass isMapServer, and the false retain
		// argument means the decision is asked for again on each request.
		web_view1.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// 地図サーバーのページにのみ位置情報の利用を許可する(許可は保持しない)
				callback.invoke(origin, isMapServer(origin), false);
			}
		});

		// Intentに該当する画面表示URLを生成して表示させる
		String url = getMapUrl(type);
		// If no location came with the intent, getMapUrl returns "" and leaves loaded_map false,
		// so the first location fix performs the real load.
		web_view1.loadUrl(url);

		// LocationManagerの取得
		location_manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		loaded_map = false;

		// The comparison ignores case, so "on", "ON" and "On" all enable demo coordinates.
		String demo_gpsvalue_flag_str = getString(R.string.demo_gpsvalue_flag);
		if(demo_gpsvalue_flag_str.equalsIgnoreCase("on")){
			// ダミーのデバイス座標値を設定する。
			DEMO_GPSVALUE_MODE = true;
		}else{
			DEMO_GPSVALUE_MODE = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogWrapper.d(LOG_TAG, "onResume");
		// Set before the listeners are registered; changeLocation only reloads the map while this
		// is true.
		isResumed = true;

		/** ボタンのクリック有効フラグをTrueにします */
		buttonValidFlag = true;

		// 言語変更の場合アプリを終了する。
		if( type == TYPE_MARKERPOINT )
		{
			// The language check runs only for the marker-point type, the one opened with the
			// top-screen title button.
			if( CheckLocale.changedLanguage(this) )
			{
				DialogFactory.showChangeLangageAndAppFinish(this);
			}
		}

		// GPS情報リスナーを登録する
		if( type == TYPE_COURSE || type == TYPE_MARKERPOINT || type == TYPE_SPOT )
		{
			// For the course, spot and marker-point types GPS must be on; otherwise a dialog leads
			// back to the top screen and no listener is registered. Updates are requested at 1000
			// ms and 1 m intervals, and network updates only when that provider is enabled.
			if( !Util.getGpsService(this) ){
				// GPSがオフの場合、ダイアログを表示して処理を抜ける。
				DialogFactory.showGpsOffAndGotoTop(this);
			}else{
				// GPS情報リスナーを登録する
				location_manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, THRESHOLD_MIN_TIME, (float)THRESHOLD_MIN_DISTANCE, gps_location_listener);

				// ネットワーク情報リスナーを登録する。
				if (location_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					location_manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, THRESHOLD_MIN_TIME, (float)THRESHOLD_MIN_DISTANCE, network_location_listener);
				}
			}

			//動作確認用のダミー位置情報を設定する。
			if(DEMO_GPSVALUE_MODE){
				// In demo mode the location is replaced immediately, even if it came from the
				// intent. The map itself is reloaded later, by a listener or changeLocation.
				device_location = createDummyLocation();
			}

		}else{
			// マップ未表示の場合
			if (!loaded_map) {
				// The AR walk type registers no listeners, so here the map is reloaded directly
				// whenever loaded_map was cleared, for example by onStop or setSearchCategory.
				WebView web_view1 = (WebView) findViewById(R.id.webView);
				web_view1.loadUrl(getMapUrl(type));
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogWrapper.d(LOG_TAG, "onPause");

		isResumed = false;

		/** ボタンのクリック有効フラグをTrueにします */
		buttonValidFlag = true;

		//余分に更新処理が走らない用に設定を解除しておく
		location_manager.removeUpdates(gps_location_listener);
		// Both listeners are removed so that no fix arrives while paused; onResume registers them
		// again.
		location_manager.removeUpdates(network_location_listener);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Clearing loaded_map makes the map reload on return. For AR walk that happens in
		// onResume; for the other types it happens on the next location fix.
		LogWrapper.d(LOG_TAG, "onStop");

		// マップ未表示に変更
		loaded_map = false;
	}

	/**
	 * Intentパラメータを取得します
	 * @param intent Intent
	 */
	private void getIntentParameter(Intent intent)
	{
		// getExtras is dereferenced directly, so the activity must be started with extras. A
		// missing type key yields 0, which is TYPE_COURSE. The id extra is read only for the spot
		// and course types.
		Bundle ext = intent.getExtras();
		this.type = ext.getInt(INTENT_TYPE);
		ParcelableLocation parcelable_location = (ParcelableLocation) ext.get(INTENT_LOCATION);
		if (parcelable_location != null)
		{
			this.device_location = parcelable_location.location;
		}

		if (this.type == TYPE_SPOT)
		{
			this.spot_id = ext.getString(INTENT_ID);
		}
		else if(this.type == TYPE_COURSE)
		{
			this.course_id = ext.getString(INTENT_ID);
		}
	}

	/**
	 * タイトルバーのボタン表示をON/OFFにします
	 * 
	 * @param left_title
	 *            ボタンに表示する文字
	 * @param visible
	 *            表示/非表示指定。trueなら表示。
	 */
	private void setTitleButton(String left_title, boolean visible)
	{
		// The button is given its text in both cases; with visible false it is removed from the
		// layout (GONE) rather than only hidden.
		Button btnLeft = (Button) findViewById(R.id.titleButton);
		btnLeft.setText(left_title);
		if (visible)
		{
			btnLeft.setVisibility(Button.VISIBLE);
		}
		else
		{
			btnLeft.setVisibility(Button.GONE);
		}
	}

	/**
	 * タイトルバーに文字列を表示します
	 * 
	 * @param title
	 *            タイトルに表示する文字
	 */
	private void setTitle(String title)
	{
		final TextView textTitle = (TextView) findViewById(R.id.customtitle);
		textTitle.setText(title);
	}


	/**
	 * タイトルバーボタン押下時イベント
	 * 
	 * @param v 押下されたView
	 */
	public void onClickTitleButton(View v)
	{
		// The flag stays false after the tap, so further taps are ignored until the activity
		// resumes. FLAG_ACTIVITY_CLEAR_TOP returns to an existing TopActivity and removes the
		// activities above it, and finish closes this one as well.
		if (buttonValidFlag){
			/** ボタンのクリック有効フラグをFalseにします(クリック押下時) */
			buttonValidFlag = false;

			// Topに戻る
			final Intent intent = new Intent(this, TopActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("exit", false);
			startActivity(intent);

			finish();
		}
	}

	@Override
	public void startupExternalBrowser(String url) {
	}

	@Override
	public void setTargetSpot(final String spotId) {
		// ページからの呼び出しはJavaBridgeスレッドで届くため、UIスレッドで呼び直す
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setTargetSpot(spotId);
				}
			});
			return;
		}
		// The rest runs only on the UI thread, where the dialogs and the WebView may be touched.
		LogWrapper.d(LOG_TAG, "setTargetSpot(" + spotId + ")");

		// Only one destination dialog at a time: the flag is cleared here and set again when the
		// dialog is dismissed or the fetch fails.
		if (buttonValidFlag) {
			/** ボタンのクリック有効フラグをFalseにします */
			buttonValidFlag = false;

			final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LogWrapper.d(LOG_TAG, "onClickGoal positive");

					// Reads the navigation state for the active organization. Any stored value is
					// overwritten with "1", so afterwards navigationState is either null or "1".
					String navigationState = null;
					EnvironmentDataHelper environmentDataHelper = new EnvironmentDataHelper();
					String environmentKey = environmentDataHelper.getActiveOrganizationId();

					ArWalkDataHelper arWalkDataHelper = new ArWalkDataHelper();
					navigationState = arWalkDataHelper.getNavigationState(environmentKey);
					if (navigationState != null) {
						arWalkDataHelper.setNavigationState(environmentKey, "1");
						navigationState = "1";
					}

					// The chosen spot is saved as the target for every type; only the page update
					// below is limited to AR walk.
					saveTargetSpot(spotId);

					// Given the state above, this holds whenever the type is AR walk.
					if (TYPE_ARWALK == type && (navigationState == null || (navigationState != null
							&& navigationState.equals("1")))) {
						WebView webView = (WebView) findViewById(R.id.webView);

						// The id is placed in the script unquoted, so it reaches the page as a
						// literal; for example id 12 becomes changeTargetSpot(12).
						String request = "javascript:changeTargetSpot(" + spotId + ")";
						webView.loadUrl(request);
					}
				}
			};

			final EnvironmentDataHelper environmentDataHelper = new EnvironmentDataHelper();
			final String environmentKey = environmentDataHelper.getActiveOrganizationId();
			final SpotDataHelper helper = new SpotDataHelper();
			// Looks for the spot in local data first; a network fetch is made only when this
			// returns null.
			final SpotData spotData = helper.getDetail(environmentKey, spotId);

			if (spotData == null) {
				// スポット情報が無いので、SpotInfoTaskで取得する
				SpotInfoTask task = new SpotInfoTask(this, new IAsyncTaskListener() {

					@Override
					public void onFinishedTask(String result) {
						if ("SUCCESS".equals(result)) {
							// After a successful task the spot is read again from the same helper,
							// on the expectation that the task has stored it locally.
							SpotData spotData = helper.getDetail(environmentKey, spotId);
							AlertDialog dialog = DialogFactory.createDestination(MapWebViewActivity.this, spotData.title, positiveListener, null);

							dialog.setOnDismissListener(new OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface arg0) {
									buttonValidFlag = true;
								}
							});

							dialog.show();
						} else {
							TaskDialog.showAlert(MapWebViewActivity.this, result);
							// On failure no dialog is shown, so the flag has to be re-enabled
							// here.
							buttonValidFlag = true;
						}
					}
				});

				task.setSpotId(spotId);
				task.execute();

				return;
			}

			// Dismissal by any route, whether positive, negative or back, re-enables the flag.
			AlertDialog dialog = DialogFactory.createDestination(this, spotData.title, positiveListener, null);
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					buttonValidFlag = true;
				}
			});

			dialog.show();
		}
	}

	@Override
	public void gotoSpotInfo(final String spotId) {
		// ページからの呼び出しはJavaBridgeスレッドで届くため、UIスレッドで呼び直す
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gotoSpotInfo(spotId);
				}
			});
			return;
		}
		/** ボタンのクリック有効フラグをFalseにします */
		if (buttonValidFlag) {
			buttonValidFlag = false;
		} else {
			return;
		}

		SpotInfoTask task = new SpotInfoTask(this, new IAsyncTaskListener() {

			@Override
			public void onFinishedTask(String result) {
				if ("SUCCESS".equals(result)) {
					// 詳細画面表示時リスナーを設定している場合、詳細画面の表示をONにする。
					if (goto_spotdetail_listener != null) {
						// The registered listener is notified before the spot detail activity
						// starts.
						goto_spotdetail_listener.onGotoSpotDetail();
					}

					Intent intent = new Intent(getApplicationContext(),SpotInfoTabActivity.class);
					intent.putExtra("intent_parent", 4);
					intent.putExtra("spot_id", spotId);
					startActivity(intent);
				} else {
					TaskDialog.showAlert(MapWebViewActivity.this, result);
				}

				// Re-enabled on both success and failure, once the task result has been handled.
				buttonValidFlag = true;
			}
		});

		task.setSpotId(spotId);
		task.execute();
	}

	/**
	 * URLが地図サーバーのもの(スキーム・ホスト・ポートが同じ)か否かを返します。
	 *
	 * @param url URL又はオリジン
	 * @return 地図サーバーのものならtrue
	 */
	private boolean isMapServer(String url) {
		String base = getString(getString(R.string.http_connect).equals("ON") ? R.string.api_base_url : R.string.api_dummy);
		Uri server = Uri.parse(base);
		Uri target = Uri.parse(url);
		return server.getScheme().equals(target.getScheme()) && server.getHost().equals(target.getHost())
				&& server.getPort() == target.getPort();
	}

	/**
	 * 次の目的地となるスポットIDを保存します。
	 *
	 * @param spotId
	 *            次の目的地となるスポットID
	 */
	private void saveTargetSpot(String spotId) {
		// 保存処理
		EnvironmentDataHelper environmentDataHelper = new EnvironmentDataHelper();
		// The target spot is stored under the active organization's id, the same key used for the
		// navigation state.
		String environmentKey = environmentDataHelper.getActiveOrganizationId();

		ArWalkDataHelper arWalkDataHelper = new ArWalkDataHelper();
		arWalkDataHelper.setTargetSpotId(environmentKey, spotId);
	}

	/**
	 * Locationが変更された時の処理を行う。
	 * 
	 * @param location 現在地情報
	 */
	public void changeLocation(Location location)
	{
		// A null location is ignored, and the stored location is kept. Outside the resumed state
		// only the location is updated; the map reload waits for onResume or a later fix.
		if( location != null )
		{
			device_location = location;
			LogWrapper.d(LOG_TAG, "changeLocation");
			if( isResumed )
			{
				// 地図未表示の場合は、表示します
				if (!loaded_map)
				{
					WebView webView = (WebView) findViewById(R.id.webView);
					String url = getMapUrl(type);
					LogWrapper.d(LOG_TAG, "MAP URL:" + url);

					webView.loadUrl(url);
				}
			}
		}
	}
	
	/**
	 * AR絞込条件を設定します
	 * 
	 * @param categoryIdList
	 *            カテゴリIDリスト
	 * @param spotConditionsList
	 *            絞込条件リスト
	 */
	public void setSearchCategory(ArrayList<String> categoryIdList, ArrayList<String> spotConditionsList)
	{
		// The map is not reloaded here; clearing loaded_map makes the next resume or location fix
		// build a new URL that includes these filters.
		this.category_id_list = categoryIdList;
		this.spot_conditions_list = spotConditionsList;

		loaded_map = false;
	}

	/**
	 * ゴール地点となるスポットIDを設定します。
	 * 
	 * @param destinationSpotId
	 *            ゴール地点となるスポットID
	 */
	public void setGoalSpotId(String destinationSpotId){
		// Only clears loaded_map, which forces the next resume or location fix to reload the map.
		loaded_map = false;
	}

	/**
	 * スポット詳細画面表示へ遷移時のリスナーを設定します。
	 * 
	 * @param listener 詳細画面表示へ遷移時のリスナー
	 */
	public void setGotoSpotDetailListener(IGotoSpotDetailListener listener){
		this.goto_spotdetail_listener = listener;
	}

	/**
	 * 表示種類に該当する地図表示URLを取得します
	 * @return 地図表示URL
	 */
	private String getMapUrl(int type)
	{
		// Each builder returns "" when there is no location, and so does an unknown type. Only a
		// non-empty result sets loaded_map; this is the one place the flag becomes true.
		String url = "";

		if(TYPE_SPOT == type){
			// スポット詳細のMAP表示
			url = getSpotUrl();
		}else if(type == TYPE_COURSE){
			// コース詳細のMAP表示
			url = getCourseUrl();
		}else if(TYPE_ARWALK == type){
			// ARWalk画面 俯瞰地図表示
			url = getArWlakUrl();
		}else if(TYPE_MARKERPOINT == type){
			// マーカーポイントマップ表示
			url = getMarkerPointUrl();
		}

		if(!url.equals("")){
			loaded_map = true;
		}

		return url;
	}

	/**
	 * スポット表示用の地図URLを取得します
	 * @return 地図URL
	 */
	private String getSpotUrl()
	{
		String url = "";

		// A missing location is only logged; the empty result keeps the map unloaded until a fix
		// arrives.
		if( device_location == null )
		{
			LogWrapper.w(LOG_TAG, "location info is null.");
		}
		else
		{
			double latitude = device_location.getLatitude();
			double longitude = device_location.getLongitude();
			url = MapRequestFactory.createSpotRequestUrl(getApplicationContext(), latitude, longitude, spot_id);
		}

		return url;
	}

	/**
	 * コース表示用の地図URLを取得します
	 * @return 地図URL
	 */
	private String getCourseUrl()
	{
		String url = "";

		if( device_location == null )
		{
			LogWrapper.w(LOG_TAG, "location info is null.");
		}
		else
		{
			double latitude = device_location.getLatitude();
			double longitude = device_location.getLongitude();
			url = MapRequestFactory.createCourseRequestUrl(getApplicationContext(), latitude, longitude, course_id);
		}

		return url;
	}

	/**
	 * ARWalk表示用の地図URLを取得します
	 * @return 地図URL
	 */
	private String getArWlakUrl()
	{
		String url = "";
		if( device_location == null )
		{
			LogWrapper.d(LOG_TAG, "location info is null.");
		}
		else
		{
			double latitude = device_location.getLatitude();
			double longitude = device_location.getLongitude();

			// Empty filter lists are normalized to null before the request is built, and the
			// fields themselves are changed, so an empty category list stays null afterwards.
			if(category_id_list != null && category_id_list.size() == 0)
			{
				LogWrapper.d(LOG_TAG, "category_id_list is null.");
				category_id_list = null;
			}

			if(spot_conditions_list != null && spot_conditions_list.size() == 0)
			{
				LogWrapper.d(LOG_TAG, "spot_conditions_list is null.");
				spot_conditions_list = null;
			}

			url = MapRequestFactory.createArWalkRequestUrl(getApplicationContext(), latitude, longitude, category_id_list, spot_conditions_list);
		}

		return url;
	}

	/**
	 * マーカーポイント表示用の地図URLを取得します
	 * @return 地図URL
	 */
	private String getMarkerPointUrl()
	{
		String url = "";

		if( device_location == null )
		{
			LogWrapper.w(LOG_TAG, "location info is null.");
		}
		else
		{
			double latitude = device_location.getLatitude();
			double longitude = device_location.getLongitude();
			url = MapRequestFactory.createMarkerPointRequestUrl(getApplicationContext(), latitude, longitude);
		}

		return url;

	}

	/**
	 * GPS情報リスナー
	 */
	private LocationListener gps_location_listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// A null fix is only logged here; outside demo mode it is still assigned below.
			if( location != null )
			{
				LogWrapper.d(LOG_TAG, "onLocationChanged(Prv):" + location.getProvider());
				LogWrapper.d(LOG_TAG, "onLocationChanged(Alt):" + location.getAltitude());
				LogWrapper.d(LOG_TAG, "onLocationChanged(Lat):" + location.getLatitude());
				LogWrapper.d(LOG_TAG, "onLocationChanged(Lon):" + location.getLongitude());
			}
			else
			{
				LogWrapper.d(LOG_TAG, "onLocationChanged: location is null");
			}

			//動作確認用のダミー位置情報を設定する。
			if(DEMO_GPSVALUE_MODE){
				// Demo mode replaces every real fix with the fixed dummy point.
				device_location = createDummyLocation();
			}else{
				//GPSから取得した値を設定する。
				device_location = location;
			}

			// 地図未表示の場合は、表示します
			if (!loaded_map) {
				// Loads the map once per loaded_map cycle, and not on every fix. The listener is
				// registered only while resumed.
				WebView webView = (WebView) findViewById(R.id.webView);
				webView.loadUrl(getMapUrl(type));
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * ネットワーク情報リスナー
	 */
	private LocationListener network_location_listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if( location != null )
			{
				// The first fix is always taken, and a later one only if it comes from the same
				// provider as the stored location.
				if (device_location == null) {
					// 座標を初回セットする。
					device_location = location;
				} else if (device_location.getProvider().equals(location.getProvider())) {
					// 同じ種類の提供元からの場合、値を変更.NETWORK_PROVIDERからNETWORK_PROVIDERの時は変更してOK
					device_location = location;
				}

				// 最後に取得した位置情報から1分以上経っている場合は更新する。
				if( device_location.getTime() + THRESHOLD_NON_GPS_TIME < location.getTime() ){
					device_location = location;
				}

				LogWrapper.d(LOG_TAG, "onLocationChanged(Prv):" + location.getProvider());
				LogWrapper.d(LOG_TAG, "onLocationChanged(Alt):" + location.getAltitude());
				LogWrapper.d(LOG_TAG, "onLocationChanged(Lat):" + location.getLatitude());
				LogWrapper.d(LOG_TAG, "onLocationChanged(Lon):" + location.getLongitude());
			}
			else
			{
				LogWrapper.d(LOG_TAG, "onLocationChanged: location is null");
			}

			//動作確認用のダミー位置情報を設定する。
			if(DEMO_GPSVALUE_MODE){
				device_location = createDummyLocation();
			}else{
				//取得した値を設定する。
				device_location = location;
			}
			// 地図未表示の場合は、表示します
			if (!loaded_map) {
				WebView webView = (WebView) findViewById(R.id.webView);
				webView.loadUrl(getMapUrl(type));
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * ダミー地点の取得
	 */
	private Location createDummyLocation() {
		// The provider name is "Dummy Location", the altitude is 0, and no time is set, so getTime
		// stays at its default.
		Location gpsLoc = new Location("Dummy Location");
		double latitude, longitude;

		gpsLoc.setAltitude(0);
		latitude = 26.335033416748047;
		longitude = 127.79944610595703;

		gpsLoc.setLatitude(latitude);
		gpsLoc.setLongitude(longitude);

		return gpsLoc;
	}
}
