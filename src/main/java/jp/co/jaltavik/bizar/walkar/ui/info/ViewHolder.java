package jp.co.jaltavik.bizar.walkar.ui.info;

import android.widget.TextView;

/**
 * ListViewの各項目のViewを保持するViewHolderから参照するViewを指定するための型
 */
class ViewHolder {
    /**
     * ListActivityのi番目の項目からView viewHolderを取得した場合 viewHolder.name : TextViewviewHolder.name.setText("AAA") :
     * TextViewに"AAA"が設定される
     */
    TextView name;
}
