/*
 * Parses a server response stream into a list of InfomationData and checks it. The constructor
 * runs parse at once. parse stores the whole response as the error code if it holds a known error
 * keyword, and otherwise walks the XML. parseXml builds one item per info element, reading its id
 * attribute and its title and disp_order text, and adds it on the info end tag. validate reports
 * the first failed check as a number.
 */
package jp.co.jaltavik.bizar.walkar.datasource.xmlparser.info;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.info.InfomationData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InfomationListParser extends CommonParser {

	// ロギング用タグ
	private String TAG = "InfomationListParser";
	// 情報リスト
	private ArrayList<InfomationData> info_list = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param data
	 *            解析対象データ
	 */
	public InfomationListParser(Context context, InputStream data) {
		// Field initializers have already run by this point, so the null starting value of
		// info_list cannot overwrite what parse stores.
		this.context = context;
		parse(context, data);
	}

	@Override
	public ArrayList<InfomationData> getParseValue() {
		// Null when an error keyword matched. Otherwise a list, which may be partial after an
		// exception.
		return info_list;
	}

	@Override
	protected void parse(Context context, InputStream data) {
		String work = "";
		// Every keyword branch stores the whole response. Because contains is used, texts such as
		// NG_ERROR_FORMAT fall into the NG_ERROR branch.
		errorCode = CommonParser.SUCCESS_PARSE;

		// input stream を String変換
		try {
			work = UtilFile.inputStreemToString(data);
		} catch (IOException e) {
			// work stays "", so parseXml still runs, and the code stays NG_PARSE.
			errorCode = CommonParser.NG_PARSE;
		}

		// String型をキーワード確認（エラー時は応答文字列全体をエラーコードとする）
		if (work.contains(CommonParser.NO_DATA)) {
			// 検索データなし
			errorCode = work;
		} else if (work.contains(CommonParser.NG_ERROR_VALUE)) {
			// 値異常
			errorCode = work;
		} else if (work.contains(CommonParser.NG_GROUP_ID)) {
			// グループID異常
			errorCode = work;
		} else if (work.contains(CommonParser.NG_ORG_ID)) {
			// 組織ID異常
			errorCode = work;
		} else if (work.contains(CommonParser.NG_LIMIT_NUM)) {
			// 階層異常
			errorCode = work;
		} else if (work.contains(CommonParser.NG_REQUIRE)) {
			// 必須エラー
			errorCode = work;
		} else if (work.contains(CommonParser.NG_APPLI_VERSION)) {
			// アプリバージョン不整合
			errorCode = work;
		} else if (work.contains(CommonParser.NG_ERROR)) {
			// DBアクセス異常
			errorCode = work;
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
		// xml_tag_main marks that data is open and xml_tag_sub that an info is open. Each is
		// cleared by the matching end tag.
		String xml_tag_main = null;
		String xml_tag_sub = null;
		InfomationData info_data = null;

		// 情報リストを初期化
		info_list = new ArrayList<InfomationData>();

		xmlpp = Xml.newPullParser();

		try {
			// XMLデータセット
			xmlpp.setInput(new ByteArrayInputStream(data.getBytes()), "UTF-8");
			// 各要素のイベント関数を取得し、末尾に来るまでループ
			for (int tag = xmlpp.getEventType(); tag != XmlPullParser.END_DOCUMENT; tag = xmlpp.next()) {
				switch (tag) {
				case XmlPullParser.START_DOCUMENT:
					// 文書の開始
					break;
				case XmlPullParser.START_TAG:
					// 開始タグ
					String tag_name = xmlpp.getName();
					LogWrapper.d(TAG, "xml_tag:" + tag_name);
					// Tags before data opens are ignored.
					if (xml_tag_main == null) {
						// dataタグの取り込み
						if (tag_name.equals("data")) {
							xml_tag_main = "data";
						}
					} else if (xml_tag_main.equals("data")) {
						if (xml_tag_sub == null) {
							// infoタグの取り込み
							if (tag_name.equals("info")) {
								info_data = new InfomationData();
								// The id is null when the attribute is absent.
								info_data.info_id = xmlpp.getAttributeValue(null, "id");
								xml_tag_sub = "info";
							}
						} else if ((info_data != null) && (xml_tag_sub.equals("info"))) {
							if (tag_name.equals("title")) {
								info_data.title = xmlpp.nextText();
							} else if (tag_name.equals("disp_order")) {
								// disp_order is taken from element text, so a non-number value
								// such as "a" throws NumberFormatException, and the result is
								// NG_PARSE.
								info_data.order = Integer.parseInt(xmlpp.nextText());
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// 終了タグ
					tag_name = xmlpp.getName();
					// Unlike the category parser, closing data only resets the marker and stamps
					// nothing on the items.
					if (tag_name.equals("data")) {
						xml_tag_main = null;
					} else if (tag_name.equals("info")) {
						info_list.add(info_data);
						info_data = null;
						xml_tag_sub = null;
					}
					break;
				default:
					break;
				}
			}
		} catch (NumberFormatException e) {
			// Items added before the failure remain in info_list.
			errorCode = CommonParser.NG_PARSE;
			LogWrapper.e(TAG, e.toString());
		} catch (XmlPullParserException e) {
			errorCode = CommonParser.NG_PARSE;
			LogWrapper.e(TAG, e.toString());
		} catch (IOException e) {
			errorCode = CommonParser.NG_PARSE;
			LogWrapper.e(TAG, e.toString());
		} catch (Exception e) {
			errorCode = CommonParser.NG_PARSE;
			LogWrapper.e(TAG, e.toString());
		}
	}

	@Override
	public int validate() {
		// Returns 1 when info_list is null, 11 to 13 for the first info whose ID, title or order
		// fails, and 0 when all pass.
		if (info_list != null) {
			for (int i = 0; i < info_list.size(); i++) {
				// 情報
				InfomationData info_data = info_list.get(i);
				// 情報ID
				if (info_data.info_id.equals("")) {
					return 11;
				}
				// タイトル
				if (info_data.title.equals("")) {
					return 12;
				}
				// 表示順
				if (info_data.order < 0) {
					return 13;
				}
			}
		} else {
			return 1;
		}
		return 0;
	}
}
