/*
 * Holds one point definition: its organization, title, point count, location and a term code for
 * how often it can be used. isAvailableTerm checks that term is one of the four codes in
 * TERM_TYPE_ARRAY.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.point;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.common.GpsInfomationData;

/**
 * ポイントデータ
 */
public class PointData {
	/** 利用回数有り */
	public static final int TERM_TYPE_ONCE = 0;
	/** 1日に利用可能 */
	public static final int TERM_TYPE_DAY = 1;
	/** 1週間に利用可能 */
	public static final int TERM_TYPE_WEEK = 2;
	/** 1ヶ月に利用可能 */
	public static final int TERM_TYPE_MONTH = 3;
	
	public static final int[] TERM_TYPE_ARRAY =
		{ TERM_TYPE_ONCE, TERM_TYPE_DAY, TERM_TYPE_WEEK, TERM_TYPE_MONTH };
	
	public String org_id; //団体ID
	public String point_id; //ポイントID
	public String title; //タイトル
	public int term; //利用間隔
	public int points; //ポイント
	public GpsInfomationData gps_info; //位置情報データ
	public String update_date; //更新ポイント
	
	public PointData(){
		this.org_id 		= "";
		this.point_id 		= "";
		this.title 			= "";
		// Starts at 0, which is TERM_TYPE_ONCE, so a fresh instance passes isAvailableTerm.
		this.term 			= 0;
		this.points 		= 0;
		this.gps_info 		= null;
		this.update_date 	= "";
	}
	
	/**
	 * 現在の利用間隔が定義済みの値かどうか判定
	 * @return true: 範囲内 false: 範囲外
	 */
	public boolean isAvailableTerm() {
		// For example, term 2 matches at index 2 and returns true; 4 or -1 finds no match and
		// returns false.
		for (int i=0; i<TERM_TYPE_ARRAY.length; i++) {
			if (this.term == TERM_TYPE_ARRAY[i]) {
				return true;
			}
		}
		return false; 
	}
}
