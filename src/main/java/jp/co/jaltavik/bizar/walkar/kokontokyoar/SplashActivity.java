/*
 * Shows a splash layout, then after a fixed delay opens the terms, tutorial or top screen and
 * finishes itself. onCreate gives the shared DatabaseFactory the application context, sets the app
 * language from the device locale and configures logging. onResume starts a timer and onPause
 * cancels it, so leaving early restarts the full wait on return. The timer thread posts to a
 * Handler created with the activity, so the screen switch runs on the main thread.
 */
package jp.co.jaltavik.bizar.walkar.kokontokyoar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.setting.HelpPageActivity;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class SplashActivity extends Activity {

	private final String TAG = "SplashActivity";

	private Timer splashTimer = null;

	/**
	 * Delay in milliseconds: 3000 is three seconds.
	 */
	private static final int SPLASH_TIME = 3000;

	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルバーを消す
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 画面をスプラッシュに設定
		setContentView(R.layout.activity_splash);

		// DB Connection
		DatabaseFactory factory = DatabaseFactory.getInstance();
		// The application context outlives this activity, which finishes soon after.
		factory.setContext(getApplicationContext());

    //デバイスのデフォルトのロケールを設定
    CheckLocale.setAppLanguage(this, CheckLocale.getDeviceLanguage(this));
    String deviceLang = CheckLocale.getDeviceLanguage(this);
    LogWrapper.d(TAG, deviceLang);
		LogWrapper.set(getString(R.string.log_flag));
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// 画面表示
		showSplash();
	}

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling drops the pending switch, so no transition fires while paused. onResume
        // builds a new timer each time.
        splashTimer.cancel();
        splashTimer = null;
    }

	/**
	 * スプラッシュ画面表示処理
	 */
	public void showSplash() {
		// Passing true makes the timer thread a daemon, so it does not keep the process alive.
		splashTimer = new Timer(true);
		splashTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {

						gotoNextActivity();
					}
				});
			}
		}, SPLASH_TIME);
	}

	/**
	 * 次画面遷移処理
	 */
	private void gotoNextActivity() {
		// ユーザIDチェック
		EnvironmentDataHelper envData = new EnvironmentDataHelper();
		String endUserId = envData.getEndUserId();

		// A null user id sends the user to the terms screen; any other value goes on to the
		// tutorial check.
		if (endUserId == null) {
			// 利用規約画面へ
			gotoTermActivity();
		} else {
			// チュートリアルフラグをチェック
      int tutorialFlag = Util.getPreferences(this.getApplicationContext(), "key_tutorial", 0);
      // The preference defaults to 0, so the tutorial shows until a non-zero value is stored under
      // key_tutorial.
      if(tutorialFlag == 0)
      {
        //チュートリアル画面へ
        gotoTutorialActivity();
      }
      else
      {
			  // Topページへ
			  gotoTopActivity();
      }
		}
	}

	/**
	 * 利用規約画面へ遷移
	 */
	private void gotoTermActivity() {
		Intent intent = new Intent(this, HelpPageActivity.class);
		intent.putExtra("first_flag", true);
		// Terms and tutorial open the same HelpPageActivity and differ only in type (1 here, 2 for
		// the tutorial), title and url.
		intent.putExtra("type", 1);
		intent.putExtra("title", getResources().getString(R.string.setting_title_term));
		intent.putExtra("url", getResources().getString(R.string.help_url_terms));
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back does not return to it.
		finish();
	}

  /**
   * チュートリアル画面へ遷移
   */
  private void gotoTutorialActivity() {
    Intent intent = new Intent(this, HelpPageActivity.class);
    intent.putExtra("first_flag", true);
    intent.putExtra("type", 2);
    intent.putExtra("title", getResources().getString(R.string.setting_title_tutorial));
    intent.putExtra("url", getResources().getString(R.string.help_url_help));
    startActivity(intent);
    finish();
  }

	/**
	 * トップ画面へ遷移
	 */
	private void gotoTopActivity() {
		Intent intent = new Intent(getApplication(), TopActivity.class);
		startActivity(intent);
		finish();
	}
}
