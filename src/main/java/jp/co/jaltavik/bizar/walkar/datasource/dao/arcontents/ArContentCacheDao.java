/*
 * Keeps a cache list of content ids with their update dates in m_ar_marker_info_cache. select
 * returns entries filtered by optional keys and ordered by update_date ascending. insert adds a
 * row with org_id fixed to "1". The caller supplies the open database.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;

/**
 *
 *  コンテンツ管理テーブル操作DAO.
 *
 */
public class ArContentCacheDao extends Dao {

    /** テーブル名 */
    public static String TABLE_NAME = "m_ar_marker_info_cache";

    /** content_id. */
    public static final String KEY_CONTENT_ID = "content_id";

    /** コンテンツ取得SQL. */
    private static String SELECT = "SELECT * FROM "
                                    + ArContentCacheDao.TABLE_NAME;
    
    /** コンテンツ登録SQL. */
    private static String INSERT = "INSERT INTO " + ArContentCacheDao.TABLE_NAME
                                    + " (org_id, content_id, update_date )"
                                    + " VALUES(?, ?, ?)";
    
    public ArContentCacheDao() {
        // With content_id as the only key, the inherited count runs SELECT COUNT(content_id) FROM
        // m_ar_marker_info_cache plus any key filter.
        super(TABLE_NAME, new String[] { KEY_CONTENT_ID });
    }


    /**
     * コンテンツを更新日順に取得.
     *
     * @param db DBオブジェクト
     * @param keyColumns プライマリーキー名配列
     * @param keyValues プライマリーキーValue配列
     * @return コンテンツ情報List
     */
    public List<ArContentsData> select(SQLiteDatabase db, String[] keyColumns,
            String[] keyValues) {
        String selectSql = SELECT;
        selectSql += createWhere(keyColumns);
        // ORDER BY is appended after the WHERE text, so filtered results are still ordered. With
        // no direction given, rows come back ascending by the stored update_date values.
        selectSql += " ORDER BY update_date";
        List<ArContentsData> list = new ArrayList<ArContentsData>();
        Cursor c = db.rawQuery(selectSql, keyValues);
        // An empty cursor gives count 0 and returns an empty list.
        c.moveToFirst();    
        int count = c.getCount();
        
        for (int i = 0; i < count; i++) {
            ArContentsData wd = new ArContentsData();
            wd.contents_id = c.getString(c.getColumnIndex(ArContentCacheDao.KEY_CONTENT_ID));
            wd.update_date = c.getString(c.getColumnIndex("update_date"));
            list.add(wd);
            c.moveToNext();
        }   
        c.close();
        
        return list;
    }
    
    /**
     * 追加.
     *
     * @param db DBオブジェクト
     * @param contents コンテンツ情報
     */
    public void insert(SQLiteDatabase db, ArContentsData contents) {
        SQLiteStatement insertStmt = db.compileStatement(INSERT);
        int i = 0;
        
        // The three binds follow the INSERT column order; a null contents_id or update_date makes
        // bindString throw IllegalArgumentException.
        insertStmt.bindString(++i, "1"); //org_id;
        insertStmt.bindString(++i, contents.contents_id);
        insertStmt.bindString(++i, contents.update_date);

        insertStmt.execute();
        insertStmt.close();
    }
}
