/*
 * Stores walk-rally course rows in wr_walkrally_course and reads them back as CourseData, keyed by
 * course_id alone. select adds the inherited createWhere fragment and ORDER BY disp_order, then
 * copies every column of each cursor row into a new CourseData. Writes come in two pairs:
 * insertForList and updateForList touch only the summary columns of a course list, while insert
 * and update also write the ledger, note, map and stamp-frame columns of a course detail. Each
 * write binds fields by position, so the bind sequence must follow the column list of its SQL
 * string exactly.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.stamp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CourseData;

/**
 * コースDB用Dao
 *
 */
public class CourseDao extends Dao {
	/** テーブル名 */
	public static String TABLE_NAME = "wr_walkrally_course";
	/** コースID */
	public static final String KEY_COURSE_ID = "course_id";
	/** 表示対象更新日時 */
	public static final String KEY_UPDATE_DATE = "update_date";
	/**
	 * スタンプ枠
	 */
	public static final String KEY_STAMP_FRAME= "stamp_frame";
	/**
	 * 画像URL
	 * 
	 */
	public static final String KEY_IMAGE_URL = "image_url";
	/**
	 * 台帳画像URL
	 * 
	 */
	public static final String KEY_LEDGER_IMAGE_URL = "ledger_image_url";
	
	

	/** テーブルの全て取得するSelect文 */
	private static String SELECT = "SELECT * FROM " + TABLE_NAME;
	
	/** コース一覧用INSERT文 */
	private static String INSERT_LIST =
		"INSERT INTO " + TABLE_NAME + " (org_id, course_id, disp_order, name, summary, image_url, " +
		"disclosure_date_from, disclosure_date_to, update_date ) " +
		"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
	/** コース一覧用UPDATE文 */
	private static String UPDATE_LIST =
		"UPDATE " + TABLE_NAME + " SET disp_order = ?, name = ?, " +
		"summary = ?, image_url = ?, disclosure_date_from = ?, disclosure_date_to = ?, " +
		"update_date = ? WHERE course_id = ?";
	
	/** Insert文 */
	private static String INSERT =
			"INSERT INTO " + TABLE_NAME + " (org_id, course_id, disp_order, name, summary, image_url, " +
			"disclosure_date_from, disclosure_date_to, ledger_text_color_name, note, course_type, " +
			"course_map_image, ledge_text_color_note, ledger_image_url, stamp_frame, ledger_pattern, " +
			"update_date ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
	/** Update文 */
	private static String UPDATE =
			"UPDATE " + TABLE_NAME + " SET disp_order = ?, name = ?, " +
			"summary = ?, disclosure_date_from = ?, disclosure_date_to = ?, ledger_text_color_name = ?, " +
			"note = ?, course_type = ?, course_map_image = ?, ledge_text_color_note = ?, " +
			"ledger_image_url = ?, stamp_frame = ?, ledger_pattern = ?, " +
			"update_date = ? WHERE course_id = ?";
	
	/**
	 * コンストラクタ
	 */
	public CourseDao() {
		// Only course_id is passed as the key, which matches both UPDATE statements, since each
		// filters on course_id alone.
		super(TABLE_NAME, new String[]{KEY_COURSE_ID});
	}
	
	/**
	 * 表示順の昇順で、コース情報を全て取得する。<br>
	 * TABLE_NAMEテーブルから、コース情報を取得する。
	 * 
	 * @param dataBase SQLiteDatabase
	 * @param columns String[] カラム
	 * @param columnValues String[] カラムの値
	 * @return List<CourseData>
	 */
    public List<CourseData> select(final SQLiteDatabase dataBase, final String[] columns, final String[] columnValues) {
		// columnValues are passed to rawQuery as selection arguments, so their count and order
		// must match the placeholders that createWhere produces for columns.
		String selectString = SELECT;

		//Where作成
        selectString += createWhere(columns);
        //表示順の昇順でSort
		selectString += " ORDER BY disp_order"; 

		List<CourseData> resultList = new ArrayList<CourseData>();

		//SQLite 検索を実行し、カーソルを取得。
		Cursor c = dataBase.rawQuery(selectString, columnValues);
		//カーソル先頭に移動
		c.moveToFirst();
		//データの個数分、繰り返し
		int count = c.getCount();
		// Iterates getCount times, advancing with moveToNext; a query with no matching rows
		// returns an empty list.
		for(int i = 0; i < count; i++) {
			CourseData resultData = new CourseData();
			//カラムIDを取得して、カーソルから値を取得して、それをオブジェクトに代入する。
			//コースID
			int columnId = c.getColumnIndex(KEY_COURSE_ID);
			resultData.course_id = c.getString(columnId);
			//表示順
			columnId = c.getColumnIndex("disp_order");
			// disp_order is read as a long and narrowed to int; a stored value outside the int
			// range would wrap, for example 2147483648 becomes -2147483648.
			resultData.disp_order = (int) c.getLong(columnId);
			//コース名
			columnId = c.getColumnIndex("name");
			// Several column names differ from their CourseData fields: name maps to title,
			// image_url to thumb_image, ledger_image_url to back_image and ledger_pattern to
			// sheet_type. The write methods use the same pairings in reverse.
			resultData.title = c.getString(columnId);
			//概要
			columnId = c.getColumnIndex("summary");
			resultData.summary = c.getString(columnId);
			//画像URL
			columnId = c.getColumnIndex(KEY_IMAGE_URL);
			resultData.thumb_image = c.getString(columnId);
			//公開日時（開始）
			columnId = c.getColumnIndex("disclosure_date_from");
			resultData.valid_start = c.getString(columnId);
			//公開日時（終了）
			columnId = c.getColumnIndex("disclosure_date_to");
			resultData.valid_end = c.getString(columnId);

			//台帳テキストカラー
			columnId = c.getColumnIndex("ledger_text_color_name");
	        // ledger_text_color_name fills title_color and ledge_text_color_note fills note_color;
	        // every SQL string in this class uses these exact column names.
	        resultData.title_color = c.getString(columnId);
	        //特記事項
	        columnId = c.getColumnIndex("note");
	        resultData.note = c.getString(columnId);
	        //コース種類
	        columnId = c.getColumnIndex("course_type");
	        resultData.course_type = c.getInt(columnId);
	        //コースMAP画像
	        columnId = c.getColumnIndex("course_map_image");
	        resultData.course_map_image = c.getString(columnId);
	        //特記事項カラーコード
	        columnId = c.getColumnIndex("ledge_text_color_note");
	        resultData.note_color = c.getString(columnId);
	        //台帳画像URL
	        columnId = c.getColumnIndex(KEY_LEDGER_IMAGE_URL);
	        resultData.back_image = c.getString(columnId);
	        //スタンプ枠
	        columnId = c.getColumnIndex(KEY_STAMP_FRAME);
	        resultData.stamp_frame = c.getString(columnId);
	        //台帳パターン
	        columnId = c.getColumnIndex("ledger_pattern");
	        resultData.sheet_type = c.getInt(columnId);
			
	        //表示対象更新日時
	        columnId = c.getColumnIndex(KEY_UPDATE_DATE);
	        resultData.update_date = c.getString(columnId);

			resultList.add(resultData);
			//次のカーソルに移動
			c.moveToNext();
		}
		//カーソルのリソース解放
		c.close();
		return resultList;
    }

    /**
	 * コースデータを登録する。（スタンプラリー一覧取得用）
	 * 
	 * @param dataBase SQLiteDatabase
	 * @param data コースデータ
	 */
    public void insertForList(final SQLiteDatabase dataBase, final CourseData data) {
		// Statementの作成
		SQLiteStatement insertStmt = dataBase.compileStatement(INSERT_LIST);
		int columnId = 0;
		// INSERT_LIST has nine placeholders: org_id fixed to "1", then course_id and the list
		// fields. The note, type, map, ledger, stamp-frame and pattern columns are not included,
		// so a row inserted here holds only what the table supplies for them until insert or
		// update writes them.
		insertStmt.bindString(++columnId, "1");
		insertStmt.bindString(++columnId, data.course_id);
		// bindLongの他にも型ごとにメソッドあり
		insertStmt.bindLong(++columnId, data.disp_order);
		// title, summary, thumb_image, valid_start, valid_end and update_date must be non-null,
		// because bindString throws on null.
		insertStmt.bindString(++columnId, data.title);
		insertStmt.bindString(++columnId, data.summary);
		insertStmt.bindString(++columnId, data.thumb_image);
		insertStmt.bindString(++columnId, data.valid_start);
		insertStmt.bindString(++columnId, data.valid_end);
		insertStmt.bindString(++columnId, data.update_date);
		// 発行(実行)
		insertStmt.execute();
		// stmtの破棄
		insertStmt.close();
		return;
    }
	
	/**
	 * コースデータを更新する。（スタンプラリー一覧取得用）
	 * 
	 * @param dataBase SQLiteDatabase
	 * @param data CourseData コースデータ
	 */
    public void updateForList(final SQLiteDatabase dataBase, final CourseData data) {
		// Statementの作成
		SQLiteStatement updateStmt = dataBase.compileStatement(UPDATE_LIST);
		int columnId = 0;
		// Positions 1 to 7 follow the SET list of UPDATE_LIST, and course_id at 8 fills the WHERE
		// clause; the detail-only columns keep their stored values.
		updateStmt.bindLong(++columnId, data.disp_order);
		updateStmt.bindString(++columnId, data.title);
		updateStmt.bindString(++columnId, data.summary);
		updateStmt.bindString(++columnId, data.thumb_image);
		updateStmt.bindString(++columnId, data.valid_start);
		updateStmt.bindString(++columnId, data.valid_end);
		updateStmt.bindString(++columnId, data.update_date);
		updateStmt.bindString(++columnId, data.course_id);
		// 発行(実行)
		// 構文にミスがあったりすると、例外が発生する
		updateStmt.execute();
		// stmtの破棄
		updateStmt.close();

		return;
    }
	
    
    /**
	 * コースデータを登録する。（スタンプラリー詳細取得用）
	 * 
	 * @param dataBase SQLiteDatabase
	 * @param data コースデータ
	 */
    public void insert(final SQLiteDatabase dataBase, final CourseData data) {
		// Statementの作成
		SQLiteStatement insertStmt = dataBase.compileStatement(INSERT);
		int columnId = 0;
		// Seventeen placeholders in INSERT order; disp_order at 3, course_type at 11 and
		// ledger_pattern (sheet_type) at 16 are bound as longs, and all other values are bound as
		// strings, so those string fields must be non-null.
		insertStmt.bindString(++columnId, "1");
		insertStmt.bindString(++columnId, data.course_id);
		// bindLongの他にも型ごとにメソッドあり
		insertStmt.bindLong(++columnId, data.disp_order);
		insertStmt.bindString(++columnId, data.title);
		insertStmt.bindString(++columnId, data.summary);
		insertStmt.bindString(++columnId, data.thumb_image);
		insertStmt.bindString(++columnId, data.valid_start);
		insertStmt.bindString(++columnId, data.valid_end);
		insertStmt.bindString(++columnId, data.title_color);
		insertStmt.bindString(++columnId, data.note);
		insertStmt.bindLong(++columnId, data.course_type);
		insertStmt.bindString(++columnId, data.course_map_image);
		insertStmt.bindString(++columnId, data.note_color);
		insertStmt.bindString(++columnId, data.back_image);
		insertStmt.bindString(++columnId, data.stamp_frame);
		insertStmt.bindLong(++columnId, data.sheet_type);
		insertStmt.bindString(++columnId, data.update_date);
		// 発行(実行)
		insertStmt.execute();
		// stmtの破棄
		insertStmt.close();
		return;
    }
	
	/**
	 * コースデータを更新する。（スタンプラリー詳細取得用）
	 * 
	 * @param dataBase SQLiteDatabase
	 * @param data CourseData コースデータ
	 */
    public void update(final SQLiteDatabase dataBase, final CourseData data) {
		// Statementの作成
		SQLiteStatement updateStmt = dataBase.compileStatement(UPDATE);
		int columnId = 0;
		// The SET list of UPDATE has no image_url, so thumb_image is not bound and image_url keeps
		// its stored value. Positions 1 to 14 follow the SET list, and course_id at 15 fills the
		// WHERE clause.
		updateStmt.bindLong(++columnId, data.disp_order);
		updateStmt.bindString(++columnId, data.title);
		updateStmt.bindString(++columnId, data.summary);
		updateStmt.bindString(++columnId, data.valid_start);
		updateStmt.bindString(++columnId, data.valid_end);
		updateStmt.bindString(++columnId, data.title_color);
		updateStmt.bindString(++columnId, data.note);
		updateStmt.bindLong(++columnId, data.course_type);
		updateStmt.bindString(++columnId, data.course_map_image);
		updateStmt.bindString(++columnId, data.note_color);
		updateStmt.bindString(++columnId, data.back_image);
		updateStmt.bindString(++columnId, data.stamp_frame);
		updateStmt.bindLong(++columnId, data.sheet_type);
		updateStmt.bindString(++columnId, data.update_date);
		updateStmt.bindString(++columnId, data.course_id);
		// 発行(実行)
		// 構文にミスがあったりすると、例外が発生する
		updateStmt.execute();
		// stmtの破棄
		updateStmt.close();

		return;
    }
}
