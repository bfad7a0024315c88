package jp.co.jaltavik.bizar.walkar.ui.arwalk;

/**
 * ポイント獲得時のアニメーションのリスナー
 *
 */
public interface IPointGetListener {
	/**
	 * ポイント獲得開始
	 */
	void onPointGetStart();
	/**
	 * ポイントアニメーション終了
	 */
	void onPointGetEnd();
}
