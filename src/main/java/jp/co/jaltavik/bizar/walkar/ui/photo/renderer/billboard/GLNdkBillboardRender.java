/*
 * Drives one billboard-movie content as a sub-renderer. It keeps the marker ID it is bound to and
 * a visibility flag, and hands loading, drawing, sound and orientation to its
 * BillboardDataManager. The marker ID starts at -1 and is set by setMarkerInfo. onResume reloads
 * the model only once a marker is bound, and onPause stops playback, unloads the model and blocks
 * drawing until the next onResume. Each normal frame draws the model when visible, or stops the
 * sound or image movie when hidden; captureDraw draws only while the native library reports this
 * marker.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo.renderer.billboard;

import android.content.Context;
import android.location.Location;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.BillboardMovie;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.BillboardMovieManage;
import jp.co.jaltavik.bizar.walkar.ui.photo.ISubRenderer;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.jni.Nativelib;

/**
 * GLSurfaceViewレンダー(ビルボード)<br>.
 */
public class GLNdkBillboardRender  implements ISubRenderer {

    /** コンテキスト. */
    private Context context = null;

    /** マーカーの認識ＩＤ. */
    private int markerInfo = -1;

    /** コンテンツのID. */
    private String contents_id = "";

    /** BillboardModelを扱うクラス. */
    private BillboardDataManager manager = null;

    /** 終了判定. */
    private boolean isTerminate = false;

    /** ログ用タグ. */
    private String TAG = "GLNdkBillboardRenderer";

    /** 向き. */
    public int mLastOrientation = 0;
    
    /** 表示・非表示フラグ. */
    private boolean visible = true;
    
    /** GPS情報 半径（範囲[m]） */
    private int range = 0;

    /** GPS情報 座標 */
    private Location contents_location = null;

    /** デバイスの現在の座標 */
    private Location device_location = null;

    /**
     * コンストラクタ.
     * @param context Activityのコンテキスト.
     * @param billboard ビルボード情報.
     * @param billboard_manage_list ビルボード画像情報.
     * @param mode 高輝度フラグ.
     */
    public GLNdkBillboardRender(final Context context, final String contents_id, final BillboardMovie billboard, 
            final List<BillboardMovieManage> billboard_manage_list, final int mode, final Location contentsLocation, final int range) {
        this.context = context;
        this.contents_id = contents_id;
        contents_location = contentsLocation;
        this.range = range;
        
        // The manager is created once and holds the billboard record and image list for every
        // later load; if either is null, its loadModel does nothing.
        manager = new BillboardDataManager(context);
        manager.setBillboard(billboard);
        manager.setBillboardManage(billboard_manage_list);
        manager.setmode(mode);
    }

    /**
     * サーフェス再開.
     * 
     */
    @Override
    public void onResume() {
        LogWrapper.d(TAG, "[GLNdkBillboardRenderer]onResume()");
        isTerminate = false;

        // -1 means no marker is bound yet, so a resume before addMarkerInfo loads nothing.
        if (markerInfo != -1) {
            // モデル再読み込み.
            manager.loadModel(markerInfo);
        }
    }
    /**
     * サーフェス変更.
     */
    @Override
    public void onSurfaceChanged(final int width, final int height) {
    }

    /**
     * フレーム描画.
     */
    @Override
    public void onDrawFrame(final GL10 gl) {
        LogWrapper.d(TAG,"[GLNdkBillboardRenderer]onDrawFrame()");

        // After onPause has set isTerminate, frames draw nothing until onResume clears it.
        if (isTerminate == true) {
            return;
        }

        // This renderer runs the first-step draw only when its own marker is the highest one,
        // which is the case GLNdkRenderer.onDrawFrame skips when that marker is registered.
        LogWrapper.d(TAG, "markerInfo:" + markerInfo);
        // マーカーIDが最上位のものかチェック
        if (Nativelib.nativeGetHighestMarker(false) == markerInfo) {
            // 第1段描画.
            Nativelib.nativeDrawFirstStep();
        }
        
        // モデル描画.
        if (visible == false) {
            // Hidden content is stopped according to its movie type: 0 stops the sound movie, 1
            // stops the image movie, and other types only log.
            if (manager.getMovieType() == 0) {
                manager.stopSoundMovie(markerInfo);
            } else if (manager.getMovieType() == 1) {
                manager.stopImageMovie(markerInfo);
            }
            LogWrapper.d(TAG, "stop.");
        } else {
            // visible starts true, so drawing begins as soon as a marker is bound and the model is
            // loaded, and continues until setVisible(false).
            manager.drawModel(markerInfo);
        }
    }

    /**
     * キャプチャー.
     * 
     */
    @Override
    public void captureDraw(final GL10 gl) {
        LogWrapper.d(TAG, "captureDraw");

        // Capture uses nativeGetMarker rather than the highest marker, and draws nothing while a
        // different marker is current.
        if (isTerminate == true) {
            return;
        }

        // マーカーIDが認識中のものかチェック
        if (Nativelib.nativeGetMarker() == markerInfo) {
            // 第1段描画.
            Nativelib.nativeDrawFirstStep();
            // モデル描画.
            manager.drawModelForCapture(markerInfo);
        }

    }

    /**
     * サーフェス一時停止.
     *
     */
    @Override
    public void onPause() {
        LogWrapper.d(TAG,"[GLNdkBillboardRenderer]onPause()");
        terminate();
    }

    /**
     * リソース開放.
     * 
     */
    @Override
    public void onDestroy() {
        LogWrapper.d(TAG,"[GLNdkBillboardRenderer]onDestroy()");

        // Releases the native movie and model stored under the bound marker ID.
        Nativelib.nativeMoviesRefresh(markerInfo);
        Nativelib.nativeUnLoadModel(markerInfo);
    }

    /**
     * マーカー情報セット.
     * @param marker_id マーカーID
     */
    @Override
    public void setMarkerInfo(final int marker_id) {
        // The marker ID is overwritten on each call; GLNdkRenderer.addMarkerInfo calls this for
        // every renderer with a matching contents ID.
        this.markerInfo = marker_id;
    }

    /**
     * マーカーID取得.
     * 
     */
    @Override
    public int getMarkerInfo() {
        return this.markerInfo;
    }

    
    @Override
    public void setContentsId(final String contentsId) {
        this.contents_id = contentsId;
    }
    @Override
    public String getContentsId() {
        return this.contents_id;
    }
    /**
     * オリエンテーション設定.
     * @param orientation 画面向き
     */
    @Override
    public void setOrientation(final int orientation) {
        mLastOrientation = orientation;
        
        // The manager receives the raw orientation that GLNdkRenderer passes in unrounded.
        manager.setOrientation(orientation);
    }

    /**
     * モデル読み込み.
     * @param marker_id マーカーID
     */
    @Override
    public void loadModel(final int marker_id) {
        // The model is loaded under the stored markerInfo; GLNdkRenderer calls this only when that
        // value equals marker_id.
        manager.loadModel(markerInfo);
    }
    
    /**
     * キャプチャー開始.
     * 
     */
    @Override
    public void startCapture() {
        LogWrapper.d(TAG,"[GLNdkBillboardRenderer]startCapture()");
        // Starting a capture only silences sound; frames are still drawn through captureDraw.
        manager.stopSounds();
    }

    /**
     * 終了処理.
     */
    private void terminate() {
        // The flag is set first, so any frame after this returns early. unloadModel then also
        // clears the manager's media, image and last-frame maps.
        isTerminate = true;
        if (manager != null) {
            LogWrapper.d(TAG, "[GLNdkBillboardRenderer]terminate()");
            manager.stopSounds();
            manager.stopMovies(markerInfo);
            manager.unloadModel(markerInfo);
        }
    }

    @Override
    public void nextFrame() {
        // 何もしない.
    }

    @Override
    public void prevFrame() {
        // 何もしない.

    }

    /**
     * コンテンツ表示.
     * @param isVisible 表示フラグ
     */
    @Override
    public void setVisible(final boolean isVisible) {
        // The flag is read on each onDrawFrame and does not affect captureDraw.
        visible = isVisible;

    }

    @Override
    public void setLocationValue(final Location currentLocation) {
        this.device_location = currentLocation;

    }
}
