/*
 * Turns a server response into a list of CourseData records. parse reads the whole stream into
 * text; if the text contains any listed error marker, that raw text becomes the error code and no
 * XML is parsed. Otherwise a pull parser walks the XML, opening a record at each course element
 * inside data and filling it from the course's child elements. getParseValue returns the list,
 * which stays null when parsing was skipped. validate then checks each record's required fields in
 * turn and stops at the first failure.
 */
package jp.co.jaltavik.bizar.walkar.datasource.xmlparser.stamp;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSet;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CourseData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WalkrallyListParser extends CommonParser {

	private String TAG = "WalkrallyListParser";

	private ArrayList<CourseData> course_list = null;

	public WalkrallyListParser(Context context, InputStream is) {
		this.context = context;
		parse(context, is);
	}

	@Override
	public ArrayList<CourseData> getParseValue() {
		return course_list;
	}

	@Override
	protected void parse(Context context, InputStream is) {
		String xml_data = "";
		// Starts as success. Only an error marker or an exception in parseXml replaces it.
		this.errorCode = "SUCCESS_PARSE";
		
		try {
			xml_data = UtilFile.inputStreemToString(is);
		} catch (IOException e) {
			// On a read failure xml_data stays empty, so every marker check misses and parseXml
			// runs on an empty string.
			this.errorCode = "NG_PARSE";
		}
		// A marker anywhere in the text, even inside normal content, is enough. Every branch has
		// the same outcome: the whole response becomes the error code and course_list stays null.
		if (xml_data.contains("NO_DATA")) {
			this.errorCode = xml_data;
		} else if (xml_data.contains("NG_REQUIRE")) {
			this.errorCode = xml_data;
		} else if (xml_data.contains("NG_ERROR_VALUE")) {
			this.errorCode = xml_data;
		} else if (xml_data.contains("NG_GROUP_ID")) {
			this.errorCode = xml_data;
		} else if (xml_data.contains("NG_ORG_ID")) {
			this.errorCode = xml_data;
		} else if (xml_data.contains("NG_APPLI_VERSION")) {
			this.errorCode = xml_data;
		} else if (xml_data.contains("NG_ERROR")) {
			this.errorCode = xml_data;
		} else {
			parseXml(xml_data);
		}
	}
	
	private void parseXml(String xmlData) {
		// xmlタグ
		String tag_first = null;
		String tag_second = null;

		// The list is created before parsing starts. After a mid-document exception it still holds
		// the courses already closed.
		course_list = new ArrayList<CourseData>();
		CourseData data = null;

		// xmlparserを取得
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(new ByteArrayInputStream(xmlData.getBytes()),"UTF-8");

			// xml解析
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					LogWrapper.d(TAG, "xml_tag:" + name);
					// tag_first and tag_second track nesting. Fields are read only while a course
					// inside data is open, and tags anywhere else are ignored.
					if (tag_first == null) {
						if (name.equals("data"))
							tag_first = "data";
					} else if (tag_first.equals("data")) {
						if (tag_second == null) {
							if (name.equals("course")) {
								// course開始
								data = new CourseData();
								// getAttributeValue returns null when the id attribute is absent.
								data.course_id = parser
										.getAttributeValue(null, "id");
								tag_second = "course";
							}
						} else {
							if (data != null
									&& tag_second.equals("course")) {
								// nextText consumes each child element up to its end tag, so the
								// END_TAG case below never sees these child names.
								if (name.equals("disp_order")) {
									// 表示順
									data.disp_order = Integer
											.parseInt(parser.nextText());
								} else if (name.equals("name")) {
									// コース名
									data.title = parser.nextText();
								} else if (name.equals("summary")) {
									// 概要
									data.summary = parser.nextText();
								} else if (name.equals("thumb_image")) {
									// サムネイル画像
									data.thumb_image = parser.nextText();
								} else if (name.equals("valid_start")) {
									// 有効期間開始日時
									data.valid_start = parser.nextText();
								} else if (name.equals("valid_end")) {
									// 有効期間終了日時
									data.valid_end = parser.nextText();
								} else if (name.equals("present_set_id")) {
									// ノベリティセットID
									if (data.present_set_list == null)
										data.present_set_list = new ArrayList<PresentSet>();
									// Each present_set_id is appended to the course's list.
									PresentSet novelty = new PresentSet();
									// Every present set carries its course's id. For example, a
									// course with id 5 and three present_set_id children yields
									// three PresentSet entries, each with course_id 5.
									novelty.course_id = data.course_id;
									novelty.present_set_id = parser.nextText();
									data.present_set_list.add(novelty);
								} else if (name.equals("update_date")) {
									// 更新日時
									data.update_date = parser.nextText();
								}
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equals("data")) {
						// Clearing tag_first lets a later data element start collecting again.
						tag_first = null;
					} else if (name.equals("course")) {
						// A course joins the list only on its end tag, so a course left unclosed
						// at the end of the document is not added.
						course_list.add(data);
						data = null;
						tag_second = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (NumberFormatException e) {
			// A non-numeric disp_order ends the whole parse here.
			this.errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		} catch (XmlPullParserException e) {
			this.errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		} catch (IOException e) {
			this.errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		} catch (Exception e) {
			this.errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		}

	}

	@Override
	public int validate() {
		// フィールドチェック
		int error_cd = 0;

		// Returns 0 when every course passes, 1 when there is no list, or 11 to 16 for the first
		// empty or invalid field found. An empty list returns 0.
		if (course_list != null) {
			for (int i = 0; i < course_list.size(); i++) {
				CourseData data = course_list.get(i);
				// コースID
				if (data.course_id.equals("")) {
					error_cd = 11;
					break;
				}

				// コース名
				if (data.title.equals("")) {
					error_cd = 12;
					break;
				}

				// サムネイル画像
				if (data.thumb_image.equals("")) {
					error_cd = 13;
					break;
				}

				// 有効期間開始日時
				if (data.valid_start.equals("")) {
					error_cd = 14;
					break;
				}

				// 有効期間終了日時
				if (data.valid_end.equals("")) {
					error_cd = 15;
					break;
				}

				// 表示順
				if (data.disp_order < 0) {
					error_cd = 16;
					break;
				}
			}
		} else {
			// データなし
			error_cd = 1;
		}

		return error_cd;
	}

}
