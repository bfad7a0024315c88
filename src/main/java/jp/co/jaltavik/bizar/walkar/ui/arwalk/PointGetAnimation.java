/*
 * Plays a two-stage vertical animation on an ImageView: the view rises animation_height pixels
 * while slowing, then drops back the same distance while speeding up. The caller's listener
 * receives the start of the first stage and the end of the second, so its end callback fires only
 * after both stages; isEnd turns true at that point. changePosition sets padding so the rise
 * begins at the given point, and tag carries the spot id the caller uses to find this animation.
 */
package jp.co.jaltavik.bizar.walkar.ui.arwalk;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * ポイント獲得アニメーション
 *
 */
public class PointGetAnimation{
	private static final String TAG = "PointGetAnimation";
	/** タグ */
	private String tag = "";
	/** アニメーションViewオブジェクト */
	private ImageView view = null;
	/** アニメーションリスナー */
	private AnimationListener listener = null;
	
	/** 全アニメーション時間 */
	private int duration_time = 500;
	/** アニメーション終了フラグ */
	private boolean animation_end = false;
	/** アニメーションの高さ */
	private int animation_height = 40;
	
	/**
	 * コンストラクタ
	 * @param tag アニメーションタグ名（スポットID）
	 * @param view アニメーションViewオブジェクト
	 * @param listener アニメーションリスナー
	 */
	public PointGetAnimation(String tag, ImageView view, AnimationListener listener) {
		this.tag = tag;
        this.view = view;
        this.listener = listener;
        animation_end = false;
	}
	
	/**
	 * アニメーション開始
	 */
	public void startAnimation() {
    	LogWrapper.d(TAG, "view size:" + view.getWidth() + "x" + view.getHeight());
		// The slide-in starts animation_height pixels below the view's resting place and moves up
		// to it.
		Animation anim = createSlideInAnime(0, animation_height);
        view.setAnimation(anim);
        view.startAnimation(anim);		
	}
	
	/**
	 * アニメーションタグ名（スポットID）を取得
	 * @return タグ名
	 */
	public String getTag() {
		return this.tag;
	}
	
	/**
	 * アニメーション開始位置を変更
	 * @param x 左辺からのX位置
	 * @param y 上辺からのY位置
	 */
	public void changePosition(int x, int y) {
		if (view != null) {
			// With y of 200 the top padding is 160; the slide-in starts 40 pixels lower at 200, so
			// the rise begins at the given y.
			view.setPadding(x, y - animation_height, 0, 0);
		}
	}
	
	/**
	 * アニメーション生成処理（スライドイン）
	 * @param fromX 左辺からのX移動位置
	 * @param fromY 上辺からのY移動位置
	 */
	private Animation createSlideInAnime(int fromX, int fromY) {
    	TranslateAnimation anim = new TranslateAnimation(0, 0, fromY, 0);
    	anim.setDuration(duration_time);
    	anim.setInterpolator(new DecelerateInterpolator(2.0f));
    	// fillAfter holds the risen position between the end of the slide-in and the start of the
    	// slide-out.
    	anim.setFillAfter(true);
    	anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
				// Only the slide-in's start is forwarded; the slide-out's start is not passed on.
				if (listener != null) {
					listener.onAnimationStart(animation);
				}            	
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            	LogWrapper.d(TAG, "view size:" + view.getWidth() + "x" + view.getHeight());
        		// The slide-in's end is not forwarded; it chains straight into the slide-out,
        		// which reports the end to the caller.
        		Animation anim = createSlideOutAnime(0, animation_height);
                view.setAnimation(anim);
                view.startAnimation(anim);

				
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
				if (listener != null) {
					listener.onAnimationRepeat(animation);
				}
            }
        });
        return anim;
	}
	
	/**
	 * アニメーション生成処理（スライドアウト）
	 * @param fromX 左辺からのX移動位置
	 * @param fromY 上辺からのY移動位置
	 */
	private Animation createSlideOutAnime(int fromX, int fromY) {
        // Moves from the resting place down by the same height; without fillAfter the view goes
        // back to its layout position when this ends.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, fromY);
        anim.setDuration(duration_time);
        anim.setInterpolator(new AccelerateInterpolator(2.0f));
        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            	// Set before notifying the listener so isEnd already returns true inside its
            	// onAnimationEnd.
            	animation_end = true;
				if (listener != null) {
					listener.onAnimationEnd(animation);
				}
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
				if (listener != null) {
					listener.onAnimationRepeat(animation);
				}
            }
        });
        return anim;
	}
	
	/**
	 * アニメーションが終了したかを確認
	 * @return 終了時trueを返す
	 */
	public boolean isEnd() {
		return animation_end;
	}
}
