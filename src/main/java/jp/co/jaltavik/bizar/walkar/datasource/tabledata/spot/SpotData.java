/*
 * Holds everything shown for one spot: descriptive text, contact and web fields, and nested data
 * for categories, presents, a GPS position, detail images and a point definition. The constructor
 * sets every String to empty, every list and nested object to null, and the four flags to 0. A
 * caller must therefore null-check category_list, present_set_list, gps_info, detail_image and
 * point before reading them.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot;

import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.common.GpsInfomationData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.PointData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSet;

/**
 * スポットデータ
 */
public class SpotData {
	public String spot_id;	 						//スポットID
	public String title;	 						//スポットの名称
	public String summary;	 						//スポットの概要
	public String note;	 							//スポットの詳細
	public String image;	 						//スポットのサムネイル
	public String airtag_image;	 					//エアタグ用スポットのサムネイル
	public String detail_url; 						//ＨＰのURL
	public String video_hosting_service_url; 		//動画配信サービスのURL
	public String tel; 								//電話番号
	public String fax; 								//FAX番号
	public String mail_address; 					//メールアドレス
	public String business_hours; 					//営業時間
	public String spot_holiday; 					//定休日
	public String address; 						//住所
	public String parking_area;	 					//駐車場
	public String area;	 							//エリア
	/**
	 * Reuses the search category type, so each entry also carries its own sub_category_list and
	 * selected flag, which start as null and true.
	 */
	public ArrayList<SearchCategoryData> category_list; //カテゴリリスト
	public ArrayList<PresentSet> present_set_list;	  	//プレゼントリスト
	public GpsInfomationData gps_info;	  			//GPS情報
	/**
	 * Each ImageManageData entry carries its own spot_id and order.
	 */
	public ArrayList<ImageManageData> detail_image;	  	//スポット画像リスト
	/**
	 * A single PointData, not a list; it has its own gps_info, separate from this spot's gps_info.
	 */
	public PointData point;	  						//ポイント
	/**
	 * These four flags all start at 0, so a new spot reports none of the features.
	 */
	public int flag_timemachine;					//タイムマシンフラグ(0:なし/1:あり)
	public int flag_arcontent;	  					//マーカーフラグ(0:なし/1:あり)
	public int flag_point;	 					 	//ポイントフラグ(0:なし/1:あり)
	public int flag_stamp;	  						//スタンプフラグ(0:なし/1:あり)
	public String facebook_url;	  					//Facebook URL
	public String ustream_url;	 					//UStream URL
	public String twitter_url;	  					//Twitter URL
	public String update_date;						//更新ポイント
	
	public SpotData(){
		this.spot_id		= "";
		this.title			= "";
		this.summary		= "";
		this.note			= "";
		this.image			= "";
		this.airtag_image	= "";
		this.detail_url		= "";
		this.video_hosting_service_url = "";
		this.tel			= "";
		this.fax			= "";
		this.mail_address	= "";
		this.business_hours	= "";
		this.spot_holiday	= "";
		this.address		= "";
		this.parking_area	= "";
		this.area			= "";
		this.category_list	= null;
		this.present_set_list= null;
		this.gps_info		= null;
		this.detail_image	= null;
		this.point			= null;
		this.flag_timemachine= 0;
		this.flag_arcontent	= 0;
		this.flag_point		= 0;
		this.flag_stamp		= 0;
		this.facebook_url	= "";
		this.ustream_url	= "";
		this.twitter_url	= "";
		this.update_date	= "";
	}
}
