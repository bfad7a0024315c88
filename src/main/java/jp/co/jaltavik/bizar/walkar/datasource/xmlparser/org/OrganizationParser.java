/*
 * Turns a server response describing one organization into an OrganizationData and a status code.
 * The constructor parses at once. parse reads the stream to text and stores that text as the error
 * code if it holds a known error word. Otherwise it passes the text to parseXml, which fills one
 * OrganizationData from the org element inside data. getParseValue returns that object, and
 * validate checks that its id, name, text color and background image are all non-empty.
 */
package jp.co.jaltavik.bizar.walkar.datasource.xmlparser.org;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.org.OrganizationData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 企業情報解析クラス.
 */
public class OrganizationParser extends CommonParser {
	/** TAG */
	private String TAG = "OrganizationParser";

	/** 企業情報データ */
	private OrganizationData org_data;

	/**
	 * コンストラクタ.
	 * @param context
	 * @param in
	 */
	public OrganizationParser(Context context, InputStream in) {
		super();
		org_data = null;
		this.context = context;
		// Parsing runs inside the constructor, so getParseValue and validate see a finished
		// result.
		parse(context, in);
	}

	/**
	 * 企業データ取得.
	 * @return 企業データ
	 */
	@Override
	public OrganizationData getParseValue() {
		return org_data;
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
		}
		catch (IOException e1) {
			// str stays empty, so no error word matches and parseXml still runs on the empty text.
			errorCode = "NG_PARSE";
		}
		
		// エラー応答の場合は応答文字列をそのままエラーコードとする
		if (str.contains("NO_DATA")) {
			// Every branch stores the whole response text, so the order of the checks does not
			// change the result; a reply containing NG_ORG_ID, for example, becomes the error code
			// unchanged.
			errorCode = str;
		}
		else if (str.contains("NG_REQUIRE")) {
			errorCode = str;
		}
		else if (str.contains("NG_ERROR_VALUE")) {
			errorCode = str;
		}
		else if (str.contains("NG_GROUP_ID")) {
			errorCode = str;
		}
		else if (str.contains("NG_ORG_ID")) {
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

		try {
			parser.setInput(new ByteArrayInputStream(str.getBytes()), "UTF-8");
			int type = parser.getEventType();

			while (type != XmlPullParser.END_DOCUMENT) {

				switch (type) {

					/* 開始タグ */
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						LogWrapper.d(TAG, "xml_tag:" + tag);

						/* 第一階層の要素(data)を対象として分岐 */
						if (first_xml_tag == null) {
							if (tag.equals("data")) {
								first_xml_tag = "data";
							}
						}
						else {
							if (first_xml_tag.equals("data")) {

								/* 第二階層の要素(org)を対象とする */
								if (second_xml_tag == null) {
									if (tag.equals("org")) {
										second_xml_tag = "org";
										// Each org start tag creates a new object, so if the
										// response holds several org elements only the last one is
										// kept.
										org_data = new OrganizationData();
										org_data.org_id = parser.getAttributeValue(null, "id");
									}
								}
								else {
									if (org_data != null) {
										if (second_xml_tag.equals("org")) {
											// Only name, text_color and backimage are read;
											// nextText consumes up to each child's end tag, so
											// those end tags never reach the END_TAG case.
											if (tag.equals("name")) {
												// 組織名
												org_data.name = parser.nextText();
											}
											else if (tag.equals("text_color")) {
												// テキストカラーのカラーコード
												org_data.text_color = parser.nextText();
											}
											else if (tag.equals("backimage")) {
												// 背景画像名
												org_data.back_image = parser.nextText();
											}
										}
									}
								}
							}
						}
						break;
					/* 終了タグ */
					case XmlPullParser.END_TAG:
						tag = parser.getName();

						// Closing org only clears the state, because org_data was already filled
						// field by field and nothing needs collecting.
						if (tag.equals("data")) {
							first_xml_tag = null;
						}
						else if (tag.equals("org")) {
							// 第二階層の企業情報要素の終点
							second_xml_tag = null;
						}
						break;
				}

				// 次の要素へ進める
				type = parser.next();
			}
		}
		catch (NumberFormatException e1) {
			// Any exception sets NG_PARSE, but org_data keeps whatever fields were set before the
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

		// Checks run in order and return on the first failure: 1 no org, 2 empty id, 3 empty name,
		// 4 empty text color, 5 empty background image. An org with a name but an empty text_color
		// returns 4.
		if (org_data == null) {
			return 1;
		}

		/* 組織ID */
		if (org_data.org_id.equals("")) {
			return 2;
		}

		/* 名前 */
		if (org_data.name.equals("")) {
			return 3;
		}
		
		/* テキストカラー */
		if (org_data.text_color.equals("")) {
			return 4;
		}
		
		/* 背景画像 */
		if (org_data.back_image.equals("")) {
			return 5;
		}
		
		return 0;
	}

}
