/*
 * Binds spot records to list rows. Each row shows the spot's image, category and status icons,
 * title, summary, and its distance from a device location fixed at construction. The constructor
 * also loads the active stamp-rally course once, and the status icons use that course's
 * checkpoints to mark spots as entries. Rows are recycled through convertView, so getView has to
 * set each field again for every item.
 */
package jp.co.jaltavik.bizar.walkar.ui.arwalk;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.StampRallyDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CheckPointData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CourseData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.spot.SpotCategoryIconView;
import jp.co.jaltavik.bizar.walkar.ui.spot.SpotConditionIconView;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

/**
 * スポットデータ表示用のアダプタ.
 */
public class SpotListAdapter extends ArrayAdapter<SpotData> {
    
    /**
     * Log tag for this adapter.
     */
    private static final String TAG = "SpotListAdapter";
    
    /**
     * コンテキスト.
     */
    private Context context = null;
    /**
     * レイアウトインフレーター.
     */
    private LayoutInflater inflater = null;
    /**
     * リソースID.
     */
    private int layout_id = 0;
    /**
     * 現在のデバイス位置情報.
     */
    private Location device_location = null;
    /**
     * コース情報.
     */
    private CourseData course = null;
    
    /**
     * コンストラクタ.
     * @param context アクティビティ
     * @param resourceId リソースID
     * @param spotDataList SpotDataリスト
     * @param deviceLocation デバイスの位置
     */
    public SpotListAdapter(Context context, int resourceId,
                           List<SpotData> spotDataList, Location deviceLocation) {
        // The given list becomes the adapter's backing data, and rows are drawn from it by
        // position.
        super(context, resourceId, spotDataList);
        this.context  = context;
        layout_id = resourceId;
        device_location = deviceLocation;
        inflater = LayoutInflater.from(this.context);
        EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
        String orgId = enviroment.getActiveOrganizationId();
        StampRallyDataHelper stampRallyDataHelper = new StampRallyDataHelper();
        // The course is read only here, so a later change of active course is not seen until a new
        // adapter is built. The course stays null when no course is active.
        String courseId = stampRallyDataHelper.getActiveCourseId(orgId);
        if (courseId != null) {
            course = stampRallyDataHelper.getCourse(orgId, courseId);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A recycled row is reused, and a new row is inflated only when none is offered.
        View result = convertView;
        if (result == null) {
            result = inflater.inflate(layout_id, parent, false); // レイアウトを設定
        }
        
        // A null item leaves the row as it was and returns it.
        SpotData item = this.getItem(position);
        if (item != null) {
            ImageView imageView = (ImageView) result.findViewById(R.id.spotImageView);
            // When item.image is null the placeholder is shown, so a recycled row does not keep
            // a previous spot's picture.
            if (imageView != null && item.image != null) {
                try {
                    // Any exception while loading the image file falls back to the placeholder
                    // image.
                    Bitmap bmp = UtilFile.getFileBitmap(item.image, 1, context);
                    imageView.setImageBitmap(bmp);
                } catch (Exception e) {
                    //No Image
                    LogWrapper.i(TAG, "No Image.");
                    imageView.setImageResource(R.drawable.img_no_image);
                }
            } else if (imageView != null) {
                imageView.setImageResource(R.drawable.img_no_image);
            }
            
            // Category and status icons are built fresh on every bind from the item's data.
            setSpotCategory(item.category_list, result);
            setupIcon(item, result);

            
            TextView textView = (TextView) result.findViewById(R.id.titleTextView);
            // A null title leaves the text view as it was.
            if (textView != null && item.title != null) {
                textView.setText(Util.removeLineCode(item.title));
            }

            //Distanceの作成
            Location location = new Location("Spot Location");
            // The spot location takes the device's altitude and the spot's GPS latitude and
            // longitude. distanceTo then gives the distance in meters.
            location.setAltitude(device_location.getAltitude());
            location.setLatitude(item.gps_info.latitude);
            location.setLongitude(item.gps_info.longitude);
            
            float dataDist = device_location.distanceTo(location);
            
            TextView distance = (TextView) result.findViewById(R.id.distanceTextView);
            if (distance != null) {
                // The distance is rounded to whole meters before formatting. For example, 1234.6 m
                // becomes 1235.
                distance.setText(Util.getDistanceText(context, Math.round(dataDist)));
            }
            
            TextView summaryTextView = (TextView) result.findViewById(R.id.summaryTextView);
            if (summaryTextView != null  && item.summary != null) {
                summaryTextView.setText(Util.removeLineCode(item.summary));
            }
        }
        
        return result;
    }

    
    /**
     * 対象スポットのカテゴリを設定する.
     * @param list カテゴリリスト
     * @param view View
     */
    private void setSpotCategory(List<SearchCategoryData> list, View view) {
        // カテゴリのアイコンの設定.
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.spotCategoryTableLayout);
        // A new icon view wraps the row's table layout on each bind and fills it from the category
        // list.
        SpotCategoryIconView spotCategoryIconView = new SpotCategoryIconView(context, tableLayout);
        spotCategoryIconView.setSpotCategory(list);
    }
    
    
    
    /**
     * 対象スポットのステータスを設定する.
     * @param spot スポット
     * @param view View
     */
    private void setupIcon(SpotData spot, View view) {
        
        // A spot counts as an entry if its stamp flag is 1 or it is a checkpoint of the active
        // course.
        boolean entry = false;
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.spotConditionTableLayout);
        SpotConditionIconView spotConditionView = new SpotConditionIconView(context, tableLayout);
        
        // 確保状態.
        if (spot.flag_stamp == 1) {
            entry = true;
        }
        
        // With no active course, or a course without checkpoints, only the stamp flag decides. The
        // search stops at the first checkpoint whose spot ID matches.
        if (course != null && course.checkpoint_list != null) {
            for (CheckPointData checkpoint : course.checkpoint_list) {
                String walkSpotId = checkpoint.spot_data.spot_id;
                if (spot.spot_id.equals(walkSpotId)) {
                    entry = true;
                    break;
                }
            }
        }
        // The status icons are drawn from the spot and the computed entry flag.
        spotConditionView.setSpotIcon(spot, entry);
    }

}
