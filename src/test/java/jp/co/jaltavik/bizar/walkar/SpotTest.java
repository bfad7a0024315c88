/*
 * Tests the information page and the spot detail screens through their WebViews and the JavaScript
 * bridge. Helpers fetch the page a WebView last loaded, pull a bridge call's argument out of its
 * markup, and call the page's registered bridge object on a separate thread, as a WebView would.
 * Tests follow the information page's links into the spot screen, then check its fields, hidden
 * rows, gallery arrows, external links with their confirmation dialogs, the stored destination,
 * the map tab's URL and browser and geolocation rules, and the time machine photos.
 */
package jp.co.jaltavik.bizar.walkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArWalkDataHelper;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.info.InfomationActivity;
import jp.co.jaltavik.bizar.walkar.ui.info.WebJSListener;
import jp.co.jaltavik.bizar.walkar.ui.map.MapWebViewActivity;
import jp.co.jaltavik.bizar.walkar.ui.spot.SpotInfoActivity;
import jp.co.jaltavik.bizar.walkar.ui.spot.SpotInfoTabActivity;
import jp.co.jaltavik.bizar.walkar.ui.spot.TimemachineActivity;

public class SpotTest extends AppTest {

    static String fetch(String url) throws Exception {
        // Reads the whole response into memory and decodes it as UTF-8; the stream is closed even
        // if reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Top → information page. */
    static Activity information() throws Exception {
        Activity top = open(new Intent(RuntimeEnvironment.getApplication(), TopActivity.class));
        tapText(top, top.getString(R.string.title_activity_infomation));
        Activity info = next(top);
        assertEquals(InfomationActivity.class, info.getClass());
        return info;
    }

    /** The information page's link of the given kind, called on the page's bridge as its link does. */
    static String link(Activity info, String call) throws Exception {
        WebView web = info.findViewById(R.id.webView);
        String page = fetch(shadowOf(web).getLastLoadedUrl());
        // Matches text of the form WebJSListener.call('argument') and captures the argument, which
        // may contain no single quote. The call name goes into the pattern unescaped, so it must
        // not contain regex metacharacters.
        Matcher link = Pattern.compile("WebJSListener\\." + call + "\\('([^']+)'\\)").matcher(page);
        // When no link matches, the assertion fails with the whole page as its message.
        assertTrue(page, link.find());
        return link.group(1);
    }

    /** The page's bridge; as in a WebView, each call arrives on a thread of its own. */
    static WebJSListener bridge(Activity screen) {
        // The object the activity registered under the bridge's JavaScript name is the one each
        // proxied call reaches.
        Object page = shadowOf((WebView) screen.findViewById(R.id.webView)).getJavascriptInterface("WebJSListener");
        return (WebJSListener) Proxy.newProxyInstance(WebJSListener.class.getClassLoader(), new Class<?>[] {WebJSListener.class},
                (proxy, method, args) -> {
                    // A one-slot array lets the worker thread hand back its failure. join() makes
                    // that write visible to the test thread.
                    Throwable[] failure = new Throwable[1];
                    Thread call = new Thread(() -> {
                        try {
                            method.invoke(page, args);
                        } catch (InvocationTargetException e) {
                            // The bridge method's own exception is unwrapped and rethrown on the
                            // test thread, so an assertion or crash inside it fails the test
                            // directly.
                            failure[0] = e.getCause();
                        } catch (IllegalAccessException e) {
                            failure[0] = e;
                        }
                    }, "JavaBridge");
                    call.start();
                    call.join();
                    if (failure[0] != null) {
                        throw failure[0];
                    }
                    // Always returns null, which fits methods returning void or an object; a
                    // method with a primitive return type would fail when the proxy unboxes it.
                    return null;
                });
    }

    /** Top → information page → its spot link → the spot's screen. */
    static Activity spotFromInformation() throws Exception {
        Activity info = information();
        // The spot id comes from the information page's own link, so the spot shown is whichever
        // one that page names.
        bridge(info).gotoSpotInfo(link(info, "gotoSpotInfo"));
        return next(info);
    }

    static Activity detail(Activity tabs) {
        return ((TabActivity) tabs).getLocalActivityManager().getCurrentActivity();
    }

    /** The spot screen of a spot, as a spot tap opens it. */
    private Activity spot(String id) throws Exception {
        Activity info = information();
        // Calls the bridge with any id directly, instead of one taken from the page, so tests can
        // open spots that the page does not link to.
        bridge(info).gotoSpotInfo(id);
        return next(info);
    }

    @Test
    public void informationLinksOpenSpotAndBrowser() throws Exception {
        Activity info = information();
        String url = link(info, "startupExternalBrowser");
        bridge(info).startupExternalBrowser(url);
        // Leaving for the external browser needs confirmation; the intent is only started after
        // the positive button.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent browser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        bridge(info).gotoSpotInfo(link(info, "gotoSpotInfo"));
        assertEquals(SpotInfoTabActivity.class, next(info).getClass());
    }

    @Test
    public void unknownSpotEndsInErrorDialogAndLinksWorkAfter() throws Exception {
        Activity info = information();
        // SP404 matches no spot, so the spot screen cannot be built and a parse error dialog
        // appears instead.
        bridge(info).gotoSpotInfo("SP404");
        AlertDialog error = dialog();
        assertEquals(info.getString(R.string.alert_dialog_message_parse_error), message(error));
        press(error, AlertDialog.BUTTON_NEUTRAL);

        // After the error is dismissed, the page's spot link still opens the spot screen, so the
        // failed call left nothing blocking later calls.
        bridge(info).gotoSpotInfo(link(info, "gotoSpotInfo"));
        assertEquals(SpotInfoTabActivity.class, next(info).getClass());
    }

    @Test
    public void spotDetailShowsSpotAndItsMap() throws Exception {
        Activity tabs = spotFromInformation();
        Activity detail = detail(tabs);
        assertEquals(SpotInfoActivity.class, detail.getClass());
        assertEquals("East Temple", text(detail, R.id.nameTextView));
        assertEquals("The oldest temple of the old town.", text(detail, R.id.summaryTextView));
        assertEquals("03-0000-0001", text(detail, R.id.telTextView));
        assertEquals("Sights", text(detail, R.id.categoryTextView));
        // The first spot's gallery holds three images; the arrow test relies on this count.
        assertEquals(3, ((android.widget.Gallery) detail.findViewById(R.id.gallery)).getCount());

        ((TabActivity) tabs).getTabHost().setCurrentTab(1);
        Activity map = detail(tabs);
        assertEquals(MapWebViewActivity.class, map.getClass());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.713);
        here.setLongitude(139.797);
        LocationManager location = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).simulateLocation(here);
        // The fix is delivered and the main looper is idled before the URL is read, since the map
        // page loads once a location arrives.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String url = shadowOf((WebView) map.findViewById(R.id.webView)).getLastLoadedUrl();
        // The map page's URL carries the fix's coordinates and the spot id SP1.
        assertEquals("http://127.0.0.1:18765/web/map/spot/lang/ja/lat/35.713/long/139.797/spot_id/SP1/p/android/v/1/appliv/1.0.0/", url);
        assertTrue(fetch(url).contains("East Temple"));
        // The page's destination link; the target is saved once the dialog is confirmed.
        bridge(map).setTargetSpot(link(map, "setTargetSpot"));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("SP1", new ArWalkDataHelper().getTargetSpotId(null));
        // A link to another site opens the browser, and only the map server gets the location.
        WebView web = map.findViewById(R.id.webView);
        // A URL from another site returns true, so the WebView does not load it and a browser
        // intent is started instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://town.example.org/"));
        assertEquals("http://town.example.org/", shadowOf(map).getNextStartedActivity().getDataString());
        // The map's own URL returns false, so the WebView loads it itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        boolean[] allowed = new boolean[2];
        // Each callback records the allow flag the app passed for that origin. Only the map
        // server's origin is granted the location.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://town.example.org", (o, allow, keep) -> allowed[0] = allow);
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:18765", (o, allow, keep) -> allowed[1] = allow);
        assertFalse(allowed[0]);
        assertTrue(allowed[1]);

        tap(tabs, R.id.titleButton);
        assertEquals(TopActivity.class, next(tabs).getClass());
    }

    @Test
    public void rowsWithoutDataAreHidden() throws Exception {
        Activity detail = detail(spot("SP2"));
        assertEquals("9:00-18:00", text(detail, R.id.businessHoursTextView));
        for (int row : new int[] {R.id.telTableRow, R.id.faxTableRow, R.id.mailAddressTableRow,
                R.id.spotHolidayTableRow, R.id.parkingAreaTableRow, R.id.areaTableRow, R.id.movieLinkLayout,
                R.id.snsTableRow}) {
            // Every row whose data SP2 lacks is GONE, so it takes no space in the table.
            assertEquals(View.GONE, detail.findViewById(row).getVisibility());
        }
        // These two are INVISIBLE rather than GONE, so they keep their place in the layout.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.timeMachineButton).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.moreDetailTextView).getVisibility());
    }

    @Test
    public void galleryArrowsStopAtTheEnds() throws Exception {
        Activity detail = detail(spotFromInformation());
        View left = detail.findViewById(R.id.leftarrawimage);
        View right = detail.findViewById(R.id.rightarrawimage);
        // At the first of three images there is nothing to the left, so the left arrow starts
        // hidden.
        assertEquals(View.GONE, left.getVisibility());
        tap(detail, R.id.rightarrawimage);
        assertEquals(View.VISIBLE, left.getVisibility());
        tap(detail, R.id.rightarrawimage);
        // Two steps right reach index 2, the last of three images, and the right arrow is hidden
        // there.
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(2, ((android.widget.Gallery) detail.findViewById(R.id.gallery)).getSelectedItemPosition());
        tap(detail, R.id.leftarrawimage);
        tap(detail, R.id.leftarrawimage);
        assertEquals(View.GONE, left.getVisibility());
        // Two steps left return to index 0, so the left arrow hides again and the right one shows.
        assertEquals(View.VISIBLE, right.getVisibility());
    }

    @Test
    public void linksConfirmThenOpenBrowserAndTargetIsStored() throws Exception {
        Activity detail = detail(spotFromInformation());
        int[] links = {R.id.movieButton, R.id.ustreamButton, R.id.moreDetailTextView, R.id.facebookTextView,
                R.id.twitterTextView};
        String[] urls = {"http://video.example.org/sp1", "http://live.example.org/sp1",
                "http://east-temple.example.org/", "http://facebook.example.org/easttemple",
                "http://twitter.example.org/easttemple"};
        // The two arrays pair up by index. Each link asks for confirmation first, and after the
        // positive button the started intent carries that link's URL.
        for (int i = 0; i < links.length; i++) {
            tap(detail, links[i]);
            press(dialog(), AlertDialog.BUTTON_POSITIVE);
            assertEquals(urls[i], shadowOf(detail).getNextStartedActivity().getDataString());
        }
        // The destination button's dialog names the spot, and the id is stored only once the
        // dialog is confirmed.
        tap(detail, R.id.targetSpotButton);
        AlertDialog target = dialog();
        assertTrue(message(target).contains("East Temple"));
        press(target, AlertDialog.BUTTON_POSITIVE);
        assertEquals("SP1", new ArWalkDataHelper().getTargetSpotId(null));
    }

    @Test
    public void timeMachineShowsOldPhotos() throws Exception {
        Activity detail = detail(spotFromInformation());
        tap(detail, R.id.timeMachineButton);
        Activity old = next(detail);
        assertEquals(TimemachineActivity.class, old.getClass());
        // The first old photo's year, title and note are shown when the time machine opens.
        assertEquals("1890", text(old, R.id.ageTextView));
        assertEquals("Main hall", text(old, R.id.titleTextView));
        assertEquals("The main hall before the fire.", text(old, R.id.noteTextView));

        tap(old, R.id.rightarrawimage);
        assertEquals("1925", text(old, R.id.ageTextView));
        // One step right shows the second photo, 1925, and hides the right arrow, so this spot has
        // two old photos.
        assertEquals(View.GONE, old.findViewById(R.id.rightarrawimage).getVisibility());

        android.widget.Gallery gallery = old.findViewById(R.id.gallery);
        // Clicking the gallery item at position 1 opens the full-size image, and tapping that
        // image hides it again.
        gallery.performItemClick(gallery.getSelectedView(), 1, 1);
        assertEquals(View.VISIBLE, old.findViewById(R.id.timemachineImageView).getVisibility());
        tap(old, R.id.timemachineImageView);
        assertEquals(View.GONE, old.findViewById(R.id.timemachineImageView).getVisibility());
    }
}
