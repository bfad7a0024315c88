/*
 * Holds one time-machine image of a spot: an ID, a title, text, a file name, a display order and
 * an era label. The era label, age, is held as a String rather than a number, and everything
 * starts empty or 0.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot;

/**
 * タイムマシン画像データ
 */
public class TimemachineImageData {
	public String spot_id; 		 //スポットID
	public String image_id; 	 //画像ID
	public String title; 		 //タイトル
	public String note; 		 //内容
	public String image; 		 //画像
	public int order;			 //順番
	public String age;	 		 //年代
	public String update_date; 	 //更新ポイント
	
	public TimemachineImageData(){
		this.spot_id 	 = "";
		this.image_id 	 = "";
		this.title 		 = "";
		this.note 		 = "";
		this.image 		 = "";
		this.order 		 = 0;
		this.age 		 = "";
		this.update_date = "";
	}
}
