/*
 * Reads a point-history response. Error codes found by substring are kept as errorCode, and any
 * other text is parsed as XML into a PointHistoryData. That object holds the point total and a
 * list of PointDetailData, one for each history element inside data. The constructor parses at
 * once, and getParseValue and validate read that result. The inherited errorCode starts as
 * SUCCESS_PARSE and becomes NG_PARSE when reading or parsing fails.
 */
package jp.co.jaltavik.bizar.walkar.datasource.xmlparser.point;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.PointDetailData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.PointHistoryData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PointHistoryParser extends CommonParser{
	
	/** Logタグ */
	private String TAG = "PointHistoryParser";
	/** パースした後データの状態を保持するクラス */
	private PointHistoryData point_history = null;
	
	public PointHistoryParser(Context context ,InputStream input_stream){
		this.context = context;
		parse(context, input_stream);
	}
	
	@Override
	public PointHistoryData getParseValue() {
		return point_history;
	}

	/**
	 * INPUTストリームのString型取得・解析処理
	 */
	@Override
	protected void parse(Context context, InputStream input_stream){
		String request = "";
		/* 正常系 */
		errorCode = "SUCCESS_PARSE";
		// On a read failure errorCode becomes NG_PARSE, but the empty request still falls through
		// to parseXml.
		try{
			request = UtilFile.inputStreemToString(input_stream);
		}catch(IOException e){
			errorCode = "NG_PARSE";
		}
			
		/* 正常系・異常系のぶんLISTに分ける */	// タグが存在すれば処理対象はXMLとする
		// 成功系
		if( request.contains("NO_DATA") ){errorCode = request;}
		/* 異常系 */
		else if( request.contains("NG_REQUIRE") ){errorCode = request;}
		else if( request.contains("NG_ERROR_VALUE") ){errorCode = request;}
		else if( request.contains("NG_APPLI_VERSION") ){errorCode = request;}
		else if( request.contains("NG_ERROR") ){errorCode = request;}
		// 正常処理
		else{parseXml(request);}
	}
	
	/**
	 * XMLデータ解析
	 */
	private void parseXml(String xml_data){
		// tag_first marks being inside data and tag_second marks being inside a history element,
		// so name, date and the point values are read only at those levels.
		String tag_first = null;	// first階層のタグ名を保持
		String tag_second = null;	// second階層のタグ名を保持
		XmlPullParser xmlpull_parser = Xml.newPullParser(); // Android標準のPULLパーサーを使用
		// Holds the entry being filled for the current history element and is null between
		// entries, so stray child tags are ignored.
		PointDetailData detail_data = null;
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
						if( xml_tag.equals("data") ){
							tag_first = "data";	// タグ記録
							// Created when data opens; a second data element would replace it with
							// an empty object.
							point_history = new PointHistoryData();	// 初期化
						}	
					}
					// 第二階層の処理
					else if( tag_first.equals("data") && point_history!=null ){
						// 状態リスト取得
						if( tag_second==null ){
							if( xml_tag.equals("point") ){
								// Read only while no history element is open, so this is the
								// top-level point total.
								point_history.point = Integer.parseInt(xmlpull_parser.nextText());
							}
							else if( xml_tag.equals("history") ){
								tag_second = "history";	// second階層のタグを記録
								// リストを生成
								if( point_history.deteial_data == null ){
									point_history.deteial_data = new ArrayList<PointDetailData>(); // リストを構築									
								}
								detail_data = new PointDetailData(); // リストのクラスを構築
							}
						}else if( tag_second.equals("history") && detail_data!=null ){
							if( xml_tag.equals("date") ){detail_data.date = xmlpull_parser.nextText();}
							else if( xml_tag.equals("name") ){detail_data.description = xmlpull_parser.nextText();}
							else if( xml_tag.equals("change_point") ){detail_data.add_point = Integer.parseInt(xmlpull_parser.nextText());}
							else if( xml_tag.equals("balance") ){detail_data.subtotal_point = Integer.parseInt(xmlpull_parser.nextText());}
						}
					}
					break;
					
				/* ---タグ終了部分--- */
				case XmlPullParser.END_TAG:
					// Closing history appends the finished entry and clears it; for example, two
					// history elements give a list of two entries in document order.
					String last_tag = xmlpull_parser.getName();
					if( last_tag.equals("data") ){
						tag_first = null;	// タグ記録初期化
					}else if( last_tag.equals("history") ){
						tag_second = null;
						// 生成したlistデータを格納
						point_history.deteial_data.add(detail_data);
						// 次のループに備えて初期化
						detail_data = null;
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
		
		// Entries are checked in list order and the loop stops at the first failure: 2 for an
		// empty date and 3 for an empty name.
		if( point_history == null ){error_id=1;}
		else if( point_history.deteial_data != null ){
			for(PointDetailData data : point_history.deteial_data){
				if( data.date.equals("") ){error_id=2;break;}
				else if( data.description.equals("") ){error_id=3;break;}
			}
		}
		
		return error_id;
	}
}
