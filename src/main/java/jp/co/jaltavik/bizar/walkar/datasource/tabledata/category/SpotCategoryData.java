/*
 * Holds one spot category row: its ID, a hierarchy value and a parent category ID place it among
 * other categories, while order, icon, colours and name control how it is shown. Every String
 * starts empty and order starts at 0.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.category;

/**
 * スポット カテゴリ情報データ
 */
public class SpotCategoryData {
	public String category_id; 			//カテゴリID
	public String hierarchy; 			//階層
	public String category_class_id;	//親カテゴリID
	public int    order; 				//順番
	public String icon_image; 			//アイコン(ファイル名)
	public String text_color; 			//文字カラー
	public String back_color; 			//背景カラー
	public String name; 				//表示文字
	public String update_date; 			//更新ポイント

	public SpotCategoryData(){
		this.category_id 	  = "";
		this.hierarchy 		  = "";
		this.category_class_id= "";
		this.order 			  = 0;
		this.icon_image 	  = "";
		this.text_color 	  = "";
		this.back_color 	  = "";
		this.name 			  = "";
		this.update_date 	  = "";
	}	
}
