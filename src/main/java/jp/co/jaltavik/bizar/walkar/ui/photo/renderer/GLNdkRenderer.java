/*
 * Spreads the AR camera view's GL drawing over one sub-renderer per content item. The constructor
 * builds a Pic1 or billboard-movie sub-renderer for each supported content type. Lifecycle,
 * surface-change, orientation, capture and location calls are then passed on to the sub-renderers
 * in list order. Markers registered through addMarkerInfo are kept in marker_list, and each is
 * bound to the sub-renderers whose contents ID matches; loadModel and setVisible reach only
 * sub-renderers bound that way. Each frame asks the native library for the highest marker, then
 * runs either the normal sub-renderer frames or, while capturing, a capture pass that also saves
 * the pixels through the shared Capture object.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;
import jp.co.jaltavik.bizar.walkar.ui.photo.ISubRenderer;
import jp.co.jaltavik.bizar.walkar.ui.photo.MarkerInfo;
import jp.co.jaltavik.bizar.walkar.ui.photo.renderer.billboard.GLNdkBillboardRender;
import jp.co.jaltavik.bizar.walkar.ui.photo.renderer.pic1.GLNdkPic1Renderer;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.jni.Nativelib;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArContentDao;

/**
 * GLNdk用レンダラクラス.
 *
 */
public class GLNdkRenderer implements IRenderer {
    /** ログ用タグ. */
    private final String TAG = "GLNdkRenderer";

    /** コンテキスト. */
    private Context context = null;

    /** コンテンツリスト. */
    private List<ArContentsData> contents_list = null;

    /** コンテンツに対応するrendererリスト. */
    // Starts empty, so with a null contents_list the lifecycle methods iterate nothing.
    private List<ISubRenderer> renderer_list = new ArrayList<ISubRenderer>();

    /** マーカー情報リスト. */
    private ArrayList<MarkerInfo> marker_list = null;

    /** サーフェス横幅. */
    private int mSurfaceWidth = 0;
    /** サーフェス縦幅. */
    private int mSurfaceHeight = 0;

    /** キャプチャーのオンオフ. */
    private boolean isCapturing = false;

    /** スクリーンショット. */
    public Capture capture;

    /** 向き. */
    public int mLastOrientation = 0;

    /** 終了判定. */
    private boolean isTerminate = false;
    /**
     * コンストラクタ.
     * @param context　アクティビティコンテクスト
     */
    public GLNdkRenderer(final Context context, final List<ArContentsData> contents_list, final boolean isGPSEnable) {

        // The context is kept only to build the Capture object below; each sub-renderer receives
        // the context directly from the constructor argument.
        this.context = context;
        this.contents_list = contents_list;

        capture = new Capture(this.context);

        // コンテンツの数だけサブクラスを作成
        if (contents_list != null) {
            // Items of any other content type get no sub-renderer, so renderer_list can be shorter
            // than contents_list and its indices do not line up with it.
            for (int i = 0; i <contents_list.size(); i++) {
                ArContentsData contents = contents_list.get(i);
                // Each item gets its own Location; without usable GPS data the location keeps its
                // default coordinates and range stays 0, and it is still passed to the
                // sub-renderer.
                Location contentsLocation = new Location("contents_location");
                int range = 0;
                // GPS data is used only when the item carries gps_info and the caller enabled GPS;
                // either condition alone leaves the defaults.
                if (contents.gps_info!= null && isGPSEnable) {
                    contentsLocation.setAltitude(0);
                    contentsLocation.setLatitude(contents.gps_info.latitude);
                    contentsLocation.setLongitude(contents.gps_info.longitude);
                    range = contents.gps_info.range;
                    LogWrapper.d(TAG, "use gps.[" + contents.contents_id);
                } else {
                    LogWrapper.d(TAG, "un use gps.[" + contents.contents_id);
                }

                ISubRenderer subrenderer = null;
                // For example, a TYPE_PIC1 item gets a GLNdkPic1Renderer built from contents.pic1,
                // and a TYPE_BILLBOARD_MOVIE item gets a GLNdkBillboardRender built from
                // billboardMovie and its image list.
                if (contents.content_type == ArContentDao.TYPE_PIC1) {
                    subrenderer = new GLNdkPic1Renderer(context, contents.contents_id, contents.pic1, contents.pic1.movie_hv, contentsLocation, range);
                } else if (contents.content_type == ArContentDao.TYPE_BILLBOARD_MOVIE) {
                    subrenderer = new GLNdkBillboardRender(context, contents.contents_id, contents.billboardMovie,
                                contents.billboard_movie_manage, contents.billboardMovie.movie_hv, contentsLocation, range);
                }
                if (subrenderer != null) {
                    renderer_list.add(subrenderer);
                }

            }
        }
    }
    /**
     * サーフェス再開.
     * 
     */
    @Override
    public void onResume() {
        LogWrapper.d(TAG, "onResume()");
        // Both flags are reset so that a resumed surface draws the normal pass, even if capture
        // was still switched on before the pause.
        isTerminate = false;
        isCapturing = false;

        for (int i = 0; i < renderer_list.size(); i++) {
            renderer_list.get(i).onResume();
        }

    }
    /**
     * サーフェス一時停止.
     *
     */
    @Override
    public void onPause() {
        // For billboard sub-renderers, onPause stops sounds and movies, unloads the model and
        // blocks their drawing until the next onResume.
        for (int i = 0; i < renderer_list.size(); i++) {
            LogWrapper.d(TAG, "onPause(" + i +")");
            renderer_list.get(i).onPause();
        }

    }

    /**
     * リソース開放.
     * 
     */
    @Override
    public void onDestroy() {
        for (int i = 0; i < renderer_list.size(); i++) {
            LogWrapper.d(TAG, "onDestroy(" + i + ")");
            renderer_list.get(i).onDestroy();
        }
    }
    
    /**
     * サーフェス生成.
     * 
     */
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        
        LogWrapper.d(TAG, "GLSurfaceview onSurfaceCreated()");
        // Only native setup happens on creation; sub-renderers are first told about the surface in
        // onSurfaceChanged.
        Nativelib.nativeSurfaceCreated();
    }

    /**
     * サーフェス変更.
     */
    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        LogWrapper.d(TAG, "GLSurfaceview onSurfaceChanged");
        Nativelib.nativeSurfaceChanged(width, height);
        // The size is stored because captureDraw passes it to savePixels; before the first change
        // both values are 0.
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        for (int i = 0; i < renderer_list.size(); i++) {
            renderer_list.get(i).onSurfaceChanged(width, height);
        }
    }

    /**
     * フレーム描画.
     */
    @Override
    public void onDrawFrame(GL10 unused) {
        // isTerminate is checked once per frame; when it is set, the frame draws nothing at all,
        // not even the first step.
        if (isTerminate == false) {
            boolean visible = false;

            // 最上位のマーカーIDを取得
            int marker_id = Nativelib.nativeGetHighestMarker(false);

            // marker_list is only created by addMarkerInfo; until then no registered marker is
            // visible.
            if (marker_list != null) {
                // visible becomes true only when the highest native marker equals a marker
                // registered through addMarkerInfo; with marker_list still null it stays false.
                for (int i = 0; i < marker_list.size(); i++) {
                    if (marker_id == marker_list.get(i).marker_id) {
                        visible = true;
                        break;
                    }
                }
            }

            // 登録済みマーカーが認識されていない場合は第1段描画のみ行う
            if (marker_id == -1 || visible == false) {
                // The first-step draw runs here when no marker is detected (-1) or the detected
                // one is not registered. When a registered marker is on top, this is skipped, and
                // the billboard sub-renderer bound to that marker runs nativeDrawFirstStep itself
                // in its onDrawFrame.
                Nativelib.nativeDrawFirstStep();
            }

            // While capturing, the sub-renderers' normal onDrawFrame is skipped entirely and
            // captureDraw replaces it, until finishCapture or onResume clears the flag.
            if (isCapturing == true) {
                captureDraw(unused);
            } else {
                for (int i = 0; i < renderer_list.size(); i++) {
                    renderer_list.get(i).onDrawFrame(unused);
                }
            }
        }
    }

    /**
     * マーカーID設定.
     * @param id マーカーID
     */
    @Override
    public void setMarkerInfo(final int id) {
        
    }
    
    /**
     * マーカー情報追加.
     * @param marker_id マーカーID
     * @param contents_id コンテンツ
     * @param captureOff キャプチャー無効フラグ
     * @param webUrl WebのURL
     * @param range 範囲
     * @param location 位置
     */
    public void addMarkerInfo(final int marker_id , final String contents_id, boolean captureOff, String webUrl, int range, Location location) {
        // The list is created on first registration. Before that, marker lookups in onDrawFrame,
        // loadModel and setVisible all find nothing.
        if (marker_list == null) {
            marker_list = new ArrayList<MarkerInfo>();
        }
        // Duplicates are not filtered. Registering the same marker and contents twice adds two
        // entries, and loadModel and setVisible then reach the matching sub-renderer once per
        // entry.
        marker_list.add(new MarkerInfo(marker_id, contents_id, captureOff, webUrl, range, location));
        
        for (int i = 0; i < renderer_list.size(); i++) {
            // Every sub-renderer with an equal contents ID is bound to this marker; a later call
            // for the same contents ID overwrites the earlier binding.
            if (renderer_list.get(i).getContentsId().equals(contents_id) == true) {
                renderer_list.get(i).setMarkerInfo(marker_id);
            }
        }
        
    }
    
    /**
     * オリエンテーション設定.
     * @param orientation 画面向き
     */
    @Override
    public void setOrientation(final int orientation) {
        mLastOrientation = orientation;
        // Capture receives the orientation rounded by Util.roundOrientation, while the
        // sub-renderers receive the raw value.
        capture.setOrientation(Util.roundOrientation(mLastOrientation));
        for (int i = 0; i < renderer_list.size(); i++) {
            renderer_list.get(i).setOrientation(orientation);
        }
    }

    /**
     * モデル読み込み.
     * @param marker_id マーカーID
     */
    @Override
    public void loadModel(final int marker_id) {

        // A sub-renderer is reached only when both its bound marker and its contents ID equal
        // those of a registered entry. For example, after addMarkerInfo(3, "A", ...), loadModel(3)
        // calls loadModel(3) only on the renderer holding contents "A" and bound to 3.
        if (marker_list != null) {
            for (int i = 0; i < marker_list.size(); i++) {
                if (marker_list.get(i).marker_id == marker_id) {

                    for (int j = 0; j < renderer_list.size(); j++) {
                        if (renderer_list.get(j).getMarkerInfo() == marker_list.get(i).marker_id &&
                            renderer_list.get(j).getContentsId().equals(marker_list.get(i).contents_id)) {
                            renderer_list.get(j).loadModel(marker_list.get(i).marker_id);
                        }
                    }
                }
            }
        }
    }

    /**
     * コンテンツ表示.
     * @param marker_id マーカーID
     * @param isVisible 表示フラグ
     */
    @Override
    public void setVisible(final int marker_id, final boolean isVisible) {

        if (marker_list != null) {
            // The same two-part match as in loadModel is used here; nothing happens while no
            // marker is registered.
            LogWrapper.d(TAG, "setVisible:" + marker_id + ", " + isVisible);
            for (int i = 0; i < marker_list.size(); i++) {
                if (marker_list.get(i).marker_id == marker_id) {
                    for (int j = 0; j < renderer_list.size(); j++) {
                        if (renderer_list.get(j).getMarkerInfo() == marker_list.get(i).marker_id &&
                            renderer_list.get(j).getContentsId().equals(marker_list.get(i).contents_id)) {
                            renderer_list.get(j).setVisible(isVisible);
                        }
                    }

                }
            }
        }
    }

    /**
     * スクリーンショットをキャプチャー開始.
     * 
     */
    @Override
    public void startCapture() {
        LogWrapper.d(TAG, "GLNdkRenderer: startCapture()");

        // Setting the flag switches the following frames from onDrawFrame to captureDraw;
        // billboard sub-renderers stop their sounds when told to start.
        isCapturing = true;
        for (int i = 0; i < renderer_list.size(); i++) {
            renderer_list.get(i).startCapture();
        }
    }
    
    /**
     * スクリーンショットキャプチャー終了.
     * 
     */
    @Override
    public void finishCapture() {
        LogWrapper.d(TAG, "GLNdkRenderer: finishCapture()");

        // Sub-renderers are not notified here; the next frame simply returns to their normal
        // onDrawFrame.
        isCapturing = false;

        capture.clearScreenshot();

        capture.captureEnd();
    }

    /**
     * キャプチャー描画リクエストセット.
     * @param background カメライメージビットマップ
     */
    @Override
    public void setARCaptureRequest(final Bitmap background) {
        
        capture.setARCaptureRequest(background);
    }

    /**
     * スクリーンショットコールバックリスナーセット.
     * @param listener コールバックリスナー
     */
    @Override
    public void setScreenshotCallback(final IScreenshotCallback listener) {
        
        capture.setScreenshotCallback(listener);
    }

    /**
     * スクリーンショット取得.
     * @return スクリーンショットビットマップ
     */
    @Override
    public Bitmap getScreenshot() {
        LogWrapper.d(TAG, "getScreenshot");

        return capture.getScreenshot();
    }

    /**
     * キャプチャ―描画.
     * @param gl GL10のインスタンス
     */
    private void captureDraw(GL10 gl) {
        LogWrapper.d(TAG, "captureDraw");

        // Each sub-renderer draws its capture variant first, so the pixels read afterwards include
        // the models.
        for (int i = 0; i < renderer_list.size(); i++) {
            renderer_list.get(i).captureDraw(gl);
        }

        // スクリーンショット処理.
        if ( capture.isCaputure() ) {
            // Pixels are read at the size last stored by onSurfaceChanged.
            capture.captureStart();
            capture.savePixels(gl, mSurfaceWidth, mSurfaceHeight);
        }
    }

    /**
     * 次のフレームの静止画に移動.
     * @param contentsId 選択したコンテンツのID
     * */
    @Override
    public void nextFrame(final String contentsId) {
        // Only sub-renderers with an equal contents ID step frames; billboard sub-renderers ignore
        // the call.
        for (int i = 0; i < renderer_list.size(); i++) {
            if (renderer_list.get(i).getContentsId().equals(contentsId)) {
                renderer_list.get(i).nextFrame();
            }
        }
    }
    
    /**
     * 前のフレームの静止画に戻る.
     * @param contentsId 選択したコンテンツのID
     * */
    @Override
    public void prevFrame(final String contentsId) {
        for (int i = 0; i < renderer_list.size(); i++) {
            if (renderer_list.get(i).getContentsId().equals(contentsId)) {
                renderer_list.get(i).prevFrame();
            }
        }
    }

    /**
     * デバイス現在位置を通知.
     * @param currentLocation デバイス現在位置
     */
    @Override
    public void setLocationValue(final Location currentLocation) {
        // The same location object is passed to every sub-renderer, whatever its marker binding.
        for (int i = 0; i < renderer_list.size(); i++) {
            renderer_list.get(i).setLocationValue(currentLocation);
        }

    }

}
