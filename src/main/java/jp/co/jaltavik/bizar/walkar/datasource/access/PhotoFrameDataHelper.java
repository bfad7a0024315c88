/*
 * Stores photo frame rows in the table named by PhotoFrameDao.TABLE_NAME, keyed by frame_id, and
 * reads them back filtered by their open and close dates. Each method gets the shared
 * DatabaseFactory, opens the database under that table name and closes it under the same name.
 * Writes run in a transaction that commits only after setTransactionSuccessful. setList and
 * setData upsert: they select by frame_id, then insert with the full column set or update every
 * column except org_id and frame_id, using paired ContentValues builders. getData also reads
 * present and present-set rows through their DAOs on the same open database.
 */
package jp.co.jaltavik.bizar.walkar.datasource.access;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.jaltavik.bizar.walkar.datasource.dao.photoframe.PhotoFrameDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.present.PresentDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.present.PresentSetDao;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.photoframe.PhotoFrameData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSet;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSetData;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class PhotoFrameDataHelper extends DataHelper {
	/** ログ出力用タグ */
	private static final String LOG_TAG = "PhotoFrameDataHelper";
	/** SQL文...フォトフレーム情報削除 */
	private static final String FRAME_DELETE = "DELETE FROM " + PhotoFrameDao.TABLE_NAME + " WHERE frame_id = ?";
	/** SQL文...フォトフレーム情報削除 */
	private static final String[] DELETE_TABLE_LIST = {
		FRAME_DELETE
	};
	/** SQL文...更新日付テーブル名 */
	private static final String[] UPDATE_DATE_TABLE_LIST = {
		PhotoFrameDao.TABLE_NAME
	};
	/** データベース(フォトフレーム)Dao */
	private PhotoFrameDao photoFrameDao = new PhotoFrameDao();
	/** データベース(プレゼント)Dao */
	private PresentDao presentDao = new PresentDao();
	/** データベース(プレゼントセット)Dao */
	private PresentSetDao presentSetDao = new PresentSetDao();
	
	/**
	 * フォトフレームリストの登録します。<br>
	 * 既に存在する場合はリスト情報のみ更新します。<br>
	 * 存在しない場合は新たにリスト情報を追加します。
	 * @param list フォトフレームリスト
	 * @param orgId 組織ID
	 */
	public void setList(List<PhotoFrameData> list, String orgId) {
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(PhotoFrameDao.TABLE_NAME);
		db.beginTransaction();
		try {
			for (PhotoFrameData photoFrame : list) {
				// The lookup uses frame_id alone. No match means an insert, and any match means an
				// update of every row with that frame_id. If one frame_id appears twice in the
				// list, the second entry sees the first insert, because the select runs in the
				// same transaction, so it becomes an update.
				List<PhotoFrameData> existList = photoFrameDao.select(db, new String[] { "frame_id" }, new String[] { photoFrame.frame_id });
				
				if (existList.size() == 0) {
					// This branch writes through SQLiteDatabase.insert directly, while setData
					// writes the same column set through photoFrameDao.insert.
					db.insert(PhotoFrameDao.TABLE_NAME, null, createPhotoFrameListInsertContentValues(photoFrame));
				} else {
					photoFrameDao.update(db, createPhotoFrameListUpdateContentValues(photoFrame), new String[] { "frame_id" }, new String[] { photoFrame.frame_id });
				}
			}
			// Without this call, endTransaction rolls back every row written in the loop, which is
			// what happens when any select, insert or update throws.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			factory.closeDatabase(PhotoFrameDao.TABLE_NAME);
		}
	}
	
	/**
	 * フォトフレームリスト情報をDBに登録するContentValuesを作成します。<br>
	 * 画像URLは文字列なので画像そのものの保存処理は行わない。
	 * @param photoFrame フォトフレーム情報
	 * @return フォトフレームリストInsertのContentValues
	 */
	private ContentValues createPhotoFrameListInsertContentValues(final PhotoFrameData photoFrame) {
		ContentValues values = new ContentValues();
		// org_id and frame_id appear only in the insert values, so an existing row's key columns
		// are never rewritten by the update path.
		values.put("org_id",            photoFrame.org_id);
		values.put("frame_id",          photoFrame.frame_id);
		values.put("type",              photoFrame.type);
		values.put("title",             photoFrame.title);
		values.put("note",              photoFrame.note);
		// The image_url column takes image_name and thumbnail_url takes thumb_name, so the stored
		// value is whatever string these fields hold.
		values.put("image_url",         photoFrame.image_name);
		values.put("thumbnail_url",     photoFrame.thumb_name);
		values.put("open_date",         photoFrame.open_date);
		values.put("close_date",        photoFrame.close_date);
		values.put("image_hv",          photoFrame.image_hv);
		values.put("update_date",       photoFrame.update_date);
		return values;
	}
	
	/**
	 * フォトフレームリスト情報をDBに登録するContentValuesを作成します。<br>
	 * 画像URLは文字列なので画像そのものの保存処理は行わない。<br>
	 * org_idとframe_idは更新不可なので対象外。
	 * @param photoFrame フォトフレーム情報
	 * @return フォトフレームリストUpdateのContentValues
	 */
	private ContentValues createPhotoFrameListUpdateContentValues(final PhotoFrameData photoFrame) {
		ContentValues values = new ContentValues();
		values.put("type",              photoFrame.type);
		values.put("title",             photoFrame.title);
		values.put("note",              photoFrame.note);
		values.put("image_url",         photoFrame.image_name);
		values.put("thumbnail_url",     photoFrame.thumb_name);
		values.put("open_date",         photoFrame.open_date);
		values.put("close_date",        photoFrame.close_date);
		values.put("image_hv",          photoFrame.image_hv);
		values.put("update_date",       photoFrame.update_date);
		return values;
	}
	
	/**
	 * フォトフレームリストを取得します。<br>
	 * ただし、公開開始日より前及び公開終了後のものは除く
	 * @return フォトフレームリスト
	 */
	public List<PhotoFrameData> getList() {
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedReadableDatabase(PhotoFrameDao.TABLE_NAME);
		List<PhotoFrameData> list;
		try {
			// Null columns and values mean no filter, so rows of every organization are returned
			// before the date filter.
			list = photoFrameDao.select(db, null, null);
		} finally {
			factory.closeDatabase(PhotoFrameDao.TABLE_NAME);
		}
		//公開期間外のフォトフレームを除外する
		Date now = new Date();
		// The filter runs after the database is closed and uses one clock reading for all rows.
		// When an entry is removed, i is decremented so the next step reads the element that
		// shifted into slot i. For example, with [A, B, C], removing A at i = 0 sets i to -1, the
		// loop raises it to 0, and B is checked next.
		for (int i = 0; i < list.size(); i++) {
			PhotoFrameData data = list.get(i);
			try {
				// Both comparisons are strict, so a frame whose open or close time equals now
				// exactly is kept. close_date is parsed only when the frame is already open.
				if (now.before(Util.strToDate(data.open_date))) {
					list.remove(i);
					i--;
				} else if (now.after(Util.strToDate(data.close_date))) {
					list.remove(i);
					i--;
				}
			} catch (ParseException e) {
				// A row whose open_date or close_date cannot be parsed is kept in the list, and
				// only logged.
				LogWrapper.e(LOG_TAG, e.toString());
			}
		}
		return list;
	}
	
	/**
	 * フォトフレームリストを取得します。<br>
	 * ただし、公開開始日より前及び公開終了後のものは除く
	 * @param orgId 組織ID
	 * @return フォトフレームリスト
	 */
	public List<PhotoFrameData> getList(String orgId) {
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedReadableDatabase(PhotoFrameDao.TABLE_NAME);
		List<PhotoFrameData> list;
		try {
			// Differs from getList() only in limiting rows to this org_id. The same in-place date
			// filter follows.
			list = photoFrameDao.select(db, new String[] { "org_id" }, new String[] { orgId });
		} finally {
			factory.closeDatabase(PhotoFrameDao.TABLE_NAME);
		}
		//公開期間外のフォトフレームを除外する
		Date now = new Date();
		// This is the same index-adjusting removal loop as in getList(), so entries after a
		// removed one are not skipped.
		for (int i = 0; i < list.size(); i++) {
			PhotoFrameData data = list.get(i);
			try {
				if (now.before(Util.strToDate(data.open_date))) {
					list.remove(i);
					i--;
				} else if (now.after(Util.strToDate(data.close_date))) {
					list.remove(i);
					i--;
				}
			} catch (ParseException e) {
				LogWrapper.e(LOG_TAG, e.toString());
			}
		}
		return list;
	}
	
	/**
	 * フォトフレーム詳細情報を登録します。<br>
	 * 既に存在する場合は基本情報のみ更新します。<br>
	 * 存在しない場合は新たに情報を追加します。
	 * @param list フォトフレーム詳細情報
	 * @param orgId 組織ID
	 */
	public void setData(List<PhotoFrameData> list, String orgId) {
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(PhotoFrameDao.TABLE_NAME);
		db.beginTransaction();
		try {
			for (PhotoFrameData photoFrame : list) {
				// This is the same upsert as setList, but inserts go through photoFrameDao.insert.
				// A repeated frame_id in the list also turns into an update here.
				List<PhotoFrameData> existList = photoFrameDao.select(db, new String[] { "frame_id" }, new String[] { photoFrame.frame_id });
				
				if (existList.size() == 0) {
					photoFrameDao.insert(db, createPhotoFrameDetailInsertContentValues(photoFrame));
				} else {
					photoFrameDao.update(db, createPhotoFrameDetailUpdateContentValues(photoFrame), new String[] { "frame_id" }, new String[] { photoFrame.frame_id });
				}
			}
			// The commit is reached only if every row in the list was written; any exception
			// leaves the transaction to roll back in endTransaction.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			factory.closeDatabase(PhotoFrameDao.TABLE_NAME);
		}
	}
	
	/**
	 * フォトフレーム詳細情報をDBに登録するContentValuesを作成します。<br>
	 * 画像URLは文字列なので画像そのものの保存処理は行わない。
	 * @param photoFrame フォトフレーム情報
	 * @return フォトフレーム詳細Insert文のContentValues
	 */
	private ContentValues createPhotoFrameDetailInsertContentValues(final PhotoFrameData photoFrame) {
		ContentValues values = new ContentValues();
		values.put("org_id",            photoFrame.org_id);
		values.put("frame_id",          photoFrame.frame_id);
		values.put("type",              photoFrame.type);
		values.put("title",             photoFrame.title);
		values.put("note",              photoFrame.note);
		values.put("image_url",         photoFrame.image_name);
		values.put("thumbnail_url",     photoFrame.thumb_name);
		values.put("open_date",         photoFrame.open_date);
		values.put("close_date",        photoFrame.close_date);
		values.put("image_hv",          photoFrame.image_hv);
		values.put("update_date",       photoFrame.update_date);
		return values;
	}
	
	/**
	 * フォトフレーム詳細情報をDBに登録するContentValuesを作成します。<br>
	 * 画像URLは文字列なので画像そのものの保存処理は行わない。<br>
	 * org_idとframe_idは更新不可なので対象外。
	 * @param photoFrame フォトフレーム情報
	 * @return フォトフレーム詳細UpdateのContentValues
	 */
	private ContentValues createPhotoFrameDetailUpdateContentValues(final PhotoFrameData photoFrame) {
		ContentValues values = new ContentValues();
		values.put("type",              photoFrame.type);
		values.put("title",             photoFrame.title);
		values.put("note",              photoFrame.note);
		values.put("image_url",         photoFrame.image_name);
		values.put("thumbnail_url",     photoFrame.thumb_name);
		values.put("open_date",         photoFrame.open_date);
		values.put("close_date",        photoFrame.close_date);
		values.put("image_hv",          photoFrame.image_hv);
		values.put("update_date",       photoFrame.update_date);
		return values;
	}
	
	/**
	 * フォトフレーム詳細を取得します。
	 * @param orgId 組織ID
	 * @param frameId フレームID
	 * @return フォトフレーム詳細
	 */
	public PhotoFrameData getData(String orgId, String frameId) {
		PhotoFrameData photoFrame = null;
		
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedReadableDatabase(PhotoFrameDao.TABLE_NAME);
		// The lookup uses frameId only, with no transaction because it just reads. The method
		// returns null when nothing matches, otherwise the first row.
		List<PhotoFrameData> list = photoFrameDao.select(db, new String[] { "frame_id" }, new String[] { frameId });
		if (list.size() > 0) {
			photoFrame = list.get(0);
			Map<String, PresentSet> map = new HashMap<String, PresentSet>();
			PresentSet tmpPresentSet = null;
			// For each present linked to this frame, its present-set rows are read by present_id,
			// so a present is added once for each set row that refers to it.
			List<PresentData> presentList = presentDao.select(db, new String[] { "frame_id" }, new String[] { frameId } );
			for (PresentData present : presentList) {
				List<PresentSetData> presentSetList = presentSetDao.select(db, new String[] { "present_id" }, new String[] { present.present_id });
				for (PresentSetData ps : presentSetList) {
					//マップ内に存在すれば取り出す
					if (map.containsKey(ps.present_set_id)) {
						tmpPresentSet = map.get(ps.present_set_id);
					} else {
						//マップ内に存在しなければ新規作成
						tmpPresentSet = new PresentSet();
						tmpPresentSet.present_set_id = ps.present_set_id;
						tmpPresentSet.present_list = new ArrayList<PresentData>();
						tmpPresentSet.present_type = ps.present_type;
						tmpPresentSet.contents_id = ps.contents_id;
						tmpPresentSet.spot_id = ps.spot_id;
						tmpPresentSet.course_id = ps.course_id;
						tmpPresentSet.checkpoint_id = ps.checkpoint_id;
						tmpPresentSet.update_date = ps.update_date;
					}
					//仮のPresentSetにプレゼントデータを保存
					tmpPresentSet.present_list.add(present);
				}
			}
		}
		factory.closeDatabase(PhotoFrameDao.TABLE_NAME);
		return photoFrame;
	}
	
	/**
	 * フレーム画像のパスを登録します。
	 * @param orgId 組織ID
	 * @param frameId フレームID
	 * @param path 画像パス
	 */
	public void updateFrameImagePath(String orgId, String frameId, String path) {
		// The stamp is the device's current local time, formatted as yyyy/MM/dd HH:mm:ss, and is
		// written as update_date.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		String lastUpdate = simpleDate.format(cal.getTime());
		
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(PhotoFrameDao.TABLE_NAME);
		db.beginTransaction();
		try  {
			ContentValues values = new ContentValues();
			values.put("image_url", path);
			values.put("update_date", lastUpdate);
			
			// Only frame_id selects the rows. Only image_url and update_date change; all other
			// columns keep their values.
			photoFrameDao.update(db, values, new String[] { "frame_id" }, new String[] { frameId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			factory.closeDatabase(PhotoFrameDao.TABLE_NAME);
		}
	}
	
	/**
	 * サムネイル画像のパスを登録します。
	 * @param orgId 組織ID
	 * @param frameId フレームID
	 * @param path 画像パス
	 */
	public void updateThumbnailImagePath(String orgId, String frameId, String path) {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		String lastUpdate = simpleDate.format(cal.getTime());
		
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(PhotoFrameDao.TABLE_NAME);
		db.beginTransaction();
		try  {
			ContentValues values = new ContentValues();
			values.put("thumbnail_url", path);
			values.put("update_date", lastUpdate);
			
			// Only thumbnail_url and update_date change, on every row whose frame_id matches.
			photoFrameDao.update(db, values, new String[] { "frame_id" }, new String[] { frameId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			factory.closeDatabase(PhotoFrameDao.TABLE_NAME);
		}
	}
	
	/**
	 * フォトフレームを削除します。
	 * @param orgId 組織ID
	 * @param frameId フレームID
	 * @return 成否
	 */
	public boolean delete(String orgId, String frameId) {
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(PhotoFrameDao.TABLE_NAME);
		db.beginTransaction();
		try {
			for (String sql : DELETE_TABLE_LIST) {
				// Each statement is compiled and closed within its own loop step, inside the one
				// transaction, so all listed deletes commit together or not at all.
				SQLiteStatement deleteStmt = db.compileStatement(sql);
				// 削除SQLのパラメータはframe_idのみ
				deleteStmt.bindString(1, frameId);
				deleteStmt.execute();
				deleteStmt.close();
			}
			db.setTransactionSuccessful();
			// The return value is fixed before the finally block runs, so the transaction is
			// committed and the database closed before the caller sees true.
			return true;
		} catch (SQLException e) {
			// The successful flag was never set on this path, so endTransaction rolls back any
			// deletes already run, and false is returned.
			return false;
		} finally {
			db.endTransaction();
			factory.closeDatabase(PhotoFrameDao.TABLE_NAME);
		}
	}
	
	/**
	 * 取得したフォトフレーム情報更新日付より、ローカルDBの各テーブルの更新日付が「指定した日付以前」にあたるか判定する。
	 * @param date 判定対象の日付
	 * @param orgId 組織ID
	 * @param frameId フレームID
	 * @return 「指定した日付以前」の場合、trueを返す
	 */
	public boolean isBefore(String date, String orgId, String frameId) {
		try {
			Date xmlDate = Util.strToDate(date);
			// 各テーブルの更新日付を判定する
			for (String table : UPDATE_DATE_TABLE_LIST) {
				// The first table whose stored date passes the inherited check ends the loop with
				// true. The method returns false only when no listed table passes.
				if (isBefore(xmlDate, table, "frame_id = ?", new String[] { frameId })) {
					return true;
				}
			}
			return false;
		} catch (ParseException e) {
			// A date string that Util.strToDate cannot parse makes the method return true. The
			// warning is logged only when the tag is loggable at WARN.
			if (Log.isLoggable(LOG_TAG, Log.WARN)) {
				LogWrapper.w(LOG_TAG, e);
			}
			return true;
		}
	}
}
