/*
 * Shows a popup listing the items that were obtained, built on PopupDialog with the stamp item-get
 * layout. The constructor hides the negative, close and detail buttons, and the negative-listener
 * setter is overridden to do nothing. setList copies the given items into a new GetItemListAdapter
 * and sets it on the layout's ListView with id android.R.id.list.
 */
package jp.co.jaltavik.bizar.walkar.ui.stamp.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.stamp.GetItemListAdapter;
import jp.co.jaltavik.bizar.walkar.ui.stamp.GetItemListItem;
import jp.co.jaltavik.bizar.walkar.ui.utility.PopupDialog;

public class GetItemPopupDialog extends PopupDialog {
    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param viewGroup ViewGroup
     * @param title タイトル
     */
    public GetItemPopupDialog(Context context, ViewGroup viewGroup, String title) {
        super(context, viewGroup, R.layout.popup_body_stamp_item_get, title);

        super.goneNegativeButton();
        super.goneCloseButton();
        super.goneDetailButton();
    }
    // ネガティブボタンは非表示のため何もしない
    @Override
    public void setNegativeOnClickListener(View.OnClickListener listener) {}
    /**
     * アイテムリスト
     * @param list アイテムリスト
     */
    public void setList(List<GetItemListItem> list) {
        ViewGroup viewGroup = this.getViewGroup();
        Context context = this.getContext();
        // Each call creates a new adapter, so the list shown is replaced rather than extended. An
        // empty list gives an empty ListView.
        GetItemListAdapter adapter = new GetItemListAdapter(context);
        for (GetItemListItem item : list) {
            adapter.add(item);
        }
        // リスト設定
        ListView list_view = (ListView)viewGroup.findViewById(android.R.id.list);
        list_view.setAdapter(adapter);
    }
}
