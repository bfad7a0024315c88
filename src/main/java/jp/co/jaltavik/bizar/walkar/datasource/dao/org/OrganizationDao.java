/*
 * Reads and writes rows of the organization table in SQLite. select appends the base class's where
 * clause to a fixed SELECT and runs it with the caller's bound values. It then copies each row
 * into an OrganizationData. insert and update each compile a prepared statement, bind fields by
 * position, run it and close it. The constructor hands the table name and org_id, as the key
 * column list, to the base class.
 */
package jp.co.jaltavik.bizar.walkar.datasource.dao.org;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.Dao;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.org.OrganizationData;

public class OrganizationDao extends Dao {

  /**
   * SELECT, INSERT and UPDATE are built from this value once, when the class loads, so reassigning
   * it later does not change their text.
   */
  public static String TABLE_NAME = "organization";

  public static final String KEY_ORG_ID = "org_id";

  public static final String KEY_UPDATE_DATE = "update_date";

  public static final String KEY_BACKGROUND_IMAGE_URL = "background_image_url";

  private static String SELECT = "SELECT * FROM "
      + TABLE_NAME;

  private static String INSERT =
      "INSERT INTO " + TABLE_NAME + " (org_id, name, update_date )"
          + " VALUES(?, ?, ?)";

  private static String UPDATE = "UPDATE "
      + TABLE_NAME
      + " SET name = ?, update_date = ? WHERE org_id = ?";

  public OrganizationDao() {
    super(TABLE_NAME, new String[] {
        KEY_ORG_ID
    });
  }

  /**
   * contents goes to createWhere and conditions supplies the values bound to the query's
   * placeholders. No matching rows gives an empty list rather than null.
   */
  public List<OrganizationData> select(SQLiteDatabase db, String[] contents, String[] conditions) {
    String sql = SELECT;
    sql += createWhere(contents);
    List<OrganizationData> organization_list = new ArrayList<OrganizationData>();
    Cursor c = db.rawQuery(sql, conditions);
    c.moveToFirst();
    int count = c.getCount();
    // Looping getCount() times after moveToFirst visits each row once; with zero rows the body
    // never runs.
    for (int i = 0; i < count; ++i) {
      OrganizationData organization = new OrganizationData();
      organization.org_id = c.getString(c.getColumnIndex(KEY_ORG_ID));
      organization.name = c.getString(c.getColumnIndex("name"));
      organization.back_image = c.getString(c.getColumnIndex(KEY_BACKGROUND_IMAGE_URL));
      organization.text_color = c.getString(c.getColumnIndex("text_color"));
      organization.update_date = c.getString(c.getColumnIndex(KEY_UPDATE_DATE));
      organization_list.add(organization);
      c.moveToNext();
    }
    c.close();
    return organization_list;
  }

  public void insert(SQLiteDatabase db, OrganizationData organization) {
    SQLiteStatement insertStmt;
    insertStmt = db.compileStatement(INSERT);
    int cnt = 0;
    // Indices follow INSERT's column list: 1 org_id, 2 name, 3 update_date. bindString rejects
    // null, so all three fields must be set. Only these three columns are written here.
    insertStmt.bindString(++cnt, organization.org_id);
    insertStmt.bindString(++cnt, organization.name);
    insertStmt.bindString(++cnt, organization.update_date);
    insertStmt.execute();
    insertStmt.close();
  }

  public void update(SQLiteDatabase db,
                     OrganizationData organization) {
    SQLiteStatement updateStmt;
    updateStmt = db.compileStatement(UPDATE);
    int cnt = 0;
    // Indices follow the ? order in UPDATE: the two SET values come first, then org_id at index 3
    // for the WHERE match. If no row has that org_id, nothing changes.
    updateStmt.bindString(++cnt, organization.name);
    updateStmt.bindString(++cnt, organization.update_date);
    updateStmt.bindString(++cnt, organization.org_id);
    updateStmt.execute();
    updateStmt.close();
  }

}
