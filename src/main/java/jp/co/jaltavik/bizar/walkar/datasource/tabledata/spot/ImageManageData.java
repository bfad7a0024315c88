/*
 * Holds one spot image with its ID, title, text, file name and display order; strings start empty
 * and order starts at 0. It is the element type of SpotData.detail_image.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot;

/**
 * 画像管理データ
 */
public class ImageManageData {
	public String spot_id; 		 //スポットID
	public String image_id; 	 //画像ID
	public String title; 		 //タイトル
	public String note; 		 //内容
	public String image; 		 //画像
	public int order; 	 		 //順番
	public String update_date; 	 //更新ポイント
	
	public ImageManageData(){
		this.spot_id 	 = "";
		this.image_id 	 = "";
		this.title 		 = "";
		this.note 		 = "";
		this.image 		 = "";
		this.order 		 = 0;
		this.update_date = "";
	}
}
