/*
 * Matches preview sizes and their ratios against three fixed aspect ratios (16:9, 5:3, 4:3), using
 * a tolerance of 0.005 throughout. getCameraParameterFilePath picks one parameter asset with
 * getcamera_param, copies it into internal storage and returns the result of
 * UtilFile.DataToInternalFile. The parameter lists and _camera_paramsize are indexed together, so
 * entry i of each list must belong to ratio i. The getOptimal* methods pick a supported Size,
 * either by nearest ratio and then nearest dimensions, or by the height rules for pictures and
 * previews.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo.camera;

import android.content.Context;
import android.hardware.Camera.Size;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

public class CameraUtil {
	
	private static final String TAG = "CameraUtil";

    /*
     * Camera parameter files, one per supported aspect ratio
     */
    public static final String[] _camera_paramlist = { "camera_param/camera_para_regza.dat",
            "camera_param/camera_para_htc.dat",
            "camera_param/camera_para.dat",};
    
    /**
     * Same ratio order as _camera_paramlist and _camera_paramsize (16:9, 5:3, 4:3); used when
     * landscapeFlag is false.
     */
    public static final String[] _camera_param_rotate_list = {"camera_param/camera_para_16_9_r.dat",
    	"camera_param/camera_para_5_3_r.dat",
    	"camera_param/camera_para_4_3_r.dat", };
    /*
     * Supported aspect ratios of the camera parameters
     */
    public static final int[][] _camera_paramsize = { { 16, 9 }, { 5, 3 }, { 4, 3 } };

    /*
     * Get camera paramater file name(Preview support size)
     */
    public static String getCameraParameterFilePath(Context context, int preview_width,
            int preview_height, boolean landscapeFlag) throws Exception {

       	String param_file;
       	// Both branches use the same ratio index, so only the list chosen by orientation differs.
       	if(landscapeFlag == true){
           	param_file = CameraUtil.getcamera_param(preview_width, preview_height, _camera_paramlist);
       	} else {
       		param_file = CameraUtil.getcamera_param(preview_width, preview_height, _camera_param_rotate_list);
       	}
        InputStream camePara = UtilFile.AssetToData(context, param_file);

        // The copy keeps the asset's base name under "camera/", for example
        // "camera/camera_para.dat".
        String file_nm = "camera/" + new File(param_file).getName();

        LogWrapper.d(TAG, file_nm);

        LogWrapper.d(TAG, "CI" + param_file);

        byte[] file_data_param = UtilFile.getBytes(camePara);

        String cameraParam = UtilFile.DataToInternalFile(context, file_nm, file_data_param);

        return cameraParam;
    }

    /*
     * Select and acquire camera paramater according to Preview size
     */
    public static String getcamera_param(int width, int height, String[] camera_paramlist) {
        LogWrapper.d(TAG, "param width:" + width + "  h " + height);

        LogWrapper.d(TAG, "  getcamera_param()-----");

        float cmpaspect;
        // The tolerance starts at 0.005 and narrows to the best difference so far. Because the
        // test is >=, a tie goes to the later index. Example: 800x480 gives 1.6667, which matches
        // 5:3 exactly, so the index is 1.
        float aspectdiff = 0.005f;
        int index = -1;

        // A zero height gives Infinity or NaN here, so no ratio matches and the fallback below
        // applies.
        float aspect = (float) width / (float) height;

        LogWrapper.d(TAG, "aspect = " + aspect);

        for (int i = 0; i < _camera_paramsize.length; i++) {
            cmpaspect = aspect - (float) _camera_paramsize[i][0] / (float) _camera_paramsize[i][1];

            cmpaspect = Math.abs(cmpaspect);

            if (aspectdiff >= cmpaspect) {
                aspectdiff = cmpaspect;
                index = i;
            }
        }

        // No ratio was within 0.005, so the last entry (4:3) is used. Example: 720x480 gives 1.5,
        // which is 0.167 or more from every ratio, so the index is 2.
        if (index == -1) {
            index = _camera_paramsize.length - 1;
        }

        LogWrapper.d(TAG, "hit index = " + index);

        return camera_paramlist[index];
    }

    public static Size getOptimalPreviewSize(List<Size> sizes, int width, int height) {
        
    	// The nearest ratio is always chosen here, however far off it is, and the tolerance only
    	// applies in the overload below.
    	final float aspectRate = getOptumalAspectRate(width, height);
    	
    	Size optimalSize = getOptimalPreviewSize(sizes, width, height, aspectRate);
    	
    	// Falls back to each known ratio in order (16:9, 5:3, 4:3) and keeps the first one that
    	// yields a size. The result stays null if none does.
    	if (optimalSize == null){
	        for (int i = 0; i < _camera_paramsize.length; i++) {
	            float camAspectRate = (float) _camera_paramsize[i][0]
	                    / (float) _camera_paramsize[i][1];
	            
	            optimalSize = getOptimalPreviewSize(sizes, width, height, camAspectRate);
	            
	            if(optimalSize != null){
	            	break;
	            }
	        }
    	}
    	return optimalSize;
    }

    /**
     * Skips sizes whose ratio is more than 0.005 from checkAspectRate. Among the rest it keeps the
     * smallest |dw|+|dh|, and on a tie the strict > keeps the earlier size. Returns null if no
     * size qualifies.
     */
    public static Size getOptimalPreviewSize(List<Size> sizes, int width, int height, float checkAspectRate) {
    	final float aspectdiff = 0.005f;
        Size optimalSize = null;
        int minDifferent = Integer.MAX_VALUE;
        
        for (Size size : sizes) {

            LogWrapper.d(TAG, "Size w:" + size.width + " h:" + size.height);

            float cmpaspect = (float) size.width / (float) size.height;
            cmpaspect = Math.abs(cmpaspect - checkAspectRate);

            if (aspectdiff < cmpaspect) {
                continue;
            }

            int widthDiff = Math.abs(width - size.width);
            int heightDiff = Math.abs(height - size.height);

            if (minDifferent > widthDiff + heightDiff) {
                minDifferent = widthDiff + heightDiff;
                optimalSize = size;
            }
        }

        return optimalSize;
    }

    private static float getOptumalAspectRate(int width, int height) {

        float aspect = (float) width / (float) height;

        LogWrapper.d(TAG, "aspect = " + aspect);

        // Starting at Float.MAX_VALUE means the first ratio is always taken. If the aspect is NaN,
        // every comparison is false and 0.0f is returned, so no size passes the later tolerance
        // test.
        float diff = Float.MAX_VALUE;
        float optumalAspect = 0.0f;

        for (int i = 0; i < _camera_paramsize.length; i++) {
            float camAspectRate = (float) _camera_paramsize[i][0]
                    / (float) _camera_paramsize[i][1];

            if (Math.abs(aspect - camAspectRate) < diff) {
                diff = Math.abs(aspect - camAspectRate);
                optumalAspect = camAspectRate;
            }
        }

        return optumalAspect;
    }

    public static Size getOptimalPictureSize(List<Size> sizes, int pictureWidth,
            int pictureHeight) {

        // Always puts the long side first, so portrait 720x1280 and landscape 1280x720 both target
        // ratio 1.7778.
        int targetWidth = Math.max(pictureWidth, pictureHeight);
        int targetHeight = Math.min(pictureWidth, pictureHeight);
        
        final double ASPECT_TOLERANCE = 0.005;
        double targetRatio = (double) targetWidth / targetHeight; 
        if (sizes == null) return null;

        Size optimalSize = null;
        int minDiffHeight = Integer.MAX_VALUE;

        for (Size size : sizes) {
            LogWrapper.d(TAG, "SupportedPictureSize : w = " + size.width + ", h = " + size.height);
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // Keeps the smallest height that is at least the target. Example: with target 720 and
            // heights 1080 and 720, 720 wins (difference 0). Sizes shorter than the target are
            // never chosen, so the result can be null.
            if (size.height - targetHeight >= 0 && size.height - targetHeight < minDiffHeight) {
                optimalSize = size;
                minDiffHeight = size.height - targetHeight;
            }
        }
        
        return optimalSize;
    }

    public static Size getOptimalPreviewSize(List<Size> sizes, int targetWidth, int targetHeight, int displayWidth,
            int displayHeight) {
        Size optimalSize = null;
        int maxDiffHeight;

        maxDiffHeight = Integer.MIN_VALUE;

        final double ASPECT_TOLERANCE = 0.005;
        
        // The display's shorter side caps the height, while the ratio below comes from
        // targetWidth/targetHeight exactly as passed.
        int targetWidthTemp = Math.max(displayWidth, displayHeight);
        int targetHeightTemp = Math.min(displayWidth, displayHeight);
        
        LogWrapper.d(TAG, "Surefaceview target size : w = " + targetWidthTemp
                + ", h =" + targetHeightTemp );
        
        double targetRatio = (double) targetWidth / targetHeight;

        if (sizes == null) {
            return null;
        }
        
        for (Size size : sizes) {
            LogWrapper.d(TAG, "SupportedPreviewSize : w = " + size.width + ", h = " + size.height);
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            // Keeps the tallest height that does not exceed the display's short side.
            // maxDiffHeight starts at MIN_VALUE, so the first fitting size is always taken.
            // Example: on a 1920x1080 display, heights 720 and 1080 give differences -360 and 0,
            // so 1080 wins.
            if (size.height - targetHeightTemp <= 0 && maxDiffHeight < size.height - targetHeightTemp) {
                optimalSize = size;
                maxDiffHeight = size.height - targetHeightTemp;
            }
        }

        // This fallback ignores the ratio and takes the size with the smallest |dw|+|dh| against
        // the target.
        if (optimalSize == null) {
            LogWrapper.i(TAG,"Not supported 4:3 preview.");

            int minDiff = Integer.MAX_VALUE;
            optimalSize = sizes.get(0);
            for (Size size : sizes) {
				final int diff = Math.abs(targetWidth - size.width) + Math.abs(targetHeight - size.height);
				if (minDiff > diff) {
					optimalSize = size;
					minDiff = diff;
				}
            }
        }

        return optimalSize;

    }

}
