/*
 * Each pass builds a screen from the intent the previous one started, shows it, then waits for the
 * next started intent; the chain ends when a screen starts nothing. device must run before the
 * first screen is built, and the server is stopped whatever happens. show prints what print finds
 * on its depth-first walk of the visible view tree and writes one numbered image per screen.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import server.WalkServer;

/**
 * The app's start, as a tap on its icon: starts the replacement server, launches the manifest's
 * launcher activity under Robolectric and follows each screen it hands over to. For each screen it
 * prints the activity, its title and visible texts, and saves a PNG under target/screens/.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        WalkServer server = WalkServer.start();
        device();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // n numbers the screens in order and names their PNG files; the loop ends once a
            // screen has started nothing.
            for (int n = 1; intent != null; n++) {
                Class<? extends Activity> cls =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup runs create, start and resume and makes the activity visible before it is
                // shown.
                Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
                show(screen, n);
                intent = null;
                // The screen hands over on its own (a timer) or waits for the user.
                for (int wait = 0; wait < 100 && intent == null && !screen.isFinishing(); wait++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                    intent = shadowOf(screen).getNextStartedActivity();
                }
                // If the screen was already finishing after setup, the loop never ran, so an
                // activity it started is read here.
                if (intent == null) {
                    intent = shadowOf(screen).getNextStartedActivity();
                }
            }
        } finally {
            // Stops the server even when a screen throws.
            server.stop();
        }
    }

    /**
     * The device the app runs on: mounted storage with the disk's free space, GPS on, an
     * accelerometer, a magnetic sensor, a back camera with a 60 degree lens, and a media player
     * that plays any sound, for a second.
     */
    public static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File dir : new File[] {Environment.getExternalStorageDirectory(), Environment.getDataDirectory()}) {
            // Free space of the working directory's disk, in 4096-byte blocks: 40 GB usable gives
            // 9,765,625 blocks.
            long blocks = new File(".").getUsableSpace() / 4096;
            // The same count is given as total, free and available blocks, so each directory reads
            // as empty storage the size of the disk's free space.
            ShadowStatFs.registerStats(dir, (int) Math.min(blocks, Integer.MAX_VALUE), (int) blocks, (int) blocks);
        }
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The view angles are set through an opened camera's parameters, and the camera is
        // released afterwards rather than left open.
        Camera camera = Camera.open(0);
        Camera.Parameters lens = camera.getParameters();
        lens.set("horizontal-view-angle", "60");
        lens.set("vertical-view-angle", "45");
        camera.setParameters(lens);
        camera.release();
        // Every media source reports a length of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    public static void show(Activity screen, int n) throws Exception {
        // Runs pending main looper work first, so layout and posted updates appear in the printout
        // and the image.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getName());
        TextView title = screen.findViewById(R.id.customtitle);
        System.out.println("title: " + (title != null ? title.getText() : screen.getTitle()));
        print(root);
        // The bitmap takes the decor view's laid-out size; a screen with zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png");
        // Creates target/screens/ if missing; a file from an earlier run with the same number and
        // class is overwritten.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so none of its children is printed.
        if (!view.isShown()) {
            return;
        }
        // Empty text views are skipped; a web view is printed as the last URL it loaded.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("  page " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        // Children are visited in child order, depth first, so each view prints before its
        // descendants.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
