/*
 * Keeps the state of each category filter in select_category, one row per category_code, through
 * SelectCategoryData. select reads rows matching createWhere's conditions; insert adds a row;
 * update rewrites state and update_date for the row whose category_code matches. An update
 * matching no row changes nothing, so a code must be inserted before its state can be updated.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.spot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SelectCategoryData;

/**
 * カテゴリーフィルタ一時保存テーブル のDaoクラス
 * 
 */
public class SelectCategoryDao extends Dao {

	/** テーブル名 "select_category" */
	public static String TABLE_NAME = "select_category";

	/** カテゴリーID "category_code" */
	public static final String KEY_CATEGORY_ID = "category_code";

	private static String SELECT;
	private static String INSERT;
	private static String UPDATE;

	static {
		SELECT = "SELECT * FROM " + TABLE_NAME;
		INSERT = "INSERT INTO " + TABLE_NAME + " (category_code, state, update_date ) VALUES(?, ?, ?)";
		// The key sits last, in the WHERE clause, so update binds it after state and update_date,
		// unlike insert, which binds it first.
		UPDATE = "UPDATE " + TABLE_NAME + " SET state = ?, update_date = ? WHERE category_code = ?";;
	}

	/**
	 * コンストラクター
	 */
	public SelectCategoryDao() {

		super(
			TABLE_NAME,
			new String[] { KEY_CATEGORY_ID }
		);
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
	public List<SelectCategoryData> select(SQLiteDatabase db, String[] selectArgsKey, String[] selectArgsValue) {
		String sql = SELECT;
		String where = createWhere(selectArgsKey);
		sql += where;
		List<SelectCategoryData> list = new ArrayList<SelectCategoryData>();

		// The values fill the ? placeholders of the assembled SQL by position, so they must match
		// them in count and order.
		Cursor c = db.rawQuery(sql, selectArgsValue);
		c.moveToFirst();
		int count = c.getCount();

		// Reading from the first row and stepping once per pass covers exactly getCount rows; no
		// match means an empty list.
		for (int i = 0; i < count; i++) {
			SelectCategoryData data = new SelectCategoryData();

			data.category_id = c.getString(c.getColumnIndex("category_code"));  // カテゴリID
			// state is read as an int here and written with bindLong, the int widening to a long
			// without loss.
			data.state = c.getInt(c.getColumnIndex("state"));  // ステータス
			data.update_date = c.getString(c.getColumnIndex("update_date"));  // 更新日時

			list.add(data);
			c.moveToNext();
		}

		c.close();
		return list;
	}

	/**
	 * 挿入
	 * 
	 * @param db
	 * @param data
	 */
	public void insert(SQLiteDatabase db, SelectCategoryData data) {
		SQLiteStatement insertStmt;

		insertStmt = db.compileStatement(INSERT);
		int index = 0;
		// Binding follows the INSERT column list: category_code, state, update_date. For code "A",
		// state 1 and date d, the placeholders get "A", 1, d; bindString rejects null, so code and
		// date must be set.
		insertStmt.bindString(++index, data.category_id);
		insertStmt.bindLong(++index, data.state);
		insertStmt.bindString(++index, data.update_date);
		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * 更新
	 * 
	 * @param db
	 * @param data
	 */
	public void update(SQLiteDatabase db, SelectCategoryData data) {
		SQLiteStatement updateStmt;

		updateStmt = db.compileStatement(UPDATE);
		int index = 0;
		// Binding follows the UPDATE text: for state 0, date d and code "A", ?1=0, ?2=d and
		// ?3="A", so only the row with code "A" changes.
		updateStmt.bindLong(++index, data.state);
		updateStmt.bindString(++index, data.update_date);
		updateStmt.bindString(++index, data.category_id);
		updateStmt.execute();
		updateStmt.close();
	}

}
