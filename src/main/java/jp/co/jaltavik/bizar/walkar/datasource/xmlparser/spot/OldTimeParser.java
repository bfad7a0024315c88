/*
 * Reads a response that lists old-time spot images. Error codes found by substring become
 * errorCode, and any other text is parsed as XML into a list of TimemachineImageData, one for each
 * spot_oldtime element inside data. An update_date element directly under data is copied onto
 * every record already in the list. The constructor parses at once. The list is created only in
 * parseXml, so for an error-code response getParseValue returns null and validate returns 1.
 */
package jp.co.jaltavik.bizar.walkar.datasource.xmlparser.spot;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.TimemachineImageData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OldTimeParser extends CommonParser{
	
	/** Logタグ */
	private String TAG = "OldTimeParser";
	/** パースした後データの状態を保持するクラス */
	private ArrayList<TimemachineImageData> oldtime_image_list;
	
	public OldTimeParser(Context context ,InputStream input_stream){
		this.oldtime_image_list = null;
		this.context = context;
		parse(context, input_stream);
	}
	
	@Override
	public ArrayList<TimemachineImageData> getParseValue() {
		return oldtime_image_list;
	}

	/**
	 * INPUTストリームのString型取得・解析処理
	 */
	@Override
	protected void parse(Context context, InputStream input_stream){
		String request = "";
		/* 正常系 */
		errorCode = "SUCCESS_PARSE";
		// On a read failure errorCode becomes NG_PARSE, and the empty request still reaches
		// parseXml.
		try{
			request = UtilFile.inputStreemToString(input_stream);
		}catch(IOException e){
			errorCode = "NG_PARSE";
		}
			
		/* 正常系・異常系のぶんLISTに分ける */	// タグが存在すれば処理対象はXMLとする
		// 成功系
		if( request.contains("NO_DATA") ){errorCode = request;}
		/* 異常系 */
		else if( request.contains("NG_ERROR_VALUE") ){errorCode = request;}
		else if( request.contains("NG_GROUP_ID") ){errorCode = request;}
		else if( request.contains("NG_ORG_ID") ){errorCode = request;}
		else if( request.contains("NG_REQUIRE") ){errorCode = request;}
		else if( request.contains("NG_APPLI_VERSION") ){errorCode = request;}
		else if( request.contains("NG_ERROR") ){errorCode = request;}
		// 正常処理
		else{parseXml(request);}
	}
	
	/**
	 * XMLデータ解析
	 */
	private void parseXml(String xml_data){
		String tag_first = null;	// first階層のタグ名を保持
		String tag_second = null;	// second階層のタグ名を保持
		// Created before parsing starts, so XML with no spot_oldtime elements gives an empty list,
		// for which validate returns 0.
		oldtime_image_list = new ArrayList<TimemachineImageData>();
		// Holds the record being filled for the current spot_oldtime element and is null between
		// elements.
		TimemachineImageData timmachine_data = null; // 初期化
		XmlPullParser xmlpull_parser = Xml.newPullParser();	// Android標準のPULLパーサーを使用
		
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
						// 状態リスト取得
						if( tag_second==null ){
							if( xml_tag.equals("spot_oldtime") ){
								timmachine_data = new TimemachineImageData(); // リストのクラスを構築
								// おのおのデータのIDを格納
								timmachine_data.image_id = xmlpull_parser.getAttributeValue(null, "id");
								// While tag_second is set, child tags go to this record until its
								// closing tag.
								tag_second = "spot_oldtime";
							}
							else if( xml_tag.equals("update_date") ){
								// イメージデータごとにアップデートデータを反映
								String update_date = xmlpull_parser.nextText();
								// Only records already in the list get the date, so update_date
								// must follow the spot_oldtime elements; for example, two
								// spot_oldtime elements followed by update_date give both records
								// that date.
								for(int i=0; i<oldtime_image_list.size(); i++){oldtime_image_list.get(i).update_date = update_date;}
							}
						}else if( timmachine_data!=null && tag_second.equals("spot_oldtime") ){
							
							// A non-numeric disp_order throws NumberFormatException, which ends
							// parsing with NG_PARSE.
							if( xml_tag.equals("disp_order") ){timmachine_data.order = Integer.parseInt(xmlpull_parser.nextText());}
							else if( xml_tag.equals("title") ){timmachine_data.title = xmlpull_parser.nextText();}
							else if( xml_tag.equals("image") ){timmachine_data.image = xmlpull_parser.nextText();}
							else if( xml_tag.equals("note") ){timmachine_data.note = xmlpull_parser.nextText();}
							else if( xml_tag.equals("detail_year") ){timmachine_data.age = xmlpull_parser.nextText();}
						}
					}
					break;
					
				/* ---タグ終了部分--- */
				case XmlPullParser.END_TAG:
					// Closing spot_oldtime appends the record and clears both the record and
					// tag_second, ready for the next one; closing data clears tag_first.
					String last_tag = xmlpull_parser.getName();
					if( last_tag.equals("data") ){
						tag_first = null;	// タグ記録初期化
					}else if( last_tag.equals("spot_oldtime") ){
						// 生成したlistデータを格納
						oldtime_image_list.add(timmachine_data);
						// 次のループに備えて初期化
						timmachine_data = null;
						tag_second = null;	// second階層のタグ記録初期化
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
		
		// Records are checked in list order, and the first empty or negative field in the first
		// failing record decides the code; for example, a record with an empty title and an empty
		// note gives 12.
		if(oldtime_image_list!=null){
			for(int i=0; i<oldtime_image_list.size(); i++){
				TimemachineImageData data = oldtime_image_list.get(i);
				if( data.image_id.equals("") ){error_id=11;break;}
				else if( data.title.equals("") ){error_id=12;break;}
				else if( data.note.equals("") ){error_id=13;break;}
				else if( data.image.equals("") ){error_id=14;break;}
				else if( data.order < 0 ){error_id=15;break;}
				else if( data.update_date.equals("") ){error_id=16;break;}
			}
		}else{error_id=1;}
		
		return error_id;
	}
}
