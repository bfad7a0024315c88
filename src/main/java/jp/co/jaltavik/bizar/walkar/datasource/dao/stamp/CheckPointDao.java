/*
 * Reads and writes checkpoint rows of the wr_walkrally_checkpoint table and maps each row to a
 * CheckPointData. select adds the inherited createWhere fragment and ORDER BY route_order to a
 * SELECT, then copies each cursor row into a new CheckPointData, putting the coordinates in a
 * GpsInfomationData and the spot id in a SpotData. insert and update bind the same object fields
 * by position into precompiled statements, so each bind call must follow the column order of
 * INSERT or UPDATE. Rows are identified by the course_id and checkpoint_id pair, which is passed
 * to the base Dao.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.stamp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.common.GpsInfomationData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CheckPointData;

/**
 * チェックポイントDB用Dao
 *
 */
public class CheckPointDao extends Dao {
	/** テーブル名 */
	public static String TABLE_NAME = "wr_walkrally_checkpoint";
	/** コースID */
	public static final String KEY_COURSE_ID = "course_id";
	/** チェックポイントID */
	public static final String KEY_CHECKPOINT_ID = "checkpoint_id";
	/** スタンプ画像URL */
	public static final String KEY_STAMP_IMAGE_URL = "stamp_image_url";
	/** スポットID */
	public static final String KEY_SPOT_ID = "spot_id";
	/** 表示対象更新日時 */
	public static final String KEY_UPDATE_DATE = "update_date";
	
	/** テーブルの全て取得するSelect文 */
	private static String SELECT = "SELECT * FROM " + TABLE_NAME;
	/** Insert文 */
	private static String INSERT =
			"INSERT INTO " + TABLE_NAME + " (org_id, course_id, checkpoint_id, route_order, " +
			"checkpoint_type_id, stamp_image_url, lat, lon, gps_coverage, " +
			"content_id, spot_id, update_date ) VALUES" +
			"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	/** Update文 */
	private static String UPDATE =
			"UPDATE " + TABLE_NAME + " SET checkpoint_type_id = ?, stamp_image_url = ?, " +
			"lat = ?, lon = ?, gps_coverage = ?, content_id = ?, spot_id = ?, update_date = ? " +
			"WHERE course_id = ? AND checkpoint_id = ?";
	
	
	/**
	 * コンストラクタ
	 */
	public CheckPointDao() {
		// Passes the table name and the two-column key (course_id, checkpoint_id) to the base Dao;
		// UPDATE matches rows on the same pair.
		super(TABLE_NAME, new String[]{KEY_COURSE_ID, KEY_CHECKPOINT_ID});
	}
	
	/**
	 * ルート順の昇順でチェックポイント情報を取得する。
	 * 引数に指定されたデータベースのTABLE_NAMEテーブルから、指定された条件のデータを取得する。
	 * 
	 * @param dataBase SQLiteDatabase
	 * @param columns String[] カラム
	 * @param columnValues String[] カラムの値
	 * @return List<CheckPointData>
	 */
    public List<CheckPointData> select(final SQLiteDatabase dataBase, final String[] columns, final String[] columnValues) {
		// columnValues go to rawQuery as selection arguments, so their count and order must match
		// the placeholders in the fragment that createWhere builds from columns.
		String selectString = SELECT;

        //Where作成
        selectString += createWhere(columns);
        //ルート順の昇順でSort
		selectString += " ORDER BY route_order"; 

		List<CheckPointData> checkPoints = new ArrayList<CheckPointData>();

		//SQLite 検索を実行し、カーソルを取得。
		Cursor c = dataBase.rawQuery(selectString, columnValues);
		//カーソル先頭に移動
		c.moveToFirst();
		//データの個数分、繰り返し
		int count = c.getCount();
		// Runs exactly getCount times and advances with moveToNext; an empty result gives count 0
		// and returns an empty list.
		for(int i = 0; i < count; i++) {
			CheckPointData checkPointData = new CheckPointData();

			//カラムIDを取得して、カーソルから値を取得して、それをオブジェクトに代入する。
	        //コースID
	        int columnId = c.getColumnIndex(KEY_COURSE_ID);
	        checkPointData.course_id = c.getString(columnId);
			//チェックポイントID
	        columnId = c.getColumnIndex(KEY_CHECKPOINT_ID);
	        checkPointData.checkpoint_id = c.getString(columnId);
	        //ルート順番
			columnId = c.getColumnIndex("route_order");
			checkPointData.route_order = c.getInt(columnId);
			//チェックポイント種類
			columnId = c.getColumnIndex("checkpoint_type_id");
			checkPointData.checkpoint_type = c.getInt(columnId);
			//スタンプ画像URL
			columnId = c.getColumnIndex(KEY_STAMP_IMAGE_URL);
			checkPointData.stamp_image = c.getString(columnId);
			
			//NULLでない場合
			if ((c.isNull(c.getColumnIndex("lat")) == false) && (c.isNull(c.getColumnIndex("lon")) == false)
					&& (c.isNull(c.getColumnIndex("gps_coverage")) == false)) {
				//GpsInfomation
				GpsInfomationData gpsInfomation = new GpsInfomationData();
				// Reached only when lat, lon and gps_coverage are all non-null; if any one of them
				// is NULL, gps_info is not assigned for this row, so callers must handle a
				// checkpoint without coordinates.
				columnId = c.getColumnIndex("lat");
				gpsInfomation.latitude = c.getDouble(columnId);
				columnId = c.getColumnIndex("lon");
				gpsInfomation.longitude = c.getDouble(columnId);
				columnId = c.getColumnIndex("gps_coverage");
				gpsInfomation.range = c.getInt(columnId);
	            checkPointData.gps_info = gpsInfomation;
			}
			
			//コンテンツID
			columnId = c.getColumnIndex("content_id");
	        checkPointData.contents_id = c.getString(columnId);

	        //スポットID
	        columnId = c.getColumnIndex(KEY_SPOT_ID);
	        // spot_id is kept in a local variable and wrapped in a new SpotData below; no other
	        // SpotData field is filled from this table.
	        String spotId = c.getString(columnId);

	        //表示対象更新日時
	        columnId = c.getColumnIndex(KEY_UPDATE_DATE);
	        checkPointData.update_date = c.getString(columnId);
			
			//スポットIDを格納する
			SpotData spotData = new SpotData();
			spotData.spot_id = spotId;
			checkPointData.spot_data = spotData;
			
			checkPoints.add(checkPointData);
			//次のカーソルに移動
			c.moveToNext();
		}
		//カーソルのリソース解放
		c.close();
		return checkPoints;
	}



	
	
	/**
	 * チェックポイントのデータを登録する。
	 * 
	 * @param dataBase SQLiteDatabase
	 * @param data チェックポイントデータ
	 */
    public void insert(final SQLiteDatabase dataBase, final CheckPointData data) {
		// Statementの作成
		SQLiteStatement insertStmt = dataBase.compileStatement(INSERT);
		int columnId = 0;
		// Placeholders are 1-based, and the pre-increment makes the first bind use index 1; org_id
		// is always written as "1" and is not taken from data.
		insertStmt.bindString(++columnId, "1");
        // Each value passed to bindString must be non-null, because SQLiteStatement.bindString
        // throws on null.
        insertStmt.bindString(++columnId, data.course_id);
		insertStmt.bindString(++columnId, data.checkpoint_id);
		// bindLongの他にも型ごとにメソッドあり
		insertStmt.bindLong(++columnId, data.route_order);
		insertStmt.bindLong(++columnId, data.checkpoint_type);
		insertStmt.bindString(++columnId, data.stamp_image);
		// gps_info and spot_data are read directly, so both must be non-null here.
		insertStmt.bindDouble(++columnId, data.gps_info.latitude);
		insertStmt.bindDouble(++columnId, data.gps_info.longitude);
		insertStmt.bindLong(++columnId, data.gps_info.range);
		insertStmt.bindString(++columnId, data.contents_id);
		insertStmt.bindString(++columnId, data.spot_data.spot_id);
		// update_date is the 12th and last placeholder, which matches the twelve columns in
		// INSERT.
		insertStmt.bindString(++columnId, data.update_date);
		// 発行(実行)
		insertStmt.execute();
		// stmtの破棄
		insertStmt.close();
		return;
    }
	
	/**
	 * チェックポイントのデータを更新する。
	 * 
	 * @param dataBase SQLiteDatabase
	 * @param data チェックポイントデータ
	 */
    public void update(final SQLiteDatabase dataBase, final CheckPointData data) {
		// Statementの作成
		SQLiteStatement updateStmt = dataBase.compileStatement(UPDATE);
		int columnId = 0;
		updateStmt.bindLong(++columnId, data.checkpoint_type);
		updateStmt.bindString(++columnId, data.stamp_image);
		updateStmt.bindDouble(++columnId, data.gps_info.latitude);
		updateStmt.bindDouble(++columnId, data.gps_info.longitude);
		updateStmt.bindLong(++columnId, data.gps_info.range);
		updateStmt.bindString(++columnId, data.contents_id);
		updateStmt.bindString(++columnId, data.spot_data.spot_id);
		updateStmt.bindString(++columnId, data.update_date);
        // The key values come last, at positions 9 and 10, because the WHERE clause follows the
        // eight SET placeholders; if no row has this pair, no row changes and no error is raised.
        updateStmt.bindString(++columnId, data.course_id);
		updateStmt.bindString(++columnId, data.checkpoint_id);
		// 発行(実行)
		// 構文にミスがあったりすると、例外が発生する
		updateStmt.execute();
		// stmtの破棄
		updateStmt.close();
		return;
    }
}
