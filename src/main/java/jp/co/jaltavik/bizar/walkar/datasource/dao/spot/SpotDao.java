/*
 * Maps rows of the sp_spot table to SpotData objects and back through Android SQLite. select
 * builds a SELECT * query, appends the base Dao's createWhere text, and copies each row into a new
 * SpotData. Each write method compiles one statement, binds spot fields in the exact order of that
 * statement's placeholders, then executes and closes it. The list pair writes a reduced column set
 * and inserts with visible_on 0. The detail pair writes the full column set and inserts with
 * visible_on 1. No update statement here sets visible_on, so these methods keep whatever value the
 * insert stored.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.spot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.common.GpsInfomationData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;

public class SpotDao extends Dao{
	//定数定義

	public static String TABLE_NAME = "sp_spot";

	public static final String KEY_SPOT_ID = "spot_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_SUMMARY = "summary";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_AIRTAG_IMAGE = "airtag_image";
	public static final String KEY_VIDEO_HOSTING_SERVICE_URL = "video_hosting_service_url";
	public static final String KEY_USTREAM_URL = "ustream_url";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LON = "lon";
	public static final String KEY_BODY = "body";
	public static final String KEY_TEL = "tel";
	public static final String KEY_FAX = "fax";
	public static final String KEY_MAIL_ADDRESS = "mail_address";
	public static final String KEY_BUSINESS_HOURS = "business_hours";
	public static final String KEY_PARKING_AREA = "parking_area";
	public static final String KEY_AREA = "area";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_SPOT_HOLIDAY = "spot_holiday";
	public static final String KEY_EXTERNAL_LINK = "external_link";
	public static final String KEY_FACEBOOK_URL = "facebook_url";
	public static final String KEY_TWITTER_URL = "tiwtter_url";
	public static final String KEY_UPDATE_DATE = "update_date";
	public static final String KEY_VISIBLE_ON = "visible_on";
	public static final String KEY_POINT_ON = "point_on";
	public static final String KEY_STAMP_ON = "stamp_on";
	public static final String KEY_TIMEMACHINE_ON = "timemachine_on";
	public static final String KEY_AR_CONTENTS_ON = "ar_contents_on";


	/**
	 * The ICON and VISIBLE pairs hold the same values, 1 and 0, so the ICON_OFF that insertForList
	 * binds into visible_on stores the same 0 as VISIBLE_OFF.
	 */
	public static final int ICON_ON = 1;
	public static final int ICON_OFF = 0;
	public static final int VISIBLE_ON = 1;
	public static final int VISIBLE_OFF = 0;


	//SQL文
	private static String SELECT = "SELECT * FROM " + TABLE_NAME;
	/**
	 * There are 16 placeholders here. body, tel, fax, mail_address, business_hours, spot_holiday,
	 * address, parking_area, area, external_link, facebook_url and twitter_url are not listed, so
	 * a list insert gives them no value.
	 */
	private static String INSERT_LIST = "INSERT INTO " + TABLE_NAME
			+ " (org_id, spot_id, name, summary, image, airtag_image, video_hosting_service_url, ustream_url, lat, lon, visible_on, timemachine_on, ar_contents_on, point_on, stamp_on, update_date ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * update_date comes before the four flag columns in this SET list, so updateForList must bind
	 * it 9th. The flags follow at 10 to 13, and spot_id is the 14th and last placeholder, for the
	 * WHERE.
	 */
	private static String UPDATE_LIST = "UPDATE " + TABLE_NAME
			+ " SET name = ?, summary = ?, image = ?, airtag_image = ?, video_hosting_service_url = ?, ustream_url = ?, lat = ?, lon = ?, update_date = ?, timemachine_on = ?, ar_contents_on = ?, point_on = ?, stamp_on = ? WHERE spot_id = ?";
	private static String UPDATE_THUMB_IMAGE = "UPDATE " + TABLE_NAME
			+ " SET image = ? WHERE spot_id = ?";
	private static String UPDATE_AIRTAG_IMAGE = "UPDATE " + TABLE_NAME
			+ " SET airtag_image = ? WHERE spot_id = ?";
	/**
	 * There are 28 placeholders. visible_on sits 20th, between external_link and the four flags,
	 * and insert binds its arguments in this same sequence.
	 */
	private static String INSERT_DETAIL = "INSERT INTO " + TABLE_NAME
			+ " (org_id, spot_id, name, summary, image, airtag_image, video_hosting_service_url, lat, lon, body, tel, fax, mail_address, business_hours, spot_holiday, address, parking_area, area, external_link, visible_on, timemachine_on, ar_contents_on, point_on, stamp_on, facebook_url, ustream_url, twitter_url, update_date ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * There are 26 placeholders, and visible_on is not among them. The flags therefore sit at 18
	 * to 21, and spot_id for the WHERE is 26th.
	 */
	private static String UPDATE_DETAIL = "UPDATE " + TABLE_NAME
			+ " SET name = ?, summary = ?, image = ?, airtag_image = ?, video_hosting_service_url = ?, lat = ?, lon = ?, body = ?, tel = ?, fax = ?, mail_address = ?, business_hours = ?, spot_holiday = ?, address = ?, parking_area = ?, area = ?, external_link = ?, timemachine_on = ?, ar_contents_on = ?, point_on = ?, stamp_on = ?, facebook_url = ?, ustream_url = ?, twitter_url = ?, update_date = ? WHERE spot_id = ?";

	public SpotDao()
	{
		// Passes the table name and spot_id as the only key column to the base Dao.
		super(TABLE_NAME, new String[]{KEY_SPOT_ID});
	}

	/**
	 * 検索
	 * @param db
	 * @param key
	 * @param param
	 */
    public List<SpotData> select(SQLiteDatabase db, String[] key, String[] param)
    {
		String sql = SELECT;
		// The createWhere text is appended directly after SELECT *. rawQuery fills any '?' it
		// contains from param by position, so param must supply values in the order of those
		// placeholders.
		sql += createWhere(key);

		List<SpotData> list = new ArrayList<SpotData>();
    	Cursor c = db.rawQuery(sql, param);

		// If the result is empty, count is 0, the loop body never runs, and an empty list is
		// returned. moveToNext sits in the loop update, so it runs once past the last row, but
		// nothing is read after that move.
		c.moveToFirst();
		int count = c.getCount();

		for(int i = 0 ; i < count ; i++ , c.moveToNext()){
			SpotData spot = new SpotData();
			// Each column is looked up by name on every row. This relies on SELECT * returning
			// every column named here.
			spot.spot_id   			= c.getString(c.getColumnIndex(KEY_SPOT_ID));
			// Column and field names differ in places: name becomes title, body becomes note, and
			// external_link becomes detail_url. The insert and update methods apply the same
			// mapping in reverse.
			spot.title      		= c.getString(c.getColumnIndex(KEY_NAME));
			spot.summary    		= c.getString(c.getColumnIndex(KEY_SUMMARY));
			spot.image 				= c.getString(c.getColumnIndex(KEY_IMAGE));
			spot.airtag_image 		= c.getString(c.getColumnIndex(KEY_AIRTAG_IMAGE));
			spot.video_hosting_service_url    = c.getString(c.getColumnIndex(KEY_VIDEO_HOSTING_SERVICE_URL));
			// Each row gets its own GpsInfomationData, so the spots in the returned list never
			// share a coordinates object.
			spot.gps_info  			= new GpsInfomationData();
			spot.gps_info.latitude  = c.getDouble(c.getColumnIndex(KEY_LAT));
			spot.gps_info.longitude = c.getDouble(c.getColumnIndex(KEY_LON));
			spot.note         		= c.getString(c.getColumnIndex(KEY_BODY));
			spot.tel          		= c.getString(c.getColumnIndex(KEY_TEL));
			spot.fax          		= c.getString(c.getColumnIndex(KEY_FAX));
			spot.mail_address 		= c.getString(c.getColumnIndex(KEY_MAIL_ADDRESS));
			spot.business_hours 	= c.getString(c.getColumnIndex(KEY_BUSINESS_HOURS));
			spot.spot_holiday 		= c.getString(c.getColumnIndex(KEY_SPOT_HOLIDAY));
			spot.address      		= c.getString(c.getColumnIndex(KEY_ADDRESS));
			spot.parking_area 		= c.getString(c.getColumnIndex(KEY_PARKING_AREA));
			spot.area  				= c.getString(c.getColumnIndex(KEY_AREA));
			spot.detail_url  		= c.getString(c.getColumnIndex(KEY_EXTERNAL_LINK));
			spot.flag_timemachine	= c.getInt(c.getColumnIndex(KEY_TIMEMACHINE_ON));
			spot.flag_arcontent		= c.getInt(c.getColumnIndex(KEY_AR_CONTENTS_ON));
			spot.flag_point			= c.getInt(c.getColumnIndex(KEY_POINT_ON));
			spot.flag_stamp			= c.getInt(c.getColumnIndex(KEY_STAMP_ON));
			spot.facebook_url		= c.getString(c.getColumnIndex(KEY_FACEBOOK_URL));
			spot.ustream_url		= c.getString(c.getColumnIndex(KEY_USTREAM_URL));
			// This reads the column by the literal name twitter_url, which is the name the insert
			// and update statements write to.
			spot.twitter_url		= c.getString(c.getColumnIndex("twitter_url"));
			spot.update_date 		= c.getString(c.getColumnIndex(KEY_UPDATE_DATE));

			list.add(spot);
		}

		// The cursor is closed before returning. The list holds values already copied out, so it
		// stays usable afterwards.
		c.close();
    	return list;
    }

    /**
	 * 登録 ( リスト用 )
	 * @param db
	 * @param spot
	 */
	public void insertForList(SQLiteDatabase db, SpotData spot)
	{
		// The statement is compiled fresh on every call and closed at the end. The pre-increment
		// ++i makes the first bind use index 1, matching SQLite's 1-based parameter numbering.
		SQLiteStatement insertStmt = db.compileStatement(INSERT_LIST);
		int i = 0;
		// org_id is a fixed string here and is not taken from spot.
		insertStmt.bindString(++i, "1"); // org_id
		// Android's bindString throws IllegalArgumentException on a null value, so every string
		// field bound here must be non-null. spot.gps_info must be non-null as well, or the
		// bindDouble calls below fail.
		insertStmt.bindString(++i, spot.spot_id);
		insertStmt.bindString(++i, spot.title);
		insertStmt.bindString(++i, spot.summary);
		insertStmt.bindString(++i, spot.image);
		insertStmt.bindString(++i, spot.airtag_image);
		insertStmt.bindString(++i, spot.video_hosting_service_url);
		insertStmt.bindString(++i, spot.ustream_url);
		insertStmt.bindDouble(++i, spot.gps_info.latitude);
		insertStmt.bindDouble(++i, spot.gps_info.longitude);
		// Rows inserted through the list path start with visible_on 0.
		insertStmt.bindLong(++i, ICON_OFF); // visible_on
		insertStmt.bindLong(++i, spot.flag_timemachine);
		insertStmt.bindLong(++i, spot.flag_arcontent);
		insertStmt.bindLong(++i, spot.flag_point);
		insertStmt.bindLong(++i, spot.flag_stamp);
		insertStmt.bindString(++i, spot.update_date);
		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * 更新 ( リスト用 )
	 * @param db
	 * @param spot
	 */
	public void updateForList(SQLiteDatabase db, SpotData spot)
	{
		// If no row has the given spot_id, the UPDATE changes nothing and raises no error.
		SQLiteStatement updateStmt = db.compileStatement(UPDATE_LIST);
		int i = 0;
		updateStmt.bindString(++i, spot.title);
		updateStmt.bindString(++i, spot.summary);
		updateStmt.bindString(++i, spot.image);
		updateStmt.bindString(++i, spot.airtag_image);
		updateStmt.bindString(++i, spot.video_hosting_service_url);
		updateStmt.bindString(++i, spot.ustream_url);
		updateStmt.bindDouble(++i, spot.gps_info.latitude);
		updateStmt.bindDouble(++i, spot.gps_info.longitude);
		// update_date is bound 9th, before the flags, to match UPDATE_LIST's SET order. Using
		// insertForList's order instead would write the date into timemachine_on.
		updateStmt.bindString(++i, spot.update_date);
		updateStmt.bindLong(++i, spot.flag_timemachine);
		updateStmt.bindLong(++i, spot.flag_arcontent);
		updateStmt.bindLong(++i, spot.flag_point);
		updateStmt.bindLong(++i, spot.flag_stamp);
		updateStmt.bindString(++i, spot.spot_id);
		updateStmt.execute();
		updateStmt.close();
	}

	/**
	 * サムネイル画像更新
	 * @param db
	 * @param spot
	 */
	public void updateThumbImage(SQLiteDatabase db, SpotData spot){

		// Only the image column of the row matching spot.spot_id is written. All other fields of
		// spot are ignored, but both bound strings must be non-null.
		SQLiteStatement updateStmt = db.compileStatement(UPDATE_THUMB_IMAGE);
		int i = 0;
		updateStmt.bindString(++i, spot.image);
		updateStmt.bindString(++i, spot.spot_id);
		updateStmt.execute();
		updateStmt.close();
	}

	/**
	 * AirTag画像更新
	 * @param db
	 * @param spot
	 */
	public void updateAirtagImage(SQLiteDatabase db, SpotData spot){

		// Only airtag_image of the matching row is written. As with updateThumbImage, both bound
		// strings must be non-null.
		SQLiteStatement updateStmt = db.compileStatement(UPDATE_AIRTAG_IMAGE);
		int i = 0;
		updateStmt.bindString(++i, spot.airtag_image);
		updateStmt.bindString(++i, spot.spot_id);
		updateStmt.execute();
		updateStmt.close();
	}

    /**
	 * 登録( 詳細用 )
	 * @param db
	 * @param spot
	 */
	public void insert(SQLiteDatabase db, SpotData spot)
	{
		// This binds all 28 INSERT_DETAIL placeholders in column order. Every string field,
		// including note, tel and the URLs, must be non-null for bindString.
		SQLiteStatement insertStmt = db.compileStatement(INSERT_DETAIL);
		int i = 0;
		insertStmt.bindString(++i, "1"); // org_id
		insertStmt.bindString(++i, spot.spot_id);
		insertStmt.bindString(++i, spot.title);
		insertStmt.bindString(++i, spot.summary);
		insertStmt.bindString(++i, spot.image);
		insertStmt.bindString(++i, spot.airtag_image);
		insertStmt.bindString(++i, spot.video_hosting_service_url);
		insertStmt.bindDouble(++i, spot.gps_info.latitude);
		insertStmt.bindDouble(++i, spot.gps_info.longitude);
		insertStmt.bindString(++i, spot.note);
		insertStmt.bindString(++i, spot.tel);
		insertStmt.bindString(++i, spot.fax);
		insertStmt.bindString(++i, spot.mail_address);
		insertStmt.bindString(++i, spot.business_hours);
		insertStmt.bindString(++i, spot.spot_holiday);
		insertStmt.bindString(++i, spot.address);
		insertStmt.bindString(++i, spot.parking_area);
		insertStmt.bindString(++i, spot.area);
		insertStmt.bindString(++i, spot.detail_url);
		// Detail inserts start with visible_on 1, unlike insertForList, which stores 0.
		insertStmt.bindLong(++i, VISIBLE_ON); // visible_on
		insertStmt.bindLong(++i, spot.flag_timemachine);
		insertStmt.bindLong(++i, spot.flag_arcontent);
		insertStmt.bindLong(++i, spot.flag_point);
		insertStmt.bindLong(++i, spot.flag_stamp);
		insertStmt.bindString(++i, spot.facebook_url);
		insertStmt.bindString(++i, spot.ustream_url);
		insertStmt.bindString(++i, spot.twitter_url);
		insertStmt.bindString(++i, spot.update_date);

		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * 更新 ( 詳細用 )
	 * @param db
	 * @param spot
	 */
	public void update(SQLiteDatabase db, SpotData spot)
	{
		// Binds the 26 UPDATE_DETAIL placeholders. visible_on is absent, so the first flag is
		// bound 18th.
		SQLiteStatement updateStmt = db.compileStatement(UPDATE_DETAIL);
		int i = 0;
		updateStmt.bindString(++i, spot.title);
		updateStmt.bindString(++i, spot.summary);
		updateStmt.bindString(++i, spot.image);
		updateStmt.bindString(++i, spot.airtag_image);
		updateStmt.bindString(++i, spot.video_hosting_service_url);
		updateStmt.bindDouble(++i, spot.gps_info.latitude);
		updateStmt.bindDouble(++i, spot.gps_info.longitude);
		updateStmt.bindString(++i, spot.note);
		updateStmt.bindString(++i, spot.tel);
		updateStmt.bindString(++i, spot.fax);
		updateStmt.bindString(++i, spot.mail_address);
		updateStmt.bindString(++i, spot.business_hours);
		updateStmt.bindString(++i, spot.spot_holiday);
		updateStmt.bindString(++i, spot.address);
		updateStmt.bindString(++i, spot.parking_area);
		updateStmt.bindString(++i, spot.area);
		updateStmt.bindString(++i, spot.detail_url);
		updateStmt.bindLong(++i, spot.flag_timemachine);
		updateStmt.bindLong(++i, spot.flag_arcontent);
		updateStmt.bindLong(++i, spot.flag_point);
		updateStmt.bindLong(++i, spot.flag_stamp);
		updateStmt.bindString(++i, spot.facebook_url);
		updateStmt.bindString(++i, spot.ustream_url);
		updateStmt.bindString(++i, spot.twitter_url);
		updateStmt.bindString(++i, spot.update_date);
		// spot_id is bound 26th and last, feeding the WHERE clause.
		updateStmt.bindString(++i, spot.spot_id);
		updateStmt.execute();
		updateStmt.close();
	}

}
