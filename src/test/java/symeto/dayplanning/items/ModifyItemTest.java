package symeto.dayplanning.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import symeto.dayplanning.App;
import symeto.dayplanning.R;
import symeto.dayplanning.cals.LocalCalendar;
import symeto.dayplanning.datecoded.DayActivity;
import symeto.dayplanning.model.Model;

/** J5: the full item editor, opened from a day row, down to the Items and Links tables. */
@RunWith(RobolectricTestRunner.class)
public class ModifyItemTest
{
    /** Today with Alpha, Beta, Gamma, each chained to the one before it, from 8:30 (day start). */
    public static App threeChainedTasks()
    {
        App app = App.start();
        app.menu('6');
        app.type(R.id.edit1, "Alpha").ok();
        // the new task is selected: its action 'b' adds a task after it
        app.action('b');
        app.type(R.id.edit1, "Beta").ok();
        app.action('b');
        app.type(R.id.edit1, "Gamma").ok();
        return app;
    }

    /** Turns the hours and minutes wheels of the counter shown, as a finger does (step 5 mn). */
    public static void counter(App app, int hours, int minutes)
    {
        // The minute wheel steps by 5, so 45 mn is index 9 and 15 is 3. Minutes that are not a
        // multiple of 5 round down, so 12 gives 10.
        app.pick(R.id.picker_frame1, hours).pick(R.id.picker_frame2, minutes / 5);
    }

    /** On a row of the editor: the action whose panel takes hours and minutes, then OK. */
    private static void set(App app, String row, char action, int hours, int minutes)
    {
        app.select(row);
        app.action(action);
        counter(app, hours, minutes);
        app.ok();
    }

    /** The editor's OK button. */
    public static void okEditor(App app)
    {
        app.top().findViewById(R.id.fab).performClick();
        app.follow();
    }

    /** A row's texts, with the spaces the time format may put as any kind of space. */
    public static String row(App app, int line)
    {
        // \h matches any horizontal space, including the narrow no-break space a time format may
        // put before AM or PM.
        return app.row(line).replaceAll("\\h", " ");
    }

    static String item(int uid)
    {
        // Only today's rows are read, because the same uid may exist on other days.
        try (Cursor c = Model.getDataHelper().getReadableDatabase().rawQuery(
                "SELECT Name, Duration, Type, Indics, Time, Chain, Place, Desc FROM Items WHERE DateCode = ? AND Uid = ?",
                new String[] {Integer.toString(LocalCalendar.getDateNow()), Integer.toString(uid)})) {
            // Returns null when the item has no row, as for a periodic instance left at its
            // defaults.
            if (!c.moveToFirst())
                return null;
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++)
                row.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : "");
            return row.toString();
        }
    }

    static String links(int uid)
    {
        // Each link reads as predecessor uid, '+', then delay in minutes, sorted by predecessor
        // and joined by spaces.
        return String.join(" ", App.query("SELECT PredUid || '+' || PredDelay FROM Links WHERE DateCode = ? AND Uid = ? ORDER BY PredUid",
                Integer.toString(LocalCalendar.getDateNow()), Integer.toString(uid)));
    }

    @Test
    public void okStoresEachChangeOfTheEditor()
    {
        App app = threeChainedTasks();
        app.tap(app.line("Gamma"), false);
        app.select("Name");
        app.action('M');
        app.type(R.id.edit1, "Gammy").ok();
        set(app, "Task duration", 'M', 36, 45);
        app.select("Type");
        app.action('M');
        app.command().findViewById(R.id.radio3).performClick();
        app.ok();
        app.select("Status");
        app.action('M');
        app.select("Time");
        app.action('F');
        app.action('M');
        counter(app, 11, 0);
        app.ok();
        // the options menu shows once the action mode is closed (a touch on the title line)
        app.tap(0, false);
        app.menu('P');
        app.type(R.id.edit1, "Office").ok();
        app.menu('C');
        app.type(R.id.edit1, "Bring the keys").ok();
        app.tap(app.line("Other items"), false);
        set(app, "Alpha", 'M', 36, 15);
        set(app, "Day start", 'F', 36, 10);
        assertTrue(row(app, app.line("Chained to")).contains("Day start"));
        okEditor(app);

        app.top(DayActivity.class);
        // Fixed at 11:00 with a duration of 45 mn, so it runs 11:00 to 11:45.
        assertEquals("11:00 AM→11:45 AM Gammy <Office>|", row(app, 3));
        App.start();
        // task, enabled, done, chained, fixed: flags 0 1 2 3 4; chained to uid 1 after 10 mn
        assertEquals("Gammy|45|3|31|660|10010|Office|Bring the keys", item(1003));
        // Alpha, uid 1001, with the 15 mn set on its row.
        assertEquals("1001+15", links(1003));
        // Beta as created, untouched by Gamma's edit.
        assertEquals("Beta|30|1|11|null|10010000|null|null", item(1002));
    }

    @Test
    public void aLinkChangedOrRemovedAndAChainRemovedAreStored()
    {
        App app = threeChainedTasks();
        app.select("Gamma");
        app.action('1');
        app.tap(app.line("Other items"), false);
        set(app, "Alpha", 'M', 36, 15);
        set(app, "Day start", 'M', 36, 5);
        okEditor(app);
        // The day start (uid 1) with 5 mn and Alpha with 15, sorted by uid.
        assertEquals("1+5 1001+15", links(1003));

        app.tap(app.line("Gamma"), false);
        app.tap(app.line("Predecessors"), false);
        set(app, "Alpha", 'M', 36, 25);
        app.select("Day start");
        app.action('D');
        app.select("Chained to");
        app.action('D');
        okEditor(app);
        // Alpha ends at 9:00, so with 25 mn Gamma starts at 9:25.
        assertEquals("9:25 AM→9:55 AM Gamma|", row(app, 3));
        assertEquals("1001+25", links(1003));
        // no more chained (flag 3)
        assertEquals("3", item(1003).split("\\|")[3]);
    }

    @Test
    public void cancelLeavesTheStoredItemAndTheDay()
    {
        App app = threeChainedTasks();
        app.tap(app.line("Beta"), false);
        app.select("Name");
        app.action('M');
        app.type(R.id.edit1, "Bx").ok();
        app.tap(app.line("Other items"), false);
        set(app, "Day start", 'F', 36, 10);
        app.back();
        // confirm returns the dialog's text.
        assertEquals("Discard the changes?", app.confirm(true));

        app.top(DayActivity.class);
        assertEquals("9:00 AM→9:30 AM Beta|", row(app, 2));
        // Gamma stays chained to Beta, at its time
        assertEquals("9:30 AM→10:00 AM Gamma|", row(app, 3));
        // Unchanged in the table as well as on the screen.
        assertEquals("Beta|30|1|11|null|10010000|null|null", item(1002));
        assertEquals("Gamma|30|1|11|null|10020000|null|null", item(1003));
    }

    @Test
    public void periodicInstanceBackToItsDefaultsLosesItsRow()
    {
        App app = threeChainedTasks();
        app.tap(app.line("Day start"), false);
        // No 'R' while the instance still has its defaults.
        assertFalse(app.hasMenu('R'));
        set(app, "Time", 'M', 9, 0);
        okEditor(app);
        assertEquals("9:00 AM Day start|", row(app, 0));
        // start event, periodic, fixed, enabled: flags 5 7 4 1
        assertEquals("Day start|null|null|178|540|null|null|null", item(1));

        app.tap(app.line("Day start"), false);
        app.tap(0, false);
        app.menu('R');
        assertFalse(app.hasMenu('R'));
        okEditor(app);
        assertEquals("8:30 AM Day start|", row(app, 0));
        // Back at its defaults, the instance has no row any more.
        assertEquals(null, item(1));
        // Alpha follows the day start back to 8:30.
        assertEquals("8:30 AM→9:00 AM Alpha|", row(app, 1));
    }

    @Test
    public void aPeriodicInstanceFirstStoredWithALinkIsStoredOnce()
    {
        // a daily periodic task, Lunch (fixed at the default start), from the preferences
        App app = App.start();
        app.back();
        app.menu('P');
        app.menu('T');
        app.type(R.id.edit1, "Lunch").ok();
        okEditor(app);
        app.menu('D');
        app.select("Day start");
        app.action('b');
        app.type(R.id.edit1, "Alpha").ok();

        app.tap(app.line("Lunch"), false);
        app.tap(app.line("Other items"), false);
        set(app, "Alpha", 'M', 36, 20);
        okEditor(app);
        // No toast is shown while storing.
        assertNull(ShadowToast.getTextOfLatestToast());
        // task, enabled, fixed, periodic: flags 0 1 4 7
        assertEquals("Lunch|30|1|147|510|null|null|null", item(2));
        // Exactly one link row.
        assertEquals("1001+20", links(2));
    }

    @Test
    public void aLinkThatWouldMakeALoopIsNotOffered()
    {
        App app = threeChainedTasks();
        // Beta and Gamma follow Alpha: only the day start is offered to Alpha
        app.tap(app.line("Alpha"), false);
        app.tap(app.line("Other items"), false);
        int other = app.line("Other items");
        // A single row under "Other items": Beta and Gamma follow Alpha, so linking them would
        // make a loop.
        assertEquals(other + 2, app.lines());
        assertEquals("|Day start|", app.row(other + 1));
        app.back();
        // Gamma may follow any of them; once linked, Alpha is no more offered
        app.tap(app.line("Gamma"), false);
        app.tap(app.line("Other items"), false);
        assertEquals("|Day start|", row(app, app.line("Other items") + 1));
        // Day start, Alpha and Beta are offered to Gamma.
        assertEquals(app.line("Other items") + 4, app.lines());
        set(app, "Alpha", 'M', 36, 0);
        assertTrue(row(app, app.line("Predecessors")).contains("1"));
        assertEquals("|Day start|", row(app, app.line("Other items") + 1));
        assertEquals("|Beta|", row(app, app.line("Other items") + 2));
        // Once linked, Alpha is no longer offered, so two rows remain.
        assertEquals(app.line("Other items") + 3, app.lines());
    }
}
