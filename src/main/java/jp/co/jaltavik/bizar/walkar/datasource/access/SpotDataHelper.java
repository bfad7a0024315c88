/*
 * Stores spot records in a local SQLite database and reads them back as nested objects: a spot
 * with its categories grouped under parent categories, its present sets, its images and one point
 * setting. Write methods open a writable database through DatabaseFactory, keyed by a table name.
 * Inside one transaction they run count-then-insert-or-update steps through the DAO fields, then
 * close the database by the same key in a finally block. getListByCategory builds its SQL by hand
 * from category, type and checkpoint filters. The overloads that take an SQLiteDatabase work on a
 * handle the caller got from getSQLiteDatabase and must later release with closeSQLiteDatabase.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.jaltavik.bizar.walkar.datasource.dao.point.PointSettingDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.present.PresentSetDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.RelSpotCategoryDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.SpotCategoryDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.SpotDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.SpotImageDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.TimeMachineDao;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SpotCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SubSearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.common.GpsInfomationData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.PointData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSet;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.ImageManageData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SelectSpotConditionData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.TimemachineImageData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CheckPointData;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * Relies on helpers it inherits from DataHelper: isBefore for date comparison and
 * getPresentSetForSpot and setPresentSetForSpot for present sets. Each public method opens and
 * closes its own database handle unless it receives one as a parameter.
 */
public class SpotDataHelper extends DataHelper {
    /**
     * Tag for the debug and warning logs; isBeforeForList and isBeforeForInfo also pass it to
     * Log.isLoggable before writing a warning.
     */
    private static final String LOG_TAG = "SpotDataHelperImpl";

    /**
     * Maps a condition_code from SelectSpotConditionData to the spot-table flag column it filters
     * on. createConditionWhere turns only the codes found here into column tests. "stamp" has no
     * entry, so isStampConditionOn and the checkpoint list handle it instead.
     */
    private static final Map<String, String> conditionMap = new HashMap<String, String>();
    /**
     * Holds only the SELECT list. getListByCategory appends FROM and WHERE to it. DISTINCT matters
     * because the query joins each spot with its category relation rows. A spot that matches two
     * selected categories would otherwise come back once per matching row.
     */
    private static final String SELECT_BY_CATEGORY_SQL;

    /**
     * Each delete statement has exactly one placeholder, bound to the spot_id at run time.
     */
    private static final String SPOT_DELETE;
    private static final String REL_SPOT_CATEGORY_DELETE;
    private static final String SPOT_IMAGE_DELETE;
    private static final String SPOT_OLDTIME_DELETE;
    private static final String PRESENT_SET_DELETE;

    /**
     * Run in this order by delete, all inside one transaction, so a failure in any of the five
     * rolls back the rows the earlier ones removed.
     */
    private static final String[] DELETE_TABLE_LIST;
    /**
     * Tables whose update_date isBeforeForInfo compares for a spot. The time-machine and
     * present-set tables are not in this list.
     */
    private static final String[] UPDATE_DATE_TABLE_LIST;

    /**
     * The DAOs are built once in the constructor and shared by every method of the instance.
     */
    private SpotDao spotDao;
    private TimeMachineDao timeMachineDao;
    private SpotImageDao spotImageDao;
    private PointSettingDao pointDao;
    private SpotCategoryDao spotCategoryDao;
    private RelSpotCategoryDao relSpotCategoryDao;

    static {
        // Keys are the condition codes callers send and values are the flag columns; a flag value
        // of 1 means the feature is on, as createConditionWhere tests.
        conditionMap.put("point", "point_on");
        conditionMap.put("timemachine", "timemachine_on");
        // "ar_contents" maps to the ar_contents_on column, so each type tests its own flag.
        conditionMap.put("ar_contents", "ar_contents_on");

        // Columns that exist in both joined tables are prefixed with the spot table name so the
        // join stays unambiguous. The trailing space lets the FROM clause be concatenated directly
        // after the list.
        SELECT_BY_CATEGORY_SQL = "SELECT DISTINCT "
                + SpotDao.TABLE_NAME + ".org_id, "
                + SpotDao.TABLE_NAME + ".spot_id, "
                + "name, "
                + "summary, "
                + "image, "
                + "airtag_image, "
                + "video_hosting_service_url, "
                + "lat, "
                + "lon, "
                + "body, "
                + "tel, "
                + "fax, "
                + "mail_address, "
                + "business_hours, "
                + "spot_holiday, "
                + "address, "
                + "parking_area, "
                + "area, "
                + "external_link, "
                + "timemachine_on, "
                + "ar_contents_on, "
                + "point_on, "
                + "stamp_on, "
                + SpotDao.TABLE_NAME + ".update_date ";

        // SPOT_DELETE removes the spot row itself; the other four statements clear rows in related
        // tables that carry the same spot_id.
        SPOT_DELETE =
            "DELETE FROM " +
                    SpotDao.TABLE_NAME + " " +
                    "WHERE spot_id = ?"
                    ;

        REL_SPOT_CATEGORY_DELETE =
            "DELETE FROM " +
                    RelSpotCategoryDao.TABLE_NAME + " " +
                    "WHERE spot_id = ?"
                    ;

        SPOT_IMAGE_DELETE =
            "DELETE FROM " +
                    SpotImageDao.TABLE_NAME + " " +
                    "WHERE spot_id = ?"
                    ;

        SPOT_OLDTIME_DELETE =
            "DELETE FROM " +
                    TimeMachineDao.TABLE_NAME + " " +
                    "WHERE spot_id = ?"
                    ;

        PRESENT_SET_DELETE =
            "DELETE FROM " +
                    PresentSetDao.TABLE_NAME + " " +
                    "WHERE spot_id = ?"
                    ;

        // Related rows (time machine, images, category relations) go first, then the spot row,
        // then present sets.
        DELETE_TABLE_LIST = new String[] {
                SPOT_OLDTIME_DELETE,
                SPOT_IMAGE_DELETE,
                REL_SPOT_CATEGORY_DELETE,
                SPOT_DELETE,
                PRESENT_SET_DELETE
        };

        // Only these three tables count as "detail" data when deciding whether a spot's stored
        // info is older than a given date.
        UPDATE_DATE_TABLE_LIST = new String[] {
                SpotDao.TABLE_NAME,
                RelSpotCategoryDao.TABLE_NAME,
                SpotImageDao.TABLE_NAME
        };
    }

    /**
     * All DAOs are created eagerly so the methods can use them without null checks.
     */
    public SpotDataHelper() {
        spotDao = new SpotDao();
        timeMachineDao = new TimeMachineDao();
        spotImageDao = new SpotImageDao();
        pointDao = new PointSettingDao();
        spotCategoryDao = new SpotCategoryDao();
        relSpotCategoryDao = new RelSpotCategoryDao();
    }

    /**
     * スポット情報を設定する。<br>
     *
     * @param list スポット情報リスト<br>
     */
    public void setList(List<SpotData> list, String orgId) {
        // Upserts a batch of spots in one transaction. For each spot it adds missing category
        // relations, upserts the point setting, writes present sets, then inserts or updates the
        // spot row itself. If any step throws, setTransactionSuccessful is never reached and
        // endTransaction rolls the whole batch back.
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(SpotDao.TABLE_NAME);
        db.beginTransaction();

        try {
            for (SpotData spot : list) {
                // A null category_list skips relations entirely. Relations are only ever added
                // here, so a category dropped from the list keeps its row until
                // deleteForSpotCategory runs.
                if (spot.category_list != null) {
                    for (SearchCategoryData category : spot.category_list) {
                        for (SubSearchCategoryData sub : category.sub_category_list) {
                            // The pair (spot_id, category_code) is checked before inserting. For
                            // example, a sub category listed under two parents is inserted only
                            // once for the spot.
                            int count = relSpotCategoryDao.count(
                                    db,
                                    new String[]{
                                            "spot_id",
                                            "category_code"
                                    },
                                    new String[]{
                                            spot.spot_id,
                                            sub.sub_category_id
                                    }
                                    );
                            if (count == 0) {
                                relSpotCategoryDao.insert(db, spot.spot_id, sub);
                            }
                        }
                    }
                }

                // The spot's point setting is upserted by its own id; see setPoint.
                if (spot.point != null) {
                    setPoint(db, orgId, spot.point);
                }

                // Present-set storage is delegated to the inherited helper, on the same db handle
                // so it joins this transaction.
                if (spot.present_set_list != null) {
                    setPresentSetForSpot(db, orgId, spot.spot_id, spot.present_set_list);
                }

                // Decides insert versus update by whether a row with this spot_id exists. The list
                // variants insertForList and updateForList are used here, unlike setDetail, which
                // calls insert and update.
                int count = spotDao.count(
                        db,
                        new String[]{
                                "spot_id"
                        },
                        new String[]{
                                spot.spot_id
                        }
                        );
                if (count == 0) {
                    LogWrapper.d(LOG_TAG, "insert:" + spot.spot_id);
                    spotDao.insertForList(db, spot);
                } else {
                    LogWrapper.d(LOG_TAG, "update:" + spot.spot_id);
                    spotDao.updateForList(db, spot);
                }
            }

            // Marked successful only after every spot was processed, so a partial batch is never
            // committed.
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if the transaction was marked successful. closeDatabase
            // uses the same key that opened the handle.
            db.endTransaction();
            factory.closeDatabase(SpotDao.TABLE_NAME);
        }
    }

    /**
     * Upserts one point setting, matched on point_setting_id. It writes orgId into the caller's
     * PointData object as a side effect before choosing the insert or the update path.
     */
    private void setPoint(SQLiteDatabase db, String orgId, PointData point) {
        int count = pointDao.count(
                db,
                new String[]{
                        "point_setting_id"
                },
                new String[]{
                        point.point_id
                }
                );
        point.org_id = orgId;
        if (count == 0) {
            // The insert carries the key columns. The update leaves them out because the row is
            // already located by point_setting_id.
            pointDao.insert(db, createPointInsertContentValues(point));
        } else {
            pointDao.update(db,
                    createPointUpdateContentValues(point),
                    new String[]{
                            "point_setting_id"
                    },
                    new Object[]{
                            point.point_id
                    }
                    );
        }
    }

    /**
     * Builds a full row for a new point setting. lat, lon and gps_coverage are added only when
     * gps_info is present; otherwise the insert gives those columns no value.
     */
    private ContentValues createPointInsertContentValues(PointData point) {
        ContentValues values = new ContentValues();
        values.put("org_id", "1");
        values.put("point_setting_id", point.point_id);
        values.put("name", point.title);
        values.put("point_num", point.points);
        values.put("term", point.term);
        if (point.gps_info != null) {
            values.put("lat", point.gps_info.latitude);
            values.put("lon", point.gps_info.longitude);
            values.put("gps_coverage", point.gps_info.range);
        }
        values.put("update_date", point.update_date);
        return values;
    }

    /**
     * Same fields as the insert minus the identifying columns. When gps_info is null the location
     * keys are absent, so the update leaves the stored lat, lon and gps_coverage unchanged.
     */
    private ContentValues createPointUpdateContentValues(PointData point) {
        ContentValues values = new ContentValues();
        values.put("name", point.title);
        values.put("point_num", point.points);
        values.put("term", point.term);
        if (point.gps_info != null) {
            values.put("lat", point.gps_info.latitude);
            values.put("lon", point.gps_info.longitude);
            values.put("gps_coverage", point.gps_info.range);
        }
        values.put("update_date", point.update_date);
        return values;
    }

    /**
     * Rebuilds the two-level category tree for a spot. It reads the spot's relation rows, looks up
     * each sub category by its code, then looks up the parent through the sub category's hierarchy
     * value, and groups subs under parents keyed by parent category_id. For example, relations A1,
     * A2, B1 where A1 and A2 name parent A give [A{A1, A2}, B{B1}], ordered by each parent's
     * order. It opens its own readable handle keyed by the relation table.
     */
    public ArrayList<SearchCategoryData> getCategoryList(String orgId, String spotId) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedReadableDatabase(RelSpotCategoryDao.TABLE_NAME);
        try {
            List<SubSearchCategoryData> subList = relSpotCategoryDao.select(
                    db,
                    new String[]{
                            "spot_id"
                    },
                    new String[]{
                            spotId
                    }
            );

            Map<String, SearchCategoryData> map = new HashMap<String, SearchCategoryData>();
            for (SubSearchCategoryData category : subList) {
                List<SpotCategoryData> targetSubList = spotCategoryDao.select(
                        db,
                        new String[]{
                                "category_code"
                        },
                        new String[]{
                                category.sub_category_id
                        }
                );

                // A relation whose code has no category row is dropped silently, and only the
                // first matching row is used.
                if (targetSubList.size() > 0) {
                    SpotCategoryData subData = targetSubList.get(0);

                    List<SpotCategoryData> targetMainList = spotCategoryDao.select(
                            db,
                            new String[]{
                                    "category_code"
                            },
                            new String[]{
                                    subData.hierarchy
                            }
                    );

                    // A sub category whose parent row is missing is dropped too, so it never
                    // appears in the result.
                    if (targetMainList.size() > 0) {
                        SearchCategoryData mainCategory = null;
                        SpotCategoryData mainData = targetMainList.get(0);
                        // The first sub seen for a parent creates the parent entry; later subs for
                        // that parent are appended to the same object.
                        if (map.containsKey(mainData.category_id)) {
                            mainCategory = map.get(mainData.category_id);
                        } else {
                            mainCategory = new SearchCategoryData();
                            mainCategory.category_id = mainData.category_id;
                            mainCategory.name = mainData.name;
                            mainCategory.order = mainData.order;
                            mainCategory.icon_image = mainData.icon_image;
                            mainCategory.text_color = mainData.text_color;
                            mainCategory.back_color = mainData.back_color;
                            mainCategory.update_date = mainData.update_date;
                            mainCategory.sub_category_list = new ArrayList<SubSearchCategoryData>();
                            map.put(mainData.category_id, mainCategory);
                        }

                        SubSearchCategoryData subAddTarget = new SubSearchCategoryData();
                        subAddTarget.sub_category_id = subData.category_id;
                        subAddTarget.order = subData.order;
                        subAddTarget.name = subData.name;
                        // Sub categories keep the order in which the relation rows were returned;
                        // only the parents are sorted below.
                        mainCategory.sub_category_list.add(subAddTarget);
                    }
                }
            }

            // HashMap iteration order is arbitrary, so the list is sorted to give a stable order.
            // Parents with equal order keep the map's iteration order because Collections.sort is
            // stable.
            ArrayList<SearchCategoryData> list = new ArrayList<SearchCategoryData>();
            for (Entry<String, SearchCategoryData> entry : map.entrySet()) {
                list.add(entry.getValue());
            }

            Collections.sort(list, new Comparator<SearchCategoryData>() {
                @Override
                public int compare(SearchCategoryData lhs, SearchCategoryData rhs) {
                    // Ascending by order: lhs.order 1 and rhs.order 3 give -2, so lhs comes first.
                    return lhs.order - rhs.order;
                }
            });

            return list;
        } finally {
            // Closes the handle even when a DAO call throws, since the return sits inside the try.
            factory.closeDatabase(RelSpotCategoryDao.TABLE_NAME);
        }
    }

    /**
     * Loads spots, all of them or only those with visible_on = 1 when enableVisible is true, and
     * fills in each spot's categories, present sets and point setting.
     */
    public List<SpotData> getList(String orgId, boolean enableVisible) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedReadableDatabase(SpotDao.TABLE_NAME);
        List<SpotData> list;
        if (enableVisible) {
            list = spotDao.select(
                    db,
                    new String[]{
                            "visible_on"
                    },
                    new String[]{
                            Integer.toString(1)
                    }
            );
        } else {
            // Null column and value arrays select every spot row.
            list = spotDao.select(db, null, null);
        }
        // Categories come through getCategoryList, which opens its own handle keyed by the
        // relation table, while present sets and points reuse this handle.
        for (SpotData spot : list) {
            LogWrapper.d(LOG_TAG, "get spot:" + spot.spot_id);
            spot.category_list = getCategoryList(orgId, spot.spot_id);
            spot.present_set_list = getPresentSetForSpot(db, orgId, spot.spot_id);
            if (spot.present_set_list != null) {
                for (PresentSet ps : spot.present_set_list) {
                    for (PresentData present : ps.present_list) {
                        // Every present that names a non-empty point_set_id triggers loadPoint,
                        // which overwrites spot.point. The spot therefore ends with the setting of
                        // the last such present whose row exists.
                        if (present.point_set_id != null && !"".equals(present.point_set_id)) {
                            loadPoint(db, orgId, present.point_set_id, spot);
                        }
                    }
                }
            }
        }

        factory.closeDatabase(SpotDao.TABLE_NAME);
        return list;
    }

    /**
     * Returns spots that match the selected sub categories, the active type conditions and, when
     * "stamp" is on, the given checkpoints. The spot table is inner-joined with the category
     * relation table, so a spot with no relation rows is never returned, even when no category is
     * selected. subCategoryList and conditionList must not be null, because their sizes are read;
     * checkpointList may be null.
     */
    public List<SpotData> getListByCategory(String orgId, List<SubSearchCategoryData> subCategoryList, List<SelectSpotConditionData> conditionList, List<CheckPointData> checkpointList) {
        String select = SELECT_BY_CATEGORY_SQL;
        String from = "FROM " + SpotDao.TABLE_NAME + ", " + RelSpotCategoryDao.TABLE_NAME + " ";
        String where = "WHERE " + SpotDao.TABLE_NAME + ".spot_id=" + RelSpotCategoryDao.TABLE_NAME + ".spot_id ";

        // カテゴリ条件
        String categoryWhere = createCategoryWhere(subCategoryList);
        // The parentheses keep the OR terms together. Without them, "join AND a OR b" would match
        // b on any joined row.
        if (!"".equals(categoryWhere)) {
            where += "AND ";
            where += "(" + categoryWhere + ")";
        }

        //タイプ条件
        String condictionWhere = createConditionWhere(conditionList);
        if (!"".equals(condictionWhere)) {
            where += "AND ";
            where += "(" + condictionWhere + ")";
        }

        // The stamp filter is added only when a "stamp" condition with state 1 is present and a
        // non-empty checkpoint list is given. The
        // matching spot ids are ORed together inside one parenthesised group, which is ANDed onto
        // the rest of the WHERE clause.
        if (isStampConditionOn(conditionList) && checkpointList != null && !checkpointList.isEmpty()) {
            where += "AND (";

            // The OR joins go between terms, never after the last one. For example, three
            // checkpoints give "(a OR b OR c)".
            for (int i = 0; i < checkpointList.size(); i++) {
                // Each checkpoint's spot id is written into the SQL as a quoted literal, with
                // every single quote doubled so the value stays inside its literal. A null id
                // becomes the text "null" through String.valueOf.
                CheckPointData checkpoint = checkpointList.get(i);
                where += SpotDao.TABLE_NAME + ".spot_id" + "=" + "'" + String.valueOf(checkpoint.spot_data.spot_id).replace("'", "''") + "' ";

                if (i < checkpointList.size() - 1) {
                    where += "OR ";
                }
            }

            where += ") ";
        }

        // For example, one selected category c1 and the point condition give "SELECT DISTINCT ...
        // FROM spot, rel WHERE spot.spot_id=rel.spot_id AND (rel.category_code='c1' )AND
        // (spot.point_on=1 )".
        String sql = select + from + where;
        LogWrapper.d(LOG_TAG, "sql = [" + sql + "]");

        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedReadableDatabase(SpotDao.TABLE_NAME);
        List<SpotData> list = new ArrayList<SpotData>();

        Cursor c = null;
        try {
            // No bind arguments are passed because every value is already inlined in the SQL text.
            c = db.rawQuery(sql, null);
            // The loop runs getCount times and advances with moveToNext at the end of each pass;
            // with zero rows the body never runs.
            c.moveToFirst();
            int count = c.getCount();

            for (int i = 0; i < count; i++) {
                SpotData spot = new SpotData();
                spot.spot_id = c.getString(c.getColumnIndex("spot_id"));
                spot.title = c.getString(c.getColumnIndex("name"));
                spot.summary = c.getString(c.getColumnIndex("summary"));
                spot.image = c.getString(c.getColumnIndex("image"));
                spot.airtag_image = c.getString(c.getColumnIndex("airtag_image"));
                spot.video_hosting_service_url = c.getString(c.getColumnIndex("video_hosting_service_url"));
                // Only latitude and longitude are read; the query does not select gps_coverage, so
                // any range stays at the default of a new GpsInfomationData.
                spot.gps_info = new GpsInfomationData();
                spot.gps_info.latitude = c.getDouble(c.getColumnIndex("lat"));
                spot.gps_info.longitude = c.getDouble(c.getColumnIndex("lon"));
                spot.note = c.getString(c.getColumnIndex("body"));
                spot.tel = c.getString(c.getColumnIndex("tel"));
                spot.fax = c.getString(c.getColumnIndex("fax"));
                spot.mail_address = c.getString(c.getColumnIndex("mail_address"));
                spot.business_hours = c.getString(c.getColumnIndex("business_hours"));
                spot.spot_holiday = c.getString(c.getColumnIndex("spot_holiday"));
                spot.address = c.getString(c.getColumnIndex("address"));
                spot.parking_area = c.getString(c.getColumnIndex("parking_area"));
                spot.area = c.getString(c.getColumnIndex("area"));
                spot.detail_url = c.getString(c.getColumnIndex("external_link"));
                spot.flag_timemachine = c.getInt(c.getColumnIndex("timemachine_on"));
                spot.flag_arcontent = c.getInt(c.getColumnIndex("ar_contents_on"));
                spot.flag_point = c.getInt(c.getColumnIndex("point_on"));
                spot.flag_stamp = c.getInt(c.getColumnIndex("stamp_on"));
                spot.update_date = c.getString(c.getColumnIndex("update_date"));

                // The spot is added before enrichment. Because the list holds the same object, the
                // category, present and point values set below are visible to the caller.
                list.add(spot);

                // Enrichment reuses this open handle for present sets and points while the cursor
                // is still open on it.
                spot.category_list = getCategoryList(orgId, spot.spot_id);
                spot.present_set_list = getPresentSetForSpot(db, orgId, spot.spot_id);
                if (spot.present_set_list != null) {
                    for (PresentSet ps : spot.present_set_list) {
                        for (PresentData present : ps.present_list) {
                            if (present.point_set_id != null && !"".equals(present.point_set_id)) {
                                loadPoint(db, orgId, present.point_set_id, spot);
                            }
                        }
                    }
                }

                c.moveToNext();
            }

            // The return runs inside the try, so the finally closes the cursor first and then the
            // database handle.
            return list;
        } finally {
            if (c != null) {
                c.close();
            }
            factory.closeDatabase(SpotDao.TABLE_NAME);
        }
    }

    /**
     * Joins the selected sub categories with OR and puts the separator before every term except
     * the first. For example, with c1 and c3 selected out of three, the result is
     * "rel.category_code='c1' OR rel.category_code='c3' ". Unselected entries add nothing, and
     * single quotes in codes are doubled.
     */
    private String createCategoryWhere(List<SubSearchCategoryData> subCategoryList) {
        String where = "";
        for (int i = 0; i < subCategoryList.size(); i++) {
            SubSearchCategoryData subCategory = subCategoryList.get(i);
            if (subCategory.selected) {
                if (!"".equals(where)) {
                    where += "OR ";
                }

                where += RelSpotCategoryDao.TABLE_NAME + ".category_code" + "=" + "'" + String.valueOf(subCategory.sub_category_id).replace("'", "''") + "' ";
            }
        }
        return where;
    }

    /**
     * Turns each condition whose code is in conditionMap and whose state is 1 into a flag test.
     * For example, point and timemachine on give "spot.point_on=1 OR spot.timemachine_on=1 ".
     * Codes not in the map, such as "stamp", are skipped, as is any state other than 1.
     */
    private String createConditionWhere(List<SelectSpotConditionData> conditionList) {
        String where = "";
        for (int i = 0; i < conditionList.size(); i++) {
            SelectSpotConditionData condition = conditionList.get(i);
            if (conditionMap.containsKey(condition.condition_code) && condition.state == 1) {
                if (!"".equals(where)) {
                    where += "OR ";
                }
                String key = conditionMap.get(condition.condition_code);
                where += SpotDao.TABLE_NAME + "." + key + "=" + 1 + " ";
            }
        }
        return where;
    }

    /**
     * True as soon as one "stamp" condition has state 1; the loop stops at that first match.
     */
    private boolean isStampConditionOn(List<SelectSpotConditionData> conditionList) {
        boolean isStampOn = false;

        for (int i = 0; i < conditionList.size(); i++) {
            SelectSpotConditionData condition = conditionList.get(i);
            if ("stamp".equals(condition.condition_code) && condition.state == 1) {
                isStampOn = true;
                break;
            }
        }
        return isStampOn;
    }

    /**
     * Sets spot.point to the first point setting whose point_setting_id equals pointId. When none
     * matches, spot.point keeps whatever value it already had.
     */
    private void loadPoint(SQLiteDatabase db, String orgId, String pointId, SpotData spot) {
        List<PointData> list = pointDao.select(
                db,
                new String[]{
                        "point_setting_id"
                },
                new String[]{
                        pointId
                }
                );
        if (list.size() > 0) {
            spot.point = list.get(0);
        }
    }

    /**
     * Upserts one spot with its details in a single transaction: category relations (only added),
     * present sets, detail images keyed by display order, then the spot row through the full
     * insert or update. category_list and detail_image are iterated without null checks, so both
     * must be non-null; present_set_list may be null.
     */
    public void setDetail(SpotData spot, String orgId) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(SpotDao.TABLE_NAME);
        db.beginTransaction();

        try {
            for (SearchCategoryData category : spot.category_list) {
                for (SubSearchCategoryData sub : category.sub_category_list) {
                    int count = relSpotCategoryDao.count(
                            db,
                            new String[]{
                                    "spot_id",
                                    "category_code"
                            },
                            new String[]{
                                    spot.spot_id,
                                    sub.sub_category_id
                            }
                            );
                    if (count == 0) {
                        relSpotCategoryDao.insert(db, spot.spot_id, sub);
                    }
                }
            }

            if (spot.present_set_list != null) {
                setPresentSetForSpot(db, orgId, spot.spot_id, spot.present_set_list);
            }

            // Each image is matched on spot_id plus its order, so resending an image with the same
            // order replaces that slot rather than adding one.
            for (ImageManageData img : spot.detail_image) {
                setImage(db, orgId, spot.spot_id, img);
            }

            int count = spotDao.count(
                    db,
                    new String[]{
                            "spot_id"
                    },
                    new String[]{
                            spot.spot_id
                    }
                    );
            // insert and update here are the full-detail DAO variants, unlike the list variants
            // setList uses.
            if (count == 0) {
                spotDao.insert(db, spot);
            } else {
                spotDao.update(db, spot);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase(SpotDao.TABLE_NAME);
        }
    }

    /**
     * Upserts one detail image, matched on (spot_id, disp_order). img.spot_id is overwritten with
     * spotId before the write, so the DAO stores the image under the spot being saved whatever the
     * image carried.
     */
    private void setImage(SQLiteDatabase db, String orgId, String spotId, ImageManageData img) {
        List<ImageManageData> list = spotImageDao.select(
                db,
                new String[]{
                        "spot_id",
                        "disp_order"
                },
                new String[]{
                        spotId,
                        Integer.toString(img.order)
                }
                );

        img.spot_id = spotId;

        if (list.size() == 0) {
            spotImageDao.insert(db, img);
        } else {
            spotImageDao.update(db, img);
        }
    }

    /**
     * Returns the spot with this id, with its categories, present sets and detail images attached,
     * or null when no row matches. Categories are read through getCategoryList, which opens its
     * own handle.
     */
    public SpotData getDetail(String orgId, String spotId) {
        SpotData spot = null;
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedReadableDatabase(SpotDao.TABLE_NAME);
        List<SpotData> list = spotDao.select(
                db,
                new String[]{
                        "spot_id"
                },
                new String[]{
                        spotId
                }
                );
        if (list.size() > 0) {
            spot = list.get(0);
            spot.category_list = getCategoryList(orgId, spot.spot_id);
            spot.present_set_list = getPresentSetForSpot(db, orgId, spotId);
            spot.detail_image = (ArrayList<ImageManageData>) spotImageDao.select(
                    db,
                    new String[]{
                            "spot_id"
                    },
                    new String[]{
                            spotId
                    }
                    );
        }

        factory.closeDatabase(SpotDao.TABLE_NAME);
        return spot;
    }

    /**
     * Upserts time-machine images for one spot, each matched on (spot_id, disp_order), in one
     * transaction. Stored images whose order is absent from the list are left untouched;
     * deleteForTimemachine clears them. Each image's spot_id is overwritten with spotId before
     * writing.
     */
    public void setTimeMachine(List<TimemachineImageData> list, String orgId, String spotId) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(TimeMachineDao.TABLE_NAME);
        db.beginTransaction();

        try {
            for (TimemachineImageData img : list) {
                int count = timeMachineDao.count(
                        db,
                        new String[]{
                                "spot_id",
                                "disp_order"
                        },
                        new String[]{
                                spotId,
                                Integer.toString(img.order)
                        }
                        );

                img.spot_id = spotId;

                if (count == 0) {
                    timeMachineDao.insert(db, img);
                } else {
                    timeMachineDao.update(db, img);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase(TimeMachineDao.TABLE_NAME);
        }
    }

    /**
     * Returns every time-machine image row for the spot. The handle is closed in finally even if
     * the select throws.
     */
    public List<TimemachineImageData> getTimeMachine(String orgId, String spotId) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedReadableDatabase(TimeMachineDao.TABLE_NAME);
        try {
            List<TimemachineImageData> list = timeMachineDao.select(
                    db,
                    new String[]{
                            "spot_id"
                    },
                    new String[]{
                            spotId
                    }
                    );
            return list;
        } finally {
            factory.closeDatabase(TimeMachineDao.TABLE_NAME);
        }
    }

    /**
     * Sets the spot's main image path and stamps update_date with the device's current local time
     * in the pattern yyyy/MM/dd HH:mm:ss. A spotId with no row updates nothing.
     */
    public void updateSpotImagePath(String orgId, String spotId, String path) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String lastUpdate = format.format(Calendar.getInstance().getTime());
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(SpotDao.TABLE_NAME);
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("image", path);
            values.put("update_date", lastUpdate);

            spotDao.update(
                    db,
                    values,
                    new String[]{
                            "spot_id"
                    },
                    new String[]{
                            spotId
                    }
                    );

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase(SpotDao.TABLE_NAME);
        }
    }

    /**
     * Same as the other overload but targets one detail image, matched on spot_id and disp_order.
     * The order is bound as an Integer because the value array is Object[].
     */
    public void updateSpotImagePath(String orgId, String spotId, int order, String path) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String lastUpdate = format.format(Calendar.getInstance().getTime());
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(SpotImageDao.TABLE_NAME);
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("image_url", path);
            values.put("update_date", lastUpdate);

            spotImageDao.update(
                    db,
                    values,
                    new String[]{
                            "spot_id",
                            "disp_order"
                    },
                    new Object[]{
                            spotId,
                            order
                    }
                    );

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase(SpotImageDao.TABLE_NAME);
        }
    }

    /**
     * Sets the image path of one time-machine image, matched on spot_id and disp_order, and stamps
     * update_date with the current local time.
     */
    public void updateTimemachineImagePath(String orgId, String spotId, int order, String path) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String lastUpdate = format.format(Calendar.getInstance().getTime());
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(TimeMachineDao.TABLE_NAME);
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("image_url", path);
            values.put("update_date", lastUpdate);

            timeMachineDao.update(
                    db,
                    values,
                    new String[]{
                            "spot_id",
                            "disp_order"
                    },
                    new Object[]{
                            spotId,
                            order
                    }
                    );

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase(TimeMachineDao.TABLE_NAME);
        }
    }

    /**
     * Sets visible_on = 1 for each listed spot by spot_id, in one transaction. Spots not in the
     * list keep their current flag, so clearVisibleAll has to run first to make these the only
     * visible spots.
     */
    public void updateVisibleOn(List<SpotData> list, String orgId) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(SpotDao.TABLE_NAME);
        db.beginTransaction();

        try {
            for (SpotData spot : list) {
                ContentValues values = new ContentValues();
                values.put("visible_on", 1);

                spotDao.update(
                        db,
                        values,
                        new String[]{
                                "spot_id"
                        },
                        new String[]{
                                spot.spot_id
                        });
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase(SpotDao.TABLE_NAME);
        }
    }

    /**
     * スポット情報のvisible_onをすべてOFFに設定する。<br>
     */
    public void clearVisibleAll() {
        // Null column and value arrays give the update no condition, so visible_on becomes 0 on
        // every spot row.
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(SpotDao.TABLE_NAME);
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("visible_on", 0);

            spotDao.update(
                    db,
                    values,
                    null,
                    null
                    );

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase(SpotDao.TABLE_NAME);
        }
    }

    /**
     * Deletes a spot and all rows tied to it across the five tables in one transaction. It returns
     * true only when every statement ran. An SQLException rolls everything back and returns false,
     * while other exceptions still roll back but propagate.
     */
    public boolean delete(String orgId, String spotId) {
        boolean result = false;
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(SpotDao.TABLE_NAME);
        db.beginTransaction();

        try {
            for (String sql : DELETE_TABLE_LIST) {
                SQLiteStatement deleteStmt = db.compileStatement(sql);
                int bindIndex = 0;
                // Pre-increment binds to index 1, the first placeholder; SQLite bind indices start
                // at 1.
                deleteStmt.bindString(++bindIndex, spotId);
                deleteStmt.execute();
                deleteStmt.close();
            }

            db.setTransactionSuccessful();

            // Set after the commit is marked, so a false result always means the transaction was
            // rolled back.
            result = true;
        } catch (SQLException e) {
            // 削除失敗時は false を返す
        } finally {
            db.endTransaction();
            factory.closeDatabase(SpotDao.TABLE_NAME);

        }

        return result;
    }

    /**
     * Removes all detail-image rows of the spot in its own transaction. An exception rolls back
     * and propagates to the caller.
     */
    public void deleteForImage(String orgId, String spotId) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(SpotDao.TABLE_NAME);
        db.beginTransaction();

        try {
            SQLiteStatement deleteStmt = db.compileStatement(SPOT_IMAGE_DELETE);
            int bindIndex = 0;
            deleteStmt.bindString(++bindIndex, spotId);
            deleteStmt.execute();
            deleteStmt.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase(SpotDao.TABLE_NAME);

        }
    }

    /**
     * Removes all category relation rows of the spot, typically so that setList or setDetail can
     * re-add the current set. Exceptions propagate after rollback.
     */
    public void deleteForSpotCategory(String orgId, String spotId) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(RelSpotCategoryDao.TABLE_NAME);
        db.beginTransaction();

        try {
            SQLiteStatement deleteStmt = db.compileStatement(REL_SPOT_CATEGORY_DELETE);
            int bindIndex = 0;
            deleteStmt.bindString(++bindIndex, spotId);
            deleteStmt.execute();
            deleteStmt.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase(RelSpotCategoryDao.TABLE_NAME);

        }
    }

    /**
     * Removes all time-machine image rows of the spot, in its own transaction.
     */
    public void deleteForTimemachine(String orgId, String spotId) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(TimeMachineDao.TABLE_NAME);
        db.beginTransaction();

        try {
            SQLiteStatement deleteStmt = db.compileStatement(SPOT_OLDTIME_DELETE);
            int bindIndex = 0;
            deleteStmt.bindString(++bindIndex, spotId);
            deleteStmt.execute();
            deleteStmt.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase(TimeMachineDao.TABLE_NAME);

        }
    }

    /**
     * Parses the incoming date and asks the inherited isBefore about the spot row. It returns true
     * when isBefore does, and also when the date string cannot be parsed, so an unreadable date is
     * treated as "before".
     */
    public boolean isBeforeForList(String date, String orgId, String spotId) {
        boolean before = false;

        try {
            Date xmlDate = Util.strToDate(date);

            if (isBefore(xmlDate, SpotDao.TABLE_NAME, "spot_id = ?", new String[]{spotId})) {
                before = true;
            }
        } catch (ParseException e) {
            // The warning is written only when the tag is loggable at WARN; the result is true
            // either way.
            if (Log.isLoggable(LOG_TAG, Log.WARN)) {
                LogWrapper.w(LOG_TAG, e);
            }

            before = true;
        }

        return before;
    }

    /**
     * Like isBeforeForList but checks the spot, category relation and detail-image tables. It
     * stops at the first table for which isBefore returns true. A parse failure also returns true.
     */
    public boolean isBeforeForInfo(String date, String orgId, String spotId) {
        boolean before = false;

        try {
            Date xmlDate = Util.strToDate(date);
            for (String table : UPDATE_DATE_TABLE_LIST) {
                if (isBefore(xmlDate, table, "spot_id = ?", new String[]{spotId})) {
                    before = true;
                    break;
                }
            }
        } catch (ParseException e) {
            if (Log.isLoggable(LOG_TAG, Log.WARN)) {
                LogWrapper.w(LOG_TAG, e);
            }

            before = true;
        }

        return before;
    }

    /**
     * Writes a spot's thumbnail inside a transaction, after checking whether the spot row exists.
     */
    public void setThumbImage(SpotData spot, String orgId) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(SpotDao.TABLE_NAME);
        db.beginTransaction();

        try {
            int count = spotDao.count(
                    db,
                    new String[]{
                            "spot_id"
                    },
                    new String[]{
                            spot.spot_id
                    }
                    );
            if (count == 0) {
                LogWrapper.d(LOG_TAG, "insert:" + spot.spot_id);
                spotDao.updateForList(db, spot);
            } else {
                LogWrapper.d(LOG_TAG, "update:" + spot.spot_id);
                // For an existing spot only the thumbnail column set handled by updateThumbImage
                // is written, leaving the other spot fields as stored.
                spotDao.updateThumbImage(db, spot);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase(SpotDao.TABLE_NAME);
        }
    }

    /**
     * Writes a spot's air-tag image inside a transaction, after checking whether the spot row
     * exists.
     */
    public void setAirTagImage(SpotData spot, String orgId) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.getOpenedWritableDatabase(SpotDao.TABLE_NAME);
        db.beginTransaction();

        try {
            int count = spotDao.count(
                    db,
                    new String[]{
                            "spot_id"
                    },
                    new String[]{
                            spot.spot_id
                    }
                    );
            if (count == 0) {
                LogWrapper.d(LOG_TAG, "insert:" + spot.spot_id);
                spotDao.updateForList(db, spot);
            } else {
                LogWrapper.d(LOG_TAG, "update:" + spot.spot_id);
                // For an existing spot only the air-tag image is written, through
                // updateAirtagImage.
                spotDao.updateAirtagImage(db, spot);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase(SpotDao.TABLE_NAME);
        }
    }

    /**
     * Hands the caller an open writable handle keyed by the spot table. The caller owns it, passes
     * it to the overloads that take a db, and must call closeSQLiteDatabase when done.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        return factory.getOpenedWritableDatabase(SpotDao.TABLE_NAME);
    }

    /**
     * Same grouping as getCategoryList(orgId, spotId), including dropping subs with no category or
     * parent row and sorting parents by order. It runs on the caller's handle and neither opens
     * nor closes one.
     */
    public List<SearchCategoryData> getCategoryList(SQLiteDatabase db, String orgId, String spotId) {
        List<SubSearchCategoryData> subList = relSpotCategoryDao.select(
                db,
                new String[]{
                        "spot_id"
                },
                new String[]{
                        spotId
                }
        );

        Map<String, SearchCategoryData> map = new HashMap<String, SearchCategoryData>();
        for (SubSearchCategoryData category : subList) {
            List<SpotCategoryData> targetSubList = spotCategoryDao.select(
                    db,
                    new String[]{
                            "category_code"
                    },
                    new String[]{
                            category.sub_category_id
                    }
            );

            if (targetSubList.size() > 0) {
                SpotCategoryData subData = targetSubList.get(0);

                List<SpotCategoryData> targetMainList = spotCategoryDao.select(
                        db,
                        new String[]{
                                "category_code"
                        },
                        new String[]{
                                subData.hierarchy
                        }
                );

                if (targetMainList.size() > 0) {
                    SearchCategoryData mainCategory = null;
                    SpotCategoryData mainData = targetMainList.get(0);
                    if (map.containsKey(mainData.category_id)) {
                        mainCategory = map.get(mainData.category_id);
                    } else {
                        mainCategory = new SearchCategoryData();
                        mainCategory.category_id = mainData.category_id;
                        mainCategory.name = mainData.name;
                        mainCategory.order = mainData.order;
                        mainCategory.icon_image = mainData.icon_image;
                        mainCategory.text_color = mainData.text_color;
                        mainCategory.back_color = mainData.back_color;
                        mainCategory.update_date = mainData.update_date;
                        mainCategory.sub_category_list = new ArrayList<SubSearchCategoryData>();
                        map.put(mainData.category_id, mainCategory);
                    }

                    SubSearchCategoryData subAddTarget = new SubSearchCategoryData();
                    subAddTarget.sub_category_id = subData.category_id;
                    subAddTarget.order = subData.order;
                    subAddTarget.name = subData.name;
                    mainCategory.sub_category_list.add(subAddTarget);
                }
            }
        }

        ArrayList<SearchCategoryData> list = new ArrayList<SearchCategoryData>();
        for (Entry<String, SearchCategoryData> entry : map.entrySet()) {
            list.add(entry.getValue());
        }

        Collections.sort(list, new Comparator<SearchCategoryData>() {
            @Override
            public int compare(SearchCategoryData lhs, SearchCategoryData rhs) {
                return lhs.order - rhs.order;
            }
        });

        return list;
    }

    /**
     * Deletes the spot's category relations on the caller's handle. If the caller already began a
     * transaction, this one nests inside it and its rows commit only when the outer transaction
     * commits. The handle is not closed here.
     */
    public void deleteForSpotCategory(SQLiteDatabase db, String orgId, String spotId) {
        db.beginTransaction();

        try {
            SQLiteStatement deleteStmt = db.compileStatement(REL_SPOT_CATEGORY_DELETE);
            int bindIndex = 0;
            deleteStmt.bindString(++bindIndex, spotId);
            deleteStmt.execute();
            deleteStmt.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same rule as isBeforeForList(date, orgId, spotId), including true on an unparseable date,
     * but it compares through the caller's handle.
     */
    public boolean isBeforeForList(SQLiteDatabase db, String date, String orgId, String spotId) {
        boolean before = false;

        try {
            Date xmlDate = Util.strToDate(date);

            if (isBefore(db, xmlDate, SpotDao.TABLE_NAME, "spot_id = ?", new String[]{spotId})) {
                before = true;
            }
        } catch (ParseException e) {
            if (Log.isLoggable(LOG_TAG, Log.WARN)) {
                LogWrapper.w(LOG_TAG, e);
            }

            before = true;
        }

        return before;
    }

    /**
     * Like getDetail(orgId, spotId) but reads the spot, present sets and images through the
     * caller's handle and leaves it open. Categories still go through getCategoryList(orgId,
     * spotId), which opens and closes its own handle keyed by the relation table.
     */
    public SpotData getDetail(SQLiteDatabase db, String orgId, String spotId) {
        SpotData spot = null;
        List<SpotData> list = spotDao.select(
                db,
                new String[]{
                        "spot_id"
                },
                new String[]{
                        spotId
                }
        );
        if (list.size() > 0) {
            spot = list.get(0);
            spot.category_list = getCategoryList(orgId, spot.spot_id);
            spot.present_set_list = getPresentSetForSpot(db, orgId, spotId);
            spot.detail_image = (ArrayList<ImageManageData>) spotImageDao.select(
                    db,
                    new String[]{
                            "spot_id"
                    },
                    new String[]{
                            spotId
                    }
            );
        }

        return spot;
    }

    /**
     * Closes the handle that getSQLiteDatabase opened, by the same spot-table key.
     */
    public void closeSQLiteDatabase() {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        factory.closeDatabase(SpotDao.TABLE_NAME);
    }
}
