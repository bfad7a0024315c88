/*
 * Covers three starts of the app. A first start accepts the terms, registers the user on the
 * server and passes the tutorial to the top screen. A first start fails its terms acceptance
 * because the server is down. A later start, with a stored user and tutorial flag, goes straight
 * to the top screen.
 */
package jp.co.jaltavik.bizar.walkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.setting.HelpPageActivity;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class StartTest extends AppTest {

    @Test
    public void firstStartAcceptsTermsAndGetsUserId() throws Exception {
        Activity terms = next(launch());
        assertEquals(HelpPageActivity.class, terms.getClass());
        WebView web = terms.findViewById(R.id.web);
        // The terms page comes from the local test server's address, and its body must carry the
        // agree instruction.
        assertEquals("http://127.0.0.1:18765/web/terms", shadowOf(web).getLastLoadedUrl());
        assertTrue(SpotTest.fetch(shadowOf(web).getLastLoadedUrl()).contains("Press Agree to accept these terms."));

        tap(terms, R.id.ok_button);
        Activity tutorial = next(terms);
        assertEquals(HelpPageActivity.class, tutorial.getClass());
        String user = new EnvironmentDataHelper().getEndUserId();
        // Accepting the terms stores a new end user id, which the server records with the value 0.
        assertEquals(Integer.valueOf(0), server.users().get(user));

        tap(tutorial, R.id.ok_button);
        Activity top = next(tutorial);
        assertEquals(TopActivity.class, top.getClass());
        assertTrue(top.findViewById(R.id.ib_ar).isShown());
    }

    @Test
    public void termsWithServerDownShowsErrorAndBackClosesApp() throws Exception {
        Activity terms = next(launch());
        server.stop();
        tap(terms, R.id.ok_button);
        AlertDialog error = dialog();
        assertEquals(terms.getString(R.string.alert_dialog_message_download_error_terms), message(error));
        assertNull(new EnvironmentDataHelper().getEndUserId());
        // After the failed request, no user id is kept, nothing further is started and the terms
        // screen stays open; closing the dialog and pressing back then finishes it without
        // starting any activity.
        assertNull(shadowOf(terms).getNextStartedActivity());
        assertFalse(terms.isFinishing());

        press(error, AlertDialog.BUTTON_NEUTRAL);
        terms.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(terms.isFinishing());
        assertNull(shadowOf(terms).getNextStartedActivity());
    }

    @Test
    public void laterStartGoesToTop() throws Exception {
        // A stored user id and tutorial flag 1 make the launch skip the terms and the tutorial.
        new EnvironmentDataHelper().setEndUserId("U0100");
        Util.setPreferences(RuntimeEnvironment.getApplication(), "key_tutorial", 1);

        assertEquals(TopActivity.class, next(launch()).getClass());
    }
}
