/*
 * Loads one billboard movie into the native AR library under a marker key, then has the native
 * side draw its frames, building on the playback state of ModelDataManager. Both setters must
 * supply the movie record and its image list before loadModel is called. loadModel registers the
 * frame images, scale, sound and offset, and unloadModel releases them and clears the per-model
 * maps. Image and sound file paths are read from preferences, under keys built from the content's
 * ID.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo.renderer.billboard;

import android.content.Context;

import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.BillboardMovie;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.BillboardMovieManage;
import jp.co.jaltavik.bizar.walkar.ui.photo.renderer.movie.ModelDataManager;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.jni.Nativelib;

/**
 * ビルボードコンテンツを扱うためのデータマネージャクラス.
 * 
 */
public class BillboardDataManager extends ModelDataManager {
    private static final String TAG = "BillboardDataManager";

    /** 
     * BillboardModel情報.
     */
    private BillboardMovie billboard = null;

    /** 
     * BillboardModel画像情報.
     */
    private List<BillboardMovieManage> billboard_manage_list = null;

    /** 
     * コンストラクタ.
     * @param context コンテキスト.
     */
    public BillboardDataManager(final Context context) {
        super(context);
    }
    /**
     * ビルボードモデル情報をセットする.
     * @param item ビルボードモデル情報.
     */
    public void setBillboard(final BillboardMovie item) { billboard = item; }

    /**
     * ビルボードモデル画像情報をセットする.
     * @param item ビルボードモデル画像情報.
     */
    public void setBillboardManage(final List<BillboardMovieManage> item) { billboard_manage_list = item; }

    /**
     * モデル読み込み.
     * @param markerId OpenARにオブジェクトをロードするためのキー.
     */
    public void loadModel(final int markerId) {
        LogWrapper.v(TAG,"*** loadModel() **********");
        // If either setter was not called or was given null, loading is skipped and nothing is
        // registered.
        if (billboard == null || billboard_manage_list == null) {
            return;
        }

        // モデルロード
        loadMovie(markerId, billboard, billboard_manage_list);
        loadSound(billboard);
        // loop_mode copies the record's flag, while loop_flag is switched on for every load.
        loop_mode = billboard.loop_flag;
        loop_flag = true;
        // オフセット設定.
        setOffset(markerId, billboard, mode);

        addLastFrameNum(-1);
        LogWrapper.v(TAG,"*** loadModel() END**********");
    }

    /**
     * モデル消去.
     * @param markerId OpenARにロードしたオブジェクトを識別するためのキー.
     */
    @Override
    public void unloadModel(final int markerId) {
        LogWrapper.v(TAG,"*** unloadModel() **********");
        unloadMovie(markerId);
        // Sound is unloaded unless movie_type is 1. GLNdkBillboardRender treats type 0 as a sound
        // movie and type 1 as an image movie.
        if (movie_type != 1) { unloadSound(); }
        clearMediaPlayerMap();
        clearImageParameterMap();
        cleraLastFrameNumMap();
    }

    /**
     * BillboardModel読み込み.
     * @param markerId OpenARにオブジェクトをセットするためのキー.
     * @param item ビルボードモデル情報.
     * @param item_list ビルボードモデル画像情報.
     */
    private void loadMovie(final int markerId, final BillboardMovie item, final List<BillboardMovieManage> item_list) {

        // The number of images registered is the list size, which is passed independently of
        // item.max_frame.
        int maxNum = item_list.size();

        LogWrapper.d(TAG, "maxframe:" + item.max_frame);

        Nativelib.nativeSetMovie(markerId, maxNum, item.width, item.height, item.max_frame);

        String fpath = "";

        for (int i = 0; i < maxNum; i++) {
            // The key is the base key from createPreferencesKey with i+1 appended, so index 0
            // reads image 1; the path read is passed to native unchanged.
            fpath = Util.getPreferences(context, Util.createPreferencesKey(
                    "key_billboard_image_", item.contents_id) + (i + 1), "");
            Nativelib.nativeSetMoviePath(markerId, i, fpath);

            LogWrapper.d(TAG, "fpath :" + fpath);

        }

        // The scale is sent as an integer in thousandths, truncated: for example, 1.5 becomes 1500
        // and 0.0015 becomes 1.
        Nativelib.nativeSetScale(markerId, (int) (item.scale * 1000.0F));
        addImageParameter(item.max_frame, item.fps);
    }

    /**
     * サウンドファイルの読み込み処理.
     * 
     * @param item BillboardModel
     */
    private void loadSound(final BillboardMovie item) {

        String fpath = Util.getPreferences(
                                           context, 
                                           Util.createPreferencesKey("key_billboard_sound", item.contents_id), 
                                           "");
        // The third argument is true exactly when the record's loop_flag is 0.
        addMediaPlayer(fpath, item.fps, item.loop_flag == 0);

        LogWrapper.d(TAG, "fpath :" + fpath);
    }

    /**
     * オフセット値設定.
     * @param markerId オブジェクトを識別するためのＩＤ.
     * @param movie ビルボードモデル情報.
     * @param mode 高輝度フラグ
     */
    private void setOffset(final int markerId, final BillboardMovie movie, final int mode) {
        // Offsets are truncated toward zero to int: for example, 2.7 becomes 2 and -2.7 becomes
        // -2.
        Nativelib.nativeSetOffset(markerId, mode, (int) movie.offset_x, (int) movie.offset_y, (int) movie.offset_z);

        LogWrapper.d(TAG, "setOffset value x:" + movie.offset_x + ", " + "y:" + movie.offset_y + ", " + "z:" + movie.offset_z);

    }

    /**
     * ビルボードモデル描画.
     * @param marker_id オブジェクトを識別するためのＩＤ.
     * @param frameNum フレーム番号
     */
    @Override
    protected void drawMovie(final int marker_id, final int frameNum) {

        LogWrapper.d(TAG, "[drawMovie]marker_id : " + marker_id);
        Nativelib.nativeDrawBillBoardMovie(marker_id, frameNum, mOrientaton);
        LogWrapper.v(TAG, "nativeDrawBillBoardMovie");
    }

}
