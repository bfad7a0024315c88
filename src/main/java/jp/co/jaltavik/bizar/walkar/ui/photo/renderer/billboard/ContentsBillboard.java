/*
 * Wraps a single billboard content record and checks that the files it needs are on disk.
 * validateContentsData(String) copies the billboard record and its image list out of the content.
 * It then requires a matching contents ID, an existing marker pattern file when marker_type is 0,
 * an existing sound file and an existing file for every image, returning false at the first
 * failure. Lookup by ID returns the wrapped record; the renderer factory and the multi-content
 * methods return null or false.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo.renderer.billboard;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.BillboardMovie;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.BillboardMovieManage;
import jp.co.jaltavik.bizar.walkar.ui.photo.arcontents.IBizARToolkitContents;
import jp.co.jaltavik.bizar.walkar.ui.photo.renderer.IRenderer;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * Ndkライブラリ処理クラス(ビルボード).
 * 
 */
public class ContentsBillboard implements IBizARToolkitContents {
    /** コンテンツ情報. */
    private ArContentsData contents = null;
    /** ビルボード情報. */
    private BillboardMovie billboard = null;
    /** ビルボード画像情報. */
    private List<BillboardMovieManage> billboardManage = null;

    /** ログ用タグ. */
    private String TAG = "ContentsBillboard";

    /** コンテクスト. */
    private Context context;

    /**
      * コンストラクタ.
      * @param context コンテクスト
      * @param contents コンテンツ
      */
    public ContentsBillboard(final Context context, final ArContentsData contents) {
       this.context = context;
       this.contents = contents;
    }

    /**
     * データチェック.
     * 
     * @param contentsId 検証対象コンテンツID.
     * @return データの正否.
     * マーカーファイル、サウンドファイル、画像ファイルが保存されているかどうかチェックする.
     */
    @Override
    public boolean validateContentsData(final String contentsId) {
        // result stays false on every early return; only passing all checks sets it true.
        boolean result = false;
        LogWrapper.d(TAG, "getContentsData");

        if (contents != null) {
            // The billboard and billboardManage fields are filled only here, so this check must
            // run before anything reads them.
            billboard = contents.billboardMovie;
            billboardManage = contents.billboard_movie_manage;
        } else {
            contents = null;
            billboard = null;
            billboardManage = null;
        }

        // A missing content, billboard record or image list each fails the check.
        if (contents == null || billboard == null || billboardManage == null) {
            LogWrapper.d(TAG, "null data.");
            return result;
        }

        if (!contents.contents_id.equals(contentsId)) {
            LogWrapper.d(TAG, "not equal contentsId.");
            return result;
        }

        // The pattern file is checked only for marker_type 0; other marker types go straight to
        // the sound check.
        if (contents.marker_type == 0) {
            if (contents.marker_patt == null) {
                LogWrapper.d(TAG, "marker_patt == null");
                return result;
            }
            if (!(new File(contents.marker_patt).exists())) {
                LogWrapper.d(TAG, "!marker_patt.exists()");
                return result;
            }
        }
        // サウンドの存在をチェックする.
        if (!(new File(Util.getPreferences(
                context, 
                Util.createPreferencesKey("key_billboard_sound", billboard.contents_id), "")).exists())) { 
            // Reached when no file exists at the sound path stored in preferences for this
            // content.
            LogWrapper.d(TAG, "MOVIE_SOUND not exists");
            return result;
        }
        // 画像ファイルの存在しているかのチェック
        for (int num = 1; num <= billboardManage.size(); num++) {
            // ファイルパスの生成.
            if (!(new File(Util.getPreferences(
                    context, 
                    Util.createPreferencesKey("key_billboard_image_" + num, billboard.contents_id), "")).exists())) {
                // Images are checked as 1 to size, each under a key built from
                // "key_billboard_image_" plus the number. The first missing file ends the check:
                // with three images and only 1 and 2 present, it fails at 3.
                LogWrapper.d(TAG, "MOVIE_IMAGE not exists");
                return result;
            }
        }
        result = true;
        return result;
    }

    /**
     * レンダラー生成.
     * 
     * @param isGPS GPS使用フラグ.
     * @return 常にnull.
     */
    @Override
    public IRenderer createRenderer(final boolean isGPS) {
        return null;
    }

    /**
     * コンテンツ取得.
     * 
     * @param contentsId コンテンツID.
     * @return IDが一致すればコンテンツ、一致しなければnull.
     */
    @Override
    public ArContentsData getContents(final String contentsId) {
        // The ID is compared against the wrapped record, so the result is either that same record
        // or null.
        if (this.contents.contents_id.equals(contentsId)) {
            return contents;
        }else {
            return null;
        }
    }

    /**
     * 全コンテンツ取得（未対応）.
     * 
     * @return 常にnull.
     */
    @Override
    public ArrayList<ArContentsData> getAllContents() {
        LogWrapper.d(TAG, "No work.");
        return null;
    }

    /**
     * 複数コンテンツのデータチェック（未対応）.
     * 
     * @param contentsId 検証対象コンテンツIDリスト.
     * @return 常にfalse.
     */
    @Override
    public boolean validateContentsData(final ArrayList<String> contentsId) {
        LogWrapper.d(TAG, "No work.");
        return false;
    }

    /**
     * 有効コンテンツ取得（未対応）.
     * 
     * @return 常にnull.
     */
    @Override
    public ArrayList<ArContentsData> getActiveContents() {
        LogWrapper.d(TAG, "No work.");
        return null;
    }
}
