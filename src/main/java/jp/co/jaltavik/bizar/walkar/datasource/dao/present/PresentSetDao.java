/*
 * Reads rows of ps_present_set, which ties a present to a target, into PresentSetData objects. The
 * constructor registers the table name and two key columns with the Dao base class. select joins
 * createWhere's output to a fixed SELECT, binds the given values, and copies each row. The target
 * type code and all four target id columns, for content, spot, course and checkpoint, are copied
 * for every row whatever the type.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.present;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSetData;

/**
 * ターゲットプレゼント関連付けテーブル のDaoクラス
 * 
 */
public class PresentSetDao extends Dao {

	/** ターゲットタイプ:スポット '1' */
	public static final String TARGET_TYPE_SPOT = "1";

	/** ターゲットタイプ:コース '2' */
	public static final String TARGET_TYPE_COURSE = "2";

	/** ターゲットタイプ:チェックポイント '3' */
	public static final String TARGET_TYPE_CHECKPOINT = "3";

	/** ターゲットタイプ:コンテンツ '4' */
	public static final String TARGET_TYPE_CONTENTS = "4";

	/** テーブル名 "ps_present_set" */
	public static String TABLE_NAME = "ps_present_set";

	/** プレゼント施策ID "present_set_id" */
	public static final String KEY_PRESENT_SET_ID			= "present_set_id";

	/** プレゼントID "present_id" */
	public static final String KEY_PRESENT_ID			= "present_id";

	/** フレームID "frame_id" */
	public static final String KEY_FRAME_ID = "frame_id";

	/**
	 * Fixed once at class initialisation from the TABLE_NAME value of that moment; later changes
	 * to TABLE_NAME do not reach it.
	 */
	private static String SELECT;
	static {
		SELECT = "SELECT * FROM " + TABLE_NAME;
	}

	/**
	 * コンストラクター
	 */
	public PresentSetDao() {

		// Only present_set_id and present_id are passed as key columns; KEY_FRAME_ID is declared
		// but is not among them.
		super(TABLE_NAME, new String[] {
			KEY_PRESENT_SET_ID,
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
	public List<PresentSetData> select(SQLiteDatabase db, String[] selectArgsKey, String[] selectArgsValue) {
		String sql = SELECT;
		String where = createWhere(selectArgsKey);
		sql += where;
		List<PresentSetData> list = new ArrayList<PresentSetData>();

		// The values are bound by position to the ? placeholders in the final SQL, so they must
		// follow the order those placeholders appear in.
		Cursor c = db.rawQuery(sql, selectArgsValue);
		c.moveToFirst();
		int count = c.getCount();

		// Starting on the first row and stepping once per pass reads exactly getCount rows; with
		// no matching rows the loop is skipped and an empty list is returned.
		for (int i = 0; i < count; i++) {
			PresentSetData data = new PresentSetData();

			data.present_set_id = c.getString(c.getColumnIndex("present_set_id"));	//プレゼントセットID
			data.present_id = c.getString(c.getColumnIndex("present_id"));			//プレゼントID
			// present_type receives the target type from present_target_type_id, not the present's
			// own type, and contents_id is read from the column content_id.
			data.present_type = c.getString(c.getColumnIndex("present_target_type_id"));	//ターゲットタイプ
			data.contents_id = c.getString(c.getColumnIndex("content_id"));			//コンテンツID
			data.spot_id = c.getString(c.getColumnIndex("spot_id"));				//スポットID
			data.course_id = c.getString(c.getColumnIndex("course_id"));				//コースID
			data.checkpoint_id = c.getString(c.getColumnIndex("checkpoint_id"));		//チェックポイントID
			data.update_date = c.getString(c.getColumnIndex("update_date"));		//更新日時

			list.add(data);
			c.moveToNext();
		}

		c.close();
		return list;
	}

}
