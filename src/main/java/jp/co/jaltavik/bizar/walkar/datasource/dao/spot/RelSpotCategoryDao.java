/*
 * Reads and writes sp_rel_spot_spotcategory, which pairs spot ids with category codes, using
 * SubSearchCategoryData. select appends createWhere's output to a fixed SELECT, binds the values
 * and maps spot_id, category_code and update_date per row. insert compiles the fixed INSERT, binds
 * four values in column order and runs it once.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.spot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SubSearchCategoryData;

/**
 * スポット・スポットカテゴリ関連付けテーブル のDaoクラス
 * 
 */
public class RelSpotCategoryDao extends Dao {

	/** テーブル名 "sp_rel_spot_spotcategory" */
	public static String TABLE_NAME = "sp_rel_spot_spotcategory";

	/** スポットID "spot_id" */
	public static final String KEY_SPOT_ID = "spot_id";

	/** カテゴリコード "category_code" */
	public static final String KEY_CATEGORY_ID = "category_code";

	private static String SELECT;
	private static String INSERT;
	static {
		SELECT = "SELECT * FROM " + TABLE_NAME;
		// The column list sets the binding order used by insert: org_id first, then spot_id,
		// category_code and update_date.
		INSERT = "INSERT INTO " + TABLE_NAME + " (org_id, spot_id, category_code, update_date ) VALUES(?, ?, ?, ?)";
	}

	/**
	 * コンストラクター
	 */
	public RelSpotCategoryDao() {

		// The trailing comma after KEY_CATEGORY_ID is allowed in a Java array initializer and adds
		// no element, so two key columns are passed.
		super(TABLE_NAME, new String[] {
			KEY_SPOT_ID,
			KEY_CATEGORY_ID,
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
	public List<SubSearchCategoryData> select(SQLiteDatabase db, String[] selectArgsKey, String[] selectArgsValue) {
		String sql = SELECT;
		String where = createWhere(selectArgsKey);
		sql += where;
		List<SubSearchCategoryData> list = new ArrayList<SubSearchCategoryData>();

		// Values are bound by position to the ? placeholders in the assembled SQL, so count and
		// order must match them.
		Cursor c = db.rawQuery(sql, selectArgsValue);
		c.moveToFirst();
		int count = c.getCount();

		for (int i = 0; i < count; i++) {
			SubSearchCategoryData data = new SubSearchCategoryData();
			data.spot_id = c.getString(c.getColumnIndex("spot_id"));
			// category_code is stored in sub_category_id, the same field insert later writes back
			// to that column.
			data.sub_category_id = c.getString(c.getColumnIndex("category_code"));
			data.update_date = c.getString(c.getColumnIndex("update_date"));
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
	 * @param id
	 * @param data
	 */
	public void insert(SQLiteDatabase db, String id, SubSearchCategoryData data) {
		SQLiteStatement insertStmt;
		// A new statement is compiled on each call and closed after its single execution.
		insertStmt = db.compileStatement(INSERT);
		int index = 0;
		// org_id is always bound as the literal "1", and spot_id comes from the id parameter, so
		// data.spot_id is never written. bindString rejects null, so id, sub_category_id and
		// update_date must all be non-null.
		insertStmt.bindString(++index, "1");
		insertStmt.bindString(++index, id);
		insertStmt.bindString(++index, data.sub_category_id);
		insertStmt.bindString(++index, data.update_date);
		insertStmt.execute();
		insertStmt.close();
	}

}
