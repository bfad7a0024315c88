/*
 * Keeps one destination spot ID and one AR navigation on/off flag in the target-spot table, using
 * a single row whose org_id is the fixed APP_ID for inserts and updates. Each public method opens
 * that table through DatabaseFactory, runs one statement or query, and closes the table by the
 * same name before returning. setTargetSpotId creates the row when the table is empty and updates
 * it afterwards. setNavigationState only updates, so it changes nothing until that row exists.
 * Both getters read the first row of an unfiltered SELECT and return null when the table is empty.
 */
package jp.co.jaltavik.bizar.walkar.datasource.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * ドメイン情報のスポットデータとDBとのアクセスの仲介を行う。<br/>
 * スポット案内機能で、目的地に設定されたスポットを保存する。<br/>
 * また、ARナビゲーション機能のOn/Offを保存する。
 */
public class ArWalkDataHelper {

    /** ログタグ. */
    private static final String LOG_TAG = "ArWalkDataHelper";

    /** ナビゲーションオフ. */
    public static final String NAVIGATION_OFF = "0";

    /** ナビゲーションオン. */
    public static final String NAVIGATION_ON = "1";

    /** アプリ名.<br/>
     * スポット案内、ARナビゲーションなどをアプリ内で一意にするためのID.
     */
    private static final String APP_ID = "1";

    /** SQL文：目的スポット取得. */
    private static String SELECT_BY_ID =
        "SELECT * FROM " + DatabaseFactory.TARGET_SPOT_TABLE + " ";

    /** SQL文：目的スポット保存. */
    private static String INSERT =
        "INSERT INTO " + DatabaseFactory.TARGET_SPOT_TABLE
        + " ( org_id, spot_id, update_date ) VALUES(?, ?, ?)";

    /** SQL文：目的スポット更新. */
    private static String UPDATE =
        "UPDATE " + DatabaseFactory.TARGET_SPOT_TABLE
        + " SET spot_id = ?, update_date = ? WHERE org_id = ?";

    /** SQL文：目的スポットをキーにして削除. */
    private static String DELETE_FOR_SPOT_TARGET =
        "DELETE FROM " + DatabaseFactory.TARGET_SPOT_TABLE
        + " WHERE spot_id = ?";

    /** SQL文：ナビゲーション状態更新. */
    private static String UPDATE_NAVIGATION =
        "UPDATE " + DatabaseFactory.TARGET_SPOT_TABLE
        + " SET navigation_on = ?, update_date = ? WHERE org_id = ?";

    /**
     * 目的地となるスポットIDを設定する。<br/>
     *
     * @param orgId 組織ID
     * @param spotId スポットID
     */
    public void setTargetSpotId(String orgId, String spotId) {

        // Timestamp for update_date: the current time as a zero-padded, 24-hour yyyy/MM/dd
        // HH:mm:ss string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String lastUpdate = sdf.format(Calendar.getInstance().getTime());

        DatabaseFactory df = DatabaseFactory.getInstance();
        // The table name passed here is the same key passed to closeDatabase at the end, so the
        // open and close calls stay paired.
        SQLiteDatabase db = df.getOpenedWritableDatabase(DatabaseFactory.TARGET_SPOT_TABLE);

        // スポットIDを保存。
        Cursor c = db.rawQuery(SELECT_BY_ID, null);
        SQLiteStatement stmt;

        // An empty table gets its first row through INSERT. Once any row exists, UPDATE rewrites
        // the APP_ID row in place, so repeated calls through this method never add a second row.
        if (c.getCount() == 0) {
            stmt = db.compileStatement(INSERT);
            int i = 0;
            // Pre-increment yields indexes 1, 2 and 3, which match the INSERT column order org_id,
            // spot_id, update_date.
            stmt.bindString(++i, APP_ID);
            stmt.bindString(++i, spotId);
            stmt.bindString(++i, lastUpdate);
        } else {
            stmt = db.compileStatement(UPDATE);
            int i = 0;
            // The binding order follows the UPDATE placeholders: spot_id (1), update_date (2),
            // then the WHERE org_id (3).
            stmt.bindString(++i, spotId);
            stmt.bindString(++i, lastUpdate);
            stmt.bindString(++i, APP_ID);
        }
        // The cursor is used only for its row count, so it is closed before the statement runs.
        c.close();
        stmt.execute();
        stmt.close();

        df.closeDatabase(DatabaseFactory.TARGET_SPOT_TABLE);
    }

    /**
     * 登録されている指定のスポットIDを削除する。<br/>
     * 
     * @param orgId 組織ID
     * @param spotId スポットID
     */
    public void removeTargetSpotId(String orgId, String spotId) {

        // DBのオープン
        DatabaseFactory df = DatabaseFactory.getInstance();
        SQLiteDatabase db = df.getOpenedWritableDatabase(DatabaseFactory.TARGET_SPOT_TABLE);

        // スポットIDを削除。
        SQLiteStatement deleteStmt = db.compileStatement(DELETE_FOR_SPOT_TARGET);

        int i = 0;
        // Deletes only rows whose spot_id equals the argument. If a different spot is currently
        // stored, the table is left unchanged.
        deleteStmt.bindString(++i, spotId);
        deleteStmt.execute();
        deleteStmt.close();

        df.closeDatabase(DatabaseFactory.TARGET_SPOT_TABLE);
    }

    /**
     * 登録されている目的地となるスポットIDを取得する。<br/>
     *
     * @param orgId 組織ID
     *
     * @return スポットID。データ無しの場合はnull
     */
    public String getTargetSpotId(String orgId) {

        String endUserId = null;

        // DBのオープン
        DatabaseFactory df = DatabaseFactory.getInstance();
        SQLiteDatabase db = df.getOpenedReadableDatabase(DatabaseFactory.TARGET_SPOT_TABLE);

        Cursor c = null;
        c = db.rawQuery(SELECT_BY_ID, null);
        // When the table is empty, moveToFirst fails and the count check below skips the read, so
        // null is returned.
        c.moveToFirst();

        if (c.getCount() > 0) {
            endUserId = c.getString(c.getColumnIndex("spot_id"));
        }

        c.close();
        df.closeDatabase(DatabaseFactory.TARGET_SPOT_TABLE);

        return endUserId;
    }

    /**
     * ARナビゲーションのOn/Offを設定する。<br/>
     *
     * @param orgId 組織ID
     * @param navigation
     *        <ul>
     *        <li>NAVIGATION_OFF ... オフにする。</li>
     *        <li>NAVIGATION_ON ... オンにする。</li>
     *        </ul>
     */
    public void setNavigationState(String orgId, String navigation) {

        // Only the two constant strings pass this check. Any other value, including null, is
        // logged as a warning and nothing is written.
        if (!NAVIGATION_OFF.equals(navigation) && !NAVIGATION_ON.equals(navigation)) {
            LogWrapper.w(LOG_TAG, "Illegal argument. navigation=[" + navigation + "]");
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String lastUpdate = sdf.format(Calendar.getInstance().getTime());

        DatabaseFactory df = DatabaseFactory.getInstance();
        SQLiteDatabase db = df.getOpenedWritableDatabase(DatabaseFactory.TARGET_SPOT_TABLE);

        // ナビゲーション状態を保存。
        SQLiteStatement stmt;

        // This is an update only. If no row has org_id equal to APP_ID, no row changes, so the
        // state is kept only after setTargetSpotId has created the row.
        stmt = db.compileStatement(UPDATE_NAVIGATION);
        int i = 0;
        stmt.bindString(++i, navigation);
        stmt.bindString(++i, lastUpdate);
        stmt.bindString(++i, APP_ID);

        stmt.execute();
        stmt.close();

        df.closeDatabase(DatabaseFactory.TARGET_SPOT_TABLE);
    }

    /**
     * ARナビゲーションのOn/Offを取得する。<br/>
     * 
     * @param orgId 組織ID
     * 
     * @return ARナビゲーションのOn/Off。<br/>
     *  <ul>
     *  <li>ArWalkDataHelper.NAVIGATION_ON ... ONの場合</li>
     *  <li>ArWalkDataHelper.NAVIGATION_OFF ... OFFの場合</li>
     *  <li>null ... データ無しの場合</li>
     *  </ul>
     */
    public String getNavigationState(String orgId) {

        String state = null;

        // DBのオープン
        DatabaseFactory df = DatabaseFactory.getInstance();
        SQLiteDatabase db = df.getOpenedReadableDatabase(DatabaseFactory.TARGET_SPOT_TABLE);

        Cursor c = null;
        c = db.rawQuery(SELECT_BY_ID, null);
        c.moveToFirst();

        if (c.getCount() > 0) {
            // Returns the stored navigation_on string as is. When it was written by
            // setNavigationState, it is NAVIGATION_ON or NAVIGATION_OFF.
            state = c.getString(c.getColumnIndex("navigation_on"));
        }

        c.close();
        df.closeDatabase(DatabaseFactory.TARGET_SPOT_TABLE);

        return state;
    }
}
