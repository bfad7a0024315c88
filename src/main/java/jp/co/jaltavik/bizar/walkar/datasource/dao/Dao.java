package jp.co.jaltavik.bizar.walkar.datasource.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * DAOクラス.
 * 
 */
public class Dao {
    /* ログタグ */
    private static final String LOG_TAG = "Dao";
    
    /** テーブル名 */
    protected String tableName = "";
    
    /** プライマリーキー配列 */
    protected String[] primaryKeys = null;
    
    /** selectCount() SQL */
    protected String selectCountSql = "";
    
    public Dao(String tableName, String[] primaryKeys) {
        this.tableName = tableName;
        this.primaryKeys = primaryKeys;
        // Only the first key column is counted, so primaryKeys must hold at least one name or the
        // constructor throws.
        this.selectCountSql =
            "SELECT COUNT(" + primaryKeys[0] + ") FROM " + tableName;
        
    }

    /**
     * インクリメンタルWHERE文の生成.
     *
     * @param keyColumns プライマリーキー名配列
     * @return WHERE文
     */
    protected String createWhere(String[] keyColumns) {
        String where = "";

        // With null keyColumns, an empty string is returned and the query is unfiltered. An empty
        // array returns " WHERE" alone, which is invalid SQL.
        if (keyColumns != null) {
            where += " WHERE";
    
            // Each key gets one "?" placeholder, so keyValues must have the same length and order
            // as keyColumns.
            for (int i = 0; i < keyColumns.length; i++) {
                where += " " + keyColumns[i] + " = ?";
                // key項目に2つ以上ある場合は間に｢AND｣をつける
                if (i < keyColumns.length - 1) {
                    where += " AND"; 
                }
            }
        }
        return where;
    }
    

    /**
     * インクリメンタルWHERE文の生成(Value付き).
     *
     * @param keyColumns プライマリーキー名配列
     * @param keyValues プライマリーキーValue配列
     * @return WHERE文
     */
    protected String createWhereValue(String[] keyColumns, Object[] keyValues) {
        String where = "";
        
        // This returns text with no leading "WHERE", because SQLiteDatabase.update and delete add
        // that keyword themselves.
        if (keyColumns != null) {
            for (int i = 0; i < keyColumns.length; i++) {
                // Values are inlined into the SQL rather than bound. Strings are quoted with
                // single quotes doubled, for example O'Neil becomes 'O''Neil'. Integers are
                // written as they are.
                if (keyValues[i] instanceof String) {
                    // 文字列リテラル内のシングルクォートをエスケープ
                    where += " " + keyColumns[i] + " = '" + ((String) keyValues[i]).replace("'", "''") + "'";
                    
                } else if (keyValues[i] instanceof Integer || keyValues[i] instanceof Long) {
                    where += " " + keyColumns[i] + " = " + keyValues[i];
                    
                } else if (keyValues[i] == null) {
                    where += " " + keyColumns[i] + " IS NULL";
                    
                } else {
                    // Any other value type adds no condition, yet " AND" is still
                    // appended, so the WHERE text becomes malformed.
                    LogWrapper.e(LOG_TAG, "Illegal value instance. value=[" + keyValues[i]
                        + "]");
                }
                
                // key項目に2つ以上ある場合は間に｢AND｣をつける
                if (i < keyColumns.length - 1) {
                    where += " AND"; 
                }
            }
        }
        return where;
    }
    
    /**
     * カウント.
     *
     * @param db DBオブジェクト
     * @param keyColumns プライマリーキー名配列
     * @param keyValues プライマリーキーValue配列
     * @return カウント値
     */
    public int count(SQLiteDatabase db, String[] keyColumns, String[] keyValues) {
        String selectSql = selectCountSql;
        
        selectSql += createWhere(keyColumns);
        Cursor c = db.rawQuery(selectSql, keyValues);
        // COUNT always yields exactly one row, so moving to the last row lands on it.
        c.moveToLast();
        // The long result is narrowed to int.
        int ret = (int) c.getLong(0);
        c.close();
        
        return ret;
    }
    
    /**
     * 登録.
     *
     * @param db DBオブジェクト
     * @param values 値
     */
    public void insert(SQLiteDatabase db, ContentValues values) {
        db.insert(tableName, null, values);
    }

    /**
     * 更新.
     * 
     * @param db DBオブジェクト
     * @param values 値
     * @param keyColumns プライマリーキー名配列
     * @param keyValues プライマリーキーValue配列
     * @return 更新行数
     */
    public int update(SQLiteDatabase db, ContentValues values, String[] keyColumns, Object[] keyValues) {
        String where = createWhereValue(keyColumns, keyValues);
        
        return db.update(tableName, values, where, null);
    }

    /**
     * 削除.
     *
     * @param db DBオブジェクト
     * @param keyColumns プライマリーキー名配列
     * @param keyValues プライマリーキーValue配列
     */
    public void delete(SQLiteDatabase db, String[] keyColumns, Object[] keyValues) {
        String where = createWhereValue(keyColumns, keyValues);

        db.delete(tableName, where, null);
    }
}
