/*
 * Rescales a spot image to a fixed height given in dp, with its width capped at a percentage of
 * the screen width. convert turns the dp height into pixels using the display density and scales
 * the width in proportion. If that width exceeds the cap, it draws the image shrunk to the cap
 * width and centred vertically in a canvas of the full target height. Otherwise it draws the image
 * at the computed size. Each call returns a new ARGB_8888 bitmap and only reads the source.
 */
package jp.co.jaltavik.bizar.walkar.ui.spot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
* Spotアイコン用Bitmapクラス
*
*/
public class BitmapConverter {

	/** ログ用タグ */
	private static final String LOG_TAG = "BitmapWrapper";

	/** コンテキスト */
	private Context context;

	/** 変換対象Bitmap */
	private Bitmap bitmap;

	/** Bitmapの基本の高さ(dp) */
	private int baseHeight;

	/** 画面幅のbitmap幅が占めるのに適した比率 */
	private int displayWidthThreshold;


	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param bmp 変換対象Bitmap
	 * @param height Bitmapの基準高さ(dp)
	 * @param threshold 画面幅のbitmap幅が占めるのに適した比率
	 */
	public BitmapConverter(Context context, Bitmap bmp, int height, int threshold) {
		this.context = context;
		this.bitmap = bmp;
		this.baseHeight = height;
		this.displayWidthThreshold = threshold;
	}

	/**
	 * Bitmap変換処理
	 * 　渡されたbitmapのサイズを変更してBitmap化します。
	 *
	 * 幅が画面幅に対して指定比率を超えた場合は
	 * 画面幅の指定比率に収まるようにサイズ変更する。
	 *
	 * @return Bitmap 変換後のBitmap
	 */
	public Bitmap convert() {
	    // Example: 160 dp at density 2.0 gives pixelHeight 320. A 200x100 source then gets scale
	    // 3.2 and width 640. On a 720-pixel screen with threshold 80 the cap is 576, so the capped
	    // branch runs with scale 2.88, height 288 and a 576x320 canvas, drawing into rows 16 to
	    // 304. A 100x200 source instead gets width 160 and a 160x320 bitmap.
	    Bitmap dispBmp = null;
		float density = getDensity();	//現在のデバイスのdpi
		// The int cast drops the fraction before the value is stored as a float, so 160 dp at
		// density 1.33 gives 212, not 212.8.
		float pixelHeight = (int)(baseHeight * density);
	    float scale = pixelHeight / bitmap.getHeight();

   	    LogWrapper.d(LOG_TAG, String.valueOf(scale) + " = " + pixelHeight + " / " + bitmap.getHeight());

	    int width = (int)(bitmap.getWidth()*scale);
	    int height = (int) pixelHeight;

		int widthThreshold = getWidthThreshold();

	    // The test is strictly greater, so a width exactly equal to the cap takes the unscaled
	    // branch.
	    if((widthThreshold < width)) {
	    	LogWrapper.d(LOG_TAG, "convert");

	    	 LogWrapper.d(LOG_TAG, "widthThreshold: " + widthThreshold);
			 LogWrapper.d(LOG_TAG, "src width: " + bitmap.getWidth());
			 LogWrapper.d(LOG_TAG, "src height: " + bitmap.getHeight());

	    	dispBmp = Bitmap.createBitmap(widthThreshold,
	    			(int) pixelHeight,
	    			Bitmap.Config.ARGB_8888);

	    	scale = (float)widthThreshold/bitmap.getWidth();
	    	LogWrapper.d(LOG_TAG, "scale: " + scale);

	    	// Height is recomputed so the aspect ratio follows the cap width. Because the width
	    	// only shrinks here, it does not exceed pixelHeight.
	    	height = (int)((float)bitmap.getHeight()*scale);

	    	dispBmp = Bitmap.createBitmap(widthThreshold,
	    			(int) pixelHeight,
	    			Bitmap.Config.ARGB_8888);

	    	Canvas canvas = new Canvas(dispBmp);

	    	Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    	// Halving with integer division can make the drawn band one pixel shorter than height
	    	// when height is odd. Rows above and below it stay transparent, since a new bitmap
	    	// starts fully transparent.
	    	Rect dst = new Rect(0, (dispBmp.getHeight()/2) - (height/2),
	    								widthThreshold, (dispBmp.getHeight()/2) + (height/2));

			canvas.drawBitmap(bitmap, src, dst, null);

			LogWrapper.d(LOG_TAG, "dest width: " + widthThreshold);
			LogWrapper.d(LOG_TAG, "dest height: " + height);
			LogWrapper.d(LOG_TAG, "sy: " + String.valueOf((dispBmp.getHeight()/2) - (height/2)));
			LogWrapper.d(LOG_TAG, "ey: " + String.valueOf((dispBmp.getHeight()/2) + (height/2)));
			LogWrapper.d(LOG_TAG, "dest pixelHeight: " + pixelHeight);

	    } else {
	    	LogWrapper.d(LOG_TAG, "false");

		   	LogWrapper.d(LOG_TAG, "scale: " + scale);
	    	 LogWrapper.d(LOG_TAG, "src width: " + bitmap.getWidth());
			 LogWrapper.d(LOG_TAG, "src height: " + bitmap.getHeight());

	    	LogWrapper.d(LOG_TAG, "dst width: " + width);
			LogWrapper.d(LOG_TAG, "dst height: " + height);

	    	dispBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    	Canvas canvas = new Canvas(dispBmp);

			// Filled transparent before drawing, so transparent source pixels stay transparent.
			canvas.drawColor(0x00000000);

			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    	Rect dst = new Rect(0, 0, width, height);

			canvas.drawBitmap(bitmap, src, dst, null);
	    }

	    return dispBmp;
	}

	/**
	 * 画像の幅の基準値を取得する
	 * @return 画像の幅の基準値
	 */
	private int getWidthThreshold() {

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics metrics = new DisplayMetrics();
	    Display disp = wm.getDefaultDisplay();
	    disp.getMetrics(metrics);
	    // Integer percentage of the screen width in pixels, rounded down: 720 pixels at 80 gives
	    // 576.
	    int threshold = (metrics.widthPixels * displayWidthThreshold) / 100;
		return threshold;
	}

	/**
	 * 画面の密度（ディスプレイ密度ファクター）を取得する
	 * @return 画面の密度
	 */
	private float getDensity() {
		WindowManager wm = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Density is the dp-to-pixel factor, 1.0 on a 160 dpi screen.
		return metrics.density;
	}

}
