/*
 * Tests the point details screen that Top's button opens for a stored user. The balance and
 * history come from the in-process server. One user has three rows, which are checked for order,
 * signs, subtotals and colours. The other user has no history and gets a zero balance and an empty
 * table.
 */
package jp.co.jaltavik.bizar.walkar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.point.PointDetailsActivity;

public class PointsTest extends AppTest {

    /**
     * The user is stored before Top opens, and the screen shows that user's points.
     */
    private Activity points(String user) throws Exception {
        new EnvironmentDataHelper().setEndUserId(user);
        Activity top = open(new Intent(RuntimeEnvironment.getApplication(), TopActivity.class));
        tapText(top, top.getString(R.string.button_title_pointdetail));
        Activity points = next(top);
        assertEquals(PointDetailsActivity.class, points.getClass());
        return points;
    }

    @Test
    public void historyShowsBalanceAndRowsNewestFirst() throws Exception {
        Activity points = points("U0900");
        // The balance is plain digits, while the rows add a sign and "pt".
        assertEquals("25", text(points, R.id.pointNumTextView));
        TableLayout rows = points.findViewById(R.id.detailLayout);
        // There are three history rows, and child 0 is the newest.
        assertEquals(3, rows.getChildCount());

        View newest = rows.getChildAt(0);
        assertEquals("2026/11/06 11:15", text(newest, R.id.dateTextView));
        assertEquals("Gift exchange", text(newest, R.id.descriptionTextView));
        assertEquals("-5pt", text(newest, R.id.addPointTextView));
        // The newest row's subtotal equals the balance shown above it, 25.
        assertEquals("25pt", text(newest, R.id.subtotalPointTextView));
        // A negative change uses the minus colour, and a positive one (the oldest row) uses the
        // plus colour.
        assertEquals(points.getColor(R.color.PointDetailsMinusTextColor),
                ((TextView) newest.findViewById(R.id.addPointTextView)).getCurrentTextColor());

        View oldest = rows.getChildAt(2);
        assertEquals("+10pt", text(oldest, R.id.addPointTextView));
        assertEquals(points.getColor(R.color.PointDetailsPlusTextColor),
                ((TextView) oldest.findViewById(R.id.addPointTextView)).getCurrentTextColor());
    }

    @Test
    public void userWithoutHistoryGetsNoData() throws Exception {
        Activity points = points("U0100");
        // With no history the balance reads 0 and no row is added to the table.
        assertEquals("0", text(points, R.id.pointNumTextView));
        assertEquals(0, ((TableLayout) points.findViewById(R.id.detailLayout)).getChildCount());
    }
}
