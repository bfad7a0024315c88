/*
 * Turns a spot-list server response into a list of SpotData objects and checks that list for
 * missing fields. The constructor reads the stream and parses it at once, so getParseValue and
 * validate only see a result once construction is done. parse first looks for error keywords in
 * the whole response text; only text with none of them goes to parseXml. parseXml walks the XML
 * with a pull parser, using four tag-level strings to decide which object (spot, category, GPS
 * locale, present set, present, point, icon flags) a child element fills. errorCode ends as the
 * success marker, the raw error response, or "NG_PARSE".
 */
package jp.co.jaltavik.bizar.walkar.datasource.xmlparser.spot;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SubSearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.common.GpsInfomationData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.PointData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSet;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * スポット一覧情報のXMLをパースするクラスです。
 * 
 */
public class SpotInfomationListParser extends CommonParser {
	
	/** このクラスのタグ */
	private String TAG = "SpotInfomationListParser";

	/** パース済のデータをまとめたスポット一覧情報 */
	private ArrayList<SpotData> spot_list = null;

	/**
	 * コンストラクタ
	 * @param context アプリケーションCONTEXT
	 * @param is 入力ストリーム
	 */	
	public SpotInfomationListParser(Context context, InputStream is) {
		// The context is stored before parsing, since parse runs inside the constructor.
		this.context = context;
		// スポット一覧情報XMLをパース
		parse(context, is);
	}

	@Override
	// パース済のデータ(スポット一覧情報)を取得
	public ArrayList<SpotData> getParseValue() {
		// Stays null when parse took an error-keyword branch, because spot_list is only created in
		// parseXml; validate then returns 1.
		return spot_list;
	}

	@Override
	// スポット一覧XMLをパース
	protected void parse(Context context, InputStream is) {

		// 入力ストリームを文字列(XML)に変換
		String request = "";
		// Preset to the success marker; only a read failure, a matched keyword or a parse
		// exception replaces it.
		errorCode = "SUCCESS_PARSE";
		try {
			request = UtilFile.inputStreemToString(is);			
		} catch (IOException e) {
			// request stays empty here, matches no keyword and still reaches parseXml, which only
			// ever sets "NG_PARSE", so this code stays.
			errorCode = "NG_PARSE";
		}
		
		// データなし
		if(request.contains("NO_DATA")){
			// Each branch stores the whole response text, not just the keyword. Order matters
			// because contains matches substrings: a body holding "NG_ERROR_VALUE" also contains
			// "NG_ERROR", so the specific codes are tested before the generic NG_ERROR branch.
			errorCode = request;
			
		// 値異常	
		}else if(request.contains("NG_ERROR_VALUE")){
			errorCode = request;
			
		// グルーピングID異常
		}else if(request.contains("NG_GROUP_ID")){
			errorCode = request;
					
		// 団体ID異常				
		}else if(request.contains("NG_ORG_ID")){
			errorCode = request;
			
		// 緯度異常
		}else if(request.contains("NG_LAT")){
			errorCode = request;
					
		// 経度異常
		}else if(request.contains("NG_LONG")){
			errorCode = request;
					
		// 範囲異常								
		}else if(request.contains("NG_RANGE")){
			errorCode = request;
					
		// 取得数異常
		}else if(request.contains("NG_LIMIT_NUM")){
			errorCode = request;
		
		// 必須項目のチェックの失敗
		}else if(request.contains("NG_REQUIRE")){
			errorCode = request;
		
		// アプリバージョン異常
		}else if(request.contains("NG_APPLI_VERSION")){
			errorCode = request;
		
		// その他エラー
		}else if(request.contains("NG_ERROR")){
			errorCode = request;
		
		// 通信正常
		}else{
			// XMLをパース
			parseXml(request);
		}
	}

	/**
	 * XMLをパースし、スポット一覧情報(spot_list)を作成します。
	 * 
	 * @param xmlData パース対象のXMLデータ
	 */
	private void parseXml(String xmlData) {
		
		// パースされたタグの状態を保持する変数
		String tag_first = null;
		// Levels: first is data, second is spot, third is category, locale, present_set, point or
		// icon, and fourth is present or the point's own locale. A level is cleared on its end tag
		// so the next sibling can open it.
		String tag_second = null;
		String tag_third = null;
		String tag_fourth = null;
				
		// スポット一覧情報(SPOTリストのオブジェクト)
		spot_list = new ArrayList<SpotData>();
		
		// スポットインフォメーション
		SpotData spot = null;
		
		// 対象カテゴリ
		SearchCategoryData category = null;

		// プレゼントセット
		PresentSet presentSet = null;
		
		// プレゼント
		PresentData present = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			// XMLのパース開始
			parser.setInput(new ByteArrayInputStream(xmlData.getBytes()),
					"UTF-8");
			
			// イベントを取得する
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// タグ
				String tag;
				
				// 開始タグ時の処理
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// タグを取得
					tag = parser.getName();
					LogWrapper.d(TAG, "xml_tag:"+tag);
					
					// タグの種別を判定し、
					// 対応するオブジェクトにセット
					if (tag_first == null) {
						// dataフラグ
						if (tag.equals("data")) {
							// Start tags before the data element are ignored.
							tag_first = "data";
						}
					}else if (tag_first.equals("data")) {
						if (tag_second == null) {
							// spotフラグ
							if (tag.equals("spot")) {
								spot = new SpotData();
								// getAttributeValue returns null when the id attribute is absent.
								spot.spot_id = parser.getAttributeValue(null, "id");
								tag_second = "spot";		
							}
						}else if (spot != null && tag_second.equals("spot")) {
							// spot(スポットオブジェクト)にセット
							
							LogWrapper.d(TAG, "spot :"+tag);
														
							// With no third level open, a tag either opens a child container or is
							// a plain spot field. nextText moves the parser onto that element's
							// end tag, and the next() at the loop end steps past it, so fields
							// read this way never reach the END_TAG branch.
							if (tag_third == null) {
								// カテゴリーフラグ
								if (tag.equals("category")) {
									tag_third = "category";		
									if(spot.category_list == null){
										spot.category_list = new ArrayList<SearchCategoryData>();
									}
									category = new SearchCategoryData();
									category.category_id = parser.getAttributeValue(null, "id");
									// Created now so that subid elements can be added straight
									// away.
									category.sub_category_list = new ArrayList<SubSearchCategoryData>();
								}else if(tag.equals("locale")){
									tag_third = "locale";		
									spot.gps_info = new GpsInfomationData();
								}else if(tag.equals("present_set")){
									tag_third = "present_set";
									if(spot.present_set_list == null){
										spot.present_set_list = new ArrayList<PresentSet>();
									}	
									presentSet = new PresentSet();
									// Copies the id taken from the enclosing spot start tag.
									presentSet.spot_id = spot.spot_id;
									presentSet.present_set_id = parser.getAttributeValue(null, "id");
								}else if(tag.equals("point")){
									tag_third = "point";
									spot.point = new PointData();
									spot.point.point_id =  parser.getAttributeValue(null, "id");
								}else if(tag.equals("icon")){
									// Icon has no object of its own; its children set integer
									// flags on the spot.
									tag_third = "icon";
								}else{
									if (tag.equals("name")) {
										spot.title = parser.nextText();
									}else if (tag.equals("summary")) {
										spot.summary = parser.nextText();
									}else if (tag.equals("image")) {
										spot.image = parser.nextText();
									}else if (tag.equals("video_hosting_service_url")) {
										spot.video_hosting_service_url = parser.nextText();
									}else if (tag.equals("ustream")) {
										spot.ustream_url = parser.nextText();
									}else if (tag.equals("update_date")) {
										spot.update_date = parser.nextText();
									}
								}
							}else if (category != null && tag_third.equals("category")) {

								LogWrapper.d(TAG, "category :"+tag);
								
								if(tag.equals("subid")){
									// サブカテゴリIDのセット
									SubSearchCategoryData sub_category = new SubSearchCategoryData();
									sub_category.sub_category_id = parser.nextText();
									
									category.sub_category_list.add(sub_category);
								}		
							}else if (spot.gps_info != null && tag_third.equals("locale")) {
								
								LogWrapper.d(TAG, "locale :"+tag);
								
								// スポットに対するGPS情報にセット
								if (tag.equals("latitude")) {
									// A non-numeric value throws NumberFormatException, caught
									// below as "NG_PARSE".
									spot.gps_info.latitude = Double.parseDouble(parser.nextText());
								}else if (tag.equals("longitude")) {
									spot.gps_info.longitude = Double.parseDouble(parser.nextText());
								}
							}else if (presentSet != null && tag_third.equals("present_set")) {
								LogWrapper.d(TAG, "present_set :"+tag);
								
								// Inside a present set, only a present element opens the fourth
								// level; other children are skipped.
								if(tag_fourth == null){
									LogWrapper.d(TAG,tag);
									if(tag.equals("present")){
										tag_fourth = "present";
										LogWrapper.d(TAG,"present_list");
										if(presentSet.present_list == null){
											LogWrapper.d(tag_third,"new ArrayList<PresentData>()");
											presentSet.present_list = new ArrayList<PresentData>();
										}
										present = new PresentData();
										present.present_id = parser.getAttributeValue(null, "id");
									}
								}else if (present != null && tag_fourth.equals("present")) {									
									LogWrapper.d(TAG, "present :"+tag);
									if (tag.equals("point")){
										// The id comes from an attribute, so the point end tag
										// later reaches the END_TAG branch; that branch only
										// clears tag_third when it is "point", so the present set
										// stays open.
										present.point_set_id = parser.getAttributeValue(null, "id");
									}else if (tag.equals("available_start")) {
										present.present_term_from = parser.nextText();
									}else if (tag.equals("available_end")) {
										present.present_term_to = parser.nextText();
									}								
								}
							}else if (spot.point != null && tag_third.equals("point")) {
								LogWrapper.d(TAG, "point :"+tag);
								// A locale inside a point opens the fourth level, so its latitude,
								// longitude and range go to the point's GPS data and not the
								// spot's.
								if(tag_fourth == null){
									if(tag.equals("locale")){
										tag_fourth = "locale";
										spot.point.gps_info = new GpsInfomationData();
									}else if(tag.equals("name")){
										spot.point.title = parser.nextText();
									}else if(tag.equals("num")){
										spot.point.points = Integer.parseInt(parser.nextText());
									}else if (tag.equals("term")){
										spot.point.term = Integer.parseInt(parser.nextText());
									}
								}else if (spot.point.gps_info != null && tag_fourth.equals("locale")) {
									if (tag.equals("latitude")){
										spot.point.gps_info.latitude = Double.parseDouble(parser.nextText());
									}else if (tag.equals("longitude")) {
										spot.point.gps_info.longitude = Double.parseDouble(parser.nextText());
									}else if (tag.equals("range")) {
										spot.point.gps_info.range = Integer.parseInt(parser.nextText());
									}
								}
							}else if (tag_third.equals("icon")) {
								LogWrapper.d(TAG, "icon :"+tag);
								if (tag.equals("timemachine")) {
									spot.flag_timemachine = Integer.parseInt(parser.nextText());
								}else if (tag.equals("ar_contents")) {
									spot.flag_arcontent = Integer.parseInt(parser.nextText());
								}else if (tag.equals("point")) {
									spot.flag_point = Integer.parseInt(parser.nextText());
								}else if (tag.equals("stamp")) {
									spot.flag_stamp = Integer.parseInt(parser.nextText());
								}								
							}
						}
					}
					break;
				// End tags are matched by name only, whatever the level.
				case XmlPullParser.END_TAG:
					// 閉じタグ
					tag = parser.getName();
					
					if (tag.equals("data")) {
						tag_first = null;				
					}else if (tag.equals("spot")){						
						// カテゴリー情報のセット
						if(spot.category_list != null){
							for(int j = 0; j < spot.category_list.size(); j++){
								SearchCategoryData data = spot.category_list.get(j);
								data.update_date = spot.update_date;
								for(int k = 0; k < data.sub_category_list.size(); k++){
									SubSearchCategoryData subdata = data.sub_category_list.get(k);
									subdata.update_date = spot.update_date;
								}
							}
						}
						
						// プレゼントセットのセット
						if(spot.present_set_list != null){
							for(int j = 0; j < spot.present_set_list.size(); j++){
								PresentSet set = spot.present_set_list.get(j);
								set.update_date = spot.update_date;
								// present_list is created only when a present tag is seen. A
								// present_set with no present has a null list, which validate reports.
								for(int k = 0; set.present_list != null && k < set.present_list.size(); k++){
									PresentData data = set.present_list.get(k);
									data.update_date = spot.update_date;
								}
							}
						}
						
						// ポイントのセット
						if(spot.point != null){
							spot.point.update_date = spot.update_date;
						}
										
						// スポット一覧に、スポット情報を加える
						spot_list.add(spot);
						spot = null;
						tag_second = null;	
						
					}else if (tag.equals("category")){
						// カテゴリーを追加
						spot.category_list.add(category);
						category = null;
						tag_third = null;
					}else if (tag.equals("locale")){
						
						// A locale end tag closes the point's locale when the fourth level is
						// open; otherwise it closes the spot's locale.
						if(tag_fourth != null){
							if(tag_fourth.equals("locale")){
								tag_fourth = null;
							}
						}else if(tag_third.equals("locale")){
							tag_third = null;
						}
						
					}else if (tag.equals("present_set")){
						// プレゼントセットを追加
						spot.present_set_list.add(presentSet);
						 presentSet = null;
						tag_third = null;
					}else if (tag.equals("present")){
						// プレゼント
						if(presentSet == null){
							LogWrapper.d(TAG,"Set");
						}
						if(presentSet.present_list == null){
							LogWrapper.d(TAG, "list");
						}
						// The list was created when the present start tag was seen.
						presentSet.present_list.add(present);
						present = null;
						tag_fourth = null;
					}else if (tag.equals("point")){
						//ポイント
						if(tag_third.equals("point")){
							tag_third = null;
						}
					}else if (tag.equals("icon")){
						tag_third = null;
					}
					
					break;
				}
				// 次のイベントを処理する
				eventType = parser.next();
			}
			 // Normal end; errorCode keeps the value set in parse.
			 return;

		} catch (NumberFormatException e) {
			// Any exception while parsing sets "NG_PARSE", but spots completed before the failure
			// stay in spot_list.
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG,e.toString());
		} catch (XmlPullParserException e) {
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG,e.toString());
		} catch (IOException e) {
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG,e.toString());
		} catch (Exception e) {
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG,e.toString());
		}
	}

	/**
	 * Checks spots in list order and returns the code of the first failed check: 1 when no list
	 * was built, 1x for spot fields, 2x for categories, 31 and 30x for present sets and presents,
	 * 5x for the point, 0 when all pass.
	 */
	@Override
	// パースした値から妥当性をチェックする。
	public int validate() {
		
		if(spot_list != null){
			
			for(int i = 0; i < spot_list.size(); i++){
				
				SpotData spot = spot_list.get(i);			
				// Empty required strings fail; for example, a spot whose name element was empty
				// returns 12 here.
				if(spot.spot_id.equals("")){
					return 11;
				}			
				if(spot.title.equals("")){
					return 12;
				}			
				if(spot.summary.equals("")){
					return 13;
				}			
				if(spot.image.equals("")){
					return 14;
				}			
				// A spot without a locale element has no GPS data and fails here.
				if(spot.gps_info == null){
					return 15;
				}			
				if(spot.update_date.equals("")){
					return 16;
				}			
				if(spot.category_list != null){
					for(int j = 0; j < spot.category_list.size(); j++){
						SearchCategoryData category = spot.category_list.get(j);						
						if(category.category_id.equals("")){
							return 21;
						}
						// Categories built by parseXml always get a sub category list, so code 22
						// only arises for lists filled elsewhere.
						if(category.sub_category_list == null){
							return 22;
						}
						for(int k = 0; k < category.sub_category_list.size(); k++){
							if(category.sub_category_list.get(k).sub_category_id.equals("")){
								return 23;
							}
						}
					}
				}		
				if(spot.present_set_list != null){
					for(int j = 0; j < spot.present_set_list.size(); j++){
						PresentSet set = spot.present_set_list.get(j);
						// A present set with no present element keeps a null list.
						if(set.present_list == null){
							return 31;
						}
						for(int k = 0; k < set.present_list.size(); k++){
							PresentData present = set.present_list.get(k);						
							// present_id comes from an attribute and is null when the id attribute
							// is missing, so null is checked as well as empty.
							if(present.present_id == null || present.present_id.equals("")){
								return 301;
							}
							if(present.point_set_id.equals("")){
								return 302;
							}
							if(present.update_date.equals("")){
								return 303;
							}
							if(present.present_term_from.equals("")){
								return 304;
							}
							if(present.present_term_to.equals("")){
								return 305;
							}
						}
					}
				}						
				// The point is optional; its checks only run when a point element was present.
				if(spot.point != null){						
					if(spot.point.point_id.equals("")){
						return 51;
					}
					if(spot.point.update_date.equals("")){
						return 52;
					}
					if(spot.point.gps_info != null){						
						// Range is only checked when the point has its own locale; a negative
						// value returns 53.
						if(spot.point.gps_info.range < 0){
							return 53;
						}						
					}					
					// A points value of 0, including a missing num element, returns 54.
					if(spot.point.points == 0){
						return 54;
					}
					if(spot.point.title.equals("")){
						return 55;
					}
					if(spot.point.update_date.equals("")){
						return 56;
					}					
					// The term check is left to PointData.isAvailableTerm().
					if(!spot.point.isAvailableTerm()){
						return 57;
					}
				}		
				
			}
		}else{
			return 1;
		}	
		return 0;
	}
}
