/*
 * Tests the AR photo and photo frame screens from Top through camera, capture, save and share. The
 * helpers build on each other. camera opens a screen from Top, runs the preview surface callbacks
 * and settles. arPhoto adds a location fix. showMarker feeds a marker frame twice. drawFrame
 * drives the GL renderer by hand. The frame tests move between frames with slideEnds and read the
 * state with position. They then merge a known white shot and compare pixels with near.
 */
package jp.co.jaltavik.bizar.walkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import arnative.ShadowNativelib;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.map.MapWebViewActivity;
import jp.co.jaltavik.bizar.walkar.ui.photo.ArDrawActivity;
import jp.co.jaltavik.bizar.walkar.ui.photo.CaptuerPhotoFrameActivity;
import jp.co.jaltavik.bizar.walkar.ui.photo.CaptureActivity;
import jp.co.jaltavik.bizar.walkar.ui.photo.PhotoFrameActivity;
import jp.co.jaltavik.bizar.walkar.ui.photo.PhotoFrameListActivity;

/**
 * Native graphics mode makes Bitmap compress, decode and getPixel work on real pixels, which the
 * frame-merge test reads back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends AppTest {

    /** Top's button opens the camera screen, whose preview surface becomes ready. */
    static Activity camera(int button, Class<?> screen, int surface) throws Exception {
        // Top comes from StampTest.top, which the stamp tests also use.
        Activity top = StampTest.top();
        tap(top, button);
        Activity camera = next(top);
        assertEquals(screen, camera.getClass());
        // The surface callbacks run here as the device would run them when the preview appears,
        // and settle waits until no background task or queued message is left.
        surfaceReady(camera, surface);
        settle();
        return camera;
    }

    /** Top → AR photo: the code reader, with its camera surface ready and the device located. */
    static Activity arPhoto() throws Exception {
        Activity draw = camera(R.id.ib_ar_photo, ArDrawActivity.class, R.id.camera_preview);
        // The code reader needs a position as well. ArWalkTest.locate gives it LAT and LON.
        ArWalkTest.locate(ArWalkTest.LAT, ArWalkTest.LON);
        return draw;
    }

    /** The marker is held in front of the camera: the lookup, then the frame that shows it. */
    static void showMarker(Activity draw, int marker) throws Exception {
        // The first frame starts the marker's lookup, and settle lets it and its download finish.
        // The second frame is the one that shows the content.
        StampTest.frame(draw, marker);
        settle();
        StampTest.frame(draw, marker);
        settle();
    }

    /** The GL thread's surface and one drawn frame. */
    static GLSurfaceView.Renderer drawFrame(Activity draw) {
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) ((ArDrawActivity) draw).getRenderer();
        // No GL thread runs here, so the renderer's callbacks are called in GL order with a null
        // GL object. The order is created, then changed to the 320×470 size that surfaceReady
        // reports, then one drawn frame.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 470);
        renderer.onDrawFrame(null);
        return renderer;
    }

    @Test
    public void markerContentIsDownloadedAndDrawnWithItsWebLinkAndMap() throws Exception {
        Activity draw = arPhoto();
        // The shutter stays hidden until a marker's content is shown.
        assertEquals(View.GONE, draw.findViewById(R.id.buttonShutter).getVisibility());
        showMarker(draw, 21);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.buttonShutter).getVisibility());
        // Showing marker 21 leaves the content's image under the app's files directory at this
        // path.
        assertTrue(new File(draw.getFilesDir(), "contents/AC5/data/ac5_pic.png").isFile());
        drawFrame(draw);
        // The drawn frame must have reached the native layer with this content and marker.
        assertEquals("pic1 21", ShadowNativelib.drawn());

        tap(draw, R.id.buttonWeb);
        // The web button first asks for confirmation. Only the positive button starts the intent
        // that carries the content's link.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://town.example.org/lantern", shadowOf(draw).getNextStartedActivity().getDataString());

        tap(draw, R.id.buttonMap);
        Activity map = next(draw);
        assertEquals(MapWebViewActivity.class, map.getClass());
        assertEquals(map.getString(R.string.title_activity_ar_contents_map), text(map, R.id.customtitle));
        // The map screen needs a location of its own, so one is given again after it opens.
        ArWalkTest.locate(ArWalkTest.LAT, ArWalkTest.LON);
        String url = shadowOf((android.webkit.WebView) map.findViewById(R.id.webView)).getLastLoadedUrl();
        // The URL that the map's WebView last loaded is fetched from the server, and the page must
        // describe marker 21 with its distance.
        assertTrue(url, SpotTest.fetch(url).contains("Temple lantern, marker 21, 29 m"));
    }

    @Test
    public void billboardMoviePlaysItsFramesWithItsSound() throws Exception {
        Activity draw = arPhoto();
        showMarker(draw, 22);
        // This content has no web link, so its button stays hidden.
        assertEquals(View.GONE, draw.findViewById(R.id.buttonWeb).getVisibility());
        GLSurfaceView.Renderer renderer = drawFrame(draw);
        assertEquals("billboard 22 frame 0", ShadowNativelib.drawn());
        // Half a second of main-looper time moves the movie from frame 0 to frame 2 on the next
        // draw. Without idleFor the same frame would be drawn again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        renderer.onDrawFrame(null);
        assertEquals("billboard 22 frame 2", ShadowNativelib.drawn());
    }

    @Test
    public void shutterSavesThePhotoToTheGalleryAndShareSendsIt() throws Exception {
        Activity draw = arPhoto();
        showMarker(draw, 21);
        GLSurfaceView.Renderer renderer = drawFrame(draw);
        // The shutter starts autofocus, and the shadow camera completes it with success.
        tap(draw, R.id.buttonShutter);
        Camera camera = ReflectionHelpers.getField(draw, "mCameraDevice");
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // A marker frame and a draw follow the focus. settle then lets the saving finish before
        // the capture screen is read.
        StampTest.frame(draw, 21);
        renderer.onDrawFrame(null);
        settle();

        Activity capture = next(draw);
        assertEquals(CaptureActivity.class, capture.getClass());
        // Exactly one JPEG must be in DCIM/WalkAR on external storage.
        String[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/WalkAR").list((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(((ImageView) capture.findViewById(R.id.backImage)).getDrawable() != null);
        ContentResolver resolver = capture.getContentResolver();
        // The photo is also registered with the media store, as the first insert into the external
        // images table.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(resolver).getInsertStatements().get(0).getUri());

        tapText(capture, capture.getString(R.string.button_title_share));
        Intent share = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("The lantern of East Temple", share.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream is the saved file, because its URI ends with that file's name.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(saved[0]));
        tapText(capture, capture.getString(R.string.button_text_top));
        assertEquals(TopActivity.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownMarkerEndsInTheErrorDialog() throws Exception {
        Activity draw = arPhoto();
        // Marker 99 has no content, so the lookup ends in the parse-error dialog and the shutter
        // stays hidden.
        StampTest.frame(draw, 99);
        settle();
        assertEquals(draw.getString(R.string.alert_dialog_message_parse_error), message(dialog()));
        assertEquals(View.GONE, draw.findViewById(R.id.buttonShutter).getVisibility());
    }

    @Test
    public void contentOutsideItsRangeIsRefused() throws Exception {
        Activity draw = arPhoto();
        // Marker 23's content is refused from the located position. The dialog's title and message
        // are both checked.
        StampTest.frame(draw, 23);
        settle();
        AlertDialog refused = dialog();
        assertEquals(draw.getString(R.string.alert_dialog_message_out_of_range), message(refused));
        assertEquals(draw.getString(R.string.alert_dialog_title_out_of_range), shadowOf(refused).getTitle().toString());
    }

    /** Top → photo frame: the frame screen over the camera. */
    static Activity photoFrames() throws Exception {
        // The frame screen uses a different preview surface id from the AR screen.
        return camera(R.id.ib_photo, PhotoFrameActivity.class, R.id.cameraSurfaceview);
    }

    /** The slide to another frame runs to its end, as the screen draws it. */
    static void slideEnds(ViewFlipper flipper) {
        // The out-animation is driven by hand. One transformation at the current time starts it,
        // and one at start plus its duration ends it, as a drawn screen would. The looper is then
        // idled so work posted at its end runs.
        Animation out = flipper.getOutAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        out.getTransformation(now, new Transformation());
        out.getTransformation(now + out.getDuration(), new Transformation());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The frame's selected index and the visibility of both arrows. */
    static String position(Activity frames) {
        // Example: "1 <>" is index 1 with both arrows shown, and "0 ->" is the first frame with
        // only the right arrow shown.
        return ReflectionHelpers.getField(frames, "mSelectFrameIndex") + " "
                + (frames.findViewById(R.id.leftarrawimage).getVisibility() == View.VISIBLE ? "<" : "-")
                + (frames.findViewById(R.id.rightarrawimage).getVisibility() == View.VISIBLE ? ">" : "-");
    }

    @Test
    public void chosenFrameIsMergedIntoThePhotoSavedAndShared() throws Exception {
        Activity frames = photoFrames();
        ViewFlipper flipper = frames.findViewById(R.id.flameflipper);
        assertEquals("0 ->", position(frames));
        tap(frames, R.id.rightarrawimage);
        // The classes are compared because loadAnimation builds a new object on every call.
        assertEquals(AnimationUtils.loadAnimation(frames, R.anim.in_from_right).getClass(), flipper.getInAnimation().getClass());
        slideEnds(flipper);
        assertEquals("1 <>", position(frames));
        long t = android.os.SystemClock.uptimeMillis();
        // A drag from x 100 to x 300 over 40 ms, at the same height, swipes back to the previous
        // frame.
        frames.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        frames.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
        frames.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 200, 0));
        slideEnds(flipper);
        assertEquals("0 ->", position(frames));

        tapText(frames, frames.getString(R.string.title_activity_photo_frame_list));
        Activity list = next(frames);
        assertEquals(PhotoFrameListActivity.class, list.getClass());
        ListView rows = list.findViewById(android.R.id.list);
        // Row 2 is the third frame, and choosing it finishes the list.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        assertTrue(list.isFinishing());
        // The list's result is delivered by hand in the system's order of pause, result and
        // resume. settle then lets the screen show the chosen frame.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(frames);
        shadowOf(frames).receiveResult(new Intent(frames, PhotoFrameListActivity.class),
                shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(frames);
        settle();
        // Index 2 is the last of the three frames, so the right arrow is hidden.
        assertEquals("2 <-", position(frames));

        tapText(frames, "Shutter");
        Camera camera = ReflectionHelpers.getField(frames, "mCameraDevice");
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // A plain white 640×480 JPEG is passed to the picture callback the camera recorded, so the
        // merged photo has known pixels.
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFFFFFFFF);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        Camera.PictureCallback taken = ReflectionHelpers.getField(camera, "mJpegCallback");
        taken.onPictureTaken(jpeg.toByteArray(), camera);

        Activity merged = next(frames);
        assertEquals(CaptuerPhotoFrameActivity.class, merged.getClass());
        // The screen gets window focus, and settle lets the merge and save finish before the file
        // is read.
        merged.onWindowFocusChanged(true);
        settle();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/WalkAR").listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        byte[] file = java.nio.file.Files.readAllBytes(saved[0].toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(file, 0, file.length);
        // The pixel 5 px from the left at mid height must have the frame's colour, and the centre
        // must keep the white shot.
        int edge = photo.getPixel(5, photo.getHeight() / 2);
        int middle = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertTrue("green frame: " + Integer.toHexString(edge), near(edge, 0x2E7D32));
        assertTrue("white photo: " + Integer.toHexString(middle), near(middle, 0xFFFFFF));

        tapText(merged, merged.getString(R.string.button_title_share));
        Intent share = shadowOf(merged).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(saved[0].getName()));
        tapText(merged, merged.getString(R.string.button_text_top));
        assertEquals(TopActivity.class.getName(), shadowOf(merged).getNextStartedActivity().getComponent().getClassName());
    }

    /** The colour within the error of the JPEG. */
    private static boolean near(int color, int rgb) {
        // Each 8-bit channel must differ by at most 12: blue at shift 0, green at 8, red at 16.
        // Alpha in the top byte is ignored. Example: 0x102030 against 0x14222A differs by 4, 2 and
        // 6 and passes, while a 13 in any channel fails.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((color >> shift & 0xFF) - (rgb >> shift & 0xFF)) > 12) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void frameListShowsOnlyFramesWithinTheirDates() throws Exception {
        Activity frames = photoFrames();
        tapText(frames, frames.getString(R.string.title_activity_photo_frame_list));
        ListView rows = next(frames).findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            titles.add(text(rows.getAdapter().getView(i, null, rows), R.id.titleTextView));
        }
        // Only three frames pass their date check, and the list shows them in this order. Green is
        // index 2, the frame chosen in the merge test.
        assertEquals(List.of("Red frame", "Blue frame", "Green frame"), titles);
    }
}
