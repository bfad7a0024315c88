/*
 * Stores whether one category is switched on or off, with an update marker.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot;

/**
 * 選択カテゴリデータ
 */
public class SelectCategoryData {
	/** ＯＦＦ */
	public static final int STATE_OFF = 0;
	/** ＯＮ */
	public static final int STATE_ON = 1;
	
	public String category_id;	//カテゴリID
	public int state;			//ＯＮ/ＯＦＦステータス
	public String update_date;	//更新ポイント
	
	public SelectCategoryData(){
		this.category_id = "";
		// A new entry starts on, unlike SelectSpotConditionData, which starts off.
		this.state = STATE_ON; //デフォルト
		this.update_date = "";
	}
}
