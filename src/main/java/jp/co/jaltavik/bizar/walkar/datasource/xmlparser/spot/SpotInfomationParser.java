/*
 * Turns a server response describing one spot into a SpotData tree and checks it. Construction
 * runs parse at once. parse reads the whole stream into a string, maps known error markers
 * straight to errorCode, and otherwise hands the text to parseXml. parseXml is a pull-parser loop
 * that tracks nesting in four tag_* level variables and builds categories, location, present sets
 * with presents, icon flags and detail images. Child objects are created on their start tag,
 * attached to the spot's lists on their end tag, and given the spot's update date when the spot
 * closes. Callers then read errorCode, call getParseValue for the result and call validate for a
 * numeric check code.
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
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSet;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.ImageManageData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * スポットデータ解析
 * 
 */
public class SpotInfomationParser extends CommonParser {

	/** TAG */
	private String TAG = "SpotInfomationParser";

	/**
	 * スポットデータ
	 */
	private SpotData spot = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param inputStream
	 *            解析ストリーム
	 */
	public SpotInfomationParser(Context context, InputStream inputStream) {
		// context is stored before parse runs because parsing starts inside the constructor, so
		// the result and errorCode are ready once construction returns.
		this.context = context;
		this.parse(context, inputStream);
	}

	/**
	 * スポットデータの取得
	 * 
	 * @return スポットデータ
	 */
	@Override
	public SpotData getParseValue() {
		// Null if no first-level data start tag was seen; after a parse failure it may hold a
		// partly filled spot, since the spot is created as soon as data opens.
		return spot;
	}

	/**
	 * 解析メソッド
	 * 
	 * @param context
	 *            コンテキスト
	 * @param inputStream
	 *            解析ストリーム
	 */
	@Override
	protected void parse(Context context, InputStream inputStream) {
		// 解析対象の文字列
		String xmlStr = "";

		// Starts as success; each later failure path overwrites it, so SUCCESS_PARSE after parse
		// means neither a marker nor an exception was hit.
		this.errorCode = "SUCCESS_PARSE";

		// inputstreamをString化
		try {
			xmlStr = UtilFile.inputStreemToString(inputStream);
		} catch (IOException e) {
			// xmlStr stays empty here, matches no marker below and so still goes on to parseXml.
			this.errorCode = "NG_PARSE";
		}

		// Markers are matched as substrings anywhere in the body. On a match the whole response
		// text becomes the error code and no XML is parsed, so spot stays null. Every branch does
		// the same thing, so the order only decides which test fires first.
		if (xmlStr.contains("NO_DATA")) {
			this.errorCode = xmlStr;
		} else if (xmlStr.contains("NG_REQUIRE")) {
			this.errorCode = xmlStr;
		} else if (xmlStr.contains("NG_ERROR_VALUE")) {
			this.errorCode = xmlStr;
		} else if (xmlStr.contains("NG_GROUP_ID")) {
			this.errorCode = xmlStr;
		} else if (xmlStr.contains("NG_ORG_ID")) {
			this.errorCode = xmlStr;
		} else if (xmlStr.contains("NG_APPLI_VERSION")) {
			this.errorCode = xmlStr;
		} else if (xmlStr.contains("NG_ERROR")) {
			this.errorCode = xmlStr;
		} else {

			parseXml(xmlStr);
		}
	}

	/**
	 * XML形式の情報を解析してlistに値を格納するメソッド
	 * 
	 * @param xmlData
	 *            　XMLデータ
	 */
	private void parseXml(String xmlData) {
		// XMLタグの状態メモ用
		String tag_first = null;
		// Each tag_* variable holds the open element name at that depth, or null when nothing is
		// open there. A start tag is read against the levels already open, and end tags reset
		// them. An unknown tag leaves its level null, so its children are read as if they sat at
		// that level.
		String tag_second = null;
		String tag_third = null;
		String tag_fourth = null;

		// XMLパーサー
		XmlPullParser parser;

		// XMLのタグ
		String xmlTag;

		// パースイベントタイプ
		int eventType;

		// Builders for the element currently open; each is created at its start tag, then added to
		// the spot's list and reset to null at its end tag.
		SearchCategoryData categoryData = null;

		PresentSet presentSetData = null;

		PresentData presentData = null;

		ImageManageData detailImageData = null;

		// インスタンスの取得
		parser = Xml.newPullParser();

		try {
			// パーサーに解析文字列をセット
			ByteArrayInputStream buffInput = new ByteArrayInputStream(
					xmlData.getBytes());
			// The string is encoded with the platform default charset, which is UTF-8 on Android,
			// matching the encoding given to the parser.
			parser.setInput(buffInput, "UTF-8");

			// パースイベントタイプ取得
			eventType = parser.getEventType();

			// EOF まで繰り返し
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// タグにより処理を分ける
				switch (eventType) {
				// START
				case XmlPullParser.START_TAG:

					// タグ名を取得
					xmlTag = parser.getName();

					LogWrapper.d(TAG, "xml_tag:" + xmlTag);

					// タグのレベルに合わせて保持
					if (tag_first == null) {
						// 第一階層
						if (xmlTag.equals("data")) {
							// The spot is created only for a first-level data element; another
							// data start tag while one is open is ignored.
							spot = new SpotData();

							tag_first = "data";
						}
					} else if (tag_first.equals("data")) {
						// 第二階層
						if (tag_second == null) {
							if (xmlTag.equals("spot")) {
								// getAttributeValue returns null when the id attribute is absent.
								spot.spot_id = parser.getAttributeValue(null,
										"id");

								tag_second = "spot";
							}
						} else if (spot != null && tag_second.equals("spot")) {
							// 第三階層
							if (tag_third == null) {
								if (xmlTag.equals("category")) {
									tag_third = "category";

									if (spot.category_list == null) {
										spot.category_list = new ArrayList<SearchCategoryData>();
									}

									categoryData = new SearchCategoryData();

									categoryData.category_id = parser
											.getAttributeValue(null, "id");

									// Created up front so subid children can be appended directly,
									// even when the category has none.
									categoryData.sub_category_list = new ArrayList<SubSearchCategoryData>();
								} else if (xmlTag.equals("locale")) {
									tag_third = "locale";

									spot.gps_info = new GpsInfomationData();
								} else if (xmlTag.equals("present_set")) {
									tag_third = "present_set";

									if (spot.present_set_list == null) {
										spot.present_set_list = new ArrayList<PresentSet>();
									}

									presentSetData = new PresentSet();
									presentSetData.spot_id = spot.spot_id;
									presentSetData.present_set_id = parser
											.getAttributeValue(null, "id");
								} else if (xmlTag.equals("icon")) {
									tag_third = "icon";
								} else if (xmlTag.equals("images")) {
									tag_third = "images";

									if (spot.detail_image == null) {
										spot.detail_image = new ArrayList<ImageManageData>();
									}

									detailImageData = new ImageManageData();

									detailImageData.spot_id = spot.spot_id;
									// A missing or non-numeric order attribute makes parseInt
									// throw NumberFormatException, which ends the whole parse with
									// NG_PARSE. For example, order="3" gives 3, while a negative
									// value parses but later fails validation with 402.
									detailImageData.order = Integer
											.parseInt(parser.getAttributeValue(
													null, "order"));
								} else if (xmlTag.equals("name")) {
									// nextText reads the element's text and leaves the parser on
									// its end tag, which the next() at the bottom of the loop
									// steps past. Leaf elements read this way therefore never
									// reach the END_TAG case, so names like image or note do not
									// clash with the container tags handled there.
									spot.title = parser.nextText();
								} else if (xmlTag.equals("summary")) {
									spot.summary = parser.nextText();
								} else if (xmlTag.equals("image")) {
									spot.image = parser.nextText();
								} else if (xmlTag.equals("update_date")) {
									spot.update_date = parser.nextText();
								} else if (xmlTag.equals("twitter_url")) {
									// twitter_url and twitter both write spot.twitter_url, so
									// whichever comes later in the spot wins.
									spot.twitter_url = parser.nextText();
								} else if (xmlTag
										.equals("video_hosting_service_url")) {
									spot.video_hosting_service_url = parser
											.nextText();
								} else if (xmlTag.equals("note")) {
									spot.note = parser.nextText();
								} else if (xmlTag.equals("tel")) {
									spot.tel = parser.nextText();
								} else if (xmlTag.equals("fax")) {
									spot.fax = parser.nextText();
								} else if (xmlTag.equals("mail_address")) {
									spot.mail_address = parser.nextText();
								} else if (xmlTag.equals("business_hours")) {
									spot.business_hours = parser.nextText();
								} else if (xmlTag.equals("spot_holiday")) {
									spot.spot_holiday = parser.nextText();
								} else if (xmlTag.equals("address")) {
									spot.address = parser.nextText();
								} else if (xmlTag.equals("parking_area")) {
									spot.parking_area = parser.nextText();
								} else if (xmlTag.equals("area")) {
									spot.area = parser.nextText();
								} else if (xmlTag.equals("detail_url")) {
									spot.detail_url = parser.nextText();
								} else if (xmlTag.equals("ustream")) {
									spot.ustream_url = parser.nextText();
								} else if (xmlTag.equals("facebook")) {
									spot.facebook_url = parser.nextText();
								} else if (xmlTag.equals("twitter")) {
									spot.twitter_url = parser.nextText();
								}
							} else if (categoryData != null
									&& tag_third.equals("category")) {
								// 第四階層
								// カテゴリ
								if (xmlTag.equals("subid")) {

									SubSearchCategoryData subCategory = new SubSearchCategoryData();

									subCategory.sub_category_id = parser
											.nextText();

									categoryData.sub_category_list
											.add(subCategory);
								}
							} else if (spot.gps_info != null
									&& tag_third.equals("locale")) {
								// 位置情報
								// 緯度
								if (xmlTag.equals("latitude")) {
									// Coordinates must be decimal text such as 35.68; anything
									// else aborts the parse through the catch blocks below.
									spot.gps_info.latitude = Double
											.parseDouble(parser.nextText());
								} else if (xmlTag.equals("longitude")) {
									// 経度
									spot.gps_info.longitude = Double
											.parseDouble(parser.nextText());
								}

							} else if (presentSetData != null
									&& tag_third.equals("present_set")) {
								// 提供物セット
								if (tag_fourth == null) {
									// 第四階層
									// 提供物
									if (xmlTag.equals("present")) {
										// tag_fourth is set only here, so the fifth-level tags
										// below are read only inside a present.
										tag_fourth = "present";

										if (presentSetData.present_list == null) {
											presentSetData.present_list = new ArrayList<PresentData>();
										}

										presentData = new PresentData();

										presentData.present_id = parser
												.getAttributeValue(null, "id");
									}
								} else {
									if (presentData != null
											&& tag_fourth.equals("present")) {
										// 第五階層
										// ポイントセットID
										if (xmlTag.equals("point")) {
											// Here point carries its value in an id attribute
											// rather than text, so its end tag does reach the
											// END_TAG case, where no branch matches and it is
											// ignored.
											presentData.point_set_id = parser
													.getAttributeValue(null,
															"id");
										} else if (xmlTag
												.equals("available_start")) {
											// 提供開始日時
											presentData.present_term_from = parser
													.nextText();
										} else if (xmlTag
												.equals("available_end")) {
											// 提供終了日時
											presentData.present_term_to = parser
													.nextText();
										}
									}
								}

							} else if (tag_third.equals("icon")) {
								// 第四階層
								// タイムマシン
								if (xmlTag.equals("timemachine")) {
									// Icon flags are parsed as integers; for example
									// <stamp>1</stamp> sets flag_stamp to 1, and non-numeric text
									// aborts the parse with NG_PARSE.
									spot.flag_timemachine = Integer
											.parseInt(parser.nextText());
								} else if (xmlTag.equals("ar_contents")) {
									// ARコンテンツ
									spot.flag_arcontent = Integer
											.parseInt(parser.nextText());
								} else if (xmlTag.equals("point")) {
									// ポイント
									spot.flag_point = Integer.parseInt(parser
											.nextText());
								} else if (xmlTag.equals("stamp")) {
									// スタンプ
									spot.flag_stamp = Integer.parseInt(parser
											.nextText());
								}
							} else if (detailImageData != null
									&& tag_third.equals("images")) {

								// Because tag_third is images here, these names fill the current
								// detail image and not the spot fields of the same name.
								if (xmlTag.equals("image")) {
									detailImageData.image = parser.nextText();
								} else if (xmlTag.equals("note")) {
									detailImageData.note = parser.nextText();
								}
							}

						}
					}

					break;

				// END TAG
				case XmlPullParser.END_TAG:
					xmlTag = parser.getName();

					// タグのレベルに合わせて情報更新日を格納
					if (xmlTag.equals("data")) {
						tag_first = null;
					} else if (xmlTag.equals("spot")) {

						// update_date is a spot child that may come before or after the
						// containers, so it is copied down only when the spot closes and all
						// children are known. validate's 403 check on detail images depends on
						// this copy.
						if (spot.category_list != null) {
							// カテゴリ
							for (int i = 0; i < spot.category_list.size(); i++) {
								SearchCategoryData cData = spot.category_list
										.get(i);

								cData.update_date = spot.update_date;

								for (int j = 0; j < cData.sub_category_list
										.size(); j++) {
									cData.sub_category_list.get(j).update_date = spot.update_date;
								}

							}
						}

						if (spot.present_set_list != null) {
							// プレゼントセット
							for (int i = 0; i < spot.present_set_list.size(); i++) {
								PresentSet presentSet = spot.present_set_list
										.get(i);

								presentSet.update_date = spot.update_date;

								// A present set with no present elements keeps a null
								// present_list, so the loop tests it first.
								for (int j = 0; presentSet.present_list != null
										&& j < presentSet.present_list.size(); j++) {
									PresentData pData = presentSet.present_list
											.get(j);
									pData.update_date = spot.update_date;
								}

							}
						}

						if (spot.detail_image != null) {
							// スポット詳細画像
							for (int i = 0; i < spot.detail_image.size(); i++) {
								ImageManageData imageData = spot.detail_image
										.get(i);
								imageData.update_date = spot.update_date;
							}
						}

						tag_second = null;
					} else if (xmlTag.equals("category")) {
						// Closing tags commit the current builder. For example, <category
						// id="5"><subid>2</subid></category> adds one category with id 5 holding
						// one subcategory whose id is 2.
						spot.category_list.add(categoryData);

						categoryData = null;
						tag_third = null;
					} else if (xmlTag.equals("locale")) {
						// tag_fourth is only ever set to present, so a closing locale normally
						// clears tag_third here, ending the latitude and longitude level.
						if (tag_fourth != null) {
							if (tag_fourth.equals("locale")) {
								tag_fourth = null;
							}
						} else {
							if (tag_third.equals("locale")) {
								tag_third = null;
							}
						}
					} else if (xmlTag.equals("present_set")) {

						spot.present_set_list.add(presentSetData);
						presentSetData = null;
						tag_third = null;
					} else if (xmlTag.equals("present")) {

						// present_list was created at the set's first present start tag, so it
						// exists by the time any present closes.
						presentSetData.present_list.add(presentData);
						presentData = null;
						tag_fourth = null;
					} else if (xmlTag.equals("icon")) {
						tag_third = null;
					} else if (xmlTag.equals("images")) {
						spot.detail_image.add(detailImageData);
						detailImageData = null;

						tag_third = null;
					}

					break;

				default:
					break;

				}

				// 次の要素を取得
				eventType = parser.next();

			} // EOF loop

		} catch (NumberFormatException e) {
			// Any failure stops the loop and leaves spot holding whatever was filled so far.
			this.errorCode = "NG_PARSE";

			LogWrapper.e(TAG, e.toString());
		} catch (XmlPullParserException e) {
			this.errorCode = "NG_PARSE";

			LogWrapper.e(TAG, e.toString());
		} catch (IOException e) {
			this.errorCode = "NG_PARSE";

			LogWrapper.e(TAG, e.toString());
		} catch (Exception e) {
			// Catches any other Exception, so none escapes parse or the constructor, and errorCode
			// still reports NG_PARSE.
			this.errorCode = "NG_PARSE";

			LogWrapper.e(TAG, e.toString());
		}
	}

	/**
	 * パース後の情報のバリデーション
	 * 
	 * @return 0:成功 それ以外:エラーコード
	 */
	@Override
	public int validate() {
		// Checks run in a fixed order and the first failure decides the result. Spot-level codes 1
		// to 8 go through this variable. Category failures (101, 102, 1001), present failures
		// (201, 2001 to 2004) and detail image failures (401 to 403) return at once. So a spot
		// with an empty title and a bad category reports 3.
		int validateErrorCode = 0;

		if (spot == null) {
			// NGバリデーションNULLチェック
			validateErrorCode = 1;
		} else if (spot.spot_id.equals("")) {
			// NGバリデーション必須項目
			validateErrorCode = 2;
		} else if (spot.title.equals("")) {
			// NGバリデーション必須項目
			validateErrorCode = 3;
		} else if (spot.summary.equals("")) {
			// NGバリデーション必須項目
			validateErrorCode = 4;
		} else if (spot.image.equals("")) {
			// NGバリデーション必須項目
			validateErrorCode = 5;
		} else if (spot.gps_info == null) {
			// NGバリデーション必須項目
			validateErrorCode = 6;
		} else if (spot.update_date.equals("")) {
			// NGバリデーション必須項目
			validateErrorCode = 7;
		} else if (spot.note.equals("")) {
			// NGバリデーション必須項目
			validateErrorCode = 8;
		} else {
			if (spot.category_list != null) {
				// カテゴリ
				for (int i = 0; i < spot.category_list.size(); i++) {
					SearchCategoryData cData = spot.category_list.get(i);

					if (cData.category_id.equals("")) {
						// カテゴリIDが存在しない(カテゴリ)
						return 101;
					} else if (cData.sub_category_list == null) {
						// サブカテゴリが存在しない(カテゴリ)
						return 102;
					} else {
						// サブカテゴリ
						for (int j = 0; j < cData.sub_category_list.size(); j++) {
							if (cData.sub_category_list.get(j).sub_category_id
									.equals("")) {
								// サブカテゴリIDが存在しない(サブカテゴリ)
								return 1001;
							}
						}
					}
				}
			}

			if (spot.present_set_list != null) {
				// プレゼントセット
				for (int i = 0; i < spot.present_set_list.size(); i++) {
					PresentSet presentSetData = spot.present_set_list.get(i);

					// A present_set without any present child keeps a null list and fails here
					// with 201.
					if (presentSetData.present_list == null) {
						// 提供物が存在しない(プレゼントセット)
						return 201;
					} else {
						// 提供物
						for (int j = 0; j < presentSetData.present_list.size(); j++) {
							PresentData presentData = presentSetData.present_list
									.get(j);

							// present_id comes from the id attribute, so it is null when that
							// attribute was absent; both null and empty give 2001.
							if (presentData.present_id == null || presentData.present_id.equals("")) {
								// 提供物IDが存在しない(提供物)
								return 2001;

							} else if (presentData.point_set_id.equals("")) {
								// ポイントセットIDが存在しない(提供物)
								return 2002;

							} else if (presentData.present_term_from.equals("")) {
								// 提供開始日時が存在しない(提供物)
								return 2003;

							} else if (presentData.present_term_to.equals("")) {
								// 提供終了日時が存在しない(提供物)
								return 2004;

							}
						}
					}
				}
			}

			if (spot.detail_image != null) {
				// スポット詳細画像
				for (int i = 0; i < spot.detail_image.size(); i++) {
					ImageManageData detailImageData = spot.detail_image.get(i);

					// An order of 0 passes; only negative orders give 402.
					if (detailImageData.image.equals("")) {
						// 詳細画像が存在しない(スポット詳細画像)
						return 401;
					} else if (detailImageData.order < 0) {
						// 表示順が不正(スポット詳細画像)
						return 402;
					} else if (detailImageData.update_date.equals("")) {
						// 情報更新日が存在しない(スポット詳細画像)
						return 403;
					}
				}
			}
		}

		// 0 only when every spot-level check passed and no nested check returned early.
		return validateErrorCode;
	}
}
