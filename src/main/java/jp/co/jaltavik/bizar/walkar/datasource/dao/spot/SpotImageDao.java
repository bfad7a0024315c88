/*
 * Reads and writes sp_spot_image rows and converts them to and from ImageManageData. Each row is
 * one image of a spot, addressed by spot_id together with disp_order. select appends the base
 * Dao's createWhere text to SELECT * and copies every row. insert and update each compile one
 * statement, bind in placeholder order, then execute and close it.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.spot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.ImageManageData;

public class SpotImageDao extends Dao {
	//定数定義

	public static String TABLE_NAME = "sp_spot_image";

	public static final String KEY_SPOT_ID = "spot_id";
	public static final String KEY_DISP_ORDER = "disp_order";
	public static final String KEY_IMAGE_URL = "image_url";
	public static final String KEY_UPDATE_DATE = "update_date";

	//SQL文
	private static String SELECT = "SELECT * FROM " + TABLE_NAME;
	private static String INSERT = "INSERT INTO " + TABLE_NAME
			+ " (org_id, spot_id, disp_order, note, image_url, update_date ) VALUES(?, ?, ?, ?, ?, ?)";
	private static String UPDATE = "UPDATE " + TABLE_NAME
			+ " SET note = ?, image_url = ?, update_date = ? WHERE spot_id = ? AND disp_order = ?";

	public SpotImageDao()
	{
		// Passes spot_id and disp_order to the base Dao as the key columns, the same pair that
		// UPDATE matches on.
		super(TABLE_NAME, new String[]{KEY_SPOT_ID, KEY_DISP_ORDER});
	}

	/**
	 * 検索
	 * @param db
	 * @param key
	 * @param param
	 */
    public List<ImageManageData> select(SQLiteDatabase db, String[] key, String[] param)
    {
		String sql = SELECT;
		sql += createWhere(key);

		List<ImageManageData> list = new ArrayList<ImageManageData>();
    	// param fills the placeholders from createWhere in order. The query has no ORDER BY, so
    	// SQLite returns rows in no guaranteed order.
    	Cursor c = db.rawQuery(sql, param);

		c.moveToFirst();
		int count = c.getCount();

		for(int i = 0 ; i < count ; i++ , c.moveToNext()){
			ImageManageData img = new ImageManageData();
			img.spot_id   		= c.getString(c.getColumnIndex(KEY_SPOT_ID));
			// disp_order is read as a long and narrowed to int, so any value outside the int range
			// would wrap.
			img.order   		= (int) c.getLong(c.getColumnIndex(KEY_DISP_ORDER));
			// The note column is read by its literal name.
			img.note         	= c.getString(c.getColumnIndex("note"));
			img.image 			= c.getString(c.getColumnIndex(KEY_IMAGE_URL));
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
	public void insert(SQLiteDatabase db, ImageManageData img)
	{
		SQLiteStatement insertStmt = db.compileStatement(INSERT);
		int i = 0;
		// org_id is a fixed string. img.spot_id, note, image and update_date must all be non-null,
		// because bindString rejects null.
		insertStmt.bindString(++i, "1"); // org_id
		insertStmt.bindString(++i, img.spot_id);
		insertStmt.bindLong(++i, img.order);
		insertStmt.bindString(++i, img.note);
		insertStmt.bindString(++i, img.image);
		insertStmt.bindString(++i, img.update_date);
		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * 更新
	 * @param db
	 * @param img
	 */
	public void update(SQLiteDatabase db, ImageManageData img)
	{
		SQLiteStatement updateStmt = db.compileStatement(UPDATE);
		int i = 0;
		updateStmt.bindString(++i, img.note);
		updateStmt.bindString(++i, img.image);
		updateStmt.bindString(++i, img.update_date);
		// spot_id and then disp_order are bound last, filling the two WHERE placeholders that
		// together pick out one image row.
		updateStmt.bindString(++i, img.spot_id);
		updateStmt.bindLong(++i, img.order);
		updateStmt.execute();
		updateStmt.close();
	}

}
