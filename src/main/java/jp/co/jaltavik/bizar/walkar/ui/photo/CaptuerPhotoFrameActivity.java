/*
 * Shows a captured photo with a frame image over it, and saves or shares the composite of the two.
 * onCreate reads the photo path and frame id from extras, loads the frame record for the active
 * organization, and shows the photo turned to match the screen orientation. The frame overlay is
 * sized in onWindowFocusChanged, once the view has a measured size. onResume composes and saves
 * the image while no saved file exists; sharing copies that file into a tmp folder and sends the
 * copy with ACTION_SEND. buttonValidFlag is cleared when a button acts and set again when its work
 * ends, pausingFlag blocks sharing while paused, and finish deletes the temporary copy.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.File;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.PhotoFrameDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.photoframe.PhotoFrameData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;
import jp.co.jaltavik.bizar.walkar.utility.UtilImage;

/**
 * フレーム画像を合成する
 *
 */
public class CaptuerPhotoFrameActivity extends Activity {
    /** インテント：ファイルパス情報 */
    public static final String INTENT_FILE_PATH = "file_path";
    /** インテント：フレームID情報 */
    public static final String INTENT_FRAME_ID = "frame_id";

    /** TAG */
    private final String TAG = CaptuerPhotoFrameActivity.class.getSimpleName();
    /** 保存モード：保存 */
    private final int SAVE = 0;
    /** 保存モード：共有 */
    private final int SHARE = 1;
    /** 保存モード：自動保存 */
    private final int AUTO_SAVE = 2;

    /** フレーム画像ID */
    private String frame_id;
    /** 背景画像パス */
    private String image_path;

    /** 一時フォルダ格納ファイル */
    private File tempFile = null;
    /** 実画像の幅 */
    private int targetPictureWidth = 0;
    /** 実画像の高さ */
    private int targetPictureHeight = 0;
    /** 背景画像の表示領域 */
    private Rect backImageRect = new Rect();
    /** 保存された画像ファイルのパス */
    private String savedImagePath = "";
    /** DB読み込み・編集用データホルダ */
    private PhotoFrameData frame = null;
    /** フレーム初期化しているかどうか */
    private boolean init_frame_image = false;
    /** ボタン有効フラグ */
    private boolean buttonValidFlag = false;
    /** ポーズ中フラグ */
    private boolean pausingFlag = false;
    /** バックキーダウンフラグ */
    private boolean backkey_down_flg = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captuer_photoframe);

        // フルスクリーン設定
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle extras = getIntent().getExtras();
        // Without extras both fields stay null and are passed to initalize as null.
        if (extras != null) {
            image_path = extras.getString(INTENT_FILE_PATH); // ファイルパス
            frame_id = extras.getString(INTENT_FRAME_ID); // フレームID
        }
        // 初期化
        initalize(frame_id, image_path);
    }

    @Override
    public void onResume() {
        // onResume runs after onCreate and before the window first gains focus, so the first
        // auto-save happens before the overlay is sized; it does not depend on backImageRect.
        super.onResume();
        // ロケール言語変更
        if (CheckLocale.changedLanguage(this)) {
            // 言語変更後の復帰処理はアプリ終了で統一
            DialogFactory.showChangeLangageAndAppFinish(this);
        } else {
            // 自動保存が必要な場合
            if (shouldSaveImage(AUTO_SAVE)) {
                // shouldSaveImage(AUTO_SAVE) is true while savedImagePath is empty or its file has
                // gone. The composite is therefore saved on the first resume, and saved again if
                // the file was removed while the screen was away.
                LogWrapper.d(TAG, "to save Image.");
                saveImage();
            }
            // 各ボタン有効化
            buttonValidFlag = true;
            // ポーズフラグクリア
            pausingFlag = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The view's width and height are only known after layout, which is why sizing waits for
        // focus instead of running in onCreate. The flag makes it run once; if setFrameImage
        // throws, the flag stays false and the next focus change tries again.
        if (init_frame_image == false) {
            View view = findViewById(R.id.backImage);
            int viewW = view.getWidth();
            int viewH = view.getHeight();
            LogWrapper.d(TAG, "DisplaySize " + viewW + "x" + viewH);

            // 背景画像の表示領域を算出
            calcImageRect(viewW, viewH);

            // フレームイメージの設定
            try {
                // The overlay is fitted to backImageRect, the part of the view the photo actually
                // covers, not to the whole view.
                setFrameImage(frame, backImageRect.width(), backImageRect.height());
            } catch (Exception e) {
                e.printStackTrace();
                LogWrapper.e(TAG, e.toString());
                return;
            }
            init_frame_image = true;
        }
    }

    @Override
    public void finish() {
        // 一時ファイルが存在する場合削除する
        if (tempFile != null && tempFile.exists()) {
            // tempFile is the copy made for sharing and is removed on each call to finish; the
            // saved composite at savedImagePath is kept.
            UtilFile.DeleteFile(tempFile);
        }
        super.finish();
    }

    @Override
    public void onPause() {
        // ポーズフラグON
        pausingFlag = true;
        // pausingFlag makes onClickShare ignore taps until onResume clears it again.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ビットマップ解放
        ImageView baseimage = (ImageView)findViewById(R.id.backImage);
        // Detaching the bitmaps from both views drops these references to them when the screen is
        // destroyed.
        baseimage.setImageBitmap(null);
        ImageView frameimage = (ImageView)findViewById(R.id.frameImage);
        frameimage.setImageBitmap(null);
    }

    /**
     * 画面内の共通コンポーネントを初期化する
     *
     * @param frame_id フレームID
     * @param image_path 撮影画像のファイルパス
     */
    private void initalize(String frame_id, String image_path) {

        // フレームIDからフレーム情報を読み込む
        frame = getFrameData(frame_id);
        // キャプチャ画像を設定
        setCaptureImage(image_path, R.id.backImage);
        // 保存ファイルパスクリア
        savedImagePath = "";
        // フレーム画像初期化フラグクリア
        init_frame_image = false;
    }

    /**
     * 撮影画像を設定する
     * 端末ローテーションに応じて、撮影した画像のサイズも見切れの調整を行う
     *
     * @param filePath ファイルパス
     * @param resId 表示先ID
     */
    private void setCaptureImage(String filePath, int resId) {

        LogWrapper.i(TAG, "filePath:" + filePath);
        Bitmap bm = UtilFile.getBitmap(filePath);
        LogWrapper.i(TAG, "img height:" + bm.getHeight());

        // 端末の向きにあわせて撮影画像を回転させる
        bm = tailoredRotateImage(bm);

        // ImageViewに撮影画像を設定する
        ImageView image = (ImageView) findViewById(resId);
        // FIT_CENTER scales the photo to fit inside the view with its aspect ratio kept, and
        // centres it. calcImageRect reproduces that same placement from the target picture size.
        image.setImageBitmap(bm);
        image.setScaleType(ScaleType.FIT_CENTER);

        // 実画像サイズを設定
        if (Util.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the resource width and height are used as they are; in portrait they
            // are swapped. For any other orientation value neither branch runs, and the target
            // size keeps its initial 0x0.
            setTargetPictureSize(
                    getResources().getInteger(R.integer.picture_width),
                    getResources().getInteger(R.integer.picture_height)
                    );
        } else
        if (Util.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
            setTargetPictureSize(
                    getResources().getInteger(R.integer.picture_height),
                    getResources().getInteger(R.integer.picture_width)
                    );
        }
    }


    /**
     * 合成した画像を保存する
     */
    private boolean saveImage() {
        LogWrapper.d(TAG, "---------- saveImage ----------");

        Bitmap bmp;
        try {
            // フレーム画像合成
            bmp = synthesisPicture(frame);
        } catch (Exception e) {
            e.printStackTrace();
            LogWrapper.e(TAG, e.toString());
            // Clearing the path on a failed composition makes the next shouldSaveImage call ask
            // for a save again.
            savedImagePath = "";
            return false;
        }

        SaveImage saveImage = new SaveImage(this);

        // 合成した画像の保存先ファイルパスを取得する
        String filePath = saveImage.getStoreCaptureImageFilePath();
        // 撮影した画像を保存する
        boolean rtn = saveImage.storeCaptureImage(bmp, filePath);
        LogWrapper.d(TAG, "pictureSave :" + rtn);
        LogWrapper.d(TAG, "pictureSave :" + filePath);

        // 保存成功時のみ、ファイルパスを保持する
        if (rtn)
            savedImagePath = filePath;
        else
            savedImagePath = "";

        // ボタン有効化
        buttonValidFlag = true;
        LogWrapper.d(TAG, "---------- saveImage end ----------");

        // onClickShare shares only when this is true; onResume ignores the result.
        return rtn;
    }

    /**
     * 画像を保存する必要があるかを判定する
     * 共有・自動保存では保存済みファイルが存在する場合のみ保存不要とする
     *
     * @param modeFrag 保存モード
     * @return 保存が必要な場合は<code>true</code>
     */
    private boolean shouldSaveImage(int modeFrag) {
        boolean ret = false;

        // Worked cases: SAVE gives true. For SHARE or AUTO_SAVE, an empty path gives true, a path
        // whose file exists gives false, and a path whose file is gone gives true. Any other mode
        // value gives true.
        if (modeFrag == SAVE) {
            ret = true;
            LogWrapper.d(TAG, "shouldSaveImage SAVE true");
        } else if (modeFrag == SHARE || modeFrag == AUTO_SAVE) {
            if (savedImagePath.equals("")) {
                ret = true;
                LogWrapper.d(TAG, "shouldSaveImage SHARE or AUTO_SAVE true");
            } else {
                File file = new File(savedImagePath);
                if (file.exists()) {
                    ret = false;
                    LogWrapper.d(TAG, "shouldSaveImage SHARE or AUTO_SAVE false");
                } else {
                    ret = true;
                }
            }
        } else {
            ret = true;
            LogWrapper.d(TAG, "shouldSaveImage true");
        }
        return ret;
    }

    /**
     * フレーム画像を合成する
     *
     * @param item フレーム情報
     * @return Bitmap
     */
    private Bitmap synthesisPicture(PhotoFrameData item) throws Exception {
        LogWrapper.d(TAG, "---------- synthesisPicture ----------");

        // 撮影した画像を生成
        Bitmap base = UtilFile.getBitmap(image_path);
        // コピーを作成
        base = base.copy(base.getConfig(), true);
        // The photo is read again from image_path, not taken from the view. Square images, and
        // image_hv values other than 0 or 1, are left unrotated.
        if (item.image_hv == 1 && base.getWidth() > base.getHeight( )) {
            // 縦フレームで横長の画像の場合は90度回転させる
            base = UtilImage.imageRotate(base, 90);
        }
        else if (item.image_hv == 0 && base.getWidth( ) < base.getHeight( )) {
            // 横フレームで縦長の画像の場合は270度回転させる
            base = UtilImage.imageRotate(base, 270);
        }

        // For an image_hv other than 0 or 1 both sizes stay 0, and the resize below gets a 0x0
        // target.
        int saveImageWidth = 0;
        int saveImageHeight = 0;
        if (item.image_hv == 0) {
            saveImageWidth = getResources().getInteger(R.integer.picture_width);
            saveImageHeight = getResources().getInteger(R.integer.picture_height);
        } else if (item.image_hv == 1) {
            saveImageWidth = getResources().getInteger(R.integer.picture_height);
            saveImageHeight = getResources().getInteger(R.integer.picture_width);
        }

        // 保存する画像フォーマットのサイズに合わせて、画像サイズを変更
        base = UtilImage.resizeImage(base, saveImageWidth, saveImageHeight);

        // フレーム画像を生成
        Bitmap framelayer = UtilFile.getBitmap(item.image_name);
        // The frame bitmap is turned 90 degrees in the same case, image_hv 1, in which the save
        // width and height are swapped, so its shape follows the save size.
        if (item.image_hv == 1) {
            framelayer = UtilImage.imageRotate(framelayer, 90); // 90°回転
        }

        // With rotate false, calcScale picks the ratio that fits the frame wholly inside the save
        // size. Example: save 1280x960 with frame 640x400 gives 960*640=614400 > 1280*400=512000,
        // so scale = 1280/640 = 2.0 and the frame becomes 1280x800.
        float scale = calcScale(saveImageWidth, saveImageHeight, framelayer.getWidth(), framelayer.getHeight(), false);

        // フレーム画像と撮影した画像を合成
        if (item != null) {
            LogWrapper.d(TAG, "synthesisPicturesOffset frame");
            // フレーム画像のサイズを変更
            framelayer = UtilImage.resizeImage(framelayer, scale);
            // 中央表示用に表示領域を求める
            int pos_x = (int)((saveImageWidth - framelayer.getWidth()) / 2.0f);
            // Centring offsets; continuing the example, pos_x = (1280-1280)/2 = 0 and pos_y =
            // (960-800)/2 = 80.
            int pos_y = (int)((saveImageHeight - framelayer.getHeight()) / 2.0f);
            LogWrapper.d(TAG, "scale:" + scale);
            LogWrapper.d(TAG, "pos_x:" + pos_x);
            LogWrapper.d(TAG, "pos_y:" + pos_y);

            // 画像合成
            UtilImage.synthesisPicturesOffset(base, framelayer, pos_x, pos_y);
        }
        LogWrapper.d(TAG, "---------- synthesisPicture end. ----------");

        return base;
    }

    /**
     * フレームデータを取得する
     * @param frame_id フレームID
     */
    private PhotoFrameData getFrameData(String frame_id) {
        // アクティブな組織IDを取得
        EnvironmentDataHelper environment = new EnvironmentDataHelper();
        String orgId = environment.getActiveOrganizationId();

        // フレーム情報の取得
        PhotoFrameDataHelper helper = new PhotoFrameDataHelper();
        // The frame is looked up by both the active organization id and frame_id.
        return helper.getData(orgId, frame_id);
    }

    /**
     * 実画像サイズを設定する
     * この大きさで画像を保存するので、表示時にリサイズを行う
     *
     * @param width
     * @param height
     */
    private void setTargetPictureSize(int width, int height) {
        targetPictureWidth = width;
        targetPictureHeight = height;
    }

    /**
     * フレーム画像の表示
     *
     * @param frame フレーム情報
     * @param width 有効な画面幅
     * @param height 有効な画面高さ
     */
    private void setFrameImage(PhotoFrameData frame, int width, int height) throws Exception {
        LogWrapper.d(TAG, "setFrameImage");

        // With a null frame the overlay view is left as it is, and nothing is thrown.
        if (frame != null) {
            // フレームレイヤー生成
            Bitmap layer = UtilFile.getBitmap(frame.image_name);
            // 回転の要否
            boolean rotate = shouldRotate(frame);
            // サイズ変更倍率を算出する
            float scale = calcScale(width, height, layer.getWidth(), layer.getHeight(), rotate);
            LogWrapper.d(TAG, "scale:" + scale);

            // 縦表示の場合、画像を回転させる
            Bitmap image;
            // rotate is true only in portrait. In that case calcScale reads the frame's sides
            // swapped, so the scale fits the frame as it will look after the 90-degree turn.
            if (rotate) {
                // When shrinking, the bitmap is resized first and then turned, so the rotation
                // works on the smaller bitmap. When enlarging, it is turned first and then
                // resized. Both orders give the same final size.
                if (scale < 1.0f) {
                    image = UtilImage.imageRotate(UtilImage.resizeImage(layer, scale), 90);
                } else {
                    image = UtilImage.resizeImage(UtilImage.imageRotate(layer, 90), scale);
                }
            } else
                if (scale != 1) {
                    image = UtilImage.resizeImage(layer, scale);
                } else {
                    // A scale of exactly 1 reuses the loaded bitmap without resizing.
                    image = layer;
                }

            // ImageViewに画像を設定する
            ImageView frameimage = (ImageView) findViewById(R.id.frameImage);
            frameimage.setImageBitmap(image);
        }
    }

    /**
     * フレーム画像を回転させるか否かを類推する
     * フレーム画像を縦横に描画する際、縦の場合は画像の向きを変える必要がある
     *
     * @param item フレーム情報
     * @return 回転させる場合は<code>true</code>
     */
    private boolean shouldRotate(PhotoFrameData item) {
        boolean result = false;
        // The result depends only on the current screen orientation: true in portrait, false
        // otherwise.
        if ((Util.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT)) {
            result = true;
        }
        return result;
    }

    /**
     * 縦横向きと一致させて画像を回転させる
     * 縦画像に横画像が渡されたときや、横画像に縦画像が渡されたときに回転させる
     *
     * @param src 回転させる対象の画像
     * @return 回転後の画像
     */
    private Bitmap tailoredRotateImage(Bitmap src) {
        boolean rotate = false;

        // 縦画像に横画像が来たとき、横画像に縦画像が来たとき、回転画像を表示
        int orientation = Util.getScreenOrientation(this);
        // Example: in landscape a 960x1280 photo (taller than wide) is turned 270 degrees, and in
        // portrait a 1280x960 photo is turned 90 degrees. Square photos, and photos that already
        // match the screen, are returned unchanged.
        if (
                ((orientation == Configuration.ORIENTATION_LANDSCAPE) && (src.getWidth() < src.getHeight()))
                ||
                ((orientation == Configuration.ORIENTATION_PORTRAIT) && (src.getWidth() > src.getHeight()))) {
            rotate = true;
        }

        // 横向き画面に縦画像が来たときは270度回転させる
        if ((rotate) && (Util.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE)) {
            src = UtilImage.imageRotate(src, 270);
        }
        // 縦向き画面に横画像が来たときは90度回転させる
        else if ((rotate) && (Util.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT)) {
            src = UtilImage.imageRotate(src, 90);
        }
        return src;
    }

    /**
     * サイズ変更倍率を計算する
     *
     * @param baseWidth 基準幅
     * @param baseHeight 基準高さ
     * @param targetWidth 変更幅
     * @param targetHeight 変更高さ
     * @return サイズ変更後の倍率
     */
    private float calcScale(int baseWidth, int baseHeight, int targetWidth, int targetHeight, boolean rotate) {
        // With rotate true the target's sides are read swapped, giving the scale for the target
        // after a 90-degree turn; the result is the smaller of the two side ratios, so the target
        // fits inside the base.
        float scale;

        // サイズ変更倍率を算出する
        if (rotate) {
            // The aspect ratios are compared by cross-multiplying instead of dividing; the long
            // casts keep the products from overflowing int for large sizes.
            if (baseHeight * (long)targetHeight > baseWidth * (long)targetWidth) {
                scale = (float)baseWidth / targetHeight;
            } else {
                scale = (float)baseHeight / targetWidth;
            }
        } else {
            if (baseHeight * (long)targetWidth > baseWidth * (long)targetHeight)
                scale = (float)baseWidth/targetWidth;
            else
                scale = (float)baseHeight/targetHeight;
        }
        return scale;
    }

    /**
     * 背景画像の表示領域を算出する
     *
     * @param viewWidth 表示領域の幅
     * @param viewHeight 表示領域の高さ
     */
    private void calcImageRect(int viewWidth, int viewHeight) {
        // サイズ変更倍率を算出する
        float scale;
        // The same fit rule as FIT_CENTER is applied to the target picture size, which
        // setCaptureImage must have set first.
        scale = calcScale(viewWidth, viewHeight, targetPictureWidth, targetPictureHeight, false);

        int backImageWidth = Math.round(targetPictureWidth * scale);
        int backImageHeight = Math.round(targetPictureHeight * scale);
        // Example: a 1080x1600 view with a 960x1280 target gives 1600*960 > 1080*1280, so scale =
        // 1080/960 = 1.125, an image of 1080x1440, top = (1600-1440)/2 = 80, left = 0, and a rect
        // from (0,80) to (1080,1520).
        backImageRect.top = (viewHeight - backImageHeight)/2;
        backImageRect.left = (viewWidth - backImageWidth)/2;
        backImageRect.bottom = backImageRect.top + backImageHeight;
        backImageRect.right = backImageRect.left + backImageWidth;

        LogWrapper.d(TAG, "表示領域 top:" + backImageRect.top + ", left:" + backImageRect.left );
        LogWrapper.d(TAG, "表示領域 right:" + backImageRect.right + ", bottom:" + backImageRect.bottom);
    }

    /**
     * キーダウンをフック
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        switch (keyCode) {
            // バックキー押下の場合フラグ立て
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed here and acted on only at key up, and only if its key down
                // reached this screen.
                backkey_down_flg = true;
                break;
            default:
                // 処理系で処理する
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * キーアップをフック
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                LogWrapper.d(TAG, "onKeyUp");
                // バックキーダウンフラグが立っている場合
                if (backkey_down_flg == true) {
                    // ボタン有効時のみ画面を閉じる
                    if (buttonValidFlag == true) {
                        // While buttons are disabled during a save or share, a back release does
                        // nothing and backkey_down_flg stays set. The next back release after the
                        // buttons come back then closes the screen.
                        buttonValidFlag = false;
                        finish();
                        backkey_down_flg = false;
                    }
                }
                break;

            default:
                // 処理系で処理する
                result = super.onKeyUp(keyCode, event);
        }
        return result;

    }

    /**
     * 「最初に戻る」ボタンを押下した時に呼び出される。
     *
     * @param v ビュー
     */
    public void onClickTop(View v) {
        // Clearing the flag first makes a second tap do nothing, so TopActivity is not started
        // twice.
        if (buttonValidFlag == true) {
            buttonValidFlag = false;
            Intent intent = new Intent(CaptuerPhotoFrameActivity.this, TopActivity.class);
            // TOP画面より上の履歴は削除する
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // アプリ終了フラグをfalseに設定
            intent.putExtra("exit", false);
            startActivity(intent);
            // finish also deletes the temporary share copy.
            finish();
        }
    }

    /**
     * 「共有する」ボタンを押下した時に呼び出される。
     *
     * @param v ビュー
     */
    public void onClickShare(View v) {
        // Both gates must pass: taps while paused or while another action runs are ignored.
        if ((pausingFlag == false) && (buttonValidFlag == true)) {
            buttonValidFlag = false;

            // 過去に保存したか
            if (shouldSaveImage(SHARE)) {
                LogWrapper.d(TAG, "to save Image.");

                // 保存処理に成功したか
                if (saveImage()) {
                    // If saveImage returns false, nothing is shared.
                    intentShare(savedImagePath);
                }
            }
            else {
                // A saved file still on disk is reused, so a repeated share does not compose the
                // image again.
                intentShare(savedImagePath);
            }
        }
    }

    /**
     * 保存した画像に基づいて、共有アプリ選択画面を表示する
     *
     * @param filePath
     */
    private void intentShare(String filePath) {
        // 一時ファイルが生成されていなければ仮ファイルを生成する
        if (tempFile == null) {
            // The copy is made once and reused; it is recreated only after it has been deleted.
            tempFile = createTemporyImageFile(filePath);

        // 一時ファイルがすでに存在しない場合作り直す
        } else if (tempFile.exists() == false) {
            tempFile = createTemporyImageFile(filePath);
        }

        LogWrapper.d(TAG, "Into intentShare method.");
        // ファイルのContentTypeを取得する
        String extension = MimeTypeMap.getFileExtensionFromUrl(tempFile.getAbsolutePath());
        String mimetype = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        LogWrapper.d(TAG, "tempFile:" + tempFile.getPath());

        // 共有アプリ選択画面を表示する
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType(mimetype);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile) );
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Buttons are enabled again as soon as the send intent is started; pausingFlag keeps share
        // from firing while another app is in front.
        startActivity(intent);

        // ボタン有効化
        buttonValidFlag = true;
    }

    /**
     * 共有アプリに渡す一時ファイルを生成する
     *
     * @param orgFilePath
     * @return 一時ファイル
     */
    private File createTemporyImageFile(String orgFilePath) {
        File file = new File(orgFilePath); // ファイル格納場所
        // The copy goes into a tmp subfolder beside the original, under the same name:
        // /a/b/img.jpg becomes /a/b/tmp/img.jpg.
        File new_file = new File(file.getParentFile() + "/tmp/" + file.getName());
        if (new_file.getParentFile().exists() == false) {
            new_file.getParentFile().mkdirs();
        }

        // ファイルをコピーし、退避する
        try {
            // A copy failure is only logged, and the File is returned either way.
            UtilFile.copyFile(orgFilePath, new_file.getPath());
        } catch (Exception e) {
            LogWrapper.e(TAG, "Exception");
        }
        return new_file;
    }

}
