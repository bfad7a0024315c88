package jp.co.jaltavik.bizar.walkar.ui.arwalk.adapter;

/**
 * サブ検索カテゴリーのデータクラスです.
 */
public class SubSearchCategory {
    /** 種別 全選択 */
    public static final int TYPE_ALL = 0;
    /** 種別 サブ検索カテゴリー */
    public static final int TYPE_SUB_SEARCH_CATEGORY = 1;
    /** id (全選択は空文字) */
    public String id = "";
    /** 名前 */
    public String name = "";
    /** 選択状況 */
    public boolean state = false;
    /** 種別 */
    public int type = TYPE_SUB_SEARCH_CATEGORY;

    /**
     * コンストラクタ.
     * @param id id
     * @param name 名前
     * @param state 状態
     * @param type 種別
     */
    public SubSearchCategory(String id, String name, boolean state, int type) {
        // The defaults above are always overwritten here, so a null id passed in stays null rather
        // than becoming the empty string.
        this.id = id;
        this.name = name;
        this.state = state;
        this.type = type;
    }
}
