/*
 * Reads rows of the ps_present table into PresentData objects. The constructor hands the table
 * name and its key column to the Dao base class. select appends the string createWhere builds from
 * the key names to a fixed SELECT, runs it with the given values as bind arguments, and copies
 * each cursor row into a new PresentData. Nothing is written to the table here.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.present;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentData;

/**
 * プレゼントマスタ のDaoクラス
 * 
 */
public class PresentDao extends Dao {

	/** プレゼントタイプ:独自ポイント '2' */
	public static final String TYPE_POINT = "2";

	/** プレゼントタイプ:コンテンツ '4' */
	public static final String TYPE_CONTENT = "4";

	/** テーブル名 "ps_present" */
	public static String TABLE_NAME = "ps_present";

	/** プレゼントID "present_id" */
	public static final String KEY_PRESENT_ID			= "present_id";


	/**
	 * Built once when the class is initialised, so it keeps the table name TABLE_NAME held at that
	 * moment even if that non-final field is reassigned later.
	 */
	private static String SELECT;
	static {
		SELECT = "SELECT * FROM " + TABLE_NAME;
	}

	/**
	 * コンストラクター
	 */
	public PresentDao() {

		super(TABLE_NAME, new String[] {
			KEY_PRESENT_ID
		});
	}

	/**
	 * 指定条件に合ったテーブルデータを取得する
	 * 
	 * @param db
	 *            SQLiteDatabaseオブジェクト
	 * @param selectArgsKey
	 *            検索条件のカラム名
	 * @param selectArgsValue
	 *            検索条件の値
	 * @return 取得結果
	 */
	public List<PresentData> select(SQLiteDatabase db, String[] selectArgsKey, String[] selectArgsValue) {
		String sql = SELECT;
		String where = createWhere(selectArgsKey);
		sql += where;
		List<PresentData> list = new ArrayList<PresentData>();

		// The values are bound in order to the ? placeholders of the assembled SQL, so their count
		// and order must match those placeholders.
		Cursor c = db.rawQuery(sql, selectArgsValue);
		c.moveToFirst();
		int count = c.getCount();

		// The cursor was placed on its first row, and each pass reads one row and then steps
		// forward, so exactly getCount rows are read; an empty result gives zero passes and an
		// empty list.
		for (int i = 0; i < count; i++) {
			PresentData data = new PresentData();

			data.present_id = c.getString(c.getColumnIndex("present_id"));
			// Column and field names differ here: present_type is filled from present_type_id and
			// point_set_id from point_setting_id.
			data.present_type = c.getString(c.getColumnIndex("present_type_id"));
			data.point_set_id = c.getString(c.getColumnIndex("point_setting_id"));
			data.present_term_from = c.getString(c.getColumnIndex("present_term_from"));
			data.present_term_to = c.getString(c.getColumnIndex("present_term_to"));
			data.update_date = c.getString(c.getColumnIndex("update_date"));

			list.add(data);
			c.moveToNext();
		}

		c.close();
		return list;
	}

}
