/*
 * Fills the stamp sheet screen of StampSheetActivity from one CourseData: background image, title
 * and note text with their colors, a grid of stamp frames, and touchable detail buttons for each
 * checkpoint. setCourse runs its steps in a fixed order. A table layout is chosen by stamp count,
 * then frame items are inflated, tagged 0, 1, 2, … and spread over three table rows, and later
 * steps find those items by their tag. setStampList puts stamp images into the same tagged items,
 * and changeStateDetailButton swaps a button between two bitmaps decoded once in the constructor.
 * removeCourseInfomation clears the images, the touch listeners and the table again.
 */
package jp.co.jaltavik.bizar.walkar.ui.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CheckPointData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CourseData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

/**
 * スタンプ台紙の表示を管理するクラス.
 */
public class StampSheetView {
    /** ログタグ. */
    private static final String LOG_TAG = "StampSheetView";

    /** 表示可能な最低スタンプ数. */
    private static final int MIN_STAMP_NUM = 9;

    /** スタンプの行数. */
    private static final int STAMP_ROW_NUM = 3;

    /** 詳細ボタンを押していないときの画像. */
    private Bitmap buttonUpImage = null;

    /** 詳細ボタンを押したときの画像. */
    private Bitmap buttonDownImage = null;

    /** コンテキスト. */
    private Context context;

    /** インスタンスが属するアクティビティ. */
    private StampSheetActivity activity;

    /**
     * コンストラクタ.
     * 
     * @param context
     *            表示に使用するコンテキスト
     * @param activity
     *            インスタンスが属するアクティビティ
     */
    public StampSheetView(Context context, StampSheetActivity activity) {
        this.context = context;
        this.activity = activity;
        // Both detail-button bitmaps are decoded once here, so changeStateDetailButton only swaps
        // references on each press.
        buttonUpImage = getImage(R.drawable.btn_stamp_info_up);
        buttonDownImage = getImage(R.drawable.btn_stamp_info_down);
    }

    /**
     * コース情報を設定する.
     * 
     * @param course
     *            設定するコース情報. 表示しない場合はnull
     */
    public void setCourse(CourseData course) {
        // A null course only logs, and the current display is left as it is.
        if (null == course) {
            LogWrapper.d(LOG_TAG, "course is null.");
        } else {
            // １．背景の設定
            setBackgroundImage(course.back_image);

            // ２．タイトルの設定
            setTitle(course.title, course.title_color);

            // ３．注釈の設定
            setNote(course.note, course.note_color);

            // ４．チェックポイント数の設定
            setCheckPointNum(course.stamp_num);

            // ５．台紙のスタンプ枠の表示
            setStampFrame(course.stamp_frame, course.checkpoint_list);

            // ６．詳細ボタンに対する表示
            setStampDetail(course.checkpoint_list);
        }

    }

    /**
     * コース画面における表示内容をクリアする.
     */
    public void removeCourseInfomation() {

        // img
        setBackgroundImage(null);

        // detailLayout
        ViewGroup parent = (ViewGroup) activity
                .findViewById(R.id.detailLayout);
        // Walks indices from 0 to one less than the child count of detailLayout, and reaches each
        // frame item by the Integer tag set in setStampFrame.
        for (int i = 0; i < parent.getChildCount(); i++) {
            LogWrapper.d(LOG_TAG, "item i = " + i);
            FrameLayout item = (FrameLayout) parent.findViewWithTag(i);

            // The button image, the touch listener and the frame image are all cleared, so the
            // items are inert before stampTable is emptied below.
            ImageButton button = (ImageButton) item
                    .findViewById(R.id.frameImageButton);
            button.setImageBitmap(null);

            ImageView frame = (ImageView) item
                    .findViewById(R.id.frameImageView);
            frame.setOnTouchListener(null);
            frame.setImageBitmap(null);
        }

        // Emptying stampTable drops the inflated table layout; setCheckPointNum inflates a new one
        // on the next setCourse.
        FrameLayout layout = (FrameLayout) activity.findViewById(R.id.stampTable);
        layout.removeAllViews();

    }

    /**
     * 台紙に背景を設定する.
     * 
     * @param path
     *            背景画像のパス
     */
    private void setBackgroundImage(String path) {
        ImageView view = (ImageView) activity.findViewById(R.id.stampsheetImageView);
        // A null path, as passed by removeCourseInfomation, clears the background.
        if (null == path) {
            view.setBackgroundDrawable(null);
        } else {
            try {
                final int sampleSize = 1;
                Bitmap bmp = UtilFile.getFileBitmap(path, sampleSize, context);
                view.setBackgroundDrawable(new BitmapDrawable(bmp));
            } catch (Exception e) {
                // A failed load is logged only when the WARN level is enabled for this tag, and
                // falls back to no background instead of propagating.
                if (Log.isLoggable(LOG_TAG, Log.WARN)) {
                    LogWrapper.w(LOG_TAG, e);
                }

                view.setBackgroundDrawable(null);
            }
        }
    }

    /**
     * タイトルを設定する.
     * 
     * @param title
     *            タイトル
     * @param color
     *            文字色
     */
    private void setTitle(String title, String color) {
        TextView textView = (TextView) activity.findViewById(R.id.titleTextView);
        textView.setText(title);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse and
        // nothing here catches it, so a bad title_color stops setCourse before the note and the
        // stamp grid are set.
        textView.setTextColor(Color.parseColor(color));
    }

    /**
     * 注釈を設定する.
     * 
     * @param note
     *            注釈
     * @param color
     *            文字色
     */
    private void setNote(String note, String color) {
        TextView textView = (TextView) activity.findViewById(R.id.noteTextView);
        textView.setText(note);
        // As with the title, a note_color that cannot be parsed throws out of setCourse, which
        // skips the checkpoint table, frames and detail buttons.
        textView.setTextColor(Color.parseColor(color));
    }

    /**
     * チェックポイント数を設定し、テーブルを作成する.
     * 
     * @param num
     *            チェックポイント数
     */
    private void setCheckPointNum(int num) {
        LogWrapper.v(LOG_TAG, "checkpoint num : " + num);

        // テーブル作成
        FrameLayout layout = (FrameLayout) activity.findViewById(R.id.stampTable);
        // Any earlier table is removed first, so repeated setCourse calls do not stack layouts.
        layout.removeAllViews();

        // テーブルレイアウトの作成
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // Up to 9 checkpoints use the fixed 9-cell layout and 10 or more use the other layout; for
        // example, num 12 picks table_stamp_info_many.
        if (num <= MIN_STAMP_NUM) {
            view = inflater.inflate(R.layout.table_stamp_info_9, null);
        } else {
            view = inflater.inflate(R.layout.table_stamp_info_many, null);
        }
        layout.addView(view);
    }

    /**
     * 台紙のスタンプ枠を表示する.
     * 
     * @param path
     *            スタンプ枠のパス
     * @param list
     *            チェックポイントリスト
     */
    private void setStampFrame(String path, List<CheckPointData> list) {

        // 枠イメージの作成
        Bitmap bmp = getImage(path);

        // tableの作成
        View parent = activity.findViewById(R.id.detailLayout);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 行
        int[] idTable = new int[] {
                R.id.stampTableRow1,
                R.id.stampTableRow2,
                R.id.stampTableRow3
        };

        // チェックポイント数
        int count = Math.max(MIN_STAMP_NUM, list.size());

        // 一度全部消す
        int i;
        // Every row is emptied before frames are added, so no frames from a previous course
        // remain.
        for (i = 0; i < idTable.length; ++i) {
            int id = idTable[i];
            TableRow tableRow = (TableRow) parent.findViewById(id);
            tableRow.removeAllViews();
        }

        // ３の倍数分の枠表示の作成
        if (MIN_STAMP_NUM <= count) {
            // Rounds count up to a multiple of three: 10 checkpoints give ((10 - 1) / 3 + 1) * 3 =
            // 12 frames, while 9 stays 9; count is never below 9 because of the max above.
            count = ((count - 1) / STAMP_ROW_NUM + 1) * STAMP_ROW_NUM;
        }

        // add items to the table.
        for (i = 0; i < count; i++) {

            // アイテムの作成
            FrameLayout item = (FrameLayout) inflater.inflate(R.layout.table_item_stamp_info, null);
            // This Integer tag i is the key that setStampDetail, setStampList and
            // removeCourseInfomation pass to findViewWithTag to reach this item.
            item.setTag(i);

            // スタンプ枠の表示
            ImageView frame = (ImageView) item
                    .findViewById(R.id.frameImageView);
            // All frames share the one bitmap; if the frame file fails to load, it is null and the
            // frames show no image.
            frame.setImageBitmap(bmp);

            // テーブルへの追加
            int id = idTable[i % STAMP_ROW_NUM];
            // Items go round-robin by i % 3. With 12 frames, row 1 holds items 0, 3, 6, 9, row 2
            // holds 1, 4, 7, 10 and row 3 holds 2, 5, 8, 11.
            TableRow tableRow = (TableRow) parent.findViewById(id);
            tableRow.addView(item);
        }
    }

    /**
     * 詳細ボタンを表示する.
     * 
     * @param list
     *            チェックポイントリスト
     */
    private void setStampDetail(List<CheckPointData> list) {

        View parent = activity.findViewById(R.id.detailLayout);

        // Only the first list.size() items get a detail button and touch handling; padding frames
        // beyond the checkpoint count stay without them. setStampFrame made at least list.size()
        // items, so each index here has an item.
        for (int i = 0; i < list.size(); i++) {
            LogWrapper.d(LOG_TAG, "item i = " + i);
            FrameLayout item = (FrameLayout) parent.findViewWithTag(i);

            // アイテムの表示
            changeStateDetailButton(item, true);

            // タップを設定
            ImageView frame = (ImageView) item
                    .findViewById(R.id.frameImageView);
            // The activity receives touches on this frame, and the frame's tag is then set to the
            // checkpoint's spot id.
            frame.setOnTouchListener(activity);

            String spotId = list.get(i).spot_data.spot_id;
            // This tag is set on the frame ImageView, not on the item, so the item keeps its
            // Integer tag for later findViewWithTag(i) lookups.
            frame.setTag(spotId);
        }
    }

    /**
     * 詳細ボタンの表示を変更する.
     * 
     * @param v
     *            View
     * @param up
     *            押されていないならtrue
     */
    public void changeStateDetailButton(View v, boolean up) {
        // v must be a view that contains frameImageButton, such as a frame item made by
        // setStampFrame.
        ImageButton button = (ImageButton) v.findViewById(R.id.frameImageButton);
        if (up) {
            button.setImageBitmap(buttonUpImage);
        } else {
            button.setImageBitmap(buttonDownImage);
        }
    }

    /**
     * スタンプの表示を設定する.
     * 
     * @param list
     *            表示させるスタンプに対応する画像のパス.
     */
    public void setStampList(List<String> list) {
        View parent = activity.findViewById(R.id.detailLayout);
        // A missing detailLayout only logs, and the stamps are left unchanged.
        if (null == parent) {
            LogWrapper.d(LOG_TAG, "parent is null.");
        } else {
            // Entry i maps to the frame item tagged i. A null entry leaves that item's stamp image
            // as it was, and a path that fails to load yields null, which clears it.
            for (int i = 0; i < list.size(); ++i) {
                String image = list.get(i);

                FrameLayout layout = (FrameLayout) parent.findViewWithTag(i);
                if (null != image) {
                    ImageView button = (ImageView) layout.findViewById(R.id.stampImageView);
                    Bitmap bmp = getImage(image);
                    button.setImageBitmap(bmp);
                }
            }
        }
    }

    /**
     * 画像を取得する.
     * 
     * @param resId
     *            リソースID
     * @return Bitmap 画像
     */
    private Bitmap getImage(int resId) {
        // decodeResource returns null if the resource cannot be decoded, and the button then shows
        // no image.
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), resId);
        return image;
    }

    /**
     * 画像を取得する.
     * 
     * @param path
     *            画像のパス
     * @return Bitmap 画像
     */
    private Bitmap getImage(String path) {
        Bitmap image = null;
        LogWrapper.d(LOG_TAG, "Image:" + path);
        try {
            final int sampleSize = 1;
            // Any exception from loading is caught below, so callers get null instead of an
            // exception and must accept a missing image.
            image = UtilFile.getFileBitmap(path, sampleSize,
                    context);
        } catch (Exception e) {
            // 取得できなかった場合はログ表示だけ行い、nullを返す.
            if (Log.isLoggable(LOG_TAG, Log.WARN)) {
                LogWrapper.w(LOG_TAG, e);
            }
        }
        return image;
    }

}
