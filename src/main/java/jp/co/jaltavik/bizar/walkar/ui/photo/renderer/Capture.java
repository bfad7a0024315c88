/*
 * Composes an OpenGL frame onto a screenshot bitmap. A caller stores the bitmap with
 * setARCaptureRequest, and isCaputure reports a pending request while captureStart/captureEnd are
 * not bracketing a capture. savePixels reads the GL pixels natively, synthesisPicture draws them
 * scaled over mScreenshot, rotating it 90° first in portrait, and imageProcessing then rotates by
 * the last orientation. Each step replaces mScreenshot, and the callback's onCapture fires only
 * after a successful read, when getScreenshot returns the composed image.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo.renderer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.jni.Nativelib;

public class Capture {
	
	//画面の回転状態
    public static final int ROTATE_0 = 0;
    /**
     * These values are in degrees and go straight into Matrix.postRotate.
     */
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;
    
    private final String TAG = "Capture";
    
    /**
     * スクリーンショット用のBitmap保持
     */
    private Bitmap mScreenshot = null;
    
    private IScreenshotCallback mScreenshotCallback = null;
    
    private Context context;
    
    /**
     * Only 90, 180 and 270 cause a rotation; 0 or any other value leaves the bitmap as it is.
     */
    private int mLastOrientation = 0;
    
    private boolean mCapturing = false;
    
    public Capture(Context context) {
		super();
		this.context = context;
	}
    
    public void setScreenshotCallback(IScreenshotCallback screenshotCallback) {
		this.mScreenshotCallback = screenshotCallback;
	}

    /**
     * 撮影要求としてスクリーンショット用のBitmapを記録する
     */
	public void setARCaptureRequest(Bitmap screenshot) {
		LogWrapper.d(TAG, "setARCaptureRequest");
		mScreenshot = screenshot;
	}

	public Bitmap getScreenshot() {
		return mScreenshot;
	}
    
	public void clearScreenshot() {
		if(mScreenshot != null){
			mScreenshot = null;
		}
	}
	
	public void captureStart() {
		this.mCapturing = true;
	}
	
	public void captureEnd() {
		this.mCapturing = false;
	}
	
    /**
     * スクリーンキャプチャのリクエストがあり、キャプチャ中でない場合は true を返す。
     */
    public boolean isCaputure() {
        LogWrapper.d(TAG, "isCaputure mScreenshot:"+mScreenshot+" mCapturing:"+mCapturing);
        return mScreenshot != null && !mCapturing;
    }
    
    public void setOrientation(int orientation){
    	mLastOrientation = orientation;
    }
    
    /**
     * ＧＬデータからピクセルを変換します。
     *
     * @param gl
     */
    public void savePixels(GL10 gl, int screenWidth, int screenHeight) {
    	
    	LogWrapper.d(TAG, "savePixels():" + screenWidth + " " + screenHeight);

        // Holds one ARGB int per pixel. The backing array is filled by the native read and then
        // reused as the colour source for Bitmap.createBitmap.
        IntBuffer bufi = IntBuffer.allocate(screenWidth * screenHeight);

        // If the native read fails, nothing is composed and the callback is not called, so
        // mScreenshot stays as it was set.
        if (!Nativelib.nativeReadPixels(bufi.array(), screenWidth, screenHeight)) {
        	bufi.clear();
        } else {
        	synthesisPicture(bufi, screenWidth, screenHeight);
        	
        	if(mScreenshotCallback != null){
        		mScreenshotCallback.onCapture();
        		bufi.clear();
        	} else {
        		bufi.clear();
        	}
        	
        }
    }
    
    private void synthesisPicture(IntBuffer bufi, int screenWidth, int screenHeight){
    	LogWrapper.d(TAG, "synthesisPicture");

    	if (mScreenshot != null) {
    		
    		// In portrait the screenshot is rotated 90° before drawing, which swaps its width and
    		// height for the sizing below.
    		if(Util.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT){
    			Matrix matrix = new Matrix();
    	    	matrix.postRotate(90f);
    	    	mScreenshot = Bitmap.createBitmap(mScreenshot, 0, 0, mScreenshot.getWidth(), mScreenshot.getHeight(), matrix, true);
    		}
    		
	    	Canvas canvas = new Canvas(mScreenshot);
	    
	    	try {
                LogWrapper.d(TAG, "create bitmap for gl view. ");
                
                int srcWidth = screenWidth;
                int srcHeight = screenHeight;
                int dstWidth = (int)mScreenshot.getWidth();
                int dstHeight = (int)mScreenshot.getHeight();
                int dstXorg = 0;
                int dstYorg = 0;

                // Crops the GL frame from its top-left corner to the screenshot's ratio, and
                // dstYorg/dstXorg only absorb rounding. Example: a 1080x1920 frame onto a
                // 1920x1080 screenshot gives srcHeight = 1080*1080/1920 = 607, and dstYorg = (1080
                // - 607*1920/1080)/2 ≈ 0.44, which becomes 0.
                if ( ( (float)srcWidth/(float)srcHeight ) < ( (float)dstWidth/(float)dstHeight ) ) {
                    // 背面アスペクト比のほうが大きい場合
                    srcHeight = (int)( (float)dstHeight*(float)srcWidth/(float)dstWidth );
                    dstYorg = (int)((dstHeight - (float)srcHeight*dstWidth/srcWidth)/2.0);
                    // The clamps keep the source rect inside the GL buffer and the origin
                    // non-negative.
                    if(srcHeight > screenHeight) srcHeight = screenHeight;
                    if(dstYorg < 0) dstYorg = 0;
                } else {
                    // 背面アスペクト比のほうが小さい場合
                    srcWidth = (int)( (float)dstWidth*(float)srcHeight/(float)dstHeight );
                    dstXorg = (int)((dstWidth - (float)srcWidth*dstHeight/srcHeight)/2.0);
                    if(srcWidth > screenWidth) srcWidth = screenWidth;
                    if(dstXorg < 0) dstXorg = 0;
                }
                Bitmap opengl = Bitmap.createBitmap(bufi.array(), screenWidth, screenHeight , Bitmap.Config.ARGB_8888);
                canvas.drawBitmap(opengl, new Rect(0, 0, srcWidth, srcHeight), new Rect(dstXorg, dstYorg, (dstXorg+dstWidth), (dstYorg+dstHeight)), null);
	            
	            opengl.recycle();
	    	} catch (OutOfMemoryError e) {
            }
	    	
	    	imageProcessing(mScreenshot);
    	}
    }
    
    private void imageProcessing(Bitmap screenshot) {
    	LogWrapper.d(TAG, "imageProcessing()");
        Bitmap savebitmap = null;
        // A null screenshot leaves mScreenshot unchanged.
        if(screenshot != null){
        	if (mLastOrientation == ROTATE_90 || mLastOrientation == ROTATE_180
    				|| mLastOrientation == ROTATE_270) {

        		final int width = screenshot.getWidth();
        		final int height = screenshot.getHeight();

        		Matrix matrix = new Matrix();
        		matrix.postRotate(mLastOrientation);
            
        		try {
        			savebitmap = Bitmap.createBitmap(screenshot, 0, 0, width,
        					height, matrix, true);
        		} catch (OutOfMemoryError e) {
        			// If the rotated copy cannot be allocated, the unrotated screenshot is stored
        			// instead.
        			savebitmap = screenshot;
        		}
        	} else {
        		savebitmap = screenshot;
        	}

        	mScreenshot = savebitmap;
        }
    }

}
