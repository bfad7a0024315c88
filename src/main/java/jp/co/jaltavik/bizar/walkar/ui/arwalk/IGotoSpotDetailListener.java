package jp.co.jaltavik.bizar.walkar.ui.arwalk;

/**
 * スポットの詳細情報に遷移したときのリスナー
 *
 */
public interface IGotoSpotDetailListener {
	/**
	 * スポットの詳細情報に遷移したとき
	 */
	void onGotoSpotDetail();
}
