/*
 * Reads the sp_category table, which holds each spot category's code, name, hierarchy, class,
 * display order, icon URL and colours, into SpotCategoryData objects. The constructor registers
 * the table name and category_code as key column with the Dao base class. select appends
 * createWhere's output and an ORDER BY on disp_order to a fixed SELECT, binds the given values,
 * and copies each row in that order. Nothing is written to the table here.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.spot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SpotCategoryData;

/**
 * スポットカテゴリーテーブル のDaoクラス
 * 
 */
public class SpotCategoryDao extends Dao {
	/** カテゴリクラスタイプ:大カテゴリ '1' */
	public static final int CLASS_MAIN = 1;

	/** カテゴリクラスタイプ:小カテゴリ '2' */
	public static final int CLASS_SUB = 2;

	/** テーブル名 "sp_category" */
	public static String TABLE_NAME = "sp_category";

	/** カテゴリコード "category_code" */
	public static final String KEY_CATEGORY_ID			= "category_code";

	/** カテゴリー名称 "name" */
	public static final String KEY_NAME					= "name";

	/** カテゴリクラス "category_class_id" */
	public static final String KEY_CATEGORY_CLASS_ID	= "category_class_id";

	/** 階層 "hierarchy" */
	public static final String KEY_HIERARCHY			= "hierarchy";

	/** 表示順 "disp_order" */
	public static final String KEY_DISP_ORDER			= "disp_order";

	/** アイコンのURL "icon_image_url" */
	public static final String KEY_ICON_IMAGE_URL		= "icon_image_url";

	/** テキストカラー "text_color" */
	public static final String KEY_TEXT_COLOR			= "text_color";

	/** バックカラー "back_color" */
	public static final String KEY_BACK_COLOR			= "back_color";

	/** 更新日時 "update_date" */
	public static final String KEY_UPDATE_DATE			= "update_date";

	/**
	 * Set once at class initialisation from the TABLE_NAME value of that moment; reassigning
	 * TABLE_NAME later leaves it unchanged.
	 */
	private static String SELECT;

	static {
		SELECT = "SELECT * FROM " + TABLE_NAME;
	}

	/**
	 * コンストラクター
	 */
	public SpotCategoryDao() {

		// Only category_code is registered as key column, although the class declares key names
		// for every column.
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
	public List<SpotCategoryData> select(SQLiteDatabase db, String[] selectArgsKey, String[] selectArgsValue) {
		String sql = SELECT;
		String where = createWhere(selectArgsKey);
		sql += where;
		// The sort is added after the where part, so the list comes back in ascending disp_order;
		// SQLite gives no fixed order among rows with equal disp_order.
		sql += " ORDER BY " + KEY_DISP_ORDER;

		List<SpotCategoryData> list = new ArrayList<SpotCategoryData>();

		// The values are bound by position to the ? placeholders of the final SQL, so count and
		// order must match them.
		Cursor c = db.rawQuery(sql, selectArgsValue);
		c.moveToFirst();
		int count = c.getCount();

		// Beginning on the first row and stepping once per pass reads exactly getCount rows, in
		// the sorted order; no match yields an empty list.
		for (int i = 0; i < count; i++) {
			SpotCategoryData data = new SpotCategoryData();

			// カテゴリ
			data.category_id = c.getString(c.getColumnIndex("category_code"));  // カテゴリID
			data.name = c.getString(c.getColumnIndex("name"));                  // カテゴリー名称
			data.hierarchy = c.getString(c.getColumnIndex("hierarchy"));      // 階層
			data.category_class_id = c.getString(c.getColumnIndex("category_class_id"));        // カテゴリクラス
			// disp_order is the only column read with getInt; category_class_id stays a String
			// even though CLASS_MAIN and CLASS_SUB are ints, so comparing them needs a conversion.
			data.order = c.getInt(c.getColumnIndex("disp_order"));            // 表示順
			data.icon_image = c.getString(c.getColumnIndex("icon_image_url"));  // アイコンURL
			data.text_color = c.getString(c.getColumnIndex("text_color"));      // テキストカラー
			data.back_color = c.getString(c.getColumnIndex("back_color"));      // バックカラー
			data.update_date = c.getString(c.getColumnIndex("update_date"));  // 更新日時

			list.add(data);
			c.moveToNext();
		}

		c.close();
		return list;
	}

}
