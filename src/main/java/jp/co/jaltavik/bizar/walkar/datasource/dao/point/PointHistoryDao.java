/*
 * Records and lists rows of the pt_point_history table. select appends the base class's where
 * clause to a fixed SELECT and copies each row into a GetPointHistoryData. insert writes the same
 * six fields back through a prepared statement. The constructor gives the base class the table
 * name and three key columns: org_id, point_setting_id and update_date.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.point;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.GetPointHistoryData;

public class PointHistoryDao extends Dao {

  public static String TABLE_NAME = "pt_point_history";

  public static final String KEY_ORG_ID = "org_id";

  public static final String KEY_POINT_ID = "point_setting_id";

  public static final String KEY_UPDATE_DATE = "update_date";

  private static String SELECT = "SELECT * FROM "
      + TABLE_NAME;

  private static String INSERT =
      "INSERT INTO " + TABLE_NAME + " (org_id, point_setting_id, get_point, subtotal_point, device_date, update_date )"
          + " VALUES(?, ?, ?, ?, ?, ?)";

  public PointHistoryDao() {
    super(TABLE_NAME, new String[] {
        KEY_ORG_ID, KEY_POINT_ID, KEY_UPDATE_DATE
    });
  }

  public List<GetPointHistoryData> select(SQLiteDatabase db, String[] contents, String[] conditions) {
    String sql = SELECT;
    sql += createWhere(contents);
    List<GetPointHistoryData> point_history_list = new ArrayList<GetPointHistoryData>();
    Cursor c = db.rawQuery(sql, conditions);
    c.moveToFirst();
    // Looping getCount() times after moveToFirst visits each row once; an empty result returns an
    // empty list.
    int count = c.getCount();
    for (int i = 0; i < count; ++i) {
      GetPointHistoryData point = new GetPointHistoryData();
      point.org_id = c.getString(c.getColumnIndex(KEY_ORG_ID));
      point.point_id = c.getString(c.getColumnIndex(KEY_POINT_ID));
      // The get_point column fills points, and further down update_date fills get_date.
      // device_date is kept as a separate string.
      point.points = c.getInt(c.getColumnIndex("get_point"));
      point.subtotal_point = c.getInt(c.getColumnIndex("subtotal_point"));
      point.device_date = c.getString(c.getColumnIndex("device_date"));
      point.get_date = c.getString(c.getColumnIndex(KEY_UPDATE_DATE));
      point_history_list.add(point);
      c.moveToNext();
    }
    c.close();
    return point_history_list;
  }

  public void insert(SQLiteDatabase db, GetPointHistoryData point) {
    SQLiteStatement insertStmt;
    insertStmt = db.compileStatement(INSERT);
    int cnt = 0;
    // Positions 1 to 6 follow INSERT's column list, so a row read by select and passed back here
    // lands in the same columns. The four string fields must be non-null for bindString. The int
    // point values widen to long.
    insertStmt.bindString(++cnt, point.org_id);
    insertStmt.bindString(++cnt, point.point_id);
    insertStmt.bindLong(++cnt, point.points);
    insertStmt.bindLong(++cnt, point.subtotal_point);
    insertStmt.bindString(++cnt, point.device_date);
    insertStmt.bindString(++cnt, point.get_date);
    insertStmt.execute();
    insertStmt.close();
  }

}
