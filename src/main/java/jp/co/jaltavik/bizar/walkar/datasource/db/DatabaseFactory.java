/*
 * Routes every database request by table name to one of two SQLite databases. Tables listed in
 * masterDatabaseTables go to the master database, and every other name goes to the local database.
 * The single instance is made in the static block. setContext must be called before the other
 * methods, because it stores the Context and builds the two SQLiteDatabaseHolder objects that the
 * open and close methods use. The holders are built only once per process, so later setContext
 * calls replace mContext but keep the existing holders.
 */
package jp.co.jaltavik.bizar.walkar.datasource.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArBillboardMovieDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArBillboardMovieManageDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArContentDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArPictureOneDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.org.OrganizationDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.photoframe.PhotoFrameDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.point.PointDetailDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.point.PointSettingDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.present.PresentDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.present.PresentSetDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.RelSpotCategoryDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.SpotCategoryDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.SpotDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.SpotImageDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.TimeMachineDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.stamp.CheckPointDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.stamp.CourseDao;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;

/**
 * データベースクラスのファクトリクラス
 * 
 *
 */
public class DatabaseFactory {
	
    /** 環境情報テーブル */
    public static String ENVIRONMENT_TABLE = "Environment";
    /** 組織情報管理テーブル */
    public static String ORG_TABLE = "org";
    /** ターゲット指定しているスポットのテーブル */
    public static String TARGET_SPOT_TABLE = "target_spot";
    /** ウォークラリー完了のテーブル */
    public static String WR_WALKRALLY_COMPLETE_TABLE = "wr_walkrally_complete";

    /**
     * Names that route to the master database. Matching uses List.contains, so it is exact and
     * case-sensitive, and any name not listed goes to the local database.
     */
    private static List<String> masterDatabaseTables = new ArrayList<String>();
    
    private static DatabaseFactory instance;
    /**
     * Static and shared by every caller, and also read by getSQLiteOpenHelper; it stays null until
     * setContext runs.
     */
    private static Context mContext;

    /**
     * One holder per database, shared by every table routed to it; both stay null until the first
     * setContext call.
     */
    private static SQLiteDatabaseHolder masterHolder;
    private static SQLiteDatabaseHolder localHolder;

    static{
    	// マスタデータベースのテーブルを登録
    	masterDatabaseTables.add(OrganizationDao.TABLE_NAME);
        masterDatabaseTables.add(SpotCategoryDao.TABLE_NAME);
        masterDatabaseTables.add(RelSpotCategoryDao.TABLE_NAME);
		masterDatabaseTables.add(SpotImageDao.TABLE_NAME);
		masterDatabaseTables.add(TimeMachineDao.TABLE_NAME);
		masterDatabaseTables.add(SpotDao.TABLE_NAME);
		masterDatabaseTables.add(ArPictureOneDao.TABLE_NAME);
		masterDatabaseTables.add(ArBillboardMovieDao.TABLE_NAME);
		masterDatabaseTables.add(ArBillboardMovieManageDao.TABLE_NAME);
		masterDatabaseTables.add(CourseDao.TABLE_NAME);
		masterDatabaseTables.add(CheckPointDao.TABLE_NAME);
		masterDatabaseTables.add(ArContentDao.TABLE_NAME);
        masterDatabaseTables.add(PresentSetDao.TABLE_NAME);
        masterDatabaseTables.add(PresentDao.TABLE_NAME);
        masterDatabaseTables.add(PointSettingDao.TABLE_NAME);
        masterDatabaseTables.add(PhotoFrameDao.TABLE_NAME);
        masterDatabaseTables.add(PointDetailDao.TABLE_NAME);
        
        // Created eagerly here, so getInstance never returns null and needs no locking of its own.
        instance = new DatabaseFactory();
        
        masterHolder = null;
        localHolder = null;
    }

    /**
     * インスタンスを取得します。
     * @return
     */
    public static DatabaseFactory getInstance() {
        return instance;
    }

    /**
     * コンストラクタです。
     */
	private DatabaseFactory() {
	}

	/**
	 * Contextを設定します。
	 * @param context
	 */
	public void setContext(Context context){
		mContext = context;

		// Built only on the first call; a later context is stored but does not rebuild either
		// holder.
		if(masterHolder==null) {
			// The lang string resource is handed to the master helper, so the language read at the
			// first setContext is the one the shared holder keeps.
			String lang = mContext.getResources().getString(R.string.lang);
			SQLiteOpenHelper dbOpenHelper = new MasterDatabaseHelper(mContext, lang);

			masterHolder = new SQLiteDatabaseHolder(dbOpenHelper);
		}

		if(localHolder==null) {
			SQLiteOpenHelper dbOpenHelper = new LocalDatabaseHelper(mContext);

			localHolder = new SQLiteDatabaseHolder(dbOpenHelper);
		}
	}

    /**
	 * SQLiteOpenHelperを取得します。
	 * @param table
	 * @return
	 */
	public synchronized SQLiteOpenHelper getSQLiteOpenHelper(String table){
		SQLiteOpenHelper dbOpenHelper;
		// Unlike the open methods, this builds a new helper on every call instead of using the
		// shared holders. It reads mContext, so setContext must have run first.
		if(masterDatabaseTables.contains(table)){
			String lang = mContext.getResources().getString(R.string.lang);
			dbOpenHelper = new MasterDatabaseHelper(mContext, lang);
		} else {
			dbOpenHelper = new LocalDatabaseHelper(mContext);
		}
		
		return dbOpenHelper;
	}


	/**
	 * 書き込み可能なSQLiteDatabaseを取得します。
	 * @param tableName
	 * @return
	 */
	public synchronized SQLiteDatabase getOpenedWritableDatabase(String tableName) {

		// If setContext has not run, the holder is still null and this throws
		// NullPointerException.
		if(masterDatabaseTables.contains(tableName)){
			// マスターDBから取得
			return masterHolder.getOpenedWritableDatabase();
		} else {
			// ローカルDBから取得
			return localHolder.getOpenedWritableDatabase();
		}
	}
	    
	
	/**
	 * 読み込み用のSQLiteDatabaseを取得します。
	 * @param tableName
	 * @return
	 */
	public synchronized SQLiteDatabase getOpenedReadableDatabase(String tableName) {

		if(masterDatabaseTables.contains(tableName)){
			// マスターDBから取得
			return masterHolder.getOpenedReadableDatabase();
		} else {
			// ローカルDBから取得
			return localHolder.getOpenedReadableDatabase();
		}
	}
	
	/**
	 * データベースを閉じます。
	 * @param tableName
	 */
	public synchronized void closeDatabase(String tableName) {
		
		// The close goes to the holder shared by all tables of that database, so closing for one
		// master table reaches the same holder every other master table uses.
		if(masterDatabaseTables.contains(tableName)){
			// マスターDBを閉じる
			masterHolder.closeDatabase();
		} else {
			// ローカルDBを閉じる
			localHolder.closeDatabase();
		}
	}
}
