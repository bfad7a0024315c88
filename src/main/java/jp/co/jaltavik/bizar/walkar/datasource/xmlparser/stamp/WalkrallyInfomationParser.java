/*
 * Parses a walk-rally course response into one CourseData tree, and checks that tree for required
 * values. The constructor runs parse at once, so getParseValue and validate are usable as soon as
 * the object exists. parse first screens the whole body for server error tokens and only hands XML
 * to parseXml. parseXml walks pull-parser events, tracking nesting depth in five tag-name slots,
 * and fills the course with its sheet values, present sets, checkpoints, spots, GPS data and
 * categories. validate then walks the result and returns 0 or the numeric code of the first
 * failing rule.
 */
package jp.co.jaltavik.bizar.walkar.datasource.xmlparser.stamp;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SubSearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.common.GpsInfomationData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSet;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CheckPointData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CourseData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common.CommonParser;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ラリー情報を解析
 */
public class WalkrallyInfomationParser extends CommonParser {
	
	/**
	 * Log tag passed to every LogWrapper call in this class.
	 */
	private String TAG = "WalkrallyListParser";
	
	/** コース情報データ */
	private CourseData course = null;
	 
	/**
	 * コンストラクタ
	 * 
	 * @param context アプリケーションコンテキスト
	 * @param is 解析対象データの入力ストリーム
	 */
	public WalkrallyInfomationParser(Context context, InputStream is) {
		// The context is stored before parse runs because parsing starts inside the constructor,
		// so no setter can be called first.
		this.context = context;
		parse(context, is);
	}
	
	/**
	 * Returns the course built during construction; it stays null when the input held no
	 * data/course path or was an error response, and it may be partly filled when parsing threw
	 * midway.
	 */
	@Override
	public CourseData getParseValue() {
		return this.course;
	}
	
	/**
	 * パース処理
	 * 
	 * @param context アプリケーションコンテキスト
	 * @param is 解析対象データの入力ストリーム
	 */
	@Override
	protected void parse(Context context, InputStream is) {
		// Starts empty so the token checks below still run on a string when reading the stream
		// fails.
		String request = "";

		// Assumes success up front; later steps only overwrite this on failure, so the value left
		// here is the outcome callers see.
		this.errorCode = "SUCCESS_PARSE";
		try {
			// The whole stream is read into memory because the error screen and the XML parse both
			// need the complete text.
			request = UtilFile.inputStreemToString(is);
		} catch(IOException e) {
			// After a read failure request stays empty, no token matches and parseXml runs on the
			// empty string; since parseXml only ever writes NG_PARSE, the code stays NG_PARSE
			// either way.
			this.errorCode = "NG_PARSE";
		}

		// Every branch stores the entire response body as the error code, not just the matched
		// token. A body containing any of these substrings anywhere, even inside XML text, counts
		// as an error and is not parsed.
		if (request.contains("NO_DATA")) {
			this.errorCode = request;
		} else if (request.contains("NG_REQUIRE")) {
			this.errorCode = request;
		} else if (request.contains("NG_ERROR_VALUE")) {
			this.errorCode = request;
		} else if (request.contains("NG_GROUP_ID")) {
			this.errorCode = request;
		} else if (request.contains("NG_ORG_ID")) {
			this.errorCode = request;
		} else if (request.contains("NG_APPLI_VERSION")) {
			this.errorCode = request;
		} else if (request.contains("NG_ERROR")) {
			this.errorCode = request;
		} else {
			// Only a body free of every error token reaches the XML parser.
			parseXml(request);
		}
	}
	
	/**
	 * データの解析
	 * 
	 * @param xmlData 解析するXMLの文字列
	 */
	private void parseXml(String xmlData)
	{
		// One slot per nesting level, set only when a recognised container element opens and
		// cleared by its end tag. Together they hold the current path, e.g.
		// data/course/checkpoint/spot/category, and decide which object a leaf element such as
		// name is written to.
		String tag_first = null;
		String tag_second = null;
		String tag_third = null;
		String tag_fourth = null;
		String tag_fifth = null;
				
		// The objects under construction at the current depth; each is attached to its parent list
		// only when its end tag arrives.
		CheckPointData checkpoint = null;
		SearchCategoryData category = null;
		PresentSet presentSet = null;
		PresentData present = null;

        // Leaf values are read with nextText, which leaves the parser on that element's END_TAG;
        // the loop's parser.next() then moves past it, so the END_TAG branch never sees leaf
        // closings and only container end tags change state.
        XmlPullParser parser = Xml.newPullParser();
        try { 
            // The string is turned back into bytes and read as UTF-8.
            parser.setInput(new ByteArrayInputStream(xmlData.getBytes()), "UTF-8");
            
            int eventType = parser.getEventType();
            // Runs until END_DOCUMENT; any exception breaks out to the catch blocks, leaving
            // whatever was built so far in this.course.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // イベントの種類ごとに処理を分岐 
                String tag;
                switch (eventType){ 
                //XMLの開始タグ(<tag>)のとき
                case XmlPullParser.START_TAG: 
                	// Each opening tag is logged at debug level before it is dispatched.
                	tag = parser.getName();
                	 
                	LogWrapper.d(TAG, "xml_tag:" + tag);
                    // Elements before the root data element are ignored, since nothing is recorded
                    // until tag_first is set.
                    if (tag_first == null) {
                    	if (tag.equals("data")) {
                    		tag_first = tag;
                    	}
                    } else if (tag_first.equals("data")) {
                    	// Only course directly under data creates the course object; a second
                    	// course element would replace this.course with a fresh one.
                    	if (tag_second == null) {
                    		if (tag.equals("course")) {
                    			this.course = new CourseData();
                    			// The id attribute becomes the key that every present set and
                    			// checkpoint below copies as its course_id.
                    			this.course.course_id = parser.getAttributeValue(null, "id");
                        		
                        		tag_second = tag;
                    		}
                    	} else {
                    		// Third level: present_set, sheet and checkpoint open containers,
                    		// while other known names are course leaf values read directly into
                    		// the course.
                    		if (this.course != null && tag_second.equals("course")) {
                    			if (tag_third == null){
                    				if (tag.equals("present_set")) {
                    					tag_third = tag;
                    					
                    					// The list is created lazily on the first present set, so
                    					// a course without present sets keeps a null list, which
                    					// the later loops test for.
                    					if(this.course.present_set_list == null){
                    			    		this.course.present_set_list = new ArrayList<PresentSet>();
                    			    	}
                    					presentSet = new PresentSet();
                    					presentSet.course_id = this.course.course_id;
                    					presentSet.present_set_id = parser.getAttributeValue(null, "id");
                    					
                    				} else if (tag.equals("sheet")) {
                    					// sheet carries no object of its own; its children write
                    					// into the course itself.
                    					tag_third = tag;
                    				} else if (tag.equals("checkpoint")) {
                    					tag_third = tag;
                    					
                    					if(this.course.checkpoint_list == null){
                    			    		this.course.checkpoint_list = new ArrayList<CheckPointData>();
                    			    	}
                    					// The checkpoint is held here until its end tag appends it
                    					// to course.checkpoint_list.
                    					checkpoint = new CheckPointData();
                    					checkpoint.course_id = this.course.course_id;
                    					checkpoint.checkpoint_id = parser.getAttributeValue(null, "id");
                    					
                    				} else if (tag.equals("disp_order")) {
                    					// disp_order, course_type and the other numeric leaves use
                    					// Integer.parseInt, so non-numeric text throws
                    					// NumberFormatException and ends the parse with NG_PARSE.
                    					this.course.disp_order = Integer.parseInt(parser.nextText());
                    				} else if (tag.equals("name")) {
                    					this.course.title = parser.nextText();
                    				} else if (tag.equals("summary")) {
                    					this.course.summary = parser.nextText();
                    				} else if (tag.equals("thumb_image")) {
                    					this.course.thumb_image = parser.nextText();
                    				} else if (tag.equals("valid_start")) {
                    					this.course.valid_start = parser.nextText();
                    				} else if (tag.equals("valid_end")) {
                    					this.course.valid_end = parser.nextText();
                    				} else if (tag.equals("title_color")) {
                    					this.course.title_color = parser.nextText();
                    				} else if (tag.equals("note")) {
                    					this.course.note = parser.nextText();
                    				} else if (tag.equals("note_color")) {
                    					this.course.note_color = parser.nextText();
                    				} else if (tag.equals("course_type")) {
                    					this.course.course_type = Integer.parseInt(parser.nextText());
                    				} else if (tag.equals("course_map_image")) {
                    					this.course.course_map_image = parser.nextText();
                    				} else if (tag.equals("update_date")) {
                    					this.course.update_date = parser.nextText();
                    				}
                    			} else {
                    				// Inside a course-level present set only present children are
                    				// handled; tag_fourth records it so the present end tag knows
                    				// which depth it closes.
                    				if (presentSet != null && tag_third.equals("present_set")) {
                    					if (tag_fourth == null) {
                    						// A present opens only while tag_fourth is empty, so
                    						// nested presents at this depth are ignored until the
                    						// current one closes.
                    						if (tag.equals("present")) {
                    							tag_fourth = tag;
                    							if(presentSet.present_list == null){
                                		    		presentSet.present_list = new ArrayList<PresentData>();
                                		    	}
                    							present = new PresentData();
                    							present.present_id = parser.getAttributeValue(null, "id");
                    						}
                    					}
                    				} else if (this.course != null && tag_third.equals("sheet")) {
                    					// The sheet child sheet_type is skipped, so the course's
                    					// sheet_type keeps whatever value CourseData starts with.
                    					if (tag.equals("stamp_num")) {
                    						this.course.stamp_num = Integer.parseInt(parser.nextText());
                    					} else if (tag.equals("back_image")) {
                    						this.course.back_image = parser.nextText();
                    					} else if (tag.equals("stamp_frame")) {
                    						this.course.stamp_frame = parser.nextText();
                    					} else if (tag.equals("sheet_type")) {
                    						// シートタイプは読み込まない
                    					}
                    				} else if (checkpoint != null && tag_third.equals("checkpoint")) {
	                    				// Fourth level under a checkpoint: present_set, spot and
	                    				// locale open containers; type, content_id, stamp_image
	                    				// and route_order are checkpoint leaves.
	                    				if (tag_fourth == null) {
	                    					if (tag.equals("present_set")) {
	                    						tag_fourth = tag;
	                    						
	                    						if(checkpoint.present_set_list == null){
	                                	    		checkpoint.present_set_list = new ArrayList<PresentSet>();
	                                	    	}
	                    						presentSet = new PresentSet();
	                    						// A checkpoint's present set takes its course_id
	                    						// from the enclosing course, not from the
	                    						// checkpoint.
	                    						presentSet.course_id = this.course.course_id;
	                    						presentSet.present_set_id = parser.getAttributeValue(null, "id");
	                    					} else if (tag.equals("spot")) {
	                    						tag_fourth = tag;
	                    						// An existing SpotData is reused, so a second spot
	                    						// element in the same checkpoint overwrites the
	                    						// spot_id of the first rather than adding another
	                    						// spot.
	                    						if (checkpoint.spot_data == null) {
	                    							checkpoint.spot_data = new SpotData();
	                    						}
	                    						checkpoint.spot_data.spot_id = parser.getAttributeValue(null, "id");
	                    					} else if (tag.equals("locale")) {
	                    						tag_fourth = tag;
	                    						// Each locale element replaces any earlier
	                    						// GpsInfomationData, so only the last locale in a
	                    						// checkpoint survives.
	                    						checkpoint.gps_info = new GpsInfomationData();
	                    					} else if (tag.equals("type")) {
	                    						checkpoint.checkpoint_type = Integer.parseInt(parser.nextText());
	                    					} else if (tag.equals("content_id")) {
	                    						checkpoint.contents_id = parser.nextText();
	                    					} else if (tag.equals("stamp_image")) {
	                    						checkpoint.stamp_image = parser.nextText();
	                    					} else if (tag.equals("route_order")) {
	                    						checkpoint.route_order = Integer.parseInt(parser.nextText());
	                    					}
	                    				} else {
	                            			// Fifth level under a checkpoint present set: present
	                            			// is tracked in tag_fifth, one level deeper than in a
	                            			// course-level set, and the present end tag checks
	                            			// both slots.
	                            			if (presentSet != null && tag_fourth.equals("present_set")) {
	                            				if (tag_fifth == null){
	                            					if (tag.equals("present")) {
	                            						tag_fifth = tag;
	                            						
	                            						if(presentSet.present_list == null){
	                                		    			presentSet.present_list = new ArrayList<PresentData>();
	                                		    		}
	                            						present = new PresentData();
	                        							present.present_id = parser.getAttributeValue(null, "id");
	                            					}
	                            				}
	                            			} else if (checkpoint.spot_data != null && tag_fourth.equals("spot")) {
	                            				// Under a spot, category and icon open containers
	                            				// while name, summary, image and the other leaves
	                            				// fill the spot data; name here goes to the spot
	                            				// title, not the course title.
	                            				if (tag_fifth == null) {
	                            					// The category's list entry is added only at its end
	                            					// tag, after its subid children have been collected.
	                            					if (tag.equals("category")) {
	                            						tag_fifth = tag;
	                            						
	                            						if(checkpoint.spot_data.category_list == null){
	                            				    		checkpoint.spot_data.category_list = new ArrayList<SearchCategoryData>();
	                            				    	}
	                            						category = new SearchCategoryData();
	                        							category.category_id = parser.getAttributeValue(null, "id");
	                            					} else if (tag.equals("icon")) {
	                            						tag_fifth = tag;
	                            					} else if (tag.equals("name")) {
	                            						checkpoint.spot_data.title = parser.nextText();
	                            					} else if (tag.equals("summary")) {
	                            						checkpoint.spot_data.summary = parser.nextText();
	                            					} else if (tag.equals("image")) {
	                            						checkpoint.spot_data.image = parser.nextText();
	                            					} else if (tag.equals("video_hosting_service_url")) {
	                            						checkpoint.spot_data.video_hosting_service_url = parser.nextText();
	                            					} else if (tag.equals("ustream")) {
	                            						checkpoint.spot_data.ustream_url = parser.nextText();
	                            					} else if (tag.equals("update_date")) {
	                            						checkpoint.spot_data.update_date = parser.nextText();
	                            					}
	                            				} else {
	                            					// Each subid inside a category becomes one
	                            					// SubSearchCategoryData; e.g. subid texts 3 and 7
	                            					// yield a list of two entries with ids "3" and "7".
	                            					if (category != null && tag_fifth.equals("category")) {
	                            						if (tag.equals("subid")) {
	                            							SubSearchCategoryData sub_category = new SubSearchCategoryData();
	                            							sub_category.sub_category_id = parser.nextText();
	                            							
	                            							if (category.sub_category_list == null) {
	                            								category.sub_category_list = new ArrayList<SubSearchCategoryData>();
	                            							}
	                            							category.sub_category_list.add(sub_category);
	                            						}
	                            					} else if (tag_fifth.equals("icon")) {
	                            						// The four icon flags are integers parsed from text,
	                            						// so an empty or non-numeric value throws and ends
	                            						// parsing with NG_PARSE.
	                            						if (tag.equals("timemachine")) {
	                            							checkpoint.spot_data.flag_timemachine = Integer.parseInt(parser.nextText());
	                            						} else if (tag.equals("ar_contents")) {
	                            							checkpoint.spot_data.flag_arcontent = Integer.parseInt(parser.nextText());
	                            						} else if (tag.equals("point")) {
	                            							checkpoint.spot_data.flag_point = Integer.parseInt(parser.nextText());
	                            						} else if (tag.equals("stamp")) {
	                            							checkpoint.spot_data.flag_stamp = Integer.parseInt(parser.nextText());
	                            						} 
	                            					}
	                            				}
	                            			} else {
		                            			// latitude and longitude parse as doubles and range
		                            			// as an int, all written into the gps_info created
		                            			// when locale opened.
		                            			if (checkpoint.gps_info != null && tag_fourth.equals("locale")) {
		                            				if (tag.equals("latitude")) {
														checkpoint.gps_info.latitude = Double.parseDouble(parser.nextText());
													} else if (tag.equals("longitude")) {
														checkpoint.gps_info.longitude = Double.parseDouble(parser.nextText());
													} else if (tag.equals("range")) {
														checkpoint.gps_info.range = Integer.parseInt(parser.nextText());
													}
			                            		}  
		                            		}
	                            		}
	                    			}
                    			}
                    		}
                    	} 
                    							
                    }
                    break; 
                //XMLの終了タグ(</tag>)のとき 
                case XmlPullParser.END_TAG: 
                	// End tags close containers by clearing their slot, so a later sibling can
                	// open at the same depth; leaf end tags never arrive here.
                	tag = parser.getName();
                	// Clearing tag_first makes every later start tag wait for a new data element.
                	if (tag.equals("data")) {
                		tag_first = null;
                	} else if (tag.equals("course")) {
                		
                		//コースのプレゼントセットに更新日時を設定
                		if(this.course.present_set_list != null){
                			// Dates are copied at the course end tag, after all children are read,
                			// because update_date can appear after the present sets and
                			// checkpoints in the document.
                			for(int i = 0; i < this.course.present_set_list.size(); i++){
                				PresentSet set = this.course.present_set_list.get(i);
                				
                				set.update_date = this.course.update_date;
                				
                				// A set without presents has a null list, which validate reports.
                				for(int j = 0; set.present_list != null && j < set.present_list.size(); j++){
                					PresentData presentData = set.present_list.get(j);
                					
                					presentData.update_date = this.course.update_date;
                				}
                			}
    					}
                		
                		//checkpointの紐付け
                		for(int i = 0; i < this.course.checkpoint_list.size(); i++){
                			// Each checkpoint and its present sets and presents receive the
                			// course's update_date; e.g. a course update_date of X ends up on
                			// every checkpoint and every present below it.
                			CheckPointData checkpointData = this.course.checkpoint_list.get(i);
                			
                			checkpointData.update_date = this.course.update_date;
                			
                			if(checkpointData.present_set_list != null){
            					for(int j = 0; j < checkpointData.present_set_list.size(); j++){
            						PresentSet set = checkpointData.present_set_list.get(j);
            						
            						set.update_date = this.course.update_date;
            						
            						for(int k = 0; k < set.present_list.size(); k++){
            							PresentData presentData = set.present_list.get(k);
            							
            							presentData.update_date = this.course.update_date;
                    				}
                				}
            				}   
            				
            				// Categories and sub-categories take the spot's own update_date rather
            				// than the course's.
            				if(checkpointData.spot_data.category_list != null)
            				{
            					for(int j = 0; j < checkpointData.spot_data.category_list.size(); j++){
            						SearchCategoryData categoryData = checkpointData.spot_data.category_list.get(j);
            						
            						categoryData.update_date = checkpointData.spot_data.update_date;
            						
            						for(int k = 0; k < categoryData.sub_category_list.size(); k++){
            							SubSearchCategoryData subcategory = categoryData.sub_category_list.get(k);
            							
            							subcategory.update_date = checkpointData.spot_data.update_date;
                    				}
                				}
            				}    			
                		}
                		
                		
                		// Clearing tag_second stops further children from being read into this
                		// course until another course opens.
                		tag_second = null;
                	} else if (tag.equals("spot")) {
                		tag_fourth = null;
                	} else if (tag.equals("category")) {
                		// The finished category is appended to its spot's list here, and the slot
                		// is cleared so the next category or icon can open.
                		checkpoint.spot_data.category_list.add(category);
                		category = null;
                		
                		tag_fifth = null;
                	} else if (tag.equals("icon")) {
                		tag_fifth = null;
                	} else if (tag.equals("locale")) {
                		if (tag_fourth.equals("locale")) {
                    		tag_fourth = null;
                    	}
                	} else if (tag.equals("present_set")) {
                		
                		// tag_third set to present_set means the closing set belongs to the
                		// course; tag_fourth set to present_set means it belongs to the current
                		// checkpoint. Only one holds at a time, since a course-level set never
                		// opens a fourth-level present_set.
                		if (tag_third != null && tag_third.equals("present_set")) {
                			course.present_set_list.add(presentSet);
                			presentSet = null;
                			
                			tag_third = null;
                		}
                		
                		// The same shared presentSet variable is used for both owners, so it is
                		// appended and then cleared before another set may start.
                		if (tag_fourth != null && tag_fourth.equals("present_set")) {
                			checkpoint.present_set_list.add(presentSet);
                			
                    		tag_fourth = null;
                    		presentSet = null;
                    	}
                	} else if (tag.equals("present")) {
                		
                		// tag_fourth set to present marks a present inside a course-level set, and
                		// tag_fifth marks one inside a checkpoint's set; either way it goes into
                		// the current presentSet.
                		if (tag_fourth != null && tag_fourth.equals("present")) {
            				presentSet.present_list.add(present);
            				present = null;
            				
                     		tag_fourth = null;
                    	}
                    	 
                    	if (tag_fifth != null && tag_fifth.equals("present")) {
                    		presentSet.present_list.add(present);
            				present = null;
            				
                    		tag_fifth = null;
                    	}
                	} else if (tag.equals("sheet")) {
                		tag_third = null;
                	} else if (tag.equals("checkpoint")) {
                		// The checkpoint joins the course list only when it closes at the third
                		// level, and the slot is cleared for the next checkpoint.
                		if (tag_third.equals("checkpoint")) {
                			course.checkpoint_list.add(checkpoint);
                			checkpoint = null;
                			
                    		tag_third = null;
                    	}
                	}
                    break;
                }
                //次のイベントを取得 
                eventType = parser.next();
            }
		} catch (NumberFormatException e) {
			// Numeric text that fails to parse ends parsing with NG_PARSE; the partial course
			// stays in this.course.
			this.errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		} catch (XmlPullParserException e) {
			this.errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		} catch (IOException e) {
			this.errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		} catch (Exception e) {
			// Any other exception during the walk also maps to NG_PARSE and is logged.
			this.errorCode = "NG_PARSE";
			LogWrapper.e(TAG, e.toString());
		}
	}

	/**
	 * データのバリデーション
	 */
	@Override
	public int validate() {
		// Returns 0 when every rule passes, otherwise the code of the first failing rule. Codes 1
		// to 14 cover course values, 21 to 24 course presents, 31 to 47 checkpoints, 401 to 403
		// categories and 501 to 504 spot present sets.
		if (this.course == null) 
		{
			return 1;
		} 
		// Course text values must be non-empty; each check reports its own code so the failing
		// field can be told apart.
		if (this.course.course_id.equals(""))
		{
			return 2;
		} 
		if (this.course.disp_order < 0)
		{
			return 3;
		} 
		if (this.course.title.equals("")) 
		{
			return 4;
		}
		if (this.course.thumb_image.equals("")) 
		{
			return 5;
		} 
		if (this.course.valid_start.equals("")) 
		{
			return 6;
		} 
		if (this.course.valid_end.equals("")) 
		{
			return 7;
		} 
		if (this.course.title_color.equals("")) 
		{
			return 8;
		} 
		if (this.course.note.equals("")) 
		{
			return 9;
		} 
		if (this.course.note_color.equals("")) 
		{
			return 10;
		} 
		if (this.course.update_date.equals("")) 
		{
			return 11;
		} 
		if (this.course.back_image.equals("")) 
		{
			return 12;
		} 
		if (this.course.stamp_frame.equals("")) 
		{
			return 13;
		}
		// parseXml never assigns sheet_type, so this test sees the value CourseData starts with.
		if (this.course.sheet_type < 0) 
		{
			return 14;
		}
		
		// Course-level present sets are optional, but each set present must have a presents list,
		// and each present needs an id and an update_date.
		if (this.course.present_set_list != null) {
			for (int i = 0; i < this.course.present_set_list.size(); i++) {
				PresentSet presentSet = this.course.present_set_list.get(i);
				if (presentSet.present_list == null) return 21;
				
				for (int j = 0; j < presentSet.present_list.size(); j++) {
					// Logs the present count once per present, not once per set.
					LogWrapper.d(TAG, "count:" + presentSet.present_list.size());
					
					PresentData present = presentSet.present_list.get(j);
					
					if (present.present_id == null || present.present_id.equals("")) return 22;
					if (present.update_date.equals("")) return 24;
				}
			}
		}
		
		// Checkpoints are required: a null list gives 31 before the count rule is tried.
		if(this.course.checkpoint_list == null )
		{
			return 31;			
		} 
		// The sheet's stamp_num must match the number of checkpoints exactly; e.g. stamp_num 5
		// with 4 checkpoints returns 32, and zero checkpoints always returns 32.
		if(this.course.checkpoint_list.size() == 0 || course.stamp_num != this.course.checkpoint_list.size())
		{
			return 32;
		} 
		
		// Checkpoints are checked in list order, so the first bad checkpoint decides the code.
		for (int i = 0; i < this.course.checkpoint_list.size(); i++) {
			CheckPointData checkpoint = this.course.checkpoint_list.get(i);
			
			if(checkpoint.checkpoint_id.equals(""))
			{
				return 33;
			} 
			if(checkpoint.checkpoint_type < 0)
			{
				return 34;
			} 
			// A checkpoint without a locale element reports the same code as a negative range.
			if(checkpoint.gps_info == null || checkpoint.gps_info.range < 0)
			{
				return 35;
			} 
			if(checkpoint.contents_id.equals(""))
			{
				return 36;
			} 
			if(checkpoint.spot_data == null)
			{
				return 37;
			} 
			// route_order is tested before the spot fields, so 47 can be returned ahead of codes
			// 38 to 46.
			if(checkpoint.route_order < 0 )
			{
				return 47;
			} 
			if(checkpoint.spot_data.spot_id.equals(""))
			{
				return 38;
			} 
			if(checkpoint.spot_data.title.equals(""))
			{
				return 39;
			} 
			if(checkpoint.spot_data.image.equals(""))
			{
				return 40;
			} 
			if(checkpoint.spot_data.flag_arcontent < 0)
			{
				return 41;
			} 
			if(checkpoint.spot_data.flag_point < 0)
			{
				return 44;
			} 
			if(checkpoint.spot_data.flag_stamp < 0)
			{
				return 45;
			} 
			if(checkpoint.spot_data.flag_timemachine < 0)
			{
				return 46;
			}
			
			// Categories are optional per spot, but each must have an id and a sub-category list
			// whose entries have non-empty ids.
			if (checkpoint.spot_data.category_list != null) {
				for (int j = 0; j < checkpoint.spot_data.category_list.size(); j++) {
					SearchCategoryData category = checkpoint.spot_data.category_list.get(j);
					if (category.category_id.equals("")) return 401;
					if (category.sub_category_list == null) return 402;
					for (int k = 0; k < category.sub_category_list.size(); k++) {
						SubSearchCategoryData sub_category = category.sub_category_list.get(k);
						if (sub_category.sub_category_id.equals("")) return 403;
					}
				}
			}
			
			// Present sets attached to the spot data are checked with codes 501 to 504, using the
			// same rules as the course-level sets plus a required set id.
			if (checkpoint.spot_data.present_set_list != null) {
				for (int j = 0; j < checkpoint.spot_data.present_set_list.size(); j++) {
					PresentSet presentSet = checkpoint.spot_data.present_set_list.get(j);
					if (presentSet.present_set_id == null || presentSet.present_set_id.equals("")) return 501;
					if (presentSet.present_list == null) return 502;
					
					for (int k = 0; k < presentSet.present_list.size(); k++) {
						PresentData present = presentSet.present_list.get(k);
						
						if (present.present_id == null || present.present_id.equals("")) return 503;
						if (present.update_date.equals("")) return 504;
					}
				}
			}
		}
		// Reached only when no rule above returned early.
		return 0;

	}
    
}
