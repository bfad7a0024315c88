/*
 * Builds and migrates a per-language SQLite master database through Android's SQLiteOpenHelper
 * callbacks. The constructor derives the file name from a fixed base plus the language key.
 * SQLiteOpenHelper calls onCreate for a newly created file and onUpgrade when the stored version
 * is below DB_VERSION. onCreate lays down the master tables for organizations, AR marker contents,
 * spots, photo frames, point settings, presents and walk-rally courses. onUpgrade from version 1
 * rewrites org_id values in those tables through the DAO classes, using the private helpers
 * updateOrgId and updateLastUpdate. The static databaseName is read only by the create log
 * messages.
 */
package jp.co.jaltavik.bizar.walkar.datasource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArBillboardMovieDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArBillboardMovieManageDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArContentDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArPictureOneDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.org.OrganizationDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.photoframe.PhotoFrameDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.point.PointSettingDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.present.PresentDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.present.PresentSetDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.RelSpotCategoryDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.SpotDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.SpotImageDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.TimeMachineDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.stamp.CheckPointDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.stamp.CourseDao;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * マスターDBヘルパー.
 */
public class MasterDatabaseHelper extends SQLiteOpenHelper {
    /** 本クラスのログタグ. */
    private static final String LOG_TAG = MasterDatabaseHelper.class
            .getSimpleName();

    /** データベース名称. */
    private static final String DB_NAME = "ARWALKAR_MASTER_DB";

    /** データベースのバージョン. */
    private static final int DB_VERSION = 2;

    /** セパレータ. */
    private static final String SEPARATOR = "_";

    /** 言語毎のデータベース名称. */
    private static String databaseName = "";

    /**
     * コンストラクタ.
     *
     * @param context
     *            コンテキスト
     * @param langKey
     *            言語区分
     */
    public MasterDatabaseHelper(Context context, String langKey) {
        // The language key becomes part of the file name, so each language gets its own database
        // file and its own stored version; for example a key "en" opens "ARWALKAR_MASTER_DB_en".
        // Passing null as the cursor factory makes SQLiteOpenHelper use its default cursors.
        // Nothing is created or upgraded here: that happens on the first getWritableDatabase or
        // getReadableDatabase call.
        super(context, DB_NAME + SEPARATOR + langKey, null, DB_VERSION);
        // databaseName is static and shared by all instances, so each construction replaces it,
        // and the create logs show the name set by the latest constructor call.
        databaseName = DB_NAME + SEPARATOR + langKey;
    }

    /**
     * Runs inside the transaction SQLiteOpenHelper opens around it, so an exception from any
     * execSQL undoes every table created before it and the version is not stored. Every statement
     * uses CREATE TABLE IF NOT EXISTS, so a table that already exists is left with its rows. Most
     * master tables key on org_id plus an entity id, so the same entity id may repeat across
     * organizations. sp_category is keyed by category_code alone and point_detail declares no key.
     * SQLite checks the FOREIGN KEY clauses only when foreign-key enforcement is on for the
     * connection, and this class does not turn it on.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (Log.isLoggable(LOG_TAG, Log.INFO)) {
            LogWrapper.i(LOG_TAG, "Database create start." + " database=["
                    + databaseName + "]");
        }

        // マスタテーブル作成
        // マスターテーブル　組織情報
        db.execSQL("CREATE TABLE IF NOT EXISTS organization (" + " org_id TEXT"
                + " NOT NULL," + " name TEXT NOT NULL,"
                + " background_image_url TEXT," + " text_color TEXT,"
                + " update_date TEXT NOT NULL," + " PRIMARY KEY (org_id)"
                + ");");
        // マスタテーブル ARマーカ・コンテンツ
        db.execSQL("CREATE TABLE IF NOT EXISTS m_ar_marker_content ("
                + "org_id TEXT NOT NULL," + " content_id TEXT NOT NULL,"
                + " name TEXT NOT NULL, title_image TEXT, description TEXT,"
                + " is_none_photo INTEGER NOT NULL, tw_desc TEXT,"
                + " pat_type INTEGER NOT NULL, marker_id INTEGER,"
                + " patt_file_url TEXT, patt_image_url TEXT,"
                + " patt_info_url TEXT, "
                + "patt_markersize REAL NOT NULL, marker_outside REAL,"
                + " content_url TEXT, gps_coverage INTEGER, lat REAL, lon REAL,"
                + " content_type_id TEXT, update_date TEXT NOT NULL,"
                + " FOREIGN KEY (org_id) REFERENCES organization (org_id) "
                + "PRIMARY KEY (org_id, content_id)" + "); ");

        // マスタテーブル スポット情報
        db.execSQL("CREATE TABLE IF NOT EXISTS sp_spot ("
                + "org_id TEXT NOT NULL," + " spot_id TEXT NOT NULL,"
                + " name TEXT NOT NULL,"
                + " image TEXT, airtag_image TEXT,"
                + " summary TEXT," + " body TEXT," + " lat REAL, lon REAL,"
                + " tel TEXT," + " fax TEXT," + " mail_address TEXT,"
                + " business_hours TEXT," + " spot_holiday TEXT,"
                + " address TEXT," + " parking_area TEXT,"
                + " external_link TEXT," + " video_hosting_service_url TEXT,"
                + " area TEXT," + " content_id TEXT,"
                + " visible_on INTEGER NOT NULL,"
                + " timemachine_on INTEGER NOT NULL,"
                + " ar_contents_on INTEGER NOT NULL,"
                + " point_on INTEGER NOT NULL,"
                + " stamp_on INTEGER NOT NULL,"
                + " facebook_url TEXT," + " ustream_url TEXT,"
                + " twitter_url TEXT," + " update_date TEXT NOT NULL,"
                + " FOREIGN KEY (org_id, content_id) "
                + "REFERENCES m_ar_marker_content (org_id, content_id),"
                + " FOREIGN KEY (org_id) REFERENCES organization (org_id) "
                + "PRIMARY KEY (org_id, spot_id)" + ");");

        // マスタテーブル AR ビルボードムービー情報 *
        db.execSQL("CREATE TABLE IF NOT EXISTS m_ar_billboard_mov_info ("
                + "org_id TEXT NOT NULL, " + "content_id TEXT NOT NULL, "
                + "movie_hv INTEGER NOT NULL, " + "width INTEGER, "
                + "height INTEGER, " + "movie_fps INTEGER, " + "max_frame INTEGER, "
                + "sound_file TEXT, " + "scale REAL, " + "offset_x REAL NOT NULL, "
                + "offset_y REAL NOT NULL, " + "offset_z REAL NOT NULL, "
                + "rotate_x REAL NOT NULL, " + "rotate_y REAL NOT NULL, "
                + "rotate_z REAL NOT NULL, " + "loop_on INTEGER NOT NULL, "
                + "update_date TEXT NOT NULL, "
                + "FOREIGN KEY (org_id, content_id) "
                + "REFERENCES m_ar_marker_content (org_id, content_id) "
                + "PRIMARY KEY (org_id, content_id)" + ");");

        // マスタテーブル AR ビルボードムービー・ピクチャー *
        db.execSQL("CREATE TABLE IF NOT EXISTS m_ar_bizar_billboard_mov_picture ("
                + "org_id TEXT NOT NULL, " + "content_id TEXT NOT NULL, "
                + "model_id INTEGER NOT NULL, " + "file_url TEXT NOT NULL, "
                + "update_date TEXT NOT NULL, "
                + "FOREIGN KEY (org_id, content_id) "
                + "REFERENCES m_ar_billboard_mov_info (org_id, content_id) "
                + "PRIMARY KEY (org_id, content_id, model_id)" + ");");

        // マスタテーブル AR 写真一枚データ情報 *
        db.execSQL("CREATE TABLE IF NOT EXISTS m_ar_pic1_info ("
                + "org_id TEXT NOT NULL, " + "content_id TEXT NOT NULL, "
                + "movie_hv INTEGER NOT NULL, " + "scale REAL NOT NULL, "
                + "offset_x REAL NOT NULL, " + "offset_y REAL NOT NULL, "
                + "offset_z REAL NOT NULL, " + "rotate_x REAL NOT NULL, "
                + "rotate_y REAL NOT NULL, " + "rotate_z REAL NOT NULL, "
                + "pic_file_url TEXT, " + "update_date TEXT NOT NULL, "
                + "FOREIGN KEY (org_id, content_id) "
                + "REFERENCES m_ar_marker_content (org_id, content_id) "
                + "PRIMARY KEY (org_id, content_id)" + ");");

        // マスタテーブル フォトフレーム選択
        db.execSQL("CREATE TABLE IF NOT EXISTS pf_frame ("
                + "org_id TEXT NOT NULL, " + "frame_id TEXT NOT NULL, "
                + "disp_order INTEGER, " + "type INTEGER NOT NULL, "
                + "title TEXT NOT NULL, " + "note TEXT, " + "lat REAL, "
                + "lon REAL, " + "gps_coverage INTEGER, "
                + "target_area_only_flag INTEGER, "
                + "open_date TEXT, " + "close_date TEXT, "
                + "image_url TEXT, " + "thumbnail_url TEXT,"
                + " image_hv INTEGER, " + "update_date TEXT NOT NULL, "
                + "FOREIGN KEY (org_id) REFERENCES organization (org_id) "
                + "PRIMARY KEY (org_id, frame_id)" + ");");

        // マスタテーブル ポイント設定
        db.execSQL("CREATE TABLE IF NOT EXISTS pt_point_setting ("
                + "org_id TEXT NOT NULL, " + "point_setting_id TEXT NOT NULL, "
                + "name TEXT NOT NULL, " + "lat REAL, " + "lon REAL, "
                + "gps_coverage INTEGER, " + "point_num INTEGER, "
                + "term INTEGER, " + "update_date TEXT NOT NULL, "
                + "FOREIGN KEY (org_id) " + "REFERENCES organization (org_id)"
                + " PRIMARY KEY (org_id, point_setting_id)" + ");");

        // マスタテーブル プレゼント
        db.execSQL("CREATE TABLE IF NOT EXISTS ps_present ("
                + "org_id TEXT NOT NULL, " + "present_id TEXT NOT NULL,"
                + " present_type_id TEXT NOT NULL,"
                + " coupon_id TEXT, content_id TEXT,"
                + " point_setting_id TEXT, frame_id TEXT,"
                + " present_term_from TEXT, present_term_to TEXT,"
                + " update_date TEXT NOT NULL,"
                + " FOREIGN KEY (org_id, coupon_id) "
                + "REFERENCES cp_coupon (org_id, coupon_id),"
                + " FOREIGN KEY (org_id, content_id) "
                + "REFERENCES m_ar_marker_content (org_id, content_id),"
                + " FOREIGN KEY (org_id, frame_id) "
                + "REFERENCES pf_frame (org_id, frame_id),"
                + " FOREIGN KEY (org_id) REFERENCES organization (org_id),"
                + " FOREIGN KEY (org_id, point_setting_id) "
                + "REFERENCES pt_point_setting (org_id, point_setting_id) "
                + "PRIMARY KEY (org_id, present_id)" + ");");

        // マスタテーブル ラリーコース
        db.execSQL("CREATE TABLE IF NOT EXISTS wr_walkrally_course ("
                + "org_id TEXT NOT NULL, " + "course_id TEXT NOT NULL,"
                + " disp_order INTEGER, name TEXT NOT NULL,"
                + " summary TEXT," + " note TEXT,"
                + " course_type INTEGER, course_map_image TEXT,"
                + " disclosure_date_from TEXT,"
                + " disclosure_date_to TEXT,"
                + " image_url TEXT," + " ledger_image_url TEXT,"
                + " ledger_pattern INTEGER," + " ledger_text_color_name TEXT,"
                + " ledge_text_color_note TEXT," + " stamp_frame TEXT,"
                + " update_date TEXT NOT NULL,"
                + " FOREIGN KEY (org_id) REFERENCES organization (org_id) "
                + "PRIMARY KEY (org_id, course_id)" + ");");

        // マスターテーブル 個別チェックポイント.
        db.execSQL("CREATE TABLE IF NOT EXISTS wr_walkrally_checkpoint ("
                + "org_id TEXT NOT NULL, " + "course_id TEXT NOT NULL,"
                + " checkpoint_id TEXT NOT NULL,"
                + " route_order INTEGER NOT NULL,"
                + " checkpoint_type_id INTEGER, stamp_image_url TEXT,"
                + " content_id TEXT, lat REAL NOT NULL,"
                + " lon REAL NOT NULL, gps_coverage INTEGER,"
                + " spot_id TEXT, update_date TEXT NOT NULL,"
                + " FOREIGN KEY (org_id, course_id) "
                + "REFERENCES wr_walkrally_course (org_id, course_id),"
                + " FOREIGN KEY (org_id, spot_id) "
                + "REFERENCES sp_spot (org_id, spot_id),"
                + " FOREIGN KEY (org_id, content_id) "
                + "REFERENCES m_ar_marker_content (org_id, content_id) "
                + "PRIMARY KEY (org_id, course_id, checkpoint_id)" + ");");

        // マスタテーブル プレゼントセット
        db.execSQL("CREATE TABLE IF NOT EXISTS ps_present_set ("
                + "org_id TEXT NOT NULL," + " present_set_id TEXT NOT NULL,"
                + " present_id TEXT NOT NULL,"
                + " present_target_type_id TEXT NOT NULL,"
                + " content_id TEXT, spot_id TEXT, course_id TEXT,"
                + " checkpoint_id TEXT,"
                + " update_date TEXT NOT NULL,"
                + " FOREIGN KEY (org_id, course_id)"
                + " REFERENCES wr_walkrally_course (org_id, course_id),"
                + " FOREIGN KEY (org_id, content_id) "
                + "REFERENCES m_ar_marker_content (org_id, course_id),"
                + " FOREIGN KEY (org_id, present_id)"
                + " REFERENCES ps_present (org_id, present_id),"
                + " FOREIGN KEY (org_id) REFERENCES organization (org_id),"
                + " FOREIGN KEY (org_id, course_id, checkpoint_id)"
                + " REFERENCES wr_walkrally_checkpoint "
                + "(org_id, course_id, checkpoint_id),"
                + " FOREIGN KEY (org_id, spot_id) "
                + "REFERENCES sp_spot (org_id, spot_id)"
                + " PRIMARY KEY (org_id, present_set_id, present_id)"
                + ");");

        // マスタテーブル スポット写真
        db.execSQL("CREATE TABLE IF NOT EXISTS sp_spot_image ("
                + "org_id TEXT NOT NULL, " + "spot_id TEXT NOT NULL, "
                + "disp_order INTEGER NOT NULL, " + "title TEXT, " + "note TEXT, "
                + "image_url TEXT NOT NULL, " + "update_date TEXT NOT NULL, "
                + "FOREIGN KEY (org_id, spot_id) "
                + "REFERENCES sp_spot (org_id, spot_id) "
                + "PRIMARY KEY (org_id, spot_id, disp_order)" + ");");

        // マスタテーブル スポットタイムマシン写真
        db.execSQL("CREATE TABLE IF NOT EXISTS sp_spot_oldtime_image ("
                + "org_id TEXT NOT NULL, " + "spot_id TEXT NOT NULL, "
                + "disp_order INTEGER NOT NULL, " + "title TEXT, "
                + "note TEXT, " + "image_url TEXT NOT NULL, "
                + "detail_year INTEGER NOT NULL, "
                + "update_date TEXT NOT NULL, "
                + "FOREIGN KEY (org_id, spot_id) "
                + "REFERENCES sp_spot (org_id, spot_id) "
                + "PRIMARY KEY (org_id, spot_id, disp_order)" + ");");

        // スポットカテゴリ
        db.execSQL("CREATE TABLE IF NOT EXISTS sp_category ("
                + "category_code TEXT NOT NULL, " + "name TEXT NOT NULL,"
                + " hierarchy TEXT NOT NULL,"
                + " category_class_id TEXT NOT NULL,"
                + " disp_order TEXT NOT NULL,"
                + " icon_image_url TEXT,"
                + " text_color TEXT,"
                + " back_color TEXT,"
                + " update_date TEXT NOT NULL,"
                + " PRIMARY KEY (category_code)" + ");");

        // スポットスポットカテゴリ中間
        db.execSQL("CREATE TABLE IF NOT EXISTS sp_rel_spot_spotcategory ("
                + "org_id TEXT NOT NULL, " + "spot_id TEXT NOT NULL,"
                + " category_code TEXT NOT NULL,"
                + " update_date TEXT NOT NULL,"
                + " FOREIGN KEY (org_id, spot_id)"
                + " REFERENCES SP_SPOT (org_id, spot_id) "
                + "PRIMARY KEY (org_id, spot_id, category_code)"
                + ");");

        // ポイント
        db.execSQL("CREATE TABLE IF NOT EXISTS point_detail ("
                + "date TEXT, " + "name TEXT, "
                + "change_point INTEGER, " + "balance INTEGER" + ");");

        if (Log.isLoggable(LOG_TAG, Log.INFO)) {
            LogWrapper.i(LOG_TAG, "Database create end." + " database=["
                    + databaseName + "]");
        }
    }

    /**
     * Runs in the same wrapping transaction as onCreate, so a failure in any update undoes all
     * earlier ones and the version is not bumped; the next open then retries the whole migration.
     * With DB_VERSION at 2 and a new file going to onCreate instead, oldVersion here can only be
     * 1, the one case handled.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogWrapper.d(LOG_TAG, "DB Update from:"+oldVersion+" to:"+newVersion);

        // The old ids ("01", "02", "03") and the new ids ("1", "2", "3") share no value, so no
        // mapping's output is matched by a later mapping's filter. For example, an organization
        // row "03" becomes "2", and the later "02" pass does not touch it.
        if (oldVersion == 1) {
            // org_id 01 は 1 、03 は 2、02 は 3 になるように更新。
            String NEW_ORG_ID = "1";
            // These two locals feed every "01" call below; the "03" and "02" mappings are written
            // as literals.
            String OLD_ORG_ID = "01";


            LogWrapper.d(LOG_TAG, "ArContentDao");
            // Each call builds a fresh DAO and updates the rows of the table that DAO handles. A
            // table with no "01" rows is not an error: the count is only logged and the next call
            // runs.
            updateOrgId(new ArBillboardMovieDao(), db, OLD_ORG_ID, NEW_ORG_ID);
            updateOrgId(new ArBillboardMovieManageDao(), db, OLD_ORG_ID, NEW_ORG_ID);
            updateOrgId(new ArContentDao(), db, OLD_ORG_ID, NEW_ORG_ID);
            updateOrgId(new ArPictureOneDao(), db, OLD_ORG_ID, NEW_ORG_ID);

            LogWrapper.d(LOG_TAG, "PresentDao");
            // Organization "01" is renamed only in the last group of this block, so until then
            // rows with org_id "1" refer to an organization row that has no "1".
            updateOrgId(new PointSettingDao(), db, OLD_ORG_ID, NEW_ORG_ID);
            updateOrgId(new PresentDao(), db, OLD_ORG_ID, NEW_ORG_ID);
            updateOrgId(new PresentSetDao(), db, OLD_ORG_ID, NEW_ORG_ID);

            LogWrapper.d(LOG_TAG, "SpotDao");
            updateOrgId(new RelSpotCategoryDao(), db, OLD_ORG_ID, NEW_ORG_ID);
            updateOrgId(new SpotDao(), db, OLD_ORG_ID, NEW_ORG_ID);
            // Runs after the SpotDao rename, so its filter on NEW_ORG_ID also catches the rows
            // just changed from "01". Placed before the rename, it would match only rows that
            // already held "1". It overwrites update_date with a fixed early timestamp for every
            // spot row of organization "1", including rows that held "1" before the migration.
            updateLastUpdate(new SpotDao(), db, NEW_ORG_ID);
            updateOrgId(new SpotImageDao(), db, OLD_ORG_ID, NEW_ORG_ID);
            // Same pairing for spot images: rename first, then reset update_date on organization
            // "1". Time-machine images on the next line are renamed but keep their update_date.
            updateLastUpdate(new SpotImageDao(), db, NEW_ORG_ID);
            updateOrgId(new TimeMachineDao(), db, OLD_ORG_ID, NEW_ORG_ID);

            LogWrapper.d(LOG_TAG, "CheckPointDao");
            updateOrgId(new CheckPointDao(), db, OLD_ORG_ID, NEW_ORG_ID);
            updateOrgId(new CourseDao(), db, OLD_ORG_ID, NEW_ORG_ID);

            LogWrapper.d(LOG_TAG, "PhotoFrameDao");
            // Organization and photo-frame rows are remapped for "01", "03" and "02".
            updateOrgId(new OrganizationDao(), db, OLD_ORG_ID, NEW_ORG_ID);
            // Each mapping is applied to OrganizationDao and then to PhotoFrameDao. The tables
            // renamed above this group take only the "01" mapping, so their "02" and "03" rows
            // keep those values.
            updateOrgId(new PhotoFrameDao(), db, OLD_ORG_ID, NEW_ORG_ID);
            // Example for an organization table holding "01", "02" and "03": after the first
            // rename it holds "1", "02", "03"; after this call "1", "02", "2"; after the "02" call
            // "1", "3", "2".
            updateOrgId(new OrganizationDao(), db, "03", "2");
            updateOrgId(new PhotoFrameDao(), db, "03", "2");
            updateOrgId(new OrganizationDao(), db, "02", "3");
            updateOrgId(new PhotoFrameDao(), db, "02", "3");

        }
    }


    /**
     * org_id 更新
     * @param targetDao 対象Dao
     * @param db DB
     * @param oldOrgId 旧ID
     * @param newOrgId 新ID
     */
    private void updateOrgId(Dao targetDao, SQLiteDatabase db, String oldOrgId, String newOrgId) {
        // A null DAO is skipped without error; every caller in this class passes a newly
        // constructed one.
        if (targetDao != null) {
            // The values carry only org_id, so only that column is rewritten, and update_date and
            // the other columns of each matched row keep their values.
            ContentValues cv = new ContentValues();
            cv.put("org_id", newOrgId);
            // Dao.update receives one column name and one old value to match it, the same shape
            // updateLastUpdate uses with the new id.
            String[] key = {"org_id"};
            String[] value = {oldOrgId};
            // The int result is only logged, so a table with no matching rows does not stop the
            // migration.
            int res = targetDao.update(db, cv, key, value);
            LogWrapper.d(LOG_TAG, "count:"+res);
        }
    }

    /**
     * update_date を 過去に
     * @param targetDao 対象Dao
     * @param db DB
     * @param newOrgId 新ID
     */
    private void updateLastUpdate(Dao targetDao, SQLiteDatabase db, String newOrgId) {
        // Follows the same update path as updateOrgId but writes update_date. Here the match value
        // is the new id, so for a given table it must run after that table's rename.
        if (targetDao != null) {
            ContentValues cv = new ContentValues();
            // update_date is declared TEXT NOT NULL in every master table, so a non-null string
            // literal is written.
            cv.put("update_date", "2012-01-01 00:00:00");
            String[] key = {"org_id"};
            String[] value = {newOrgId};
            int res = targetDao.update(db, cv, key, value);
            LogWrapper.d(LOG_TAG, "count:"+res);
        }
    }

}
