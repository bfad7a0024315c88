/*
 * Holds one past image of a spot with a title, text, file name and display order; unlike
 * ImageManageData it carries no image_id. Strings start empty and order starts at 0.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot;

/**
 * 昔の画像管理データ
 */
public class OldtimeImageManageData {
	public String spot_id; 				 //スポットID
	public String title; 				 //タイトル
	public String note; 				 //内容
	public String image; 				 //画像
	public int order; 	 				 //順番
	public String update_date; 			 //更新ポイント
	
	public OldtimeImageManageData(){
		this.spot_id 	 = "";
		this.title 		 = "";
		this.note 		 = "";
		this.image 		 = "";
		this.order 		 = 0;
		this.update_date = "";
	}
}
