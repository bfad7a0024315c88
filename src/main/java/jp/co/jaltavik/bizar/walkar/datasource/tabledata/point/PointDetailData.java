/*
 * Holds one line of point history: a date, a description, the points added and the subtotal after
 * it.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.point;

/**
 * ポイント履歴情報データ
 */
public class PointDetailData {
	public String date;
	public String description;
	public int add_point;
	public int subtotal_point;
	
	public PointDetailData(){
		this.date 			 = "";
		this.description 	 = "";
		this.add_point 	 	 = 0;
		this.subtotal_point  = 0;
	}
}
