package jp.co.jaltavik.bizar.walkar.ui.arwalk.adapter;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 検索カテゴリーのデータクラスです.
 */
public class SearchCategory {
    /** 種別 タイトル */
    public static final int TYPE_TITLE = 0;
    /** 種別 検索カテゴリー */
    public static final int TYPE_SEARCH_CATEGORY = 1;
    /** 種別 スポット条件 */
    public static final int TYPE_SPOT_CONDITION = 2;
    /** id id */
    public String id = "";
    /** アイコン画像 */
    public android.graphics.Bitmap icon_image = null;
    /** 名前 */
    public String name = "";
    /** サブ検索カテゴリの名前連結文字列 */
    public String sub_names = "";
    /** 選択状況 */
    public boolean state = false;
    /** サブ検索カテゴリー */
    public ArrayList<SubSearchCategory> sub = null;
    /** 種別 */
    public int type = TYPE_TITLE;
    
    /**
     * コンストラクタ.
     * @param id
     * @param name 名前
     * @param icon 表示アイコン
     * @param type 種別
     * @param state 状態
     */
    public SearchCategory(String id, String name, Bitmap icon, int type, boolean state) {
        // The constructor leaves sub null and sub_names empty; callers must set sub before the
        // adapter builds a summary for a TYPE_SEARCH_CATEGORY group.
        this.id = id;
        this.name = name;
        this.icon_image = icon;
        // Any type value other than 1 or 2 is drawn by the adapter as a title row.
        this.type = type;
        this.state = state;
    }
}
