/*
 * Holds one present: its ID, item type, the point setting it refers to, and the start and end of
 * its distribution period kept as strings, all starting empty.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.present;

/**
 *  プレゼントデータ
 */
public class PresentData{
	public String present_id; 		//プレゼントID
	public String present_type; 	//アイテムタイプ
	public String point_set_id;	 	//ポイント設定ID
	public String present_term_from;//配布開始期間
	public String present_term_to;	//配布終了期間
	public String update_date; 		//更新ポイント

	public PresentData(){
		this.present_id 	 	= "";
		this.present_type 	 	= "";
		this.point_set_id 	 	= "";
		this.present_term_from 	= "";
		this.present_term_to 	= "";
		this.update_date 	 	= "";
	}
}
