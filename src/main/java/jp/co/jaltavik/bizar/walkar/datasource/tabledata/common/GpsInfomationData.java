/*
 * Holds a latitude and longitude plus a range and a flag, all four starting at 0.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.common;

/**
 * GPS情報データ
 */
public class GpsInfomationData {
	public double latitude;  //緯度
	public double longitude; //経度
	public int range; //範囲 半径
	public int target_area_only_flag; //近接フラグ
	
	public GpsInfomationData(){
		this.latitude 				= 0;
		this.longitude 				= 0;
		this.range 					= 0;
		this.target_area_only_flag 	= 0;
	}
}
