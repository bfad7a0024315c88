/*
 * Holds one search category with its display colours, icon, label and an optional list of
 * sub-categories. The constructor leaves sub_category_list null and marks the category as
 * selected, the same default as SubSearchCategoryData.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.category;

import java.util.ArrayList;

/**
 * カテゴリ検索情報データ
 */
public class SearchCategoryData {
	public String category_id; 							//カテゴリID(ファイル管理用)
	public int order; 									//順番
	public String icon_image; 							//アイコン(ファイル名)
	public String text_color; 							//文字カラー
	public String back_color; 							//背景カラー
	public String name; 								//表示文字
	public ArrayList<SubSearchCategoryData> sub_category_list;  //サブカテゴリーリスト
	/**
	 * Starts true, so a newly built category counts as chosen until cleared.
	 */
	public boolean selected; 							//選択されていたか
	public String update_date; 							//更新ポイント

	public SearchCategoryData(){
		this.category_id 	 = "";
		this.order 			 = 0;
		this.icon_image 	 = "";
		this.text_color 	 = "";
		this.back_color 	 = "";
		this.name 			 = "";
		this.sub_category_list = null;
		this.selected 		 = true;
		this.update_date 	 ="";
	}
}
