/*
 * Reads rows of the pt_point_setting table into PointData objects. select appends the base class's
 * where clause to a fixed SELECT and runs it with the caller's bound values. For each row it
 * copies the ids, name, point count and term. It adds a GpsInfomationData only when the row holds
 * all three location columns. The constructor gives the base class the table name with org_id and
 * point_setting_id as key columns. The class has no write methods.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.point;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.common.GpsInfomationData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.PointData;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

public class PointSettingDao extends Dao {

  public static String TABLE_NAME = "pt_point_setting";

  public static final String KEY_ORG_ID = "org_id";

  public static final String KEY_POINT_ID = "point_setting_id";

  public static final String KEY_NAME = "name";

  public static final String KEY_POINT_NUM = "point_num";

  public static final String KEY_LAT = "lat";

  public static final String KEY_LON = "lon";

  public static final String KEY_GPS_COVERAGE = "gps_coverage";

  public static final String KEY_TERM = "term";

  public static final String KEY_UPDATE_DATE = "update_date";

  private static String SELECT = "SELECT * FROM "
      + TABLE_NAME;

  public PointSettingDao() {
    super(TABLE_NAME, new String[] {
        KEY_ORG_ID, KEY_POINT_ID
    });
  }

  public List<PointData> select(SQLiteDatabase db, String[] contents, String[] conditions) {
    String sql = SELECT;
    sql += createWhere(contents);
    List<PointData> point_setting_list = new ArrayList<PointData>();
    Cursor c = db.rawQuery(sql, conditions);
    c.moveToFirst();
    // Looping getCount() times after moveToFirst visits each row once; zero rows gives an empty
    // list.
    int count = c.getCount();
    for (int i = 0; i < count; ++i) {
      PointData point = new PointData();
      point.org_id = c.getString(c.getColumnIndex(KEY_ORG_ID));
      point.point_id = c.getString(c.getColumnIndex(KEY_POINT_ID));
      point.title = c.getString(c.getColumnIndex(KEY_NAME));
      // The name column fills title, and point_num fills points.
      point.points = c.getInt(c.getColumnIndex(KEY_POINT_NUM));
      point.term = c.getInt(c.getColumnIndex(KEY_TERM));
      // If any of lat, lon or gps_coverage is NULL, gps_info is left as the new PointData has it.
      // For example, lat and lon set but gps_coverage NULL yields no GpsInfomationData, so callers
      // must handle rows without a location.
      if(!c.isNull(c.getColumnIndex(KEY_LAT)) &&
          !c.isNull(c.getColumnIndex(KEY_LON)) &&
          !c.isNull(c.getColumnIndex(KEY_GPS_COVERAGE))) {
        point.gps_info = new GpsInfomationData();
        point.gps_info.latitude = c.getDouble(c.getColumnIndex(KEY_LAT));
        point.gps_info.longitude = c.getDouble(c.getColumnIndex(KEY_LON));
        // gps_coverage is read as an int, while lat and lon are read as doubles.
        point.gps_info.range = c.getInt(c.getColumnIndex(KEY_GPS_COVERAGE));
        LogWrapper.d("PointSettingDao", "range" + point.gps_info.range);
      }
      point.update_date = c.getString((c.getColumnIndex(KEY_UPDATE_DATE)));
      point_setting_list.add(point);
      c.moveToNext();
    }
    c.close();
    return point_setting_list;
  }
}
