/*
 * Reconciles stored spot category data against newly received category data, and removes
 * stamp-rally courses together with their checkpoints and files. Both matchCategoryData overloads
 * read a spot's stored categories and let matchSubCategory strip from each one the sub-categories
 * also present in the new data. They then call the spot-category delete once for every
 * sub-category left over. The list form of deleteCourse calls the single-course deleteCourse,
 * which calls deleteCheckPoint before deleting the course row. The class has no fields, and every
 * helper is created inside the call that uses it.
 */
package jp.co.jaltavik.bizar.walkar.task.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.SpotDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.StampRallyDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SubSearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CheckPointData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CourseData;
import jp.co.jaltavik.bizar.walkar.task.BaseFileController;
import jp.co.jaltavik.bizar.walkar.task.FileDeleter;

/**
 * データベース調整クラス
 */
public class DatabaseChecker {

    /**
     * コンストラクタ
     */
    private DatabaseChecker() {
    }

    /**
     * スポット共のカテゴリ情報の整合性を取る
     *
     * @param organization_id organization_id
     * @param spot            スポット情報
     */
    public static void matchCategoryData(String organization_id, SpotData spot) {
        SpotDataHelper spotDataHelper = new SpotDataHelper();
        int i = 0;
        int j = 0;
        //TODO カテゴリ・サブカテゴリの有効/無効処理は無し
        /** DB上にあるデータ */
        List<SearchCategoryData> database_list;
        /** 新規データ */
        List<SearchCategoryData> php_list;

        php_list = spot.category_list;
        // The stored list fetched here is changed in place by matchSubCategory below, so the
        // second loop sees only the sub-categories left after matching.
        database_list = spotDataHelper.getCategoryList("1", spot.spot_id);

        // 同一IDデータを取り出す
        for (i = 0; i < database_list.size(); i++) {
            SearchCategoryData src1 = database_list.get(i);
            for (j = 0; j < php_list.size(); j++) {
                SearchCategoryData src2 = php_list.get(j);
                // The break means only the first new category with the same id is matched. A
                // stored category with no match keeps its whole sub-category list, and so triggers
                // the delete in the second loop.
                if (src1.category_id.equals(src2.category_id)) {
                    // Removes from the stored category's list every sub-category whose id also
                    // appears in the new category; for example, stored [a, b, c] against new [b]
                    // leaves [a, c].
                    matchSubCategory(src1.sub_category_list, src2.sub_category_list);
                    break;
                }
            }
        }

        // 新規データに無いサブカテゴリが残っているカテゴリは削除
        for (i = 0; i < database_list.size(); i++) {
            SearchCategoryData current_category_data = database_list.get(i);
            for (j = 0; j < current_category_data.sub_category_list.size(); j++) {
                // The delete takes only the organization and spot ids, not the category, so it
                // runs with identical arguments once per leftover sub-category. If every stored
                // sub-category appears in the new data, no delete is issued at all.
                spotDataHelper.deleteForSpotCategory(organization_id, spot.spot_id);
            }
        }
    }

    /**
     * スポット共のカテゴリ情報の整合性を取る
     *
     * @param db              SQLiteDatabase
     * @param organization_id organization_id
     * @param spot            スポット情報
     */
    public static void matchCategoryData(SQLiteDatabase db, String organization_id, SpotData spot) {
        SpotDataHelper spotDataHelper = new SpotDataHelper();
        int i = 0;
        int j = 0;
        //TODO カテゴリ・サブカテゴリの有効/無効処理は無し
        /** DB上にあるデータ */
        List<SearchCategoryData> database_list;
        /** 新規データ */
        List<SearchCategoryData> php_list;

        php_list = spot.category_list;
        // Same reconciliation as the overload above, but the read and every delete go through the
        // database handle passed in.
        database_list = spotDataHelper.getCategoryList(db, "1", spot.spot_id);

        // 同一IDデータを取り出す
        for (i = 0; i < database_list.size(); i++) {
            SearchCategoryData src1 = database_list.get(i);
            for (j = 0; j < php_list.size(); j++) {
                SearchCategoryData src2 = php_list.get(j);
                if (src1.category_id.equals(src2.category_id)) {
                    matchSubCategory(src1.sub_category_list, src2.sub_category_list);
                    break;
                }
            }
        }

        // 新規データに無いサブカテゴリが残っているカテゴリは削除
        for (i = 0; i < database_list.size(); i++) {
            SearchCategoryData current_category_data = database_list.get(i);
            for (j = 0; j < current_category_data.sub_category_list.size(); j++) {
                // Same per-leftover call as above, issued on the supplied handle.
                spotDataHelper.deleteForSpotCategory(db, organization_id, spot.spot_id);
            }
        }
    }

    /**
     * サブカテゴリの整合性を取る
     *
     * @param database_list DBにあるデータ
     * @param php_list      新規データ
     */
    public static void matchSubCategory(List<SubSearchCategoryData> database_list, List<SubSearchCategoryData> php_list) {
        int i = 0;
        int j = 0;
        // 同一IDをDBから削除
        for (i = 0; i < database_list.size(); i++) {
            // The stored list must be mutable because matched entries are removed from it, while
            // the new list is only read.
            SubSearchCategoryData src1 = database_list.get(i);
            for (j = 0; j < php_list.size(); j++) {
                SubSearchCategoryData src2 = php_list.get(j);
                if (src1.sub_category_id.equals(src2.sub_category_id)) {
                    database_list.remove(i);
                    // Stepping i back after the removal makes the loop's i++ land on the element
                    // that shifted into this slot. With [a, b, c] and new [b], b is removed at
                    // i=1, i drops to 0, and the next pass checks c at index 1.
                    i--;
                    break;
                }
            }
        }
    }

    /**
     * コースを削除
     *
     * @param context         コンテキスト
     * @param organization_id organization_id
     * @param newDataList     削除するコースリスト
     */
    public static void deleteCourse(Context context, String organization_id, List<CourseData> newDataList) {
        int i = 0;

        // An empty list does nothing.
        for (i = 0; i < newDataList.size(); i++) {
            CourseData courseData = newDataList.get(i);
            // Each course's file, checkpoints and row are removed before the active-course check,
            // and the active id is read again for every course in the list.
            deleteCourse(context, organization_id, courseData);

            // 削除したコースがアクティブコースならアクティブコースIDを削除する
            StampRallyDataHelper helper = new StampRallyDataHelper();
            String active_course_id = helper.getActiveCourseId(organization_id);
            // The active id is cleared only when it equals the course just deleted; a null stored
            // id means no active course, and that case is skipped.
            if (active_course_id != null && active_course_id.equals(courseData.course_id)) {
                helper.deleteActiveCourseId(organization_id, courseData.course_id);
            }
        }
    }

    /**
     * コース情報削除
     *
     * @param context         コンテキスト
     * @param organization_id organization_id
     * @param courseData      コース情報
     */
    public static void deleteCourse(Context context, String organization_id, CourseData courseData) {
        // A null course is ignored. Otherwise the course file is removed first, even when the
        // database holds no record for that course.
        if (courseData != null) {
            // コースのファイルを削除
            FileDeleter fileDeleter = new FileDeleter(context, courseData.course_id, BaseFileController.FILE_TYPE_STAMP_COURCE, BaseFileController.SAVE_TO_INTERNAL);
            fileDeleter.deleteFile();
            StampRallyDataHelper helper = new StampRallyDataHelper();
            // Checkpoints come from the stored course rather than from the passed data, so the
            // passed object only needs to carry a course id.
            CourseData dbCourseData = helper.getCourse(organization_id, courseData.course_id);
            if (dbCourseData != null) {
                if (dbCourseData.checkpoint_list != null) {
                    // Checkpoints are deleted before the course row. A stored course with a null
                    // checkpoint list goes straight to the row delete.
                    deleteCheckPoint(context, organization_id, dbCourseData.course_id, dbCourseData.checkpoint_list);
                }
                helper.delete(organization_id, dbCourseData.course_id);
            }
        }
    }

    /**
     * チェックポイント削除
     *
     * @param context         コンテキスト
     * @param organization_id organization_id
     * @param course_id       コースID
     * @param dbDataList      チェックポイントリスト
     */
    public static void deleteCheckPoint(Context context, String organization_id, String course_id, List<CheckPointData> dbDataList) {
        // Deletes each checkpoint's file by its id, then removes all listed checkpoints from the
        // database in one helper call. An empty list deletes no files but still makes that call.
        for (int i = 0; i < dbDataList.size(); i++) {
            CheckPointData checkPointData = dbDataList.get(i);
            FileDeleter fileDeleter = new FileDeleter(context, checkPointData.checkpoint_id, BaseFileController.FILE_TYPE_STAMP_CHECKPOINT, BaseFileController.SAVE_TO_INTERNAL);
            fileDeleter.deleteFile();
        }
        StampRallyDataHelper helper = new StampRallyDataHelper();
        helper.deleteCheckpoint(organization_id, course_id, dbDataList);
    }
}
