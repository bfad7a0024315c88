/*
 * Holds one content record for marker-based content: text fields, marker settings and optional
 * nested data for Pic1, a BillboardMovie with its BillboardMovieManage images, presents and a GPS
 * position. The constructor sets every String field to empty, marker_type, content_type and
 * marker_id to -1, and every nested object and list to null, so callers must null-check those
 * before use. isActiveType compares content_type against SERVICE_TYPE_ARRAY.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents;

import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.common.GpsInfomationData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSet;

/**
 * コンテンツデータ
 */
public class ArContentsData {
	/** マーカーイメージ */
	public static final int MARKER_IMAGE = 0;
	/** マーカーID */
	public static final int MARKER_ID = 1;

	/** 看板ムービー */
	public static final int SERVICE_BILLBOARD_MOVIE = 5;
	/** 撮影 */
	public static final int SERVICE_PIC1 = 2;

	/** サービスタイプ(アクティブ検索用) */
	public static final int[] SERVICE_TYPE_ARRAY = {
		SERVICE_PIC1,
		SERVICE_BILLBOARD_MOVIE,
	};

	public String contents_id; 			//コンテンツID
	public String title; 				//コンテンツタイトル
	public String note; 				//コンテンツ内容
	public String title_image; 			//マーカー画像
	public String url; 					//ドメイン
	/**
	 * The comment names ID or Image; the constructor's -1 matches neither MARKER_IMAGE nor
	 * MARKER_ID.
	 */
	public int marker_type; 			//マーカータイプ(ID or Image)
	/**
	 * Compared by isActiveType against SERVICE_TYPE_ARRAY; the default -1 is never active.
	 */
	public int content_type; 			//コンテンツタイプ
	public String tw_desc; 				//ツイッター予約記事
	public String update_date; 			//更新ポイント
	public String marker_patt; 			//マーカー定義
	public int marker_id; 				//マーカーID
	public int width; 					//マーカーサイズ
	public float marker_outside; 		//マーカーサイズ
	public String marker_image; 		//マーカーイメージ画像
	/**
	 * Not set in the constructor, so it starts at Java's int default of 0.
	 */
	public int capture_off;             // 撮影ボタン表示フラグ
	public ArrayList<PresentSet> present_set_list; // プレゼント
	public GpsInfomationData gps_info; // GPS情報
	public Pic1 pic1;
	public BillboardMovie billboardMovie;
	public ArrayList<BillboardMovieManage> billboard_movie_manage;
	
	public ArContentsData(){
		this.contents_id = "";
		this.title = "";
		this.note = "";
		this.title_image = "";
		this.url = "";
		this.marker_type = -1;
		this.content_type = -1;
		this.tw_desc = "";
		this.update_date = "";
		this.marker_patt = "";
		this.marker_id = -1;
		this.width = 0;
		this.marker_outside = 0;
		this.marker_image = "";
		this.present_set_list = null;
		this.gps_info = null;
		this.pic1 = null;
		this.billboardMovie = null;
		this.billboard_movie_manage = null;
	}
	
	/**
	 * 現在のコンテンツタイプがアクティブ検索対象であるか判定
	 * @return boolean true:対象 false:対象外 
	 */
	public boolean isActiveType(){
		// Linear scan of the service types: content_type 5 matches SERVICE_BILLBOARD_MOVIE at
		// index 1 and returns true, while 3 or the default -1 falls through to false.
		for( int i=0; i<SERVICE_TYPE_ARRAY.length; i++ ){
			if( this.content_type == SERVICE_TYPE_ARRAY[i] ){
				return true; 
			}
		}
		return false;
	}
}
