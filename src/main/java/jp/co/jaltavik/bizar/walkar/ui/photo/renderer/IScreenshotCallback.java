package jp.co.jaltavik.bizar.walkar.ui.photo.renderer;

/**
 * スクリーンショットコールバック.
 *
 */
public interface IScreenshotCallback {
    /**
     * スクリーンショットが作成された時のコールバック.
     */
    public void onCapture();
}
