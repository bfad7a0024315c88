/*
 * Turns a server response listing photo frames into a list of PhotoFrameData and a status code.
 * The constructor parses at once. parse reads the stream to text and stores that text as the error
 * code when it holds a known error word such as NG_LAT or NG_LONG. Otherwise it hands the text to
 * parseXml, which walks frame elements inside data with a pull parser, fills one PhotoFrameData
 * per frame and appends it when the frame closes. getParseValue returns the list, and validate
 * checks each entry's type, id, images, orientation, note and update date.
 */
package jp.co.jaltavik.bizar.walkar.datasource.xmlparser.photoframe;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.photoframe.PhotoFrameData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 撮影枠データ解析クラス.
 */
public class PhotoFrameParser extends CommonParser {
	/** TAG */
	private String TAG = "PhotoFrameParser";
	
	/** 撮影枠リスト */
	private ArrayList<PhotoFrameData> photoframe_list;

	/**
	 * コンストラクタ.
	 * @param context
	 * @param in InputStream
	 */
	public PhotoFrameParser(Context context, InputStream in) {
		super();
		photoframe_list = null;
		this.context = context;
		// Parsing runs inside the constructor, so getParseValue and validate see a finished
		// result.
		parse(context, in);
	}

	/**
	 * 撮影枠データリスト取得.
	 * @return 撮影枠データリスト
	 */
	@Override
	public ArrayList<PhotoFrameData> getParseValue() {
		return photoframe_list;
	}

	/**
	 * xml解析.
	 * @param in InputStream
	 */
	@Override
	protected void parse(Context context, InputStream in) {
		String str = "";
		// Stays SUCCESS_PARSE unless reading fails, an error word matches or the XML walk throws.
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
			// Every branch stores the whole response text, so the check order does not change the
			// result; a reply containing NG_LAT, for example, becomes the error code unchanged.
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
		else if (str.contains("NG_LAT")) {
			errorCode = str;
		}
		else if (str.contains("NG_LONG")) {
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
	 * @param str 解析対象文字列
	 */
	private void parseXml(String str) {

		XmlPullParser parser = Xml.newPullParser();
		String first_xml_tag = null;
		String second_xml_tag = null;
		PhotoFrameData data = null;
		// A frame's child elements are read only while this is 0; the end of a locale element sets
		// it back to 0.
		int locale_bak = 0;

		try {
			parser.setInput(new ByteArrayInputStream(str.getBytes()), "UTF-8");
			int type = parser.getEventType();

			while (type != XmlPullParser.END_DOCUMENT) {

				String tag;

				switch (type) {
					case XmlPullParser.START_DOCUMENT:
						break;
					/* 開始タグ */
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						LogWrapper.d(TAG, "xml_tag:" + tag);

						/* 第一階層の要素(data)を対象として分岐 */
						if (first_xml_tag == null) {
							if (tag.equals("data")) {
								// The list is created only when data opens, so a response without
								// a data element leaves it null and validate returns 1.
								photoframe_list = new ArrayList<PhotoFrameData>();
								first_xml_tag = "data";
							}
						}
						else {
							if (first_xml_tag.equals("data")) {

								/* 第二階層の要素(frame)を対象とする */
								if (second_xml_tag == null) {
									if (tag.equals("frame")) {
										second_xml_tag = "frame";
										// Each frame start tag begins a new entry whose id comes
										// from the frame's id attribute.
										data = new PhotoFrameData();
										data.frame_id = parser.getAttributeValue(null, "id");
									}
								}
								else {
									if (data != null) {
										if (second_xml_tag.equals("frame")) {
											if (locale_bak == 0) {

												if (tag.equals("type")) {
													// type and image_hv go through Integer.parseInt, so
													// a non-numeric value such as "A" throws
													// NumberFormatException, which is caught below and
													// sets NG_PARSE.
													data.type = Integer.parseInt(parser.nextText());
												}
												else if (tag.equals("name")) {
													// 名称
													data.title = parser.nextText();
												}
												else if (tag.equals("note")) {
													// 説明
													data.note = parser.nextText();
												}
												else if (tag.equals("image")) {
													// 撮影枠画像
													data.image_name = parser.nextText();
												}
												else if (tag.equals("thumb_image")) {
													// 撮影枠サムネイル画像
													data.thumb_name = parser.nextText();
												}
												else if (tag.equals("image_hv")) {
													data.image_hv = Integer.parseInt(parser.nextText());
												}
												else if (tag.equals("update_date")) {
													// 更新日
													data.update_date = parser.nextText();
												}
												else if (tag.equals("valid_start")) {
													data.open_date = parser.nextText();
												}
												else if (tag.equals("valid_end")) {
													data.close_date = parser.nextText();
												}
												else if (tag.equals("org_id")) {
													// nextText moves to each known child's end tag, so
													// those end tags never reach the END_TAG case.
													// Children with other names are skipped, and their
													// end tags match none of the END_TAG branches.
													data.org_id = parser.nextText();
												}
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
						if (tag.equals("data")) {
							first_xml_tag = null;
						}
						else if (tag.equals("frame")) {
							// 第二階層の要素(frame)の終点
							photoframe_list.add(data);
							// The entry has just been appended on the frame end tag; clearing data
							// and second_xml_tag lets the next frame start fresh.
							data = null;
							second_xml_tag = null;
						}
						else if (tag.equals("locale")) {
							// Reaching this sets the flag back to 0, so reading of frame children
							// continues after a locale element ends.
							locale_bak = 0;
						}
						break;
				}

				// 次の要素へ進める
				type = parser.next();
			}
		}
		catch (NumberFormatException e1) {
			// Any exception sets NG_PARSE, while photoframe_list keeps the frames closed before
			// the failure.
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

		PhotoFrameData data;

		// Unlike the organization list, an empty list is not rejected: with no frames the loop
		// does not run and 0 is returned.
		if (photoframe_list == null) {
			return 1;
		}

		// For each frame in order, the first failing check returns: 2 type other than 0, 3 empty
		// id, 4 empty thumbnail, 5 empty image, 6 image_hv outside 0..1, 7 empty note, 8 empty
		// update date. A frame with image_hv 2 and every other field set returns 6.
		for (int i = 0; i < photoframe_list.size(); i++) {
			data = photoframe_list.get(i);

			/* 撮影枠タイプ */
			if (data.type != 0) {
				return 2;
			}

			/* 撮影枠ID */
			if (data.frame_id.equals("")) {
				return 3;
			}

			/* サムネイル画像 */
			if (data.thumb_name.equals("")) {
				return 4;
			}

			// 画像
			if (data.image_name.equals("")) {
				return 5;
			}

			/* 撮影枠画像の縦横区分(0または1) */
			if (data.image_hv < 0 || 1 < data.image_hv) {
				return 6;
			}
			
			/* 説明文 */
			if (data.note.equals("")) {
				return 7;
			}

			// 最終更新日
			if (data.update_date.equals("")) {
				return 8;
			}
		}

		// 0 is reached only when every frame passes all seven checks.
		return 0;
	}

}
