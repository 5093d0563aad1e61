/*
 * Exercises the week and month screens through the App helper. It covers their day rows, rest-day
 * shading, swipes between ranges, and row commands that label a day or set its rest state over
 * several days. It also covers the clears of a whole week or month. Each test checks the Days
 * table through days(), and the later App.hub() calls check that the screens read the same state
 * back.
 */
package symeto.dayplanning.datecoded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import symeto.dayplanning.App;
import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;

/** J2, J6, J7: week and month screens, their day rows and the clear of the whole range. */
@RunWith(RobolectricTestRunner.class)
public class WeekMonthTest
{
    /**
     * Stored as 20444 in the Days table; it is a Monday, and its week starts Sun 21.
     */
    private static final int DEC22 = CalUtil.getDate1970(2025, 12, 22);

    /** Does the row show a rest day (grey)? */
    private static boolean rest(App app, String text)
    {
        ListView list = app.list();
        // getView with no view to reuse builds a fresh row, so its background comes from the
        // adapter's current data.
        View row = list.getAdapter().getView(app.line(text), null, list);
        return row.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) row.getBackground()).getColor() == app.top().getColor(R.color.GreyRest);
    }

    private static String days()
    {
        // Indics & 1 keeps only the lowest bit, so a row reads as date code, 0 or 1, then the
        // label or null.
        return String.join(", ", App.query("SELECT DateCode, Indics & 1, Label FROM Days ORDER BY DateCode"));
    }

    @Test
    public void weekAndMonthListTheCalendarAndSwipe()
    {
        App app = App.hub();
        app.open(R.id.radio0, DEC22);
        // Two tasks accepted with their default names give Mon 22 its "Tasks : 2" summary in the
        // week list.
        app.menu('6');
        app.ok();
        app.done();
        app.menu('6');
        app.ok();
        app.back();
        app.open(R.id.radio2, DEC22);
        app.top(WeekActivity.class);
        assertEquals(7, app.lines());
        assertEquals("|Sun 21 : |", app.row(0));
        assertEquals("|Mon 22 : Tasks : 2|", app.row(1));
        assertTrue(app.row(4).contains("<Christmas"));
        assertTrue(rest(app, "Sun 21") && rest(app, "Thu 25") && rest(app, "Sat 27"));
        assertFalse(rest(app, "Mon 22") || rest(app, "Fri 26"));
        // the day's tasks show under it
        app.tap(1, false);
        // Expanding Mon 22 adds one row per task, 7 + 2 = 9, each with a start→end time.
        assertEquals(9, app.lines());
        assertTrue(app.row(2).contains("\u2192") && app.row(3).contains("\u2192"));
        app.swipe(true);
        assertEquals("|Sun 28 : |", app.row(0));
        // One week forward then two back lands on the week before Dec 21, which starts Sun 14.
        app.swipe(false);
        app.swipe(false);
        assertEquals("|Sun 14 : |", app.row(0));
        app.back();

        app.open(R.id.radio1, DEC22);
        app.top(MonthActivity.class);
        assertEquals(31, app.lines());
        assertEquals("|Sun 7 : |W|50|", app.row(6));
        app.swipe(true);
        assertEquals("2026 January", ((TextView) app.top().findViewById(R.id.textView_date)).getText().toString());
        assertTrue(app.row(0).contains("<New") && rest(app, "Thu 1"));
    }

    @Test
    public void rangeRowsChangeTheDaysAndOpenTheirScreens()
    {
        App app = App.hub();
        app.open(R.id.radio2, DEC22);
        app.select("Mon 22");
        app.action('5');
        app.done();
        assertTrue(rest(app, "Mon 22"));
        app.select("Tue 23");
        app.action('6');
        app.type(R.id.edit1, "G<m");
        // A forbidden character puts an error on the field and keeps OK disabled until the text is
        // valid again.
        assertEquals("Forbidden character", ((TextView) app.command().findViewById(R.id.edit1)).getError().toString());
        assertFalse(app.command().findViewById(R.id.btn_ok).isEnabled());
        app.type(R.id.edit1, "Gym").ok();
        // 3 days to rest from Wed 24, then 1 back to default from Thu 25
        app.select("Wed 24");
        app.action('8');
        app.pick(R.id.picker_frame1, 3).ok();
        app.select("Thu 25");
        app.action('9');
        app.pick(R.id.picker_frame1, 1).ok();
        app.done();
        // Thu 25 (20447) keeps no row after the two commands, while Wed 24 and Fri 26 are stored
        // with their lowest bit clear, like Mon 22.
        assertEquals("20444 0 null, 20445 1 Gym, 20446 0 null, 20448 0 null", days());
        assertTrue(rest(app, "Wed 24") && rest(app, "Fri 26"));
        assertFalse(rest(app, "Tue 23"));
        // back to the defaults and clear, as each row's menu offers
        app.select("Mon 22");
        app.action('a');
        app.select("Wed 24");
        app.action('7');
        assertTrue(app.confirm(false).contains("Wed Dec 24, 2025"));
        // Cancelling leaves Wed 24 stored; the confirmed clear below removes it, and by then Mon
        // 22 is back to defaults.
        assertTrue(days().contains("20446"));
        app.action('7');
        app.confirm(true);
        assertEquals("20445 1 Gym, 20448 0 null", days());

        // a new process reads them back from the database
        app = App.hub();
        app.open(R.id.radio2, DEC22);
        assertTrue(app.row(2).contains("<Gym>") && rest(app, "Fri 26") && !rest(app, "Wed 24"));
        app.select("Tue 23");
        app.action('3');
        // The month screen receives a month code as its Date extra, not the day's code.
        assertEquals(CalUtil.getMonthCode(DEC22), app.top(MonthActivity.class).getIntent().getIntExtra("Date", 0));
        assertTrue(app.row(app.line("Tue 23")).contains("<Gym>"));
        app.select("Tue 23");
        app.action('4');
        app.top(WeekActivity.class);
        assertEquals("|Sun 21 : |", app.row(0));
        app.select("Tue 23");
        app.action('2');
        assertEquals("Gym", ((TextView) app.top(DayActivity.class).findViewById(R.id.textView_label)).getText().toString());
    }

    @Test
    public void clearingTheWeekOrMonthAsksFirst()
    {
        App app = App.hub();
        app.open(R.id.radio1, DEC22);
        app.select("Mon 1");
        app.action('6');
        app.type(R.id.edit1, "Start").ok();
        app.done();
        app.select("Mon 22");
        app.action('5');
        app.done();
        app.swipe(false);
        app.select("Sun 30");
        app.action('6');
        app.type(R.id.edit1, "Before").ok();
        // the week Nov 30 - Dec 6 spans both months
        app.action('4');
        app.top(WeekActivity.class);
        app.menuItem(R.id.item_clear_week);
        assertEquals("Clear all the days of this week?", app.confirm(false));
        // Nov 30 (20422) and Dec 1 (20423) fall in this week; Mon 22 (20444) does not.
        assertEquals("20422 0 Before, 20423 1 Start, 20444 0 null", days());
        app.menuItem(R.id.item_clear_week);
        app.confirm(true);
        // The confirmed clear removes this week's days in both months and keeps Mon 22.
        assertEquals("20444 0 null", days());
        assertFalse(app.row(1).contains("Start"));
        app.select("Mon 1");
        app.action('3');
        app.top(MonthActivity.class);
        assertTrue(rest(app, "Mon 22"));
        app.menuItem(R.id.item_clear_month);
        assertEquals("Clear all the days of this month?", app.confirm(true));
        assertEquals("", days());
        assertFalse(rest(app, "Mon 22"));
    }
}
