/*
 * Checks whether a popup-image content entry is usable and hands its data out by contents id. The
 * data is supplied at construction. validateContentsData(String) copies its pic1 part into a
 * field, then checks the id, the marker pattern file and the stored image file.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo.renderer.pic1;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.Pic1;
import jp.co.jaltavik.bizar.walkar.ui.photo.arcontents.IBizARToolkitContents;
import jp.co.jaltavik.bizar.walkar.ui.photo.renderer.IRenderer;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * ポップアップ画像コンテンツの情報を管理するクラスです。
 * 
 */
public class ContentsPic1 implements IBizARToolkitContents{

    /* コンテンツデータ */
    private ArContentsData contents = null;

    /* Pic1データ */
    private Pic1           pic1     = null;

    /* ログ出力用のタグ */
    private String         TAG      = "ContentsPic1";

    /* 所定のデータを取得するためのコンテキスト */
    private Context        context;

    /**
     * コンストラクタです。
     * @param context　コンテキスト
     * @param contentsData コンテンツデータ
     */
    public ContentsPic1(Context context, ArContentsData contentsData) {
        LogWrapper.d(TAG, "ContentsPic1");
        this.context = context;
        this.contents = contentsData;
    }

    @Override
    public boolean validateContentsData(String contents_id) {
        boolean ret = false;

        LogWrapper.d(TAG, "contents_id  :" + contents_id);
        // pic1 is taken from contents on every validation, so the field always reflects the
        // current contents.pic1.
        if (contents != null) {
            pic1 = contents.pic1;
        } else {
            contents = null;
            pic1 = null;
        }
        LogWrapper.d(TAG, "ContentsPic1 getContentsData");

        // コンテンツ情報確認
        if ((contents != null) && (pic1 != null) && (contents.contents_id.equals(contents_id))) {

            // Only marker_type 0 needs a pattern file; for that type, a null path or a missing
            // file makes validation fail at once.
            if (contents.marker_type == 0) {
                // マーカ-IDタイプのマーカ-パターンの存在確認
                if (contents.marker_patt == null) {
                    LogWrapper.d(TAG, "marker_patt == null");
                    return ret;

                } else {
                    File marker_patt = new File(contents.marker_patt);
                    if (!marker_patt.exists()) {
                        LogWrapper.d(TAG, "!marker_patt.exists()");
                        return ret;
                    }
                }
            }

            // 画像の存在確認
            String imagePath = Util.getPreferences(context, Util.createPreferencesKey("key_pic1_image", pic1.contents_id), "");
            File filePath = new File(imagePath);
            if (!filePath.exists()) {
                LogWrapper.d(TAG, "PREFERENCE_KEY_PIC1_IMAGE not exists");
            } else {
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public IRenderer createRenderer(boolean exec_onthefly) {
        return null;
    }

    @Override
    public ArContentsData getContents(String contents_id) {
        ArContentsData ret = null;

        // Returns the held data only when the id matches; any other id yields null.
        if (contents.contents_id.equals(contents_id)) {
            ret = contents;
        }

        return ret;
    }

    @Override
    public ArrayList<ArContentsData> getAllContents() {
        LogWrapper.d(TAG, "No work.");
        return null;
    }

    @Override
    public boolean validateContentsData(ArrayList<String> markerInfoList) {
        LogWrapper.d(TAG, "No work.");
        return false;
    }

    @Override
    public ArrayList<ArContentsData> getActiveContents() {
        LogWrapper.d(TAG, "No work.");
        return null;
    }
}
