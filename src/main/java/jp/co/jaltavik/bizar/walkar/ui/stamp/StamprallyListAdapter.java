/*
 * Binds stamp rally list items to rows of list_item_stamprally, each showing a thumbnail from a
 * file path, a name, a summary and a status label. getView reuses recycled rows through the
 * ViewHolder stored as the row's tag, and sets the row's fields again on each call, so values from
 * a previously bound item do not linger in view. The label's text, color and visibility come from
 * the item's state, and in the default state from whether any spot has been stamped.
 */
package jp.co.jaltavik.bizar.walkar.ui.stamp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

/**
 * スタンプラリー一覧のリストアダプタ.
 * 
 * List adapter for the lists of stamp rally
 * 
 */
public class StamprallyListAdapter extends ArrayAdapter<StamprallyListItem> {

    private static final String LOG_TAG = "StamprallyListAdapter";
    /**
     * インフレータ
     */
    private LayoutInflater mInflater;

    private Context mContext;

    private Resources resouces = null;
    
    /**
     * コンストラクタ.
     * 
     * @param context
     *            （アクティビティ）
     */
    public StamprallyListAdapter(Context context) {
        // The base class gets the row layout and text id, but getView below inflates and fills
        // rows itself.
        super(context, R.layout.list_item_stamprally, R.id.itemText);
        
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resouces = context.getResources();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // A new row is inflated and its views are cached in a ViewHolder tag, so recycled rows
        // skip the findViewById lookups.
        if (null == v) {
            v = mInflater.inflate(R.layout.list_item_stamprally, null);
            ImageView thumbnailImageView = (ImageView)v.findViewById(R.id.thumbnailImageView);
            TextView stateOnImageView = (TextView)v.findViewById(R.id.statusOnIVTextView);
            TextView nameTextView = (TextView)v.findViewById(R.id.itemText);
            TextView noteTextView = (TextView)v.findViewById(R.id.noteTextView);

            holder = new ViewHolder();
            holder.parent = v;
            holder.thumbnail = thumbnailImageView;
            holder.stateOnImage = stateOnImageView;
            holder.name = nameTextView;
            holder.note = noteTextView;
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }

        StamprallyListItem service = (StamprallyListItem) getItem(position);

        // ホルダーのタグを使って各表示項目を取得
        TextView clear = holder.stateOnImage; // 未達成・達成・入手框
        TextView name = holder.name; // タイトル名表示用
        TextView note = holder.note; // 注釈表示用
        ImageView imageView = holder.thumbnail; // サムネイル
        
        Bitmap bmp = null;
        try {
            final int sampleSize = 1;
            bmp = UtilFile.getFileBitmap(service.image, sampleSize, mContext);
        } catch (Exception e) {
            LogWrapper.w(LOG_TAG, e);
        }
        // A thumbnail that fails to load leaves bmp null, and setImageBitmap(null) then clears any
        // image left from a recycled row.
        imageView.setImageBitmap(bmp);

        // Both strings pass through Util.removeLineCode before display.
        name.setText(Util.removeLineCode(service.name));
        note.setText(Util.removeLineCode(service.summary));
        
        // STATE_COMPLETE and STATE_ENTRY always show their label with its own color; any other
        // state value falls into the STATE_NONE handling.
        switch (service.state) {
        case StamprallyListItem.STATE_COMPLETE:
            // 済（達成状態）
            holder.parent.setBackgroundColor(Color.TRANSPARENT);
            clear.setVisibility(View.VISIBLE);
            clear.setText(R.string.stamp_list_text_image_cleared);
            clear.setTextColor(Color.parseColor(resouces
                    .getString(R.color.StampRallyListImgClearTextColor)));
            break;
        case StamprallyListItem.STATE_ENTRY:
            // 入手（取得状態）
            holder.parent.setBackgroundColor(Color.TRANSPARENT);
            clear.setVisibility(View.VISIBLE);
            clear.setText(R.string.stamp_list_text_image_entry);
            clear.setTextColor(Color.parseColor(resouces
                    .getString(R.color.StampRallyListImgEnterTextColor)));
            break;
        case StamprallyListItem.STATE_NONE:
        default:
            // Each branch resets the row background to transparent, so a recycled row carries no
            // earlier background.
            holder.parent.setBackgroundColor(Color.TRANSPARENT);
            // In the none state the label shows only if some checkpoint has been stamped;
            // otherwise it is INVISIBLE, which keeps its space in the row.
            if (service.stamped) {
                // 未済（取得済チェックポイントあり）
                clear.setVisibility(View.VISIBLE);
                clear.setText(R.string.stamp_list_text_image_not_clear);
                clear.setTextColor(Color.parseColor(resouces
                        .getString(R.color.StampRallyListImgNoClearTextColor)));
            } else {
                // 未入手（全チェックポイント未取得）
                clear.setVisibility(View.INVISIBLE);
            }
            break;
        }
        return v;
    }
}
