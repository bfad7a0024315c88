/*
 * Turns a server response describing AR contents into a list of ArContentsData records and checks
 * them. The constructor reads the whole stream at once. If the response contains one of the known
 * NO_DATA or NG_ markers, that whole response becomes the error code. Otherwise parseXml walks the
 * XML with a pull parser, tracking three nesting levels (data, content, and a child group such as
 * marker, locale, pic1, billboard_movie or present_set) in local name variables. Parsing leaves
 * errorCode at SUCCESS_PARSE, NG_PARSE or the raw error text, and getParseValue returns the list
 * built so far. validate is called separately and returns 0 or the numeric code of the first
 * failing check.
 */
package jp.co.jaltavik.bizar.walkar.datasource.xmlparser.arcontents;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.BillboardMovie;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.BillboardMovieManage;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.Pic1;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.common.GpsInfomationData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSet;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArContentDao;

/**
 * Parsing happens inside the constructor, so callers read errorCode, getParseValue and validate
 * straight after construction; context and errorCode are fields inherited from CommonParser.
 */
public class ArContentsParser extends CommonParser
{
	private String TAG = "ArContentsParser";
	/**
	 * Stays null unless a data start tag is seen; parseXml then creates a fresh list and appends
	 * each finished content, so after a mid-document error it holds only the contents closed
	 * before the failure.
	 */
	private ArrayList<ArContentsData> contents_list = null;
	
	/**
	 * コンストラクタ
	 * @param input_stream XMLデータ
	 */
	public ArContentsParser(Context context, InputStream input_stream) 
	{
		this.context = context;
		// Parsing runs once, here, so each response needs its own parser instance.
		parse(context, input_stream);
	}

	/* (非 Javadoc)
	 * @see jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser#getParseValue()
	 */
	@Override
	public ArrayList<ArContentsData> getParseValue() 
	{
		// Returns the list itself, not a copy; null when no data element was parsed.
		return contents_list;
	}
	
	/* (非 Javadoc)
	 * @see jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser#parse(android.content.Context, java.io.InputStream)
	 */
	@Override
	protected void parse(Context context, InputStream input_stream)
	{
		// Starts empty so that, if reading fails, none of the markers below match and the empty
		// string is still passed to parseXml.
		String stream = "";
		// Default result; parseXml never writes SUCCESS_PARSE, so an NG_PARSE set by a read
		// failure below survives the later parsing step.
		errorCode = "SUCCESS_PARSE";
		
		try 
		{
			// Reads the entire response into memory before any marker check or parsing.
			stream = UtilFile.inputStreemToString(input_stream);
		} 
		catch (IOException e) 
		{
			errorCode = "NG_PARSE";
		}
		
		// エラー応答の場合は応答文字列をそのままエラーコードとする
		if(stream.contains("NO_DATA"))
		{
			// contains matches anywhere in the text, so the whole response, not just the marker,
			// becomes errorCode; a reply of NG_REQUIRE followed by more text keeps that text too,
			// and no XML is parsed.
			errorCode = stream;
		}
		else
		if (stream.contains("NG_REQUIRE"))
		{
			errorCode = stream;
		}
		else
		if (stream.contains("NG_ERROR_VALUE"))
		{
			errorCode = stream;
		}
		else
		if (stream.contains("NG_GROUP_ID"))
		{
			errorCode = stream;
		}
		else
		if (stream.contains("NG_ORG_ID"))
		{
			errorCode = stream;
		}
		else
		if (stream.contains("NG_APPLI_VERSION"))
		{
			errorCode = stream;
		}
		else
		if (stream.contains("NG_ERROR"))
		{
			// Checked after NG_ERROR_VALUE, which also contains this text; because every marker
			// branch stores the same whole response, the order only decides which branch runs, not
			// the result.
			errorCode = stream;
		}
		else
		{
			// Reached only when no marker matched; this is the one path that fills contents_list.
			parseXml(stream);
		}
	}
	
	/**
	 * XMLの解析を行う.
	 */
	private void parseXml(String xml_data)
	{
		// main_name marks the open data element, sub_name the open content, and sub_sub_name the
		// child group open inside that content; each is reset to null by its own end tag so the
		// next sibling can open at that level.
		String main_name = null;
		String sub_name = null;
		String sub_sub_name = null;
		
		// The content being built between its start and end tags, and the present set being built
		// inside a present_set element.
		ArContentsData contents_data = null;
		PresentSet present_set_data = null;
		
		XmlPullParser pullParser = Xml.newPullParser();
		try 
		{
			pullParser.setInput(new ByteArrayInputStream(xml_data.getBytes()), "UTF-8");
			int eventType = pullParser.getEventType();
			
			// Each pass handles one event and advances with next() at the bottom; nextText inside
			// the branches moves the parser onto the element's end tag, so end tags of text
			// elements such as title are consumed there and never reach the END_TAG case.
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				String xml_tag = null;
				switch(eventType) 
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// xml_tag first holds the tag name, then is overwritten with an attribute
						// or text value once a branch has matched; no branch tests it as a name
						// after that.
						xml_tag = pullParser.getName();
						LogWrapper.d(TAG, "xml_tag:" + xml_tag);
						
						// Tags before the data element are ignored.
						if(main_name == null)
						{
							if(xml_tag.equals("data"))
							{
								// Opening data creates a new list, so a second data element would
								// replace the contents collected from the first.
								main_name = new String("data");
								contents_list = new ArrayList<ArContentsData>();
							
							}
						}
						else if(main_name.equals("data"))
						{
							if(sub_name == null)
							{
								// Only content elements open the second level; other children of
								// data are skipped.
								if (xml_tag.equals("content"))
								{
									contents_data = new ArContentsData();
									// The id attribute is read while the parser is still on the
									// start tag; a missing attribute leaves contents_id null.
									xml_tag = pullParser.getAttributeValue(null, "id");
									contents_data.contents_id = xml_tag;
									sub_name = new String("content");
								}
						    }
							else if(contents_data != null && sub_name.equals("content"))
							{
								// With no group open, tags are matched as direct fields of the
								// content; a group tag instead sets sub_sub_name so that its
								// children go to the branches below until its end tag.
								if(sub_sub_name == null)
								{
									if (xml_tag.equals("content_type"))
									{
										xml_tag = pullParser.nextText();
										// Non-numeric text throws NumberFormatException, which
										// stops the whole parse with NG_PARSE.
										contents_data.content_type = Integer.parseInt(xml_tag);
									}
									else
									if (xml_tag.equals("title"))
									{
										xml_tag = pullParser.nextText();
										contents_data.title= xml_tag;
									}
									else
									if (xml_tag.equals("note"))
									{
										xml_tag = pullParser.nextText();
										contents_data.note = xml_tag;
									}
									else
									if (xml_tag.equals("url"))
									{
										xml_tag = pullParser.nextText();
										contents_data.url = xml_tag;
									}
									else
									if (xml_tag.equals("title_image"))
									{
										xml_tag = pullParser.nextText();
										contents_data.title_image = xml_tag;
									}
									else
									if (xml_tag.equals("capture_off"))
									{
										xml_tag = pullParser.nextText();
										contents_data.capture_off = Integer.parseInt(xml_tag);
									}
									else
									if (xml_tag.equals("tw_desc"))
									{
										xml_tag = pullParser.nextText();
										contents_data.tw_desc = xml_tag;
									}
									else
									if (xml_tag.equals("marker_type"))
									{
										xml_tag = pullParser.nextText();
										contents_data.marker_type = Integer.parseInt(xml_tag);
									}
									else
									if (xml_tag.equals("update_date"))
									{
										xml_tag = pullParser.nextText();
										contents_data.update_date= xml_tag;
									}
									else
									if (xml_tag.equals("present_set"))
									{
										// The set is added to present_set_list only at its end
										// tag; the list is created here so that add has a target.
										sub_sub_name = new String("present_set");
										if(contents_data.present_set_list == null)
										{
											contents_data.present_set_list = new ArrayList<PresentSet>();
										}
										present_set_data = new PresentSet();
										xml_tag = pullParser.getAttributeValue(null, "id");
										present_set_data.present_set_id = xml_tag;
									}
									else
									if (xml_tag.equals("marker"))
									{
										sub_sub_name = new String("marker");
										xml_tag = pullParser.getAttributeValue(null, "width");
										// width is an attribute, so it must be read here on the
										// start tag; a missing one makes parseInt throw and
										// parsing stops with NG_PARSE.
										contents_data.width = Integer.parseInt(xml_tag);
									}
									else
									if (xml_tag.equals("id_marker"))
									{
										// id_marker takes both the marker id and the width from
										// attributes, writing the same width field as marker.
										sub_sub_name = new String("id_marker");
										xml_tag = pullParser.getAttributeValue(null, "id");
										contents_data.marker_id = Integer.parseInt(xml_tag);

										xml_tag = pullParser.getAttributeValue(null, "width");
										contents_data.width = Integer.parseInt(xml_tag);
									}
									else
									if (xml_tag.equals("locale"))
									{
										sub_sub_name = new String("locale");
										// Filled by the latitude, longitude and range children
										// below; validate range-checks it only when it exists.
										contents_data.gps_info = new GpsInfomationData();
									}
									else
									if (xml_tag.equals("pic1"))
									{
										sub_sub_name = new String("pic1");
										contents_data.pic1 = new Pic1();
										// The content id is copied so the Pic1 record carries its
										// owner's id; validate rejects an empty one with 42.
										contents_data.pic1.contents_id = contents_data.contents_id;
									}
									else
									if (xml_tag.equals("billboard_movie"))
				                    {
				                        sub_sub_name = new String("billboard_movie");
				                        contents_data.billboardMovie = new BillboardMovie();
				                        // Same id copy as for pic1; validate rejects an empty one
				                        // with 72.
				                        contents_data.billboardMovie.contents_id = contents_data.contents_id;
				                        
				                        // All five attributes are required numbers; the first
				                        // missing or non-numeric one stops the whole parse with
				                        // NG_PARSE, and this content is never added to
				                        // contents_list.
				                        xml_tag = pullParser.getAttributeValue(null, "width");
				                        contents_data.billboardMovie.width = Integer.parseInt(xml_tag);
				                        
				                        xml_tag = pullParser.getAttributeValue(null, "height");
				                        contents_data.billboardMovie.height = Integer.parseInt(xml_tag);
				                        
				                        xml_tag = pullParser.getAttributeValue(null, "fps");
				                        contents_data.billboardMovie.fps = Integer.parseInt(xml_tag);
				                        
				                        xml_tag = pullParser.getAttributeValue(null, "image_count");
				                        contents_data.billboardMovie.image_count = Integer.parseInt(xml_tag);
				                        
				                        xml_tag = pullParser.getAttributeValue(null, "max_frame");
				                        contents_data.billboardMovie.max_frame = Integer.parseInt(xml_tag);
				                        
				                    }
									
								}
								else if(present_set_data != null && sub_sub_name.equals("present_set"))
								{
									// Inside a present set only present elements count; each keeps
									// its id attribute, and its update date is filled in later
									// when the content closes.
									if (xml_tag.equals("present"))
									{
										if(present_set_data.present_list == null)
										{
											present_set_data.present_list = new ArrayList<PresentData>();
										}
										PresentData present_data = new PresentData();
										xml_tag = pullParser.getAttributeValue(null, "id");
										present_data.present_id = xml_tag;
										present_set_data.present_list.add(present_data);
										
									}
								}
								else if(sub_sub_name.equals("marker"))
								{
									// marker groups take the pattern, the image and marker_outside
									// as a float; id_marker below reads the same image and outside
									// values but no pattern.
									if(xml_tag.equals("marker_patt"))
								 	{
										xml_tag = pullParser.nextText();
										contents_data.marker_patt = xml_tag;
									}
									else if(xml_tag.equals("marker_image"))
									{
										xml_tag = pullParser.nextText();
										contents_data.marker_image = xml_tag;
									}
									else if(xml_tag.equals("marker_outside"))
									{
										xml_tag = pullParser.nextText();
										contents_data.marker_outside = Float.parseFloat(xml_tag);
									}
								 }
								else if(sub_sub_name.equals("id_marker"))
								{
									if(xml_tag.equals("marker_image"))
								 	{
										xml_tag = pullParser.nextText();
										contents_data.marker_image = xml_tag;
									}
									else if(xml_tag.equals("marker_outside"))
									{
										xml_tag = pullParser.nextText();
										contents_data.marker_outside = Float.parseFloat(xml_tag);
									}
								 }
								else if(sub_sub_name.equals("locale") && contents_data.gps_info != null)
								{
									// Each group branch also checks that the object created at the
									// group's start tag exists before writing to it.
									if(xml_tag.equals("latitude"))
								 	{
										xml_tag = pullParser.nextText();
										contents_data.gps_info.latitude = Double.parseDouble(xml_tag);
									}
									else if(xml_tag.equals("longitude"))
									{
										xml_tag = pullParser.nextText();
										contents_data.gps_info.longitude = Double.parseDouble(xml_tag);
									}
									else if(xml_tag.equals("range"))
									{
										xml_tag = pullParser.nextText();
										contents_data.gps_info.range = Integer.parseInt(xml_tag);
									}
								 }
								else if(sub_sub_name.equals("pic1") && contents_data.pic1 != null)
								{
									if(xml_tag.equals("scale"))
								 	{
										xml_tag = pullParser.nextText();
										contents_data.pic1.scale = Float.parseFloat(xml_tag);
									}
									else if(xml_tag.equals("offset"))
									{
										// offset and rotate carry x, y and z as attributes, not
										// text, so they are read without nextText; a missing
										// attribute makes Float.parseFloat throw and the parse
										// stops with NG_PARSE.
										xml_tag = pullParser.getAttributeValue(null, "x");
										contents_data.pic1.offset_x = Float.parseFloat(xml_tag);

										xml_tag = pullParser.getAttributeValue(null, "y");
										contents_data.pic1.offset_y = Float.parseFloat(xml_tag);
										
										xml_tag = pullParser.getAttributeValue(null, "z");
										contents_data.pic1.offset_z = Float.parseFloat(xml_tag);
										
									}
									else if(xml_tag.equals("rotate"))
									{
										xml_tag = pullParser.getAttributeValue(null, "x");
										contents_data.pic1.rotate_x = Float.parseFloat(xml_tag);

										xml_tag = pullParser.getAttributeValue(null, "y");
										contents_data.pic1.rotate_y = Float.parseFloat(xml_tag);
										
										xml_tag = pullParser.getAttributeValue(null, "z");
										contents_data.pic1.rotate_z = Float.parseFloat(xml_tag);
									}
									else if(xml_tag.equals("image_url"))
									{
										xml_tag = pullParser.nextText();
										contents_data.pic1.image_url = xml_tag;
									}
									else if(xml_tag.equals("mode"))
									{
										xml_tag = pullParser.nextText();
										// The mode text is stored as movie_hv; validate accepts
										// only 0 or 1 and otherwise returns 45.
										contents_data.pic1.movie_hv = Integer.parseInt(xml_tag);
									}
								 }
								else if(sub_sub_name.equals("billboard_movie") && contents_data.billboardMovie != null)
				                {
				                    if(xml_tag.equals("scale"))
				                    {
				                        xml_tag = pullParser.nextText();
				                        contents_data.billboardMovie.scale = Float.parseFloat(xml_tag);
				                    }
				                    else if(xml_tag.equals("offset"))
				                    {
				                        xml_tag = pullParser.getAttributeValue(null, "x");
				                        contents_data.billboardMovie.offset_x = Float.parseFloat(xml_tag);

				                        xml_tag = pullParser.getAttributeValue(null, "y");
				                        contents_data.billboardMovie.offset_y = Float.parseFloat(xml_tag);
				                        
				                        xml_tag = pullParser.getAttributeValue(null, "z");
				                        contents_data.billboardMovie.offset_z = Float.parseFloat(xml_tag);
				                        
				                    }
				                    else if(xml_tag.equals("rotate"))
				                    {
				                        xml_tag = pullParser.getAttributeValue(null, "x");
				                        contents_data.billboardMovie.rotate_x = Float.parseFloat(xml_tag);

				                        xml_tag = pullParser.getAttributeValue(null, "y");
				                        contents_data.billboardMovie.rotate_y = Float.parseFloat(xml_tag);
				                        
				                        xml_tag = pullParser.getAttributeValue(null, "z");
				                        contents_data.billboardMovie.rotate_z = Float.parseFloat(xml_tag);
				                    }
				                    else if(xml_tag.equals("image_object"))
	                                {
	                                    BillboardMovieManage bbManage = new BillboardMovieManage();
	                                    bbManage.contents_id = contents_data.contents_id;
	                                    // order must be read before nextText, because attributes
	                                    // are available only while the parser sits on the start
	                                    // tag and nextText moves it to the end tag.
	                                    xml_tag = pullParser.getAttributeValue(null,  "order");
	                                    bbManage.order_no = Integer.parseInt(xml_tag);
	                                    
                                        xml_tag = pullParser.nextText();
	                                    bbManage.image_object = xml_tag;
	                                    
	                                    // The list is created on the first image_object and keeps
	                                    // document order; order_no is stored but not used to sort.
	                                    if(contents_data.billboard_movie_manage == null)
	                                    {
	                                        contents_data.billboard_movie_manage = new ArrayList<BillboardMovieManage>();
	                                    }
	                                    
	                                    contents_data.billboard_movie_manage.add(bbManage);
	                                }
                                    else if(xml_tag.equals("sound"))
	                                {
	                                    xml_tag = pullParser.nextText();
	                                    contents_data.billboardMovie.sound_url = xml_tag;
	                                }
                                    else if(xml_tag.equals("mode"))
				                    {
				                        xml_tag = pullParser.nextText();
				                        contents_data.billboardMovie.movie_hv = Integer.parseInt(xml_tag);
				                    }
                                    else if(xml_tag.equals("loop_flag"))
				                    {
				                        xml_tag = pullParser.nextText();
				                        contents_data.billboardMovie.loop_flag = Integer.parseInt(xml_tag);
				                    }
				                 }
							}
						}
						break;
					// Closing tags unwind the nesting levels; leaf elements read with nextText
					// never arrive here.
					case XmlPullParser.END_TAG:
					{
						xml_tag = pullParser.getName();
						if(xml_tag.equals("data"))
						{
							// Clearing main_name means tags after the data element are ignored
							// until another data element opens.
							main_name = null;
						}
						else if(xml_tag.equals("content"))
						{
							// Copying update_date only at the end makes it independent of where
							// update_date sits among the content's children; for example, if it
							// follows pic1, the pic1 record still gets the date and avoids
							// validate's code 44. The billboard movie (74) and each image object
							// (704) need it in the same way.
							if(contents_data.present_set_list != null)
							{
								for(int ci = 0; ci < contents_data.present_set_list.size(); ci++)
								{
									PresentSet pdata = contents_data.present_set_list.get(ci);
									pdata.update_date = contents_data.update_date;
									
									for(int si = 0; si < pdata.present_list.size(); si++)
									{
										PresentData sub_present_data = pdata.present_list.get(si);
										sub_present_data.update_date = contents_data.update_date;
									}
								}
							}
							
							if(contents_data.pic1 != null)
							{
								contents_data.pic1.update_date = contents_data.update_date;
							}
							
							if(contents_data.billboardMovie != null)
			                {
			                    contents_data.billboardMovie.update_date = contents_data.update_date;			                    
			                    for(int bi = 0; bi < contents_data.billboard_movie_manage.size(); bi++)
			                    {
			                        BillboardMovieManage bbManage = contents_data.billboard_movie_manage.get(bi);
			                        bbManage.update_date = contents_data.update_date;
			                    }
			                }
				            
							// The finished content joins the list, and clearing sub_name and
							// contents_data lets the next content element start a fresh record.
							contents_list.add(contents_data);
							contents_data = null;
							sub_name = null;
						}
						else if(xml_tag.equals("present_set"))
						{
							// The set built since its start tag is appended only now, after all
							// its present children have been added.
							contents_data.present_set_list.add(present_set_data);
							present_set_data = null;
							sub_sub_name = null;
						}
						else if(xml_tag.equals("marker"))
						{
							// Clearing the group lets the following tags match content-level
							// fields again.
							sub_sub_name = null;
						}
						else if(xml_tag.equals("id_marker"))
						{
							sub_sub_name = null;
						}
						else if(xml_tag.equals("locale"))
						{
							sub_sub_name = null;
						}
						else if(xml_tag.equals("pic360"))
						{
							sub_sub_name = null;
						}
						else if(xml_tag.equals("movie"))
						{
							sub_sub_name = null;
						}
						else if(xml_tag.equals("pic1"))
						{
							sub_sub_name = null;
						}
						else if(xml_tag.equals("flick_gallery"))
						{
							sub_sub_name = null;
						}
						else if(xml_tag.equals("overlay_movie"))
						{
							sub_sub_name = null;
						}
						else if(xml_tag.equals("billboard_movie"))
						{
						    sub_sub_name = null;
						}
						
					  }
							break;
					default:	
						break;
				}
				// next() moves past the current event, or past the end tag that nextText stopped
				// on.
				eventType = pullParser.next();
			}
		} 
		catch (NumberFormatException e) 	
		{
			// Any failure stops parsing at that point: errorCode becomes NG_PARSE, the error is
			// logged, and contents_list keeps only the contents already closed, dropping the one
			// in progress.
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		}
		catch (XmlPullParserException e) 
		{
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		} 
		catch (IOException e) 
		{
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		}
		catch (Exception e)
		{
			// Catches every other exception, such as a NullPointerException from Float.parseFloat
			// on a missing attribute, with the same result.
			errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		}
	}
	
	/* (非 Javadoc)
	 * @see jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser#validate()
	 */
	@Override
	public int validate() 
	{
		
		// ===== 入力チェック =====
		if( contents_list == null)
		{
			// Returns 1 both when no data element was parsed and for an empty list; validate reads
			// only contents_list, not errorCode, so a list cut short by NG_PARSE is checked like
			// any other.
			return 1;
		}
		else
		{
			if( contents_list.size() == 0)
			{
				return 1;
			}
			else
			{
				// Contents are checked in list order and the first failure returns, so later
				// contents are not examined; a content with capture_off 2 and an empty update_date
				// returns 5, not 6.
				for(int ci = 0; ci < contents_list.size(); ci++)
				{
					ArContentsData contents_data = contents_list.get(ci);
					if(contents_data.contents_id.equals(""))
					{
						return 2;
					}
					
					if(!contents_data.isActiveType())
					{
						return 3;
					}
					
					if(contents_data.capture_off < 0 || 1 < contents_data.capture_off)
					{
						return 5;
					}
					
					if(contents_data.update_date.equals(""))
					{
						return 6;
					}
					
					// Both a marker_type other than 0 or 1 and a negative GPS range below return
					// 7.
					if(contents_data.marker_type != 0 && contents_data.marker_type != 1)
					{
						return 7;
					}
					
					// GPS checks apply only when a locale element was parsed; the bounds are
					// inclusive, so a latitude of 90.0 passes and 90.5 returns 8.
					if(contents_data.gps_info != null)
					{
						if(contents_data.gps_info.range < 0)
			    		{
							return 7;
			    		}
						if(contents_data.gps_info.latitude < -90.0 || 90.0 < contents_data.gps_info.latitude)
				    	{
							return 8;
				    	}
						if(contents_data.gps_info.longitude < -180.0 || 180.0 < contents_data.gps_info.longitude)
				    	{
							return 9;
				    	}
					}
					
					
					// Only pic1 and billboard movie contents get type-specific checks; other
					// content types go straight to the present checks.
					if( contents_data.content_type == ArContentDao.TYPE_PIC1)
					{
						int result = checkPic1Data(contents_data.pic1);
						if( result != 0)
						{
							return result;
						}
					}
					else if( contents_data.content_type == ArContentDao.TYPE_BILLBOARD_MOVIE)
                    {
                        int result = checkBillboardData(contents_data.billboardMovie, contents_data.billboard_movie_manage);
                        if( result != 0)
                        {
                            return result;
                        }
                    }
					
					// A set with no present elements keeps present_list null and returns 201;
					// every present needs a non-empty id or the result is 2001.
					if(contents_data.present_set_list != null)
					{
						for(int cp = 0; cp < contents_data.present_set_list.size(); cp++)
						{
							PresentSet set_content_data = contents_data.present_set_list.get(cp);
							if(set_content_data.present_list == null)
							{
								return 201;
							}
							
							for(int si = 0; si < set_content_data.present_list.size(); si++)
							{
								PresentData present_data = set_content_data.present_list.get(si);
								
								if(present_data.present_id.equals(""))
								{
									return 2001;
								}
							}
						}
					}
				}
			}
		}
		
		return 0;
	}
	
	private int checkPic1Data(Pic1 pic1_data)
	{
		// Checks run in order and only the first failure is reported: scale 0.0 with an empty
		// image_url gives 43. Both an empty image_url and an empty update_date give 44.
		int result = 0;
		// Null when content_type is pic1 but the content had no pic1 element.
		if(pic1_data == null)
		{
			// pic1データなし
			result = 41;
		}
		else if( pic1_data.contents_id.equals(""))
		{
			// pic1コンテンツID異常
			result = 42;
		}
		else if(pic1_data.scale <= 0.0f)
		{
			// pic1倍率異常
			result = 43;
		}
		else if(pic1_data.image_url.equals(""))
		{
			// pic1画像URL異常
			result = 44;
		}
		else if(pic1_data.update_date.equals(""))
		{
			// picの更新日異常
			result = 44;
		}
		else if(pic1_data.movie_hv < 0 || 1 < pic1_data.movie_hv)
		{
			// picモード異常
			result = 45;
		}
		
		return result;
		
	}
	
	private int checkBillboardData(BillboardMovie billboard_data, ArrayList<BillboardMovieManage> billboard_data_manage)
    {
        // The movie fields are checked first, and the image object list is examined only when all
        // of them pass.
        int result = 0;
        if(billboard_data == null)
        {
            // billboardデータなし
            result = 71;
        }
        else if( billboard_data.contents_id.equals(""))
        {
            // billboardコンテンツID異常
            result = 72;
        }
        else if(billboard_data.scale <= 0.0f)
        {
            // billboard倍率異常
            result = 73;
        }
        else if(billboard_data.update_date.equals(""))
        {
            // 画像の更新日異常
            result = 74;
        }
        else if(billboard_data.movie_hv < 0 || 1 < billboard_data.movie_hv)
        {
            // mode異常(0 or 1)
            result = 75;
        }
        else if( billboard_data_manage == null)
        {
        	// billboard_data_manageデータなし
        	result = 76;
        }
        else if( billboard_data_manage.size() <= 0)
        {
        	// billboard_data_manageデータが空
        	result = 77;
        }
        else
        {
        	// Returns on the first bad entry: an entry with order -1 gives 703 even if a later
        	// entry has an empty image.
        	for(int idx = 0; idx < billboard_data_manage.size(); idx++)
        	{
        		BillboardMovieManage bb_manage = billboard_data_manage.get(idx);
        		if(bb_manage.contents_id.equals(""))
        		{
        			// コンテンツID異常
        			return 701;
        		}
        		else if(bb_manage.image_object.equals(""))
        		{
        			// 画像オブジェクト異常
        			return 702;
        		}
        		else if(bb_manage.order_no < 0)
        		{
        			// 表示順異常
        			return 703;
        		}
        		else if(bb_manage.update_date.equals(""))
        		{
        			// 画像の更新日異常
        			return 704;
        		}
        	}
        }
        
        // 0 means the movie and every image object passed.
        return result;
        
    }
	

}
