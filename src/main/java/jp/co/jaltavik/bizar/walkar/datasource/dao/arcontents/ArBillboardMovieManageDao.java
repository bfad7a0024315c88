/*
 * Reads and writes the image entries of a billboard movie, each identified by content_id together
 * with model_id. select turns each cursor row into a BillboardMovieManage. insert adds a row with
 * org_id fixed to "1". update changes file_url and update_date of the row that matches both ids.
 * The caller opens the database and owns any transaction.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.BillboardMovieManage;

/**
 * 立て看板動画管理テーブル操作DAO.
 *
 */
public class ArBillboardMovieManageDao extends Dao {
    
    /** テーブル名 */
    public static String TABLE_NAME = "m_ar_bizar_billboard_mov_picture";
    
    /** content_id. */
    public static final String KEY_CONTENT_ID = "content_id";

    /** model_id. */
    public static final String KEY_MODEL_ID = "model_id";

    /** file_url. */
    public static final String KEY_FILE_URL = "file_url";
    
    /** update_date. */
    public static final String KEY_UPDATE_DATE = "update_date";
        
    /** 立て看板動画カテゴリリスト取得SQL. */
    private static String SELECT = "SELECT * FROM "
                                    + ArBillboardMovieManageDao.TABLE_NAME;
    
    /** 立て看板動画カテゴリリスト登録SQL. */
    private static String INSERT = "INSERT INTO " + ArBillboardMovieManageDao.TABLE_NAME
                                    + " (org_id, content_id, model_id, file_url, update_date )"
                                    + " VALUES(?, ?, ?, ?, ?)";
    /** 立て看板動画カテゴリリスト更新SQL. */
    private static String UPDATE = "UPDATE " + ArBillboardMovieManageDao.TABLE_NAME
                                    + " SET file_url = ?, update_date = ?" 
                                    + " WHERE content_id = ? AND model_id = ?";

    public ArBillboardMovieManageDao() {
        // Only content_id is passed as a key, so the inherited count uses COUNT(content_id), while
        // update below matches on both content_id and model_id.
        super(TABLE_NAME, new String[] { KEY_CONTENT_ID });
    }
    
    /**
     * 立て看板動画カテゴリ情報リストを取得.
     *
     * @param db DBオブジェクト
     * @param keyColumns プライマリーキー名配列
     * @param keyValues プライマリーキーValue配列
     * @return 立て看板動画カテゴリ情報List
     */
    public List<BillboardMovieManage> select(SQLiteDatabase db, String[] keyColumns,
            String[] keyValues) {
        String selectSql = SELECT;
        // Key columns become "= ?" placeholders joined by AND. For {"content_id", "model_id"} the
        // text is WHERE content_id = ? AND model_id = ?, with keyValues bound in the same order;
        // null keyColumns returns all rows.
        selectSql += createWhere(keyColumns);    
        List<BillboardMovieManage> list = new ArrayList<BillboardMovieManage>();
        Cursor c = db.rawQuery(selectSql, keyValues);
        c.moveToFirst();    
        int count = c.getCount();
        
        for (int i = 0; i < count; i++) {
            BillboardMovieManage wd = new BillboardMovieManage();
            wd.contents_id = c.getString(c.getColumnIndex(KEY_CONTENT_ID));
            // model_id is read as an int into order_no, and file_url is read into image_object.
            wd.order_no = c.getInt(c.getColumnIndex(KEY_MODEL_ID));
            wd.image_object = c.getString(c.getColumnIndex(KEY_FILE_URL));
            wd.update_date = c.getString(c.getColumnIndex(KEY_UPDATE_DATE));

            list.add(wd);
            
            c.moveToNext();
        }
        
        c.close();
        
        return list;
    }
    
    /**
     * 立て看板動画カテゴリ情報登録.
     *
     * @param db DBオブジェクト
     * @param wd 立て看板動画カテゴリ情報
     */
    public void insert(SQLiteDatabase db, BillboardMovieManage wd) {
        SQLiteStatement insertStmt = db.compileStatement(INSERT);
        int i = 0;
        
        // Binds follow the INSERT column order: org_id, content_id, model_id from order_no,
        // file_url from image_object, then update_date; a null string field makes bindString
        // throw.
        insertStmt.bindString(++i, "1"); //org_id;
        insertStmt.bindString(++i, wd.contents_id);
        insertStmt.bindLong(++i, wd.order_no);
        insertStmt.bindString(++i, wd.image_object);
        insertStmt.bindString(++i, wd.update_date);

        insertStmt.execute();
        insertStmt.close();
    }
    
    /**
     * 立て看板動画カテゴリ情報更新.
     *
     * @param db DBオブジェクト
     * @param wd 立て看板動画カテゴリ情報
     */
    public void update(SQLiteDatabase db, BillboardMovieManage wd) {
        
        SQLiteStatement updateStmt = db.compileStatement(UPDATE);
        int i = 0;
        
        // The first two values fill SET and the last two fill WHERE, so any change to the UPDATE
        // text needs these binds reordered to match.
        updateStmt.bindString(++i, wd.image_object);
        updateStmt.bindString(++i, wd.update_date);
        updateStmt.bindString(++i, wd.contents_id);
        updateStmt.bindLong(++i, wd.order_no);
        
        updateStmt.execute();
        updateStmt.close();
    }
}
