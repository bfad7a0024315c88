/*
 * Plain data holder for one stamp-rally course: its display texts and colours, validity period,
 * map and image references, sheet style, and the lists of present sets and checkpoints that belong
 * to it. Every field is public with an empty or zero default, and both lists stay null until a
 * caller assigns them.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp;

import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSet;

public class CourseData 
{
	/** コースタイプ:1=WebMap */
	public static final int COURSE_TYPE_WEB_MAP		= 1;
	
	/** コースタイプ:2=ImageMap */
	public static final int COURSE_TYPE_IMAGE_MAP	= 2;
	
    public String course_id = "";
	public int disp_order = 0;
	public String title = "";
	public String summary = "";
	public String note = "";
	/**
	 * Meant to hold COURSE_TYPE_WEB_MAP (1) or COURSE_TYPE_IMAGE_MAP (2); the default 0 matches
	 * neither constant.
	 */
	public int course_type = 0;
	public String course_map_image = "";
	public String thumb_image = "";
	public String valid_start = "";
	public String valid_end = "";
	public String title_color = "";
	public String note_color = "";
	/** 更新日時 */
	public String update_date = "";
	/** プレゼント情報 */
	public ArrayList<PresentSet> present_set_list = null;
	
	public int stamp_num = 0;

    /** フランチャイズ用背景絵のURL */
    public String back_image = "";
    /** スタンプフレーム */
    public String stamp_frame = "";

	/** 台紙スタイル 0:スタンダード, 1:コンプリートメドル,以下予約分 */
	public int sheet_type = 0;
	

	/** 該当のコースのチェックポイントリスト */
	public ArrayList<CheckPointData> checkpoint_list = null;
}
