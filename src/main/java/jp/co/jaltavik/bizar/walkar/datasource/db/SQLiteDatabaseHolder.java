/*
 * Shares one SQLiteDatabase per helper and counts its users. Each get call opens the database if
 * it is absent or closed and adds a user. Opening falls back to a readable database when opening
 * for writing throws SQLiteException. closeDatabase removes a user and closes only for the last
 * one. Every method is synchronized on the holder.
 */
package jp.co.jaltavik.bizar.walkar.datasource.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper をラッピングするクラス.
 */
public class SQLiteDatabaseHolder {

	/** ヘルパークラス. */
	private SQLiteOpenHelper helper = null;

	/** SQLiteDatabaseクラス. */
	private SQLiteDatabase db = null;

	/** 使用者数. */
	private int userCount = 0;

	/**
	 * コンストラクタ.
	 *
	 * @param helper
	 *            ヘルパークラス
	 */
	public SQLiteDatabaseHolder(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * オープンしたSQLiteDatabaseを取得する.
	 *
	 * @return SQLiteDatabase
	 */
	public synchronized SQLiteDatabase getOpenedWritableDatabase() {
		if (this.db == null) {
			this.db = openDatabase();
		} else if (!this.db.isOpen()) {
			this.db = openDatabase();
		}
		this.userCount++;
		return this.db;
	}

	/**
	 * オープンしたSQLiteDatabaseを取得する.
	 *
	 * @return SQLiteDatabase
	 */
	public synchronized SQLiteDatabase getOpenedReadableDatabase() {
		if (this.db == null) {
			this.db = openDatabase();
		} else if (!this.db.isOpen()) {
			this.db = openDatabase();
		}
		this.userCount++;
		return this.db;
	}

	/**
	 * データベースをオープンする.
	 *
	 * @return SQLiteDatabase
	 */
	private synchronized SQLiteDatabase openDatabase() {
		SQLiteDatabase retdb = null;
		if (helper != null) {
			try {
			    retdb = helper.getWritableDatabase();
			} catch(SQLiteException e) {
			    retdb = helper.getReadableDatabase();
			}
		}
		return retdb;
	}

	/**
     * データベースをクローズする.
     */
	public synchronized void closeDatabase() {
		// Example: two gets give a count of 2; the first close drops it to 1, and the second
		// closes and clears db, leaving 0. A close at 0 changes nothing.
		if (this.userCount == 1) {
			db.close();
			this.db = null;
		} else if (this.userCount == 0) {
			return;
		}
		this.userCount--;
	}

}
