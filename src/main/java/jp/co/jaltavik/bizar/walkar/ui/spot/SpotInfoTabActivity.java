/*
 * Hosts two tabs for one spot, a detail screen and a map screen, and both receive the spot id read
 * from the launching intent. onCreate installs the custom title bar and passes the application
 * context to the database factory. It then reads the id and only after that builds the tabs,
 * because each tab's intent copies the id. onTabChanged swaps the title text whenever the user
 * switches tabs. buttonValidFlag gates the title button so a quick double tap starts TopActivity
 * once, and onResume and onPause set it back to true.
 */
package jp.co.jaltavik.bizar.walkar.ui.spot;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.map.MapWebViewActivity;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * スポット詳細＆地図　表示Activity
 * TabActivityとして呼ばれる
 */

public class SpotInfoTabActivity extends TabActivity implements TabHost.OnTabChangeListener {
	/**
	 * Log tag used for the LogWrapper calls in onResume and onPause.
	 */
	private static final String TAG = "SpotInfoTabActivity";

    // 呼び出し元のIntent分岐番号
    public static final int INTENT_FROM_OTHER = 0;		// その他
    public static final int INTENT_FROM_LIST  = 1;      // スポットリスト
    public static final int INTENT_FROM_STAMP = 2;		// スタンプリスト
    public static final int INTENT_FROM_INFO  = 3;		// キャプション詳細表示
    public static final int INTENT_FROM_MAP   = 4;		// マップ

    // Intent⇔呼び出し元の 共通のキー
    /** 呼び出し元 */
	public static final String INTENT_PARENT = "intent_parent";
    /** スポットID */
    public static final String INTENT_SPOT_ID = "spot_id";

    // タブホスト
	TabHost tabHost = null;

    /** スポットID */
    private String id = null;

	//タブの画面
	private static final String TAB_ID_DETAIL = "detail";
    /**
     * onTabChanged compares tab ids only against TAB_ID_DETAIL, so any other id, including this
     * one, gets the map title.
     */
    private static final String TAB_ID_MAP = "map";

    /** ボタンの処理を有効にするフラグ */
    private boolean buttonValidFlag = true;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		 
	   /**
		* カスタムタイトルの設定
		*/
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    // requestWindowFeature above must run before setContentView, since Android rejects window
	    // features requested after content is set. setFeatureInt then attaches the custom title
	    // layout, and setTitle and setTitleButton can find their views only after it.
	    setContentView(R.layout.activity_custom_tab);	    	
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_button);

	    //タイトル設定
	    setTitle(getResources().getString(R.string.title_activity_spot_info));
	    //タイトルボタンテキスト設定
	    setTitleButton(getResources().getString(R.string.button_text_top), true);

	    //データーベースインスタンス生成
		DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
	    //アプリケーションコンテキストをセットする
		Context context = getApplicationContext();
		// The same setup runs again in onResume, so the shared factory is handed the application
		// context each time this screen returns to the front.
		databaseFactory.setContext(context);

	    //タブホスト取得
	    tabHost = getTabHost();
	    
	    //Intentのパラメータ取得
	    getIntentParameter(getIntent());
	    // Must follow getIntentParameter, because both tab intents copy the id field, which is
	    // still null before it is read.
	    createTabView();
	}

	@Override
	public void onResume(){
	    super.onResume();
	    LogWrapper.d(TAG,"onResume");

	    //データーベースインスタンス生成
		DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
	    //アプリケーションコンテキストをセットする
		Context context = getApplicationContext();
		databaseFactory.setContext(context);

		//タイトルボタンを有効に
		buttonValidFlag = true;

		// 言語が変更されているかチェックします
    	if(CheckLocale.changedLanguage(this)){
    		// 言語が変更されている場合は、ダイアログを表示して終了します
    		DialogFactory.showChangeLangageAndAppFinish(this);
    		// Returning here skips the GPS check, so at most one of the two dialogs is shown per
    		// resume.
    		return;
    	}

    	// Reached only when the language check did not return true; a false result from the GPS
    	// helper shows the dialog and ends onResume.
    	if (!Util.getGpsService(this)) {
    		DialogFactory.showGpsOffAndGotoTop(this);
    		return;
    	}
	}

	/**
	 * Pauseイベント
	 */
	@Override
	public void onPause(){
		super.onPause();

		// The flag is also set to true on pause, so the title button works again once the screen
		// comes back.
		LogWrapper.d(TAG,"onPause");

		//タイトルボタンを有効に
		buttonValidFlag = true;
	}
	
    /**
	 * カスタムタイトル用ボタン設定
	 * 
	 * @param btnString　ボタンのテキスト
	 * @param visibleFlag true:表示 false:非表示
	 */
	private void setTitleButton(String btnString, boolean visibleFlag) {
		// Works only after the custom title layout is attached in onCreate. GONE rather than
		// INVISIBLE also frees the button's space in the title bar.
		Button titleBtn = (Button) findViewById(R.id.titleButton);
		titleBtn.setText(btnString);

		if (visibleFlag) {
			titleBtn.setVisibility(View.VISIBLE);
		}else{
			titleBtn.setVisibility(View.GONE);
		}	
	}
	
	/**
	 * カスタムタイトル用タイトル設定
	 * 
	 * @param titleString　設定する文字列
	 */
	private void setTitle(String titleString){
		// Activity's own setTitle takes a CharSequence; a String argument resolves to this more
		// specific overload, so the text goes into the custom title TextView instead.
		TextView title = (TextView)findViewById(R.id.customtitle);
		title.setText(titleString);
	}
    
	/**
	 * タイトルボタン押下
	 * topに戻ります
	 * 
	 * @param view View
	 */
	public void onClickTitleButton(View view) {
		// The flag is cleared before the intent is started, so a second tap that arrives before
		// finish takes effect does nothing.
		if(buttonValidFlag){
	    	//タイトルボタンの連打制御
			buttonValidFlag = false;
			Intent intent = new Intent(this, TopActivity.class);
			// CLEAR_TOP removes activities above an existing TopActivity in the task. The "exit"
			// extra is false, and finish then closes this screen as well.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("exit", false);
	        startActivity(intent);
	        finish();
		}
	}
	
    /**
     * 引数からのパラメータを取得
     * @param intent Intent
     */
    private void getIntentParameter(Intent intent) {

    	Bundle extras = intent.getExtras();
		// Whatever this returns, null included, is forwarded unchanged to both tabs.
		id = extras.getString(INTENT_SPOT_ID);

	}
	
	/**
	 * タブを生成
	 */
	private void createTabView() {
	    //タブホストを表示状態にする
	    TabWidget tabWidget = getTabWidget();
	    tabWidget.setVisibility(View.VISIBLE);

	    //スポット関連
	    setSpotInfoTab();

	    //初期表示タブ設定 
	    tabHost.setCurrentTab(0);
	    //タブ切替Listener登録
	    tabHost.setOnTabChangedListener(this);
	}

	/**
	 * スポット詳細&スポットマップ設定
	 */
	private void setSpotInfoTab() {
	    //設定するタブコンテンツを設定 各タブとのデータやりとりは、intentで行う
	    setSpotInfomationTab();
	    // Tabs are indexed in the order they are added: detail becomes 0 and map becomes 1, so
	    // setCurrentTab(0) in createTabView opens the detail tab.
	    setSpotMap();
	}

	/**
	 * スポット詳細タブ設定
	 */
	private void setSpotInfomationTab() {
	    TabHost.TabSpec spec = tabHost.newTabSpec(TAB_ID_DETAIL);

	    //TabSpecに設定するビュー作成
	    View view = View.inflate(getApplication(), R.layout.layout_tabview, null);
	    // Alpha 0 makes the indicator's root view fully transparent, so only the TextView's
	    // background shows.
	    view.setBackgroundColor(0x00000000); //指定色：透明
	    TextView tabTextView = (TextView)view.findViewById(R.id.tabViewText);
	    tabTextView.setText(getString(R.string.tab_title_text_spot_detail));
	    tabTextView.setBackgroundResource(R.xml.tabcontent_bg);
		// The color resource is read as a string and parsed; Color.parseColor throws
		// IllegalArgumentException for text it cannot parse.
		tabTextView.setTextColor(Color.parseColor(getString(R.color.TabTextColor)));

	    spec.setIndicator(view);
		Intent intent = new Intent().setClass(this, SpotInfoActivity.class);
	    //IDを渡す
		intent.putExtra("ID",id);
	    // The detail activity receives the id under the upper-case key "ID".
	    spec.setContent(intent);

	    //TabSpecを適応
	    tabHost.addTab(spec);
	}

	/**
	 * スポットマップタブ設定
	 */
	private void setSpotMap() {
	    TabHost.TabSpec spec = tabHost.newTabSpec(TAB_ID_MAP);
	    //TabSpecに設定するビュー作成
	    View view = View.inflate(getApplication(), R.layout.layout_tabview, null);
	    view.setBackgroundColor(0x00000000);  //指定色：透明
	    TextView tabTextView = (TextView)view.findViewById(R.id.tabViewText);
	    tabTextView.setText(getString(R.string.tab_title_text_spot_map));
	    tabTextView.setBackgroundResource(R.xml.tabcontent_bg);
		tabTextView.setTextColor(Color.parseColor(getString(R.color.TabTextColor)));

	    spec.setIndicator(view);
		Intent intent = new Intent().setClass(this, MapWebViewActivity.class);
	    //表示種別を渡す
		intent.putExtra("type",1);
	    //IDを渡す
		intent.putExtra("id",id);
	    // The map tab gets the same id under lower-case "id", plus an int extra "type" set to 1.
	    spec.setContent(intent);

	    //TabSpecを適応
	    tabHost.addTab(spec);
	}

	/*
	 * タブを変更する
	 */
	@Override
	public void onTabChanged(String tabId) {	
		//タイトル設定を変更する
		if(TAB_ID_DETAIL.equals(tabId)){
			//スポット詳細画面
		    setTitle(getResources().getString(R.string.title_activity_spot_info));
		}else{
			//マップ
		    setTitle(getResources().getString(R.string.title_activity_spot_info_map));
		}
	}
}
