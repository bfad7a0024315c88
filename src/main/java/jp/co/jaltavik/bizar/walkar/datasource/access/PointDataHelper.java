/*
 * Reads and writes point data in local SQLite tables through DAO objects. Each operation opens a
 * database for one table name from DatabaseFactory and closes it in a finally block. The two
 * check-in methods first store present data in their own transaction, then record a point history
 * row in a second transaction. addHistory skips the history insert when a row with the same point
 * id and acquisition date already exists. The acquired-point detail list is handled in bulk:
 * deleteHistory empties the detail table, setData inserts rows, and getList reads them back sorted
 * newest first.
 */
package jp.co.jaltavik.bizar.walkar.datasource.access;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.point.PointDetailDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.point.PointHistoryDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.point.PointSettingDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.present.PresentDao;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.GetPointHistoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.PointData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.PointDetailData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentData;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * 
 * ポイント情報データ操作ヘルパクラス.
 * 
 */
public class PointDataHelper extends DataHelper {
    /** ログタグ. */
    private static final String LOG_TAG = "PointDataHelper";
    
    /** ポイント設定IO. */
    private PointSettingDao pointSettingDao;
    
    /** ポイント履歴IO. */
    private PointHistoryDao pointHistoryDao;

    /** 獲得ポイント詳細IO. */
    private PointDetailDao pointDetailDao;

    /** 獲得ポイント詳細削除SQL. */
    private static final String POINT_DETAIL_DELETE = "DELETE FROM " + PointDetailDao.TABLE_NAME;
    
    /**
     * コンストラクタ
     *
     */
    public PointDataHelper() {
        // Each method below hands these DAOs the SQLiteDatabase it has just opened, so one set of
        // DAOs is reused across all calls on this helper.
        pointSettingDao = new PointSettingDao();
        pointHistoryDao = new PointHistoryDao();
        pointDetailDao = new PointDetailDao();
    }
    
    /**
     * ポイントが含まれるスポット情報取得
     *
     * @param orgId 企業ID
     * @param pointId ポイントID
     * @return ポイントが含まれるスポット情報
     */
    public PointData getPointData(String orgId, String pointId) {
        // Stays null when no setting row matches pointId; when several rows match, only the first
        // one returned by select is used.
        PointData result = null;
        
        DatabaseFactory fc = DatabaseFactory.getInstance();
        // The database is opened and closed by table name, so the close in the finally block must
        // use the same name as this open.
        SQLiteDatabase db = fc.getOpenedReadableDatabase(PointSettingDao.TABLE_NAME);
        
        try {
            String[] keyColumns = {"point_setting_id"};
            String[] keyValues = {pointId};
            
            // Filters on point_setting_id = pointId; an empty list leaves result null.
            List<PointData> selectData = pointSettingDao.select(db, keyColumns, keyValues);
            if (selectData.size() > 0) {
                result = selectData.get(0);
            }
        } finally {
            fc.closeDatabase(PointSettingDao.TABLE_NAME);
        }
        
        return result;
    }

    /**
     * チェックポイントをDBに適用するロジック.
     * 
     * プレゼント情報
     * チェックポイント情報
     *   を各DB保存する。
     * 
     * @param data チェックポイント情報
     * @param orgId 企業ID
     * @param present プレゼント情報
     */
    public void addDataForCourse(GetPointHistoryData data,
                            String orgId, PresentData present) {
        
        // DBのオープン
        DatabaseFactory fc = DatabaseFactory.getInstance();
        // Presents are written in their own transaction and committed before the history table is
        // opened. A failure while adding history therefore leaves the present already stored.
        String tableName = PresentDao.TABLE_NAME;
        SQLiteDatabase db = fc.getOpenedWritableDatabase(tableName);
        
        try{
            // endTransaction commits only if setTransactionSuccessful was reached; an exception
            // from setPresent skips that call, so the present write is rolled back.
            db.beginTransaction();
            
            // プレセント情報を登録
            setPresent(db, orgId, present);
            // トランザクションの成功設定
            db.setTransactionSuccessful();
            
        } finally {
            // トランザクションの終了
            db.endTransaction();
            fc.closeDatabase(PresentDao.TABLE_NAME);
        }
        
        // DBのオープン
        tableName = PointHistoryDao.TABLE_NAME;
        // The same factory instance opens the history table only after the present table has been
        // closed in the finally block above.
        db = fc.getOpenedWritableDatabase(tableName);
        
        try{
            // トランザクションスタート
            db.beginTransaction();
            
            // 履歴を追加する。
            addHistory(db, data, orgId);

            // トランザクションの成功設定
            db.setTransactionSuccessful();
            
        } finally {
            // トランザクションの終了
            db.endTransaction();
            fc.closeDatabase(PointHistoryDao.TABLE_NAME);
        }
    }
    
    /**
     * チェックポイントをDBに適用するロジック.
     * 
     * プレゼント情報
     * チェックポイント情報
     *   を各DB保存する。
     * 
     * @param data チェックポイント情報
     * @param orgId 企業ID
     * @param present プレゼント情報
     */
    public void addDataForCheckPoint(GetPointHistoryData data,
                            String orgId, PresentData present) {
        
        // DBのオープン
        DatabaseFactory fc = DatabaseFactory.getInstance();
        String tableName = PresentDao.TABLE_NAME;
        // Same two-phase sequence as addDataForCourse: present first, then history, each committed
        // separately.
        SQLiteDatabase db = fc.getOpenedWritableDatabase(tableName);
        
        try{
            db.beginTransaction();
            // プレゼント情報登録
            setPresent(db, orgId, present);
            // トランザクションの成功設定
            db.setTransactionSuccessful();

        } finally {
            // トランザクションの終了
            db.endTransaction();
            fc.closeDatabase(PresentDao.TABLE_NAME);
        }
        
        // DBのオープン
        tableName = PointHistoryDao.TABLE_NAME;
        db = fc.getOpenedWritableDatabase(tableName);
        
        try{
            // トランザクションスタート
            db.beginTransaction();
            
            // 履歴を追加する。
            addHistory(db, data, orgId);

            // トランザクションの成功設定
            db.setTransactionSuccessful();
            
        } finally {
            // トランザクションの終了
            db.endTransaction();
            fc.closeDatabase(PointHistoryDao.TABLE_NAME);
        }
    }
    
    /**
     * スポットのチェックポイントをDBに適用するロジック.
     * 
     * チェックポイント情報をDB保存する。
     * 
     * @param data チェックポイント情報
     * @param orgId 企業ID
     * @param spotId スポットID
     */
    public void addDataForSpot(GetPointHistoryData data, String orgId, String spotId) {
        // DBのオープン
        DatabaseFactory fc = DatabaseFactory.getInstance();
        // Spot check-ins record history only; no present data is written.
        String tableName = PointHistoryDao.TABLE_NAME;
        SQLiteDatabase db = fc.getOpenedWritableDatabase(tableName);

        try{
            // トランザクションスタート
            db.beginTransaction();

            // 履歴を追加する。
            addHistory(db, data, orgId);

            // トランザクションの成功設定
            db.setTransactionSuccessful();
            
        } finally {
            // トランザクションの終了
            db.endTransaction();
            fc.closeDatabase(PointHistoryDao.TABLE_NAME);
        }
    }
    
    /**
     * 履歴を追加する。履歴が存在する場合は、何もしない。
     * 
     * ポイント履歴件数を取得
     * 履歴情報に追加
     * 
     * @param db DB
     * @param data チェックポイント情報
     * @param orgId 企業ID
     */
    private void addHistory(SQLiteDatabase db, GetPointHistoryData data, String orgId) {
        // ポイント履歴を取得。
        String[] keyColumns = {"point_setting_id", "update_date"};
        // A row counts as a duplicate only when both point_setting_id and update_date match. The
        // same point with a different get_date is therefore recorded again.
        String[] keyValues = {data.point_id, data.get_date};
        int count = pointHistoryDao.count(db, keyColumns, keyValues);
        if (count == 0) {
            // 履歴を記録
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // device_date records the moment of insertion in local time, formatted as yyyy/MM/dd
            // HH:mm:ss, and overwrites any value the caller set.
            Date date = Calendar.getInstance().getTime();
            data.device_date = sdf.format(date);
            // org_id is stored as "1"; the orgId argument appears only in the warning log below.
            data.org_id = "1";
            
            // The caller's data object is changed before the insert, so the caller sees the new
            // device_date and org_id afterwards.
            pointHistoryDao.insert(db, data);
            
        } else if (Log.isLoggable(LOG_TAG, Log.WARN)) {
            // Reached only when a duplicate exists and warnings are loggable for this tag;
            // otherwise the duplicate is dropped without any log.
            LogWrapper.w(LOG_TAG, "GetPointHistory is already exist. orgId=[" + orgId + "], point_id=[" + data.point_id
                                + "], get_date=[" + data.get_date + "]");
        }
    }
    
    /**
     * 取得済みかどうかを判定
     *
     * @param orgId   企業ID
     * @param spotId  スポットID
     * @param pointId ポイントID
     * @return true:取得済 / false:未取得
     **/
    public boolean gotPoint (String orgId, String spotId, String pointId) {
        // Becomes true once any history row has this point id, whatever its date; several matching
        // rows still give true.
        boolean result = false;
        
        DatabaseFactory fc = DatabaseFactory.getInstance();
        SQLiteDatabase db = fc.getOpenedReadableDatabase(PointHistoryDao.TABLE_NAME);

        try {
            String[] keyColumns = {"point_setting_id"};
            String[] keyValues = {pointId};
            
            int resultCount = pointHistoryDao.count(db, keyColumns, keyValues);
            if (resultCount > 0) {
                result = true;
            }
        } finally {
            fc.closeDatabase(PointHistoryDao.TABLE_NAME);
        }
        return result;
    }
    
    /**
     * ポイント一覧取得
     * 
     * @param orgId 企業ID
     * @return ポイント一覧(日付の降順)
     */
    public List<PointDetailData> getList(String orgId){
        // ポイント履歴を取得
        List<PointDetailData> retList = getPointHistory(orgId);
        
        // 日付の降順にソート
        Collections.sort(retList, new Comparator<PointDetailData>() {
            @Override
            public int compare(PointDetailData obj1, PointDetailData obj2) {
                // A date that is null or fails to parse is placed after every parsable date, and
                // such rows are treated as equal to each other.
                Date obj1Date = null;
                Date obj2Date = null;
                try {
                    // Both dates are parsed again on every comparison, so sorting n rows parses
                    // dates on the order of n log n times.
                    if (obj1.date != null) {
                        obj1Date = Util.strToDate(obj1.date);
                    }
                } catch (ParseException e) {
                    LogWrapper.w(LOG_TAG, e);
                }
                try {
                    if (obj2.date != null) {
                        obj2Date = Util.strToDate(obj2.date);
                    }
                } catch (ParseException e) {
                    LogWrapper.w(LOG_TAG, e);
                }

                // Worked order: rows A (parsable, older), B (parsable, newer) and C (unparsable)
                // sort as B, A, C, because compare is negative when obj1 is the newer date.
                int ret = 0;
                if (obj1Date != null && obj2Date != null) {
                    // The arguments are reversed (obj2 against obj1) to produce descending order.
                    ret = obj2Date.compareTo(obj1Date);
                } else if (obj1Date != null) {
                    ret = -1;
                } else if (obj2Date != null) {
                    ret = 1;
                }
                return ret;
            }
        } );
        
        return retList;
    }
    
    /** 
     * ポイント履歴を取得する
     * 
     * @param orgId 企業ID
     * @return ポイント履歴リスト
     */
    private List<PointDetailData> getPointHistory(String orgId) {
        // If select throws, the database is still closed in finally and the exception propagates
        // to getList.
        List<PointDetailData> resultList = null;
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.getOpenedReadableDatabase(PointDetailDao.TABLE_NAME);

        try {
            // 獲得ポイント一覧を取得する。
            resultList = pointDetailDao.select(db, null, null);
            
        } finally {            
            dbFactory.closeDatabase(PointDetailDao.TABLE_NAME);
        }
        return resultList;
    }
    
    /**
     * 取得ポイント一覧を登録する
     * 
     * @param pointDetail 取得ポイント
     */
    public void setData(List<PointDetailData> pointDetail) {
        // DBのオープン
        DatabaseFactory fc = DatabaseFactory.getInstance();
        String tableName = PointDetailDao.TABLE_NAME;
        // All rows go into one transaction: either every row is inserted or, on an exception, none
        // are. An empty list commits an empty transaction.
        SQLiteDatabase db = fc.getOpenedWritableDatabase(tableName);
        
        try{
            //トランザクションを張る
            db.beginTransaction();

            for (int i = 0; i < pointDetail.size(); i++) {
                PointDetailData data = pointDetail.get(i);
                // Unlike addHistory, no duplicate check is made before each insert.
                pointDetailDao.insert(db, data);
            }            
            
            //トランザクションの成功設定
            db.setTransactionSuccessful();
    
        } finally {
            // トランザクションの終了
            db.endTransaction();
            fc.closeDatabase(PointDetailDao.TABLE_NAME);
        }
    }
    
    /**
     * データ一覧を削除する
     *
     */
    public void deleteHistory() {

        // DBのオープン
        DatabaseFactory fc = DatabaseFactory.getInstance();
        String tableName = PointDetailDao.TABLE_NAME;
        SQLiteDatabase db = fc.getOpenedWritableDatabase(tableName);

        // トランザクションを張る
        db.beginTransaction();
        
        // If compiling or executing the delete throws, the transaction ends without success and
        // the rows remain.
        try {
            // 履歴を削除する。
            SQLiteStatement deleteStmt = db.compileStatement(POINT_DETAIL_DELETE);

            // The statement has no WHERE clause, so every row of the point detail table is
            // removed.
            deleteStmt.execute();
            deleteStmt.close();
            
            // トランザクションの成功設定
            db.setTransactionSuccessful();
            
        } finally {
            // トランザクションの終了
            db.endTransaction();
            fc.closeDatabase(PointDetailDao.TABLE_NAME);
        }
    }
}
