/*
 * Holds one image of a billboard movie, tied to its content by contents_id and placed in sequence
 * by order_no, which defaults to 0.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents;

/**
 * 看板ムービー画像管理データ
 */
public class BillboardMovieManage {
	public String contents_id; //コンテンツID
	public int order_no; //順番
	public String image_object; //画像ファイル
	public String update_date; //更新ポイント
	
	public BillboardMovieManage(){
		this.contents_id = "";
		this.order_no = 0;
		this.image_object = "";
		this.update_date = "";
	}
}
