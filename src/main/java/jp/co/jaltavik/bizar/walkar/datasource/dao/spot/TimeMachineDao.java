/*
 * Reads and writes sp_spot_oldtime_image rows and converts them to and from TimemachineImageData.
 * Each row is one image of a spot, with title, note and year text, and update statements address
 * it by spot_id plus disp_order. select appends the base Dao's createWhere text and then an ORDER
 * BY, so results come back sorted by disp_order. insert and update each compile one statement,
 * bind in placeholder order, then execute and close it.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.spot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.TimemachineImageData;

public class TimeMachineDao extends Dao {
	//定数定義

	public static String TABLE_NAME = "sp_spot_oldtime_image";

	public static final String KEY_SPOT_ID = "spot_id";
	public static final String KEY_DISP_ORDER = "disp_order";
	public static final String KEY_IMAGE_URL = "image_url";
	public static final String KEY_DETAIL_YEAR = "detail_year";
	public static final String KEY_UPDATE_DATE = "update_date";

	//SQL文
	private static String SELECT = "SELECT * FROM " + TABLE_NAME;
	private static String INSERT = "INSERT INTO " + TABLE_NAME
			+ " (org_id, spot_id, disp_order, title, note, image_url, detail_year, update_date ) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
	private static String UPDATE = "UPDATE " + TABLE_NAME
			+ " SET title = ?, note = ?, image_url = ?, detail_year = ?, update_date = ? WHERE spot_id = ? AND disp_order = ?";

	public TimeMachineDao()
	{
		// Only spot_id is passed to the base Dao as a key column, while the UPDATE below matches
		// on both spot_id and disp_order.
		super(TABLE_NAME, new String[]{KEY_SPOT_ID});
	}

	/**
	 * 検索
	 * @param db
	 * @param key
	 * @param param
	 */
    public List<TimemachineImageData> select(SQLiteDatabase db, String[] key, String[] param)
    {
		String sql = SELECT;
		sql += createWhere(key);
		// ORDER BY is appended after the createWhere text, which SQL syntax requires. Rows come
		// back in ascending disp_order, for example orders 1, 2, 3 for a single spot.
		sql += " ORDER BY " + KEY_DISP_ORDER;

		List<TimemachineImageData> list = new ArrayList<TimemachineImageData>();
    	Cursor c = db.rawQuery(sql, param);

		c.moveToFirst();
		int count = c.getCount();

		for(int i = 0 ; i < count ; i++ , c.moveToNext()){
			TimemachineImageData img = new TimemachineImageData();
			img.spot_id   		= c.getString(c.getColumnIndex(KEY_SPOT_ID));
			// disp_order is read as a long and narrowed to int.
			img.order   		= (int) c.getLong(c.getColumnIndex(KEY_DISP_ORDER));
			img.title         	= c.getString(c.getColumnIndex("title"));
			img.note         	= c.getString(c.getColumnIndex("note"));
			img.image 			= c.getString(c.getColumnIndex(KEY_IMAGE_URL));
			// The detail_year column is stored into the age field. insert and update write age
			// back into detail_year.
			img.age       		= c.getString(c.getColumnIndex(KEY_DETAIL_YEAR));
			img.update_date 	= c.getString(c.getColumnIndex(KEY_UPDATE_DATE));

			list.add(img);
		}

		c.close();
    	return list;
    }

	/**
	 * 登録
	 * @param db
	 * @param img
	 */
	public void insert(SQLiteDatabase db, TimemachineImageData img)
	{
		SQLiteStatement insertStmt = db.compileStatement(INSERT);
		int i = 0;
		// org_id is a fixed string. Every bound string field of img must be non-null, because
		// bindString rejects null.
		insertStmt.bindString(++i, "1"); // org_id
		insertStmt.bindString(++i, img.spot_id);
		insertStmt.bindLong(++i, img.order);
		insertStmt.bindString(++i, img.title);
		insertStmt.bindString(++i, img.note);
		insertStmt.bindString(++i, img.image);
		insertStmt.bindString(++i, img.age);
		insertStmt.bindString(++i, img.update_date);
		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * 更新
	 * @param db
	 * @param img
	 */
	public void update(SQLiteDatabase db, TimemachineImageData img)
	{
		SQLiteStatement updateStmt = db.compileStatement(UPDATE);
		int i = 0;
		updateStmt.bindString(++i, img.title);
		updateStmt.bindString(++i, img.note);
		updateStmt.bindString(++i, img.image);
		updateStmt.bindString(++i, img.age);
		// update_date is bound 5th. spot_id and disp_order follow as 6th and 7th, filling the
		// WHERE clause.
		updateStmt.bindString(++i, img.update_date);

		updateStmt.bindString(++i, img.spot_id);
		updateStmt.bindLong(++i, img.order);
		updateStmt.execute();
		updateStmt.close();
	}

}
