/*
 * Stores and reads back a two-level category tree and the user's filter choices across three
 * tables, through the DAO objects held in the fields. setData writes each parent and child into
 * the spot-category table: parents use category_class_id "1" and an empty hierarchy, and children
 * use "2" with hierarchy set to the parent's ID. It then records each one's selected flag as state
 * 1 or 0 in the select-category table. getData rebuilds the tree from the first table and copies
 * the flags back from the second. Each method that touches the database opens its table through
 * DatabaseFactory, works inside a transaction, and closes the table in a finally block.
 */
package jp.co.jaltavik.bizar.walkar.datasource.access;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.SelectCategoryDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.SelectSpotConditionDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.spot.SpotCategoryDao;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SpotCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SubSearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SelectCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SelectSpotConditionData;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * カテゴリデータとDBとのアクセスの仲介を行う。
 */
public class CategoryDataHelper extends DataHelper {

    /** ログタグ. */
    private static final String LOG_TAG = "CategoryDataHelper";

    /** SQL文：カテゴリデータ削除. */
    private static final String SPOT_CATEGORY_DELETE = "DELETE FROM "
        + SpotCategoryDao.TABLE_NAME + " WHERE " +
            "category_code" + " = ?";

    /**
     * スポットカテゴリテーブルのアクセサ
     */
    private SpotCategoryDao spotCategoryDao = new SpotCategoryDao();

    /**
     *スポットカテゴリ選択テーブルのアクセサ
     */
    private SelectCategoryDao selectCategoryDao = new SelectCategoryDao();

    /**
     * スポット条件選択テーブルのアクセサ
     */
    private SelectSpotConditionDao selectSpotConditionDao = new SelectSpotConditionDao();

    /**
     * カテゴリデータを日本語変換済みのデータをDBに保存する。
     * @param categoryList カテゴリデータ
     */
    public void setData(List<SearchCategoryData> categoryList) {
        // Runs in two passes, each with its own transaction and table: category rows first, then
        // selection flags. The first pass is committed before the second begins, so a failure in
        // the second pass leaves the category rows updated while the selection rows stay as they
        // were.
        DatabaseFactory df = DatabaseFactory.getInstance();
        SQLiteDatabase db = df.getOpenedWritableDatabase(SpotCategoryDao.TABLE_NAME);

        db.beginTransaction();
        try {
            for (SearchCategoryData category : categoryList) {
                // 存在チェック。
                int count = spotCategoryDao.count(db, new String[]{"category_code"},
                        new String[]{category.category_id});
                // This is an upsert keyed on category_code. A count of 0 means insert; any other
                // count updates every matching row.
                if (count == 0) {
                    // 存在しない場合はインサート。
                    spotCategoryDao.insert(db, this.createSpotCategoryMainInsertContentValues(category));
                } else {
                    // 存在する場合はアップデート。
                    spotCategoryDao.update(db, this.createSpotCategoryMainUpdateContentValues(category),
                            new String[]{ "category_code"}, new String[]{category.category_id});
                }

                // sub_category_list is null for a parent with no children, so there is nothing
                // more to save for it.
                if (category.sub_category_list == null) {
                    continue;
                }
                // Children go into the same table as parents, keyed by their own sub_category_id.
                // They are linked to their parent through the hierarchy column set in the sub
                // ContentValues builders.
                for (SubSearchCategoryData sub : category.sub_category_list) {
                    // 存在チェック。
                    int subCount = spotCategoryDao.count(db,
                            new String[]{ "category_code"},
                            new String[]{ sub.sub_category_id});
                    if (subCount == 0) {
                        // 存在しない場合はインサート。
                        spotCategoryDao.insert(db, this.createSpotCategorySubInsertContentValues(category.category_id, sub));
                    } else {
                        // 存在する場合はアップデート。
                        spotCategoryDao.update(db, this.createSpotCategorySubUpdateContentValues(category.category_id, sub),
                                new String[]{ "category_code"}, new String[]{ sub.sub_category_id});
                    }
                }
            }
            // Marks the pass as successful. If an exception skips this line, endTransaction in the
            // finally block rolls back every insert and update made in this pass.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            df.closeDatabase(SpotCategoryDao.TABLE_NAME);
        }

        // The second pass opens the selection table under its own name and closes it under the
        // same name.
        df = DatabaseFactory.getInstance();
        db = df.getOpenedWritableDatabase(SelectCategoryDao.TABLE_NAME);

        db.beginTransaction();
        try {
            for (SearchCategoryData category : categoryList) {
                LogWrapper.d(LOG_TAG, "selected:" + category.name);
                // 存在チェック。
                int selectedCount = selectCategoryDao.count(db, new String[]{"category_code"},
                        new String[]{category.category_id});
                // Built before the existence check, so one object serves either insert or update.
                // For example, selected=true becomes state 1.
                SelectCategoryData selectedCategory = convertSelectCategoryData(category);
                if (selectedCount == 0) {
                    // 存在しない場合はインサート。
                    selectCategoryDao.insert(db, selectedCategory);
                } else {
                    // 存在する場合はアップデート。
                    selectCategoryDao.update(db, selectedCategory);
                }

                // Parents without a child list have nothing more to record in this pass either.
                if (category.sub_category_list == null) {
                    continue;
                }
                for (SubSearchCategoryData subCategory : category.sub_category_list) {
                    // 存在チェック。
                    int selectedSubCount = selectCategoryDao.count(db,
                            new String[]{ "category_code"},
                            new String[]{ subCategory.sub_category_id});
                    // Children share the selection table with parents, keyed by sub_category_id.
                    SelectCategoryData selectedSubCategory = convertSelectCategoryData(subCategory);
                    if (selectedSubCount == 0) {
                        // 存在しない場合はインサート。
                        selectCategoryDao.insert(db, selectedSubCategory);
                    } else {
                        // 存在する場合はアップデート。
                        selectCategoryDao.update(db, selectedSubCategory);
                    }
                    LogWrapper.d(LOG_TAG, "selected:" + subCategory.name);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            df.closeDatabase(SelectCategoryDao.TABLE_NAME);
        }
    }

    /**
     * 親カテゴリデータを選択状態データに変換する。
     */
    private SelectCategoryData convertSelectCategoryData(SearchCategoryData category) {
        SelectCategoryData selectedCategory = new SelectCategoryData();
        selectedCategory.category_id = category.category_id;
        // The boolean is stored as an int flag: true gives 1 and false gives 0. getData treats
        // only 1 as selected.
        if (category.selected == true) {
            selectedCategory.state = 1;
        } else {
            selectedCategory.state = 0;
        }
        selectedCategory.update_date = category.update_date;
        return selectedCategory;
    }

    /**
     * 子カテゴリデータを選択状態データに変換する。
     */
    private SelectCategoryData convertSelectCategoryData(SubSearchCategoryData category) {
        SelectCategoryData selectedCategory = new SelectCategoryData();
        // The child's ID goes into the same category_id field that parents use, so both levels
        // share one key space in the selection table.
        selectedCategory.category_id = category.sub_category_id;
        if (category.selected == true) {
            selectedCategory.state = 1;
            LogWrapper.d(LOG_TAG, "selected:" + selectedCategory.category_id);
        } else {
            selectedCategory.state = 0;
        }
        selectedCategory.update_date = category.update_date;
        return selectedCategory;
    }

    /**
     * DBに保存されたカテゴリデータを取得する。
     * @return カテゴリデータのリスト
     */
    public List<SearchCategoryData> getData() {
        // Built in two transactions. The first reads the tree from the category table, and the
        // second sets selected flags from the selection table on the same objects.
        List<SearchCategoryData> list = new ArrayList<SearchCategoryData>();

        LogWrapper.d(LOG_TAG, "getData");
        DatabaseFactory df = DatabaseFactory.getInstance();
        SQLiteDatabase db = df.getOpenedReadableDatabase(SpotCategoryDao.TABLE_NAME);

        // The readable handle is still wrapped in a transaction, so the parent query and every
        // per-parent child query run inside one transaction.
        db.beginTransaction();
        try {
            // カテゴリテーブルより親カテゴリデータを抽出。
            List<SpotCategoryData> mainList = spotCategoryDao.select(db,
                new String[]{ "category_class_id"},
                new String[]{ Integer.toString(1)});
            // 親カテゴリーに紐付いているサブカテゴリデータ格納
            for (SpotCategoryData category : mainList) {
                LogWrapper.d(LOG_TAG, "メインカテゴリリスト:" + category.category_id);
                // Each parent row, selected by category_class_id "1", is copied into a new
                // SearchCategoryData. Only the columns mapped here are carried over.
                SearchCategoryData mainCategory = new SearchCategoryData();
                mainCategory.category_id = category.category_id;
                mainCategory.order = category.order;
                mainCategory.name = category.name;
                mainCategory.icon_image = category.icon_image;
                mainCategory.text_color = category.text_color;
                mainCategory.back_color = category.back_color;
                mainCategory.update_date = category.update_date;

                // カテゴリテーブルより子カテゴリデータを抽出。
                List<SpotCategoryData> subList = spotCategoryDao.select(db,
                    new String[]{ "category_class_id",
                        "hierarchy"},
                    new String[]{ Integer.toString(2),
                        category.category_id});
                // The child query picks rows with category_class_id "2" whose hierarchy equals
                // this parent's category_id. A child list is created only when at least one such
                // row exists.
                if (subList.size() > 0) {
                    mainCategory.sub_category_list = new ArrayList<SubSearchCategoryData>();
                    for (SpotCategoryData sub : subList) {
                        LogWrapper.d(LOG_TAG, "サブカテゴリリスト:" + sub.category_id);
                        SubSearchCategoryData subCategory = new SubSearchCategoryData();
                        subCategory.sub_category_id = sub.category_id;
                        subCategory.order = sub.order;
                        subCategory.name = sub.name;
                        subCategory.update_date = sub.update_date;
                        mainCategory.sub_category_list.add(subCategory);
                    }
                }
                // Parents are added in the order the DAO returned them, and that order is the
                // order of the returned list.
                list.add(mainCategory);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            df.closeDatabase(SpotCategoryDao.TABLE_NAME);
        }

        // Second transaction: looks up the selection state for every parent and child already
        // gathered.
        df = DatabaseFactory.getInstance();
        db = df.getOpenedReadableDatabase(SelectCategoryDao.TABLE_NAME);

        db.beginTransaction();
        try {
            // 対応したカテゴリデータに選択中状態を付ける。
            for (SearchCategoryData category : list) {
                LogWrapper.d(LOG_TAG, "メインカテゴリの選択中状態の取得:" + category.category_id);
                List<SelectCategoryData> categoryList = selectCategoryDao.select(db,
                    new String[]{ "category_code"},
                    new String[]{ category.category_id});
                LogWrapper.d(LOG_TAG, "categoryList size:" + categoryList.size());
                // With no selection row, selected is left as the new object set it. With a row,
                // state 1 means selected and any other value means not selected.
                if (categoryList.size() > 0) {
                    if (1 == categoryList.get(0).state) {
                        category.selected = true;
                        LogWrapper.d(LOG_TAG, "select state:" + category.selected + ", " + category.category_id);
                    } else {
                        category.selected = false;
                    }
                }
                // A parent that got no child list in the first transaction reaches this branch.
                // The warning is logged and its children are skipped.
                if (category.sub_category_list == null) {
                    LogWrapper.w(LOG_TAG, "sub_category_list is null.");
                    continue;
                }
                for (SubSearchCategoryData subCategory : category.sub_category_list) {
                    List<SelectCategoryData> subCategoryList = selectCategoryDao.select(db,
                        new String[]{ "category_code"},
                        new String[]{ subCategory.sub_category_id});
                    LogWrapper.d(LOG_TAG, "subCategoryList size:" + subCategoryList.size());
                    if (subCategoryList.size() > 0) {
                        // If several selection rows share a code, only the first one returned
                        // decides the flag.
                        SelectCategoryData dbCategory = subCategoryList.get(0);
                        if (1 == dbCategory.state) {
                            subCategory.selected = true;
                            LogWrapper.d(LOG_TAG, "サブカテゴリの選択中状態の取得:" + dbCategory.category_id);
                        } else {
                            subCategory.selected = false;
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            df.closeDatabase(SelectCategoryDao.TABLE_NAME);
        }
        // Returned only after both transactions have ended. Selection rows for codes that are not
        // in the tree are ignored.
        return list;
    }

    /**
     * アプリケーションが保持するスポットの表示条件データを保存する。
     * カテゴリ以外の条件は、最後に絞り込みを実行した時点で条件を保持する。
     * @param selectSpotConditionDataList 絞り込み条件
     */
    public void setSpotConditionData(List<SelectSpotConditionData> selectSpotConditionDataList) {
        // Upserts each condition keyed by condition_code in one transaction. Stored conditions
        // that are missing from the list are left untouched.
        DatabaseFactory df = DatabaseFactory.getInstance();
        SQLiteDatabase db = df.getOpenedWritableDatabase(SelectSpotConditionDao.TABLE_NAME);

        db.beginTransaction();
        try {
            for (SelectSpotConditionData condition : selectSpotConditionDataList) {
                // 存在チェック。
                int count = selectSpotConditionDao.count(db, new String[]{"condition_code"},
                        new String[]{condition.condition_code});
                if (count == 0) {
                    // 存在しない場合はインサート。
                    selectSpotConditionDao.insert(db, condition);
                } else {
                    // 存在する場合はアップデート。
                    selectSpotConditionDao.update(db, condition);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            df.closeDatabase(SelectSpotConditionDao.TABLE_NAME);
        }
    }

    /**
     * スポットの表示条件データを取得する。
     * カテゴリ以外の条件は、最後に絞り込みを実行した時点で条件を保持する。
     * @return 絞り込み条件
     */
    public List<SelectSpotConditionData> getSpotConditionData() {
        // The empty list is replaced by the DAO result. It is returned as is only if the select
        // throws before assignment, and in that case the exception propagates anyway.
        List<SelectSpotConditionData> selectSpotConditionDataList = new ArrayList<SelectSpotConditionData>();
        DatabaseFactory df = DatabaseFactory.getInstance();
        SQLiteDatabase db = df.getOpenedReadableDatabase(SelectSpotConditionDao.TABLE_NAME);

        db.beginTransaction();
        try {
            // スポット条件選択テーブルより条件データを抽出。
            selectSpotConditionDataList = selectSpotConditionDao.select(
                db, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            df.closeDatabase(SelectSpotConditionDao.TABLE_NAME);
        }
        return selectSpotConditionDataList;
    }

    /**
     * カテゴリのアイコン画像URLを更新する。
     * @param selectedCategoryList アプリケーションの持つカテゴリデータ
     */
    public void updateIconImage(List<SearchCategoryData> selectedCategoryList) {
        // Rewrites only icon_image_url, matching each parent's category_id against category_code.
        // Categories that are not in the table match no row, and child icons are not touched.
        DatabaseFactory df = DatabaseFactory.getInstance();
        SQLiteDatabase db = df.getOpenedWritableDatabase(SpotCategoryDao.TABLE_NAME);

        db.beginTransaction();
        try {
            for (SearchCategoryData category : selectedCategoryList) {
                ContentValues values = new ContentValues();
                values.put("icon_image_url", category.icon_image);
                spotCategoryDao.update(db, values, new String[]{"category_code"},
                        new String[]{category.category_id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            df.closeDatabase(SpotCategoryDao.TABLE_NAME);
        }
    }

    /**
     * 指定の日付がカテゴリテーブルのレコードより前かをチェックする。
     * @param orgId 組織ID
     * @param xmlDate XMLが保持する変更日付
     * @return 対象日付がレコードより前か
     */
    public boolean isBefore(String xmlDate, String orgId) {
        // Parses the XML date with Util.strToDate and passes it to the inherited isBefore overload
        // for the spot-category table with no column filter. The result stays false unless that
        // call returns true.
        boolean isBefore = false;
        try {
            Date date = Util.strToDate(xmlDate);
            if (this.isBefore(date, SpotCategoryDao.TABLE_NAME, null, null)) {
                isBefore = true;
            }
        } catch (ParseException e) {
            if (Log.isLoggable(LOG_TAG, Log.WARN)) {
                LogWrapper.w(LOG_TAG, e);
            }
            // パースエラーの場合は日付に関係なくデータ取得する。
            isBefore = true;
        }
        return isBefore;
    }

    /**
     * 親カテゴリデータ挿入時のVALUE値を生成して返す
     * @param category 親カテゴリのデータ群
     * @return VALUES値
     */
    private ContentValues createSpotCategoryMainInsertContentValues(SearchCategoryData category) {
        // For a parent insert, category_code is the key, hierarchy is an empty string and
        // category_class_id is "1". getData relies on that class value to find parents.
        ContentValues values = new ContentValues();
        values.put("category_code", category.category_id);
        values.put("name", category.name);
        values.put("hierarchy", "");
        values.put("category_class_id", Integer.toString(1));
        values.put("disp_order", category.order);
        values.put("icon_image_url", category.icon_image);
        values.put("text_color", category.text_color);
        values.put("back_color", category.back_color);
        values.put("update_date", category.update_date);
        return values;
    }

    /**
     * 親カテゴリデータ更新時のVALUE値を生成して返す
     * @param category 親カテゴリのデータ群
     * @return VALUES値
     */
    private ContentValues createSpotCategoryMainUpdateContentValues(SearchCategoryData category) {
        // Same columns as the insert except category_code, which is the key used in the update's
        // WHERE clause.
        ContentValues values = new ContentValues();
        values.put("name", category.name);
        values.put("hierarchy", "");
        values.put("category_class_id", Integer.toString(1));
        values.put("disp_order", category.order);
        values.put("icon_image_url", category.icon_image);
        values.put("text_color", category.text_color);
        values.put("back_color", category.back_color);
        values.put("update_date", category.update_date);
        return values;
    }

    /**
     * 子カテゴリの挿入時のVALUES値を生成して返す
     * @param parentId 親カテゴリID
     * @param category 子カテゴリのデータ群
     * @return VALUES値
     */
    private ContentValues createSpotCategorySubInsertContentValues(
            String parentId, SubSearchCategoryData category) {
        // The child insert sets hierarchy to the parent's ID and category_class_id to "2". It has
        // no icon or color columns, so child rows carry none.
        ContentValues values = new ContentValues();
        values.put("category_code", category.sub_category_id);
        values.put("name", category.name);
        values.put("hierarchy", parentId);
        values.put("category_class_id", Integer.toString(2));
        values.put("disp_order", category.order);
        values.put("update_date", category.update_date);
        return values;
    }

    /**
     * 子カテゴリの更新時のVALUES値を生成して返す
     * @param parentId 親カテゴリID
     * @param category 子カテゴリのデータ群
     * @return VALUES値
     */
    private ContentValues createSpotCategorySubUpdateContentValues(
            String parentId, SubSearchCategoryData category) {
        // Same as the child insert without category_code. An update also rewrites hierarchy, so a
        // child that moved to another parent is re-linked.
        ContentValues values = new ContentValues();
        values.put("name", category.name);
        values.put("hierarchy", parentId);
        values.put("category_class_id", Integer.toString(2));
        values.put("disp_order", category.order);
        values.put("update_date", category.update_date);
        return values;
    }

    /**
     * 指定のカテゴリコードのデータを削除する。
     * @param categorycode カテゴリコード
     */
    public void delete(String categorycode) {
        // DBのオープン
        DatabaseFactory df = DatabaseFactory.getInstance();
        // Removes only spot-category rows with this code. Selection rows, and child rows whose
        // hierarchy points at this code, are not changed here.
        SQLiteDatabase db = df.getOpenedWritableDatabase(SpotCategoryDao.TABLE_NAME);

        db.beginTransaction();

        try {
            // カテゴリコードを削除。
            SQLiteStatement deleteStmt = db.compileStatement(SPOT_CATEGORY_DELETE);

            int i = 0;
            // The single placeholder is the category_code in the WHERE clause.
            deleteStmt.bindString(++i, categorycode);
            deleteStmt.execute();
            deleteStmt.close();
            // Commits only after the delete and the close of its statement have finished. If
            // either throws, endTransaction rolls the delete back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            df.closeDatabase(SpotCategoryDao.TABLE_NAME);
        }
    }
}
