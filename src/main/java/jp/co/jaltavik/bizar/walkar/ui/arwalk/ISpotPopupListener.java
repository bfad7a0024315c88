package jp.co.jaltavik.bizar.walkar.ui.arwalk;

/**
 * スポットポップアップの通知先のリスナー
 *
 */
public interface ISpotPopupListener {
	/**
	 * スポットのポップアップ表示状態の変化
	 * @param isPopURL ポップ中ならtrue
	 */
    void onShowSpotPopup(boolean isPopURL);
}
