/*
 * Writes and reads present-set rows and their presents in SQLite for four kinds of target: spot,
 * course, checkpoint and content. Each setPresentSetFor* and getPresentSetFor* method only picks
 * the matching SQL strings and a target type code, then hands them to one shared private worker,
 * so the four paths differ only in which id column they touch. Saving walks each set's present
 * list, upserting the present first and then the set row keyed by present_set_id and present_id.
 * Reading groups set rows by present_set_id and attaches each present looked up by its id.
 * isBefore compares stored update_date values with a given date; callers pass an open database to
 * every method except the first isBefore overload, which opens and closes one itself.
 */
package jp.co.jaltavik.bizar.walkar.datasource.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.jaltavik.bizar.walkar.datasource.dao.present.PresentDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.present.PresentSetDao;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSet;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class DataHelper {
	private static final String LOG_TAG = "DataHelper";

	// PresentSet - select by PresentSetId and PresentId
	private static String PRESENT_SET_SELECT_BY_ID = "SELECT * FROM "
			+ PresentSetDao.TABLE_NAME
			+ " WHERE present_set_id = ? AND present_id = ?";
	// PresentSet - insert for Spot
	private static String PRESENT_SET_INSERT_FOR_SPOT = "INSERT INTO "
			+ PresentSetDao.TABLE_NAME
			+ " (org_id, present_set_id, present_id, present_target_type_id, spot_id, update_date ) VALUES(?, ?, ?, ?, ?, ?)";
	// PresentSet - update for Spot
	private static String PRESENT_SET_UPDATE_FOR_SPOT = "UPDATE "
			+ PresentSetDao.TABLE_NAME
			+ " SET present_target_type_id = ?, spot_id = ?, update_date = ?"
			+ " WHERE present_set_id = ? AND present_id = ?";
	// PresentSet - insert for Course
	private static String PRESENT_SET_INSERT_FOR_COURSE = "INSERT INTO "
			+ PresentSetDao.TABLE_NAME
			+ " (org_id, present_set_id, present_id, present_target_type_id, course_id, update_date ) VALUES(?, ?, ?, ?, ?, ?)";
	// PresentSet - update for Course
	private static String PRESENT_SET_UPDATE_FOR_COURSE = "UPDATE "
			+ PresentSetDao.TABLE_NAME
			+ " SET present_target_type_id = ?, course_id = ?, update_date = ?"
			+ " WHERE present_set_id = ? AND present_id = ?";
	// PresentSet - insert for Checkpoint
	private static String PRESENT_SET_INSERT_FOR_CHECKPOINT = "INSERT INTO "
			+ PresentSetDao.TABLE_NAME
			+ " (org_id, present_set_id, present_id, present_target_type_id, checkpoint_id, update_date ) VALUES(?, ?, ?, ?, ?, ?)";
	// PresentSet - update for Checkpoint
	private static String PRESENT_SET_UPDATE_FOR_CHECKPOINT = "UPDATE "
			+ PresentSetDao.TABLE_NAME
			+ " SET present_target_type_id = ?, checkpoint_id = ?, update_date = ?"
			+ " WHERE present_set_id = ? AND present_id = ?";
	// PresentSet - insert for Content
	private static String PRESENT_SET_INSERT_FOR_CONTENT = "INSERT INTO "
			+ PresentSetDao.TABLE_NAME
			+ " (org_id, present_set_id, present_id, present_target_type_id, content_id, update_date ) VALUES(?, ?, ?, ?, ?, ?)";
	// PresentSet - update for Content
	private static String PRESENT_SET_UPDATE_FOR_CONTENT = "UPDATE "
			+ PresentSetDao.TABLE_NAME
			+ " SET present_target_type_id = ?, content_id = ?, update_date = ?"
			+ " WHERE present_set_id = ? AND present_id = ?";

	// PresentSet - select by SpotId
	private static String PRESENT_SET_SELECT_BY_SPOT_ID = "SELECT * FROM "
			+ PresentSetDao.TABLE_NAME + " WHERE spot_id = ?";
	// PresentSet - select by CourseId
	private static String PRESENT_SET_SELECT_BY_COURSE_ID = "SELECT * FROM "
			+ PresentSetDao.TABLE_NAME + " WHERE course_id = ?";
	// PresentSet - select by CheckpointId
	private static String PRESENT_SET_SELECT_BY_CHECKPOINT_ID = "SELECT * FROM "
			+ PresentSetDao.TABLE_NAME
			+ " WHERE checkpoint_id = ?";
	// PresentSet - select by ContentId
	private static String PRESENT_SET_SELECT_BY_CONTENT_ID = "SELECT * FROM "
			+ PresentSetDao.TABLE_NAME + " WHERE content_id = ?";

	/** dao */
	private PresentDao presentDao = new PresentDao();

	/**
	 * Opens a readable database for the table from the shared DatabaseFactory, delegates to the
	 * overload below, and closes the table in finally, so the handle is released even when reading
	 * a stored date throws ParseException.
	 */
	protected boolean isBefore(Date xmlDate,
			String table, String where, String[] keys) throws ParseException {
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedReadableDatabase(table);
		try {
			return isBefore(db, xmlDate, table, where, keys);
		} finally {
			factory.closeDatabase(table);
		}
	}

	/**
	 * 書き込み済のデータを検索し、更新日時が引数の日時より前の場合trueを返す。
	 * 
	 * @param db db
	 * @param xmlDate 日時
	 * @param table テーブル名
	 * @param where where句
	 * @param keys キー
	 * @return boolean 結果
	 * @throws ParseException 
	 */
	protected boolean isBefore(SQLiteDatabase db, Date xmlDate, String table,
			String where, String[] keys) throws ParseException {
		// check starts false and becomes true once any row's update_date is earlier than xmlDate;
		// it never returns to false, so one older row is enough.
		boolean check = false;
		Cursor c = null;
		// where is appended as raw SQL and keys fill its ? placeholders in order; for example
		// where "spot_id = ?" with keys {"S1"} gives SELECT * FROM table WHERE spot_id = ?. A null
		// where selects every row.
		String sql = "SELECT * FROM " + table;
		if (where != null) {
			sql += " WHERE " + where;
		}
		try {
			c = db.rawQuery(sql, keys);
			int cnt = c.getCount();
			// With no matching row the result is true, the same answer as finding an older row.
			if (cnt == 0) {
				return true;
			}
			c.moveToFirst();
			for ( int i=0; i<cnt; i++ ) {
				// update_date is read as text and parsed by Util.strToDate; equal timestamps leave
				// check unchanged because Date.before is strict.
				String strDate = c.getString(c.getColumnIndex("update_date"));
				Date dbDate = Util.strToDate(strDate);
				if (dbDate.before(xmlDate)) {
					check = true;
				}
				c.moveToNext();
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return check;
	}

	/**
	 * Writes target type code "1" into present_target_type_id and spotId into spot_id for every
	 * present in the list.
	 */
	protected void setPresentSetForSpot(SQLiteDatabase db,
			String orgId,
			String spotId,
			List<PresentSet> presentSetList) {
		setPresentSet(db,
				PRESENT_SET_INSERT_FOR_SPOT,
				PRESENT_SET_UPDATE_FOR_SPOT,
				orgId,
				"1",
				spotId,
				presentSetList);
	}

	/**
	 * Same as the spot variant, but writes type code "2" and the id into course_id.
	 */
	protected void setPresentSetForCourse(SQLiteDatabase db,
			String orgId,
			String courseId,
			List<PresentSet> presentSetList) {
		setPresentSet(db,
				PRESENT_SET_INSERT_FOR_COURSE,
				PRESENT_SET_UPDATE_FOR_COURSE,
				orgId,
				"2",
				courseId,
				presentSetList);
	}

	/**
	 * Same as the spot variant, but writes type code "3" and the id into checkpoint_id.
	 */
	protected void setPresentSetForCheckpoint(SQLiteDatabase db,
			String orgId,
			String checkpointId,
			List<PresentSet> presentSetList) {
		setPresentSet(db,
				PRESENT_SET_INSERT_FOR_CHECKPOINT,
				PRESENT_SET_UPDATE_FOR_CHECKPOINT,
				orgId,
				"3",
				checkpointId,
				presentSetList);
	}

	/**
	 * Same as the spot variant, but writes type code "4" and the id into content_id.
	 */
	protected void setPresentSetForContent(SQLiteDatabase db,
			String orgId,
			String contentId,
			List<PresentSet> presentSetList) {
		setPresentSet(db,
				PRESENT_SET_INSERT_FOR_CONTENT,
				PRESENT_SET_UPDATE_FOR_CONTENT,
				orgId,
				"4",
				contentId,
				presentSetList);
	}

	/**
	 * PresentSetとPresentをTableに登録する。
	 * 
	 * @param db db
	 * @param insertSql 登録用SQL
	 * @param updateSql 更新用SQL
	 * @param orgId 組織id
	 * @param type 対象種別
	 * @param id 対象id
	 * @param presentSetList PresentSetのリスト
	 */
	private void setPresentSet(SQLiteDatabase db,
			String insertSql, String updateSql, String orgId,
			String type, String id, List<PresentSet> presentSetList) {
		// Both statements are compiled once and reused for every present; each iteration rebinds
		// every placeholder, replacing the previous values before execute.
		SQLiteStatement insertStmt = db.compileStatement(insertSql);
		SQLiteStatement updateStmt = db.compileStatement(updateSql);

		for (PresentSet ps : presentSetList) {
			// A set without a present list writes no rows and is only logged, since rows here
			// exist per set and present pair.
			if (ps.present_list == null) {
				LogWrapper.w(LOG_TAG, "list is null.");
				continue;
			}
			// Each present is upserted into the present table before its set row is written.
			for (PresentData present : ps.present_list) {
				// Present
				setPresent(db, orgId, present);

				// PresentSet
				Cursor c = db.rawQuery(PRESENT_SET_SELECT_BY_ID, new String[] {
						ps.present_set_id, present.present_id });

				// The lookup uses both present_set_id and present_id, so the same set id with a
				// new present becomes a new row, while a repeated pair only refreshes type, target
				// id and update_date.
				if (c.getCount() == 0) {
					// データがない場合インサート
					insertStmt.bindString(1, "1");
					insertStmt.bindString(2, ps.present_set_id);
					insertStmt.bindString(3, present.present_id);
					insertStmt.bindString(4, type);
					insertStmt.bindString(5, id);
					// update_date comes from the set, not the present, so every row written for
					// one set gets the same timestamp.
					insertStmt.bindString(6, ps.update_date);
					insertStmt.execute();
				} else {
					// データがある場合アップデート
					int i = 0;
					// Bind order follows the UPDATE text: the three SET values first, then the two
					// WHERE keys.
					updateStmt.bindString(++i, type);
					updateStmt.bindString(++i, id);
					updateStmt.bindString(++i, ps.update_date);
					updateStmt.bindString(++i, ps.present_set_id);
					updateStmt.bindString(++i, present.present_id);
					updateStmt.execute();
				}
				// Each per-present cursor is closed inside the loop so cursors do not accumulate
				// over a long list.
				c.close();
			}
		}
		updateStmt.close();
		insertStmt.close();
	}

	/**
	 * プレゼントを登録する。
	 * 
	 * @param db db
	 * @param orgId 組織ID
	 * @param present プレゼントデータ
	 */
	protected void setPresent(
			SQLiteDatabase db,
			String orgId,
			PresentData present) {

		// SQL作成(インサート・アップデート共用)
		String insertSql = "INSERT INTO " + PresentDao.TABLE_NAME
				+ " (org_id, present_id, present_type_id, ";
		// The insert column list and the update SET clause grow in step, so the optional point
		// setting column sits in the same position as its placeholder in both.
		String updateSql = "UPDATE " + PresentDao.TABLE_NAME
				+ " SET present_type_id = ?, ";
		// 値(インサート・アップデート共用)
		String type = "";
		String value = "";

		// Only a non-empty point_set_id sets type to "2" and adds point_setting_id; otherwise type
		// stays the empty string and is still bound as present_type_id.
		if (present.point_set_id != null && !"".equals(present.point_set_id)) {
			// ポイント設定
			type = "2";
			value = present.point_set_id;
			insertSql += "point_setting_id, ";
			updateSql += "point_setting_id = ?, ";
		}
		// dao
		int count = presentDao.count(db,
				new String[] { "present_id" },
				new String[] { present.present_id });
		// Insert versus update is decided by present_id alone.
		if (count == 0) {
			insertSql += "present_term_from, ";
			insertSql += "present_term_to, ";
			insertSql += "update_date ";
			if ("".equals(type)) {
				// The placeholder count must match the columns: org_id, present_id,
				// present_type_id, the two term dates and update_date make 6, and point_setting_id
				// makes 7.
				insertSql += ") VALUES(?, ?, ?, ?, ?, ?)";
			} else {
				insertSql += ") VALUES(?, ?, ?, ?, ?, ?, ?)";
			}
			SQLiteStatement insertStmt = db.compileStatement(insertSql);
			// データ設定
			int i = 0;
			// i is pre-incremented so each bind takes the next slot; skipping the value bind when
			// type is empty keeps the later binds aligned with the shorter column list.
			insertStmt.bindString(++i, "1");
			insertStmt.bindString(++i, present.present_id);
			insertStmt.bindString(++i, type);
			if (!"".equals(type)) {
				insertStmt.bindString(++i, value);
			}
			insertStmt.bindString(++i, present.present_term_from);
			insertStmt.bindString(++i, present.present_term_to);
			insertStmt.bindString(++i, present.update_date);
			// クエリ発行
			insertStmt.execute();
			insertStmt.close();
		} else {
			updateSql += "present_term_from = ?, ";
			updateSql += "present_term_to = ?, ";
			updateSql += "update_date = ? ";
			updateSql += "WHERE present_id = ?";
			SQLiteStatement updateStmt = db.compileStatement(updateSql);
			// データ設定
			int i = 0;
			// With a point set: type, value, term from, term to, update_date, then present_id for
			// the WHERE make 6 binds; without one the value bind is skipped and there are 5.
			updateStmt.bindString(++i, type);
			if (!"".equals(type)) {
				updateStmt.bindString(++i, value);
			}
			updateStmt.bindString(++i, present.present_term_from);
			updateStmt.bindString(++i, present.present_term_to);
			updateStmt.bindString(++i, present.update_date);
			updateStmt.bindString(++i, present.present_id);
			// クエリ発行
			updateStmt.execute();
			updateStmt.close();
		}
	}

	protected ArrayList<PresentSet> getPresentSetForSpot(SQLiteDatabase db,
			String orgId,
			String spotId) {
		return getPresentSet(db,
				PRESENT_SET_SELECT_BY_SPOT_ID,
				orgId,
				new String[] { spotId });
	}

	protected ArrayList<PresentSet> getPresentSetForCourse(SQLiteDatabase db,
			String orgId,
			String courseId) {
		return getPresentSet(db,
				PRESENT_SET_SELECT_BY_COURSE_ID,
				orgId,
				new String[] { courseId });
	}

	protected ArrayList<PresentSet> getPresentSetForCheckPoint(SQLiteDatabase db,
			String orgId,
			String courseId,
			String checkpointId) {
		return getPresentSet(db,
				PRESENT_SET_SELECT_BY_CHECKPOINT_ID,
				orgId,
				new String[] { checkpointId });
	}

	protected ArrayList<PresentSet> getPresentSetForContent(SQLiteDatabase db,
			String orgId,
			String contentId) {
		return getPresentSet(db,
				PRESENT_SET_SELECT_BY_CONTENT_ID,
				orgId,
				new String[] { contentId });
	}

	/**
	 * @param db
	 *            db
	 * @param selectSql
	 *            取得用SQL
	 * @param orgId
	 *            組織id
	 * @param where
	 *            key
	 * @return List PresentSet
	 */
	private ArrayList<PresentSet> getPresentSet(SQLiteDatabase db,
			String selectSql, String orgId, String[] where) {
		// Rows are grouped by present_set_id: a set seen before is fetched from map and its list
		// grows, so two rows with set id A and presents P1 and P2 yield one PresentSet A holding
		// both presents.
		final Cursor c = db.rawQuery(selectSql, where);
		// PressentSet - ここでまとめるためMapを使用
		final Map<String, PresentSet> map = new HashMap<String, PresentSet>();

		c.moveToFirst();
		final int count = c.getCount();
		// moveToFirst runs before the count is read; with zero rows the loop body never runs.
		for (int i = 0; i < count; i++) {
			String presetSetId = c.getString(c
					.getColumnIndex("present_set_id"));
			PresentSet ps = new PresentSet();
			// 一度取得しているかチェック
			if (map.containsKey(presetSetId)) {
				ps = map.get(presetSetId);
			}
			ps.present_set_id = c.getString(c
					.getColumnIndex("present_set_id"));
			String presentId = c.getString(c.getColumnIndex("present_id"));
			// update_date is overwritten by each row of the set, so a grouped set keeps the value
			// from the last row read.
			ps.update_date = c.getString(c.getColumnIndex("update_date"));

			// Present
			List<PresentData> list = presentDao.select(db,
					new String[] { "present_id" },
					new String[] { presentId });

			// Only the first present returned for the id is added; a present id with no present
			// row adds nothing, so a set can end with a null present_list.
			if (list.size() > 0) {
				if (ps.present_list == null) {
					ps.present_list = new ArrayList<PresentData>();
				}
				ps.present_list.add(list.get(0));
			}
			// 一度取得しているかチェック
			if (!map.containsKey(ps)) {
				map.put(presetSetId, ps);
			}
			c.moveToNext();
		}
		c.close();

		// Mapの値をListへ詰め替え
		ArrayList<PresentSet> list = null;
		// No rows gives null rather than an empty list, so callers must check for null; the order
		// of sets follows HashMap iteration, not the query's row order.
		if (!map.isEmpty()) {
			list = new ArrayList<PresentSet>();
			Set<Map.Entry<String, PresentSet>> set = map.entrySet();
			Iterator<Map.Entry<String, PresentSet>> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, PresentSet> entry = it.next();
				list.add(entry.getValue());
			}
		}
		return list;
	}
}
