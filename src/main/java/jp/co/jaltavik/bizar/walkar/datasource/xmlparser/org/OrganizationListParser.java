/*
 * Turns a server response for an organization list into a list of OrganizationListData and a
 * status code. The constructor parses at once, so the result exists as soon as the object does.
 * parse reads the stream to text and stores that text as the error code when it holds a known
 * error word. Otherwise it hands the text to parseXml, which walks org elements inside data with a
 * pull parser and appends one entry per closed org. getParseValue returns the list and validate
 * checks it.
 */
package jp.co.jaltavik.bizar.walkar.datasource.xmlparser.org;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.org.OrganizationListData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 組織一覧.
 */
public class OrganizationListParser extends CommonParser {
	/** TAG指定 */
	private String TAG = "OrganizationListParser";

	/** 組織リスト */
	private ArrayList<OrganizationListData> org_list;

	/**
	 * コンストラクタ.
	 * @param context
	 * @param in
	 */
	public OrganizationListParser(Context context, InputStream in) {
		super();
		org_list = null;
		this.context = context;
		// Parsing runs inside the constructor, so getParseValue and validate always see a finished
		// result.
		parse(context, in);
	}

	/**
	 * 組織一覧取得.
	 * @return 組織一覧
	 */
	@Override
	public ArrayList<OrganizationListData> getParseValue() {
		return org_list;
	}

	/**
	 * xml解析.
	 * @param in		入力ストリーム
	 */
	@Override
	protected void parse(Context context, InputStream in) {
		String str = "";
		// Stays SUCCESS_PARSE unless reading fails, an error word is found or the XML walk throws.
		errorCode = "SUCCESS_PARSE";

		// InputStreamからStringに変換
		try {
			str = UtilFile.inputStreemToString(in);
		} catch (IOException e1) {
			// str stays empty here, so no error word matches and the empty text still goes on to
			// parseXml.
			errorCode = "NG_PARSE";
		}

		// エラー応答の場合は応答文字列をそのままエラーコードとする
		if (str.contains("NO_DATA")) {
			// Every branch stores the whole response text, not just the matched word, so the order
			// of the checks does not change the result; a reply containing NG_GROUP_ID, for
			// example, becomes the error code unchanged.
			errorCode = str;
		}
		else if (str.contains("NG_GROUP_ID")) {
			errorCode = str;
		}
		else if (str.contains("NG_REQUIRE")) {
			errorCode = str;
		}
		else if (str.contains("NG_ERROR_VALUE")) {
			errorCode = str;
		}
		else if (str.contains("NG_APPLI_VERSION")) {
			errorCode = str;
		}
		else if (str.contains("NG_ERROR")) {
			errorCode = str;
		}
		else {
			// xml解析
			parseXml(str);
		}

	}

	/**
	 * xml解析.
	 * @param str	解析対象となる文字列
	 */
	private void parseXml(String str) {

		XmlPullParser parser = Xml.newPullParser();
		String first_xml_tag = null;
		String second_xml_tag = null;
		OrganizationListData data = null;

		try {
			parser.setInput(new ByteArrayInputStream(str.getBytes()), "UTF-8");
			int type = parser.getEventType();

			while (type != XmlPullParser.END_DOCUMENT) {

				String tag;

				switch (type) {
					case XmlPullParser.START_DOCUMENT:
						// 開始ドキュメント
						break;

					case XmlPullParser.START_TAG:
						// 開始タグ
						tag = parser.getName();
						LogWrapper.d(TAG, "xml_tag:" + tag);

						// first_xml_tag marks being inside a data element: start tags before it
						// are skipped, and opening data creates a fresh empty list.
						if (first_xml_tag == null) {
							if (tag.equals("data")) {
								first_xml_tag = "data";
								org_list = new ArrayList<OrganizationListData>();
							}
						}
						else {
							if (first_xml_tag.equals("data")) {
								// second_xml_tag marks being inside an org element; the id comes
								// from its id attribute, and only a name child is read while
								// inside.
								if (second_xml_tag == null) {
									if (tag.equals("org")) {
										second_xml_tag = "org";
										data = new OrganizationListData();
										data.org_id = parser.getAttributeValue(null, "id");
									}
								}
								else {
									if (data != null) {
										if (second_xml_tag.equals("org")) {
											if (tag.equals("name")) {
												// nextText moves the parser to the end tag of name,
												// so that end tag never reaches the END_TAG case
												// below.
												data.name = parser.nextText();
											}
										}
									}
								}
							}
						}
						break;

					case XmlPullParser.END_TAG:
						// 終了タグ
						tag = parser.getName();
						if (tag.equals("data")) {
							first_xml_tag = null;
						}
						else if (tag.equals("org")) {
							// The org is appended only when its end tag arrives; clearing data and
							// second_xml_tag lets the next org start fresh.
							org_list.add(data);
							data = null;
							second_xml_tag = null;
						}
						break;
				}

				// 次の要素へ進める
				type = parser.next();
			}
		}
		catch (NumberFormatException e1) {
			// Any exception sets NG_PARSE, while org_list keeps the entries closed before the
			// failure.
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e1.toString());
		}
		catch (XmlPullParserException e1) {
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e1.toString());
		}
		catch (IOException e1) {
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e1.toString());
		}
		catch (Exception e1) {
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e1.toString());
		}
	}

	/**
	 * パース結果の妥当性チェックを行う.
	 * @return 妥当性チェック結果(0:正常, 0以外:異常)
	 */
	@Override
	public int validate() {

		OrganizationListData data;

		// Checks run in order and the first failure wins: 1 no data element, 2 no org, 3 empty id,
		// 4 empty name. Two orgs where the second has an empty name return 4.
		if (org_list == null) {
			return 1;
		}

		if (org_list.size() == 0) {
			return 2;
		}

		for (int i = 0; i < org_list.size(); i++) {
			data = org_list.get(i);
			if (data.org_id.equals("")) {
				return 3;
			}

			if (data.name.equals("")) {
				return 4;
			}
		}

		return 0;
	}

}
