package jp.co.jaltavik.bizar.walkar.ui.stamp;

/**
 * スタンプラリー一覧アイテム.
 */
public class StamprallyListItem {

    /** 状態：なし, none. */
    public static final int STATE_NONE = 0;

    /** 状態：入手. */
    public static final int STATE_ENTRY = 1;

    /** 状態：完了. */
    public static final int STATE_COMPLETE = 2;

    /** 画像ファイルのパス, image file path. */
    public String image = "";

    /** 地点取得済, already the spot is stamped. */
    public boolean stamped = false;

    /** ID. */
    public String id = "";

    /** 名称, name. */
    public String name = "";

    /** 概要, summary. */
    public String summary = "";

    /** 状況, condition. */
    public int state = STATE_NONE;

}
