/*
 * Drives the app from the hub to add, edit and delete periodic items, then checks the string they
 * are stored under and which days list them. The second test saves items straight through
 * Preferences and checks what getPeriodicInstances returns on chosen dates. dayItems and names
 * each turn a set of items into a string for the assertions.
 */
package symeto.dayplanning.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import symeto.dayplanning.App;
import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.cals.LocalCalendar;
import symeto.dayplanning.central.PreferencesTest;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.model.PeriodicItem;

/** Periodic items: added and deleted on the preferences screen, edited in ModifyPeriodicActivity. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicTest
{
    /** The names of the items the day opened from the hub shows; back to the hub. */
    private static String dayItems(App app, int date)
    {
        // Opens the given date from the hub and joins the text of every row; back returns to the
        // hub, so each later call starts from there again.
        app.open(R.id.radio0, date);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < app.lines(); i++)
            names.append(app.row(i));
        app.back();
        return names.toString();
    }

    @Test
    public void periodicsAddedEditedDeletedShowOnTheirDays()
    {
        int today = LocalCalendar.getDateNow();
        App app = PreferencesTest.hub();
        app.menu('P');
        app.menu('T');
        app.type(R.id.edit1, "Gym").ok();
        app.done();
        app.menu('E');
        app.type(R.id.edit1, "Call").ok();
        app.done();
        app.menu('E');
        app.type(R.id.edit1, "Old").ok();
        // Gym is edited once Call and Old exist: a new periodicity, start date today + 1, the text
        // Hall and end date today + 15, before Old is deleted.
        app.select("Gym");
        app.action('M');
        app.top(ModifyPeriodicActivity.class);
        app.select("Periodicity");
        app.action('M');
        ((RadioButton) app.command().findViewById(R.id.radio4)).performClick();
        app.ok();
        app.select("Start date");
        app.action('M');
        app.pick(R.id.picker_frame0, CalUtil.getYear(today + 1))
           .pick(R.id.picker_frame2, CalUtil.getRangeForDate(today + 1)).ok();
        app.done();
        app.menu('P');
        app.type(R.id.edit1, "Hall").ok();
        app.menu('S');
        app.pick(R.id.picker_frame0, CalUtil.getYear(today + 15))
           .pick(R.id.picker_frame2, CalUtil.getRangeForDate(today + 15)).ok();
        app.okButton();
        app.select("Old");
        app.action('D');
        assertTrue(app.confirm(true).contains("Delete periodic event Old"));
        app.okButton();
        App.restartProcess();
        // Two entries remain, each ended by '>': Gym with Hall, start today + 1 and end today +
        // 15, and Call starting today; Old is gone.
        assertEquals("Gym;2;1;3;510;30;Hall;" + (today + 1) + ";" + (today + 15) + ";>Call;3;0;0;510;0;;" + today + ";0;>",
                     PreferencesTest.stored().getString("keyPeriodics", null));
        // Gym starts at today + 1, so today + 8 is seven days on and shows it, today + 7 does not,
        // and today + 22 is past its end at today + 15.
        String items = dayItems(app, today + 8);
        assertTrue(items, items.contains("Gym") && items.contains("Call"));
        items = dayItems(app, today + 7);
        assertTrue(items, !items.contains("Gym") && items.contains("Call"));
        items = dayItems(app, today + 22);
        assertTrue(items, !items.contains("Gym") && items.contains("Call") && !items.contains("Old"));
    }

    @Test
    public void periodicitiesFallOnTheirDays()
    {
        App.restartProcess();
        Context ctx = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPrefs(ctx);
        int base = PreferencesTest.date(2024, 1, 9); // 2nd Tuesday of January
        String[] names = {"W", "R", "Two", "Month", "Rank", "Last"};
        int[] periodicities = {1, 2, 4, 5, 6, 6};
        for (int i = 0; i < names.length; i++) {
            PeriodicItem item = PeriodicItem.createPeriodic(names[i], 2 + i, 1, periodicities[i]);
            // All the items start on this Tuesday except the last, which starts three weeks later,
            // on January 30.
            item.setStartDate(i == 5 ? base + 21 : base); // the last Tuesday, the 5th
            prefs.savePeriodicItem(ctx, item, true);
        }
        assertEquals("W", names(prefs, base + 1, true));
        assertEquals("R", names(prefs, base + 1, false));
        // base + 14 is January 23, two weeks after the start; February 9 repeats the start's day
        // of the month, and February 13 is February's second Tuesday, like the start.
        assertEquals("W Two", names(prefs, base + 14, true));
        assertEquals("W Month", names(prefs, PreferencesTest.date(2024, 2, 9), true));
        assertEquals("W Rank", names(prefs, PreferencesTest.date(2024, 2, 13), true));
        // the last Tuesday of February is its 4th
        assertEquals("W Last", names(prefs, PreferencesTest.date(2024, 2, 27), true));
    }

    private static String names(Preferences prefs, int date, boolean worked)
    {
        // The first returned item is skipped, so only later items are named; an empty list makes
        // subList(1, 0) throw.
        ArrayList<Item> items = prefs.getPeriodicInstances(RuntimeEnvironment.getApplication(), date, worked);
        StringBuilder names = new StringBuilder();
        for (Item item : items.subList(1, items.size()))
            names.append(names.length() > 0 ? " " : "").append(item.getName());
        return names.toString();
    }
}
