package jp.co.jaltavik.bizar.walkar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.photo.camera.CameraHolder;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import server.WalkServer;
import start.AppStart;

/**
 * Runs the app's screens under Robolectric against the replacement server, started in-process for
 * each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected WalkServer server;

    @Before
    public void startServer() throws Exception {
        // The database factory keeps its helpers in static fields; each test has a new app.
        for (String name : new String[] {"masterHolder", "localHolder"}) {
            Field f = DatabaseFactory.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // So does the camera holder, with the previous test's camera.
        ReflectionHelpers.setStaticField(CameraHolder.class, "sHolder", null);
        // Runs after the static fields are cleared, so it acts on the reset factory.
        DatabaseFactory.getInstance().setContext(RuntimeEnvironment.getApplication());
        // The language that the splash stores on every start.
        CheckLocale.setAppLanguage(RuntimeEnvironment.getApplication(), "ja");
        AppStart.device();
        // Started last, after the app's stored state is reset; stopServer skips stopping when an
        // earlier step threw and left this null.
        server = WalkServer.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The server's point balance of the user that the app holds. */
    protected Integer balance() {
        // A null result means the server holds no balance under the id the app stored.
        return server.users().get(new EnvironmentDataHelper().getEndUserId());
    }

    /** Runs the main looper, letting tasks and timers finish, until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 200 rounds of 50 ms, about 10 s, without failing; callers assert
        // afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs what the last check left queued, even when the condition held at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until no task is running in the background and nothing is queued. */
    protected static void settle() throws InterruptedException {
        // AsyncTask's shared pool is a ThreadPoolExecutor, so its active count and queue show the
        // background work.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // At most 400 rounds of 25 ms, about 10 s; it returns quietly when the work never settles.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after the idle, because finished tasks post their results back to the main
            // looper.
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(25);
        }
    }

    /** Waits for the screen that the given one starts, and opens it. */
    protected static Activity next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        // The lambda keeps the intent it sees, since getNextStartedActivity takes it off the list
        // and a second call returns a later one or null.
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), started[0]);
        return open(started[0]);
    }

    protected static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the screen through create, start and resume, as a launch would.
        Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The app's start: the manifest's launcher activity. */
    protected static Activity launch() throws Exception {
        // getLaunchIntentForPackage returns null when the manifest has no launcher activity, and
        // open then throws.
        return open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** A new user's first start: terms → Agree (the server hands out the user id) → tutorial → OK → Top. */
    protected static Activity firstStart() throws Exception {
        Activity terms = next(launch());
        tap(terms, R.id.ok_button);
        Activity tutorial = next(terms);
        tap(tutorial, R.id.ok_button);
        return next(tutorial);
    }

    protected static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + id, view);
        // performClick only runs the listener; the idle then runs what the listener posted.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for an alert that is not a progress dialog. */
    protected static AlertDialog dialog() throws InterruptedException {
        idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Progress dialogs are AlertDialog subclasses shown during server calls, so they are
            // skipped to wait for the dialog that follows.
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera preview's surface is ready, as the device makes it when the screen shows. */
    static void surfaceReady(Activity camera, int surfaceId) {
        SurfaceView view = camera.findViewById(surfaceId);
        SurfaceHolder fake = view.getHolder();
        // A real surface for the app's camera; the proxy hands it out in place of the shadow
        // holder's.
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getSurface": return surface;
                        // 320×470 matches the size given to surfaceChanged below.
                        case "getSurfaceFrame": return new Rect(0, 0, 320, 470);
                        // Every other call goes to the view's own holder, so callback registration
                        // still lands there.
                        default: return method.invoke(fake, args);
                    }
                });
        // Only callbacks the screen has already added are called, so this must come after the
        // screen is set up.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 320, 470);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the text view with the id under the root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps the shown view with the given text. */
    protected static void tapText(Activity screen, String text) {
        View view = withText(screen.getWindow().getDecorView(), text);
        assertNotNull("no view with text " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View view, String text) {
        // Exact match on the whole text; the first match in depth-first order wins, and visibility
        // is not checked.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
