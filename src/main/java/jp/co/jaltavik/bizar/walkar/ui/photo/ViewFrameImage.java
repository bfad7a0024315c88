/*
 * Shows or hides one view of the activity, found by the id given at construction. The id is looked
 * up again on each call, so the view must exist in the current layout whenever viewInfoPicture
 * runs. setOrientation records a rotation value that starts at 90.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo;

import android.app.Activity;
import android.view.View;

import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * フレーム情報の表示.
 * 
 * 
 */
public class ViewFrameImage {

	/** アクティビティ */
	private Activity activity = null;

	/** 向き */
	private int orientation = 90;

	/** TAG */
	private String TAG = "ViewFrameImage";

	/** イメージのview ID */
	private int frame_view_id = 0;

	/**
	 * 初期化. コンストラクタ
	 * 
	 * @param activity
	 * @param pictureFrameImageViewId
	 */
	public ViewFrameImage(Activity activity, int pictureFrameImageViewId) {

		this.activity = activity;
		frame_view_id = pictureFrameImageViewId;
	}

	/**
	 * 向き設定
	 * 
	 * @param orientation
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * 情報テキストの表示・非表示.
	 * 
	 * @param isVisible trueで非表示、falseで表示
	 */
	public void viewInfoPicture(boolean isVisible) {

		// The flag works in reverse: true hides the view with GONE, and false makes it visible.
		if (isVisible) {
			infoTextInVisible();

		}
		else {
			infoTextVisible();
		}
	}

	/**
	 * 情報テキストの非表示.
	 */
	private void infoTextInVisible() {
		LogWrapper.d(TAG, "infoTextInVisible");
		activity.findViewById(frame_view_id).setVisibility(View.GONE);
	}

	/**
	 * 情報テキストの表示.
	 */
	private void infoTextVisible() {
		LogWrapper.d(TAG, "infoTextVisible");
		
		activity.findViewById(frame_view_id).setVisibility(View.VISIBLE);
	}
}
