/*
 * Tests the area list that Top's other-organization button opens, against the in-process server
 * that AppTest starts. One test picks the second area and checks that its id becomes the active
 * organization, that its background image is saved as a file and that a reopened list shows it
 * checked. The other test checks that opening the list replaces the stored organizations with the
 * server's and clears an active id the new list lacks.
 */
package jp.co.jaltavik.bizar.walkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.OrganizationDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.org.OrganizationData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.org.OrganizationListData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.org.SelectAreaActivity;

public class AreaTest extends AppTest {

    @Test
    public void chooseAreaStoresOrgAndItsBackground() throws Exception {
        // The user is stored directly, so the test opens Top without going through firstStart.
        new EnvironmentDataHelper().setEndUserId("U0100");
        Activity top = open(new Intent(RuntimeEnvironment.getApplication(), TopActivity.class));
        tapText(top, top.getString(R.string.button_other_org));
        Activity area = next(top);
        assertEquals(SelectAreaActivity.class, area.getClass());

        ListView list = area.findViewById(android.R.id.list);
        // The server's list has two areas. Position 1 is the second one, which the test picks.
        assertEquals(2, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("Harbour District", text(row, R.id.itemText));
        // performItemClick takes the row, its position and its id, both 1 here.
        list.performItemClick(row, 1, 1);
        // Waiting until the screen finishes gives the choice time to be stored before the checks
        // below.
        idleUntil(area::isFinishing);

        assertTrue(area.isFinishing());
        // Row 1 makes organization "2" the active one. The stored id is a string and differs from
        // the list position.
        assertEquals("2", new EnvironmentDataHelper().getActiveOrganizationId());
        String back = new OrganizationDataHelper().getDetail("2").back_image;
        // The stored path must name an existing file, not just be recorded. The path is the
        // assertion's message.
        assertTrue(back, new java.io.File(back).isFile());

        // The list opens directly with the intent_parent extra. Its second row's check box must
        // then show the stored choice.
        Activity again = open(new Intent(RuntimeEnvironment.getApplication(), SelectAreaActivity.class)
                .putExtra("intent_parent", 2));
        ListView list2 = again.findViewById(android.R.id.list);
        assertTrue(((CheckBox) list2.getAdapter().getView(1, null, list2).findViewById(R.id.choiceCheckBox)).isChecked());
    }

    @Test
    public void orgListReplacesStoredOrgs() throws Exception {
        // One stored organization, "9", is made active before the server's list is fetched.
        OrganizationListData gone = new OrganizationListData();
        gone.org_id = "9";
        gone.name = "Closed area";
        new OrganizationDataHelper().setList(java.util.Collections.singletonList(gone));
        EnvironmentDataHelper env = new EnvironmentDataHelper();
        env.setEndUserId("U0100");
        env.setActiveOrganizationId("9");

        Activity top = open(new Intent(RuntimeEnvironment.getApplication(), TopActivity.class));
        tapText(top, top.getString(R.string.button_other_org));
        next(top);

        java.util.List<String> ids = new java.util.ArrayList<>();
        for (OrganizationData org : new OrganizationDataHelper().getList()) {
            ids.add(org.org_id);
        }
        // After the list opens, only the server's two organizations remain, in its order.
        assertEquals(java.util.Arrays.asList("1", "2"), ids);
        // "9" is no longer in the list, so the active id is cleared to null.
        assertEquals(null, env.getActiveOrganizationId());
    }
}
