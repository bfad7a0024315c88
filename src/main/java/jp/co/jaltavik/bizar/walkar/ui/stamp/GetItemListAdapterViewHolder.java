/*
 * Caches the three child views of one item-list row for reuse.
 */
package jp.co.jaltavik.bizar.walkar.ui.stamp;

import android.widget.ImageView;
import android.widget.TextView;

class GetItemListAdapterViewHolder {

    TextView title;

    ImageView thumbnail;

    TextView note;
}
