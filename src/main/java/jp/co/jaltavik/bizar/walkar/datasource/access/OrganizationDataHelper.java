/*
 * Keeps organization rows in the local SQLite table named by OrganizationDao.TABLE_NAME, keyed by
 * org_id. Each public method takes the shared DatabaseFactory instance, opens the database under
 * that table name, does its work, and closes it under the same name in a finally block. Writes run
 * inside one transaction, which commits only when setTransactionSuccessful has been called before
 * endTransaction. Upserts first select by org_id and then either insert or update. isBefore hands
 * a parsed date to the inherited date check for each table in UPDATE_DATE_TABLE_LIST.
 */
package jp.co.jaltavik.bizar.walkar.datasource.access;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.org.OrganizationDao;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.org.OrganizationData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.org.OrganizationListData;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class OrganizationDataHelper extends DataHelper {
	/** ログ出力用タグ */
	private static final String LOG_TAG = "OrganizationDataHelperI";
	/** SQL文...組織情報登録 */
	private static String INSERT_BY_ID = "INSERT INTO " + OrganizationDao.TABLE_NAME + " (org_id, name, background_image_url, text_color, update_date ) VALUES(?, ?, ?, ?, ?)";
	/** SQL文...組織情報更新 */
	private static String UPDATE_BY_ID = "UPDATE " + OrganizationDao.TABLE_NAME + " SET name = ?, background_image_url = ?, text_color = ?, update_date = ? WHERE org_id = ?";
	/** SQL文...組織情報削除 */
	private static final String ORGANIZATION_DELETE = "DELETE FROM " + OrganizationDao.TABLE_NAME + " WHERE org_id = ?";
	/** SQL文...組織情報削除 */
	private static final String[] DELETE_TABLE_LIST = {
		ORGANIZATION_DELETE
	};
	/** SQL文...更新日付テーブル名 */
	private static final String[] UPDATE_DATE_TABLE_LIST = {
		OrganizationDao.TABLE_NAME
	};
	/** データベース(組織情報)Dao */
	private OrganizationDao organizationDao = new OrganizationDao();
	
	/**
	 * 組織一覧リストの登録します。<br>
	 * 既に存在する場合は基本情報のみ更新します。<br>
	 * 存在しない場合は新たに情報を追加します。
	 * @param list 設定する組織一覧リスト情報
	 */
	public void setList(List<OrganizationListData> list) {
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(OrganizationDao.TABLE_NAME);
		db.beginTransaction();
		try {
			
			for(OrganizationListData org : list) {
				// Only org_id and name are copied from each list entry, so the other fields of the
				// new OrganizationData keep their initial values.
				OrganizationData orgData = new OrganizationData();
				orgData.org_id = org.org_id;
				orgData.name = org.name;
				// An empty result means the row is inserted, and any match means it is updated. If
				// the list has the same org_id twice, the second entry sees the first insert,
				// because the select runs in the same transaction, so it becomes an update.
				List<OrganizationData> existList = organizationDao.select(db, new String[] { "org_id" }, new String[] { org.org_id });
				
				if (existList.size() == 0) {
					organizationDao.insert(db, orgData);
				} else {
					organizationDao.update(db, orgData);
				}
			}
			// Without this call, endTransaction rolls back every row written in the loop, which is
			// what happens when any insert or update throws.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			factory.closeDatabase(OrganizationDao.TABLE_NAME);
		}
	}
	
	/**
	 * 組織一覧リストの基本情報を取得します。
	 * @return 組織一覧リスト情報
	 */
	public List<OrganizationData> getList() {
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedReadableDatabase(OrganizationDao.TABLE_NAME);
		List<OrganizationData> list;
		try {
			// Null columns and values mean no filter, so every organization row comes back.
			list = organizationDao.select(db, null, null);
		} finally {
			factory.closeDatabase(OrganizationDao.TABLE_NAME);
		}
		return list;
	}
	
	/**
	 * 組織詳細情報リストの登録します。<br>
	 * 既に存在する場合は基本情報のみ更新します。<br>
	 * 存在しない場合は新たに情報を追加します。
	 * @param org 設定する組織詳細情報
	 */
	public void setDetail(OrganizationData org) {
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(OrganizationDao.TABLE_NAME);
		db.beginTransaction();
		try {
			SQLiteStatement insertStmt = db.compileStatement(INSERT_BY_ID);
			SQLiteStatement updateStmt = db.compileStatement(UPDATE_BY_ID);
			
			List<OrganizationData> list = organizationDao.select(db, new String[] { "org_id" }, new String[] { org.org_id });
			
			if (list.size() == 0) {
				// bindString rejects null, so org_id, name, back_image, text_color and update_date
				// must all be non-null on this path and on the update path.
				insertStmt.bindString(1, org.org_id);
				insertStmt.bindString(2, org.name);
				insertStmt.bindString(3, org.back_image);
				insertStmt.bindString(4, org.text_color);
				insertStmt.bindString(5, org.update_date);
				insertStmt.execute();
			} else {
				updateStmt.bindString(1, org.name);
				updateStmt.bindString(2, org.back_image);
				updateStmt.bindString(3, org.text_color);
				updateStmt.bindString(4, org.update_date);
				updateStmt.bindString(5, org.org_id);
				updateStmt.execute();
			}
			updateStmt.close();
			insertStmt.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			factory.closeDatabase(OrganizationDao.TABLE_NAME);
		}
	}
	
	/**
	 * 組織詳細情報リストの詳細情報を取得します。
	 * @param orgId 組織ID
	 * @return 組織詳細情報
	 */
	public OrganizationData getDetail(String orgId) {
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedReadableDatabase(OrganizationDao.TABLE_NAME);
		OrganizationData org = null;
		try {
			List<OrganizationData> list = organizationDao.select(db, new String[] { "org_id" }, new String[] { orgId });
			// Returns null when no row has this org_id. When several rows match, only the first
			// one from the select is used.
			if (list.size() > 0) {
				org = list.get(0);
			}
		} finally {
			factory.closeDatabase(OrganizationDao.TABLE_NAME);
		}
		return org;
	}
	
	/**
	 * 背景画像のパスを登録します。
	 * @param orgId 組織ID
	 * @param path 画像パス
	 */
	public void updateBackgroundImagePath(String orgId, String path) {
		// The stamp is the device's current local time, formatted as yyyy/MM/dd HH:mm:ss.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		String lastUpdate = simpleDate.format(cal.getTime());
		
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(OrganizationDao.TABLE_NAME);
		db.beginTransaction();
		try  {
			ContentValues values = new ContentValues();
			values.put("background_image_url", path);
			values.put("update_date", lastUpdate);
			
			// Only these two columns are put in values, so the other columns of the matching rows
			// keep their contents.
			organizationDao.update(db, values, new String[] { "org_id" }, new String[] { orgId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			factory.closeDatabase(OrganizationDao.TABLE_NAME);
		}
	}
	
	/**
	 * 組織情報を削除します。
	 * @param orgId 組織ID
	 * @return 成否
	 */
	public boolean delete(String orgId) {
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(OrganizationDao.TABLE_NAME);
		db.beginTransaction();
		try {
			for (String sql : DELETE_TABLE_LIST) {
				SQLiteStatement deleteStmt = db.compileStatement(sql);
				deleteStmt.bindString(1, orgId);
				deleteStmt.execute();
				deleteStmt.close();
			}
			db.setTransactionSuccessful();
			// The return value is fixed before the finally block runs, so the transaction is
			// committed and the database closed before the caller sees true.
			return true;
		} catch (SQLException e) {
			// The successful flag was never set on this path, so endTransaction rolls back any
			// deletes already executed, and false is returned.
			return false;
		} finally {
			db.endTransaction();
			factory.closeDatabase(OrganizationDao.TABLE_NAME);
		}
	}
	
	/**
	 * 取得した組織リスト更新日付より、ローカルDBの各テーブルの更新日付が「指定した日付以前」にあたるか判定する。
	 * @param date 判定対象の日付
	 * @param orgId 組織ID
	 * @return 「指定した日付以前」の場合、trueを返す
	 */
	public boolean isBefore(String date, String orgId) {
		try {
			Date xmlDate = Util.strToDate(date);
			// 各テーブルの更新日付を判定する
			for (String table : UPDATE_DATE_TABLE_LIST) {
				// The first table whose stored date passes the inherited check ends the loop with
				// true. The method returns false only when no listed table passes.
				if (isBefore(xmlDate, table, "org_id = ?", new String[] { orgId })) {
					return true;
				}
			}
			return false;
		} catch (ParseException e) {
			// A date string that Util.strToDate cannot parse makes the method return true. The
			// warning is logged only when the tag is loggable at WARN.
			if (Log.isLoggable(LOG_TAG, Log.WARN)) {
				LogWrapper.w(LOG_TAG, e);
			}
			return true;
		}
	}
}
