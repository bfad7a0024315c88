/*
 * Holds the spot list for the AR walk screen and rebuilds it from the data helpers for the active
 * organization. getSpotList fills the list on its first call. Each updateSpotList overload
 * replaces the whole list, loading either every spot or, when a category or condition is selected,
 * a filtered list that also uses the active course's checkpoints. Each overload then appends the
 * current goal spot if it is not already listed. upgradeSpot patches the images of one entry in
 * place. The public update methods are synchronized on the instance and also lock the list object
 * while they work on it.
 */
package jp.co.jaltavik.bizar.walkar.ui.arwalk;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArWalkDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.SpotDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.StampRallyDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SubSearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SelectSpotConditionData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CheckPointData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CourseData;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * スポットリストを更新、保持するクラス.
 */
public class SpotDataManager {
    
    /**
     * Log tag used by every log call in this class.
     */
    private static String TAG = "SpotDataManager";

    /**
     * スポットリスト.
     */
    private ArrayList<SpotData> list = null;
    
    /**
     * スポットリストを取得する.
     * @return 自身が保持するスポットリスト
     */
    public ArrayList<SpotData> getSpotList() {
        // The list is loaded only on the first call. Later calls return the same object until an
        // update assigns a new one, so a caller that keeps an old reference does not see later
        // reloads.
        if (list == null) {
            updateSpotList();
        }
        return list;
    }
    
    /**
     * スポットリストを更新する.
     */
    public synchronized void updateSpotList() {
        // The organization ID is read again on every update, so a change of active organization
        // takes effect on the next reload.
        EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
        String orgId = enviroment.getActiveOrganizationId();
        
        SpotDataHelper helper = new SpotDataHelper();
        
        if (list != null) {
            // The lock is taken on the old list object, while the field is replaced by a new
            // object; the method itself holds the instance lock, so updates are serialized.
            synchronized (list) {
                list = (ArrayList<SpotData>) helper.getList(orgId, true);                
            }
        } else {
            // On the first load there is no old list object to lock.
            list = (ArrayList<SpotData>) helper.getList(orgId, true);
        }
        // The goal spot is appended after the list has been replaced, so it is present after every
        // reload, even when the query did not return it.
        synchronized (list) {
            addGoalSpot(list);
        }
    }
    
    /**
     * 絞込条件でスポットリストを更新する.
     * @param subCategoryList サブカテゴリ情報
     * @param conditionList 条件
     */
    public synchronized void updateSpotList(
            ArrayList<SubSearchCategoryData> subCategoryList,
            List<SelectSpotConditionData> conditionList) {
        
        EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
        String orgId = enviroment.getActiveOrganizationId();
        
        SpotDataHelper helper = new SpotDataHelper();

        // Checkpoints of the active course are passed to the filtered query. They stay null when
        // no course is active or the course cannot be loaded.
        List<CheckPointData> checkpointList = null;
        StampRallyDataHelper stamprallyDataHelper = new StampRallyDataHelper();
        String courseId = stamprallyDataHelper.getActiveCourseId(orgId);
        if (courseId != null) {
            LogWrapper.d(TAG, "Select courseId:" + courseId);
            CourseData course = stamprallyDataHelper.getCourse(orgId, courseId);
            if (course != null) {
                checkpointList = course.checkpoint_list;
            }
        }
        
        if (list != null) {
            synchronized (list) {
                // With nothing selected, the full list is loaded, the same as in the no-argument
                // overload.
                if (isSelectedSearchCondition(subCategoryList, conditionList)) {
                    list = (ArrayList<SpotData>) helper.getListByCategory(
                            orgId, subCategoryList, conditionList, checkpointList);
                } else {
                    list = (ArrayList<SpotData>) helper.getList(orgId, true);
                }
            }
        } else {
            if (isSelectedSearchCondition(subCategoryList, conditionList)) {
                list = (ArrayList<SpotData>) helper.getListByCategory(
                        orgId, subCategoryList, conditionList, checkpointList);
            } else {
                list = (ArrayList<SpotData>) helper.getList(orgId, true);
            }
        }
        
        synchronized (list) {
            addGoalSpot(list);
        }
    }
    
    /**
     * 絞込（カテゴリ or 条件）が選択されているかを判定する.
     * @param subCategoryList サブカテゴリ
     * @param conditionList 条件
     * @return 選択されている場合、True.
     */
    private boolean isSelectedSearchCondition(ArrayList<SubSearchCategoryData> subCategoryList,
            List<SelectSpotConditionData> conditionList) {
        
        // A null list on either side counts as no filter, even if the other list has selections.
        // Otherwise one selected sub-category, or one condition whose state is 1, is enough. For
        // example, all categories unselected and one condition at state 1 gives true.
        if (subCategoryList == null || conditionList == null) {
            return false;
        } else {
            for (SubSearchCategoryData data : subCategoryList) {
                if (data.selected) {
                    return true;
                }
            }
            for (SelectSpotConditionData data : conditionList) {
                if (data.state == 1) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 現在のゴールを追加する.
     */
    private void addGoalSpot(ArrayList<SpotData> list) {
        LogWrapper.v(TAG, "addGoalSpot");
        // With no target spot set, nothing is added.
        String goalId = getDestinationSpotId();
        if (goalId != null) {
            boolean find = false;
            
            if (list == null) {
                list = new ArrayList<SpotData>();
                find = false;
            } else if (list.size() == 0) {
                find = false;
            } else {
                // Linear search by spot_id. The goal is added at most once per call, at the end of
                // the list.
                for (SpotData spot : list) {
                    if (spot.spot_id.equals(goalId)) {
                        find = true;
                        break;
                    }
                }
            }
            
            if (!find) {
                LogWrapper.d(TAG, "addGoalSpot");
                EnvironmentDataHelper environment = new EnvironmentDataHelper();
                String orgId = environment.getActiveOrganizationId();
                SpotDataHelper spotHelper = new SpotDataHelper();
                // The goal's details are fetched only when it is absent from the list. If the
                // lookup returns null, nothing is added.
                SpotData goalSpot = spotHelper.getDetail(orgId, goalId);
                
                if (goalSpot != null) {
                    //ゴールを追加する.
                    list.add(goalSpot);
                }
            }
        } else {
            LogWrapper.d(TAG, "addGoalSpot: return");
        }
    }
    
    /**
     * ゴールのスポットIDを取得する.
     * @return スポットID
     */
    private String getDestinationSpotId() {
        EnvironmentDataHelper environment = new EnvironmentDataHelper();
        ArWalkDataHelper helper = new ArWalkDataHelper();
        return helper.getTargetSpotId(environment.getActiveOrganizationId());
    }

    /**
     * Copies the stored image and AirTag image of one spot onto its listed entry. The copy happens
     * only when the stored and listed update_date values parse to the same time. A differing date
     * leaves the entry as it is, and an unparsable date is logged.
     */
    public synchronized void upgradeSpot(String id) {
        EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
        String orgId = enviroment.getActiveOrganizationId();
        
        SpotDataHelper helper = new SpotDataHelper();
        SpotData spot = helper.getDetail(orgId, id);
        // With no list loaded yet there is nothing to patch, and the detail fetched above goes
        // unused.
        if (list == null) {
            return;
        }
        synchronized (list) {
            // 更新日時が同じ場合、対象データの画像を更新する.
            if (list != null && spot != null){
                LogWrapper.i(TAG, "add:" + spot.title);
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).spot_id.equals(spot.spot_id)) {
                        try {
                            Date current = Util.strToDate(list.get(i).update_date);
                            Date newer = Util.strToDate(spot.update_date);
                            // compareTo returns 0 only for equal times. For example, both dates
                            // parse to the same instant, so the two image fields are copied.
                            if (current.compareTo(newer) == 0) {
                                list.get(i).image = spot.image;
                                list.get(i).airtag_image = spot.airtag_image;
                            }
                        } catch (ParseException e) {
                            LogWrapper.e(TAG, e.toString());
                        }
                        // Only the first entry with a matching ID is examined.
                        break;
                    }
                }
            }
        }
    }
}
