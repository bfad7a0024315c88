/*
 * Holds the settings for one stored file: owner IDs, source path, order, file type, source and
 * save location. From the type, the IDs and the last segment of the source path it builds a
 * relative storage path. The save path and error code sit in fields that this class sets only to
 * their starting values. File type codes are grouped by tens per kind of data, such as 41 to 43
 * for AR contents.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.content.Context;

import java.io.File;

public class BaseFileController {

	/**
	 * ログ用TAG.
	 */
	protected String TAG = "BaseFileController";
	
	
	// Param
	public static final int SAVE_TO_INTERNAL = 0;
	/**
	 * Save-location and source codes are separate sets, so 0 means internal storage as a save_to
	 * value and the server as a get_from value.
	 */
	public static final int SAVE_TO_EXTERNAL = 1;
	public static final int FILE_TYPE_ORG_IMAGE = 1;
	public static final int FILE_TYPE_CATEGORY_ICON = 11;
	public static final int FILE_TYPE_SPOT_IMAGE = 21;
	public static final int FILE_TYPE_SPOT_BLD = 22;
	public static final int FILE_TYPE_SPOT_OLD = 23;
	public static final int FILE_TYPE_STAMP_COURCE = 31;
	public static final int FILE_TYPE_STAMP_CHECKPOINT = 32;
	public static final int FILE_TYPE_CONTENTS_INFO = 41;
	public static final int FILE_TYPE_CONTENTS_MARKER = 42;	 //AR Marker
	public static final int FILE_TYPE_CONTENTS_DATA = 43;
	public static final int FILE_TYPE_PHOTOFRAME_FRAME = 51;
	public static final int FILE_TYPE_PHOTOFRAME_CHARA = 52;	//parent_idを使う必要あり
	public static final int FILE_TYPE_GIFT = 61;
	public static final int GET_FLOM_SERVER = 0;
	public static final int GET_FLOM_RESOUCE = 1;
	public static final int GET_FLOM_ASSETS = 2;
	
	
	protected Context context = null;
	/**
	 * The two types that use parent_id are stamp checkpoints and photoframe characters; each puts
	 * parent_id above the file's own id in the path.
	 */
	protected String parent_id = "";
	protected String id = "";
	protected String src_path = "";
	protected String save_path = "";
	protected int order = 0;
	protected int file_type = 0;
	protected int get_from = GET_FLOM_SERVER;
	protected int save_to = SAVE_TO_INTERNAL;
	protected boolean check_flag = false;
	/**
	 * Starts as "SUCCESS" and is returned unchanged by getErrorCode unless something reassigns it.
	 */
	protected String error_code = "SUCCESS";
	
	
	public BaseFileController(
		  final Context context
		, final String parent_id
		, final String id
		, final String srcpath
		, final int order
		, final int file_type
		, final int get_from
		, final int save_to
		, final boolean check_flag )
	{
		this.context = context;
		this.parent_id = parent_id;
		this.id = id;
		this.src_path = srcpath;
		this.order = order;
		this.file_type = file_type;
		this.get_from = get_from;
		this.save_to = save_to;
		this.check_flag = check_flag;
	}
	
	/**
	 * Takes only the last segment of src_path. For example, FILE_TYPE_CONTENTS_INFO with id "7"
	 * and src_path "a/b/pic.png" gives "contents/7/info/pic.png". A type not listed below gives an
	 * empty string.
	 */
	public String createSavePath() {
		
		String file_name = "";
		File f = new File(this.src_path);
		file_name = f.getName();
		String file_path = "";
		if (file_type == BaseFileController.FILE_TYPE_ORG_IMAGE) {
			file_path = "org" + "/" + this.id + "/" + file_name;
		} else if (this.file_type == BaseFileController.FILE_TYPE_CATEGORY_ICON) {
			file_path = "category" + "/" + this.id + "/" + file_name;
		} else if (this.file_type == BaseFileController.FILE_TYPE_SPOT_IMAGE) {
			file_path = "spot" + "/" +  this.id + "/" + file_name;
		} else if (this.file_type == BaseFileController.FILE_TYPE_SPOT_BLD) {
			// Building images and old images sit in their own subfolders under the spot's folder,
			// so they do not clash with FILE_TYPE_SPOT_IMAGE files of the same name.
			file_path = "spot" + "/" +  this.id + "/" +  "spot" + "/" + file_name;
		} else if (this.file_type == BaseFileController.FILE_TYPE_SPOT_OLD) {
			file_path = "spot" + "/" +  this.id + "/" + "old" + "/" + file_name;
		} else if (this.file_type == BaseFileController.FILE_TYPE_STAMP_COURCE) {
			// スタンプ帳のコース画像
			file_path = ("stamp" + "/" +  this.id + "/" + "course" + "/" + file_name);
		} else if (this.file_type == BaseFileController.FILE_TYPE_STAMP_CHECKPOINT) {
			// スタンプ帳のチェックポイント画像
			file_path = "stamp" + "/" +  parent_id + "/" +  this.id + "/" + file_name;
		} else if (file_type == BaseFileController.FILE_TYPE_CONTENTS_INFO) {
			file_path = "contents" + "/" + this.id + "/" + "info" + "/" + file_name;
		} else if (file_type == BaseFileController.FILE_TYPE_CONTENTS_MARKER) {
			file_path = "contents" + "/" + this.id + "/" + "marker" + "/" + file_name;
		} else if (file_type == BaseFileController.FILE_TYPE_CONTENTS_DATA) {
			file_path = "contents" + "/" +  this.id + "/" + "data" + "/" + file_name;
		} else if (this.file_type == BaseFileController.FILE_TYPE_PHOTOFRAME_FRAME) {
			// フォトフレームのフレーム画像
			file_path = "photoframe" + "/" + this.id + "/" + "frame" + "/" + file_name;
		} else if (this.file_type == BaseFileController.FILE_TYPE_PHOTOFRAME_CHARA) {
			// フォトフレームのキャラ画像
			file_path = "photoframe" + "/" + this.parent_id + "/" + this.id + "/" + file_name;
		} else if (this.file_type == BaseFileController.FILE_TYPE_GIFT) {
			// ギフト画像
			file_path = "gift" + "/" + this.id + "/" + file_name;
		}

		return file_path;
	}
  

	/**
	 * Returns save_path, which starts as an empty string and is never assigned by this class
	 * itself.
	 */
	public String getSavePath() {
		return this.save_path;
	}
	
	/**
	 * With order 2, a call with 2 gives the save path and a call with 3 gives an empty string, so
	 * callers can tell a mismatch apart from a stored path.
	 */
	public String getSavePath(final int order) {
		// orderが一致する場合のみ保存先を返す
		return (this.order == order) ? this.save_path : "";
	}
	
	public int getOrder() {
		return this.order;
	}

	public String getId() {
		return this.id;
	}
	
	public String getErrorCode() {
		return error_code;
	}
	
}
