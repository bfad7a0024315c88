/*
 * Turns a server response stream into a list of SearchCategoryData, each holding its
 * SubSearchCategoryData items, and checks the result. The constructor runs parse at once. parse
 * reads the stream into a string and stores the whole text as the error code if it holds a known
 * error keyword; otherwise it walks the XML with a pull parser. parseXml uses three string markers
 * to track whether data, category and sub_category are open, fills the current objects from
 * attributes and child text, and adds each one to its list on its end tag. Callers then use
 * getErrorCode, getParseValue and validate.
 */
package jp.co.jaltavik.bizar.walkar.datasource.xmlparser.category;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SubSearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchCategoryParser extends CommonParser {

	// ロギング用タグ
	private String TAG = "SearchCategoryParser";

	// カテゴリリスト
	private ArrayList<SearchCategoryData> category_list = null;
	// 更新日時
	private String update_date = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param data
	 *            解析対象データ
	 */
	public SearchCategoryParser(Context context, InputStream data) {
		// Field initializers have already run by this point, so the null starting values of
		// category_list and update_date cannot overwrite what parse stores.
		this.context = context;
		parse(context, data);
	}

	@Override
	public ArrayList<SearchCategoryData> getParseValue() {
		// Null when the response held an error keyword, because parseXml never ran. Otherwise a
		// list, which may be partial if parsing stopped on an exception.
		return category_list;
	}

	@Override
	protected void parse(Context context, InputStream data) {
		String work = "";
		// The keyword tests below use contains, so a response holding NG_ERROR_FORMAT also matches
		// NG_ERROR. Each branch stores the whole response as the code, so the order in which
		// keywords match does not change the result.
		this.errorCode = CommonParser.SUCCESS_PARSE;

		// input stream を String変換
		try {
			work = UtilFile.inputStreemToString(data);
		} catch (IOException e) {
			// work stays "", which holds no keyword, so parseXml("") still runs. errorCode stays
			// NG_PARSE because parseXml only ever writes NG_PARSE.
			this.errorCode = CommonParser.NG_PARSE;
		}

		// String型をキーワード確認（エラー時は応答文字列全体をエラーコードとする）
		if (work.contains(CommonParser.NO_DATA)) {
			// 検索データなし
			this.errorCode = work;
		} else if (work.contains(CommonParser.NG_REQUIRE)) {
			// 必須エラー
			this.errorCode = work;
		} else if (work.contains(CommonParser.NG_ERROR_VALUE)) {
			// 値異常
			this.errorCode = work;
		} else if (work.contains(CommonParser.NG_APPLI_VERSION)) {
			// アプリバージョン不整合
			this.errorCode = work;
		} else if (work.contains(CommonParser.NG_ERROR)) {
			// DBアクセス異常
			this.errorCode = work;
		} else {
			// 解析
			parseXml(work);
		}
	}

	/**
	 * XMLの解析
	 * 
	 * @param data
	 *            String型に変換したXML
	 */
	private void parseXml(String data) {

		XmlPullParser xmlpp = null;
		int tag;
		// A marker is null while that level is not open. Each is set on the level's start tag and
		// reset on its end tag.
		String xml_tag_first = null;
		String xml_tag_second = null;
		String xml_tag_third = null;
		// These objects are being filled and reach a list only when their end tag arrives.
		SearchCategoryData category_data = null;
		SubSearchCategoryData sub_category_data = null;

		// カテゴリーリストを初期化
		this.category_list = new ArrayList<SearchCategoryData>();

		xmlpp = Xml.newPullParser();

		try {
			// XMLデータセット
			xmlpp.setInput(new ByteArrayInputStream(data.getBytes()), "UTF-8");
			// 各要素のイベント関数を取得し、末尾に来るまでループ
			for (tag = xmlpp.getEventType(); tag != XmlPullParser.END_DOCUMENT; tag = xmlpp.next()) {
				switch (tag) {
				case XmlPullParser.START_DOCUMENT:
					// 文書の開始
					break;
				case XmlPullParser.START_TAG:
					// 開始タグ
					String tag_name = xmlpp.getName();
					LogWrapper.d(TAG, "xml_tag:" + tag_name);
					// Any start tag seen before data opens is ignored.
					if (xml_tag_first == null) {
						// dataタグの取り込み
						if (tag_name.equals("data")) {
							xml_tag_first = "data";
						}
					} else if (xml_tag_first.equals("data")) {
						// update_date is read only here, at data level while no category is open.
						if (xml_tag_second == null) {
							// categoryタグの取り込み
							if (tag_name.equals("category")) {
								category_data = new SearchCategoryData();
								category_data.sub_category_list = new ArrayList<SubSearchCategoryData>();
								// getAttributeValue returns null when the attribute is absent. A
								// missing order makes parseInt throw NumberFormatException, which
								// ends parsing with NG_PARSE.
								category_data.category_id = xmlpp.getAttributeValue(null, "id");
								category_data.order = Integer.parseInt(xmlpp.getAttributeValue(null, "order"));
								xml_tag_second = "category";
							} else if (tag_name.equals("update_date")) {
								// nextText leaves the parser on this element's END_TAG. The loop's
								// next() then steps past it, so the switch never sees that end
								// tag.
								this.update_date = xmlpp.nextText();
							}
						} else if ((category_data != null) && (xml_tag_second.equals("category"))) {
							// With no sub_category open, child tags such as name belong to the
							// category. After a sub_category closes, xml_tag_third is null again,
							// so a later name still goes to the category.
							if (xml_tag_third == null) {
								// sub_categoryタグの取り込み
								if (tag_name.equals("sub_category")) {
									sub_category_data = new SubSearchCategoryData();
									sub_category_data.sub_category_id = xmlpp.getAttributeValue(null, "id");
									sub_category_data.order = Integer
											.parseInt(xmlpp.getAttributeValue(null, "order"));
									xml_tag_third = "sub_category";
								} else if (tag_name.equals("name")) {
									category_data.name = xmlpp.nextText();
								} else if (tag_name.equals("icon_image")) {
									category_data.icon_image = xmlpp.nextText();
								} else if (tag_name.equals("text_color")) {
									category_data.text_color = xmlpp.nextText();
								} else if (tag_name.equals("back_color")) {
									category_data.back_color = xmlpp.nextText();
								}
							} else if ((sub_category_data != null) && (xml_tag_third.equals("sub_category"))) {
								// Nameタグの取り込み
								if (tag_name.equals("name")) {
									// Inside a sub_category only name is read, and every other tag
									// is skipped.
									sub_category_data.name = xmlpp.nextText();
								}
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// 終了タグ
					tag_name = xmlpp.getName();
					// On the data end tag, update_date is copied onto every category and sub
					// category, so update_date may come before or after the categories. If none
					// was read, new String(null) throws and the generic catch sets NG_PARSE.
					if (tag_name.equals("data")) {
						xml_tag_first = null;
						if (category_list != null) {
							for (int i = 0; i < category_list.size(); i++) {
								SearchCategoryData temp_category = category_list.get(i);
								temp_category.update_date = new String(this.update_date);
								if (temp_category.sub_category_list != null) {
									for (int j = 0; j < temp_category.sub_category_list.size(); j++) {
										SubSearchCategoryData temp_sub_category = temp_category.sub_category_list
												.get(j);
										temp_sub_category.update_date = new String(this.update_date);
									}
								}
							}
						}
					} else if (tag_name.equals("category")) {
						category_list.add(category_data);
						category_data = null;
						xml_tag_second = null;
					} else if (tag_name.equals("sub_category")) {
						// The sub category joins the list of the category that is still open.
						category_data.sub_category_list.add(sub_category_data);
						sub_category_data = null;
						xml_tag_third = null;
					}
					break;
				default:
					break;
				}
			}
		} catch (NumberFormatException e) {
			// All four handlers do the same thing. Items added before the failure stay in
			// category_list.
			this.errorCode = CommonParser.NG_PARSE;
			LogWrapper.e(TAG, e.toString());
		} catch (XmlPullParserException e) {
			this.errorCode = CommonParser.NG_PARSE;
			LogWrapper.e(TAG, e.toString());
		} catch (IOException e) {
			this.errorCode = CommonParser.NG_PARSE;
			LogWrapper.e(TAG, e.toString());
		} catch (Exception e) {
			this.errorCode = CommonParser.NG_PARSE;
			LogWrapper.e(TAG, e.toString());
		}
	}

	@Override
	public int validate() {
		// Returns the first failing check: 1 for no list, 11 to 16 for category fields, 101 to 104
		// for sub category fields, 0 when all pass. A missing name or color returns its code; other
		// fields never set in the XML are null and throw here instead of returning a code.
		if (category_list != null) {
			for (int i = 0; i < category_list.size(); i++) {
				// カテゴリ
				SearchCategoryData category_data = category_list.get(i);
				// カテゴリID
				if (category_data.category_id.equals("")) {
					return 11;
				}
				// カテゴリ名
				if (category_data.name == null || category_data.name.equals("")) {
					return 12;
				}
				// カテゴリ表示順
				if (category_data.order < 0) {
					return 13;
				}
				// テキスト色
				if (category_data.text_color == null || category_data.text_color.equals("")) {
					return 14;
				}
				// 背景色
				if (category_data.back_color == null || category_data.back_color.equals("")) {
					return 15;
				}
				// 更新日時
				if (category_data.update_date.equals("")) {
					return 16;
				}
				// Sub categories are checked right after their parent. So a nameless sub category
				// in the first category returns 102 even if the second category has an empty ID.
				if (category_data.sub_category_list != null) {
					for (int j = 0; j < category_data.sub_category_list.size(); j++) {
						// サブカテゴリ
						SubSearchCategoryData sub_category_data = category_data.sub_category_list
								.get(j);
						// サブカテゴリID
						if (sub_category_data.sub_category_id.equals("")) {
							return 101;
						}
						// サブカテゴリ名
						if (sub_category_data.name == null || sub_category_data.name.equals("")) {
							return 102;
						}
						// サブカテゴリ表示順
						if (sub_category_data.order < 0) {
							return 103;
						}
						// サブカテゴリ更新日時
						if (sub_category_data.update_date.equals("")) {
							return 104;
						}
					}
				}
			}
		} else {
			return 1;
		}
		return 0;
	}
}
