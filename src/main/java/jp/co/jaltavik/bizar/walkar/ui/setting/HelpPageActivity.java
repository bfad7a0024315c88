/*
 * Shows a web page in a WebView, with the page's title, URL and type taken from intent extras, and
 * also runs the first-launch flow. When the first-launch flag is set, the OK button is shown and
 * the top button is hidden. OK on the terms page runs EnduserIdTask; on "SUCCESS" it records
 * key_term, stores the issued user ID, and restarts this activity as the tutorial page. OK on the
 * tutorial records key_tutorial and opens TopActivity. buttonValidFlag is set true in onResume,
 * and each click handler clears it so that repeated taps are ignored until it is re-enabled.
 */
package jp.co.jaltavik.bizar.walkar.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.task.EnduserIdTask;
import jp.co.jaltavik.bizar.walkar.task.IAsyncTaskListener;
import jp.co.jaltavik.bizar.walkar.task.util.TaskDialog;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class HelpPageActivity extends Activity {

	private static final String TAG = "HelpPageActivity";

	/**
	 * Values for INTENT_PAGE_TYPE; only PAGE_TERMS and PAGE_TUTORIAL change the OK button's text
	 * and behaviour.
	 */
	public static final int PAGE_TERMS = 1;    //表示ページ種別
	public static final int PAGE_TUTORIAL = 2;
	public static final int PAGE_HELP = 3;
	public static final int PAGE_QA = 4;

	/**
	 * Extra keys that callers must use when they start this activity.
	 */
	public static final String INTENT_PAGE_TITLE = "title";	//http遷移画面に遷移するインテント
	public static final String INTENT_URL = "url";
	public static final String INTENT_PAGE_TYPE = "type";
	public static final String INTENT_FIRST_FLAG = "first_flag";

	private boolean firstFlag = false;	//初回起動ボタンだったらtrue
	private int pageType = 0;	//遷移先のタイプ(規約・ヘルプ・Q&Aなど)
	private String pageTitle = "";	//遷移先のタイトル
	private String pageUrl = "";	//遷移先のURL

	/**
	 * This stays false until onResume, so taps before the screen is resumed do nothing.
	 */
	private boolean buttonValidFlag = false;

	/**
	 * 利用者IDを発行するタスク
	 */
	private EnduserIdTask task = null;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Like any window feature, this must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_help_page);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_button);

		// Intentからデータを取得
		getIntentParameter(this.getIntent());
		// OKボタン設定
		setOkBitton(firstFlag, pageType);
		// タイトル設定
		setTitle(pageTitle);

		// 初回起動なら右上にボタンを非表示
		if (firstFlag){
			setTitleButton(getResources().getString(R.string.button_text_top), false);
		} else {
			setTitleButton(getResources().getString(R.string.button_text_top), true);
		}

		WebView webview = (WebView) findViewById( R.id.web );
		// LOAD_NO_CACHE makes the page load from the network every time instead of from the
		// WebView cache.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setJavaScriptEnabled( true );
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// an external browser.
		webview.setWebViewClient(new WebViewClient());
		//WebViewでズームできるようにする
		webview.getSettings().setBuiltInZoomControls(true);
		webview.loadUrl(pageUrl);
	}

	@Override
	public void onResume() {
		super.onResume();

		// ボタンを有効化
		buttonValidFlag = true;

		if (CheckLocale.changedLanguage(this)) {
			DialogFactory.showChangeLangageAndAppFinish(this);
		}
	}

	/**
	 * インテントからパラメータを取得
	 */
	private void getIntentParameter(Intent intent){
		Bundle extras = intent.getExtras();
		this.firstFlag = extras.getBoolean(INTENT_FIRST_FLAG, false);
		this.pageTitle = extras.getString(INTENT_PAGE_TITLE);
		this.pageUrl = extras.getString(INTENT_URL);
		// If the type extra is absent, getInt returns 0, which matches no PAGE_ constant, so OK
		// then does nothing.
		this.pageType = extras.getInt(INTENT_PAGE_TYPE);
	}
	/**
	 * 右上のボタンを設定
	 */
	private void setTitleButton(String string, boolean button_visibility) {
		// ボタンの設定
		Button button = (Button) findViewById(R.id.titleButton);
		button.setText(string);
		if (button_visibility){
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
	}
	/**
	 * 画面のタイトルを設定
	 */
	private void setTitle(String string) {
		// テキストビューの取得
		TextView t = (TextView) findViewById(R.id.customtitle);
		// タイトルの設定
		t.setText(string);

	}
	/**
	 * 右上ボタンクリック時の処理
	 */
	public void onClickTitleButton(View v) {
		if(buttonValidFlag){
			buttonValidFlag = false;
			// トップ画面へ戻る
			Intent intent = new Intent(this, TopActivity.class);
			// CLEAR_TOP finishes any activities above an existing TopActivity in the task and
			// brings that instance to the front.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("exit", false);
			startActivity(intent);

			finish();
		}
	}
	/**
	 * okボタンの設定
	 */
	private void setOkBitton(boolean first_flag, int page_type){
		LinearLayout button_layout = (LinearLayout) findViewById(R.id.ok_layout);
		Button ok_button = (Button) findViewById(R.id.ok_button);
		// 初回起動なら表示
		if (first_flag){
			button_layout.setVisibility(View.VISIBLE);

			// Other page types on a first launch keep whatever text the layout gives the OK
			// button.
			if (page_type == PAGE_TUTORIAL){
				ok_button.setText(R.string.button_title_confirmed);
			} else if(page_type == PAGE_TERMS){
				ok_button.setText(R.string.button_title_agreement);
			}
		// 初回起動でなければ表示しない
		} else {
			button_layout.setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is always consumed here, and it finishes the activity only while the flag is set,
		// so repeated presses are ignored.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(buttonValidFlag){
				buttonValidFlag = false;
				this.finish();
			}
			break;
		default:
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}
	/**
	 * 初回画面用のOKボタンクリック時の処理
	 */
	public void onClickOk(View view){
		if(buttonValidFlag){
			buttonValidFlag = false;
			// In the terms path the flag stays cleared until the task's callback runs. The
			// tutorial path finishes the activity, and any other type leaves the flag cleared
			// until the next onResume.
			if(pageType == PAGE_TERMS){
				// ユーザID発行
				task = new EnduserIdTask(this, new IAsyncTaskListener() {

					@Override
					public void onFinishedTask(String result) {
						// Any result other than the exact "SUCCESS" string, null included, is
						// passed to the alert.
						if("SUCCESS".equals(result)) {
							// 利用規約同意済の設定
							Util.setPreferences(getApplicationContext(), "key_term", 1);
							// 発行されたユーザIDを保存
							EnvironmentDataHelper helper = new EnvironmentDataHelper();
							// task is assigned before execute is called, so it is already set when
							// this callback reads it.
							helper.setEndUserId(task.getUserId());
							// 利用規約画面からチュートリアル画面へ遷移
							gotoTutorialActivity();
						} else {
							TaskDialog.showAlertForTerms(HelpPageActivity.this, result);
						}

						// ボタンを有効化
						buttonValidFlag = true;
					}
				});
				task.execute();
			}
			else if(pageType == PAGE_TUTORIAL){
				//チュートリアル同意済の設定
				Util.setPreferences(getApplicationContext(), "key_tutorial", 1);
				gotoTopActivity();
			}
		}
	}
	/**
	 * チュートリアル画面へ遷移
	 */
	private void gotoTutorialActivity() {
		// This reopens the same activity with the tutorial type and the first-launch flag, so its
		// OK button reads as confirmed and its top button is hidden.
		Intent i = new Intent(getApplication(), HelpPageActivity.class);
		i.putExtra(INTENT_PAGE_TYPE, PAGE_TUTORIAL);
		i.putExtra(INTENT_URL, getResources().getString(R.string.help_url_help));
		i.putExtra(INTENT_PAGE_TITLE, getResources().getString(R.string.setting_title_tutorial));
		i.putExtra(INTENT_FIRST_FLAG, true);
		startActivity(i);
		finish();
	}
	/**
	 * トップ画面へ遷移
	 */
	private void gotoTopActivity() {
		// Unlike onClickTitleButton, this adds no intent flags and no extras.
		Intent i = new Intent(getApplicationContext(), TopActivity.class);
		startActivity(i);
		finish();
	}
}
