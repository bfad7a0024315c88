/*
 * Keeps rows of the StampCheck table that each pair a course_id with a checkpoint_id and an update
 * time. insert adds one such row. selectForCheckpointIdList returns only the checkpoint_id values
 * of the rows that match the WHERE fragment built by the inherited createWhere, sorted by
 * checkpoint_id.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.stamp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;

/**
 * スタンプチェック用Dao
 *
 */
public class StampCheckDao extends Dao {
	/** テーブル名 */
	public static String TABLE_NAME = "StampCheck";
	
	/** コースID */
	public static final String KEY_COURSE_ID = "course_id";
	/** チェックポイントID */
	public static final String KEY_CHECKPOINT_ID = "checkpoint_id";

	/** 表示対象更新日時 */
	public static final String KEY_UPDATE_DATE = "update_date";
	
	/** テーブルの全て取得するSelect文 */
	private static String SELECT_SQL = "SELECT * FROM " + TABLE_NAME;
        /** Insert文 */
    private static String INSERT =
                        "INSERT INTO " + TABLE_NAME + " (org_id, course_id, checkpoint_id, update_date ) VALUES" +
                        "(?, ?, ?, ?)";
	
	/**
	 * コンストラクタ
	 */
	public StampCheckDao() {
        super(TABLE_NAME, new String[] { KEY_COURSE_ID, KEY_CHECKPOINT_ID });
	}
	
	/**
         * チェックポイントIDの昇順で、チェックポイントIDを全て取得する<br>
	 * TABLE_NAMEテーブルから、チェックポイントIDを取得する。
	 * 
	 * @param dataBase SQLiteDatabase
	 * @param columns String[] カラム
	 * @param columnValues String[] カラムの値
         * @return List<チェックポイントID>
	 */
    public List<String> selectForCheckpointIdList(final SQLiteDatabase dataBase, final String[] columns, final String[] columnValues) {
		// columnValues are passed to rawQuery as selection arguments, so they must match the
		// placeholders built from columns in count and order. The ORDER BY uses KEY_CHECKPOINT_ID,
		// so the sort column always matches the column being read.
		String selectString = SELECT_SQL;

		//Where作成
		selectString += createWhere(columns);
		//チェックポイントIDの昇順でSort
		selectString += " ORDER BY " + KEY_CHECKPOINT_ID; 

		List<String> resultList = new ArrayList<String>();

		//SQLite 検索を実行し、カーソルを取得。
		Cursor c = dataBase.rawQuery(selectString, columnValues);
		//カーソル先頭に移動
		c.moveToFirst();
		//データの個数分、繰り返し
		int count = c.getCount();
		// Runs once per matching row and collects only checkpoint_id; other columns are ignored,
		// and an empty result gives an empty list.
		for(int i = 0; i < count; i++) {
			//カラムIDを取得して、カーソルから値を取得して、それをリストに追加する。
			//チェックポイントID
			int columnId = c.getColumnIndex(KEY_CHECKPOINT_ID);
                    String resultData = c.getString(columnId);
			resultList.add(resultData);
			//次のカーソルに移動
			c.moveToNext();
		}
		//カーソルのリソース解放
		c.close();
		return resultList;
    }
    
        /**
         * スタンプチェックのデータを登録する。org_idには常に"1"を登録する。
         */
        public void insert(final SQLiteDatabase dataBase, final String orgId,
                        final String courseId, final String checkpointId, final String lastUpdate) {
		// Statementの作成
            SQLiteStatement insertStmt = dataBase.compileStatement(INSERT);
		int columnId = 0;
            // Binds the four INSERT columns in order, with org_id fixed to "1". courseId,
            // checkpointId and lastUpdate must be non-null, because bindString throws on null.
            insertStmt.bindString(++columnId, "1");
            insertStmt.bindString(++columnId, courseId);
            insertStmt.bindString(++columnId, checkpointId);
            insertStmt.bindString(++columnId, lastUpdate);
		// 発行(実行)
		insertStmt.execute();
		// stmtの破棄
		insertStmt.close();
	}
	
}
