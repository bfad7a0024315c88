/*
 * Hosts a two-tab screen for one stamp rally course: a sheet tab that runs StampSheetActivity, and
 * a map tab whose content depends on the course type. onCreate reads the course id and a parent
 * marker from the launching intent, builds the tabs and sets a custom title bar. The title bar's
 * one button returns to the top screen when the screen was opened from the list, and goes to the
 * stamp list otherwise. buttonValidForTask gates that button: onResume enables it, a tap clears
 * it, and it is restored when the stamp list load finishes.
 */
package jp.co.jaltavik.bizar.walkar.ui.stamp;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.StampRallyDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CourseData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.task.CourseListTask;
import jp.co.jaltavik.bizar.walkar.task.IAsyncTaskListener;
import jp.co.jaltavik.bizar.walkar.task.util.TaskDialog;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.map.MapImageViewActivity;
import jp.co.jaltavik.bizar.walkar.ui.map.MapWebViewActivity;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * スタンプラリータブ制御アクティビティクラス.
 */
@SuppressWarnings("deprecation")
public class StampTabActivity extends TabActivity implements TabHost.OnTabChangeListener {
    /** インテントID. */
    public static final String INTENT_ID = "ID";
    /**
     * Extra key for the parent marker; the two values below record whether the screen was opened
     * from the stamp list or from the top screen.
     */
    public static final String INTENT_PARENT = "intent_parent";
    public static final int INTENT_FROM_LIST = 1;
    public static final int INTENT_FROM_TOP = 2;

    /** ログタグ. */
    private static final String LOG_TAG = "StampTabActivity";

    /** タブ切り替え用タグ. */
    private static final String TAB_HOST_TAG_SHEET = "StampSheet";
    private static final String TAB_HOST_TAG_MAP = "CourseMap";

    /** タブホスト. */
    TabHost tabHost = null;
    /**
     * Course id from the intent, passed to both tabs and used for the course lookup.
     */
    private String mCourseId = "";
    /**
     * Stays 0 until the intent is read; any value other than INTENT_FROM_LIST, a missing extra
     * included, gives the stamp-list button.
     */
    private int mParentId = 0;

    /**
     *  Buttons may be invalid temporarily in order to prevent the duplication of processes.
     */
    private boolean buttonValidForTask = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android throws if a window feature is requested after setContentView, so this comes
        // first, and the custom title layout is set with setFeatureInt after the content.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_custom_tab);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_button);

        // This resolves to the private setTitle(String) below, which writes the custom title
        // TextView, so it needs the title layout set just above.
        setTitle(getResources().getString(R.string.title_activity_stamp_sheet));
        // 2.【処理】インテントの取得.
        getIntentParameter(getIntent());

        // The factory gets the application context before the tabs are built, and building them
        // includes the course lookup in setStampMap.
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        databaseFactory.setContext(getApplicationContext());

        // 3.【UI】タブコントローラの作成.
        tabHost = getTabHost();
        // Tabs are cleared before the two are added, so index 0 is always the sheet tab.
        tabHost.clearAllTabs();
        createTabView();

        // 遷移元に応じたタイトルボタンの設定
        if (INTENT_FROM_LIST == mParentId) {
            this.setTitleButton(getResources().getString(R.string.button_text_top), true);
        } else {
            this.setTitleButton(getResources().getString(R.string.button_text_stamp_list), true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        databaseFactory.setContext(getApplicationContext());

        if (CheckLocale.changedLanguage(this)) {
            // 言語設定が変更された場合はアプリを終了する
            DialogFactory.showChangeLangageAndAppFinish(this);
        }

        // Title button taps are accepted only from here on, since onCreate leaves the flag false;
        // returning to this screen also re-enables it.
        buttonValidForTask = true;
    }

    /**
     * インテントパラメーターの取得.
     *
     * @param intent
     *            インテント
     */
    private void getIntentParameter(final Intent intent) {
        // 1.【処理】パラメータを取得する.
        Bundle extras = intent.getExtras();

        // Bundle.getInt returns 0 when the key is absent, and the title-button logic treats 0 as
        // not opened from the list.
        mParentId = extras.getInt(INTENT_PARENT);

        // 2.【処理】コースIDを取得する.
        mCourseId = extras.getString(INTENT_ID);
    }

    /**
     * タブビューの作成.
     */
    private void createTabView() {
        TabWidget tabWidget = getTabWidget();
        // 2.追加タブの追加
        setStampRallyTab();
        tabWidget.setVisibility(View.VISIBLE);
        // The listener is attached only after this selection, so it does not reach onTabChanged;
        // onCreate sets the title itself.
        tabHost.setCurrentTab(0);
        tabHost.setOnTabChangedListener(this);
    }

    /**
     * スタンプラリーのタブの作成.
     */
    private void setStampRallyTab() {
        // Sheet first, then map; onTabChanged treats every tag other than the sheet tag as the
        // map.
        setStampSheetTab();
        setStampMap();
    }

    /**
     * スタンプシートタブの作成.
     */
    private void setStampSheetTab() {
        TabHost.TabSpec stamp_sheet_tab = tabHost.newTabSpec(TAB_HOST_TAG_SHEET);
        // タブ要素のウィジェットの背景色を透過にする
        View tab_view = View.inflate(getApplication(), R.layout.layout_tabview, null);
        tab_view.setBackgroundColor(Color.TRANSPARENT);
        TextView text = (TextView) tab_view.findViewById(R.id.tabViewText);
        text.setText(getString(R.string.tab_title_text_stamp_sheet));
        text.setBackgroundResource(R.xml.tabcontent_bg);
        text.setTextColor(Color.parseColor(getString(R.color.TabTextColor)));
        stamp_sheet_tab.setIndicator(tab_view);
        // The sheet activity receives only the course id.
        Intent intent = new Intent().setClass(this, StampSheetActivity.class);
        intent.putExtra(INTENT_ID, mCourseId);
        stamp_sheet_tab.setContent(intent);
        tabHost.addTab(stamp_sheet_tab);
    }

    /**
     * スタンプマップ.
     */
    private void setStampMap() {
        TabHost.TabSpec course_map_tab = tabHost.newTabSpec(TAB_HOST_TAG_MAP);
        // タブ要素のウィジェットの背景色を透過にする
        View tab_view = View.inflate(getApplication(), R.layout.layout_tabview, null);
        tab_view.setBackgroundColor(Color.TRANSPARENT);
        TextView text = (TextView) tab_view.findViewById(R.id.tabViewText);
        text.setText(getString(R.string.tab_title_text_course_map));
        text.setBackgroundResource(R.xml.tabcontent_bg);
        text.setTextColor(Color.parseColor(getString(R.color.TabTextColor)));
        course_map_tab.setIndicator(tab_view);

        EnvironmentDataHelper environment = new EnvironmentDataHelper();
        String orgId = environment.getActiveOrganizationId();
        StampRallyDataHelper helper = new StampRallyDataHelper();
        CourseData course = helper.getCourse(orgId, mCourseId);

        // With no course found, the map tab is never added and the host shows only the sheet tab.
        if (null == course) {
            LogWrapper.d(LOG_TAG, "course is null.");
        } else {
            // イメージマップかチェックする
            // イメージマップの場合は画像を表示、違う場合はウェブページを表示する.
            boolean isImageMap = false;
            // course_type 2 selects an image map passed by file path; every other type opens the
            // web view with type 0 and the course id.
            if (course.course_type == 2) {
                isImageMap = true;
            }

            if (isImageMap) {
                Intent intent = new Intent().setClass(this, MapImageViewActivity.class);
                intent.putExtra("path", course.course_map_image);
                course_map_tab.setContent(intent);
                tabHost.addTab(course_map_tab);
            } else {
                Intent intent = new Intent().setClass(this, MapWebViewActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("id", mCourseId);
                course_map_tab.setContent(intent);

                tabHost.addTab(course_map_tab);
            }
        }
    }

    /**
     * タブが押されたときの遷移先処理.
     */
    @Override
    public void onTabChanged(String tabId) {
        // Both branches choose the same button text from the parent marker; only the title string
        // differs between the tabs.
        if (TAB_HOST_TAG_SHEET.equals(tabId)) {
            // 【画面タイトル設定】
            setTitle(getResources().getString(R.string.title_activity_stamp_sheet));
            if (INTENT_FROM_LIST == mParentId) {
                this.setTitleButton(getResources().getString(R.string.button_text_top), true);
            } else {
                this.setTitleButton(getResources().getString(R.string.button_text_stamp_list), true);
            }
        } else {
            setTitle(getResources().getString(R.string.title_activity_stamp_map));
            if (INTENT_FROM_LIST == mParentId) {
                this.setTitleButton(getResources().getString(R.string.button_text_top), true);
            } else {
                this.setTitleButton(getResources().getString(R.string.button_text_stamp_list), true);
            }
        }
    }


    public void onClickTitleButton(View v) {
        // Taps are ignored while the flag is false, so a second tap during the list load cannot
        // start another task or another navigation.
        if (buttonValidForTask) {
            buttonValidForTask = false;

            if (INTENT_FROM_LIST == mParentId) {
                goToTop();
            } else {
                goToStampList();
            }
        }
    }

    private void goToStampList() {
        // The flag is reset only in this callback, after success and failure alike, so the button
        // stays disabled while CourseListTask runs.
        CourseListTask task = new CourseListTask(StampTabActivity.this, new IAsyncTaskListener() {

            @Override
            public void onFinishedTask(String resultCode) {
                if ("SUCCESS".equals(resultCode)) {

                    Intent i = new Intent(StampTabActivity.this, StampListActivity.class);
                    // Passes INTENT_FROM_LIST under the same key as INTENT_PARENT.
                    i.putExtra("intent_parent", INTENT_FROM_LIST);
                    startActivity(i);
                } else {
                    // On failure the result code is shown in an alert and the screen stays here.
                    TaskDialog.showAlert(StampTabActivity.this, resultCode);
                }

                buttonValidForTask = true;
            }
        });

        task.execute(new String[0]);
    }


    private void goToTop() {
        // TOP画面に戻る（TOPアクティビティ以外を終了）
        Intent intent = new Intent(this, TopActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing TopActivity in the task and closes the
        // activities above it, and finish closes this one as well; buttonValidForTask is not reset
        // on this path.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("exit", false);
        startActivity(intent);
        finish();
    }


    private void setTitleButton(String string, boolean visible) {
        // Looks up the button in the custom title layout on each call; visible false would hide it
        // with GONE, but every call here passes true.
        Button button = (Button) this.findViewById(R.id.titleButton);
        button.setText(string);

        if (visible) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void setTitle(String text) {
        // Overloads Activity.setTitle with a String parameter, so String arguments in this class
        // reach this method and set the custom title TextView.
        TextView textView = (TextView) findViewById(R.id.customtitle);
        textView.setText(text);
    }
}
