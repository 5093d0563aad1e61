/*
 * Drives the stats screen through the App helper under Robolectric. A week's days get labels and a
 * week note, and the stats list is read back by month and by kind. Its rows then open day and week
 * screens, and each delete is checked both in the Days table and in the record count shown as the
 * action bar subtitle. Each assertion depends on the data built by the steps before it.
 */
package symeto.dayplanning.central;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import symeto.dayplanning.App;
import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.datecoded.DayActivity;
import symeto.dayplanning.datecoded.WeekActivity;
import symeto.dayplanning.model.Week;
import symeto.dayplanning.root.SelectActivity;

/** J14: the stats of what the database holds, their rows opening dates and clearing them. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest
{
    /**
     * In days since 1970 this is 20444, as the Days rows below show, so Nov 30 is 20422 and Dec 23
     * is 20445.
     */
    private static final int DEC22 = CalUtil.getDate1970(2025, 12, 22);

    private static String days()
    {
        return String.join(", ", App.query("SELECT DateCode, Label FROM Days ORDER BY DateCode"));
    }

    private static String subtitle(App app)
    {
        // Reads the total, such as "4 records", from the topmost stats screen; a screen with no
        // subtitle would throw a NullPointerException here.
        return ((AppCompatActivity) app.top(StatsActivity.class)).getSupportActionBar().getSubtitle().toString();
    }

    private static void label(App app, String row, String label)
    {
        app.select(row);
        app.action('6');
        app.type(R.id.edit1, label).ok();
    }

    @Test
    public void statsListTheDataAndTheirRowsOpenAndClearIt()
    {
        App app = App.hub();
        app.open(R.id.radio2, DEC22);
        label(app, "Mon 22", "Ann");
        label(app, "Tue 23", "Bob");
        app.done();
        app.menu('N');
        app.type(R.id.edit1, "Note").ok();
        // Three swipes back from the week of Dec 21 reach the week that starts Sun Nov 30, so Cy
        // is stored in November.
        app.swipe(false);
        app.swipe(false);
        app.swipe(false);
        label(app, "Sun 30", "Cy");
        app.back();
        app.menu('S');
        // Four records: Ann and Bob in December, Cy in November and one week note, grouped into
        // three rows.
        assertEquals("4 records", subtitle(app));
        assertEquals("|2025 Nov : 1 records|", app.row(0));
        assertEquals("|2025 Dec : 2 records|", app.row(1));
        assertEquals("|Week notes : 1 records|", app.row(2));
        assertEquals(3, app.lines());

        // Tapping December lists its days under it, so Mon 22 becomes row 2.
        app.tap(1, false);
        assertEquals("|Mon 22 : 1 records|", app.row(2));
        app.select("Mon 22");
        app.action('1');
        assertEquals("Ann", ((TextView) app.top(DayActivity.class).findViewById(R.id.textView_label)).getText().toString());
        app.back();
        app.select("Tue 23");
        app.action('3');
        assertEquals(Week.getKey(DEC22), app.top(WeekActivity.class).getIntent().getIntExtra("Date", 0));
        app.back();
        app.tap(app.line("Week notes"), false);
        assertEquals("|2025/Week 52 : 1 records|", app.row(app.lines() - 1));
        app.select("Week 52");
        app.action('1');
        assertEquals(Week.getKey(DEC22), app.top(WeekActivity.class).getIntent().getIntExtra("Date", 0));
        app.back();

        app.select("Mon 22");
        app.action('2');
        // The cancelled dialog returns its text and leaves all three labels in the table.
        assertEquals("Delete all the data of Dec 22, 2025|Cancel|OK|", app.confirm(false));
        assertEquals("20422 Cy, 20444 Ann, 20445 Bob", days());
        app.action('2');
        app.confirm(true);
        assertEquals("20422 Cy, 20445 Bob", days());
        assertEquals("3 records", subtitle(app));
        // Deleting November removes Cy, its only day, so the count falls to 2: Bob and the week
        // note.
        app.select("2025 Nov");
        app.action('2');
        assertTrue(app.confirm(true).startsWith("Delete all the data of"));
        assertEquals("20445 Bob", days());
        assertEquals("2 records", subtitle(app));

        // a week asked for from a day opened here is passed on to the hub, which opens it
        app.select("Tue 23");
        app.action('1');
        app.menu('W');
        assertEquals(Week.getKey(DEC22), app.top(WeekActivity.class).getIntent().getIntExtra("Date", 0));
        app.back();
        app.top(SelectActivity.class);
    }
}
