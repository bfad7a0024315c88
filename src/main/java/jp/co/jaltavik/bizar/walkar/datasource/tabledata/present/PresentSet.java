/*
 * Groups presents into one set that carries content, spot, course and checkpoint IDs; present_list
 * holds the PresentData entries and stays null until assigned. ArContentsData and SpotData each
 * hold lists of these sets.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.present;

import java.util.ArrayList;

/**
 * ポイントプレゼントセットデータ
 */
public class PresentSet{
	public String present_set_id; 				  //プレゼントセットID
	public String present_type; 				  //アイテムタイプ
	public ArrayList<PresentData> present_list;   //プレゼントリスト
	public String contents_id; 					  //コンテンツID
	public String spot_id; 						  //スポットID
	public String course_id; 					  //コースID
	public String checkpoint_id;				  //チェックポイントID
	public String update_date; 					  //更新ポイント

	public PresentSet(){
		this.present_set_id = "";
		this.present_type = "";
		this.present_list = null;
		this.contents_id = "";
		this.spot_id = "";
		this.course_id = "";
		this.checkpoint_id = "";
		this.update_date = "";
	}
}
