/*
 * Drives the stamp-rally screens through helpers that build on one another. top reaches the top
 * screen, and stampButton goes on to the course list or to an entered course's tabs. openCourse
 * and sheet reach a course's tab activity and its current tab. enterAndOpenCamera, frame and stamp
 * enter the course and stamp checkpoints by showing a marker code to ShadowNativelib before
 * delivering a camera frame. Tests then check sheet cells, popups, dialogs, the point balance and
 * what StampRallyDataHelper stores. Marker state lives in ShadowNativelib's statics, so each stamp
 * hides its marker before the next is shown.
 */
package jp.co.jaltavik.bizar.walkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import arnative.ShadowNativelib;
import server.WalkServer;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.StampRallyDataHelper;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.stamp.StampCameraActivity;
import jp.co.jaltavik.bizar.walkar.ui.stamp.StampListActivity;
import jp.co.jaltavik.bizar.walkar.ui.stamp.StampSheetActivity;
import jp.co.jaltavik.bizar.walkar.ui.stamp.StampTabActivity;

public class StampTest extends AppTest {

    /** Top: after the first start for a new user, then as the app comes back to it. */
    static Activity top() throws Exception {
        // With no end user id stored, the app begins at its first-start screens, so firstStart
        // runs; otherwise TopActivity is opened directly.
        if (new EnvironmentDataHelper().getEndUserId() == null) {
            return firstStart();
        }
        return open(new Intent(RuntimeEnvironment.getApplication(), TopActivity.class));
    }

    /** Top → stamp button → the course list, or the active course's sheet. */
    static Activity stampButton() throws Exception {
        Activity top = top();
        tap(top, R.id.ib_stamp);
        // What comes next depends on stored state: StampListActivity when no course is active,
        // StampTabActivity once one is, as the first test checks both ways.
        return next(top);
    }

    /**
     * Returns whichever activity the tab host currently shows, so after setCurrentTab(1) it yields
     * the map tab rather than the sheet; it relies on the LocalActivityManager shadow tracking the
     * current tab.
     */
    static Activity sheet(Activity tabs) {
        return ((TabActivity) tabs).getLocalActivityManager().getCurrentActivity();
    }

    /** The course list's row for the course, tapped: the course's stamp screen. */
    static Activity openCourse(Activity list, int row) throws Exception {
        ListView courses = list.findViewById(R.id.list);
        // The row view is built from the adapter for the same position, and the row is passed as
        // both position and id, so the list's item click listener sees it as a tap on that row.
        courses.performItemClick(courses.getAdapter().getView(row, null, courses), row, row);
        Activity tabs = next(list);
        assertEquals(StampTabActivity.class, tabs.getClass());
        return tabs;
    }

    /** The device shows the marker to the camera, and the camera delivers a frame. */
    static void frame(Activity camera, int marker) {
        ShadowNativelib.showMarker(marker);
        // Reads the camera activity's private field by name through reflection; renaming that
        // field breaks every stamping test.
        Camera device = ReflectionHelpers.getField(camera, "mCameraDevice");
        // The buffer is sized for a 640 by 480 frame at 1.5 bytes per pixel, enough for the NV21
        // decoder's length check; its content does not matter, since the marker the app finds
        // comes from showMarker, not from the image.
        shadowOf(device).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
    }

    /** Lets the stamp animation, its timer and the prize call run. */
    static void animateStamp() throws Exception {
        // Twelve rounds advance the main looper by 300 ms each, 3.6 s in all, and sleep 150 ms of
        // real time in each round so work outside the main looper has time to finish before settle
        // runs.
        for (int i = 0; i < 12; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(150);
            settle();
        }
    }

    /** Enters the first course from its sheet, and opens its stamp camera ready for frames. */
    static Activity enterAndOpenCamera(Activity sheet) throws Exception {
        // On a course not yet entered, the first camera tap asks to enter it and the positive
        // button confirms; only the second tap opens the camera, which the class check below
        // requires.
        tap(sheet, R.id.cameraButton);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        tap(sheet, R.id.cameraButton);
        Activity camera = next(sheet);
        assertEquals(StampCameraActivity.class, camera.getClass());
        // The preview surface must report ready before a frame can reach the app.
        surfaceReady(camera, R.id.camera_preview);
        return camera;
    }

    /** Stamps the checkpoint whose marker is shown, and closes the prize popup. */
    static void stamp(Activity camera, int marker) throws Exception {
        frame(camera, marker);
        animateStamp();
        View popup = camera.findViewById(R.id.popupFrame);
        // The prize popup appears only after the animation and the server call, so this fails if
        // animateStamp did not give them enough time.
        assertEquals(View.VISIBLE, popup.getVisibility());
        popup.findViewById(R.id.okButton).performClick();
        // Without this, the next frame would still see this marker.
        ShadowNativelib.hideMarker();
    }

    /** Enters the first course and stamps its three checkpoints. */
    static void stampWholeCourse() throws Exception {
        // Row 0 is the course titled "Temple walk"; codes 11, 12 and 13 are the markers these
        // tests stamp on it, in that order.
        Activity camera = enterAndOpenCamera(sheet(openCourse(stampButton(), 0)));
        stamp(camera, 11);
        stamp(camera, 12);
        stamp(camera, 13);
    }

    /** The cells of the sheet that show a stamp, in checkpoint order. */
    static java.util.List<Boolean> stamped(Activity sheet) {
        java.util.List<Boolean> cells = new java.util.ArrayList<>();
        View table = sheet.findViewById(R.id.detailLayout);
        // Only the first three cells, tagged 0 to 2, are read, although the table holds nine; a
        // cell counts as stamped when its stamp image has a drawable.
        for (int i = 0; i < 3; i++) {
            View cell = table.findViewWithTag(i);
            cells.add(((android.widget.ImageView) cell.findViewById(R.id.stampImageView)).getDrawable() != null);
        }
        return cells;
    }


    @Test
    public void courseListShowsCoursesWithTheirState() throws Exception {
        Activity list = stampButton();
        assertEquals(StampListActivity.class, list.getClass());
        ListView courses = list.findViewById(R.id.list);
        // Two courses are listed; the first, not yet entered, keeps its status label invisible.
        assertEquals(2, courses.getAdapter().getCount());
        View first = courses.getAdapter().getView(0, null, courses);
        assertEquals("Temple walk", text(first, R.id.itemText));
        assertEquals("Three stamps around the old town.", text(first, R.id.noteTextView));
        assertNotNull(((android.widget.ImageView) first.findViewById(R.id.thumbnailImageView)).getDrawable());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.statusOnIVTextView).getVisibility());

        // Marking course "K2" active makes the stamp button open the tab screen instead of the
        // list; the title button then leads back to the list, where row 0 shows the entered course
        // with the entry label.
        new StampRallyDataHelper().setActiveCourseId(null, "K2");
        list = stampButton();
        assertEquals(StampTabActivity.class, list.getClass());
        tap(list, R.id.titleButton);
        courses = next(list).findViewById(R.id.list);
        View entered = courses.getAdapter().getView(0, null, courses);
        assertEquals("Summer festival route", text(entered, R.id.itemText));
        assertEquals(list.getString(R.string.stamp_list_text_image_entry), text(entered, R.id.statusOnIVTextView));
    }

    @Test
    public void sheetShowsCellsAndTheirCheckpointsAndTheMap() throws Exception {
        Activity tabs = openCourse(stampButton(), 0);
        Activity sheet = sheet(tabs);
        assertEquals(StampSheetActivity.class, sheet.getClass());
        assertEquals("Temple walk", text(sheet, R.id.titleTextView));
        assertEquals("Visit the three checkpoints and scan their markers.", text(sheet, R.id.noteTextView));
        assertNotNull(sheet.findViewById(R.id.stampsheetImageView).getBackground());
        View table = sheet.findViewById(R.id.detailLayout);
        // The three rows hold nine cells together, and none starts stamped.
        assertEquals(9, ((android.view.ViewGroup) table.findViewById(R.id.stampTableRow1)).getChildCount()
                + ((android.view.ViewGroup) table.findViewById(R.id.stampTableRow2)).getChildCount()
                + ((android.view.ViewGroup) table.findViewById(R.id.stampTableRow3)).getChildCount());
        assertEquals(java.util.List.of(false, false, false), stamped(sheet));

        View second = table.findViewWithTag(1).findViewById(R.id.frameImageView);
        // The cell is tapped with raw down and up touch events at (5, 5) rather than performClick,
        // so the events pass through the view's touch handling.
        second.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        second.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        View popup = sheet.findViewById(R.id.popupFrame);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("River Garden", text(popup, R.id.popupTitleTextView));
        // Choosing the checkpoint as goal and confirming stores its spot id, "SP3", as the AR
        // walk's target.
        popup.findViewById(R.id.goalButton).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("SP3", new jp.co.jaltavik.bizar.walkar.datasource.access.ArWalkDataHelper().getTargetSpotId(null));

        ((TabActivity) tabs).getTabHost().setCurrentTab(1);
        Activity map = sheet(tabs);
        assertEquals(jp.co.jaltavik.bizar.walkar.ui.map.MapWebViewActivity.class, map.getClass());
        // Tab 1 is the map; a location fix is given before the URL the web view loaded is read,
        // and the page fetched from that URL must name the checkpoint.
        ArWalkTest.locate(ArWalkTest.LAT, ArWalkTest.LON);
        String url = shadowOf((android.webkit.WebView) map.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, SpotTest.fetch(url).contains("River Garden"));
    }

    @Test
    public void imageMapCourseShowsItsMapImage() throws Exception {
        // Row 1's course shows its map in an image view instead of a web page.
        Activity tabs = openCourse(stampButton(), 1);
        ((TabActivity) tabs).getTabHost().setCurrentTab(1);
        Activity map = sheet(tabs);
        assertEquals(jp.co.jaltavik.bizar.walkar.ui.map.MapImageViewActivity.class, map.getClass());
        assertNotNull(((android.widget.ImageView) map.findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void enteringIsRefusedOutsideTheValidDates() throws Exception {
        Activity sheet = sheet(openCourse(stampButton(), 1));
        // Row 1's course is outside its valid dates, so the camera tap shows the term error
        // instead of the entry question, and no course becomes active.
        tap(sheet, R.id.cameraButton);
        assertEquals(sheet.getString(R.string.alert_dialog_message_stamp_term_entry_error), message(dialog()));
        assertEquals(null, new StampRallyDataHelper().getActiveCourseId(null));
    }

    @Test
    public void enteredCourseStampsACheckpointAndOpensFromTop() throws Exception {
        Activity sheet = sheet(openCourse(stampButton(), 0));
        Activity camera = enterAndOpenCamera(sheet);
        // Entering stores "K1" as the active course before any stamp is made.
        assertEquals("K1", new StampRallyDataHelper().getActiveCourseId(null));
        frame(camera, 11);
        animateStamp();
        View popup = camera.findViewById(R.id.popupFrame);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(camera.getString(R.string.popup_title_stamp_item), text(popup, R.id.popupTitleTextView));
        ListView prize = popup.findViewById(android.R.id.list);
        // The first stamp's prize row reads "5 pt", and the balance becomes 5.
        assertEquals("5 pt", text(prize.getAdapter().getView(0, null, prize), R.id.noteTextView));
        assertEquals(Integer.valueOf(5), balance());

        // With K1 active, the stamp button opens the tab screen directly; the sheet shows only the
        // first cell stamped, and the camera button carries its camera label.
        Activity again = stampButton();
        assertEquals(StampTabActivity.class, again.getClass());
        assertEquals(java.util.List.of(true, false, false), stamped(sheet(again)));
        assertEquals(again.getString(R.string.button_text_stamp_camera), text(sheet(again), R.id.cameraButton));
    }

    @Test
    public void markerOfNoCheckpointIsUnregistered() throws Exception {
        Activity camera = enterAndOpenCamera(sheet(openCourse(stampButton(), 0)));
        // Code 99 was never enabled, so ShadowNativelib reports an unregistered marker (-2); the
        // app shows the stamp error naming the course and records no stamp for K1.
        frame(camera, 99);
        settle();
        assertEquals(camera.getString(R.string.alert_dialog_message_stamp_error, "Temple walk"), message(dialog()));
        assertTrue(new StampRallyDataHelper().getStampCheck(null, "K1").isEmpty());
    }

    @Test
    public void serverErrorTakesTheStampBack() throws Exception {
        Activity camera = enterAndOpenCamera(sheet(openCourse(stampButton(), 0)));
        // With the server stopped before the frame, the prize call fails, the download error
        // shows, and the stamp check for K1 is left empty.
        server.stop();
        frame(camera, 12);
        animateStamp();
        assertEquals(camera.getString(R.string.alert_dialog_message_download_error), message(dialog()));
        assertTrue(new StampRallyDataHelper().getStampCheck(null, "K1").isEmpty());
    }

    @Test
    public void allStampsGiveTheCompletionItemOnce() throws Exception {
        stampWholeCourse();
        // Three stamps at 5 points each give 15.
        assertEquals(Integer.valueOf(15), balance());

        Activity tabs = stampButton();
        Activity sheet = sheet(tabs);
        assertEquals(java.util.List.of(true, true, true), stamped(sheet));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.completeButton).getVisibility());
        // The complete button shows once all three cells are stamped; tapping it gives the
        // completion item, which raises the balance from 15 to 65, 50 points more. After the popup
        // closes, the button is replaced by the completed text.
        tap(sheet, R.id.completeButton);
        settle();
        View popup = sheet.findViewById(R.id.popupCompleteFrame);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(sheet.getString(R.string.popup_title_complete_item), text(popup, R.id.popupTitleTextView));
        assertEquals(Integer.valueOf(65), balance());
        popup.findViewById(R.id.okButton).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.completeTextView).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.completeButton).getVisibility());

        // Back in the list, the course row carries the cleared label.
        tap(tabs, R.id.titleButton);
        ListView courses = next(tabs).findViewById(R.id.list);
        assertEquals(tabs.getString(R.string.stamp_list_text_image_cleared),
                text(courses.getAdapter().getView(0, null, courses), R.id.statusOnIVTextView));
    }

    @Test
    public void completionIsRefusedBeforeTheServerHasEveryStamp() throws Exception {
        stampWholeCourse();
        // The server that received the three stamps is stopped and a new instance started; the
        // field is reassigned so later uses reach it. The completion attempt then ends in the
        // parse error, and the complete button stays visible.
        server.stop();
        server = WalkServer.start();
        Activity sheet = sheet(stampButton());
        tap(sheet, R.id.completeButton);
        assertEquals(sheet.getString(R.string.alert_dialog_message_parse_error), message(dialog()));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.completeButton).getVisibility());
    }
}
