package jp.co.jaltavik.bizar.walkar.ui.stamp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * スタンプラリー一覧の行ホルダー.<br>
 * ビューの情報をリストの各行にもったままにする.
 *
 */
class ViewHolder {

    /*
     *  行全体のビュー.
     */
    View parent;

    /*
     * チェックポイント取得状態表示用のビュー.
     */
    TextView stateOnImage;

    /*
     *  スタンプラリータイトルのビュー.
     */
    TextView name;

    /*
     *  スタンプラリー説明文のビュー.
     */
    TextView note;

    /*
     * スタンプラリーのサムネイル.
     */
    ImageView thumbnail;

}
