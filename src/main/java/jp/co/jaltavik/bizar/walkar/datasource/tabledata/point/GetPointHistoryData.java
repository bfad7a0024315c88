/*
 * Records one point acquisition for an organization: which point, how many points, the running
 * subtotal, and the device and processing dates as strings.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.point;

/**
 * ポイント取得履歴データ
 */
public class GetPointHistoryData {
	public String org_id; 			 //団体ID
	public String point_id; 		 //ポイントID
	public int points; 				 //ポイント
	public int subtotal_point; 	 	 //小計
	public String device_date; 		 //端末日付
	public String get_date; 		 //処理日付
	
	public GetPointHistoryData(){
		org_id 		  = "";
		point_id 	  = "";
		points 		  = 0;
		subtotal_point= 0;
		device_date   = "";
		get_date 	  = "";
	}
}
