/*
 * Drives one marker's movie or image animation each frame and keeps its current frame number,
 * leaving the actual drawing to drawMovie(int, int), whose base version only logs a warning. A
 * render loop calls drawModel(). When the native side reports this marker as the highest,
 * drawModelVisible() starts the sound or image timing and derives the frame from the audio
 * position or from elapsed time. Otherwise playback is stopped and loop_flag is re-armed. The
 * player, the image parameters and lastFrameNum are single fields, filled through the add methods
 * and emptied by unloadModel(). lastFrameNum is what capture and ended non-looping playback fall
 * back to.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo.renderer.movie;

import android.content.Context;

import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.jni.Nativelib;

/**
 * モデルと動画の管理クラスです。
 * 
 * モデルデータのハンドリングの処理をまとめて定義していて、描画のメソッドは{@link #drawMovie(int, int)}に定義して、各サブクラスが実装する処理としています。
 * 
 * drawModelVisibleにて動画タイプごとの制御を行っています。
 * 
 */
public class ModelDataManager {
    /** ログ出力用のタグ */
    public static final String TAG                  = "ModelDataManager";

    /** 動画タイプ-ムービー */
    public static final int    MOVIE_TYPE_MOVIE     = 0;

    /** 動画タイプ-画像 */
    public static final int    MOVIE_TYPE_IMAGE     = 1;

    /** 動画タイプ-サウンド */
    public static final int    MOVIE_TYPE_SOUND     = 2;

    /** ループモード-無限 */
    public static final int    MOVIE_LOOP_ON        = 0;

    /** ループモード-ループなし */
    public static final int    MOVIE_LOOP_OFF       = 1;

    /** フレーム番号なし */
    public static final int    NOTHING_FRAME_NUMBER = -1;

    /** アプリケーションコンテキスト */
    protected Context context         = null;

    /** モード */
    protected int mode    = -1;

    /** ループモード */
    protected int loop_mode        = 0;

    /** ループフラグ */
    protected boolean loop_flag        = true;

    /** 動画タイプ */
    protected int movie_type       = MOVIE_TYPE_MOVIE;

    /** 画面の向き */
    protected int mOrientaton        = 0;

    /** サウンドのプレイヤー */
    private CustomMediaPlayer mediaPlayer = null;

    /** 画像アニメーションのパラメータ */
    private ImageParameter imageParameter = null;

    /** 最後のフレーム番号 */
    private int lastFrameNum = NOTHING_FRAME_NUMBER;

    /**
     * コンストラクタ
     * 
     * @param context アプリケーションコンテキスト
     */
    public ModelDataManager(Context context) {
        this.context = context;
        this.mOrientaton = 0;
    }

    /**
     * モード設定
     * 
     * @param mode モード
     */
    public void setmode(int mode) {
        this.mode = mode;
    }

    /**
     * モデル解放
     * 
     * @param marker_id マーカID
     */
    public void unloadModel(int marker_id) {
        LogWrapper.v(TAG, "*** unloadModel() **********");

        unloadMovie(marker_id);

        // The player is terminated for every type except image, and this happens before
        // clearMediaPlayerMap() drops the reference, after which it could no longer be released.
        if (movie_type != MOVIE_TYPE_IMAGE) {
            unloadSound();
        }

        clearMediaPlayerMap();
        clearImageParameterMap();
        // Resetting lastFrameNum to NOTHING_FRAME_NUMBER keeps a later capture from drawing a
        // frame of the unloaded content.
        cleraLastFrameNumMap();

    }



    /**
     * 動画タイプ取得
     * 
     * @return 動画タイプ
     */
    public int getMovieType() {
        return movie_type;
    }

    /**
     * モデル描画
     * 
     * @param marker_id マーカID
     */
    public void drawMovie(int marker_id) {

        // モデル表示
        drawModelVisible(marker_id);
    }

    /**
     * 音の動画を停止する
     * 
     * @param marker_id マーカID
     */
    public void stopSoundMovie(int marker_id) {
        Nativelib.nativeMoviesRefresh(marker_id);
        stopSound();

        // Re-arming loop_flag lets a non-looping movie start again from the beginning the next
        // time the marker is drawn visible.
        loop_flag = true;
    }

    /**
     * 画像の動画を停止する
     * 
     * @param marker_id マーカID
     */
    public void stopImageMovie(int marker_id) {
        Nativelib.nativeMoviesRefresh(marker_id);
        stopImage();

        loop_flag = true;
    }

    /**
     * モデル描画
     * 
     * @param marker_id マーカID
     */
    public void drawModel(int marker_id) {
        // Only the marker the native side reports as highest is drawn. Any other marker has its
        // native movie state refreshed, its playback stopped and loop_flag re-armed, and nothing
        // is drawn for it in this call.
        if (Nativelib.nativeGetHighestMarker(false) == marker_id) {
            // モデル表示
            drawModelVisible(marker_id);
        } else {
            // モデル非表示

            if (movie_type == MOVIE_TYPE_MOVIE) {

                Nativelib.nativeMoviesRefresh(marker_id);
                stopSound();
            } else if (movie_type == MOVIE_TYPE_IMAGE) {

                Nativelib.nativeMoviesRefresh(marker_id);
                stopImage();
            }

            loop_flag = true;
        }
    }

    /**
     * モデルの当該マーカが見える状態での表示
     * 
     * @param marker_id マーカID
     */
    private void drawModelVisible(int marker_id) {
        // Stays NOTHING_FRAME_NUMBER when the movie type matches neither branch or the native side
        // does not report the movie as playable, so drawMovie() receives -1.
        int nFrameNum = NOTHING_FRAME_NUMBER;

        if (movie_type == MOVIE_TYPE_MOVIE) {
            if (Nativelib.nativeIsPlayMovie(marker_id) == true) {

                // Without looping, loop_flag lets startSound() run only once per visible period.
                // After the sound ends, the last stored frame is drawn repeatedly until the marker
                // is lost and loop_flag is re-armed.
                if (loop_mode == MOVIE_LOOP_OFF) {

                    if (loop_flag == true) {
                        loop_flag = false;
                        startSound();
                    }

                    if (getIsPlaying()) {
                        nFrameNum = getFrameNumBySound();
                        setLastFrameNum(nFrameNum);
                        LogWrapper.d(TAG, "getIsPlaying true");
                    } else {
                        // 最終フレームを取得
                        nFrameNum = getLastFrameNum();
                        LogWrapper.d(TAG, "getIsPlaying false");
                    }
                } else {

                    // In loop mode startSound() is called every frame. It calls playSound() only
                    // while the player is not marked as playing, so repeated calls are cheap and a
                    // stopped sound restarts.
                    startSound();
                    nFrameNum = getFrameNumBySound();
                    setLastFrameNum(nFrameNum);
                }

                LogWrapper.v(TAG, "***** Draw ---> movie view: *****");
            } else {
                LogWrapper.v(TAG, "***** Loading ---> movie view: *****");
            }
        } else if (movie_type == MOVIE_TYPE_IMAGE) {

            if (Nativelib.nativeIsPlayMovie(marker_id) == true) {

                // The same once-per-visible-period rule as for sound applies. startImage() also
                // ignores calls while isStarted is true, so the start time is set only once.
                if (loop_mode == MOVIE_LOOP_OFF) {

                    if (loop_flag == true) {
                        loop_flag = false;
                        startImage();
                    }
                } else {

                    startImage();
                }

                // The frame is recomputed on every call. For non-looping playback past the end,
                // getFrameNumByImage() itself falls back to the stored last frame.
                nFrameNum = getFrameNumByImage();
                setLastFrameNum(nFrameNum);
            }
        }

        drawMovie(marker_id, nFrameNum);
    }

    /**
     * モデルの当該マーカを強制的に描画(撮影時向け)
     * 
     * @param marker_id マーカID
     */
    public void drawModelForCapture(int marker_id) {

        LogWrapper.d("Capture", "drawModelForCapture");

        // Reuses the last computed frame without advancing or starting playback, so the captured
        // image matches what was last shown.
        int n = getLastFrameNum();

        drawMovie(marker_id, n);

        LogWrapper.d("Capture", "drawModelForCapture end frame:" + n);
    }

    /**
     * モデル解放
     * 
     * @param marker_id マーカID
     */
    protected void unloadMovie(int marker_id) {
        LogWrapper.d(TAG, "unloadMovie()");
        Nativelib.nativeMoviesRefresh(marker_id);
    }

    /** MediaPlayer解放 */
    protected void unloadSound() {
        LogWrapper.d(TAG, "unloadSound()");
        CustomMediaPlayer mp = getMediaPlayer();
        if (mp != null) {
            mp.terminate();
        }
    }

    /**
     * サウンド再生
     */
    protected void startSound() {
        CustomMediaPlayer mp = getMediaPlayer();
        // playSound() runs only when a player exists and is not already marked as playing.
        if ((mp != null) && (mp.getIsPlaying() == false)) {
            LogWrapper.d(TAG, "startSound()");
            mp.playSound();
        }
    }

    /**
     * サウンド停止
     */
    private void stopSound() {
        CustomMediaPlayer mp = getMediaPlayer();
        if ((mp != null) && (mp.getIsPlaying() == true)) {
            LogWrapper.d(TAG, "stopSound()");
            mp.stopSound();
        }
    }

    /**
     * フレーム数取得
     * 
     * @return フレーム数
     */
    private int getFrameNumBySound() {
        int fnum = -1;
        CustomMediaPlayer mp = getMediaPlayer();
        if (mp != null) {
            fnum = mp.getFrameNum();
        }

        return fnum;
    }

    /**
     * 再生中か取得
     * 
     * @return 再生中か(false:停止中 true:再生中)
     */
    private boolean getIsPlaying() {
        LogWrapper.d(TAG, "getIsPlaying() ");
        CustomMediaPlayer mp = getMediaPlayer();
        boolean isPlaying;
        if ((mp != null) && (mp.getIsPlaying() == true)) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }

        return isPlaying;
    }

    /** 画像表示起動 */
    private void startImage() {
        ImageParameter ip = getImageParameter();
        if ((ip != null) && (ip.isStarted == false)) {
            LogWrapper.d(TAG, "startImage() ");
            // Elapsed time since this moment drives getFrameNumByImage(); stopImage() sets
            // startTime back to 0.
            ip.startTime = System.currentTimeMillis();
            ip.isStarted = true;
        }
    }

    /** 画像表示停止 */
    private void stopImage() {
        ImageParameter ip = getImageParameter();
        if ((ip != null) && (ip.isStarted == true)) {
            LogWrapper.d(TAG, "stopImage() ");
            ip.startTime = 0;
            ip.isStarted = false;
        }
    }

    /**
     * フレーム数取得
     * 
     * @return フレーム数
     */
    private int getFrameNumByImage() {
        float fnum = -1.0f;
        ImageParameter ip = getImageParameter();
        if ((ip != null) && (ip.isStarted == true)) {
            long cur = System.currentTimeMillis();
            // Computed in long arithmetic before being stored in the float, so any fraction is
            // dropped: at 30 fps and 1500 ms elapsed, 30 * 1500 / 1000 = 45.
            fnum = ip.fps * (cur - ip.startTime) / 1000;

            // 画像枚数を超えたらループ、またはループなしなら最終フレームのまま
            if (ip.image_count < fnum) {
                // When the frame passes image_count, loop mode moves the start time to now so that
                // counting begins again from frame 0. Otherwise the last stored frame is returned;
                // it stays fixed because drawModelVisible() stores this result back.
                if (loop_mode == MOVIE_LOOP_ON) {
                    ip.startTime = System.currentTimeMillis();
                } else {
                    fnum = getLastFrameNum();
                }
            }
        }

        // Returns -1 when no parameters are set or the animation has not been started.
        return (int) fnum;
    }

    /**
     * 音を停止する
     */
    public void stopSounds() {
        LogWrapper.d(TAG, "stopSounds()");
        stopSound();
    }

    /**
     * 動画を停止する
     * 
     * @param marker_id マーカID
     */
    public void stopMovies(int marker_id) {
        LogWrapper.d(TAG, "stopMovies(" + marker_id + ")");
        boolean ret = Nativelib.nativeMoviesRefresh(marker_id);
        LogWrapper.d(TAG, ret + "");
        // Only the image animation is stopped here; sound and loop_flag are left unchanged.
        stopImage();
    }

    /**
     * MediaPlayer追加
     * 
     * @param audioPath オーディオPath
     * @param fps フレーム数
     * @param is_loop ループかどうか
     */
    protected void addMediaPlayer(String audioPath, int fps, boolean is_loop) {
        mediaPlayer = new CustomMediaPlayer(audioPath, fps, is_loop);
    }

    /**
     * MediaPlayer取得
     * 
     * @return メディアプレイヤー
     */
    private CustomMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * MediaPlayerクリア
     */
    protected void clearMediaPlayerMap() {
        mediaPlayer = null;
    }

    /**
     * ImageParamter追加
     * 
     * @param image_count イメージカウント
     * @param fps フレーム数
     */
    protected void addImageParameter(int image_count, int fps) {
        imageParameter = new ImageParameter(image_count, fps);
    }

    /**
     * ImageParamter取得
     * 
     * @return イメージパラメータ
     */
    private ImageParameter getImageParameter() {
        return imageParameter;
    }

    /**
     * ImageParamterクリア
     */
    protected void clearImageParameterMap() {
        imageParameter = null;
    }

    /**
     * 最後のフレーム数追加
     * 
     * @param frameNum フレーム数
     */
    protected void addLastFrameNum(int frameNum) {
        setLastFrameNum(frameNum);
    }

    /**
     * 最後のフレーム数保存
     * 
     * @param frameNum フレーム数
     */
    private void setLastFrameNum(int frameNum) {
        lastFrameNum = frameNum;
    }
    /**
     * 最後のフレーム数取得
     * 
     * @return 最終フレーム
     */
    public int getLastFrameNum() {
        return lastFrameNum;
    }

    /**
     * 最後のフレーム数クリア
     */
    protected void cleraLastFrameNumMap() {
        lastFrameNum = NOTHING_FRAME_NUMBER;
    }


    /**
     * モデル表示処理(サブクラスで実装する)
     * 
     * @param marker_id マーカID
     * @param nFrameNum フレーム数
     */
    protected void drawMovie(int marker_id, int nFrameNum) {
        // The base version draws nothing and only logs a warning; drawing requires an override of
        // this method.
        LogWrapper.w(TAG, "stab!");
    }

    /**
     * 画面の向きの再設定
     * 
     * @param ori 向き
     */
    public void setOrientation(int ori) {
        mOrientaton = ori;
    }
}
