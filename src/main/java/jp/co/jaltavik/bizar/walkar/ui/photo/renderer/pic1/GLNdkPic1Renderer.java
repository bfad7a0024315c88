/*
 * Feeds one popup image to the native renderer and draws it for a single marker. loadModel() looks
 * up the image path in preferences and passes it, the scale and the offsets to the native side. On
 * each frame, onDrawFrame() and captureDraw() draw the image only while the renderer is not paused
 * and the native side reports this marker as the highest. onPause() marks the renderer terminated
 * and refreshes the native state for the marker. onResume() clears the flag and loads the model
 * again if a marker has been set.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo.renderer.pic1;

import android.content.Context;
import android.location.Location;

import javax.microedition.khronos.opengles.GL10;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.Pic1;
import jp.co.jaltavik.bizar.walkar.ui.photo.ISubRenderer;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.jni.Nativelib;

/**
 * ポップアップ画像の表示に関する処理を行うサブレンダラーです。
 * 
 */
public class GLNdkPic1Renderer implements ISubRenderer {

    /* ログ出力用のタグ */
    private String       TAG             = "GLNdkPic1Renderer";

    /* 最後に設定された画面の向き */
    public int           mLastOrientation;

    /* 終了状態フラグ */
    private boolean      isTerminate     = false;

    /* マーカID */
    private int          markerInfo      = -1;

    /* コンテンツのID */
    private String       contents_id     = "";

    /**
     * Cleared through setVisible() to skip the native image draw, while the native pre-draw step
     * still runs.
     */
    private boolean      visible         = true;

    private int          range           = 0;

    private Location     contents_location = null;

    private Location     device_location = null;

    /* 所定のデータを取得、表示させるためのコンテキスト */
    private Context context         = null;

    /* ポップアップ画像データ */
    private Pic1 pic1            = null;

    /**
     * Passed through unchanged to nativeSetPic1().
     */
    private int          mode;
    /**
     * コンストラクタです。
     * 
     * @param context コンテキスト
     * @param contents_id　コンテンツID
     * @param contents ポップアップ画像データ
     * @param mode モード
     * @param contents_location コンテンツの位置
     * @param range 範囲
     */
    public GLNdkPic1Renderer(Context context, String contents_id,
            Pic1 contents, int mode, Location contents_location, int range) {
        LogWrapper.d(TAG, "GLNdkPic1Renderer");

        this.context = context;
        this.contents_id = contents_id;
        this.contents_location = contents_location;
        this.range = range;
        this.pic1 = contents;
        this.mode = mode;
    }

    /*
     * (非 Javadoc)
     * @see android.opengl.GLSurfaceView.Renderer#onDrawFrame(javax.microedition.khronos .opengles.GL10)
     */
    @Override
    public void onDrawFrame(GL10 gl10) {
        LogWrapper.d(TAG, "GLSurfaceview onDrawFrame");

        /* コンテンツ表示処理を行います。 */

        int mk_id = markerInfo;
        drawModel(mk_id);
    }

    @Override
    public void onResume() {
        LogWrapper.d(TAG, "onResume()");
        isTerminate = false;

        // markerInfo stays -1 until setMarkerInfo() is called, so nothing is loaded before a
        // marker is known.
        if (markerInfo != -1) {
            loadModel(markerInfo);
        }
    }

    @Override
    public void onPause() {
        LogWrapper.d(TAG, "onPause()");
        // Set before the native refresh; from here until onResume(), drawModel() draws nothing and
        // setOrientation() stops recording the orientation.
        isTerminate = true;

        int i_marker_id = markerInfo;
        Nativelib.nativePic1Refresh(i_marker_id);
    }

    @Override
    public void onDestroy() {
        LogWrapper.d(TAG, "onDestroy()");
    }

    @Override
    public void setMarkerInfo(int markerInfo) {
        this.markerInfo = markerInfo;
    }

    @Override
    public void setOrientation(int orientation) {
        // 終了していなければ画面の向きを保持します。
        if( isTerminate == false ) {
            mLastOrientation = orientation;
        }
    }

    @Override
    public void loadModel(int mkId) {

        String file_name = Util.getPreferences(context, Util.createPreferencesKey("key_pic1_image", pic1.contents_id), "");
        LogWrapper.d(TAG, "loadModel :" + file_name);

        /* NDK内の情報更新処理を呼び出します。 */
        LogWrapper.d(TAG, "scale :" + pic1.scale);
        // The scale is sent as an integer in thousandths, truncated toward zero: 1.25 becomes 1250
        // and 0.0004 becomes 0.
        Nativelib.nativeSetPic1(markerInfo, (int) (pic1.scale * 1000), file_name, mode);
        LogWrapper.d(TAG, "nativeSetPic1 END");
        // Offsets are truncated toward zero when cast to int, so 2.7 becomes 2 and -2.7 becomes
        // -2.
        Nativelib.nativeSetPic1Offset(markerInfo, (int) pic1.offset_x, (int) pic1.offset_y,
                (int) pic1.offset_z);
        LogWrapper.d(TAG, "nativeSetPic1Offset END");
    }

    private void drawModel(int mk_id) {
        if (isTerminate == false) {
            // nativeDrawFirstStep() runs whenever the marker matches, even when visible is false;
            // only the image draw itself is skipped.
            if (Nativelib.nativeGetHighestMarker(false) == mk_id) {
                LogWrapper.d(TAG, "drawModel:" + mk_id );

                /* NDKの描画前処理を呼び出します。 */
                Nativelib.nativeDrawFirstStep();

                /* ポップアップ画像表示が有効なら */
                if(visible) {
                    /* NDKでの表示処理を呼び出します。 */
                    Nativelib.nativeDrawPic1(mk_id);
                }
            }
        }
    }

    @Override
    public void captureDraw(GL10 gl) {
        LogWrapper.d(TAG, "captureDraw");
        int mk_id = markerInfo;
        // Uses the same checks as onDrawFrame(), so nothing is drawn for capture while paused or
        // when another marker is highest.
        drawModel(mk_id);
    }

    @Override
    public int getMarkerInfo() {
        return markerInfo;
    }

    @Override
    public void setContentsId(String contents_id) {
        this.contents_id = contents_id;
    }

    @Override
    public String getContentsId() {
        return this.contents_id;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
    }

    @Override
    public void setLocationValue(Location location) {
        device_location = location;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void nextFrame() {
    }

    @Override
    public void prevFrame() {
    }

    @Override
    public void startCapture() {
    }
}
