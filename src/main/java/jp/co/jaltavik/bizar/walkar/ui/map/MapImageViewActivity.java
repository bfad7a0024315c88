/*
 * Shows one image file in the layout's imageView. onCreate sets the layout, reads the file path
 * from the launching Intent's extras under INTENT_PATH, then loads that file with
 * UtilFile.getFileBitmap and shows it. onDestroy clears the drawable from the same view. The order
 * in onCreate matters: the layout must be set before findViewById can find imageView, and path
 * must be read before setBackgroundImage uses it.
 */
package jp.co.jaltavik.bizar.walkar.ui.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

public class MapImageViewActivity extends Activity {

    /** ログ出力用タグ文字列 */
    public final static String LOG_TAG = "MapImageViewActivity";
    /** 参照元指定文字列 */
    public final static String INTENT_PATH = "path";

    /** 表示画像のパス */
    private String path;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウトファイルを設定
        setContentView(R.layout.activity_map_image_view);

        // 起動パラメータ取得処理
        getIntentParameter(getIntent());

        // 背景をへんこうする
        setBackgroundImage(path);
    }

    @Override
    protected void onDestroy() {
        // 破棄処理
        ImageView view = (ImageView) this.findViewById(R.id.imageView);
        // Releases the view's reference to the loaded bitmap drawable before the activity is torn
        // down.
        view.setImageDrawable(null);

        super.onDestroy();
    }

    /**
     * 起動時に渡されたパラメータを取得する
     */
    private void getIntentParameter(final Intent intent) {
        // Callers must put the file path under INTENT_PATH. getExtras returns null for an Intent
        // with no extras, so launching without them fails here, and a missing key leaves path
        // null.
        Bundle extras = intent.getExtras();
        // パス
        path = extras.getString(INTENT_PATH);
    }

    /**
     * イメージファイルを読み込んで背景にする <br>
     * 
     * @param path ファイルパス
     */
    private void setBackgroundImage(String path) {

        // 画像ファイルを読み込んで、背景に設定する
        ImageView view = (ImageView) this.findViewById(R.id.imageView);

        // Any exception from loading or displaying the file is caught below: it is logged, and the
        // view's background drawable is cleared.
        try {
            // ファイル読み込み
            Bitmap bmp = UtilFile.getFileBitmap(path, 1, this); // 縮小率を1つ指定

            // ファイルの指定パスを表示
            view.setImageDrawable(new BitmapDrawable(bmp));

        } catch (Exception e) {
            // LogWrapper.w runs only when Android reports this tag loggable at WARN level.
            if (Log.isLoggable(LOG_TAG, Log.WARN)) {
                LogWrapper.w(LOG_TAG, e);
            }

            // 背景をヌルにする
            view.setBackgroundDrawable(null);

        }

    }

}
