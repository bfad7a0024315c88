package arnative;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import jp.co.jaltavik.bizar.walkar.utility.jni.Nativelib;

/**
 * ARNative stand-in: the app's native AR library (marker tracking, GL drawing, camera frame
 * conversion), which can't be had. A Robolectric shadow of Nativelib that keeps the markers the app
 * enables and the marker now in front of the camera, which the device side sets with
 * {@link #showMarker} and {@link #hideMarker}. The marker queries answer from those; camera frames
 * are converted from NV21 for real; a movie plays once its frame files are set; read pixels are
 * transparent; drawing only records what the last frame drew ({@link #drawn}).
 * It decrypts nothing: the replacement server serves plain media.
 */
@Implements(Nativelib.class)
public class ShadowNativelib {

    /** Ids handed out to pattern markers start here. */
    private static final int FIRST_PATTERN_ID = 100;

    /** The marker codes the app has enabled. */
    private static final Set<Integer> enabled = new HashSet<>();
    /** Pattern files the app has loaded, with the ids given to them. */
    private static final Map<String, Integer> patterns = new HashMap<>();
    /** The marker in front of the camera, -1 for none. */
    private static int visible = -1;
    /** The frame files of the movies the app has set, by marker. */
    private static final Map<Integer, String[]> movies = new HashMap<>();
    /** What the last frame drew, e.g. "pic1 21" or "billboard 22 frame 3". */
    private static String drawn = "";

    /** Device side: a marker with this code (an ID-marker number or a pattern's id) is in view. */
    public static void showMarker(int code) {
        visible = code;
    }

    /** Device side: no marker is in view. */
    public static void hideMarker() {
        visible = -1;
    }

    /** Device side: what the last frame drew on the marker. */
    public static String drawn() {
        return drawn;
    }

    @Resetter
    public static void reset() {
        enabled.clear();
        patterns.clear();
        movies.clear();
        visible = -1;
        drawn = "";
    }

    @Implementation
    protected static void __staticInitializer__() {
        // The native library is not loaded.
    }

    @Implementation
    protected static boolean nativeInitialise(int screenWidth, int screenHeight, String path, int model, int mode) {
        enabled.clear();
        patterns.clear();
        return true;
    }

    @Implementation
    protected static boolean nativeCleanup() {
        enabled.clear();
        patterns.clear();
        movies.clear();
        return true;
    }

    @Implementation
    protected static int nativeLoadPatt(String filename, int width, int type) {
        if (filename == null || !new File(filename).isFile()) {
            return -1;
        }
        Integer id = patterns.get(filename);
        if (id == null) {
            id = FIRST_PATTERN_ID + patterns.size();
            patterns.put(filename, id);
        }
        enabled.add(id);
        return id;
    }

    @Implementation
    protected static int nativeEnableMarkerId(int id, int width, int type) {
        enabled.add(id);
        return id;
    }

    @Implementation
    protected static int nativeGetHighestMarker(boolean b) {
        return visible;
    }

    /** The registered marker in view; -2 for a marker in view that is not registered, -1 for none. */
    @Implementation
    protected static int nativeGetMarker() {
        if (visible < 0) {
            return -1;
        }
        return enabled.contains(visible) ? visible : -2;
    }

    @Implementation
    protected static int nativeGetDetectedMarkerId() {
        return visible;
    }

    /** NV21 to ARGB, without rotation; a frame that is too short is grey. */
    @Implementation
    protected static void decodeYUV420SP(int[] rgb, byte[] yuv, int width, int height, int rotation) {
        int frame = width * height;
        if (yuv == null || yuv.length < frame * 3 / 2) {
            java.util.Arrays.fill(rgb, 0xFF808080);
            return;
        }
        for (int j = 0; j < height; j++) {
            int uv = frame + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (0xFF & yuv[j * width + i]) - 16);
                if ((i & 1) == 0) {
                    v = (0xFF & yuv[uv++]) - 128;
                    u = (0xFF & yuv[uv++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                rgb[j * width + i] = 0xFF000000 | ((r << 6) & 0xFF0000) | ((g >> 2) & 0xFF00) | ((b >> 10) & 0xFF);
            }
        }
    }

    private static int clamp(int c) {
        return Math.max(0, Math.min(262143, c));
    }

    /** The drawn AR layer: transparent. */
    @Implementation
    protected static boolean nativeReadPixels(int[] pixels, int width, int height) {
        java.util.Arrays.fill(pixels, 0);
        return true;
    }

    /** A movie plays once every frame file that was set for it is there. */
    @Implementation
    protected static boolean nativeIsPlayMovie(int index) {
        String[] frames = movies.get(index);
        if (frames == null || frames.length == 0) {
            return false;
        }
        for (String frame : frames) {
            if (frame == null || !new File(frame).isFile()) {
                return false;
            }
        }
        return true;
    }

    @Implementation
    protected static void nativeAcceptVideoImage(byte[] frame, int orientation) {
    }

    @Implementation
    protected static void nativeSurfaceCreated() {
    }

    @Implementation
    protected static void nativeSurfaceChanged(int width, int height) {
    }

    @Implementation
    protected static void nativeDrawFirstStep() {
    }

    @Implementation
    protected static void nativeDrawPic1(int index) {
        drawn = "pic1 " + index;
    }

    @Implementation
    protected static void nativeDrawBillBoardMovie(int index, int frame, int orientation) {
        drawn = "billboard " + index + " frame " + frame;
    }

    @Implementation
    protected static boolean nativeSetPic1(int index, int w, String filename, int transparent) {
        return true;
    }

    @Implementation
    protected static void nativeSetPic1Offset(int index, int x, int y, int w) {
    }

    @Implementation
    protected static boolean nativePic1Refresh(int index) {
        return true;
    }

    /** A movie of the given number of frames for the marker. */
    @Implementation
    protected static boolean nativeSetMovie(int index, int frames, int width, int height, int maxFrame) {
        movies.put(index, new String[frames]);
        return true;
    }

    @Implementation
    protected static boolean nativeSetMoviePath(int index, int frame, String path) {
        String[] frames = movies.get(index);
        if (frames == null || frame < 0 || frame >= frames.length) {
            return false;
        }
        frames[frame] = path;
        return true;
    }

    @Implementation
    protected static void nativeSetScale(int index, int magnification) {
    }

    @Implementation
    protected static void nativeSetOffset(int index, int x, int y, int z, int w) {
    }

    @Implementation
    protected static boolean nativeMoviesRefresh(int index) {
        return true;
    }

    @Implementation
    protected static boolean nativeUnLoadModel(int index) {
        movies.remove(index);
        return true;
    }

    @Implementation
    protected static boolean nativeCleanMatrix(int index) {
        return true;
    }
}
