/*
 * Holds one notice list entry: an ID, a title and a display order, starting empty and 0.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.info;

/**
 * お知らせ一覧データ
 */
public class InfomationData {
	public String info_id; 	//お知らせID
	public String title; 	//お知らせタイトル
	public int order; 		//順番

	public InfomationData() {
		this.info_id = "";
		this.title = "";
		this.order = 0;
	}
}
