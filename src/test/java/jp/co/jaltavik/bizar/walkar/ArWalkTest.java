/*
 * Drives the AR walk screens end to end under Robolectric, from the top screen into the tabbed AR
 * view. The helpers share one order: open the AR tab, make its camera surface ready, feed a GPS
 * fix, then feed accelerometer and magnetometer readings so the screen settles on a heading. The
 * tag view is drawn onto an off-screen bitmap, and only then are tag positions read or tapped. The
 * tests then check which spots get tags, the popup and its links, the search menu, list and map
 * tabs, the destination compass, and point awards with their terms.
 */
package jp.co.jaltavik.bizar.walkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArWalkDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.PointDataHelper;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.AirTagListActivity;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.ArWalkActivity;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.ArWalkTabActivity;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.view.AirTagView;
import jp.co.jaltavik.bizar.walkar.ui.map.MapWebViewActivity;
import jp.co.jaltavik.bizar.walkar.ui.spot.SpotInfoTabActivity;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArWalkTest extends AppTest {

    /** The town centre, where the device stands. */
    static final double LAT = 35.7130, LON = 139.7960;

    /** Top → AR walk, with the device at the given place and its camera surface ready. */
    static Activity arWalk(double lat, double lon) throws Exception {
        // Starts from a freshly opened top screen; the overload below takes a top screen that a
        // caller has already prepared.
        return arWalk(open(new Intent(RuntimeEnvironment.getApplication(), TopActivity.class)), lat, lon);
    }

    static Activity arWalk(Activity top, double lat, double lon) throws Exception {
        tap(top, R.id.ib_ar);
        Activity tabs = next(top);
        assertEquals(ArWalkTabActivity.class, tabs.getClass());
        // The camera surface is made ready before the first fix arrives, so the location update
        // reaches a screen whose preview is already set up.
        surfaceReady(camera(tabs), R.id.camera_preview);
        locate(lat, lon);
        return tabs;
    }

    /** AR walk for a new user after the first start, at the latitude, the camera facing the bearing. */
    static Activity userCamera(double lat, double bearing) throws Exception {
        // Keeps LON and takes only the latitude, so tests can move the device north or south along
        // one meridian.
        Activity camera = camera(arWalk(firstStart(), lat, LON));
        face(bearing);
        return camera;
    }

    static Activity camera(Activity tabs) {
        // The AR tab host holds its screens as local activities, so the visible tab's activity is
        // whichever one the host's manager reports as current.
        return ((TabActivity) tabs).getLocalActivityManager().getCurrentActivity();
    }

    /** The device's GPS gives a position. */
    static void locate(double lat, double lon) throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The shadow location manager hands the fix to the app's registered listeners, and
        // settle() lets the resulting work finish before the caller checks anything.
        shadowOf(location).simulateLocation(here);
        settle();
    }

    /** The device held upright, its camera facing the given bearing (degrees from north). */
    static void face(double bearing) throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // Gravity along +y means the device is upright. The field's x and z parts turn with the
        // bearing while y stays at -40. At bearing 0 the field is {0, -40, -25}; at 235, sin is
        // about -0.819 and cos about -0.574, giving about {20.5, -40, 14.3}.
        double b = Math.toRadians(bearing);
        float[] field = {(float) (-25 * Math.sin(b)), -40, (float) (-25 * Math.cos(b))};
        // The app smooths each sensor, so the readings are given until they settle.
        for (int i = 0; i < 60; i++) {
            // Each round sends one accelerometer event and then one magnetometer event, so both
            // smoothed values move toward their targets together.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 9.81f, 0}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(field).build());
        }
        settle();
    }

    /** Draws the air tags as the screen does, and returns the tag view. */
    static AirTagView drawTags(Activity camera) {
        ViewGroup layout = camera.findViewById(R.id.camera_layuot);
        AirTagView tags = null;
        // The loop does not stop at the first match, so if the layout held several tag views the
        // last one would be kept.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof AirTagView) {
                tags = (AirTagView) layout.getChildAt(i);
            }
        }
        assertNotNull(tags);
        // A 320 by 420 bitmap stands in for the screen. Tag positions are read only after this
        // draw, so every test redraws after turning the device and before checking or tapping
        // tags.
        Bitmap screen = Bitmap.createBitmap(320, 420, Bitmap.Config.ARGB_8888);
        tags.draw(new Canvas(screen));
        return tags;
    }

    /** Taps the middle of a spot's tag. */
    static void tapTag(Activity camera, AirTagView tags, String spotId) throws Exception {
        Rect tag = tags.getTagPositin(spotId);
        assertNotNull("no tag for " + spotId, tag);
        // Only an ACTION_UP at the tag's centre is sent, with down time, event time and meta state
        // all 0, and it goes straight to the activity's onTouchEvent.
        camera.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, tag.centerX(), tag.centerY(), 0));
        settle();
    }

    /** The spot ids that the AR screen has tags for. */
    static java.util.Set<String> tagged(AirTagView tags, String... ids) {
        // A TreeSet drops duplicates, and set equality ignores order, so the result can be
        // compared with Set.of.
        java.util.Set<String> found = new java.util.TreeSet<>();
        for (String id : ids) {
            if (tags.getTagPositin(id) != null) {
                found.add(id);
            }
        }
        return found;
    }

    @Test
    public void spotsAroundAreTaggedAndPopupOpensDetail() throws Exception {
        Activity camera = userCamera(LAT, 0);
        assertEquals(ArWalkActivity.class, camera.getClass());
        AirTagView tags = drawTags(camera);
        // Facing north from the centre, only SP1, SP3 and SP5 are in view; the other ids either
        // fall outside the view or get no tag.
        assertEquals(java.util.Set.of("SP1", "SP3", "SP5"), tagged(tags, "SP1", "SP2", "SP3", "SP4", "SP5", "SP6", "SP7"));
        assertNotNull(((android.widget.ImageView) camera.findViewById(R.id.naviRaderImageView)).getDrawable());

        tapTag(camera, tags, "SP1");
        View popup = camera.findViewById(R.id.popupFrame);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("East Temple", text(popup, R.id.popupTitleTextView));
        assertEquals("The oldest temple of the old town.", text(popup, R.id.detailDescription));
        assertEquals("Sights", text(popup, R.id.categoryTextView));

        popup.findViewById(R.id.youtubeButton).performClick();
        // The video button first asks for confirmation; only the positive button starts the
        // viewing intent checked next.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://video.example.org/sp1", shadowOf(camera).getNextStartedActivity().getDataString());

        popup.findViewById(R.id.detailButton).performClick();
        Activity detail = next(camera);
        assertEquals(SpotInfoTabActivity.class, detail.getClass());

        popup.findViewById(R.id.closeButton).performClick();
        // Closing sets the popup to GONE, not INVISIBLE.
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void turningTheDeviceMovesTheTags() throws Exception {
        Activity tabs = arWalk(LAT, LON);
        face(0);
        AirTagView tags = drawTags(camera(tabs));
        // Facing north gives SP1, SP3 and SP5. Turning to 235 degrees brings SP4 and SP7 into view
        // and moves the first three out.
        assertEquals(java.util.Set.of("SP1", "SP3", "SP5"), tagged(tags, "SP1", "SP2", "SP3", "SP4", "SP5", "SP7"));
        face(235);
        tags = drawTags(camera(tabs));
        assertEquals(java.util.Set.of("SP4", "SP7"), tagged(tags, "SP1", "SP2", "SP3", "SP4", "SP5", "SP7"));
    }

    @Test
    public void noSpotInRangeShowsDialog() throws Exception {
        // A fix at 35.0, 139.0 is far from the town centre, so no spot is near enough and the
        // screen shows its no-spot dialog.
        Activity tabs = arWalk(35.0, 139.0);
        assertEquals(tabs.getString(R.string.alert_dialog_message_no_spot_error), message(dialog()));
    }

    @Test
    public void gpsOffGoesBackToTop() throws Exception {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS is turned off before the top screen opens, so the AR tab finds the provider disabled
        // as soon as it starts.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity top = open(new Intent(RuntimeEnvironment.getApplication(), TopActivity.class));
        tap(top, R.id.ib_ar);
        Activity tabs = next(top);
        AlertDialog off = dialog();
        assertEquals(tabs.getString(R.string.alert_dialog_message_cannot_on_gps), message(off));
        // The neutral button is the dialog's only way out here, and it leads back to the top
        // screen.
        press(off, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(TopActivity.class, next(tabs).getClass());
    }

    /** Lets the screen's animations run to their end. */
    static void animate() throws Exception {
        // Moves the main looper's clock on by three seconds of virtual time, so the menu's slide
        // animations reach their end without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        settle();
    }

    /** Clicks a row of the search menu: a group, or a child of an expanded group. */
    private static void clickMenuRow(Activity tabs, int group, int child) throws Exception {
        ExpandableListView menu = tabs.findViewById(R.id.search_expandablelistview);
        android.widget.ExpandableListAdapter rows = menu.getExpandableListAdapter();
        // A negative child index means a group row is clicked. The group index is passed as its
        // list position.
        if (child < 0) {
            menu.performItemClick(rows.getGroupView(group, false, null, menu), group, rows.getGroupId(group));
        } else {
            // A child row has a flat list position only while its group is expanded, so the group
            // is expanded before the packed position is turned into a flat one.
            menu.expandGroup(group);
            int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
            menu.performItemClick(rows.getChildView(group, child, false, null, menu), flat, rows.getChildId(group, child));
        }
        settle();
    }

    @Test
    public void searchMenuFiltersByCategoryAndCondition() throws Exception {
        Activity tabs = arWalk(LAT, LON);
        face(0);
        tap(tabs, R.id.menu_button);
        animate();
        // groups: Categories title, Sights, Food, conditions title, point, stamp, time machine, AR;
        // Events has no sub-categories: it is not shown, and each search and fetch stores it again
        clickMenuRow(tabs, 2, 0);
        // Searching with the first child of group 2 chosen leaves SP1 and SP3 tagged.
        tap(tabs, R.id.search_btn);
        animate();
        assertEquals(java.util.Set.of("SP1", "SP3"), tagged(drawTags(camera(tabs)), "SP1", "SP3", "SP5"));

        tap(tabs, R.id.menu_button);
        animate();
        // Clear is pressed before choosing the point condition, so the earlier category choice
        // does not narrow this second search.
        tap(tabs, R.id.clear_btn);
        clickMenuRow(tabs, 4, -1);
        tap(tabs, R.id.search_btn);
        animate();
        // With only the point condition (group 4), SP3 and SP5 remain; these are the two spots
        // whose points are awarded in the points test.
        assertEquals(java.util.Set.of("SP3", "SP5"), tagged(drawTags(camera(tabs)), "SP1", "SP3", "SP5"));
    }

    @Test
    public void listAndMapShowTheSpotsAround() throws Exception {
        Activity tabs = arWalk(LAT, LON);
        tap(tabs, R.id.view_button);
        tap(tabs, R.id.list_button);
        Activity list = camera(tabs);
        assertEquals(AirTagListActivity.class, list.getClass());
        ListView rows = list.findViewById(android.R.id.list);
        String[] nearestFirst = {"River Garden", "Summer Pavilion", "East Temple", "Corner Cafe", "Hill Shrine",
                "Old Noodle House"};
        // The adapter holds one row more than the six spots, so only the first six rows are
        // compared by title.
        assertEquals(nearestFirst.length + 1, rows.getAdapter().getCount());
        for (int i = 0; i < nearestFirst.length; i++) {
            assertEquals(nearestFirst[i], text(rows.getAdapter().getView(i, null, rows), R.id.titleTextView));
        }
        View first = rows.getAdapter().getView(0, null, rows);
        // The first row is the nearest spot, at 44m from the centre.
        assertEquals("44m", text(first, R.id.distanceTextView));
        rows.performItemClick(first, 0, 0);
        assertEquals(SpotInfoTabActivity.class, next(list).getClass());

        tap(tabs, R.id.view_button);
        tap(tabs, R.id.map_button);
        Activity map = camera(tabs);
        assertEquals(MapWebViewActivity.class, map.getClass());
        String url = shadowOf((WebView) map.findViewById(R.id.webView)).getLastLoadedUrl();
        // The coordinates appear as 35.713 and 139.796. These are the doubles' shortest decimal
        // forms, so LAT's trailing zero is dropped.
        assertTrue(url, url.startsWith("http://127.0.0.1:18765/web/map/arwalk/lang/ja/lat/35.713/long/139.796/"));
        assertTrue(SpotTest.fetch(url).contains("River Garden"));
        // The map page's spot link is called through SpotTest's bridge, so the call runs on its
        // own thread as it would in a WebView.
        SpotTest.bridge(map).gotoSpotInfo(SpotTest.link(map, "gotoSpotInfo"));
        assertEquals(SpotInfoTabActivity.class, next(map).getClass());
    }

    @Test
    public void goalSetsDestinationAndCompassReleasesIt() throws Exception {
        Activity tabs = arWalk(LAT, LON);
        face(0);
        Activity camera = camera(tabs);
        tapTag(camera, drawTags(camera), "SP1");
        camera.findViewById(R.id.popupFrame).findViewById(R.id.goalButton).performClick();
        // The destination is stored only after the confirmation dialog's positive button is
        // pressed.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        ArWalkDataHelper target = new ArWalkDataHelper();
        // The helper is read with a null argument, and the stored destination id comes back.
        assertEquals("SP1", target.getTargetSpotId(null));
        // After the destination is set, another round of sensor readings (bearing 5) is fed before
        // the name, the 210m distance and the compass are checked.
        face(5);
        assertEquals("East Temple", text(camera, R.id.naviNameTextView));
        assertEquals("210m", text(camera, R.id.naviDistanceTextView));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.naviCompassImageView).getVisibility());

        // A touch at (60, 300) brings up a dialog naming the destination, and confirming it clears
        // the stored id and hides the compass.
        camera.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 300, 0));
        AlertDialog release = dialog();
        assertTrue(message(release).contains("East Temple"));
        press(release, AlertDialog.BUTTON_POSITIVE);
        assertEquals(null, target.getTargetSpotId(null));
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.naviCompassImageView).getVisibility());
    }

    @Test
    public void pointsAreGivenOncePerTerm() throws Exception {
        Activity camera = userCamera(LAT, 0);
        View popup = camera.findViewById(R.id.popupFrame);
        // River Garden's point, in range, is given once.
        tapTag(camera, drawTags(camera), "SP3");
        animate();
        // A new user starts at 0, so the River Garden point brings the balance to 10.
        assertEquals(Integer.valueOf(10), balance());
        assertTrue(new PointDataHelper().gotPoint(null, "SP3", "P1"));
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("River Garden", text(popup, R.id.popupTitleTextView));

        popup.findViewById(R.id.closeButton).performClick();
        AlertDialog lastCall = ShadowAlertDialog.getLatestAlertDialog();
        tapTag(camera, drawTags(camera), "SP3");
        // The same dialog object is still the latest one, so the second tap raised no new dialog
        // and went straight to the popup.
        assertSame(lastCall, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, popup.getVisibility());

        // The Old Noodle House's daily point, taken today, goes to the server again, which refuses it.
        popup.findViewById(R.id.closeButton).performClick();
        tapTag(camera, drawTags(camera), "SP5");
        animate();
        // The Old Noodle House's point raises the balance from 10 to 15, that is, by 5.
        assertEquals(Integer.valueOf(15), balance());
        popup.findViewById(R.id.closeButton).performClick();
        tapTag(camera, drawTags(camera), "SP5");
        assertEquals(camera.getString(R.string.alert_dialog_message_point_failed), message(dialog()));
        // After the refusal, the balance stays at 15.
        assertEquals(Integer.valueOf(15), balance());
    }

    @Test
    public void pointOutOfRangeOpensPopupInstead() throws Exception {
        // At 35.7116 the device is south of the centre, and the tap on River Garden opens its
        // popup with no point given.
        Activity camera = userCamera(35.7116, 0);
        tapTag(camera, drawTags(camera), "SP3");
        assertEquals(Integer.valueOf(0), balance());
        assertEquals("River Garden", text(camera.findViewById(R.id.popupFrame), R.id.popupTitleTextView));
    }

    @Test
    public void pointOutsideItsTermsEndsInDialogs() throws Exception {
        // Facing 235 degrees puts SP4 and SP7 in view, as in the turning test.
        Activity camera = userCamera(LAT, 235);
        tapTag(camera, drawTags(camera), "SP4");
        AlertDialog term = dialog();
        // The message is filled with the point's term bounds, which the current date falls
        // outside.
        assertEquals(camera.getString(R.string.alert_dialog_message_point_term_outside,
                "2020-04-01 00:00:00", "2020-09-30 23:59:59"), message(term));
        press(term, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Hill Shrine", text(camera.findViewById(R.id.popupFrame), R.id.popupTitleTextView));
        camera.findViewById(R.id.popupFrame).findViewById(R.id.closeButton).performClick();

        tapTag(camera, drawTags(camera), "SP7");
        AlertDialog parent = dialog();
        // For SP7 the failing check is the spot's own term, which gets a different message from
        // the point's term.
        assertEquals(camera.getString(R.string.alert_dialog_message_spot_term_outisde,
                "2020-06-01 00:00:00", "2020-08-31 23:59:59"), message(parent));
        press(parent, AlertDialog.BUTTON_NEUTRAL);
        // Neither dialog led to an award, so the balance is still 0.
        assertEquals(Integer.valueOf(0), balance());
    }
}
