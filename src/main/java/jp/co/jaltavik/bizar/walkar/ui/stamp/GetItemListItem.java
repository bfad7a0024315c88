/*
 * Plain data for one list row: title, image path, note and type.
 */
package jp.co.jaltavik.bizar.walkar.ui.stamp;

public class GetItemListItem {

    /** 種類：ポイント */
    public static final int TYPE_POINT = 1;

    public String title;
    public String image;
    public String note;
    public int type;
}
