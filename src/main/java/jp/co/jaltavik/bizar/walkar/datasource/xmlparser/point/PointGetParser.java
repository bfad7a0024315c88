/*
 * Reads a server response to a point request and sorts it by substring into a stored error code, a
 * multi-line term error or XML, which becomes one GetPointHistoryData. The constructor runs parse
 * at once, so the getters and validate only read state left by that single pass. The inherited
 * errorCode starts as SUCCESS_PARSE. It is replaced by the whole response text for a matched code,
 * by the first line for a term error, or by NG_PARSE when reading or parsing fails. validate is a
 * separate check that returns 0 or a small number.
 */
package jp.co.jaltavik.bizar.walkar.datasource.xmlparser.point;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.GetPointHistoryData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PointGetParser extends CommonParser{

	/** Logタグ */
	private String TAG = "PointGetParser";
	/** パースした後データの状態を保持するクラス */
	private GetPointHistoryData get_point = null;
	/** 有効期間開始日 */
	private String term_start = "";
	/** 有効期間終了日 */
	private String term_end = "";
	
	/**
	 * Parsing runs inside the constructor, so every result is ready as soon as the object exists.
	 */
	public PointGetParser(Context context ,InputStream input_stream){
		this.context = context;
		parse(context, input_stream);
	}
	
	/** 有効開始日を返す */
	public String getTermStart(){return this.term_start;}
	/** 有効期間終了日を返す */
	public String getTermEnd(){return this.term_end;}
	
	@Override
	public GetPointHistoryData getParseValue() {
		return get_point;
	}

	/**
	 * INPUTストリームのString型取得・解析処理
	 */
	@Override
	protected void parse(Context context, InputStream input_stream){
		String request = "";
		/* 正常系 */
		errorCode = "SUCCESS_PARSE";
		// On a read failure errorCode becomes NG_PARSE, but request stays empty and still runs
		// through the checks below, ending in parseXml with an empty string.
		try{
			request = UtilFile.inputStreemToString(input_stream);
		}catch(IOException e){
			errorCode = "NG_PARSE";
		}
			
		/* 正常系・異常系のぶんLISTに分ける */	// タグが存在すれば処理対象はXMLとする
		// 成功系
		if( request.contains("NO_DATA") ){errorCode = request;}
		/* 準正常系 */
		else if( request.contains("FAILED") ){errorCode = request;}
		/* 異常系 */
		else if( request.contains("NG_REQUIRE") ){errorCode = request;}
		else if( request.contains("NG_ERROR_VALUE") ){errorCode = request;}
		else if( request.contains("NG_GROUP_ID") ){errorCode = request;}
		else if( request.contains("NG_ORG_ID") ){errorCode = request;}
		else if( request.contains("NG_APPLI_VERSION") ){errorCode = request;}
		else if( request.contains("NG_ERROR") ){errorCode = request;}
		/* 有効期間の場合は改行区切りで返ってくるため、別変数にとる */
		else if( isMultiLineError(request) ){setMultiLineErrorValues(request);}
		// 正常処理
		else{parseXml(request);}
	}
	
	/**
	 * XMLデータ解析
	 */
	private void parseXml(String xml_data){
		// tag_first is "data" while inside the data element and tag_second is "point" while inside
		// a point element; together they route child tags.
		String tag_first = null;	// first階層のタグ名を保持
		String tag_second = null;	// second階層のタグ名を保持
		XmlPullParser xmlpull_parser = Xml.newPullParser(); // Android標準のPULLパーサーを使用
		
		try{
			// stringデータをinputstreamに変換
	    	ByteArrayInputStream input_stream = new ByteArrayInputStream(xml_data.getBytes());
	    	
			// パースするデータを指定
			xmlpull_parser.setInput(input_stream, "UTF-8");	// データはUTF-8
			
			// XMLデータ取得開始
			for( int e_type=xmlpull_parser.getEventType(); e_type!=XmlPullParser.END_DOCUMENT; e_type=xmlpull_parser.next()){
				// タグ処理開始
				switch( e_type ){
				/* ---ドキュメント開始部分--- */
				case XmlPullParser.START_DOCUMENT:
					break;
					
				/* ---タグ開始部分--- */
				case XmlPullParser.START_TAG:
					String xml_tag = xmlpull_parser.getName();
					LogWrapper.d(TAG, "xml_tag:"+xml_tag);
					
					// 第一階層の処理
					if( tag_first==null ){
						if( xml_tag.equals("data") ){tag_first = "data";}	// タグ記録						
					}
					// 第二階層の処理
					else if( tag_first.equals("data") ){
						// ポイント取得
						if( tag_second==null ){
							// Each point element creates a fresh record, so with several point
							// elements only the last one is kept in get_point.
							if( xml_tag.equals("point") ){
								tag_second = "point";
								get_point = new GetPointHistoryData();
								get_point.point_id = xmlpull_parser.getAttributeValue(null, "id");
							}
						}else if( tag_second.equals("point") && get_point!=null ){
							
							if( xml_tag.equals("point_num") ){
								// nextText leaves the parser on the closing tag, which the loop's
								// next call then skips; a non-numeric value throws
								// NumberFormatException and ends in NG_PARSE.
								get_point.points = Integer.parseInt(xmlpull_parser.nextText());
							}
							else if( xml_tag.equals("timestamp") ){get_point.get_date = xmlpull_parser.nextText();}
						}
					}
					break;
					
				/* ---タグ終了部分--- */
				case XmlPullParser.END_TAG:
					// Closing point clears tag_second and closing data clears tag_first, so later
					// tags are matched at the right level again.
					String last_tag = xmlpull_parser.getName();
					if( last_tag.equals("data") ){
						tag_first = null;	// タグ記録初期化
					}else if( last_tag.equals("point") ){
						tag_second = null;
					}
				}	// switch-end
			}
		}catch(NumberFormatException e){
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		} catch (XmlPullParserException e) {
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		}catch(IOException e){
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		}catch(Exception e){
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		}
		
	}
	
	/**
	 * 必須要素及び値の検証メソッド
	 * @return ただしい場合は0が返り、それ以外はエラーコード
	 */
	@Override
	public int validate(){
		int error_id = 0;
		
		// Checks run in order and the first failure wins; for example, a point_num of -5 with a
		// valid id gives 3.
		if( get_point==null ){error_id=1;}
		else if( get_point.point_id.equals("") ){error_id=2;}
		else if( get_point.points < 0 ){error_id=3;}
		else if( get_point.get_date.equals("") ){error_id=4;}
		
		return error_id;
	}
	
	/**
	 * 複数行になったエラー値判定(現在は有効期間エラーのみ・エラーコード-開始-終了の順に改行区切りで返却あり)
	 * @param response サーバーレスポンスデータ
	 * @return true:エラー
	 */
	private boolean isMultiLineError(String response){
		String error_c = getMultiLineErrorCode(response);
		
		// Only these two codes count as multi-line errors; any other first line falls through to
		// XML parsing.
		if( error_c.equals("NG_TERM_OUTSIDE") || error_c.equals("NG_TERM_OUTSIDE_PARENT") ){return true;}
		else{return false;}
	}
	
	/**
	 * 改行区切りのレスポンスから先頭行のエラーコードを取得する
	 * @param response サーバーレスポンスデータ
	 */
	private String getMultiLineErrorCode(String response){
		// A response without a newline gives a one-element array that holds the whole text.
		String[] value_array = response.split("\n");
		
		// 配列の0番目にエラータイプが格納されている
		return value_array[0];
	}
	
	/**
	 * 有効期間エラーのエラーコードと期間を取得する
	 * @param response サーバーレスポンスデータ
	 */
	private void setMultiLineErrorValues(String response){
		// Reads the first three lines as code, start and end; for example, "NG_TERM_OUTSIDE\nS\nE"
		// sets errorCode to NG_TERM_OUTSIDE, term_start to S and term_end to E.
		String[] value_array = response.split("\n");
		
		errorCode = value_array[0];	// エラーコード
		term_start = value_array[1];	// 開始日付
		term_end = value_array[2];	// 終了日付
	}
}
