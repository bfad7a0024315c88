/*
 * Holds the timing state of one image animation: the frame count and rate fixed at construction,
 * plus the start time in milliseconds and whether the animation has started.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo.renderer.movie;

/**
 * 画像アニメーションのパラメータを保持するクラスです。
 * 
 */
public class ImageParameter {

    public int image_count = 0;
    public int fps         = 0;
    public long   startTime    = 0;
    public boolean  isStarted    = false;

    public ImageParameter(int image_count, int fps) {
        this.image_count = image_count;
        this.fps = fps;
        this.startTime = 0;
        this.isStarted = false;
    }
}
