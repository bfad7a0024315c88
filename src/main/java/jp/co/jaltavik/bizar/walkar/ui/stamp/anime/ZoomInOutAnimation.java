/*
 * Plays a two-phase scale animation on one view: the view grows from nothing to full size around a
 * fixed pivot, holds, then shrinks away and reports that it has finished. startAnimation makes the
 * view visible and runs the zoom-in. Its end listener starts a daemon Timer that, after
 * ANIMATION_TIME ms, posts closeAnimation through the Handler created with the instance.
 * closeAnimation runs the zoom-out, then hides the view, clears its animation and passes the
 * stored course, checkpoint and marker IDs to the listener. The optional MediaPlayer starts when
 * the zoom-in begins.
 */
package jp.co.jaltavik.bizar.walkar.ui.stamp.anime;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * 画面画像のズームインアウトアニメーション
 */
public class ZoomInOutAnimation {
    /** ログ用タグ文字列 */
    private static final String LOG_TAG = "GetAnimation";
    /** 継続時間(ミリ秒) */
    private static final int ANIMATION_TIME = 1000;
    /** ズームアウト継続時間(ミリ秒) */
    private static final int ZOOM_OUT_ANIMATION_TIME = 500;
    /** アニメーション対象View */
    private View animation_view = null;
    /** MediaPlayer */
    private MediaPlayer media_player = null;
    /** アニメーション終了イベントリスナ */
    private AnimationEventListener listener = null;
    /** コールバック処理用ハンドラー */
    private Handler handler = new Handler();
    /** アニメーション中心点X */
    private int pivot_x;
    /** アニメーション中心点Y */
    private int pivot_y;
    /** コースID */
    private String course_id;
    /** チェックポイントID */
    private String checkpoint_id;
    /** マーカーID */
    private int marker_id;

    /**
     * コンストラクタ
     * @param animation_view Animation対象View
     * @param media_player Animation実行時に再生するメディアプレイヤー
     * @param pivot_x アニメーション中心点Ｘ
     * @param pivot_y アニメーション中心点Ｙ
     * @param course_id コースID
     * @param checkpoint_id チェックポイントID
     * @param marker_id マーカーID
     * @param listener アニメーションイベントリスナー
     */
    public ZoomInOutAnimation(View animation_view, MediaPlayer media_player, int pivot_x, int pivot_y,
            String course_id, String checkpoint_id, int marker_id, AnimationEventListener listener) {
        // All values are stored as given. Only media_player is null-checked later, in
        // soundEffectStart; animation_view and listener are used without checks once the animation
        // runs.
        this.animation_view = animation_view;
        this.media_player = media_player;
        this.pivot_x = pivot_x;
        this.pivot_y = pivot_y;
        this.course_id = course_id;
        this.checkpoint_id = checkpoint_id;
        this.marker_id = marker_id;
        this.listener = listener;
    }

    /**
     * アニメーション生成処理
     * @param pivot_x アニメーション中心点Ｘ
     * @param pivot_y アニメーション中心点Ｙ
     * @return アニメーションインスタンス
     */
    private ScaleAnimation createZoomInAnimation(int pivot_x, int pivot_y) {
        // Both axes scale from 0 to 1 around the pivot. In this six-argument ScaleAnimation
        // constructor the pivot is an absolute pixel position relative to the view.
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, pivot_x, pivot_y);
        anim.setDuration(ANIMATION_TIME);
        anim.setFillBefore(false);
        // With fillAfter set, the view keeps its full-size end state after the 1000 ms grow, so it
        // stays on screen during the hold until closeAnimation replaces the animation.
        anim.setFillAfter(true);
        anim.setInterpolator(new DecelerateInterpolator(1.0f));
        return anim;
    }

    /**
     * Reverse of the zoom-in: the view scales from 1 to 0 in 500 ms and speeds up as it goes.
     * fillAfter is not set here, so the end listener in closeAnimation hides the view.
     */
    private ScaleAnimation createZoomOutAnimation(int pivot_x, int pivot_y) {
        ScaleAnimation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, pivot_x, pivot_y);
        anim.setDuration(ZOOM_OUT_ANIMATION_TIME);
        anim.setInterpolator(new AccelerateInterpolator(1.0f));
        return anim;
    }

    /**
     * アニメーション開始処理
     */
    public void startAnimation() {
        // アニメーション生成
        AnimationSet anim_set = new AnimationSet(true);
        // The zoom-in is wrapped in a set so that the listener below is attached to the set.
        anim_set.addAnimation(createZoomInAnimation(this.pivot_x, this.pivot_y));
        // アニメーションリスナーを設定
        anim_set.setAnimationListener(new Animation.AnimationListener() {
            /**
             * アニメーション終了処理
             * @param animation アニメーション
             */
            @Override
            public void onAnimationEnd(Animation animation) {
                // タイマーにより、表示時間後にアニメーションを終了させる
                Timer anime_timer = new Timer(true);
                // The delay counts from the end of the zoom-in. The timeline is 1000 ms grow, then
                // 1000 ms hold, then 500 ms shrink, about 2.5 s in all before the listener is
                // called.
                anime_timer.schedule(new TimerTask() {
                    public void run() {
                        // TimerTask runs on the timer's own background thread. Posting to the
                        // handler runs closeAnimation on the thread whose Looper the handler was
                        // created with, which must be the thread that owns the view.
                        handler.post(new Runnable() {
                            public void run() {
                                closeAnimation();
                            }
                        });
                    }
                }, ANIMATION_TIME);
            }
            /**
             * アニメーション繰り返し処理
             * @param animation アニメーション
             */
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            /**
             * アニメーション開始処理
             * @param animation アニメーション
             */
            @Override
            public void onAnimationStart(Animation animation) {
                // The sound starts together with the zoom-in, not when startAnimation is called.
                soundEffectStart();
            }
        });
        // アニメーション開始
        animation_view.setVisibility(View.VISIBLE);
        animation_view.startAnimation(anim_set);
    }

    /**
     * アニメーション終了処理
     */
    private void closeAnimation() {
        // アニメーション生成
        AnimationSet anim_set = new AnimationSet(true);
        // The zoom-out uses the same pivot as the zoom-in, so the view shrinks back into the point
        // it grew from.
        anim_set.addAnimation(createZoomOutAnimation(this.pivot_x, this.pivot_y));
        // アニメーションリスナーを設定
        anim_set.setAnimationListener(new Animation.AnimationListener() {
            /**
             * アニメーション終了処理
             * @param animation アニメーション
             */
            @Override
            public void onAnimationEnd(Animation animation) {
                // アニメーションを設定しなおすとアニメーションの終了状態になり、表示されなくなるので
                // Viewのアニメーションは非表示状態でリセットする。
                animation_view.setVisibility(View.GONE);
                animation_view.setAnimation(null);
                // The listener gets the IDs captured at construction, only after the view has been
                // hidden and its animation cleared.
                listener.endAnimation(course_id, checkpoint_id, marker_id);
            }
            /**
             * アニメーション繰り返し処理
             * @param animation アニメーション
             */
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            /**
             * アニメーション開始処理
             * @param animation アニメーション
             */
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // アニメーション開始
        animation_view.startAnimation(anim_set);
    }

    /**
     * アニメーション同時再生サウンド再生
     */
    private void soundEffectStart() {
        // With a null player the animation runs silently.
        if (this.media_player != null) {
            // A player that is already playing is stopped and prepared again, so that start plays
            // from the beginning. A player that is not playing gets start directly.
            if (this.media_player.isPlaying()) {
                this.media_player.stop();
                try {
                    this.media_player.prepare();
                }
                catch (IllegalStateException ex) {
                    // A failed prepare is only logged as a warning; start is still called below.
                    LogWrapper.w(LOG_TAG, ex);
                }
                catch (IOException ex) {
                    LogWrapper.w(LOG_TAG, ex);
                }
            }
            this.media_player.start();
        }
    }
}
