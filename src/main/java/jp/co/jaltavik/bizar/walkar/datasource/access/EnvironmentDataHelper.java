/*
 * Stores per-device settings in the environment table: the end user id, the active organization id
 * and the current point balance. Each method gets a handle for that table from the shared
 * DatabaseFactory, runs one statement or query, and in finally closes the statement or cursor and
 * then the table. Writers stamp update_date with the current time formatted as yyyy/MM/dd
 * HH:mm:ss. The update statements have no WHERE clause, so they change every row, and the getters
 * read only the first row, treating the table as a single settings row that setEndUserId creates.
 */
package jp.co.jaltavik.bizar.walkar.datasource.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

public class EnvironmentDataHelper {
	private static final String LOG_TAG = "EnvironmentDataHelper";

	private static String SELECT = "SELECT * FROM "	+ DatabaseFactory.ENVIRONMENT_TABLE;
	private static String INSERT = "INSERT INTO "+ DatabaseFactory.ENVIRONMENT_TABLE + " ( enduser_id, now_point, update_date ) VALUES(?, ?, ?)";
	/**
	 * With no WHERE clause these updates apply to every row in the table; when no row exists yet
	 * they change nothing.
	 */
	private static String UPDATE = "UPDATE " + DatabaseFactory.ENVIRONMENT_TABLE + " SET org_id = ?, update_date = ?";
	private static String UPDATE_FOR_DELETE = "UPDATE " + DatabaseFactory.ENVIRONMENT_TABLE + " SET org_id = null, update_date = ?";
	private static String UPDATE_NOW_POINT = "UPDATE " + DatabaseFactory.ENVIRONMENT_TABLE + " SET now_point = ?, update_date = ?";

	/**
	 * DBにエンドユーザーIDを挿入。
	 * @param enduserId エンドユーザーId
	 */
	public void setEndUserId(String enduserId) {
		if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
			LogWrapper.d(LOG_TAG, "enduserId = [" + enduserId + "]");
		}

		// SimpleDateFormat uses the default locale and time zone, and a new instance is built on
		// each call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String lastUpdate = sdf.format(Calendar.getInstance().getTime());

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(DatabaseFactory.ENVIRONMENT_TABLE);
		SQLiteStatement stmt = null;
		try {
			stmt = db.compileStatement(INSERT);
			int i=0;
			// The new row starts with now_point 0; org_id is not in the column list, so it takes
			// the column default until setActiveOrganizationId runs.
			stmt.bindString(++i, enduserId);
			stmt.bindLong(++i, 0);
			stmt.bindString(++i, lastUpdate);
			stmt.execute();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (db != null) {
				// closeDatabase is called with the same table name used to open, pairing each open
				// with one close.
				factory.closeDatabase(DatabaseFactory.ENVIRONMENT_TABLE);
			}
		}
	}
	
	/**
	 * DBに格納されているエンドユーザーIDを返す。
	 * @return エンドユーザーId
	 */
	public String getEndUserId() {
		String enduserId = null;
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(DatabaseFactory.ENVIRONMENT_TABLE);
		Cursor c = null;
		try {
			c = db.rawQuery(SELECT, null);
			c.moveToFirst();
			int count = c.getCount();
			// Only the first row is read; with no rows enduserId stays null.
			if (count > 0) {
				enduserId = c.getString(c.getColumnIndex("enduser_id"));
			}
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				factory.closeDatabase(DatabaseFactory.ENVIRONMENT_TABLE);
			}
		}
		
		if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
			LogWrapper.d(LOG_TAG, "enduserId = [" + enduserId + "]");
		}

		return enduserId;
	}

	/**
	 * 組織IDをセットする。
	 * @param orgId Active組織ID
	 */
	public void setActiveOrganizationId(String orgId) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String lastUpdate = sdf.format(Calendar.getInstance().getTime());

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(DatabaseFactory.ENVIRONMENT_TABLE);
		SQLiteStatement stmt = null;
		try {
			stmt = db.compileStatement(UPDATE);
			// A null orgId is bound as SQL NULL, leaving the same column value that
			// removeActiveOrganizationId writes, apart from the timestamp.
			if (orgId != null) {
				stmt.bindString(1, orgId);
			} else {
				stmt.bindNull(1);
			}
			stmt.bindString(2, lastUpdate);
			stmt.execute();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (db != null) {
				factory.closeDatabase(DatabaseFactory.ENVIRONMENT_TABLE);
			}
		}
	}

	/**
	 * Active組織IDを返す。
	 * @return 　Active組織ID
	 */
	public String getActiveOrganizationId() {
		String orgId = null;
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedReadableDatabase(DatabaseFactory.ENVIRONMENT_TABLE);
		Cursor c = null;
		try {
			c = db.rawQuery(SELECT, null);
			c.moveToFirst();
			int count = c.getCount();
			// A row whose org_id is NULL also yields null, so null covers both a missing row and
			// no active organization.
			if (count > 0) {
				orgId = c.getString(c.getColumnIndex("org_id"));
			}
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				factory.closeDatabase(DatabaseFactory.ENVIRONMENT_TABLE);
			}
		}
		return orgId;
	}

	/**
	 * Active組織IDをクリアする。
	 */
	public void removeActiveOrganizationId() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String lastUpdate = sdf.format(Calendar.getInstance().getTime());

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(DatabaseFactory.ENVIRONMENT_TABLE);
		SQLiteStatement stmt = null;
		try {
			stmt = db.compileStatement(UPDATE_FOR_DELETE);
			int i=0;
			stmt.bindString(++i, lastUpdate);
			stmt.execute();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (db != null) {
				factory.closeDatabase(DatabaseFactory.ENVIRONMENT_TABLE);
			}
		}
	}

	/**
	 * 保有ポイントをセットする。
	 * @param nowPoint 保有ポイント
	 */
	public void setNowPoint(int nowPoint) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String lastUpdate = sdf.format(Calendar.getInstance().getTime());

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(DatabaseFactory.ENVIRONMENT_TABLE);
		SQLiteStatement stmt = null;
		try {
			stmt = db.compileStatement(UPDATE_NOW_POINT);
			int i=0;
			// nowPoint is bound with bindLong; the int widens to long without loss.
			stmt.bindLong(++i, nowPoint);
			stmt.bindString(++i, lastUpdate);
			stmt.execute();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (db != null) {
				factory.closeDatabase(DatabaseFactory.ENVIRONMENT_TABLE);
			}
		}
	}

	/**
	 * 保有ポイントを返す。
	 * @return nowPoint 保有ポイント
	 */
	public int getNowPoint() {
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedReadableDatabase(DatabaseFactory.ENVIRONMENT_TABLE);
		Cursor c = null;
		int nowPoint = 0;
		try {
			c = db.rawQuery(SELECT, null);
			c.moveToFirst();
			int count = c.getCount();
			// With no rows the result is 0, the same as a stored balance of 0, so callers cannot
			// tell the two apart.
			if (count > 0) {
				nowPoint = c.getInt(c.getColumnIndex("now_point"));
			}
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				factory.closeDatabase(DatabaseFactory.ENVIRONMENT_TABLE);
			}
		}
		return nowPoint;
	}
}
