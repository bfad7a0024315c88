package jp.co.jaltavik.bizar.walkar.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

/** 画像処理に特化したクラス */
public class UtilImage {

    /** 回転 0度 */
    public static final int ROTATE_0 = 0;
    /** 回転 90度 */
    public static final int ROTATE_90 = 90;
    /** 回転 180度 */
    public static final int ROTATE_180 = 180;
    /** 回転 270度 */
    public static final int ROTATE_270 = 270;



    /**
     * 画像のリサイズを行う
     * @param bmpSrc 処理対象となる画像
     * @param width 幅
     * @param height 高さ
     * @return リサイズされたBitmap  bmpSrc = null 又は width, height が 0以下の場合 null
     */
    public static Bitmap resizeImage(Bitmap bmpSrc, int width, int height) {
        // Returns null when the source is null or a target side is 0 or negative.
        Bitmap bitmap = null;
        if ( (bmpSrc != null) && (width > 0 && height > 0)) {
            // 縮小率の算出
            float rsz_ratio_w = (float)width / bmpSrc.getWidth();
            float rsz_ratio_h = (float)height / bmpSrc.getHeight();
            // リサイズ処理
            Matrix matrix = new Matrix();
            matrix.postScale(rsz_ratio_w, rsz_ratio_h);
            // Filtering is on, giving a smoothed result rather than nearest-pixel sampling.
            bitmap = Bitmap.createBitmap(
                bmpSrc, 0, 0, bmpSrc.getWidth(), bmpSrc.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * 指定のリソースからビットマップイメージを取得しリサイズを行う
     * @param context getResourcesするため基礎はinternalStorage
     * @param filename obb名or内部ファイル名
     * @param getFrom から読み込むかを指定
     * @param width 出力横幅
     * @param height 出力縦幅
     * @return リサイズされたBitmap
     */
    public static Bitmap resizeImage(Context context, String filename, int getFrom, int width, int height) throws Exception {
        Bitmap bmpSrc, bmpRsz;
        // リソースの取得
        bmpSrc = UtilFile.getFileBitmap(filename, getFrom, context);
        // サイズチェック＋リサイズ
        if (bmpSrc.getWidth() != width || bmpSrc.getHeight() != height) {
            // The source is recycled once a new bitmap exists, so callers must only use the
            // returned bitmap. A source that already matches is returned unchanged.
            bmpRsz = resizeImage(bmpSrc, width, height);
            bmpSrc.recycle();
            bmpSrc = bmpRsz;
        }
        return bmpSrc;
    }

    /**
     * 画像のリサイズを行う
     * @param bmpSrc 処理対象となる画像
     * @param scale 縮小率
     * @return リサイズされたBitmap
     */
    public static Bitmap resizeImage(Bitmap bmpSrc, float scale) {
        Bitmap bmpRsz;
        // リサイズ
        if (scale != 1) {
            // Sides are rounded; for example, a 101-pixel width at 0.5 becomes round(50.5) = 51. A
            // scale that rounds a side to 0 yields null, and the source has still been recycled.
            bmpRsz = resizeImage(
                bmpSrc, Math.round(bmpSrc.getWidth() * scale),
                Math.round(bmpSrc.getHeight() * scale));
            if (bmpRsz != bmpSrc) {
                bmpSrc.recycle();
            }
            bmpSrc = bmpRsz;
        }
        return bmpSrc;
    }

    /**
     * 指定のリソースからビットマップイメージを取得しサイズ補正する
     * @param context getResourcesするため基礎はinternalStorage
     * @param filename obb名or内部ファイル名
     * @param getFrom から読み込むかを指定
     * @param scale 縮小率
     * @return リサイズされたBitmap
     */
    public static Bitmap resizeImage(Context context, String filename, int getFrom, float scale) throws Exception {
        Bitmap bmpSrc, bmpRsz;
        // リソースの取得
        bmpSrc = UtilFile.getFileBitmap(filename, getFrom, context);
        // リサイズ
        if (scale != 1) {
            bmpRsz = resizeImage(
                bmpSrc, Math.round(bmpSrc.getWidth() * scale),
                Math.round(bmpSrc.getHeight() * scale));
            if (bmpRsz != bmpSrc) {
                bmpSrc.recycle();
            }
            bmpSrc = bmpRsz;
        }
        return bmpSrc;
    }

    /**
     * 背景と重ね合わせをする（サイズにあわせあわせて足りない部分は両端をカットする）
     * @param base 背景
     * @param layer 前景
     * @param width ビットマップの横幅
     * @param height ビットマップの縦幅
     */
    public static void synthesisPictures(Bitmap base, Bitmap layer, int width, int height) {
        if (base != null && layer != null && width > 0 && height > 0) {
            Canvas canvas = new Canvas(base);
            try {
                int dstXorg, dstYorg;
                int srcW, srcH;
                int dstW, dstH;
                float sizeRatio;

                srcW = width;
                srcH = height;
                dstW = base.getWidth();
                dstH = base.getHeight();
                dstXorg = 0;
                dstYorg = 0;
                // The layer's aspect ratio is compared with the base's to decide which side of the
                // layer to crop. For example, a 1600x900 layer on an 800x800 base has ratio 1.78,
                // not below 1, so srcW = 800*900/800 = 900. dstXorg = (800 -
                // 900*800/900)/2 = 0.
                sizeRatio = (float)srcW / srcH;
                if (sizeRatio < (float)dstW / dstH) {
                    srcH = (int)((float)dstH * srcW / dstW);
                    dstYorg = (int)((dstH - (float)srcH * dstW / srcW) / 2);
                    if (srcH > height) {
                        srcH = height;
                    }
                    // Rounding can push the origin slightly negative; it is clamped to 0.
                    if (dstYorg < 0) {
                        dstYorg = 0;
                    }
                } else {
                    srcW = (int)((float)dstW * srcH / dstH);
                    dstXorg = (int)((dstW - (float)srcW * dstH / srcH) / 2);
                    if (srcW > width) {
                        srcW = width;
                    }
                    if (dstXorg < 0) {
                        dstXorg = 0;
                    }
                }
                LogWrapper.d("UtilImage", "Size srcW:" + srcW + ", srcH:" + srcH);
                LogWrapper.d("UtilImage", "Size dstXorg:" + dstXorg + ", dstYorg:" + dstYorg);
                LogWrapper.d("UtilImage", "Size dstW:" + dstW + ", dstH:" + dstH);
                canvas.drawBitmap(
                        layer,
                        new Rect(0, 0, srcW, srcH),
                        new Rect(dstXorg, dstYorg, dstXorg + dstW, dstYorg + dstH),
                        null);
                // The layer is recycled after drawing and must not be used by the caller
                // afterward. If drawing runs out of memory, it is not recycled.
                layer.recycle();
            } catch (OutOfMemoryError e) {
                LogWrapper.e("UtilImage", "We have no memory to synthesis.");
            }
        }
    }

    /**
     * 背景と重ね合わせをする（オフセットにあわせる）
     * @param base 背景
     * @param layer 前景
     * @param offsetWidth 座標(w)
     * @param offsetHeight 座標(h)
     */
    public static void synthesisPicturesOffset(Bitmap base, Bitmap layer, int offsetWidth, int offsetHeight) {
        if (base != null && layer != null) {
            Canvas canvas = new Canvas(base);
            float offsetX = offsetWidth;
            float offsetY = offsetHeight;
            try {
                canvas.drawBitmap(layer, offsetX, offsetY, null);
                // As in synthesisPictures, the caller gives up the layer after this call. Offsets
                // may be negative or reach past the base; the overflow is clipped.
                layer.recycle();
            } catch (OutOfMemoryError e) {
                LogWrapper.e("UtilImage", "We have no memory to synthesis.");
            }
        }
    }

    /**
     * 画像回転処理
     * @param bmp 処理対象となる画像
     * @param orientation 回転角度 (ROTATE_90, ROTATE_180, ROTATE_270 以外は回転しない)
     * @return 回転後の画像 bmp = null の場合 null
     */
    public static Bitmap imageRotate(Bitmap bmp, int orientation) {
        Bitmap bitmap = null;
        if (bmp == null) {
            bitmap = null;
        } else if (orientation == ROTATE_90
                || orientation == ROTATE_180
                || orientation == ROTATE_270) {
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            Matrix matrix = new Matrix();
            // A 90 or 270 degree rotation swaps width and height in the result. The input bitmap
            // is not recycled.
            matrix.postRotate(orientation);
            try {
                bitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
            } catch(OutOfMemoryError e) {
                // When memory runs out, the original unrotated bitmap is returned instead of
                // failing.
                bitmap = bmp;
            }
        } else {
            bitmap = bmp;
        }

        return bitmap;
    }
    
}
