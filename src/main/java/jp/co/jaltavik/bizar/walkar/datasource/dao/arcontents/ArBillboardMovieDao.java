/*
 * Maps rows of the billboard movie table to BillboardMovie objects and back, using the Dao base
 * class for the table name, key-based WHERE text and row counting. select builds a SELECT with
 * optional key filters and walks the cursor into a list. insert writes a new row with org_id fixed
 * to "1". update rewrites every column except org_id and content_id for the row whose content_id
 * matches. Callers supply an open SQLiteDatabase and control any transaction around these calls.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.BillboardMovie;

/**
 * 立て看板動画コンテンツテーブル操作DAO.
 *
 */
public class ArBillboardMovieDao extends Dao {
    
    /** テーブル名 */
    public static String TABLE_NAME = "m_ar_billboard_mov_info";

    /** content_id. */
    public static final String KEY_CONTENT_ID = "content_id";
    
    /** sound_file. */
    public static final String KEY_SOUND_FILE = "sound_file";

    /** update_date. */
    public static final String KEY_UPDATE_DATE = "update_date";

    /** 動画情報リスト取得SQL. */
    private static String SELECT = "SELECT * FROM "
                                    + ArBillboardMovieDao.TABLE_NAME;

    /** 動画情報リスト登録SQL. */
    private static String INSERT = "INSERT INTO " + ArBillboardMovieDao.TABLE_NAME
                                    + " (org_id, content_id, movie_hv, width, height, movie_fps, max_frame"
                                    + ", sound_file, scale, offset_x, offset_y, offset_z" 
                                    + ", rotate_x, rotate_y, rotate_z, loop_on, update_date )"
                                    + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /** 動画情報リスト更新SQL. */
    private static String UPDATE = "UPDATE " + ArBillboardMovieDao.TABLE_NAME
                                    + " SET movie_hv = ?, width = ?, height = ?, movie_fps = ?, max_frame = ?" 
                                    + ", sound_file = ?, scale = ?, offset_x = ?, offset_y = ?" 
                                    + ", offset_z = ?, rotate_x = ?, rotate_y = ?, rotate_z = ?, loop_on = ?"
                                    + ", update_date = ?"
                                    + " WHERE content_id = ?";

    /**
     * content_id is the only key, so the inherited count SQL becomes SELECT COUNT(content_id) FROM
     * m_ar_billboard_mov_info.
     */
    public ArBillboardMovieDao() {
        super(TABLE_NAME, new String[] { KEY_CONTENT_ID });
    }

    /**
     * 立て看板動画情報を取得.
     *
     * @param db DBオブジェクト
     * @param keyColumns プライマリーキー名配列
     * @param keyValues プライマリーキーValue配列
     * @return 動画情報List
     */
    public List<BillboardMovie> select(SQLiteDatabase db, String[] keyColumns,
            String[] keyValues) {
        String selectSql = SELECT;
        // createWhere adds one placeholder per key column, so keyValues must match keyColumns in
        // length and order. For keyColumns {"content_id"} the SQL is SELECT * FROM
        // m_ar_billboard_mov_info WHERE content_id = ?. Null keyColumns adds no WHERE and selects
        // every row.
        selectSql += createWhere(keyColumns);    
        List<BillboardMovie> list = new ArrayList<BillboardMovie>();
        Cursor c = db.rawQuery(selectSql, keyValues);
        // moveToFirst positions the cursor on the first row. An empty result gives count 0, so the
        // loop never reads a column.
        c.moveToFirst();    
        int count = c.getCount();
        
        for (int i = 0; i < count; i++) {
            BillboardMovie wd = new BillboardMovie();
            // Several column names differ from field names: content_id fills contents_id,
            // movie_fps fills fps, sound_file fills sound_url and loop_on fills loop_flag.
            wd.contents_id = c.getString(c.getColumnIndex(KEY_CONTENT_ID));
            wd.movie_hv = c.getInt(c.getColumnIndex("movie_hv"));
            wd.width = c.getInt(c.getColumnIndex("width"));
            wd.height = c.getInt(c.getColumnIndex("height"));
            wd.fps = c.getInt(c.getColumnIndex("movie_fps"));
            wd.max_frame = c.getInt(c.getColumnIndex("max_frame"));
            wd.sound_url = c.getString(c.getColumnIndex(KEY_SOUND_FILE));
            wd.scale = c.getFloat(c.getColumnIndex("scale"));
            wd.offset_x = c.getFloat(c.getColumnIndex("offset_x"));
            wd.offset_y = c.getFloat(c.getColumnIndex("offset_y"));
            wd.offset_z = c.getFloat(c.getColumnIndex("offset_z"));
            wd.rotate_x = c.getFloat(c.getColumnIndex("rotate_x"));
            wd.rotate_y = c.getFloat(c.getColumnIndex("rotate_y"));
            wd.rotate_z = c.getFloat(c.getColumnIndex("rotate_z"));
            wd.loop_flag = c.getInt(c.getColumnIndex("loop_on"));
            wd.update_date = c.getString(c.getColumnIndex(KEY_UPDATE_DATE));

            list.add(wd);
            
            // Each pass reads the current row and then advances; count bounds the loop, so the
            // return value of moveToNext is not needed.
            c.moveToNext();
        }
        
        c.close();
        
        return list;
    }
    
    /**
     * 立て看板動画情報登録.
     *
     * @param db DBオブジェクト
     * @param wd 立て看板動画情報
     */
    public void insert(SQLiteDatabase db, BillboardMovie wd) {
        // The statement is compiled on each call. Placeholders are numbered from 1 by
        // pre-incrementing i, so the bind order must match the seventeen columns listed in INSERT.
        SQLiteStatement insertStmt = db.compileStatement(INSERT);
        int i = 0;
        
        insertStmt.bindString(++i, "1"); //org_id;
        insertStmt.bindString(++i, wd.contents_id);
        insertStmt.bindLong(++i, wd.movie_hv);
        insertStmt.bindLong(++i, wd.width);
        insertStmt.bindLong(++i, wd.height);
        insertStmt.bindLong(++i, wd.fps);
        insertStmt.bindLong(++i, wd.max_frame);
        // Android's bindString throws IllegalArgumentException on null, so contents_id, sound_url
        // and update_date must be non-null before insert.
        insertStmt.bindString(++i, wd.sound_url);
        insertStmt.bindDouble(++i, wd.scale);
        insertStmt.bindDouble(++i, wd.offset_x);
        insertStmt.bindDouble(++i, wd.offset_y);
        insertStmt.bindDouble(++i, wd.offset_z);
        insertStmt.bindDouble(++i, wd.rotate_x);
        insertStmt.bindDouble(++i, wd.rotate_y);
        insertStmt.bindDouble(++i, wd.rotate_z);
        insertStmt.bindLong(++i, wd.loop_flag);
        insertStmt.bindString(++i, wd.update_date);

        insertStmt.execute();
        insertStmt.close();
        
    }
    
    /**
     * 立て看板動画情報更新.
     *
     * @param db DBオブジェクト
     * @param wd 立て看板動画情報
     */
    public void update(SQLiteDatabase db,BillboardMovie wd) {
        
        // Binds the fifteen SET values in the order of the UPDATE text, then contents_id as the
        // sixteenth value for the WHERE clause. A content_id with no matching row updates nothing
        // and raises no error.
        SQLiteStatement updateStmt = db.compileStatement(UPDATE);
        int i = 0;
        
        updateStmt.bindLong(++i, wd.movie_hv);
        updateStmt.bindLong(++i, wd.width);
        updateStmt.bindLong(++i, wd.height);
        updateStmt.bindLong(++i, wd.fps);
        updateStmt.bindLong(++i, wd.max_frame);
        updateStmt.bindString(++i, wd.sound_url);
        updateStmt.bindDouble(++i, wd.scale);
        updateStmt.bindDouble(++i, wd.offset_x);
        updateStmt.bindDouble(++i, wd.offset_y);
        updateStmt.bindDouble(++i, wd.offset_z);
        updateStmt.bindDouble(++i, wd.rotate_x);
        updateStmt.bindDouble(++i, wd.rotate_y);
        updateStmt.bindDouble(++i, wd.rotate_z);
        updateStmt.bindLong(++i, wd.loop_flag);
        updateStmt.bindString(++i, wd.update_date);
        updateStmt.bindString(++i, wd.contents_id);
        
        updateStmt.execute();
        updateStmt.close();
    }
}
