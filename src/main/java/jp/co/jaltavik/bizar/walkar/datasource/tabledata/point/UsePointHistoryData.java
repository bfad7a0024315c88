/*
 * Records one use of points by an organization, with the gift, coupon or frame ID involved, the
 * item type, the subtotal and the dates. All strings start empty and both counts start at 0.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.point;

/**
 * ポイント利用履歴データ
 */
public class UsePointHistoryData {
	public String org_id; 		 //団体ID
	public int points; 	 		 //ポイント
	public String gift_id; 	 	 //ギフトID
	public String type;			 //アイテムタイプ
	public String coupon_id; 	 //クーポンID
	public String frame_id;		 //フレームID
	public int subtotal_point;	 //小計
	public String device_date; 	 //端末日付(key)
	public String use_date; 	 //処理日付
	
	public UsePointHistoryData(){
		org_id 		  = "";
		points 		  = 0;
		gift_id 	  = "";
		type 		  = "";
		coupon_id 	  = "";
		frame_id 	  = "";
		subtotal_point= 0;
		device_date   = "";
		use_date 	  = "";
	}
}
