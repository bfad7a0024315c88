/*
 * Maps rows of the m_ar_marker_content table to and from ArContentsData objects over an Android
 * SQLiteDatabase. select appends a condition built by the inherited createWhere to a plain SELECT
 * and copies each cursor row into a new object. insert and update compile one of two statements,
 * chosen by whether the object carries GPS information, then bind fields by a running index in
 * that statement's column order. The GPS columns lat, lon and gps_coverage are written only when
 * gps_info is set, and read back only when all three are non-null. The caller supplies the
 * database handle, and each method closes the cursor or statement it opens.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.common.GpsInfomationData;

/**
 * ARコンテンツテーブルDaoクラス<br/>
 */
public class ArContentDao extends Dao {

	/** テーブル名 */
	public static String TABLE_NAME	= "m_ar_marker_content";

	/** コンテンツID */
	public static final String KEY_CONTENT_ID	= "content_id";

	/** パターンタイプ */
	public static final String KEY_PATT_TYPE	= "patt_type";

	/** patt ファイルのURL */
	public static final String KEY_PATT_FILE_URL	= "patt_file_url";

	/** patt画像のURL */
	public static final String KEY_PATT_IMAGE_URL	= "patt_image_url";

	/** TitleImageURL **/
	public static final String KEY_TITLE_IMAGE	= "title_image";



	/** 動画 */
	public static final int TYPE_MOVIE	= 1;

	/** 画像1枚 */
	public static final int TYPE_PIC1 = 2;

	/** フリックギャラリー */
	public static final int TYPE_FLICK_GALLERY = 3;

	/** オーバーレイ動画 */
	public static final int TYPE_OVERLAY_MOVIE = 4;

	/** ビルボード動画 */
	public static final int TYPE_BILLBOARD_MOVIE = 5;

	/** 360度画像 */
	public static final int TYPE_PIC360 = 0;

	/** SELECT */
	private static String SELECT =
			"SELECT" +
			" * FROM " + TABLE_NAME;

	/** INSERT */
    private static String INSERT =
    		"INSERT INTO " + TABLE_NAME +
    		" (org_id, " +
    		"content_id, " +
    		"content_type_id, " +
    		"name, " +
    		"description, " +
    		"content_url," +
    		"title_image, " +
    		"is_none_photo, " +
    		"tw_desc, " +
    		"pat_type, " +
    		"marker_id, " +
    		"patt_markersize, " +
    		"patt_file_url, " +
    		"patt_image_url, " +
    		"marker_outside, " +
    		"lat, " +
    		"lon, " +
    		"gps_coverage, " +
    		"update_date" +
    		" ) VALUES" +
    		"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/** INSERT */
    private static String INSERT_NONE_GPS =
    		"INSERT INTO " + TABLE_NAME +
    		" (org_id, " +
    		"content_id, " +
    		"content_type_id, " +
    		"name, " +
    		"description, " +
    		"content_url," +
    		"title_image, " +
    		"is_none_photo, " +
    		"tw_desc, " +
    		"pat_type, " +
    		"marker_id, " +
    		"patt_markersize, " +
    		"patt_file_url, " +
    		"patt_image_url, " +
    		"marker_outside, " +
    		"update_date" +
    		" ) VALUES" +
    		"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/** UPDATE */
    private static String UPDATE =
    		"UPDATE " + TABLE_NAME +
    		" SET " +
    		"content_type_id = ?, " +
    		"name = ?, " +
    		"description = ?, " +
    		"content_url = ?," +
    		"title_image = ?, " +
    		"is_none_photo = ?, " +
    		"tw_desc = ?, " +
    		"pat_type = ?, " +
    		"marker_id = ?, " +
    		"patt_markersize = ?, " +
    		"patt_file_url = ?, " +
    		"patt_image_url = ?, " +
    		"marker_outside = ?, " +
    		"lat = ?, " +
    		"lon = ?, " +
    		"gps_coverage = ?, " +
    		"update_date = ? " +
    		"WHERE content_id = ?";

	/** UPDATE */
    private static String UPDATE_NONE_GPS =
    		"UPDATE " + TABLE_NAME +
    		" SET " +
    		"content_type_id = ?, " +
    		"name = ?, " +
    		"description = ?, " +
    		"content_url = ?," +
    		"title_image = ?, " +
    		"is_none_photo = ?, " +
    		"tw_desc = ?, " +
    		"pat_type = ?, " +
    		"marker_id = ?, " +
    		"patt_markersize = ?, " +
    		"patt_file_url = ?, " +
    		"patt_image_url = ?, " +
    		"marker_outside = ?, " +
    		"update_date = ? " +
    		"WHERE content_id = ?";

	/**
	 * コンストラクタ<br/>
	 */
	public ArContentDao() {
		// Passes the table name and content_id to Dao as the single key column, the same column
		// that the UPDATE statements match on.
		super(TABLE_NAME, new String[] { KEY_CONTENT_ID });
	}

    /**
     * SELECT<br/>
     *
     * @param db SQLiteDatabaseクラス
     * @param keys 条件付けキー
     * @param values キーに付けるvalue
     * @return ArContentsDataクラスのListデータ
     */
	public List<ArContentsData> select(SQLiteDatabase db,
			String[] keys, String[] values) {
		// createWhere, inherited from Dao, supplies the condition text for keys. values go to
		// rawQuery as selection arguments, so their count and order must match the placeholders in
		// that condition.
		String query = SELECT;
		query += createWhere(keys);

		List<ArContentsData> contentList = new ArrayList<ArContentsData>();

		Cursor c = db.rawQuery(query, values);
		// The loop reads count rows, starting at the first one; for an empty result count is 0, so
		// no row is read and an empty list is returned.
		c.moveToFirst();
		int count = c.getCount();
		for (int i = 0;i < count; i++) {
			ArContentsData contents = new ArContentsData();
			// Columns are found by name, so this read does not depend on the table's column order;
			// insert and update do depend on statement order.
			contents.contents_id = c.getString(c.getColumnIndex(KEY_CONTENT_ID));
			contents.content_type = c.getInt(c.getColumnIndex("content_type_id"));
			contents.title = c.getString(c.getColumnIndex("name"));
			contents.title_image = c.getString(c.getColumnIndex(ArContentDao.KEY_TITLE_IMAGE));
			contents.note = c.getString(c.getColumnIndex("description"));
			contents.url = c.getString(c.getColumnIndex("content_url"));
			contents.capture_off = c.getInt(c.getColumnIndex("is_none_photo"));
			contents.tw_desc = c.getString(c.getColumnIndex("tw_desc"));
			contents.marker_type = c.getInt(c.getColumnIndex("pat_type"));
			contents.marker_id = c.getInt(c.getColumnIndex("marker_id"));
			contents.width = c.getInt(c.getColumnIndex("patt_markersize"));
			contents.marker_patt = c.getString(c.getColumnIndex(ArContentDao.KEY_PATT_FILE_URL));
			contents.marker_image = c.getString(c.getColumnIndex(ArContentDao.KEY_PATT_IMAGE_URL));
			contents.marker_outside = c.getFloat(c.getColumnIndex("marker_outside"));


			// GPS data is attached only when lat, lon and gps_coverage are all non-null. If any
			// one is NULL, gps_info is not assigned here, and a null gps_info is the test that
			// insert and update use to pick their statement.
			if (!(c.isNull(c.getColumnIndex("lat")))
					&& !(c.isNull(c.getColumnIndex("lon")))
					&& !(c.isNull(c.getColumnIndex("gps_coverage")))) {
				contents.gps_info = new GpsInfomationData();
				contents.gps_info.latitude = c.getDouble(c.getColumnIndex("lat"));
				contents.gps_info.longitude = c.getDouble(c.getColumnIndex("lon"));
				contents.gps_info.range = c.getInt(c.getColumnIndex("gps_coverage"));
			}
			contents.update_date = c.getString(c.getColumnIndex("update_date"));
			contentList.add(contents);
			c.moveToNext();
		}
		// The cursor is closed before the list is returned; the list holds values copied out of
		// the rows, not the cursor.
		c.close();
		return contentList;
	}

    /**
     * INSERT<br/>
     *
     * @param db SQLiteDatabaseクラス
     * @param contents ArContentsDataクラス
     */
	public void insert(SQLiteDatabase db, ArContentsData contents) {
		SQLiteStatement insertStmt;
		// A null gps_info selects the 16-parameter INSERT, which leaves lat, lon and gps_coverage
		// out; otherwise the 19-parameter INSERT is used.
		if (contents.gps_info == null) {
			insertStmt = db.compileStatement(INSERT_NONE_GPS);
		} else {
			insertStmt = db.compileStatement(INSERT);
		}
        // i is incremented before each bind because SQLiteStatement parameters start at 1, and
        // every bind must follow the column list of the chosen INSERT exactly.
        int i = 0;
        // org_id is always bound to the string "1", whatever contents holds.
        insertStmt.bindString(++i, "1");
        // bindString rejects null, so every string field bound here must be non-null, or the call
        // throws before the insert runs.
        insertStmt.bindString(++i, contents.contents_id);
        insertStmt.bindLong(++i, contents.content_type);
        insertStmt.bindString(++i, contents.title);
        insertStmt.bindString(++i, contents.note);
        insertStmt.bindString(++i, contents.url);
        insertStmt.bindString(++i, contents.title_image);
        insertStmt.bindLong(++i, contents.capture_off);
        insertStmt.bindString(++i, contents.tw_desc);
        insertStmt.bindLong(++i, contents.marker_type);
        insertStmt.bindLong(++i, contents.marker_id);

        insertStmt.bindLong(++i, contents.width);
        insertStmt.bindString(++i, contents.marker_patt);
        insertStmt.bindString(++i, contents.marker_image);
        // marker_outside is a float widened to double for binding; it is parameter 15 in both
        // statements.
        insertStmt.bindDouble(++i, contents.marker_outside);

        // With GPS, the next three parameters are 16 to 18 and update_date lands on 19; without
        // GPS, update_date is parameter 16, which matches the shorter statement.
        if (contents.gps_info != null) {
        	insertStmt.bindDouble(++i, contents.gps_info.latitude);
        	insertStmt.bindDouble(++i, contents.gps_info.longitude);
        	insertStmt.bindLong(++i, contents.gps_info.range);
        }
        insertStmt.bindString(++i, contents.update_date);
        // The statement is compiled on every call, run once, and closed right away.
        insertStmt.execute();
        insertStmt.close();
	}

    /**
     * UPDATE<br/>
     *
     * @param db SQLiteDatabaseクラス
     * @param contents ArContentsDataクラス
     */
	public void update(SQLiteDatabase db, ArContentsData contents) {
		SQLiteStatement updateStmt;
		// This is the same choice as in insert: without gps_info, the UPDATE leaves the stored
		// lat, lon and gps_coverage as they were instead of clearing them.
		if (contents.gps_info == null) {
			updateStmt = db.compileStatement(UPDATE_NONE_GPS);
		} else {
			updateStmt = db.compileStatement(UPDATE);
		}
        // SET values are bound first in statement order, then update_date, and content_id last for
        // the WHERE clause.
        int i = 0;
        updateStmt.bindLong(++i, contents.content_type);
        updateStmt.bindString(++i, contents.title);
        updateStmt.bindString(++i, contents.note);
        updateStmt.bindString(++i, contents.url);
        updateStmt.bindString(++i, contents.title_image);
        updateStmt.bindLong(++i, contents.capture_off);
        updateStmt.bindString(++i, contents.tw_desc);
        updateStmt.bindLong(++i, contents.marker_type);
        updateStmt.bindLong(++i, contents.marker_id);

        updateStmt.bindLong(++i, contents.width);
        updateStmt.bindString(++i, contents.marker_patt);
        updateStmt.bindString(++i, contents.marker_image);
        updateStmt.bindDouble(++i, contents.marker_outside);

        // Trace: the 13 SET binds end at i = 13. With GPS, lat, lon and range take 14 to 16,
        // update_date 17 and content_id 18; without GPS, update_date is 14 and content_id is 15.
        if (contents.gps_info != null) {
        	updateStmt.bindDouble(++i, contents.gps_info.latitude);
        	updateStmt.bindDouble(++i, contents.gps_info.longitude);
        	updateStmt.bindLong(++i, contents.gps_info.range);
        }
        updateStmt.bindString(++i, contents.update_date);
        // contents_id only picks the row; if no row has that id, nothing changes and no error is
        // raised here.
        updateStmt.bindString(++i, contents.contents_id);
        updateStmt.execute();
        updateStmt.close();
	}
}
