/*
 * Shows each AreaListItem as a list_item_org row, with its name in itemText and its choiced flag
 * on choiceCheckBox. getView reuses a recycled row and the ViewHolder kept in its tag, so
 * findViewById runs only when a row is first inflated.
 */
package jp.co.jaltavik.bizar.walkar.ui.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;

/**
 * 自治体一覧のリストアダプタ.
 */
public class AreaListAdapter extends ArrayAdapter<AreaListItem> {
    /**
     * インフレータ
     */
    private LayoutInflater mInflater;

    /**
     * コンストラクタ.
     * @param context （アクティビティ）
     */
    public AreaListAdapter(Context context) {
        super(context, R.layout.list_item_org, R.id.itemText);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // A row is inflated only when the list passes no recycled one. Its holder is stored as the
        // tag, which the else branch reads back.
        if (null == v) {
            v = mInflater.inflate(R.layout.list_item_org, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) v.findViewById(R.id.choiceCheckBox);
            holder.text = (TextView) v.findViewById(R.id.itemText);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        AreaListItem item = getItem(position);
        holder.text.setText(item.name);
        // The check box is set on every call, so a reused row never keeps the previous item's
        // state.
        holder.checkBox.setChecked(item.choiced);
        return v;
    }
}
