/*
 * Holds one flat row linking a present set to a single present_id, together with content, spot,
 * course and checkpoint IDs, where PresentSet instead holds a list of presents. The TYPE_ codes
 * are Strings, so compare them with equals rather than ==. Every field starts as an empty string.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.present;

/**
 * ポイントプレゼントセットデータ
 */
public class PresentSetData{
	/** スポット */
	public static final String TYPE_SPOT = "1"; 
	/** コース */
	public static final String TYPE_COURSE = "2";
	/** スポットのチェックポイント */
	public static final String TYPE_CHECKPOINT = "3";
	/** マーカー */
	public static final String TYPE_CONTENT = "6";

	public String present_set_id; 				  //プレゼントセットID
	public String present_type; 				  //アイテムタイプ
	public String present_id; 					  //プレゼントID
	public String contents_id; 					  //コンテンツID
	public String spot_id; 						  //スポットID
	public String course_id; 					  //コースID
	public String checkpoint_id;				  //チェックポイントID
	public String update_date; 					  //更新ポイント

	public PresentSetData(){
		this.present_set_id = "";
		this.present_type = "";
		this.present_id = "";
		this.contents_id = "";
		this.spot_id = "";
		this.course_id = "";
		this.checkpoint_id = "";
		this.update_date = "";
	}
}
