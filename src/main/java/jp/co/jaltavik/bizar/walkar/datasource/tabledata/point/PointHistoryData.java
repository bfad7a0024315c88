/*
 * Holds a point total with its detail lines; the list stays null until assigned.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.point;

import java.util.List;

/**
 * ポイント履歴データ
 */
public class PointHistoryData {
	public int point;
	public List<PointDetailData> deteial_data;
	
	public PointHistoryData(){
		this.point 			= 0;
		this.deteial_data 	= null;
	}
}
