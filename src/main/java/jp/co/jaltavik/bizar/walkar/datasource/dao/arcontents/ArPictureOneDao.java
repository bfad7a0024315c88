/*
 * Reads and writes m_ar_pic1_info rows as Pic1 objects, each holding an image URL with its scale,
 * offsets and rotations. select appends a condition from the inherited createWhere to a plain
 * SELECT and copies every cursor row into a new Pic1. insert and update each compile one fixed
 * statement and bind fields by a running 1-based index in column order. The caller supplies the
 * SQLiteDatabase, and each method closes the cursor or statement it opens.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.Pic1;

/**
 * Pic1DAOクラス<br/>
 */
public class ArPictureOneDao extends Dao {

	/** テーブル名 */
	public static String TABLE_NAME	= "m_ar_pic1_info";

	/** コンテンツID */
	public static final String KEY_CONTENT_ID	= "content_id";

	/** 画像URL */
	public static final String KEY_PIC_FILE_URL	= "pic_file_url";

	/** 更新日 */
	public static final String KEY_UPDATE_DATE	= "update_date";

	/** SELECT */
	private static String SELECT =
			"SELECT" +
			" * FROM " + TABLE_NAME;

	/** INSERT */
    private static String INSERT =
    		"INSERT INTO " + TABLE_NAME +
    		" (org_id, " +
    		"content_id, " +
    		"movie_hv, " +
    		"scale, " +
    		"offset_x, " +
    		"offset_y, " +
    		"offset_z, " +
    		"rotate_x, " +
    		"rotate_y, " +
    		"rotate_z, " +
    		"pic_file_url, " +
    		"update_date" +
    		" ) VALUES" +
    		"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/** UPDATE */
    private static String UPDATE =
    		"UPDATE " + TABLE_NAME +
    		" SET " +
    		"movie_hv = ?, " +
    		"scale = ?, " +
    		"offset_x = ?, " +
    		"offset_y = ?, " +
    		"offset_z = ?, " +
    		"rotate_x = ?, " +
    		"rotate_y = ?, " +
    		"rotate_z = ?, " +
    		"pic_file_url = ?, " +
    		"update_date = ?" +
    		" WHERE content_id = ?";

	/**
	 * コンストラクタ<br/>
	 */
	public ArPictureOneDao() {
		// content_id is given to Dao as the only key column, the same column that UPDATE matches
		// on in its WHERE clause.
		super(TABLE_NAME, new String[] { KEY_CONTENT_ID });
	}

    /**
     * SELECT<br/>
     * @param db SQLiteDatabaseクラス
     * @param keys 条件付けキー
     * @param values キーに付けるvalue
     * @return Pic1クラスのListデータ
     */
	public List<Pic1> select(SQLiteDatabase db,
			String[] keys, String[] values) {
		// keys feed createWhere, and values go to rawQuery as selection arguments, so both must
		// line up with the placeholders in the resulting condition.
		String query = SELECT;
		query += createWhere(keys);

		List<Pic1> table	 = new ArrayList<Pic1>();
		Cursor c = db.rawQuery(query, values);
		// count rows are read starting at the first; with no matches count is 0 and an empty list
		// is returned.
		c.moveToFirst();
		int count = c.getCount();
		for (int i = 0;i < count; i++) {
			Pic1 data = new Pic1();
			data.contents_id = c.getString(c.getColumnIndex(KEY_CONTENT_ID));
			data.movie_hv = c.getInt(c.getColumnIndex("movie_hv"));
			// scale, offsets and rotations are read as float and bound with bindDouble, so each
			// value passes through float precision on every round trip.
			data.scale = c.getFloat(c.getColumnIndex("scale"));
			data.offset_x = c.getFloat(c.getColumnIndex("offset_x"));
			data.offset_y = c.getFloat(c.getColumnIndex("offset_y"));
			data.offset_z = c.getFloat(c.getColumnIndex("offset_z"));
			data.rotate_x = c.getFloat(c.getColumnIndex("rotate_x"));
			data.rotate_y = c.getFloat(c.getColumnIndex("rotate_y"));
			data.rotate_z = c.getFloat(c.getColumnIndex("rotate_z"));
			data.image_url = c.getString(c.getColumnIndex(
					KEY_PIC_FILE_URL));
			data.update_date = c.getString(c.getColumnIndex(KEY_UPDATE_DATE));
			table.add(data);
			c.moveToNext();
		}
		c.close();
		return table;
	}

    /**
     * INSERT<br/>
     * @param db SQLiteDatabaseクラス
     * @param pic1 INSERTを行うPic1クラス
     */
	public void insert(SQLiteDatabase db, Pic1 pic1) {
		SQLiteStatement insertStmt = db.compileStatement(INSERT);
        int i = 0;
        // org_id is always the string "1". The other eleven parameters follow the INSERT column
        // list, ending with update_date at 12.
        insertStmt.bindString(++i, "1");
        insertStmt.bindString(++i, pic1.contents_id);
        insertStmt.bindLong(++i, pic1.movie_hv);
        insertStmt.bindDouble(++i, pic1.scale);
        insertStmt.bindDouble(++i, pic1.offset_x);
        insertStmt.bindDouble(++i, pic1.offset_y);
        insertStmt.bindDouble(++i, pic1.offset_z);
        insertStmt.bindDouble(++i, pic1.rotate_x);
        insertStmt.bindDouble(++i, pic1.rotate_y);
        insertStmt.bindDouble(++i, pic1.rotate_z);
        // bindString rejects null, so image_url, contents_id and update_date must all be set
        // before insert is called.
        insertStmt.bindString(++i, pic1.image_url);
        insertStmt.bindString(++i, pic1.update_date);
        insertStmt.execute();
        insertStmt.close();
	}

    /**
     * UPDATE<br/>
     * @param db SQLiteDatabaseクラス
     * @param pic1 UPDATEを行うPic1クラス
     */
	public void update(SQLiteDatabase db, Pic1 pic1) {
		SQLiteStatement updateStmt = db.compileStatement(UPDATE);
        int i = 0;
        // The ten SET values take parameters 1 to 10 and contents_id takes 11 for the WHERE
        // clause; if no row has that id, nothing changes.
        updateStmt.bindLong(++i, pic1.movie_hv);
        updateStmt.bindDouble(++i, pic1.scale);
        updateStmt.bindDouble(++i, pic1.offset_x);
        updateStmt.bindDouble(++i, pic1.offset_y);
        updateStmt.bindDouble(++i, pic1.offset_z);
        updateStmt.bindDouble(++i, pic1.rotate_x);
        updateStmt.bindDouble(++i, pic1.rotate_y);
        updateStmt.bindDouble(++i, pic1.rotate_z);
        updateStmt.bindString(++i, pic1.image_url);
        updateStmt.bindString(++i, pic1.update_date);
        updateStmt.bindString(++i, pic1.contents_id);
        updateStmt.execute();
        updateStmt.close();
	}
}
