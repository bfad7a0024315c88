/*
 * Reads photo frame rows from the pf_frame table. select builds its query from three parts: a
 * fixed SELECT, the base class's where clause, and an ordering on disp_order. It runs the query
 * with the caller's bound values and maps each row into a PhotoFrameData. The class has no write
 * methods. The constructor gives the base class the table name and frame_id as the key column.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.photoframe;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.photoframe.PhotoFrameData;

public class PhotoFrameDao extends Dao {

  /**
   * Integer codes 0 to 4 for frame types. select copies the raw type column into frame.type
   * without checking it against these codes.
   */
  public static final int TYPE_PRESET = 0;

  public static final int TYPE_ORGANIZATION = 1;

  public static final int TYPE_SPOT = 2;

  public static final int TYPE_STAMP = 3;

  public static final int TYPE_POINT = 4;

  public static String TABLE_NAME = "pf_frame";

  public static final String KEY_FRAME_ID = "frame_id";

  public static final String KEY_ORG_ID = "org_id";

  public static final String KEY_TYPE = "type";

  public static final String KEY_TITLE = "title";

  public static final String KEY_NOTE = "note";

  public static final String KEY_IMAGE_URL = "image_url";

  public static final String KEY_THUMBNAIL_URL = "thumbnail_url";

  public static final String KEY_OPEN_DATE = "open_date";

  public static final String KEY_CLOSE_DATE = "close_date";

  public static final String KEY_TARGET_AREA_ONLY_FLAG = "target_area_only_flag";

  public static final String KEY_LAT = "lat";

  public static final String KEY_LON = "lon";

  public static final String KEY_GPS_COVERAGE = "gps_coverage";

  public static final String KEY_IMAGE_HV = "image_hv";

  public static final String KEY_UPDATE_DATE = "update_date";

  /**
   * Built once, when the class loads, from the current TABLE_NAME.
   */
  private static String SELECT = "SELECT * FROM "
      + TABLE_NAME;

  public PhotoFrameDao() {
    super(TABLE_NAME, new String[] {
        KEY_FRAME_ID
    });
  }

  public List<PhotoFrameData> select(SQLiteDatabase db, String[] contents, String[] conditions) {
    String sql = SELECT;
    sql += createWhere(contents);
    // ORDER BY must follow the where clause, so it is appended last. Rows come back in ascending
    // disp_order, and rows with equal disp_order have no set order among themselves.
    sql += " ORDER BY disp_order";
    List<PhotoFrameData> frame_list = new ArrayList<PhotoFrameData>();
    Cursor c = db.rawQuery(sql, conditions);
    c.moveToFirst();
    // Looping getCount() times after moveToFirst visits each row once; an empty result leaves the
    // list empty.
    int count = c.getCount();
    for (int i = 0; i < count; ++i) {
      PhotoFrameData frame = new PhotoFrameData();
      frame.frame_id = c.getString(c.getColumnIndex(KEY_FRAME_ID));
      frame.type = c.getInt(c.getColumnIndex(KEY_TYPE));
      frame.title = c.getString(c.getColumnIndex(KEY_TITLE));
      frame.note = c.getString(c.getColumnIndex(KEY_NOTE));
      // The image_url and thumbnail_url column values go unchanged into the fields image_name and
      // thumb_name.
      frame.image_name = c.getString(c.getColumnIndex(KEY_IMAGE_URL));
      frame.thumb_name = c.getString(c.getColumnIndex(KEY_THUMBNAIL_URL));
      frame.open_date = c.getString(c.getColumnIndex(KEY_OPEN_DATE));
      frame.close_date = c.getString(c.getColumnIndex(KEY_CLOSE_DATE));
      // The column is read as a long and narrowed to int, which keeps only the low 32 bits of a
      // value beyond the int range.
      frame.image_hv =(int) c.getLong(c.getColumnIndex(KEY_IMAGE_HV));
      frame.update_date = c.getString(c.getColumnIndex(KEY_UPDATE_DATE));
      frame_list.add(frame);
      c.moveToNext();
    }
    c.close();
    return frame_list;
  }
}
