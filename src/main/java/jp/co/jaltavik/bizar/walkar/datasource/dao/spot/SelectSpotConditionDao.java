/*
 * Keeps the state of each condition filter in select_spot_condition, one row per condition_code,
 * through SelectSpotConditionData. select reads rows matching createWhere's conditions; insert
 * adds a row; update sets state and update_date on the row whose condition_code matches. Because
 * an UPDATE matching no row has no effect, a code must first be inserted before update can change
 * its state.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.spot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SelectSpotConditionData;

/**
 * 条件フィルタ一時保存テーブル のDaoクラス
 * 
 */
public class SelectSpotConditionDao extends Dao {

	/** テーブル名 "select_spot_condition" */
	public static String TABLE_NAME = "select_spot_condition";

	/** 条件ID "condition_code" */
	public static final String KEY_CONDITION_CODE = "condition_code";

	private static String SELECT;
	private static String INSERT;
	private static String UPDATE;

	static {
		SELECT = "SELECT * FROM " + TABLE_NAME;
		INSERT = "INSERT INTO " + TABLE_NAME + " (condition_code, state, update_date ) VALUES(?, ?, ?)";
		// The key comes last, in the WHERE clause, so update binds it third, while insert binds it
		// first.
		UPDATE = "UPDATE " + TABLE_NAME + " SET state = ?, update_date = ? WHERE condition_code = ?";;
	}

	/**
	 * コンストラクター
	 */
	public SelectSpotConditionDao() {

		super(
			TABLE_NAME,
			new String[] { KEY_CONDITION_CODE }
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
	public List<SelectSpotConditionData> select(SQLiteDatabase db, String[] selectArgsKey, String[] selectArgsValue) {
		String sql = SELECT;
		String where = createWhere(selectArgsKey);
		sql += where;
		List<SelectSpotConditionData> list = new ArrayList<SelectSpotConditionData>();

		// The values are bound in order to the ? placeholders of the assembled SQL, so they must
		// line up with them.
		Cursor c = db.rawQuery(sql, selectArgsValue);
		c.moveToFirst();
		int count = c.getCount();

		// Starting on the first row and stepping once per pass reads exactly getCount rows; an
		// empty result skips the loop and gives an empty list.
		for (int i = 0; i < count; i++) {
			SelectSpotConditionData data = new SelectSpotConditionData();

			data.condition_code = c.getString(c.getColumnIndex("condition_code"));  // 条件コード
			// state is read with getInt and later written with bindLong, so the int round-trips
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
	public void insert(SQLiteDatabase db, SelectSpotConditionData data) {
		SQLiteStatement insertStmt;

		insertStmt = db.compileStatement(INSERT);
		int index = 0;
		// Binding follows the INSERT column list: condition_code, state, update_date. For code
		// "B", state 1 and date d the placeholders receive "B", 1, d; bindString rejects null, so
		// the code and the date must be set.
		insertStmt.bindString(++index, data.condition_code);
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
	public void update(SQLiteDatabase db, SelectSpotConditionData data) {
		SQLiteStatement updateStmt;

		updateStmt = db.compileStatement(UPDATE);
		int index = 0;
		// Binding follows the UPDATE text: for state 0, date d and code "B", ?1=0, ?2=d, ?3="B",
		// so only the row with condition code "B" is changed.
		updateStmt.bindLong(++index, data.state);
		updateStmt.bindString(++index, data.update_date);
		updateStmt.bindString(++index, data.condition_code);
		updateStmt.execute();
		updateStmt.close();
	}

}
