/*
 * Tests the settings list that Top's settings button opens. The helpers build row views straight
 * from the list's adapter and click rows by position. The tests cover the radar range slider and
 * whether it is kept, and the cache clear, which asks, then deletes both a cached content row and
 * its files. They also cover the help, QA and terms pages, which open in HelpPageActivity, and the
 * version dialog.
 */
package jp.co.jaltavik.bizar.walkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArContentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArContentCacheDao;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.RangeSetting;
import jp.co.jaltavik.bizar.walkar.ui.setting.HelpPageActivity;
import jp.co.jaltavik.bizar.walkar.ui.setting.SettingActivity;

public class SettingsTest extends AppTest {

    private Activity settings() throws Exception {
        Activity top = open(new Intent(RuntimeEnvironment.getApplication(), TopActivity.class));
        tap(top, R.id.buttonSetting);
        Activity settings = next(top);
        assertEquals(SettingActivity.class, settings.getClass());
        return settings;
    }

    /**
     * A new row view is built from the adapter for the position instead of reading a laid-out
     * child.
     */
    private static View row(Activity settings, int position) {
        ListView list = settings.findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(Activity settings, int position) {
        ListView list = settings.findViewById(R.id.list);
        // performItemClick takes the row, its position and the adapter's item id for it.
        list.performItemClick(row(settings, position), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void radarRangeIsKeptAndShownAgain() throws Exception {
        // Row 1 is the radar range slider, which starts at 3km.
        View slider = row(settings(), 1);
        assertEquals("3km", text(slider, R.id.seekValueText));

        SeekBar bar = slider.findViewById(R.id.seekBar);
        // Progress 4 gives 50000 m, shown as 50km. The range is stored when tracking stops, so the
        // listener's onStopTrackingTouch is called by hand.
        bar.setProgress(4);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(50000, RangeSetting.getRaderRange(RuntimeEnvironment.getApplication()));

        // A new settings screen reads the stored range back, both as the text and as the slider's
        // progress.
        View again = row(settings(), 1);
        assertEquals("50km", text(again, R.id.seekValueText));
        assertEquals(4, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void clearCacheAsksThenDeletesContents() throws Exception {
        // A cached content row and a file under that content's directory are both written first,
        // so the clear must remove each.
        ArContentsData cached = new ArContentsData();
        cached.contents_id = "AC1";
        cached.update_date = "2013/04/01 00:00:00";
        DatabaseFactory db = DatabaseFactory.getInstance();
        new ArContentCacheDao().insert(db.getOpenedWritableDatabase(ArContentCacheDao.TABLE_NAME), cached);
        db.closeDatabase(ArContentCacheDao.TABLE_NAME);
        File content = new File(RuntimeEnvironment.getApplication().getFilesDir(), "contents/AC1/info/a.png");
        content.getParentFile().mkdirs();
        assertTrue(content.createNewFile());

        Activity settings = settings();
        // Row 3 is the cache clear, and it asks before deleting.
        click(settings, 3);
        AlertDialog confirm = dialog();
        assertEquals(settings.getString(R.string.alert_dialog_message_content_cache_clear), message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);

        assertEquals(settings.getString(R.string.alert_dialog_message_cache_clear_success), message(dialog()));
        // The cache table is empty afterwards and the file no longer exists.
        assertTrue(new ArContentDataHelper().getCacheList("1").isEmpty());
        assertFalse(content.exists());
    }

    @Test
    public void helpQaAndTermsOpenPagesAndVersionShows() throws Exception {
        new EnvironmentDataHelper().setEndUserId("U0007");
        // The QA page address carries the user id, language, platform and app version, so the user
        // id is set first.
        String[] urls = {"http://127.0.0.1:18765/web/help",
                "http://127.0.0.1:18765/web/qa/enduser_id/U0007/lang/ja/p/android/v/1/appliv/1.0.0/",
                "http://127.0.0.1:18765/web/terms"};
        // Rows 5, 6 and 8 open these pages in this order, and each pass opens a new settings
        // screen.
        int[] positions = {5, 6, 8};
        for (int i = 0; i < positions.length; i++) {
            Activity settings = settings();
            click(settings, positions[i]);
            Activity page = next(settings);
            assertEquals(HelpPageActivity.class, page.getClass());
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
            // Opened from settings, the page hides its OK bar and shows its title button.
            assertEquals(View.GONE, page.findViewById(R.id.ok_layout).getVisibility());
            assertTrue(page.findViewById(R.id.titleButton).isShown());
        }

        Activity settings = settings();
        // Row 9 shows the app version in a dialog.
        click(settings, 9);
        assertTrue(message(dialog()).contains("Version 1.0.0"));
    }
}
