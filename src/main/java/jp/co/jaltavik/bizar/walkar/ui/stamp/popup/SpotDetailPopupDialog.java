/*
 * Fills an existing view group that acts as a spot detail popup and shows or hides it; it does not
 * extend a dialog class. Callers attach button listeners through the setters, fill the content
 * with setSpot, and switch visibility with show and gone. setSpot stores the spot and fills in the
 * title, thumbnail, summary, category icons, condition icons and video link buttons, with each
 * link button holding its URL in its view tag. The stored spot lets invalidate reload the
 * thumbnail when it is called with the same spot ID.
 */
package jp.co.jaltavik.bizar.walkar.ui.stamp.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

// ポップアップ
public class SpotDetailPopupDialog {
    /** ログで使用するタグ用文字列 */
    private static final String LOG_TAG = "SpotDetailPopupDialog";

    /** 引数で渡されたコンテキスト */
    private Context context = null;

    /** カスタマイズ対処View */
    private ViewGroup viewGroup = null;

    /** 表示スポット */
    private SpotData spot = null;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param viewGroup View
     * @param title タイトル
     */
    public SpotDetailPopupDialog(Context context, ViewGroup viewGroup, String title) {
        // The view group must already contain the title text view and the detail button.
        // findViewById results are cast and used here without null checks.
        this.context = context;
        this.viewGroup = viewGroup;
        setPopupTitle(title);

        // 詳細ボタンのロングクリックイベントを消費する
        Button detail_button = (Button) this.viewGroup.findViewById(R.id.detailButton);
        // Returning true marks the long press on the detail button as consumed, so it goes no
        // further.
        detail_button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * 閉じるボタンのクリックリスナーを設定します。
     * @param listener クリックリスナー
     */
    public void setCloseOnClickListener(View.OnClickListener listener) {
        // Each setter looks the button up again in the view group. Calling a setter a second time
        // replaces the listener set before.
        Button btn = (Button)viewGroup.findViewById(R.id.closeButton);
        btn.setOnClickListener(listener);
    }

    /**
     * 詳細ボタンのクリックリスナーを設定します。
     * @param listener クリックリスナー
     */
    public void setDetailOnClickListener(View.OnClickListener listener) {
        Button btn = (Button)viewGroup.findViewById(R.id.detailButton);
        btn.setOnClickListener(listener);
    }

    /**
     * チェックポイントOKボタンのクリックリスナーを設定します。
     * @param listener クリックリスナー
     */
    public void setGoalButtonOnClickListener(View.OnClickListener listener) {
        Button btn = (Button)viewGroup.findViewById(R.id.goalButton);
        btn.setOnClickListener(listener);
    }

    /**
     * YouTubeボタンのクリックリスナーを設定します。
     * @param listener クリックリスナー
     */
    public void setYoutubeButtonOnClickListener(View.OnClickListener listener) {
        Button btn = (Button)viewGroup.findViewById(R.id.youtubeButton);
        btn.setOnClickListener(listener);
    }

    /**
     * ustreamボタンのクリックリスナーを設定します。
     * @param listener クリックリスナー
     */
    public void setUstreamButtonOnClickListener(View.OnClickListener listener) {
        Button btn = (Button)viewGroup.findViewById(R.id.ustreamButton);
        btn.setOnClickListener(listener);
    }

    public void show() {
        // A clickable view consumes the touch events it receives, so touches on the popup area are
        // not passed on to its parent views.
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.setClickable(true);
    }

    public void gone() {
        viewGroup.setVisibility(View.GONE);
        // Besides hiding the popup, gone drops the thumbnail bitmap from the ImageView, so the
        // image view no longer holds it while the popup is hidden.
        viewGroup.setClickable(false);
        ImageView image = (ImageView)viewGroup.findViewById(R.id.detailImage);
        image.setImageBitmap(null);
    }

    public void setPopupTitle(String title){
        TextView textView = (TextView)viewGroup.findViewById(R.id.popupTitleTextView);
        textView.setText(title);
    }

    /**
     * spot and spot.category_list must be non-null, because their fields and size() are read
     * without checks.
     */
    public void setSpot(SpotData spot) {
        this.spot = spot;
        setSpotTitle(spot.title);
        setSpotThumbnail(spot.image);
        setDescription(spot.summary);

        LogWrapper.d(LOG_TAG, "List:" + spot.category_list.size());
        setSpotCategory(spot.category_list, viewGroup);

        // The active organization ID is read each time setSpot runs, because the condition icons
        // depend on that organization's active course.
        EnvironmentDataHelper enviroment_data_helper = new EnvironmentDataHelper();
        String active_organization_id = enviroment_data_helper.getActiveOrganizationId();
        setupIcon(active_organization_id, spot, viewGroup);

        setSpotYoutubeButton(spot.video_hosting_service_url);
        setSpotUstreamButton(spot.ustream_url);
        // The movie link row is shown when at least one URL is non-empty. For example, with an
        // empty YouTube URL and a set Ustream URL, the row is visible, the YouTube button is
        // INVISIBLE and still takes its space, and the Ustream button is visible.
        if ((spot.video_hosting_service_url != null && !"".equals(spot.video_hosting_service_url))
                || (spot.ustream_url != null && !"".equals(spot.ustream_url))) {
            viewGroup.findViewById(R.id.movieLinkLayout).setVisibility(View.VISIBLE);
        } else {
            viewGroup.findViewById(R.id.movieLinkLayout).setVisibility(View.GONE);
        }
    }

    /**
     * スポット詳細画面にスポットのタイトルを設定する。
     * @param title タイトル
     */
    private void setSpotTitle(final String title) {
        // The spot title overwrites the title passed to the constructor.
        setPopupTitle(title);
    }

    /**
     * スポット詳細画面にスポットのサムネイルを設定する。
     * @param path サムネイルパス
     */
    private void setSpotThumbnail(final String path) {
        ImageView image = (ImageView) viewGroup.findViewById(R.id.detailImage);
        try {
            // Any exception from loading the file is logged, and the no-image drawable is shown
            // instead.
            Bitmap bitmap = UtilFile.getFileBitmap(path, 1, context);
            image.setImageBitmap(bitmap); 
        } catch (Exception e) {
            LogWrapper.w(LOG_TAG, e);
            image.setImageResource(R.drawable.img_no_image);
        }
    }
    /**
     * スポット詳細画面にスポットの詳細メッセージを設定する。
     * @param message 詳細メッセージ
     */
    private void setDescription(final String message) {
        TextView textView = (TextView) viewGroup.findViewById(R.id.detailDescription);
        textView.setText(message);
    }

    private void setSpotCategory(List<SearchCategoryData> list, View detailLayout) {
        LogWrapper.d(LOG_TAG, "list.size() " + list.size());
        TableLayout tableLayout = (TableLayout) detailLayout.findViewById(R.id.spotCategoryTableLayout);
        // A new icon view is built over the table on each call to render the category list.
        SpotCategoryIconView categoryIconView = new SpotCategoryIconView(this.context, tableLayout);
        categoryIconView.setSpotCategory(list);
    }

    private void setupIcon(String organization_id, SpotData spot, View detailLayout) {

        TableLayout tableLayout = (TableLayout) detailLayout.findViewById(R.id.spotConditionTableLayout);
        SpotConditionIconView spotIconView = new SpotConditionIconView(this.context, tableLayout);
        // The goal flag starts true only when flag_stamp is exactly 1; any other value starts it
        // as false.
        boolean goal = false;
        if (spot.flag_stamp == 1) {
            goal = true;
        }

        // スタンプラリーのアクティブなコースデータを取得する。
        StampRallyDataHelper stamp_rally_data_helper = new StampRallyDataHelper();
        // The goal flag also becomes true when the spot is a checkpoint of the active course. For
        // example, a spot with flag_stamp 0 whose spot_id matches a checkpoint's spot gets true.
        // With no active course, or no course data, only flag_stamp decides.
        String active_course_id = stamp_rally_data_helper.getActiveCourseId(organization_id);
        if (active_course_id != null) {
            CourseData course = stamp_rally_data_helper.getCourse(organization_id, active_course_id);
            if (course != null && course.checkpoint_list != null) {
                for (CheckPointData checkpoint : course.checkpoint_list) {
                    String spot_id = checkpoint.spot_data.spot_id;
                    // spot.spot_id and each checkpoint's spot_data must be non-null, since both
                    // are dereferenced here.
                    if (spot.spot_id.equals(spot_id)) {
                        goal = true;
                        // The first matching checkpoint is enough to set the flag, so the search
                        // stops there.
                        break;
                    }
                }
            }
        }
        spotIconView.setSpotIcon(spot, goal);
    }

    /**
     * スポット詳細画面にスポットのYoutubeリンクボタンを設定する。
     * @param url Youtube用URL
     */
    private void setSpotYoutubeButton(String url) {
        Button button = (Button) viewGroup.findViewById(R.id.youtubeButton);
        // INVISIBLE rather than GONE keeps the button's space in the layout. When a URL is
        // present, the tag carries it so the click listener can read it from the clicked view.
        if (url == null || "".equals(url)) {
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setTag(url);
        }
    }

    /**
     * スポット詳細画面にスポットのUstreamリンクボタンを設定する。
     * @param url Ustream用URL
     */
    private void setSpotUstreamButton(String url) {
        Button button = (Button) viewGroup.findViewById(R.id.ustreamButton);
        if (url == null || "".equals(url)) {
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setTag(url);
        }
    }

    /**
     * 表示中のスポットであればサムネイルを再設定します。
     * @param spot_id スポットID
     */
    public void invalidate(String spot_id) {
        // The stored spot stays set after gone, so the thumbnail is reloaded whenever the ID
        // matches the last spot passed to setSpot, whether or not the popup is visible. A null
        // spot_id argument never matches.
        if (this.spot != null && this.spot.spot_id.equals(spot_id)) {
            setSpotThumbnail(this.spot.image);
        }
    }
}
