/*
 * Stores and reads stamp-rally data in a local SQLite database: courses with their checkpoints,
 * spots, spot categories and present sets, plus progress records for the active course, collected
 * stamps and completed courses. Most public methods get a handle from the DatabaseFactory
 * singleton under a table-name key, do their work, and release the handle through closeDatabase
 * with the same key. Multi-row writes run inside one transaction, so an exception before
 * setTransactionSuccessful makes endTransaction roll the batch back. Writers mostly follow an
 * upsert pattern: count or select by key, then insert on zero matches and update otherwise.
 * Readers rebuild nested objects, and isComplete compares the stamps recorded for a course with
 * the checkpoint count that getCourse derives.
 */
package jp.co.jaltavik.bizar.walkar.datasource.access;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.present.PresentSetDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.RelSpotCategoryDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.SpotDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.stamp.CheckPointDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.stamp.CourseDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.stamp.StampCheckDao;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SubSearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSet;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CheckPointData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CourseData;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * Extends DataHelper, which supplies the present-set helpers (setPresentSetForCourse,
 * getPresentSetForCourse, setPresentSetForCheckpoint, getPresentSetForCheckPoint) and the
 * isBefore(Date, ...) overload that are called here but not defined in this class.
 */
public class StampRallyDataHelper extends DataHelper{

	/**
	 * The tag is exactly 23 characters, the length limit that Log.isLoggable enforces on older
	 * Android releases; isBefore passes it to that call.
	 */
	private static final String LOG_TAG="StampRallyDataHelperImp";
	
	/**
	 * There is no WHERE clause, so the query reads every row of the table. getActiveCourseId takes
	 * the first row, and setActiveCourseId only uses the row count to choose between insert and
	 * update.
	 */
	private static String SELECT_ACTIVE_COURSE_BY_ID =
		"SELECT * "
		+"FROM " + DatabaseFactory.ORG_TABLE + " ";

	/**
	 * The placeholders are bound in order as org_id, select_course, update_date.
	 */
	private static String INSERT_ACTIVE_COURSE =
		"INSERT INTO " + DatabaseFactory.ORG_TABLE+" "
		+"(org_id, select_course, update_date ) VALUES(?, ?, ?)";

	/**
	 * There is no WHERE clause, so this statement rewrites select_course and update_date on every
	 * row of the table.
	 */
	private static String UPDATE_ACTIVE_COURSE =
		"UPDATE " + DatabaseFactory.ORG_TABLE + " "
		+"SET select_course = ?, update_date = ? ";

	/**
	 * A row is removed only when its stored select_course equals the bound id, so passing a course
	 * that is not the active one deletes nothing.
	 */
	private static String DELETE_ACTIVE_COURSE =
		"DELETE FROM " + DatabaseFactory.ORG_TABLE + " "
		+"WHERE select_course = ?";

	/**
	 * Reads all completion rows, not one id, sorted by course_id; getComplete returns ids in that
	 * order.
	 */
	private static String SELECT_COMPLETE_BY_ID =
		"SELECT * "
		+"FROM " + DatabaseFactory.WR_WALKRALLY_COMPLETE_TABLE + " "
		+"ORDER BY course_id";

	private static String SELECT_COMPLETE_BY_COURSE_ID =
		"SELECT * "
		+"FROM " + DatabaseFactory.WR_WALKRALLY_COMPLETE_TABLE + " "
		+"WHERE course_id=?";
	
	/**
	 * The placeholders are bound in order as org_id, course_id, update_date.
	 */
	private static String INSERT_COMPLETE_COURSE =
		"INSERT INTO " + DatabaseFactory.WR_WALKRALLY_COMPLETE_TABLE+" "
		+"(org_id, course_id, update_date ) VALUES(?, ?, ?)";


	private static final String COURSE_DELETE = 
		"DELETE FROM " + CourseDao.TABLE_NAME+" "
		+"WHERE course_id = ?";
	
	private static final String CHECKPOINT_DELETE = 
		"DELETE FROM " + CheckPointDao.TABLE_NAME+" "
		+"WHERE course_id = ?";
	
	private static final String PRESENT_SET_DELETE = 
		"DELETE FROM " + PresentSetDao.TABLE_NAME+" "
		+"WHERE course_id = ?";
	
	/**
	 * Statements that delete() runs in this order inside one transaction, each bound to the same
	 * course_id, so the three tables commit together or not at all.
	 */
	private static final String[] DELETE_TABLE_LIST = new String[]{
		CHECKPOINT_DELETE,
		COURSE_DELETE,
		PRESENT_SET_DELETE
	};
	
	/**
	 * These are table names, not SQL. isBefore compares the update_date in each table against the
	 * supplied date.
	 */
	private static final String[] UPDATE_DATE_TABLE_LIST = new String[]{
		CourseDao.TABLE_NAME,
		CheckPointDao.TABLE_NAME
	};
	
	/**
	 * The DAOs belong to this helper instance and are handed the caller's open SQLiteDatabase on
	 * every call shown here.
	 */
	private CourseDao courseDao = new CourseDao();
	private SpotDao spotDao = new SpotDao();
	private CheckPointDao checkPointDao = new CheckPointDao();
	private RelSpotCategoryDao relSpotCategoryDao = new RelSpotCategoryDao();
	private StampCheckDao stampCheckDao = new StampCheckDao();
	/**
	 * コースリストをセットします。
	 */
	public void setCourseList(List<CourseData> courseList,String orgId) {
		// orgId is not used; every course is keyed only by course_id.
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(CourseDao.TABLE_NAME);
		// トランザクション処理
		db.beginTransaction();
		try{
			// Each course is looked up by course_id. Zero matches inserts it, otherwise it is
			// updated. A list holding id "A" twice inserts the first entry and then updates it
			// with the second.
			for(CourseData course : courseList){
				List<CourseData> existList = this.courseDao.select(db, new String[]{"course_id"},new String[]{course.course_id});
				if(existList.size()==0){
					this.courseDao.insertForList(db,course);
				}else{
					this.courseDao.updateForList(db, course);					
				}
			}
			// Commits only after the whole loop; an exception from any DAO call skips this line
			// and the entire list is rolled back.
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
			// Releases the handle under the same key used to open it, even when the loop threw.
			factory.closeDatabase(CourseDao.TABLE_NAME);
		}
	}

	/**
	 * コースリストを取得します。
	 */
	public List<CourseData>  getCourseList(String orgId){
		List<CourseData> courseList ;
		DatabaseFactory factory = DatabaseFactory.getInstance();
		// No filter arrays are passed to the select, and orgId is unused.
		SQLiteDatabase db = factory.getOpenedReadableDatabase(CourseDao.TABLE_NAME);
		try{
			courseList = this.courseDao.select(db, null,null);
		}finally{
			factory.closeDatabase(CourseDao.TABLE_NAME);
		}
		return courseList;
	}
	
	
	/**
	 * コース情報をセットします。           　
	 */
	public void setCourse(CourseData course,String orgId){
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(CourseDao.TABLE_NAME);
		// トランザクション処理
		db.beginTransaction();
		try{
			// 写真館
			if(course.present_set_list != null){
				// Writes run in this order: the course's present sets (skipped when null), then
				// each checkpoint with its spot, then the course row. All of it sits in one
				// transaction.
				setPresentSetForCourse(db, orgId, course.course_id, course.present_set_list);
			}			
			// チェックポイント
			for(CheckPointData checkPoint : course.checkpoint_list){
				// checkpoint_list must be non-null here, because iterating a null list throws
				// before the course row is written.
				setCheckpoint(db, orgId, course.course_id, checkPoint);
			}
			// コース
			List<CourseData> existList = this.courseDao.select(db, new String[]{"course_id"},new String[]{course.course_id});
			// Upsert by course_id: no match inserts the course, one or more matches updates it.
			if(existList.size()==0){
				this.courseDao.insert(db,course);
			}else{
				this.courseDao.update(db,course);					
			}
			// コミット
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
			factory.closeDatabase(CourseDao.TABLE_NAME);
		}
	}

	/**
	 * チェックポイントの情報をセットします。     　
	 */
	private void setCheckpoint(SQLiteDatabase db, String orgId,String couseId,CheckPointData checkPoint) {
		// Logs the keys of each checkpoint being written at verbose level.
		LogWrapper.v(LOG_TAG, "orgId=[" + orgId + "],courseId=[" + couseId + "],checkpointId=[" +checkPoint.checkpoint_id+ "]");
		//	写真館
		if(checkPoint.present_set_list != null){
			// Present sets are stored against the checkpoint id only; the course id is not passed.
			setPresentSetForCheckpoint(db, orgId, checkPoint.checkpoint_id, checkPoint.present_set_list);
		}
		
		// スポット
		checkPoint.spot_data.gps_info = checkPoint.gps_info;
		// The spot is saved with the checkpoint's own GPS data copied onto it just before, so the
		// spot row's lat/lon come from the checkpoint. spot_data must be non-null.
		setSpot(db, orgId, checkPoint.spot_data);
		// Matches on the pair (course_id, checkpoint_id), so one checkpoint id used in two courses
		// yields two separate rows.
		int count = checkPointDao.count(db, new String[]{"course_id","checkpoint_id"},new String[]{couseId,checkPoint.checkpoint_id});
		
		// コースID
		checkPoint.course_id = couseId;
		// チェックポイント
		if(count == 0){
			// course_id was set on the object just before this, so the stored row always carries
			// the parent course even if the incoming data left it empty.
			this.checkPointDao.insert(db,checkPoint);
		}else{
			this.checkPointDao.update(db,checkPoint);					
		}
	}

	/**
	 * スポットの情報をセットします。     　
	 */
	public void setSpot(SQLiteDatabase db, String orgId,SpotData spot) {
		// category_list and every sub_category_list must be non-null. Each sub-category id is
		// stored as a category_code link for the spot.
		for(SearchCategoryData searchCategory : spot.category_list){
			for(SubSearchCategoryData subCategory : searchCategory.sub_category_list){
				int count = relSpotCategoryDao.count(db, new String[]{"spot_id","category_code"},new String[]{spot.spot_id,subCategory.sub_category_id});
				// Links are only added, never removed: a sub-category dropped from the spot's data
				// stays linked in the table.
				if(count == 0){
					this.relSpotCategoryDao.insert(db, spot.spot_id, subCategory);
				}
			}
		}
		
		// Upsert by spot_id. An insert writes the full column set; an update writes the narrower
		// set from createSpotUpdateContentValues, so the other columns keep their stored values.
		int count = spotDao.count(db, new String[]{"spot_id"},new String[]{spot.spot_id});
		if(count == 0){
			// org_id, spot_id and visible_on are written only on insert and never change on later
			// updates.
			this.spotDao.insert(db,createSpotInsertContentValues(spot));
		}else{
			this.spotDao.update(db,createSpotUpdateContentValues(spot),new String[]{"spot_id"},new String[]{spot.spot_id});					
		}
	}
	
	/**
	 * スポットの登録用content values作成　          　
	 * @return content values
	 */
	private ContentValues createSpotInsertContentValues(SpotData spot) {
		// org_id is always the literal "1" and visible_on is always 1; the orgId passed to setSpot
		// does not reach this map.
		ContentValues contentValues = new ContentValues();

		// 組織ID
		contentValues.put("org_id", "1");
		// スポットID
		contentValues.put("spot_id", spot.spot_id);
		// スポット名
		contentValues.put("name",spot.title);
		// 概要
		contentValues.put("summary",spot.summary);
		// スポットイメージリンク
		contentValues.put("image",spot.image);
		// スポットイメージパス
		contentValues.put("airtag_image",spot.airtag_image);
		// 動画サービス
		contentValues.put("video_hosting_service_url",spot.video_hosting_service_url);
		// ユーストリームURL
		contentValues.put("ustream_url",spot.ustream_url);
		// ┗緯度
		if(spot.gps_info != null){
			// When gps_info is null, lat and lon are left out of the map, so the inserted row gets
			// the table's default for those columns.
			contentValues.put("lat",spot.gps_info.latitude);
			// ┗経度
			contentValues.put("lon", spot.gps_info.longitude);
		}
		// ┗本文
		contentValues.put("body",spot.note);
		// ┗電話番号
		contentValues.put("tel",spot.tel);
		// ┗FAX
		contentValues.put("fax",spot.fax);
		// ┗メールアドレス
		contentValues.put("mail_address",spot.mail_address);
		// ┗営業時間
		contentValues.put("business_hours",spot.business_hours);
		// ┗定休日
		contentValues.put("spot_holiday",spot.spot_holiday);
		// ┗住所
		contentValues.put("address",spot.address);
		// ┗駐車場情報
		contentValues.put("parking_area",spot.parking_area);
		// ┗エリア
		contentValues.put("area",spot.area);
		// ┗外部サイトリンク
		contentValues.put("external_link",spot.detail_url);
		// ┗ワンボタンリンクON/OFF
		contentValues.put("visible_on",Integer.valueOf(1));
		// The four flag fields are stored as Integer columns.
		contentValues.put("timemachine_on",Integer.valueOf(spot.flag_timemachine));
		contentValues.put("ar_contents_on",Integer.valueOf(spot.flag_arcontent));
		contentValues.put("point_on",Integer.valueOf(spot.flag_point));
		contentValues.put("stamp_on",Integer.valueOf(spot.flag_stamp));
		contentValues.put("update_date", spot.update_date);
		return contentValues;
	}

	/**
	 * スポットの更新用content values作成　          　
	 * @return content values
	 */
	private ContentValues createSpotUpdateContentValues(SpotData spot) {
		// Leaves out org_id, spot_id, visible_on and the text fields body, tel, fax, mail_address,
		// business_hours, spot_holiday, address, parking_area, area and external_link. An update
		// therefore keeps those stored values; for example, a changed phone number in the incoming
		// data is not saved.
		ContentValues contentValues = new ContentValues();
		
		// スポット名
		contentValues.put("name",spot.title);
		// 概要
		contentValues.put("summary",spot.summary);
		// スポットイメージリンク
		contentValues.put("image",spot.image);
		// スポットイメージパス
		contentValues.put("airtag_image",spot.airtag_image);
		// 動画サービス
		contentValues.put("video_hosting_service_url",spot.video_hosting_service_url);
		// ユーストリームURL
		contentValues.put("ustream_url",spot.ustream_url);
		// ┗緯度
		if(spot.gps_info != null){
			// With null gps_info the stored lat/lon are left untouched rather than cleared.
			contentValues.put("lat",spot.gps_info.latitude);
			// ┗経度
			contentValues.put("lon", spot.gps_info.longitude);
		}
		// ┗ワンボタンリンクON/OFF
		contentValues.put("timemachine_on",Integer.valueOf(spot.flag_timemachine));
		contentValues.put("ar_contents_on",Integer.valueOf(spot.flag_arcontent));
		contentValues.put("point_on",Integer.valueOf(spot.flag_point));
		contentValues.put("stamp_on",Integer.valueOf(spot.flag_stamp));
		// update_date comes from the incoming spot data, not from the current time.
		contentValues.put("update_date", spot.update_date);
		return contentValues;
	}

	/**
	 * コースIDによる情報取得   　
	 */
	public CourseData getCourse(String orgId,String courseId){
		// Stays null when no course row matches, and callers such as isComplete check for that.
		CourseData course = null;
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedReadableDatabase(CourseDao.TABLE_NAME);
		// Only the first matching row is used.
		List<CourseData> courseList = this.courseDao.select(db, new String[]{"course_id"} ,new String[]{courseId});
		if(courseList.size()>0){
			course = courseList.get(0);
			// 写真館
			course.present_set_list = getPresentSetForCourse(db, orgId, courseId);
			// チェックポイント
			loadCheckpoint(db, orgId, courseId, course);
			if(course.checkpoint_list != null){
				// stamp_num becomes the number of checkpoints loaded; a course with 5 checkpoint
				// rows gets stamp_num 5. When checkpoint_list is still null, stamp_num keeps the
				// value read from the course row.
				course.stamp_num = course.checkpoint_list.size();
			}
		}
		factory.closeDatabase(CourseDao.TABLE_NAME);

		return course;
	}
	
	/**
	 * チェックポイントの情報を取得する。
	 * param SQLiteDatabase db,String orgId,String courseId
	 */
	private void loadCheckpoint(SQLiteDatabase db, String orgId, String courseId,CourseData course) {
		// Checkpoints are selected by course_id only.
		List<CheckPointData> checkPointList = this.checkPointDao.select(db, new String[]{"course_id"} ,new String[]{courseId});
		// The spot id read from the checkpoint row is used to replace spot_data with the full
		// spot, so the DAO must return a non-null spot_data. If no spot row exists, getSpot
		// returns null and spot_data becomes null.
		for(CheckPointData checkPoint : checkPointList){
			// 写真館
			checkPoint.present_set_list = getPresentSetForCheckPoint(db, orgId, courseId, checkPoint.checkpoint_id);
			// スポット
			checkPoint.spot_data =  getSpot(db, orgId, checkPoint.spot_data.spot_id);
			// リスト
			if(course.checkpoint_list == null){
				// The list is created lazily, so a course with no checkpoint rows keeps whatever
				// checkpoint_list it already had, possibly null.
				course.checkpoint_list = new ArrayList<CheckPointData>();
			}
			// コースにセット
			course.checkpoint_list.add(checkPoint);
		}		
	}
	
	/**
	 * スポットの情報を取得する。
	 * param SQLiteDatabase db,String orgId,String spotId　
	 */
	private SpotData getSpot(SQLiteDatabase db,String orgId, String spotId) {
		// Returns null when no spot row matches spotId.
		SpotData spot = null;
		List<SpotData> spotlist = this.spotDao.select(db,new String[]{"spot_id"},new String[]{spotId});
		if(spotlist.size()>0){
			spot = spotlist.get(0);
			SpotDataHelper spotDataHelper = new SpotDataHelper();
			// Categories are read through a separate SpotDataHelper call that receives orgId and
			// spotId rather than this db handle.
			spot.category_list = spotDataHelper.getCategoryList(orgId,spotId);
		}
		return spot;
	}
	
	
	/**
	 * アクティブコースの登録　 　
	 */
	public void setActiveCourseId(String orgId, String courseId) {
		
        // The timestamp uses local time in the form yyyy/MM/dd HH:mm:ss, the same format every
        // writer in this class uses for update_date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String lastUpdate = simpleDateFormat.format(Calendar.getInstance().getTime());
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(DatabaseFactory.ORG_TABLE);
		SQLiteStatement insertStmt;
		
		Cursor c = db.rawQuery(SELECT_ACTIVE_COURSE_BY_ID, null);
		
		// An empty table gets one inserted row with org_id "1"; otherwise UPDATE_ACTIVE_COURSE
		// rewrites every existing row with the new course.
		if (c.getCount() == 0) {
			insertStmt= db.compileStatement(INSERT_ACTIVE_COURSE);

			// Pre-increment gives 1-based indexes 1, 2, 3, matching the order of SQLite's
			// placeholders.
			int bindCnt=0;	
			insertStmt.bindString(++bindCnt,"1");
			insertStmt.bindString(++bindCnt,courseId);
			insertStmt.bindString(++bindCnt,lastUpdate);
		} else {
			insertStmt= db.compileStatement(UPDATE_ACTIVE_COURSE);
			int bindCnt=0;	
			insertStmt.bindString(++bindCnt,courseId);
			insertStmt.bindString(++bindCnt,lastUpdate);
		}
		// Only the row count was needed, so the cursor is closed before the statement runs.
		c.close();
		insertStmt.execute();
		insertStmt.close();
		factory.closeDatabase(DatabaseFactory.ORG_TABLE);
	}

	/**
	 * アクティブコースの取得　 　
	 */
    public String getActiveCourseId(String orgId) {
		// Stays null when the table has no rows.
		String course = null;
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedReadableDatabase(DatabaseFactory.ORG_TABLE);
		Cursor c = null;
		try{
			c = db.rawQuery(SELECT_ACTIVE_COURSE_BY_ID, null);
			c.moveToFirst();
			if (c.getCount()> 0) {
				// Reads select_course from the first row by column name, whatever the row count.
				course = c.getString(c.getColumnIndex("select_course"));
			}
		}finally{
			c.close();
			factory.closeDatabase(DatabaseFactory.ORG_TABLE);
		}
		return course;
	}
    
	/**
	 * アクティブコースの削除　 　
	 */
    public void deleteActiveCourseId(String orgId, String courseId) {
        
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(DatabaseFactory.ORG_TABLE);
        db.beginTransaction();
        
        try{
            // Deletes the active-course row only when it matches courseId. An SQLException skips
            // setTransactionSuccessful, so endTransaction rolls back and the method returns
            // normally.
            SQLiteStatement deleteStmt = db.compileStatement(DELETE_ACTIVE_COURSE);
            int bindCnt = 0;
            deleteStmt.bindString(++bindCnt,courseId);
            deleteStmt.execute();
            deleteStmt.close();
            db.setTransactionSuccessful();
        }catch(SQLException e){

        }finally{
            db.endTransaction();
            factory.closeDatabase(DatabaseFactory.ORG_TABLE);
        }
    }

    /**
     * スタンプを取得済みに設定　              
     */
    public void setStampCheck(String orgId, String courseId, String checkpointId) {
        
        // The stamp time uses the same local timestamp format as the other writers.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String lastUpdate = simpleDateFormat.format(Calendar.getInstance().getTime());
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(StampCheckDao.TABLE_NAME);

        try{
            // Inserts one stamp row per call, with no transaction and no existence check in this
            // method.
            this.stampCheckDao.insert(db, orgId, courseId, checkpointId, lastUpdate);
            
        }finally{
            if(db != null)factory.closeDatabase(StampCheckDao.TABLE_NAME);
        }
    }
    
    /**
     * コースのチェックポイントごとのチェック情報を全件取得
     */
    public List<String> getStampCheck(String orgId, String courseId) {
        // The empty list is replaced by whatever the DAO returns, which holds the checkpoint ids
        // recorded for the course.
        List<String> checkpointList = new ArrayList<String>();
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedReadableDatabase(StampCheckDao.TABLE_NAME);
        
        try{
            // Filters on course_id only; orgId is unused.
            checkpointList = this.stampCheckDao.selectForCheckpointIdList(db, new String[]{"course_id"}, new String[]{courseId});
        }finally{
            if(db != null)factory.closeDatabase(StampCheckDao.TABLE_NAME);
        }
        return checkpointList;
    }
  
	/**
	 * 完了状態の解除
	 */
	
	public void clearStampCheck(String orgId, String courseId, String checkpointId){

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(StampCheckDao.TABLE_NAME);
		db.beginTransaction();

		try{			
			// Removes the stamp row for the (course_id, checkpoint_id) pair. An SQLException
			// leaves the transaction unsuccessful, so it rolls back quietly.
			this.stampCheckDao.delete(db, new String[]{"course_id","checkpoint_id"},new Object[]{courseId,checkpointId});
			db.setTransactionSuccessful();
		}catch(SQLException e){
		}finally{
			db.endTransaction();
			factory.closeDatabase(StampCheckDao.TABLE_NAME);
		}
	}

    /**
     * コンプリートチェック  　　
     */
    public boolean isComplete(String orgId,String courseId){
        boolean ret = false;
        // A separate helper instance is used; getCourse and getStampCheck each open and close
        // their own handle.
        StampRallyDataHelper helper = new StampRallyDataHelper();
        CourseData course = helper.getCourse(orgId,courseId);
        if(course == null){
            LogWrapper.d(LOG_TAG,"course is null.");
        }else{
            List<String> stampCheckList = helper.getStampCheck(orgId,courseId);
            // Requires an exact match, not at least: a course with stamp_num 4 and 4 stamp rows is
            // complete, while 3 rows or 5 rows both give false.
            if(stampCheckList.size()==course.stamp_num){
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * コースに対して完了状態を設定
     */
    public void setComplete(String orgId, String courseId) {
        
        // コンプリート済みか？
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The timestamp is recorded only when the course has no completion row yet.
        String lastUpdate = simpleDateFormat.format(Calendar.getInstance().getTime());
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(DatabaseFactory.WR_WALKRALLY_COMPLETE_TABLE);

        SQLiteStatement insertStmt = null;
        Cursor c = db.rawQuery(SELECT_COMPLETE_BY_COURSE_ID, new String[]{courseId});        
        try {
	        // An existing row for the course means nothing is written, so repeated calls keep the
	        // first completion time.
	        if (c.getCount() == 0) {
	            insertStmt= db.compileStatement(INSERT_COMPLETE_COURSE);
	            
	            int bindCnt=0;  
	            insertStmt.bindString(++bindCnt,"1");
	            insertStmt.bindString(++bindCnt,courseId);
	            insertStmt.bindString(++bindCnt,lastUpdate);       
	            insertStmt.execute();
	        }
        }catch(SQLException e){
        	// SQL errors are logged as warnings and not rethrown.
        	LogWrapper.w(LOG_TAG,e);
        }finally{
        	if(insertStmt!=null)insertStmt.close();
        	if(c!=null)c.close();
            if(db!=null)factory.closeDatabase(DatabaseFactory.WR_WALKRALLY_COMPLETE_TABLE);
        }
    }

    /**
     * 完了状態のコースIDを全件取得
     */
    public List<String> getComplete(String orgId) {
        List<String> ret = new ArrayList<String>();
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedReadableDatabase(DatabaseFactory.WR_WALKRALLY_COMPLETE_TABLE);
        Cursor c = db.rawQuery(SELECT_COMPLETE_BY_ID, null);
        // moveToFirst followed by count iterations of moveToNext visits each row once; an empty
        // table gives an empty list.
        c.moveToFirst();
        int count = c.getCount();
        for (int i = 0; i < count; i++) {
            String courseId = c.getString(c.getColumnIndex("course_id"));
            ret.add(courseId);
            c.moveToNext();
        }
        c.close();
        factory.closeDatabase(DatabaseFactory.WR_WALKRALLY_COMPLETE_TABLE);        
        return ret;
    }
    
    /**
     * コンプリートアイテムをセットする。
     * @param String orgId, String courseId, List<PresentSet>presentSetList
     */
    public void setCompleteItem(String orgId, String courseId, List<PresentSet>presentSetList){
        
        // Uses the PresentSetDao key, since only present sets are written here.
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(PresentSetDao.TABLE_NAME);
        
        db.beginTransaction();
        try{
            // Stores the course-level present sets in one transaction.
            setPresentSetForCourse(db,orgId,courseId,presentSetList);
            db.setTransactionSuccessful();
        }finally{
            db.endTransaction();
            factory.closeDatabase(PresentSetDao.TABLE_NAME);
        }
        return;
    }

    /**
     * コンプリートアイテムを取得する。
     * @param String orgId, String courseId
     */
    public List<PresentSet> getCompleteItem(String orgId, String courseId){
        
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(PresentSetDao.TABLE_NAME);
        List<PresentSet> presentSetList = null;
        
        // Reads through a writable handle without a transaction.
        presentSetList = getPresentSetForCourse(db,orgId,courseId);
        
        factory.closeDatabase(PresentSetDao.TABLE_NAME);
        return presentSetList;
    }
    
    /**
     * チェックポイントの取得したスタンプをセットする。
     * @param String orgId, String courseId, String checkpointId, List<PresentSet>presentSetList
     */
    public void setCompleteItem(String orgId, String courseId, String checkpointId,List<PresentSet>presentSetList){
        
        // This overload writes present sets for a checkpoint; courseId is not passed on, only
        // checkpointId.
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(PresentSetDao.TABLE_NAME);
        
        db.beginTransaction();
        try{
            setPresentSetForCheckpoint(db,orgId,checkpointId,presentSetList);
            db.setTransactionSuccessful();
        }finally{
            db.endTransaction();
            factory.closeDatabase(PresentSetDao.TABLE_NAME);
        }
        return;
    }

    /**
     * チェックポイントの取得したスタンプを取得する。
     * @param String orgId, String courseId, String checkpointId
     */
    public List<PresentSet> getStampItem(String orgId, String courseId, String checkpointId){
        
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedReadableDatabase(PresentSetDao.TABLE_NAME);
        List<PresentSet > presentSetList = null;
        
        // Unlike the writer above, the read passes both courseId and checkpointId.
        presentSetList = getPresentSetForCheckPoint(db,orgId,courseId,checkpointId);
        
        factory.closeDatabase(PresentSetDao.TABLE_NAME);
        return presentSetList;
    }
    
    /**
     * コースの画像パスを更新する。
     * param String orgId, String courseId, String imagePath　　　
     */
    public void updateCourseImagePath(String orgId, String courseId, String imagePath){
        // Each update*ImagePath method changes one path column plus update_date, set to the
        // current local time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String lastUpdate = simpleDateFormat.format(Calendar.getInstance().getTime());
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(CourseDao.TABLE_NAME);
        db.beginTransaction();
        
        try{
            ContentValues updateValues = new ContentValues();
            //　イメージURL
            updateValues.put("image_url",imagePath);
            updateValues.put("update_date", lastUpdate);
            // Updates every course row with this course_id.
            this.courseDao.update(db, updateValues, new String[]{"course_id"}, new String[]{courseId});
            db.setTransactionSuccessful();
        }finally{
            db.endTransaction();
            factory.closeDatabase(CourseDao.TABLE_NAME);
        }
    }
    
    /**
     * コースの台紙画像パスを更新する。
     * param String orgId, String courseId, String imagePath　　　
     */
    public void updateLedgerImagePath(String orgId, String courseId, String imagePath){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String lastUpdate = simpleDateFormat.format(Calendar.getInstance().getTime());
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(CourseDao.TABLE_NAME);
        db.beginTransaction();
        
        try{
            ContentValues updateValues = new ContentValues();
            //　イメージURL
            updateValues.put("ledger_image_url",imagePath);
            updateValues.put("update_date", lastUpdate);
            // Only ledger_image_url and update_date change.
            this.courseDao.update(db, updateValues, new String[]{"course_id"}, new String[]{courseId});
            db.setTransactionSuccessful();
        }finally{
            db.endTransaction();
            factory.closeDatabase(CourseDao.TABLE_NAME);
        }
    }
    
    /**
     * コースのスタンプ枠画像パスを更新する。
     * param String orgId, String courseId, String imagePath　　　
     */
    public void updateStampFrameImagePath(String orgId, String courseId, String imagePath){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String lastUpdate = simpleDateFormat.format(Calendar.getInstance().getTime());
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(CourseDao.TABLE_NAME);
        db.beginTransaction();
        
        try{
            ContentValues updateValues = new ContentValues();
            //　イメージURL
            updateValues.put("stamp_frame",imagePath);
            updateValues.put("update_date", lastUpdate);
            // Only stamp_frame and update_date change.
            this.courseDao.update(db, updateValues, new String[]{"course_id"}, new String[]{courseId});
            db.setTransactionSuccessful();
        }finally{
            db.endTransaction();
            factory.closeDatabase(CourseDao.TABLE_NAME);
        }
    }
    
    /**
     * 取得済みスタンプの画像パスを更新する。
     * param String orgId, String courseId, String checkpointId, String imagePath　　　
     */
    public void updateStampImagePath(String orgId, String courseId,String checkpointId, String imagePath){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String lastUpdate = simpleDateFormat.format(Calendar.getInstance().getTime());
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(CheckPointDao.TABLE_NAME);
        db.beginTransaction();
        
        try{
            ContentValues updateValues = new ContentValues();
            //　イメージURL
            updateValues.put("stamp_image_url",imagePath);
            updateValues.put("update_date", lastUpdate);
            // Targets one checkpoint through the (course_id, checkpoint_id) pair on the checkpoint
            // table.
            checkPointDao.update(db,updateValues,new String[]{"course_id","checkpoint_id"},new String[]{courseId,checkpointId});
            db.setTransactionSuccessful();
        }finally{
            db.endTransaction();
            factory.closeDatabase(CheckPointDao.TABLE_NAME);
        }
    }

    /**
     * 指定のコンプリートアイテムを取得しているか？
     * 全てのプレゼントが point_set_id を持っていれば取得済み。
     * @param String orgId, String courseId
     */
    public boolean gotCompleteItem(String orgId, String courseId){
        // Returns true when no course matches, when the course has no present sets, or when every
        // present has a non-empty point_set_id. It returns false at the first present whose
        // point_set_id is null or "".
        boolean ret = false;
        
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedReadableDatabase(CourseDao.TABLE_NAME);
        
        try{
        	CourseData course = null;
        	List<CourseData> courseList = this.courseDao.select(db, new String[]{"course_id"}, new String[]{courseId});
        	if(courseList.size()>0){
        		course = courseList.get(0);
	            course.present_set_list = getPresentSetForCourse(db,orgId,courseId);
	
	            if(course.present_set_list!=null){
		            for(PresentSet ps : course.present_set_list){
		                // present_list must be non-null for each set. For two presents with ids
		                // "p1" and "", the second one returns false.
		                for(PresentData pd : ps.present_list){
		                    if(pd.point_set_id==null || pd.point_set_id.equals("")){
		                        // Returning here still runs the finally block, so the handle is
		                        // released.
		                        return ret;
		                    }
		                }
		            }
	            }
        	}
            ret = true;
        }finally{
            factory.closeDatabase(CourseDao.TABLE_NAME);
        }
        
        return ret;
    }  
    
	/**
	 * チェックポイントを削除します。
	 * @param checkpointList 削除するチェックポイントリスト
	 */
	public boolean deleteCheckpoint(String orgId, String courseId, List<CheckPointData> checkpointList) {
		
		boolean result = false;
		
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(CheckPointDao.TABLE_NAME);
		db.beginTransaction();
		
		try{
			// Each checkpoint is deleted by (course_id, checkpoint_id). Stamp rows are not touched
			// here; deleteCheckpointHistory handles those.
			for(int i = 0;i < checkpointList.size();i++){
				String checkpointId = checkpointList.get(i).checkpoint_id;
				this.checkPointDao.delete(db, new String[]{"course_id","checkpoint_id"},new Object[]{courseId,checkpointId});
			}
			db.setTransactionSuccessful();
			// Returns true only for a non-empty list committed without an SQLException; an empty
			// list returns false even though the commit succeeded.
			if(checkpointList.size()>0){
				result = true;
			}
		}catch(SQLException e){
			
		}finally{
			db.endTransaction();
			factory.closeDatabase(CheckPointDao.TABLE_NAME);
		}
		return result;
	}	    
    
	/**
	 * 完了チェックポイント情報を削除します。
	 * @param checkpointList 削除するチェックポイントリスト
	 */
	public boolean deleteCheckpointHistory(String orgId, String courseId, List<CheckPointData> checkpointList) {		
		boolean result = false;
		
		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.getOpenedWritableDatabase(StampCheckDao.TABLE_NAME);
		db.beginTransaction();

		try{
			// Removes the recorded stamps for the listed checkpoints of the course, all in one
			// transaction.
			for(int i = 0;i < checkpointList.size();i++){
				String checkpointId = checkpointList.get(i).checkpoint_id;
				this.stampCheckDao.delete(db,new String[]{"course_id","checkpoint_id"} ,new Object[]{courseId,checkpointId});
			}
			db.setTransactionSuccessful();
			// The result follows the same rule as deleteCheckpoint: true only for a non-empty list
			// committed without an SQLException.
			if(checkpointList.size()>0){
				result = true;
			}
		}catch(SQLException e){

		}finally{
			db.endTransaction();
			factory.closeDatabase(StampCheckDao.TABLE_NAME);
		}
		return result;
	}
    
	/**
	 * コースを削除します。
	 * @param courseId 削除するコースのID
	 */
	public boolean delete(String orgId, String courseId) {
		boolean result = false;

		DatabaseFactory factory = DatabaseFactory.getInstance();
		// Opened under the course key even though the statements also delete from the checkpoint
		// and present-set tables.
		SQLiteDatabase db = factory.getOpenedWritableDatabase(CourseDao.TABLE_NAME);
		db.beginTransaction();

		try{
			for(String sql : DELETE_TABLE_LIST){
				// Each statement has one placeholder bound to courseId. Spot, stamp and completion
				// rows are left in place.
				SQLiteStatement deleteStmt = db.compileStatement(sql);
				int bindCnt = 0;
				deleteStmt.bindString(++bindCnt,courseId );	
				deleteStmt.execute();
				deleteStmt.close();
			}
			db.setTransactionSuccessful();
			// Set only after the commit flag, so any SQLException leaves the result false and the
			// three deletes roll back.
			result = true;
		}catch(SQLException e){

		}finally{
			db.endTransaction();
			factory.closeDatabase(CourseDao.TABLE_NAME);
		}
		return result;
	}

	/**
	 * Returns true as soon as the inherited isBefore reports true for either table in
	 * UPDATE_DATE_TABLE_LIST for this course; otherwise it returns false.
	 */
	public boolean isBefore(String updateString, String orgId, String courseId) {
		try{
			// Util.strToDate may throw ParseException, which is handled below.
			Date updateDate  = Util.strToDate(updateString); // XMLの最終更新日
			for(String sql : UPDATE_DATE_TABLE_LIST){
				boolean isBefore = false;
				isBefore = isBefore(updateDate,sql,"course_id = ?",new String[]{courseId});
				if(isBefore){
					return true;
				}
			}		
		}catch(ParseException e){
			// Logs only when WARN is loggable for this tag. A date that cannot be parsed makes the
			// method return true.
			if(Log.isLoggable(LOG_TAG, Log.WARN))LogWrapper.w(LOG_TAG,e);
			return true;
		}
		return false;
	}
}
