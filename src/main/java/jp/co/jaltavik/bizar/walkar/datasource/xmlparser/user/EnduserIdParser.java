/*
 * Extracts an end-user id from a server response. parse reads the whole stream; if the text
 * contains one of four error markers, the raw text is kept as the error code. Otherwise a pull
 * parser takes the id attribute of an enduser element found inside data. getParseValue returns
 * that id, and validate reports 1 while it is still empty.
 */
package jp.co.jaltavik.bizar.walkar.datasource.xmlparser.user;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EnduserIdParser extends CommonParser {
	private String TAG = "EnduserIdParser";

	/**
	 * Stays empty unless an enduser element inside data is found. An empty id is what validate
	 * treats as failure.
	 */
	private String userId = "";

	public EnduserIdParser(Context context, InputStream is) {
		this.context = context;
		parse(context, is);
	}

	@Override
	public String getParseValue() {
		return this.userId;
	}

	@Override
	protected void parse(Context context, InputStream is) {

		String xmlData = "";
		// Remains success unless the read fails, an error marker appears, or parseXml throws.
		this.errorCode = "SUCCESS_PARSE";

		try {
			xmlData = UtilFile.inputStreemToString(is);
		} catch (IOException e) {
			this.errorCode = "NG_PARSE";
			// Returns at once, leaving userId empty, so validate later reports 1.
			return;
		}

		// The whole response text, not just the marker, becomes the error code.
		if (xmlData.contains("NG_CREATE_USER_ID")) {
			// ユーザID生成失敗
			this.errorCode = xmlData;
		} else if (xmlData.contains("NG_ERROR_VALUE")) {
			// 値エラー
			this.errorCode = xmlData;
		} else if (xmlData.contains("NG_APPLI_VERSION")) {
			// アプリのバージョンが古い
			this.errorCode = xmlData;
		} else if (xmlData.contains("NG_ERROR")) {
			// その他のエラー
			this.errorCode = xmlData;
		} else {
			parseXml(xmlData);
		}
    }

    private void parseXml(String xmlData) {
    	// xmlタグ
        String tag_main = null;

    	// xmlparserを取得
        XmlPullParser parser = Xml.newPullParser();

        try {
        	parser.setInput(new ByteArrayInputStream(xmlData.getBytes()), "UTF-8");

        	// xml解析
            int eventType = parser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT){
            	switch (eventType) {
			        case XmlPullParser.START_TAG:
			        	String name = parser.getName();
			        	LogWrapper.d(TAG, "xml_tag:" + name);
			        	// tag_main limits matching to enduser elements nested in data; an enduser
			        	// element outside data is ignored.
			        	if (tag_main == null) {
			        		if (name.equals("data")) tag_main = "data";
			        	} else {
			        		if (tag_main.equals("data")) {
			        			// If several enduser elements appear, each overwrites userId, so
			        			// the last one wins.
			        			if (name.equals("enduser")) {
			        				// 取得したユーザID
				        			userId = parser.getAttributeValue(null, "id");
			        			}
			        		}
			        	}
			            break;
			        case XmlPullParser.END_TAG:
			        	name = parser.getName();
			        	if (name.equals("data")) {
			        		tag_main = null;
			        	}
			        	break;
		        }
            	eventType = parser.next();
            }
        } catch (NumberFormatException e) {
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

		// ユーザID
		if (userId.equals("")) {
			// 0 means an id was obtained and 1 means none was.
			error_cd = 1;
		}

		return error_cd;
	}
}
