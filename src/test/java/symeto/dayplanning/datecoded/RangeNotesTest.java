/*
 * Adds, edits and deletes week and month notes through the App helper, checking the Notes table
 * after each stage. A second App.hub() then shows the same notes read back from storage and edited
 * from the week list.
 */
package symeto.dayplanning.datecoded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import symeto.dayplanning.App;
import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;

/** J8: notes on a week and on a month, added, edited and deleted from their rows. */
@RunWith(RobolectricTestRunner.class)
public class RangeNotesTest
{
    private static final int DEC22 = CalUtil.getDate1970(2025, 12, 22);

    private static String notes()
    {
        return String.join(", ", App.query("SELECT DateCode, Uid, Desc FROM Notes ORDER BY DateCode, Uid"));
    }

    @Test
    public void weekAndMonthNotesAreAddedEditedAndDeleted()
    {
        App app = App.hub();
        app.open(R.id.radio2, DEC22);
        app.menu('N');
        app.type(R.id.edit1, "Pack").ok();
        app.menu('N');
        app.type(R.id.edit1, "Call").ok();
        app.select("Pack");
        app.action('M');
        app.type(R.id.edit1, "Packed").ok();
        app.select("Call");
        // No confirm step follows: the next notes() check no longer has Call.
        app.action('D');
        app.select("Mon 22");
        app.action('3');
        app.top(MonthActivity.class);
        assertTrue(app.row(app.line("Packed")).startsWith("|Week note 52 : "));
        app.menu('N');
        app.type(R.id.edit1, "Budget").ok();
        // Each note gets uid 1001 under its own key, and the month's key sorts before the week's.
        assertEquals("144311 1001 Budget, 202921 1001 Packed", notes());

        // a new process: the week lists its own note and the month's, read back from the database
        app = App.hub();
        app.open(R.id.radio2, DEC22);
        // Rows 0 to 6 are the week's seven days, so the month note and the week note follow at 7
        // and 8.
        assertEquals("|Note for 2025 Dec : Budget|", app.row(7));
        assertEquals("|Week note : Packed|", app.row(8));
        app.select("Budget");
        app.action('M');
        app.type(R.id.edit1, "Budget2").ok();
        app.select("Packed");
        app.action('D');
        assertEquals("144311 1001 Budget2", notes());
        app.select("Mon 22");
        app.action('3');
        app.select("Budget2");
        app.action('D');
        assertEquals("", notes());

        // an empty note is refused
        app.menu('N');
        app.type(R.id.edit1, " ").ok();
        assertEquals("Empty note: nothing added", ShadowToast.getTextOfLatestToast());
        // 31 rows: December's days, with no note row after the refused add.
        assertEquals(31, app.lines());
        assertEquals("", notes());
    }
}
