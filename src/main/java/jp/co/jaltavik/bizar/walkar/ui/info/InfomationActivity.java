/*
 * Shows the page whose address arrives in the "url" intent extra in a WebView, and registers
 * itself with page JavaScript as "WebJSListener". Through that interface, pages can open an
 * address in an external browser after a confirmation dialog, or open the spot detail screen once
 * a SpotInfoTask succeeds. The hardkey_flag field is shared state: it blocks a second spot request
 * while one is running, gates Back key handling, and is set true again in onResume and when the
 * task finishes. onResume also compares the current language with the one at startup and forces a
 * dialog if it changed.
 */
package jp.co.jaltavik.bizar.walkar.ui.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.task.IAsyncTaskListener;
import jp.co.jaltavik.bizar.walkar.task.SpotInfoTask;
import jp.co.jaltavik.bizar.walkar.task.util.TaskDialog;
import jp.co.jaltavik.bizar.walkar.ui.spot.SpotInfoTabActivity;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

public class InfomationActivity extends Activity implements WebJSListener {
    /** 参照元指定文字列 */
    public final static String INTENT_URL = "url";
    /** ログ出力用タグ文字列 */
    private final static String LOG_TAG = "InfomationActivity";

    /**
     * 表示するURL
     */
    private String url = "";

    /**
     * 複数起動防止用フラグ
     * 
     */
    protected boolean hardkey_flag = true;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // カスタムタイトルを設定
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // feature requests once content has been added; setFeatureInt then applies the custom
        // title layout.
        setContentView(R.layout.activity_infomation);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        TextView t = (TextView) findViewById(R.id.customtitle); // タイトルをセット
        t.setText(getResources().getString(R.string.title_activity_infomation));

        // 起動パラメータ取得処理
        getIntentParameter(getIntent());

        // The url field must already be filled by getIntentParameter at this point, because
        // loadUrl at the end of this method reads it.
        WebView webView = (WebView) findViewById(R.id.webView);
        // キャッシュモードを指定
        webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        // JavaScript must be enabled, or the page could not call the methods exposed through
        // addJavascriptInterface below.
        webView.getSettings().setJavaScriptEnabled(true);
        // ピンチでズームできるようにする
        webView.getSettings().setBuiltInZoomControls(true);
        // JavaScriptListener publicメソッドの公開
        webView.addJavascriptInterface(this, "WebJSListener");
        // レスポンスエラーが発生したときのハンドリングの為 WebViewClient を登録
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On any load error, the failing page is replaced with the error page address held
                // in the string resources.
                String url = getResources().getString(R.string.url_error);
                view.loadUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // History is cleared after every finished page, which limits what canGoBack
                // reports when Back is handled in onKeyUp.
                view.clearHistory();
            }
        });

        // 表示するWebViewのURLを指定する
        webView.loadUrl(url);
    }

    /**
     * onResumeライフサイクルオーバーライド
     * 
     */
    @Override
    public void onResume() {
        // Setting hardkey_flag to true here releases the guard that finish in onKeyUp set to
        // false, so Back and spot requests work again when the activity returns.
        super.onResume();

        LogWrapper.i(LOG_TAG, "onResume");
        // 復帰処理
        hardkey_flag = true;

        // 言語設定のチェック(現在値と初期起動時の言語情報を比較)
        if (CheckLocale.changedLanguage(this)) {
            // 強制ダイアログ表示
            DialogFactory.showChangeLangageAndAppFinish(this);
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // 起動時パラメータ取得処理
    // ////////////////////////////////////////////////////////////////////
    /**
     * 起動時に渡されたパラメータを取得する <br>
     * 
     * @param intent インテント i<br>
     */
    private void getIntentParameter(final Intent intent) {
        // If the "url" key is missing from the extras, getString returns null and url becomes
        // null.
        Bundle extras = intent.getExtras();

        // URL
        url = extras.getString(INTENT_URL);
        LogWrapper.d(LOG_TAG, "info url=[" + url + "]");
    }

    // ////////////////////////////////////////////////////////////////////
    // JSListenler用メソッド群
    // ////////////////////////////////////////////////////////////////////
    @Override
    public void setTargetSpot(final String spotId) {
        // このアクティビティでは実装なし
    }

    @Override
    public void startupExternalBrowser(final String url) {
        // ページからの呼び出しはJavaBridgeスレッドで届くため、UIスレッドで呼び直す
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The call is posted to the UI thread and this pass returns at once, so the dialog
            // code below only ever runs on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startupExternalBrowser(url);
                }
            });
            return;
        }
        String title = "";
        // Confirming the dialog parses the address and hands it to whichever app handles
        // ACTION_VIEW; no listener is given for the negative button.
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            // ビューをクリックした時の処理
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        };
        DialogFactory.showBrowser(this, title, url, positiveListener, null);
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
        // Only one spot request runs at a time: the flag is cleared before the task starts, so
        // further calls from the page are ignored until the task reports back.
        if (hardkey_flag) {
            hardkey_flag = false;
            // スポットID属性を取得
            SpotInfoTask task = new SpotInfoTask(this, new IAsyncTaskListener() {
                @Override
                public void onFinishedTask(final String result) {
                    // Only the exact result "SUCCESS" opens the detail screen; any other result
                    // string is shown as the alert text.
                    if ("SUCCESS".equals(result)) {
                        // スポット詳細画面への遷移
                        Intent i = new Intent(getApplicationContext(), SpotInfoTabActivity.class);
                        // The detail screen receives the parent marker 3 and the spot id as
                        // extras.
                        i.putExtra("intent_parent", 3);
                        i.putExtra("spot_id", spotId);
                        startActivity(i);
                    } else {
                        // エラー表示
                        TaskDialog.showAlert(InfomationActivity.this, result);
                    }
                    // The flag is set back to true on both success and failure, so a failed
                    // request does not block later ones.
                    hardkey_flag = true;
                }
            });
            // The spot id has to be set before execute, because the task is given no other way to
            // know which spot to fetch.
            task.setSpotId(spotId);
            task.execute();
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // HardKey用メソッド群
    // ////////////////////////////////////////////////////////////////////
    /**
     * キーダウン時処理<br>
     * 
     * @param keyCode キーコード<br>
     * @param event イベント<br>
     * @return true キーイベント終了 false 次のキーイベントを実行<br>
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)<br>
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Every key falls through to default, so onKeyDown passes all keys to the Activity
        // handling unchanged.
        switch (keyCode) {
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * キーアップ時処理<br>
     * 
     * @param keyCode キーコード<br>
     * @param event イベント<br>
     * @return true キーイベント終了 false 次のキーイベントを実行<br>
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)<br>
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // While the flag is false, the Back key is consumed and does nothing.
            if (hardkey_flag) {
                WebView webView = (WebView) (this.findViewById(R.id.webView));

                if (webView.canGoBack()) {
                    // 戻します
                    webView.goBack();
                } else {
                    // アプリケーションを終了
                    finish();
                    // The flag is cleared after finish, so further Back events are swallowed until
                    // onResume sets it again.
                    hardkey_flag = false;
                    break;
                }
            }
            // Returning true consumes Back after a history step or when the guard is false; only
            // the finish path breaks out to super.onKeyUp.
            return true;

        default:
            break;
        }
        return super.onKeyUp(keyCode, event);
    }

}
