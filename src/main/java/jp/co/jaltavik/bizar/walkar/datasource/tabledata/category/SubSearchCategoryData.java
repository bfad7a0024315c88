/*
 * Holds one sub-category entry of a search category, pointing at a spot through spot_id, with a
 * display order and name. Like its parent type, it starts selected.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.category;

/**
 * カテゴリ検索情報データ
 */
public class SubSearchCategoryData {
	public String sub_category_id; 	//サブカテゴリID
	public String spot_id; 			//スポットID
	public int order; 				//順番
	public String name; 			//表示文字
	public boolean selected; 		//選択されていたか
	public String update_date; 		//更新ポイント

	public SubSearchCategoryData(){
		this.sub_category_id = "";
		this.spot_id 	 = "";
		this.order 		 = 0;
		this.name 		 = "";
		this.selected 	 = true;
		this.update_date ="";
	}
}
