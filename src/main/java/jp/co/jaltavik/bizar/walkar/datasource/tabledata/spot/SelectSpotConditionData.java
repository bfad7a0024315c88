/*
 * Stores the on/off state for one spot condition, named by one of the CONDITION_ string codes.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot;

/**
 * 選択スポットデータ
 */
public class SelectSpotConditionData {
	public static final String CONDITION_STAMP = "stamp";						//スタンプ
	public static final String CONDITION_MARKER = "ar_contents";				//マーカー
	public static final String CONDITION_POINT = "point";						//ポイント
	public static final String CONDITION_TIMEMACHINE = "timemachine";			//タイムマシン
	
	public static final int STATE_OFF = 0; 		//OFF
	public static final int STATE_ON = 1;		//ON
	
	public String condition_code; 	//条件コード
	public int state; 				//ＯＮ／ＯＦＦ
	public String update_date; 		//更新ポイント
	
	public SelectSpotConditionData(){
		this.condition_code = "";
		// Starts off, so a new condition stays inactive until set to STATE_ON; state is meant to
		// hold STATE_OFF or STATE_ON.
		this.state = STATE_OFF;
		this.update_date = "";
	}
}
