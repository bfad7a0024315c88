/*
 * Parses a server reply listing present sets into a list of PresentSet objects, each holding
 * PresentData entries, and checks the result. The constructor runs parse at once, so getParseValue
 * and validate only see data once construction ends. parse first scans the raw text for error
 * markers and, on a hit, stores the whole reply in errorCode and skips XML parsing. Otherwise
 * parseXml walks data, then present_set, then present, then point tags. It uses three nesting
 * markers and the current set and present objects as shared state. validate then returns a numeric
 * code for the first rule the list breaks.
 */
package jp.co.jaltavik.bizar.walkar.datasource.xmlparser.stamp;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSet;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * アイテム情報パーサー
 * 
 */
public class ItemParser extends CommonParser {

	private String TAG = "CompleteItemParser";

	/**
	 * Stays null until a data start tag is seen, so a reply without that root leaves getParseValue
	 * returning null and validate returning 1.
	 */
	private ArrayList<PresentSet> item_list = null; // アイテムリストデータ ---

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param is
	 *            応答電文
	 */
	public ItemParser(Context context, InputStream is) {

		this.context = context;
		// Parsing inside the constructor means errorCode and item_list are already final when the
		// caller gets the object.
		parse(context, is);

	}

	/**
	 * 取得アイテムリストの取得
	 * 
	 * @return 取得アイテムリストデータ
	 */
	@Override
	public ArrayList<PresentSet> getParseValue() {
		return this.item_list;
	}

	/**
	 * 「パース」
	 * 
	 * @param context
	 *            コンテキスト
	 * @param data
	 *            応答電文
	 */
	@Override
	protected void parse(Context context, InputStream data) {

		String response = "";
		String check_str = "";

		// Starts optimistic; the reading failure, any matched marker or any exception in parseXml
		// overwrites it.
		errorCode = "SUCCESS_PARSE";
		// 応答電文の読み込み
		try {
			response = UtilFile.inputStreemToString(data);
		} catch (IOException e) {
			errorCode = "NG_PARSE";
		}

		// NO_DATAチェック
		check_str = "NO_DATA";
		if (response.contains(check_str)) {
			// The whole reply text, not just the matched marker, becomes the error code; every
			// marker check assigns the same value, so a match only decides that XML parsing is
			// skipped.
			errorCode = response;
			return;
		}

		// 必須項目不正チェック
		check_str = "NG_REQUIRE";
		if (response.contains(check_str)) {
			errorCode = response;
			return;
		}

		// エラーコードチェック
		check_str = "NG_ERROR_VALUE";
		if (response.contains(check_str)) {
			errorCode = response;
			return;
		}

		// グループID不正チェック
		check_str = "NG_GROUP_ID";
		if (response.contains(check_str)) {
			errorCode = response;
			return;
		}

		// 組織ID不正チェック
		check_str = "NG_ORG_ID";
		if (response.contains(check_str)) {
			errorCode = response;
			return;
		}

		// アプリケーションバージョンチェック
		check_str = "NG_APPLI_VERSION";
		if (response.contains(check_str)) {
			errorCode = response;
			return;
		}

		// NG_ERRORチェック
		check_str = "NG_ERROR";
		if (response.contains(check_str)) {
			errorCode = response;
			return;
		}

		// Reached only when none of the seven markers appear anywhere in the reply, including
		// inside attribute values.
		parseXml(response);
	}

	/**
	 * 「パース エクセプショネーブル」
	 * 
	 * 例外発生時はエラーコードを設定する
	 */
	private void parseXml(String xml_data) {

		// タグ定義
		String TAG_DATA = "data";
		String TAG_PRESENT_SET = "present_set";
		String TAG_PRESENT = "present";
		String TAG_POINT = "point";

		// 現在のタグを保存
		String arg_tag_first = null;
		// Each marker is null outside its element and holds the tag name inside it, so a start tag
		// is only accepted at the expected depth.
		String arg_tag_second = null;
		String arg_tag_third = null;
		String xml_tag = "";

		// ポイントデータ
		PresentData present_data = null;
		PresentSet set_data = null;

		XmlPullParser parser = Xml.newPullParser();

		// パース開始
		try {

			// パース対象の設定
			InputStream stream = new ByteArrayInputStream(xml_data.getBytes());
			parser.setInput(stream, "UTF-8");

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {

				// START_TAG(タグの解析が開始された)の場合
				case XmlPullParser.START_TAG:

					xml_tag = parser.getName();

					LogWrapper.d(TAG,"xml_tag:"+xml_tag);

					/*** dataタグ（ルート） start --- ***/
					if (arg_tag_first == null) {

						// Only a root named data opens parsing; any other first tag is ignored and
						// the markers stay null.
						if (xml_tag.equals(TAG_DATA)) {

							arg_tag_first = TAG_DATA;
							item_list = new ArrayList<PresentSet>();
						}

						break;

					} else if (!arg_tag_first.equals(TAG_DATA)) {
						break;
					}
					/*** dataタグ（ルート） --- end ***/

					else if (item_list == null) {
						// Guards the later steps, which add to item_list.
						break;
					}

					/*** present_setタグ start --- ***/
					if (arg_tag_second == null) {

						// Tags inside data but outside a present_set, such as a stray present, are
						// skipped here.
						if (xml_tag.equals(TAG_PRESENT_SET)) {

							arg_tag_second = TAG_PRESENT_SET;

							set_data = new PresentSet();

							// A missing id attribute leaves present_set_id null, which validate
							// treats the same as an empty id.
							set_data.present_set_id = parser.getAttributeValue(null, "id");
						}

						break;

					} else if (set_data == null) {
						break;

					} else if (!arg_tag_second.equals(TAG_PRESENT_SET)) {
						break;
					}
					/*** present_setタグ --- end ***/

					/*** presentタグ start --- ***/
					if (arg_tag_third == null) {

						if (xml_tag.equals(TAG_PRESENT)) {

							arg_tag_third = TAG_PRESENT;

							present_data = new PresentData();
							present_data.present_id = parser.getAttributeValue(null, "id");

							// The list is created lazily, so a present_set with no present child
							// keeps a null list and validate returns 12.
							if (set_data.present_list == null) {
								set_data.present_list = new ArrayList<PresentData>();
							}
						}

						break;

					} else if (present_data == null) {
						break;

					} else if (!arg_tag_third.equals(TAG_PRESENT)) {
						break;
					}
					/*** presentタグ --- end ***/

					if (xml_tag.equals(TAG_POINT)) {
						// Only a point nested directly in an open present sets the id; a later
						// point overwrites an earlier one.
						present_data.point_set_id = parser.getAttributeValue(null, "id");
					}
					break;

				case XmlPullParser.END_TAG:

					xml_tag = parser.getName();

					/*** dataタグ（ルート） start --- ***/
					if (xml_tag.equals(TAG_DATA)) {

						// Resetting the root marker lets a following data element start a fresh
						// item_list.
						arg_tag_first = null;
						break;
					}
					/*** dataタグ（ルート） --- end ***/

					/*** present_setタグ start --- ***/
					else if (xml_tag.equals(TAG_PRESENT_SET)) {

						arg_tag_second = null;

						// The set is added only at its end tag, after all its presents were
						// collected. Example: <data><present_set id="A"><present id="P"><point
						// id="Q"/></present></present_set></data> gives one set A holding present
						// P with point set Q.
						item_list.add(set_data);
						set_data = null;

						break;
					}
					/*** present_setタグ --- end ***/

					/*** presentタグ start --- ***/
					else if (xml_tag.equals(TAG_PRESENT)) {

						arg_tag_third = null;

						// Appends the finished present to the enclosing set, whose list was
						// created when the present started.
						set_data.present_list.add(present_data);
						present_data = null;

						break;
					}
					/*** presentタグ --- end ***/

					break;
				default:
					break;
				}

				// パーサーを次のイベントに進める
				eventType = parser.next();
			}

		} catch (NumberFormatException e) {

			errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		} catch (XmlPullParserException e) {

			errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		} catch (IOException e) {

			errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		} catch (Exception e) {

			// Any other runtime exception, such as a null object at an end tag, is also reported
			// as NG_PARSE; entries added before the failure stay in item_list.
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		}
	}

	/**
	 * 「バリデーティング」
	 * 
	 * @return 実行結果コード
	 */
	@Override
	public int validate() {

		// NULLチェック
		if (item_list == null) {
			// Codes 1 and 2 concern the whole list, 11 to 13 a set, and 101 and 102 a present;
			// checks stop at the first failure.
			return 1;
		}

		int size = item_list.size();
		// データ件数ゼロチェック
		if (size == 0) {
			return 2;
		}

		// 各データチェック
		for (int set = 0; set < size; set++) {

			// 各データ取得
			PresentSet arg_set = item_list.get(set);

			// アイテムセットIDチェック
			if (arg_set.present_set_id == null || arg_set.present_set_id.equals("")) {
				// A set id that is empty or missing fails before its presents are looked at.
				return 11;
			}

			// データNULLチェック
			if (arg_set.present_list == null) {
				return 12;
			}

			// データ件数ゼロチェック
			if (arg_set.present_list.size() == 0) {
				return 13;
			}

			// 各データチェック
			for (int list = 0; list < arg_set.present_list.size(); list++) {

				// 各データ取得
				PresentData arg_item = arg_set.present_list.get(list);

				// アイテムIDチェック
				if (arg_item.present_id == null || arg_item.present_id.equals("")) {

					return 101;
				}

				// ポイントセットIDチェック
				else if (arg_item.point_set_id.equals("")) {

					return 102;
				}
			}
		}

		// Zero means every set has an id and at least one present, and each present has a present
		// id and a non-empty point set id.
		return 0;
	}
}
