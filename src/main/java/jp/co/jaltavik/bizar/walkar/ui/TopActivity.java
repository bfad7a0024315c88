/*
 * Main menu screen. Each time it resumes, it points the shared DatabaseFactory at the application
 * context, checks whether the device language has changed, looks up the active organization's
 * detail, and then sizes four image buttons against a 480x800 reference layout. The
 * buttonValidFlag field guards every click handler: it is cleared when an action starts. Direct
 * transitions set it again right after startActivity. Task-based transitions run an async task
 * whose listener opens the next screen on "SUCCESS", shows an alert otherwise, and only then sets
 * the flag again.
 */
package jp.co.jaltavik.bizar.walkar.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.OrganizationDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.StampRallyDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.info.InfomationData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.task.CourseInfoTask;
import jp.co.jaltavik.bizar.walkar.task.CourseListTask;
import jp.co.jaltavik.bizar.walkar.task.IAsyncTaskListener;
import jp.co.jaltavik.bizar.walkar.task.OrganizationListTask;
import jp.co.jaltavik.bizar.walkar.task.PhotoFrameTask;
import jp.co.jaltavik.bizar.walkar.task.PointDetailTask;
import jp.co.jaltavik.bizar.walkar.task.TaskRequestUrlFactory;
import jp.co.jaltavik.bizar.walkar.task.util.TaskDialog;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.ArWalkTabActivity;
import jp.co.jaltavik.bizar.walkar.ui.info.InfomationActivity;
import jp.co.jaltavik.bizar.walkar.ui.org.SelectAreaActivity;
import jp.co.jaltavik.bizar.walkar.ui.photo.ArDrawActivity;
import jp.co.jaltavik.bizar.walkar.ui.photo.PhotoFrameActivity;
import jp.co.jaltavik.bizar.walkar.ui.point.PointDetailsActivity;
import jp.co.jaltavik.bizar.walkar.ui.setting.SettingActivity;
import jp.co.jaltavik.bizar.walkar.ui.stamp.StampListActivity;
import jp.co.jaltavik.bizar.walkar.ui.stamp.StampTabActivity;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class TopActivity extends Activity implements AdapterView.OnItemClickListener {

	private static final String		LOG_TAG = "TopActivity";
	
	// 状態監視ダイアログ
	private static final int PROGRESS_DIALOG = 0;
	
	/**
	 * Set only in gotoPhotoFrame; it holds the most recently started photo frame task.
	 */
	private PhotoFrameTask	photoframe_task	= null;
	
	// 画面遷移用フラグ
	private boolean buttonValidFlag = false;
	
	// 終了処理用フラグ
	public	static final String					INTENT_TAG_EXIT				= "exit";
	
	/**
	 * For PROGRESS_DIALOG this builds a non-cancelable spinner dialog; any other id gets whatever
	 * the superclass returns, which may be null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		switch (id) {
		case PROGRESS_DIALOG:
			ProgressDialog progress_dialog = new ProgressDialog(this);
			progress_dialog.setTitle(getResources().getString(R.string.loading_dialog_title));
			progress_dialog.setMessage(getResources().getString(R.string.loading_dialog_message));
			progress_dialog.setIndeterminate(false);
			progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress_dialog.setCancelable(false);
			progress_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// すべてのキー入力を消費する
					switch (keyCode) {
					default:
						// Returning true for every key code consumes all keys, Back included, so
						// the user cannot dismiss the spinner while it is showing.
						return true;
					}
				}
			});
			dialog = (Dialog) progress_dialog;

			break;
		default:
			break;
		}
		return dialog;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_top);

		// When the caller set the "exit" extra to true, finish() runs here during creation, before
		// the screen is ever shown.
		getIntentParameter(getIntent());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		LogWrapper.d(LOG_TAG, "onResume");
		// The flag stays false until layout finishes at the end of onResume, so taps that arrive
		// while the database and layout are being set up are ignored.
		buttonValidFlag = false;
		
		// データベース
		DatabaseFactory factory = DatabaseFactory.getInstance();
		// The application context is supplied before any data helper in this method runs, and is
		// reapplied on every resume.
		factory.setContext(getApplicationContext());
		// システムの言語と端末の言語設定が異なる場合、
		// アプリ終了ダイアログを表示する。
		if(CheckLocale.changedLanguage(this)){
			DialogFactory.showChangeLangageAndAppFinish(this);
		}else{
			try {
				// 現在の組織IDを取得
				EnvironmentDataHelper env = new EnvironmentDataHelper();
				String orgId = env.getActiveOrganizationId();
				// 組織データを取得
				OrganizationDataHelper datahelper = new OrganizationDataHelper();
				if (orgId != null) {
					// The detail lookup runs only when an active organization id exists; with a
					// null id nothing is fetched.
					datahelper.getDetail(orgId);
				}
				
			} catch (Exception e) {
				LogWrapper.e(LOG_TAG, e.toString());
			}
		}
		
		setButtonFrame();
		buttonValidFlag = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();

		LogWrapper.d(LOG_TAG, "onPause");
	}

	/**
	 * Intentパラメータを取得する.
	 * @param intent	インテント
	 */
	private void getIntentParameter(Intent intent) {
		LogWrapper.d(LOG_TAG, "getIntentParameter");
		//パラメータ取得
		Bundle extras = intent.getExtras();
		if (extras != null) {
			boolean flg = extras.getBoolean(INTENT_TAG_EXIT, false);
			
			if(flg){
				LogWrapper.v(LOG_TAG, "TAG_EXIT");
				finish();
			}
		}
	}
	
	/**
	 * キーアップイベントを取得する.
	 * @param keyCode	キーコード
	 * @return	true:処理済 false:未処理
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 戻るボタン
		case KeyEvent.KEYCODE_BACK:
			// 終了アプリ
			if (buttonValidFlag == true){
				buttonValidFlag = false;
				finish();	// 終了
			}
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * 組織選択ボタンアクション
	 */
	public void onClickChoiceOrg(View v) {
		// The flag is not restored here; the listener restores it after the organization list task
		// reports, so repeated taps cannot start a second task.
		if (buttonValidFlag ==	true) {
			buttonValidFlag = false;
			
			IAsyncTaskListener	listener		= new IAsyncTaskListener() {
				@Override
				public void onFinishedTask(String result) {
					// The comparison is made from the constant side, so a null result falls into
					// the alert branch instead of throwing.
					if("SUCCESS".equals(result)) {
		            	Intent i = new Intent(TopActivity.this, SelectAreaActivity.class);
		            	i.putExtra("intent_parent", 2);
		            	startActivity(i);
		            }
					else {
						TaskDialog.showAlert(TopActivity.this, result);
					}
	            	buttonValidFlag = true;
				}
			};
			// 組織一覧取得
			OrganizationListTask task = new OrganizationListTask(this, listener);
			task.execute();
		}
	}
	
	/**
	 * インフォメーションリストタッチイベントを取得する.
	 * @param listView	ListView
	 * @param view	クリックされたView
	 * @param position	Adapter内の位置
	 * @param id	クリック項目のid
	 */
	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		if(buttonValidFlag == true){
			buttonValidFlag = false;
			// タッチ要素取得
			InfomationData item = (InfomationData) listView.getItemAtPosition(position);
			// インフォメーションを表示
			Intent i = new Intent(this, InfomationActivity.class);
			// The information URL is built from the tapped row's info_id; onClickInfoList builds
			// it with an empty id instead.
			i.putExtra("url", TaskRequestUrlFactory.createInformationApiUrl(getApplicationContext(), item.info_id));
			startActivity(i);
			// No task is involved, so the flag is restored as soon as startActivity returns.
			buttonValidFlag = true;
		}
	}
	
	/**
	 * インフォメーションボタンアクション
	 */
	public void onClickInfoList(View v) {
		if(buttonValidFlag == true){
			buttonValidFlag = false;
			Intent i = new Intent(this, InfomationActivity.class);
			i.putExtra("url", TaskRequestUrlFactory.createInformationApiUrl(getApplicationContext(), ""));
			startActivity(i);
			buttonValidFlag = true;
		}
	}
	
	/**
	 * 写真ボタンアクション
	 */
	public void onClickPhoto(View v) {
		if (buttonValidFlag ==	true) {
			buttonValidFlag = false;
			// The flag stays false here; the PhotoFrameTask listener in gotoPhotoFrame sets it
			// back.
			gotoPhotoFrame();
		}
	}
	
	/**
	 * AR写真ボタンアクション
	 */
	public void onClickArPhoto(View v) {
		if (buttonValidFlag ==	true) {
			buttonValidFlag = false;
			gotoArPhoto();
			buttonValidFlag = true;
		}
	}
	
	/**
	 * フォトフレーム画面へ遷移する
	 */
	private void gotoPhotoFrame() {
		IAsyncTaskListener	listener		= new IAsyncTaskListener() {
			@Override
			public void onFinishedTask(String result) {
				if("SUCCESS".equals(result)) {
	            	Intent i = new Intent(TopActivity.this, PhotoFrameActivity.class);
	            	// 直前に選択したフレームIDをクリアする
	            	Util.removePreferencesKey(TopActivity.this, "previousFrameID");
	            	startActivity(i);
	            }
				else {
					TaskDialog.showAlert(TopActivity.this, result);
				}
	        	buttonValidFlag = true;
			}
		};
		
		photoframe_task = new PhotoFrameTask(this, listener);
		photoframe_task.execute();
	}
	
	/**
	 * AR写真画面へ遷移する
	 */
	private void gotoArPhoto() {
		// The intent is built from the application object rather than the activity and carries
		// view_mode 1.
		Intent intent = new Intent(getApplication(), ArDrawActivity.class);
		intent.putExtra("view_mode", 1);
		startActivity(intent);
	}
	
	/**
	 * スタンプラリー
	 */
	public void onClickStampRally(View v) {
		if (buttonValidFlag ==	true) {
			buttonValidFlag = false;
			// The flag is restored by whichever listener goStamprally ends up using, either the
			// course list one or the course info one.
			goStamprally();
		}
	}
	
	/**
	 * ポイント詳細
	 */
	public void onClickPointDetail(View v) {
		if (buttonValidFlag ==	true) {
			buttonValidFlag = false;
			
			// ポイントマイページ取得タスク
			PointDetailTask	pointDetailTask	=	new PointDetailTask(this, new IAsyncTaskListener() {
				@Override
				public void onFinishedTask(String str) {
					if ("SUCCESS".equals(str)) {
						Intent i = new Intent(TopActivity.this, PointDetailsActivity.class);
						startActivity(i);
					}
					else {
						TaskDialog.showAlert(TopActivity.this, str);
					}
					buttonValidFlag = true;
				}
			});
			pointDetailTask.execute();
		}
	}
	
	/**
	 * ARコンテンツ
	 */
	public void onClickAR(View v) {
		if (buttonValidFlag ==	true) {
			buttonValidFlag = false;
			Intent i = new Intent(this, ArWalkTabActivity.class);
			startActivity(i);
			buttonValidFlag = true;
		}
	}
	
	/**
	 * 設定
	 */
	public void onClickSetting(View v) {
		if (buttonValidFlag ==	true) {
			buttonValidFlag = false;
			Intent i = new Intent(this, SettingActivity.class);
			startActivity(i);
			buttonValidFlag = true;
		}
	}
	
	/**
	 * スタンプラリー一覧、または参加中のスタンプラリーシートへ遷移する
	 */
	private void goStamprally() {
		// 現在のエリアID取得
		EnvironmentDataHelper environment = new EnvironmentDataHelper();
		final String orgId	= environment.getActiveOrganizationId();
		// 参加中のコースIDを取得する
		StampRallyDataHelper	stamprally	= new StampRallyDataHelper();
		// A null course id means no course is in progress, and the course list is shown; otherwise
		// that course's sheet opens. For example, an id of "C1" runs CourseInfoTask for "C1" and
		// then opens StampTabActivity with ID "C1".
		final String courseId = stamprally.getActiveCourseId(orgId);
		if (courseId == null) {
			goStamprallyList();
		}
		else {
			goStamprallySheet(orgId, courseId);
		}
	}
	
	/**
	 * スタンプラリーリスト画面へ遷移する.
	 */
	private void goStamprallyList() {
		IAsyncTaskListener	listener		= new IAsyncTaskListener() {
			@Override
			public void onFinishedTask(String result) {
				if("SUCCESS".equals(result)) {
	            	Intent i = new Intent(TopActivity.this, StampListActivity.class);
	            	i.putExtra("intent_parent", 2);
	            	startActivity(i);
	            }
				else {
					TaskDialog.showAlert(TopActivity.this, result);
				}
	        	buttonValidFlag = true;
			}
		};
		CourseListTask task = new CourseListTask(this, listener);
		task.execute();
	}
	
	/**
	 * スタンプラリーシート画面へ遷移する.
	 * @param orgId
	 * @param courseId
	 */
	private void goStamprallySheet(final String orgId, final String courseId) {
		IAsyncTaskListener	listener		= new IAsyncTaskListener() {
			@Override
			public void onFinishedTask(String result) {
				if("SUCCESS".equals(result)) {
	            	Intent i = new Intent(getApplicationContext(), StampTabActivity.class);
	            	// アクティビティを立ち上げる
	            	i.putExtra("intent_parent", 2);
	            	i.putExtra("ID", courseId);
	                startActivity(i);
	            }
				else {
					TaskDialog.showAlert(TopActivity.this, result);
				}
	        	buttonValidFlag = true;
			}
		};
		CourseInfoTask task = new CourseInfoTask(this, listener);
		// The course id must be set before execute so the task loads that course; the same id is
		// also passed on as the "ID" extra.
		task.setCourseId(courseId);
		task.execute();
	}
	
	// 画面密度ごとのステータスバーの高さ
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT	= 38;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT	= 25;
	private static final int LOW_DPI_STATUS_BAR_HEIGHT	= 19;
	private static final int XHIGH_DPI_STATUS_BAR_HEIGHT	= 50;

	/**
	 * 各ボタンのレイアウト設定
	 */
	private void setButtonFrame() {
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();

		LogWrapper.d("display size", "display [w, h] = [ " + display.getWidth() + ", " + display.getHeight() + "]");
		// Both scale factors compare the real display to the 480x800 reference, and the smaller
		// one is used so the layout fits both ways. For example, 720x1280 gives wr=1.5 and hr=1.6,
		// so r=1.5.
		double wr = ((double) display.getWidth()) / (480.0);
		double hr = ((double) display.getHeight()) / (800.0);
		double r;
		// 小さい方に合わせる
		if (wr < hr) {
			r = wr;
		} else {
			r = hr;
		}
		// 端末サイズからボタンの描画領域の位置取得
		// 中央に配置するための位置取得
		int mm = (int) (554.0 * r) + (int)((display.getHeight() - (800.0 * r)) / 2);
		// ステータスバーの高さを考慮
		mm -= getStatusBarHeight();
		// mm is reference y=554 scaled by r, plus half of the vertical space left over after
		// scaling, minus the status bar. At 720x1280 with r=1.5 and a 50px bar: 831 +
		// (1280-1200)/2 - 50 = 821.
		LogWrapper.d("display size", "mm = " + mm + " / r = " + r);
			
		//ARボタン
		ImageButton ib_airtag = (ImageButton)findViewById(R.id.ib_ar);
		// Every button uses the 240x123 reference size scaled by r, with left and right gravity
		// pairing them in rows. At r=1.5 each button becomes 360x184, since 184.5 is truncated.
		SetLayoutParams(ib_airtag, 240, 123, r, 0, Gravity.LEFT);
		
		//スタンプラリーボタン
		ImageButton ib_stamp = (ImageButton)findViewById(R.id.ib_stamp);
		SetLayoutParams(ib_stamp, 240, 123, r, 0, Gravity.RIGHT);
		
		//AR写真ボタン
		ImageButton ib_arview = (ImageButton)findViewById(R.id.ib_ar_photo);
		SetLayoutParams(ib_arview, 240, 123, r, 0 ,Gravity.LEFT);
		
		//写真ボタン
		ImageButton ib_photo = (ImageButton)findViewById(R.id.ib_photo);
		SetLayoutParams(ib_photo, 240, 123, r, 0, Gravity.RIGHT);
	}
	
	private void SetLayoutParams(ImageButton ib, int w, int h,double r, int margin, int gravity) {
		// The constructor's width and height are overwritten at once by the scaled values; they
		// only satisfy the constructor.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		params.width = (int) ( w * r );
		params.height = (int) ( h * r );
		// Only a positive margin is applied, so 0, as every caller here passes, leaves the default
		// top margin.
		if (margin > 0) {
			params.topMargin = margin;
		}
		params.gravity = gravity;
		ib.setLayoutParams(params);
	}
	
	/**
	 * ステータスバーの高さを取得
	 * @return ステータスバーの高さ
	 */
	private int getStatusBarHeight() {
		int statusBarHeight = 0;

		// The top of the window's visible display frame is read first as the status bar height in
		// pixels.
		Window w = getWindow();
		if (w != null) {
			Rect r = new Rect();
			w.getDecorView().getWindowVisibleDisplayFrame(r);
			statusBarHeight = r.top;
		}

		// When no window exists or the frame top is 0, the height falls back to fixed pixel values
		// chosen by screen density.
		if (statusBarHeight == 0)
		{
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
			// The fallback picks 19, 25, 38 or 50 for low, medium, high or xhigh density; any
			// other density, such as xxhigh, falls to the medium value of 25.
			switch (displayMetrics.densityDpi) {
			case DisplayMetrics.DENSITY_HIGH:
				statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
				break;
			case DisplayMetrics.DENSITY_LOW:
				statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				statusBarHeight = XHIGH_DPI_STATUS_BAR_HEIGHT;
				break;
			default:
				statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
				break;
			}
		}
		return statusBarHeight;
	}
	
}
