/*
 * Wraps an Android MediaPlayer for one audio file so that the playback position can drive frame
 * numbers. playSound() opens the file by descriptor, prepares it synchronously, sets looping and
 * starts it. stopSound() stops and resets the player so that a later playSound() can open the
 * source again, and terminate() releases the player for good. The isPlaying flag is this class's
 * own record, not MediaPlayer.isPlaying(): it becomes true before the file is opened and false on
 * failure, in stopSound() and, for non-looping playback, when the audio completes. Once
 * terminate() has set isTerminated, every method returns early and getFrameNum() gives -1.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo.renderer.movie;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * サウンド制御処理を行うクラスです。
 * 
 */
public class CustomMediaPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener {

    /**
     * Path of the audio file; when it is null, playSound() does nothing.
     */
    private String       audioPath    = null;
    /**
     * Frames per second used to turn the playback position into a frame number.
     */
    private int          fps          = 0;
    /**
     * Set by terminate(); after that no method makes any further call on the released player.
     */
    private boolean      isTerminated = false;
    private boolean      isPlaying    = false;
    private boolean      isLoop       = false;

    private String       TAG          = "CustomMediaPlayer";

    /**
     * コンストラクタ
     * 
     * @param audioPath メディアのパス
     * @param fps fps フレーム数
     * @param is_loop ループ再生するか
     */
    public CustomMediaPlayer(String audioPath, int fps, boolean is_loop) {
        this.audioPath = audioPath;
        this.fps = fps;
        this.isTerminated = false;
        this.isPlaying = false;
        this.isLoop = is_loop;
        // Registers itself so that, for non-looping playback, isPlaying clears and the player
        // resets when the audio ends.
        setOnCompletionListener(this);
    }

    /**
     * 再生中か
     * 
     * @return 再生中( true:再生中 false:停止中)
     */
    public boolean getIsPlaying() {
        return this.isPlaying;
    }

    /**
     * サウンド再生
     */
    public void playSound() {
        if ((audioPath == null) || (isTerminated == true)) {
            return;
        }

        // Set before the data source is opened, so ModelDataManager.startSound() will not call
        // this again while playing. The flag is cleared again if opening or preparing the source fails.
        isPlaying = true;

        File file = new File(audioPath);
        boolean failed = true;

        try {
            setDataSource((new FileInputStream(file)).getFD());
            failed = false;
        } catch (IllegalArgumentException e) {
            LogWrapper.e(TAG, "setDataSource(): " + e.toString());
        } catch (IllegalStateException e) {
            LogWrapper.e(TAG, "setDataSource(): " + e.toString());
        } catch (FileNotFoundException e) {
            LogWrapper.e(TAG, "setDataSource(): " + e.toString());
        } catch (IOException e) {
            LogWrapper.e(TAG, "setDataSource(): " + e.toString());
        }

        // isTerminated is checked again between steps so that once terminate() has released the
        // player, no further player call is made.
        if (isTerminated == true) {
            return;
        }
        if (failed == true) {
            isPlaying = false;
            // reset() returns the player to its idle state, where a later playSound() can call
            // setDataSource() again.
            reset();
            return;
        }
        failed = true;
        try {
            prepare();
            failed = false;
        } catch (IllegalStateException e) {
            LogWrapper.e(TAG, "prepare(): " + e.toString());
        } catch (IOException e) {
            LogWrapper.e(TAG, "prepare(): " + e.toString());
        }
        if (failed == true) {
            isPlaying = false;
            if (isTerminated == false) {
                reset();
            }
            return;
        }

        // ループ設定
        if (isLoop == true) {
            if (isLooping() == false) {
                setLooping(true);
            }
        } else {
            setLooping(false);
        }

        if (isTerminated == true) {
            return;
        }

        start();
    }

    /**
     * サウンド停止
     */
    public void stopSound() {
        if (isTerminated == true) {
            return;
        }

        isPlaying = false;
        if (isTerminated == true) {
            return;
        }
        stop();
        if (isTerminated == true) {
            return;
        }
        reset();
    }

    /**
     * 終了処理
     */
    public void terminate() {
        isTerminated = true;
        release();
    }

    /**
     * フレーム数取得を行うメソッドです。
     * 
     * @return フレーム数
     */
    public int getFrameNum() {
        int fnum = -1;
        if (isTerminated == true) {
            fnum = -1;
        } else {
            int pos = getCurrentPosition();
            // Converts milliseconds to frames: at 30 fps a position of 2500 ms gives 2.5 * 30 =
            // 75, truncated toward zero.
            fnum = (int) ((pos / 1000.0) * (double) fps);
        }

        return fnum;
    }

    /*
     * (非 Javadoc)
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android .media.MediaPlayer)
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        LogWrapper.d(TAG, "onCompletion() called. : " + isPlaying);
        // With isLoop set, nothing happens here and isPlaying stays true. Otherwise stopSound()
        // clears the flag and resets the player, and ModelDataManager then keeps drawing its last
        // stored frame number.
        if (isLoop == false) {
            stopSound();
        }
    }
}
