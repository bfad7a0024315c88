/*
 * Draws a walking-navigation overlay into child views of a RelativeLayout: a radar bitmap with a
 * marker for each spot within range, and a rotated compass needle pointing at a destination, with
 * the destination's name and distance. Callers push the device location, camera orientation, spot
 * list and destination through setters, and most setters call invalidate, which rebuilds every
 * bitmap in drawNavigation. The radar is drawn only once location, orientation and spot list are
 * all set. The compass, name and distance are shown only when navigation is enabled and a
 * destination is also set; otherwise they are hidden. initialize loads the images and computes the
 * centers and the touch rectangle used by isTouched; its static radar sizing fields are reassigned
 * on each construction, so every instance shares the values from the latest one.
 */
package jp.co.jaltavik.bizar.walkar.ui.arwalk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.Location;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.DisplayInfomation;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.RangeSetting;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.geo.CameraCoordinates;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;
import jp.co.jaltavik.bizar.walkar.utility.UtilImage;

/**
 * エアナビを表示するクラス
 * 
 */
public class AirNaviView {

    /** ログのタグ */
    private static final String TAG = "AirNaviView";

    /** 画面下部から底面をずらして描画するシャドウの高さ [px] */
    private static final int SHIFT_SHADOW_HEIGHT = 6;
    /** 画面下にこの値の余白を取る [px] */
    private static final int PADDING_BOTTOM = 10;

    /** レーダー画像の高さ [px] */
    private static int RADER_HEIGHT = 60;
    /** レーダーの範囲（半径）[m] */
    private static int RADAR_RANGE = 1000;
    /** レーダーのスケール */
    private static float RADAR_SCALE = (float) (RADER_HEIGHT * 0.5) / (float) RADAR_RANGE;

    /** レーダーの中心 X座標の基準画像に対する相対位置 */
    private float RADER_CENTER_X_SCALE = 0.5f;
    /** レーダーの中心 Y座標の基準画像に対する相対位置 */
    private float RADER_CENTER_Y_SCALE = 0.35f;

    /** 長軸画像の拡大率 左右 */
    private static final float SHORT_AXIS_IMG_SCALE = 0.0f;
    /** 長軸画像の拡大率 上下 */
    private static final float LONG_AXIS_IMG_SCALE = 3.0f;

    /** カメラ座標の変更許容値（方位角、ピッチ、ロール） */
    private static final float VARIABLE_THRESHOLD = (float) Math.toRadians(1);

    /** 方位磁針、及びレーダーの中心 X座標 */
    private int center_x = 0;
    /** 方位磁針、及びレーダーの中心 Y座標 */
    private int center_y = 0;
    /** 方位磁針の中心 X座標 */
    private int center_x_of_compass = 0;
    /** 方位磁針の中心 Y座標 */
    private int center_y_of_compass = 0;
    /** タッチ判定域の横幅 */
    private int bump_width = 0;
    /** タッチ判定域の縦幅 */
    private int bump_height = 0;
    /** レーダーの中心 X座標 */
    private int center_x_of_rader = 0;
    /** レーダーの中心 Y座標 */
    private int center_y_of_rader = 0;

    /** ナビゲーションを有効にするか */
    private boolean navigation_enable = true;

    /** エアナビを描画するレイアウト */
    private RelativeLayout parent_layout = null;
    /** コンテキスト */
    protected Context context = null;

    /** デバイス位置情報 */
    protected Location device_location = null;
    /** スポットデータリスト */
    protected ArrayList<SpotData> spot_list = null;
    /** カメラ座標 */
    protected CameraCoordinates camera_coord = null;
    /** 目的地情報 */
    protected DisplayInfomation destination_info = null;

    /** レーダーベース画像 */
    private Bitmap rader_base = null;
    /** レーダーポイント画像 */
    private Bitmap rader_point = null;

    /** 方位磁針ベース画像 */
    private Bitmap compass_base = null;
    /** 方位磁針画像 */
    private Bitmap compass = null;
    /** 方位磁針の影画像 */
    private Bitmap compass_shadow = null;

    /**
     * コンストラクタ
     * 
     * @param context
     * @param layout
     */
    public AirNaviView(Context context, View layout) {
        this.context = context;
        // The layout must really be a RelativeLayout; any other View type throws
        // ClassCastException here.
        this.parent_layout = (RelativeLayout) layout;

        // Runs after context is assigned, because initialize reads resources and the window
        // service through it.
        initialize();
    }

    /**
     * エアナビに必要な変数を初期化する
     */
    private void initialize() {
        //ディスプレイ情報を取得する
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        //レーダーベース画像の設定
        rader_base = UtilFile.getResourcesToBmp(context, R.drawable.img_radar_base);
        rader_point = UtilFile.getResourcesToBmp(context, R.drawable.img_ar_pointer);
        // A mutable copy of the pointer image; drawPoint copies it again for each marker it
        // places.
        rader_point = rader_point.copy(rader_point.getConfig(), true);

        // The radar center sits at half the base width and 35% of its height, e.g. a 200x100 base
        // gives (100, 35).
        center_x_of_rader = Math.round(rader_base.getWidth() * RADER_CENTER_X_SCALE);
        center_y_of_rader = Math.round(rader_base.getHeight() * RADER_CENTER_Y_SCALE);

        // Twice the distance from the top to the center, so half of it is the radius in pixels: 70
        // for a base 100 px tall.
        RADER_HEIGHT = Math.round(rader_base.getHeight() * RADER_CENTER_Y_SCALE * 2);
        RADAR_RANGE = RangeSetting.getRaderRange(context);
        // Pixels per meter. With a 70 px height and a 1000 m range: 35 / 1000 = 0.035. Float
        // division means a range of 0 yields an infinite scale rather than an exception.
        RADAR_SCALE = (float) (RADER_HEIGHT * 0.5) / (float) RADAR_RANGE;

        //方位磁針ベース画像の設定
        compass_base = UtilFile.getResourcesToBmp(context, R.drawable.img_compass_base);
        // Kept mutable, but drawNavigation draws onto a fresh copy each frame, so this image stays
        // unmarked.
        compass_base = compass_base.copy(compass_base.getConfig(), true);
        compass = UtilFile.getResourcesToBmp(context, R.drawable.img_compass_cursor);
        compass_shadow = UtilFile.getResourcesToBmp(context, R.drawable.img_compass_shadow);

        //方位磁針ベースの中心を取得する
        LogWrapper.d(TAG, "compass_base" + compass_base.getWidth());
        LogWrapper.d(TAG, "compass_base" + compass_base.getHeight());
        center_x_of_compass = Math.round(compass_base.getWidth() * 0.5f);
        // The compass pivot is at half the width and 36% of the height of the base image, matching
        // the needle center used in drawCompass.
        center_y_of_compass = Math.round(compass_base.getHeight() * 0.36f);
        LogWrapper.d(TAG, "center_x_of_compass" + center_x_of_compass);
        LogWrapper.d(TAG, "center_x_of_compass" + center_y_of_compass);

        //レーダーベースとコンパスベースの幅を取得する
        //横幅は変わらない　縦幅は伸縮を加味して（一応3倍を想定して）
        bump_width = rader_base.getWidth();
        // The touch rectangle is as wide as the radar and three times its height.
        bump_height = rader_base.getHeight() * 3;

        //表示する中心座標を設定する
        center_x = (bump_width / 2);
        // Places the rectangle so its bottom edge is PADDING_BOTTOM px above the display bottom.
        // For example, a 1280 px display with bump_height 300 gives 1280 - 150 - 10 = 1120,
        // spanning y 970 to 1270.
        center_y = (display.getHeight() - bump_height / 2 - PADDING_BOTTOM);

    }

    /**
     * デバイス位置情報を変更する
     * 
     * @param location
     */
    public void changeDeviceLocation(Location location) {
        if (location == null) {
            LogWrapper.i(TAG, "location is null.");
        }
        // A null location is still stored; the next redraw then skips the radar and hides the
        // compass and texts.
        this.device_location = location;

        invalidate();
    }

    /**
     * カメラ座標情報を変更する
     * 
     * @param coord
     */
    public void changeCameraCoordinates(CameraCoordinates coord) {
        //null以外の場合更新される
        if (coord != null) {
            //初期値
            if (camera_coord == null) {
                // The first non-null value is taken as is. The check below then compares coord
                // with itself, so all differences are 0 and there is no second redraw.
                camera_coord = coord;
                invalidate();
            }
            // Later values are accepted only when at least one angle differs from the last
            // accepted value by 1 degree or more. Because the comparison is against the stored
            // value, slow drift accumulates until it crosses the threshold.
            if (this.checkCameraCoordinatesValue(coord)) {
                camera_coord = coord;
                invalidate();
            }
        }
    }

    private boolean checkCameraCoordinatesValue(CameraCoordinates coord) {
        boolean ret = true;
        float diffAzimuth = Math.abs(coord.azimuth - camera_coord.azimuth);
        float diffPitch = Math.abs(coord.pitch - camera_coord.pitch);
        float diffRoll = Math.abs(coord.roll - camera_coord.roll);

        //値を満たしていない場合は、更新しない
        if (diffAzimuth < VARIABLE_THRESHOLD && diffPitch < VARIABLE_THRESHOLD && diffRoll < VARIABLE_THRESHOLD) {
            // All three differences are under about 0.01745 rad, so the update is dropped and no
            // redraw happens.
            ret = false;
        }
        return ret;
    }

    /**
     * スポットデータリストを設定する
     * 
     * @param spotDataList
     */
    public void setSpotDataList(ArrayList<SpotData> spotDataList) {

        // spotDataList must be non-null, because this log line dereferences it.
        LogWrapper.d(TAG, "setSpotDataList size:" + spotDataList.size());
        // Stored by reference; setDestinationSpot may append to this same list.
        this.spot_list = spotDataList;

        invalidate();
    }

    /**
     * スポットデータから目的地情報を設定する
     * 
     * @param spotData
     */
    public void setDestinationSpot(SpotData spotData) {

        if (spotData != null) {
            this.destination_info = null;
            // 目的地をスポットデータリストから検索する
            for (SpotData targetSopt : spot_list) {
                if (targetSopt.spot_id.equals(spotData.spot_id)) {
                    this.destination_info = new DisplayInfomation(context, targetSopt);
                }
            }

            // 到達点が含まれていない場合に表示する
            if (destination_info == null) {
                LogWrapper.d(TAG, "destination_info null.");
                this.destination_info = new DisplayInfomation(context, spotData);
                // A destination missing from the list is appended, which makes it appear on the
                // radar too. Only this branch redraws; the found and null branches wait for the
                // next invalidate.
                spot_list.add(spotData);   
                invalidate(); 
            }
        } else {
            this.destination_info = null;
        }
    }

    /**
     * 描画情報を更新する
     */
    public void invalidate() {
        // Only IllegalArgumentException is caught and logged; any other exception reaches the
        // caller.
        try {
            drawNavigation();

        } catch (IllegalArgumentException e) {
            // ログ対応
            if (e.toString() != null) {
                LogWrapper.e(TAG, e.toString());
            }
        }

    }

    /**
     * ナビゲーションを描画する
     */
    private void drawNavigation() {

        //エアナビ画面を描画
        drawRadar(rader_base, center_x_of_rader, center_y_of_rader + SHIFT_SHADOW_HEIGHT, spot_list);

        //ナビゲーションを表示できない場合
        if (!navigation_enable || destination_info == null || camera_coord == null || device_location == null) {

            //方位磁針を非表示
            drawCompassOff();
            //対象の名前を非表示
            drawTargetNameOff();
            //対象までの距離を非表示
            drawTargetDistanceOff();

        } else {

            //コンパスの角度（度）を算出
            double radians = Math.toDegrees(this.destination_info.getAzimuth(device_location, camera_coord.azimuth));

            //コンパスと影のビットマップを生成する
            Bitmap rot_compass = createCompassBitmap(compass, (float) radians);
            Bitmap rot_shadow = createCompassBitmap(compass_shadow, (float) radians);

            //方位磁針を描画
            drawCompass(compass_base.copy(compass_base.getConfig(), true), center_x_of_compass, center_y_of_compass,
                    rot_compass, rot_shadow);
            //対象の名前を表示
            drawTargetName(this.destination_info.getSpotData().title);
            //対象までの距離を表示
            drawTargetDistance(Util.getDistanceText(this.context, Math.round(this.destination_info
                    .getDistance(device_location))));
        }
    }

    /**
     * エアナビに表示する方位磁針の情報を設定する
     * @param spot
     */
    public void setCompassInfo(SpotData spot) {
        // Unlike setDestinationSpot, this neither touches spot_list nor redraws.
        destination_info = new DisplayInfomation(context, spot);
    }

    /**
     * ナビゲーションを有効にするか設定する
     * @param enable
     */
    public void setNavigationEnable(boolean enable) {
        // Takes effect at the next invalidate; nothing is redrawn here.
        this.navigation_enable = enable;
    }

    /**
     * ナビゲーションが有効かどうか
     * @return boolean
     */
    public boolean getNavigationEnable() {
        return this.navigation_enable;
    }

    /**
     * 回転される方位磁針のビットマップを生成する
     * @param rot_bmp
     * @param radians 回転角度（度）
     * @return Bitmap
     */
    private Bitmap createCompassBitmap(Bitmap rot_bmp, float radians) {
        //回転後の画像
        Bitmap ret = null;

        //回転情報の格納
        Matrix matrix = new Matrix();
        // Rotates about the bitmap's own center.
        matrix.postRotate(radians, rot_bmp.getWidth() / 2, rot_bmp.getHeight() / 2);

        //回転後のbitmapを取得する
        ret = Bitmap.createBitmap(rot_bmp, 0, 0, rot_bmp.getWidth(), rot_bmp.getHeight(), matrix, true);

        //回転前と回転後が同じ場合、コピーする
        if (rot_bmp.hashCode() == ret.hashCode()) {
            // When createBitmap hands back the source object itself, a copy is made so the caller
            // never receives the shared compass image.
            ret = rot_bmp.copy(rot_bmp.getConfig(), true);
        }

        return ret;

    }

    /**
     * 方位磁針を非表示にする
     */
    private void drawCompassOff() {
        ImageView compass_base = (ImageView) parent_layout.findViewById(R.id.naviCompassImageView);
        // Only the view is hidden; its last bitmap stays assigned.
        compass_base.setVisibility(View.INVISIBLE);
    }

    /**
     * 方位磁針を描画する
     * @param compass_base 方位磁針のベース画像
     * @param cx 
     * @param cy
     * @param compass 方位磁針の画像 
     * @param compass_shadow 方位磁針の影の画像
     */
    private void drawCompass(Bitmap compass_base, int cx, int cy, Bitmap compass, Bitmap compass_shadow) {
        ImageView compassImageView = (ImageView) parent_layout.findViewById(R.id.naviCompassImageView);
        compassImageView.setVisibility(View.VISIBLE);

        //コンパスの影のxy座標を算出（センタリング補完強制表示）
        int shadow_x = (int) (cx - compass_shadow.getWidth() / 2.0f);
        // The top-left corner that centers the image on (cx, cy), truncated toward zero. For
        // example, cx 100 and width 41 give 79.5, then 79.
        int shadow_y = (int) (cy - compass_shadow.getHeight() / 2.0f);

        //compass baseに影を表示させる（下にずらして表示させる）
        UtilImage.synthesisPicturesOffset(compass_base, compass_shadow, shadow_x, shadow_y + SHIFT_SHADOW_HEIGHT);

        //コンパスのxy座標を算出（センタリング補完強制表示）
        int x = (int) (cx - compass.getWidth() / 2.0f);
        int y = (int) (cy - compass.getHeight() / 2.0f);

        //compass baseにcompass本体を表示させる
        UtilImage.synthesisPicturesOffset(compass_base, compass, x, y);
        // This is the per-frame copy passed in, not the field of the same name.
        compassImageView.setImageBitmap(compass_base);
    }

    /**
     * 目的地の名前を表示する
     * @param title
     */
    private void drawTargetName(String title) {

        TextView textView = (TextView) parent_layout.findViewById(R.id.naviNameTextView);
        ImageView raderImageView = (ImageView) parent_layout.findViewById(R.id.naviRaderImageView);

        // Limits the name to the radar view's width; before layout that width is 0.
        textView.setMaxWidth(raderImageView.getWidth());
        textView.setVisibility(View.VISIBLE);
        textView.setText(title);

    }

    /**
     * 目的地の名前を非表示にする
     */
    private void drawTargetNameOff() {
        TextView textView = (TextView) parent_layout.findViewById(R.id.naviNameTextView);
        textView.setVisibility(View.INVISIBLE);
    }

    /**
     * 目的地までの距離を表示する
     * @param distance
     */
    private void drawTargetDistance(String distance) {
        TextView textView = (TextView) parent_layout.findViewById(R.id.naviDistanceTextView);
        textView.setVisibility(View.VISIBLE);
        textView.setText(distance);
    }

    /**
     * 目的地までの距離を非表示にする
     */
    private void drawTargetDistanceOff() {
        TextView textView = (TextView) parent_layout.findViewById(R.id.naviDistanceTextView);
        textView.setVisibility(View.INVISIBLE);
    }

    /**
     * レーダーを描画する
     * @param rader_base レーダーの画像
     * @param center_x
     * @param center_y
     * @param spotList
     */
    private void drawRadar(Bitmap rader_base, int center_x, int center_y, ArrayList<SpotData> spotList) {

        // nullの場合は何もしない nullPointerException対策
        if (rader_base == null) {
            return;
        }

        // nullの場合は何もしない nullPointerException対策
        if (spotList == null) {
            return;
        }

        // nullの場合は何もしない nullPointerException対策
        if (device_location == null) {
            return;
        }

        // nullの場合は何もしない nullPointerException対策
        if (camera_coord == null) {
            return;
        }

        // レーダーベースに描画するイメージ
        Bitmap rader_image = rader_base.copy(rader_base.getConfig(), true);

        ArrayList<DisplayInfomation> rader_point_list = getRadarPoint(spotList, RADAR_RANGE);

        ArrayList<Point> point_list = new ArrayList<Point>();
        for (DisplayInfomation point : rader_point_list) {

            float distance = point.getDistance(device_location);
            double radians = point.getAzimuth(device_location, camera_coord.azimuth);

            // 正面が上になるよう 90 degree ずらす
            radians -= Math.toRadians(90);
            // Subtracting 90 degrees puts straight ahead at the top. Ahead at 500 m with scale
            // 0.035 gives an angle of -90 degrees, so x = 0 and y = round(-17.5) = -17. At 90
            // degrees right, x = 0.035 * 500 * 4 = 70 and y = 0, because horizontal offsets are
            // stretched fourfold.
            int x_point = (int) Math.round(RADAR_SCALE * distance * Math.cos(radians) * 4.0);
            int y_point = (int) Math.round(RADAR_SCALE * distance * Math.sin(radians) * 1.0);
            Point temp_show_point = new Point(center_x + x_point, center_y + y_point);

            point_list.add(temp_show_point);
        }

        // Y座標の昇順に並べる
        sortPoints(point_list, true);

        // ポイントを表示する
        drawPoint(rader_image, point_list);

        // レーダー画像を設定する
        ImageView raderImageView = (ImageView) parent_layout.findViewById(R.id.naviRaderImageView);
        raderImageView.setImageBitmap(rader_image);

    }

    /**
     * レーダーにポイントを描画する
     * 
     * @param radar       レーダーの画像
     * @param points      ソート済みの座標配列（奥から手前）
     */
    private void drawPoint(Bitmap radar, ArrayList<Point> points) {
        Point basePoint;
        // ポイントの補正値
        int point_shift_x = Math.round(rader_point.getWidth() * 0.5f);
        // The marker is anchored at half its width and 60% of its height, not at its top-left
        // corner.
        int point_shift_y = Math.round(rader_point.getHeight() * 0.6f);

        // 奥から順に対象の場所にポイントを表示する
        for (Point point : points) {
            basePoint = point;

            // Each marker gets its own copy of the pointer image.
            UtilImage.synthesisPicturesOffset(radar, rader_point.copy(rader_point.getConfig(), true), basePoint.x
                    - point_shift_x, basePoint.y - point_shift_y);
        }
    }

    /**
     * ソートの実行
     * @param target
     * @param ascendingOrder
     */
    private void sortPoints(ArrayList<Point> target, final boolean ascendingOrder) {
        Collections.sort(target, new Comparator<Point>() {
            public int compare(Point left, Point right) {
                int ret_value = ascendingOrder ? 1 : -1;
                if (right.y <= left.y) {
                    // When left.y > right.y this returns 1 for ascending order and -1 for
                    // descending; equal y returns 0. Collections.sort is stable, so markers with
                    // equal y keep their list order.
                    ret_value = right.y == left.y ? 0 : ret_value * 1;
                } else {
                    // When left.y < right.y the sign flips: -1 for ascending order.
                    ret_value *= -1;
                }
                return ret_value;
            }
        });
    }

    /**
     * レーダーに表示するためのスポットリストを取得する
     * 
     * @param spots
     * @param range
     * @return レーダーに表示されるポイント
     */
    private ArrayList<DisplayInfomation> getRadarPoint(ArrayList<SpotData> spots, int range) {
        ArrayList<DisplayInfomation> result = new ArrayList<DisplayInfomation>();

        for (SpotData spot : spots) {
            // Built without a context, unlike the destination info. The distance is computed here
            // and again in drawRadar.
            DisplayInfomation target = new DisplayInfomation(spot);
            float distance = target.getDistance(device_location);

            // The comparison is strict, so a spot exactly at the range is left off.
            if (distance < range) {
                result.add(target);
            }
        }
        return result;
    }

    /**
     * Viewがタッチされたかを返す
     * 
     * @param tap_x     タップされたX座標
     * @param tap_y     タップされたY座標
     * @return タッチされたか
     */
    public boolean isTouched(float tap_x, float tap_y) {

        // The edges are inclusive. With center (150, 1120) and a 300x300 area, x runs 0..300 and y
        // 970..1270, and a tap at x = 300 still counts.
        int x = center_x - bump_width / 2;
        int y = center_y - bump_height / 2;

        if (tap_x < x)
            return false;
        if (tap_y < y)
            return false;
        if (x + bump_width < tap_x)
            return false;
        if (y + bump_height < tap_y)
            return false;

        return true;
    }
}
