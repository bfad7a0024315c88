/*
 * Binds GetItemListItem entries to rows of an item list, each row showing a title, a thumbnail
 * loaded from the item's image path through UtilFile, and a note. Rows are reused through a view
 * holder stored as the row's tag, so child views are looked up only when a row is first inflated.
 * Notes of point-type items get a unit string from resources appended.
 */
package jp.co.jaltavik.bizar.walkar.ui.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

public class GetItemListAdapter extends ArrayAdapter<GetItemListItem> {

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Unit text appended to notes of TYPE_POINT items, read once in the constructor.
     */
    private String pointSuffix = "";

    private static final String LOG_TAG = "GetItemListAdapter";

    public GetItemListAdapter(Context context) {
        super(context, R.layout.list_item_get_item, R.id.itemText);
        this.mContext = context;
        this.mInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pointSuffix = context.getResources().getString(R.string.point_num_unit_str);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        GetItemListAdapterViewHolder holder;
        // A null convertView means no row is available for reuse, so one is inflated and its three
        // child views are looked up once and cached in a new holder.
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_get_item, null);

            TextView titleTextView = (TextView) view.findViewById(R.id.itemText);
            ImageView thumbnailImageView = (ImageView) view.findViewById(R.id.thumbnailImageView);
            TextView noteTextView = (TextView) view.findViewById(R.id.noteTextView);

            holder = new GetItemListAdapterViewHolder();
            holder.title = titleTextView;
            holder.thumbnail = thumbnailImageView;
            holder.note = noteTextView;

            view.setTag(holder);
        } else {
            // Reused rows carry the holder set when they were inflated in the branch above, so
            // this cast depends on every row coming from this adapter.
            holder = (GetItemListAdapterViewHolder) view.getTag();
        }

        GetItemListItem item = getItem(position);

        Bitmap bmp = null;
        // Null or empty paths skip loading, and a load that throws is logged with bmp left null,
        // so the thumbnail is cleared below.
        if (item.image != null && !item.image.equals("")) {
            try {
                bmp = UtilFile.getFileBitmap(item.image, 1, mContext);
            } catch (Exception e) {
                LogWrapper.w(LOG_TAG, e);
            }
        }

        holder.title.setText(item.title);
        // With no bitmap the thumbnail is cleared, so a recycled row does not keep the previous
        // item's image.
        if (bmp != null) {
            holder.thumbnail.setImageBitmap(bmp);
        } else {
            holder.thumbnail.setImageDrawable(null);
        }
        // Only TYPE_POINT items get the suffix, so a note "10" on such an item shows as "10"
        // followed by the unit string.
        if (item.type == GetItemListItem.TYPE_POINT) {
            holder.note.setText(item.note + pointSuffix);
        } else {
            holder.note.setText(item.note);
        }
        return view;
    }
}
