/*
 * Stores and lists rows of the point_detail table. select appends the base class's where clause to
 * a fixed SELECT and maps each row into a PointDetailData. insert binds four fields to a prepared
 * INSERT, runs it and closes it. The constructor gives the base class the table name and date as
 * the key column.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.point;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.PointDetailData;

public class PointDetailDao extends Dao {

  public static String TABLE_NAME = "point_detail";

  public static final String KEY_DATE = "date";

  public static final String KEY_NAME = "name";

  public static final String KEY_CHANGE_POINT = "change_point";
  public static final String KEY_BALANCE = "balance";

  private static String SELECT = "SELECT * FROM "
      + TABLE_NAME;

  private static String INSERT =
      "INSERT INTO " + TABLE_NAME + " (date, name, change_point, balance )"
          + " VALUES(?, ?, ?, ?)";

  public PointDetailDao() {
    super(TABLE_NAME, new String[] {
        KEY_DATE
    });
  }

  public List<PointDetailData> select(SQLiteDatabase db, String[] contents, String[] conditions) {
    String sql = SELECT;
    sql += createWhere(contents);
    List<PointDetailData> point_detail_list = new ArrayList<PointDetailData>();
    Cursor c = db.rawQuery(sql, conditions);
    c.moveToFirst();
    // Looping getCount() times after moveToFirst visits each row once; with zero rows the list
    // stays empty.
    int count = c.getCount();
    for (int i = 0; i < count; ++i) {
      PointDetailData point = new PointDetailData();
      // Column and field names differ: name maps to description, change_point to add_point, and
      // balance to subtotal_point. insert maps them back the same way.
      point.date = c.getString(c.getColumnIndex(KEY_DATE));
      point.description = c.getString(c.getColumnIndex(KEY_NAME));
      point.add_point = c.getInt(c.getColumnIndex(KEY_CHANGE_POINT));
      point.subtotal_point = c.getInt(c.getColumnIndex(KEY_BALANCE));
      point_detail_list.add(point);
      c.moveToNext();
    }
    c.close();
    return point_detail_list;
  }

  public void insert(SQLiteDatabase db, PointDetailData point) {
    SQLiteStatement insertStmt;
    insertStmt = db.compileStatement(INSERT);
    int cnt = 0;
    // Positions 1 to 4 follow INSERT's column list. date and description must be non-null for
    // bindString. The two int point values widen to long for bindLong, so 150 binds as 150.
    insertStmt.bindString(++cnt, point.date);
    insertStmt.bindString(++cnt, point.description);
    insertStmt.bindLong(++cnt, point.add_point);
    insertStmt.bindLong(++cnt, point.subtotal_point);
    insertStmt.execute();
    insertStmt.close();
  }

}
