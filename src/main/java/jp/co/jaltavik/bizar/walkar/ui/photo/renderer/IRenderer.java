package jp.co.jaltavik.bizar.walkar.ui.photo.renderer;

import android.graphics.Bitmap;
import android.location.Location;
import android.opengl.GLSurfaceView;

/**
 * レンダラーのインタフェースクラス.
 *
 */
public interface IRenderer extends GLSurfaceView.Renderer {

    /**
     * サーフェス再開.
     * 
     */
    void onResume();
    /**
     * サーフェス一時停止.
     * 
     */
    void onPause();
    /**
     * リソース開放.
     * 
     */
    void onDestroy();

    /**
     * マーカー情報セット.
     * @param marker_id マーカーID
     */
    void setMarkerInfo(final int marker_id);

    /**
     * オリエンテーション設定.
     * @param orientation 画面向き
     */
    void setOrientation(final int orientation);

    /**
     * モデル読み込み.
     * @param marker_id マーカーの認識ＩＤ
     */
    void loadModel(final int marker_id);

    /**
     * コンテンツ表示.
     * @param marker_id マーカーの認識ＩＤ
     * @param isVisible 表示・非表示フラグ
     */
    void setVisible(final int marker_id, final boolean isVisible);
    
    /**
     * Moves the content with this ID to its next still frame.
     */
    void nextFrame(String contentsId);
    
    /**
     * Moves the content with this ID back to its previous still frame.
     */
    void prevFrame(String contentsId);

    /**
     * スクリーンショットキャプチャ開始.
     */
    void startCapture();

    /**
     * スクリーンショットキャプチャー終了.
     */
    void finishCapture();

    /**
     * キャプチャー描画リクエストセット.
     * @param background カメラ画像ビットマップ
     */
    void setARCaptureRequest(final Bitmap background);

    /**
     * スクリーンショット取得コールバックセット.
     * @param listener コールバックリスナー
     */
    void setScreenshotCallback(final IScreenshotCallback listener);

    /**
     * スクリーンショット取得.
     * @return スクリーンショットビットマップ
     */
    Bitmap getScreenshot();

    /**
     * Passes the device's current location to the content renderers.
     */
    void setLocationValue(Location currentLocation);
}
