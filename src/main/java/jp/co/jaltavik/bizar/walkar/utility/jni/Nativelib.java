/*
 * Declares the Java side of a native AR library: every method is a static native whose body is
 * supplied by the library loaded when the class is first initialised. The class has no instances
 * and no mutable fields, so any state kept between calls lives outside Java. The int constants are
 * the only Java values it defines.
 */
package jp.co.jaltavik.bizar.walkar.utility.jni;

/**
 * JNI bindings to the native AR library.
 */
public class Nativelib {

    /****************************************************************************
     * Global Variables
     ****************************************************************************/
    public static final int FLOAT_MULTIPLY = 1000;
    /**
     * DETECT_LANDSCAPE and DETECT_PORTRAIT are compile-time constants, so callers inline their
     * values. Changing them here does not update already compiled callers.
     */
    public static final int DETECT_LANDSCAPE = 0;
    public static final int DETECT_PORTRAIT = 1;

    // load library of AR
    static {
        // Runs once, before any native method can be called. If the library cannot be found or
        // linked, loadLibrary throws UnsatisfiedLinkError and class initialisation fails. Later
        // uses of the class then throw NoClassDefFoundError.
        System.loadLibrary("ARNative");
    }

    /****************************************************************************
     * JNI Methods
     ****************************************************************************/
    public static native boolean nativeInitialise(int screenWidth,
                                                  int screenHeight, String path, int model_3DIndex,
                                                  int detectionModeIndex);

    /**
     * Each native is bound by JNI through the package, class and method name, unless the library
     * registers it explicitly. Renaming or moving any of these without changing the native side
     * makes that call throw UnsatisfiedLinkError the first time it runs.
     */
    public static native boolean nativeCleanup();

    public static native void nativeSurfaceCreated();

    public static native void nativeSurfaceChanged(int width, int height);

    public static native boolean nativeUnLoadModel(int index);

    public static native boolean nativeCleanPatt(int index);

    public static native boolean nativeCleanMatrix(int index);

    public static native int nativeLoadPatt(String filename, int index,
                                            int reverse);

    public static native boolean nativeSetPic1(int index, int w, String filename,
                                               int transparent);

    public static native boolean nativePic1Refresh(int index);

    public static native void nativeDrawFirstStep2D(int screenWidth,
                                                    int screenHeight);

    public static native void nativeDrawPic1(int index);

    public static native boolean nativeSetMovie(int index, int w, int h,
                                                int type, int transparent);

    public static native boolean nativeSetMoviePath(int index, int movieType,
                                                    String movieName);

    public static native boolean nativeMoviesRefresh(int index);

    public static native void nativeDrawFirstStep();

    public static native void nativeSetOffset(int index, int x, int y, int z,
                                              int w);

    public static native void nativeSetPic1Offset(int index, int x, int y, int w);

    public static native void nativeSetScale(int index, int magnification);

    public static native void nativeDrawBillBoardMovie(int index, int contentType,
                                                       int billBoardOption);

    public static native int nativeGetMarker();

    public static native int nativeGetHighestMarker(boolean b);

    public static native void nativeDrawFrame();

    public static native int nativeEnableMarkerId(int i1, int i2, int i3);

    public static native int nativeGetDetectedMarkerId();

    /**
     * The method returns void, so any output can only come back through the passed arrays. Java
     * arrays are handed to native code by reference, so the caller must allocate rgb before the
     * call.
     */
    public static native void decodeYUV420SP(int[] rgb, byte[] yuv420sp,
                                             int width, int height, int rotation);

    public static native boolean nativeReadPixels(int[] pixels, int width,
                                                  int height);

    public static native void nativeAcceptVideoImage(byte[] fdata,
                                                     int imageSize);

    public static native boolean nativeIsPlayMovie(int index);

    public static native boolean nativeIsVisibleModel(int index);

    public static native void nativeSetPic1Orientation(int index);

    public static native String arSSLDecAes128CBC(String IP_key, String IP_iv);
    public static native String arSSLDecAes128CBCOtherDir(String IP_key, String IP_data, String IP_iv);
}
