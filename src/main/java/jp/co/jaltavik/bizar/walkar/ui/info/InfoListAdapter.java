package jp.co.jaltavik.bizar.walkar.ui.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.info.InfomationData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.utility.Util;

//新着情報に利用するリストビューアクセスアダプタクラス
//ArrayAdapter クラス(新着情報用に拡張、配列アクセス簡略インターフェース)を継承
public class InfoListAdapter extends ArrayAdapter<InfomationData> {

    /**
     * コンテキストに結びついた LayoutInflater。
     */
    private LayoutInflater mInflater;

    /**
     * コンストラクタ
     * 
     * @param context コンテキストとなるアクティビティ
     */
    public InfoListAdapter(Context context) {
        // 親クラスのコンストラクタをコール
        super(context, R.layout.list_item_info, R.id.itemText);

        // このアダプタと context を関連付ける LayoutInflater を取得
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * getView メソッドをオーバーライド。 リストの各項目を表示する View を返す。
     * 
     * @param position position で指定された項目を表示する View 。
     * @param convertView 返却する View として再利用したい View 。
     * @param parent 各項目を表示する View が属する ViewGroup 。
     * 
     * @return 各項目を表示するための View 。
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;
        ViewHolder holder;
        // 再利用するビューが与えられていなければレイアウトからインフレーションする
        // (ListView の項目を表示するレイアウトとして、事前に XML で定義しておく)
        if (convertView == null) {
            // A new row is inflated only when the ListView has no recycled row to offer. Passing
            // null as the parent builds it without the list's layout params.
            view = mInflater.inflate(R.layout.list_item_info, null);

            // setTag に渡すためのオブジェクトを作成
            // ここでは TextView の id を取得
            TextView nameTextView = (TextView) view.findViewById(R.id.itemText);
            holder = new ViewHolder();
            holder.name = nameTextView;

            // Storing the holder in the tag lets recycled rows skip findViewById. The else branch
            // relies on every row having been inflated here.
            view.setTag(holder);
        } else {
            view = convertView;
            // This cast holds only while every convertView comes from this adapter, so that its
            // tag is a ViewHolder.
            holder = (ViewHolder) view.getTag();
        }

        // 指定された位置のデータを取得
        InfomationData item = (InfomationData) getItem(position);

        // リストの各項目を表示する name にデータを設定
        holder.name.setText(Util.removeLineCode(item.title));

        return view;
    }
}
