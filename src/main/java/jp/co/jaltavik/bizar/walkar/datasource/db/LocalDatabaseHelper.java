/*
 * Defines the schema of the device-local SQLite database and migrates it between versions. When
 * the database does not yet exist, SQLiteOpenHelper calls onCreate, which creates ten tables. They
 * hold user state such as the environment, the selected org and course, stamp checks, walk rally
 * completion, point and photo frame history, category and condition selections, and an AR marker
 * cache. When a stored database has an older version than DB_VERSION, onUpgrade runs instead. For
 * version 1, it rewrites the org_id value in the org-scoped tables through updateOrgId and
 * Dao.update.
 */
package jp.co.jaltavik.bizar.walkar.datasource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArContentCacheDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.point.PointHistoryDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.stamp.StampCheckDao;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * ローカルデータベースを管理するヘルパークラス
 *
 * ローカルデータベース内にテーブルを定義します。
 *
 */
public class LocalDatabaseHelper extends SQLiteOpenHelper {

	private static final String LOG_TAG = "LocalDatabaseHelper";

    /**
     * File name of the local database; DatabaseFactory routes every table not in its master list
     * to a helper built with this name.
     */
    private static final String DB_NAME = "ARWALKAR_LOCAL_DB";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, and onUpgrade acts
     * only when the old version is 1.
     */
    private static final int DB_VERSION = 2;

    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     */
    public LocalDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * テーブルを作成します。
     *
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
	public void onCreate(SQLiteDatabase db) {

        if (Log.isLoggable(LOG_TAG, Log.INFO)) {
        	LogWrapper.i(LOG_TAG, "Database create start. database=[" + DB_NAME + "]");
        }

        // 環境情報
        StringBuilder sql = new StringBuilder();
        // Every statement uses IF NOT EXISTS, so running onCreate against a database that already
        // has a table leaves that table and its rows as they are.
        sql.append("CREATE TABLE IF NOT EXISTS environment ");
        sql.append("(enduser_id TEXT NOT NULL, ");
        sql.append("org_id TEXT, ");
        sql.append("now_point INTEGER NOT NULL, ");
        sql.append("update_date TEXT NOT NULL, ");
        // Keyed by enduser_id alone, so the table holds one row per end user; now_point and
        // update_date must be given on every insert.
        sql.append("PRIMARY KEY (enduser_id));");
        db.execSQL(sql.toString());

        // RE始めた組織情報
        sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS org ");
        sql.append("(org_id TEXT NOT NULL, ");
        sql.append("select_course TEXT NOT NULL, ");
        sql.append("update_date TEXT NOT NULL, ");
        sql.append("PRIMARY KEY (org_id));");
        db.execSQL(sql.toString());

        // ターゲット指定しているスポットのテーブル
        sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS target_spot ");
        sql.append("(org_id TEXT NOT NULL, ");
        sql.append("spot_id TEXT NOT NULL, ");
        sql.append("navigation_on TEXT, ");   // ナビゲーション開始されたか
        sql.append("update_date TEXT NOT NULL, ");
        // The key is org_id only, so each org has at most one target spot row; choosing another
        // spot for the same org has to replace the row rather than add one.
        sql.append("PRIMARY KEY (org_id));");
        db.execSQL(sql.toString());

        // スタンプチェック
        sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS stampcheck ");
        sql.append("(org_id TEXT NOT NULL, ");
        sql.append("course_id TEXT NOT NULL, ");
        sql.append("checkpoint_id TEXT NOT NULL, ");
        sql.append("update_date TEXT NOT NULL, ");
        // The three-column key records each checkpoint once per org and course; a second insert of
        // the same triple violates the key.
        sql.append("PRIMARY KEY (org_id, course_id, checkpoint_id));");
        db.execSQL(sql.toString());

        // ウォークラリー完了テーブル
        sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS wr_walkrally_complete ");
        sql.append("(org_id TEXT NOT NULL, ");
        sql.append("course_id TEXT NOT NULL, ");
        sql.append("update_date TEXT NOT NULL, ");
        sql.append("PRIMARY KEY (org_id, course_id));");
        db.execSQL(sql.toString());

        // ポイント履歴
        sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS pt_point_history ");
        sql.append("(org_id TEXT NOT NULL, ");
        sql.append("point_setting_id TEXT NOT NULL, ");
        sql.append("get_point INTEGER, ");
        sql.append("subtotal_point INTEGER NOT NULL, ");
        sql.append("device_date TEXT NOT NULL, ");
        sql.append("update_date TEXT NOT NULL, ");
        // update_date is part of the key, so two history rows for the same org and point setting
        // must differ in update_date. get_point may be null while subtotal_point may not.
        sql.append("PRIMARY KEY (org_id, point_setting_id, update_date));");
        db.execSQL(sql.toString());

        // フォトフレーム更新履歴
        sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS pf_frame_history ");
        sql.append("(org_id TEXT NOT NULL, ");
        sql.append("frame_id TEXT NOT NULL, ");
        sql.append("present_target_type_id TEXT, ");
        sql.append("spot_id TEXT, ");
        sql.append("course_id TEXT, ");
        sql.append("checkpoint_id TEXT, ");
        // Unlike the other tables, update_date here allows null.
        sql.append("update_date TEXT, ");
        sql.append("PRIMARY KEY (org_id, frame_id));");
        db.execSQL(sql.toString());

        // カテゴリ選択
        sql = new StringBuilder();
        // This table and select_spot_condition have no org_id column, so the version 1 migration
        // does not touch them.
        sql.append("CREATE TABLE IF NOT EXISTS select_category ");
        sql.append("(category_code TEXT NOT NULL, ");
        sql.append("state INTEGER NOT NULL, ");
        sql.append("update_date TEXT NOT NULL, ");
        sql.append("PRIMARY KEY (category_code));");
        db.execSQL(sql.toString());

        // 条件選択
        sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS select_spot_condition ");
        sql.append("(condition_code TEXT NOT NULL, ");
        sql.append("state INTEGER NOT NULL, ");
        sql.append("update_date TEXT NOT NULL, ");
        sql.append("PRIMARY KEY (condition_code));");
        db.execSQL(sql.toString());

        // ARマーカー情報キャッシュ
        sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS m_ar_marker_info_cache ");
        sql.append("(org_id TEXT NOT NULL, ");
        sql.append("content_id TEXT NOT NULL, ");
        sql.append("update_date TEXT NOT NULL, ");
        sql.append("PRIMARY KEY (org_id, content_id));");
        db.execSQL(sql.toString());

        if (Log.isLoggable(LOG_TAG, Log.INFO)) {
        	LogWrapper.i(LOG_TAG, "Database create end. database=[" + DB_NAME + "]");
        }
    }

    /**
     * バージョンアップ
     * org_idが数値になった
     *
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogWrapper.d(LOG_TAG, "DB Update from:" + oldVersion + " to:" + newVersion);
        // Only a database stored at version 1 is migrated; any other old version passes through
        // unchanged. Fresh installs never reach here, since SQLiteOpenHelper calls onCreate
        // instead.
        if(oldVersion == 1)
        {
            // Example: a row whose org_id is "01" becomes "1", while rows holding "1" or any other
            // value keep it.
            final String NEW_ORG_ID = "1";
            final String OLD_ORG_ID = "01";

            // ここでテーブルの変更処理を行う
            LogWrapper.d(LOG_TAG, "DatabaseFactory.ORG_TABLE");
            // The plain Dao is built from a table name and its key columns; updateOrgId takes it
            // the same way as the typed DAOs below.
            Dao org = new Dao(DatabaseFactory.ORG_TABLE, new String[] { "org_id" });
            updateOrgId(org, db, OLD_ORG_ID, NEW_ORG_ID);
            // ターゲット指定しているスポットのテーブル
            Dao targetSpot = new Dao(DatabaseFactory.TARGET_SPOT_TABLE, new String[] { "org_id" });
            updateOrgId(targetSpot, db, OLD_ORG_ID, NEW_ORG_ID);
            // ウォークラリー完了のテーブル
            Dao wrWalkrallyComplete = new Dao(DatabaseFactory.WR_WALKRALLY_COMPLETE_TABLE, new String[] { "org_id", "course_id" });
            updateOrgId(wrWalkrallyComplete, db, OLD_ORG_ID, NEW_ORG_ID);
            // スタンプチェック
            StampCheckDao stampcheck = new StampCheckDao();
            updateOrgId(stampcheck, db, OLD_ORG_ID, NEW_ORG_ID);
            // ポイント履歴
            PointHistoryDao pointHistory = new PointHistoryDao();
            updateOrgId(pointHistory, db, OLD_ORG_ID, NEW_ORG_ID);
            // ARマーカー情報キャッシュ
            ArContentCacheDao arCacheDao = new ArContentCacheDao();
            updateOrgId(arCacheDao, db, OLD_ORG_ID, NEW_ORG_ID);
            // 環境情報
            Dao environment = new Dao(DatabaseFactory.ENVIRONMENT_TABLE, new String[] { "enduser_id" });
            updateOrgId(environment, db, OLD_ORG_ID, NEW_ORG_ID);
            // フォトフレーム更新履歴
            Dao frameHistory = new Dao("pf_frame_history", new String[] { "org_id", "frame_id" });
            updateOrgId(frameHistory, db, OLD_ORG_ID, NEW_ORG_ID);
        }
    }

    /**
     * Sets org_id to newID through dao.update on the db handed to onUpgrade. It passes org_id as
     * the column to match with oldID as its value, then logs the count the Dao returns. A null dao
     * is skipped with no update and no log.
     */
    private void updateOrgId(Dao dao, SQLiteDatabase db, String oldID, String newID)
    {
        if(dao != null)
        {
            ContentValues values = new ContentValues();
            values.put("org_id", newID);

            String[] keyColumns = { "org_id" };
            String[] keyValues = { oldID };
            
            int count = dao.update(db, values, keyColumns, keyValues);
            LogWrapper.d(LOG_TAG, "count:" + count);
        }
    }
}
