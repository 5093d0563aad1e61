/*
 * Drives the day screen that App.start() opens through its menus and row actions. Each test then
 * starts again to check what was stored, both on screen through assertRows and in the Items, Notes
 * and Days tables through query. Helpers read items back from the Model's Day for the chain links,
 * task kind and flags that rows do not show. The tests cover chaining of new items, quick edits,
 * day attributes and their clears, and notes. They also cover renames across a recreate, commands
 * chosen during a pending day load, periodic items on a toggled day, and empty or cancelled input.
 */
package symeto.dayplanning.day;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import symeto.dayplanning.App;
import symeto.dayplanning.R;
import symeto.dayplanning.cals.LocalCalendar;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.datecoded.DayActivity;
import symeto.dayplanning.items.ModifyItemActivity;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.model.PeriodicItem;

/** The day screen as MainActivity opens it: browse, new items, quick edits, day attributes, notes. */
@RunWith(RobolectricTestRunner.class)
public class DayScreenTest
{
    /**
     * Read once per test instance; dates are compared against it, and against today + 1 for the
     * next day.
     */
    private final int today = LocalCalendar.getDateNow();

    /** A new item or note from the day menu, named, its row then left unselected. */
    private static void add(App app, char menu, String name)
    {
        app.menu(menu);
        app.type(R.id.edit1, name).ok();
        app.done();
    }

    private static void assertRows(App app, String... rows)
    {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < app.lines(); i++)
            shown.append(i == 0 ? "" : "\n").append(app.row(i).replace('\u00a0', ' ').replace("|", ""));
        assertEquals(String.join("\n", rows), shown.toString());
    }

    private static String text(App app, int id)
    {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    /** The first row of a query, its columns as text; null when it finds none. */
    private static String query(String sql, Object... args)
    {
        // Each argument is bound as text through String.valueOf, so an int date code such as today
        // + 1 is passed as its decimal string.
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++)
            params[i] = String.valueOf(args[i]);
        List<String> rows = App.query(sql, params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Item item(Day day, String name)
    {
        for (Item item : day.getItems())
            if (item.getName().equals(name))
                return item;
        return null;
    }

    private static String chainedTo(Day day, String name)
    {
        Item item = item(day, name);
        // Resolves the chained uid to that item's name; a name missing from the day makes item()
        // return null, and this line then throws.
        return item.hasChainLink() ? day.getItem(item.getChainedUid()).getName() : null;
    }

    @Test
    public void swipesBetweenDaysAndReadsStoredItemsBack()
    {
        App app = App.start();
        app.swipe(true);
        assertEquals(MyDateFormat.fullShortStringDate(today + 1), text(app, R.id.textView_date));
        add(app, '6', "Courses");
        add(app, '7', "Rdv");
        app.select("Courses");
        app.action('b');
        app.type(R.id.edit1, "Lire").ok();

        app = App.start();
        assertRows(app, "8:30 AM Day start");
        app.swipe(true);
        // Lire was inserted right after the selected Courses, so Rdv, though added earlier, moves
        // to 9:30.
        assertRows(app, "8:30 AM Day start", "8:30 AM→9:00 AM Courses", "9:00 AM→9:30 AM Lire", "9:30 AM Rdv");
        app.swipe(false);
        assertEquals(MyDateFormat.fullShortStringDate(today), text(app, R.id.textView_date));
        assertRows(app, "8:30 AM Day start");
    }

    @Test
    public void newTasksAndEventsChainAfterTheLastOrTheSelectedItem()
    {
        App app = App.start();
        add(app, '6', "Courses");
        add(app, '7', "Rdv");
        app.select("Courses");
        app.action('b');
        app.type(R.id.edit1, "Lire").ok();
        app.select("Lire");
        app.action('c');
        app.type(R.id.edit1, "Appel").ok();
        app.done();
        // A second Courses on the same day is stored as Courses#1 and goes after the last item,
        // Rdv.
        add(app, '6', "Courses");

        app = App.start();
        assertRows(app, "8:30 AM Day start", "8:30 AM→9:00 AM Courses", "9:00 AM→9:30 AM Lire", "9:30 AM Appel",
                   "9:30 AM Rdv", "9:30 AM→10:00 AM Courses#1");
        Day day = Model.getDay(today, null);
        // Each item chains to the one before it, so inserting after a selected item relinks the
        // chain: Appel now sits between Lire and Rdv.
        assertEquals("Courses", chainedTo(day, "Lire"));
        assertEquals("Lire", chainedTo(day, "Appel"));
        assertEquals("Appel", chainedTo(day, "Rdv"));
        assertEquals("Rdv", chainedTo(day, "Courses#1"));
        assertTrue(item(day, "Lire").isTask());
        assertFalse(item(day, "Appel").isTask());
    }

    @Test
    public void quickEditsOfRowsAreStored()
    {
        App app = App.start();
        add(app, '6', "Courses");
        add(app, '6', "Lire");
        add(app, '7', "Rdv");
        add(app, '6', "Sport");
        add(app, '7', "Pause");
        app.select("Courses");
        app.action('2');
        app.type(R.id.edit1, "Achats").ok();
        app.action('9');
        // Action '4' twice leaves Achats without a fixed time, as checked after the restart.
        app.action('4');
        app.action('4');
        app.select("Lire");
        app.action('5');
        // The duration picker gives Lire the 45 minutes that are stored after its move.
        app.turn(R.id.picker_frame2, 3).ok();
        app.action('6');
        app.command().findViewById(R.id.radio3).performClick();
        app.ok();
        app.action('7');
        app.type(R.id.edit1, "Maison").ok();
        app.action('8');
        // Action '8' twice leaves Lire enabled; Sport gets it once and ends disabled.
        app.action('8');
        app.select("Rdv");
        app.action('4');
        app.action('3');
        app.turn(R.id.picker_frame1, 2).ok();
        // fixed (flag 4) at 11:45
        assertEquals("16 705", query("SELECT Indics & 16, Time FROM Items WHERE Name = ?", "Rdv"));
        app.select("Sport");
        app.action('8');
        app.done();
        app.tap(app.line("Achats"), false);
        ModifyItemActivity editor = app.top(ModifyItemActivity.class);
        // Achats was the first item added, so its uid is 1001, the key the editor receives.
        assertEquals(1001, editor.getIntent().getIntExtra("Key uid", 0));
        app.back();
        app.top(DayActivity.class);
        app.select("Lire");
        app.action('a');
        app.turn(R.id.picker_frame0, 1).ok();
        assertTrue(app.confirm(true).startsWith("Move task Lire to "));
        String moved = query("SELECT DateCode, Time, Duration, Type, Place FROM Items WHERE Name = ?", "Lire");
        int newDate = Integer.parseInt(moved.split(" ")[0]);
        // 540 is 9 × 60, the 9:00 AM start on the new date; 45 and 3 are the duration and type
        // chosen above, and the place is kept.
        assertEquals(newDate + " 540 45 3 Maison", moved);
        assertEquals(MyDateFormat.fullShortStringDate(newDate), text(app, R.id.textView_date));
        assertRows(app, "8:30 AM Day start", "9:00 AM→9:45 AM Lire <Maison>");

        app = App.start();
        app.select("Pause");
        app.action('D');
        assertEquals("Delete event Pause", app.confirm(true).split("\\|")[0]);

        app = App.start();
        // Sport still follows Rdv at 11:45 though disabled; Pause is deleted and Lire is on its
        // new date.
        assertRows(app, "8:30 AM Day start", "8:30 AM→9:00 AM Achats", "11:45 AM Rdv", "11:45 AM→12:15 PM Sport");
        Day day = Model.getDay(today, null);
        assertTrue(item(day, "Achats").isRealized());
        assertFalse(item(day, "Achats").isFixedTime());
        assertTrue(item(day, "Rdv").isFixedTime());
        assertFalse(item(day, "Sport").isEnabled());
        assertNull(query("SELECT Name FROM Items WHERE Name = ?", "Pause"));
        // enabled (flag 1) and fixed (flag 4) at its new date
        assertEquals("18", query("SELECT Indics & 18 FROM Items WHERE Name = ?", "Lire"));
    }

    @Test
    public void dayAttributesAreStoredAndClearedWithTheirConfirm()
    {
        App app = App.start();
        // Read before any change, so the test holds whatever today's default is.
        boolean wasWorked = Model.getDay(today, null).isWorked();
        add(app, '6', "Courses");
        add(app, 'N', "Memo");
        app.menu('5');
        app.type(R.id.edit1, "Vacances").ok();
        app.menu('1');
        app.swipe(true);
        app.menu('5');
        app.type(R.id.edit1, "Conge").ok();
        app.menu('1');

        app = App.start();
        assertEquals("Vacances", text(app, R.id.textView_label));
        Day day = Model.getDay(today, null);
        // Menu '1' moved the worked state away from the default, which isDefaultWorked reports as
        // false.
        assertEquals(!wasWorked, day.isWorked());
        assertFalse(day.isDefaultWorked());
        app.swipe(true);
        assertEquals("Conge", text(app, R.id.textView_label));
        app.menu('3');
        // flag 2: default label, flag 1: default worked
        assertEquals("4 null", query("SELECT Indics & 6, Label FROM Days WHERE DateCode = ?", today + 1));
        app.menu('4');
        // After menu '4' the next day has no Days row at all.
        assertNull(query("SELECT Label FROM Days WHERE DateCode = ?", today + 1));
        app.swipe(false);
        app.menu('C');
        assertEquals("Clear the day " + MyDateFormat.fullShortStringDate(today), app.confirm(false));
        assertEquals("Courses", query("SELECT Name FROM Items WHERE DateCode = ?", today));
        app.menu('C');
        app.confirm(true);

        app = App.start();
        assertRows(app, "8:30 AM Day start");
        assertEquals(wasWorked, Model.getDay(today, null).isWorked());
        // Clearing today removed its item, note and day row, and tomorrow's row was already gone,
        // so all three tables are empty.
        assertEquals("0 0 0", query("SELECT (SELECT COUNT(*) FROM Items), (SELECT COUNT(*) FROM Notes), "
                                    + "(SELECT COUNT(*) FROM Days)"));
    }

    @Test
    public void aRenameTurnedBeforeItsOkStillAvoidsTheOtherNames()
    {
        App app = App.start();
        add(app, '6', "Courses");
        add(app, '6', "Lire");
        app.select("Lire");
        app.action('2');
        app.type(R.id.edit1, "Courses");
        // The screen is recreated while the command still holds a taken name; after follow() and
        // OK the rename still gets the #1 suffix.
        app.recreate();
        app.follow();
        app.ok();
        assertRows(app, "8:30 AM Day start", "8:30 AM→9:00 AM Courses", "9:00 AM→9:30 AM Courses#1");
    }

    @Test
    public void dayOptionsChosenWhileTheDayLoadsChangeNothing()
    {
        App app = App.start();
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are queued in loads instead of run, so the next day's load stays pending
        // while the six options are chosen.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        app.swipe(true);
        for (char option : "134567".toCharArray())
            app.menu(option);
        loads.forEach(Runnable::run);
        app.follow();
        assertRows(app, "8:30 AM Day start");
        // No Days row exists for tomorrow: none of the options chosen during the load was stored.
        assertNull(query("SELECT * FROM Days WHERE DateCode = ?", today + 1));
    }

    @Test
    public void aToggledDayReadBackHoldsItsPeriodicsOnce()
    {
        App.restartProcess();
        Context ctx = RuntimeEnvironment.getApplication();
        // Both periodic items are saved before the day screen starts; the row check below shows
        // that only the one matching the toggled state appears.
        Preferences.getPrefs(ctx).savePeriodicItem(ctx, PeriodicItem.createPeriodic("Worked", 2, 1, 1), true);
        Preferences.getPrefs(ctx).savePeriodicItem(ctx, PeriodicItem.createPeriodic("Rest", 3, 1, 2), true);
        App app = App.start();
        boolean wasWorked = Model.getDay(today, null).isWorked();
        app.menu('1');

        app = App.start();
        assertRows(app, "8:30 AM Day start", "8:30 AM→8:31 AM " + (wasWorked ? "Rest" : "Worked"));
        // Exactly two items, Day start and one periodic: reading the toggled day back added no
        // second copy.
        assertEquals(2, Model.getDay(today, null).getItems().size());
    }

    @Test
    public void notesAreAddedEditedExpandedDeletedAndComeBack()
    {
        App app = App.start();
        add(app, 'N', "Appeler Paul");
        add(app, 'N', "Ligne1\nLigne2");
        add(app, 'N', "A jeter");
        app.select("Appeler Paul");
        app.action('M');
        app.type(R.id.edit1, "Appeler Jean").ok();
        app.select("Ligne1");
        assertTrue(app.row(app.line("Ligne1")).contains("Ligne2"));
        app.action('I');
        // substring(1) drops the row's leading |; after action 'I' the row ends with " .../"
        // instead of showing the second line.
        assertEquals("Note : Ligne1 .../|", app.row(app.line("Ligne1")).substring(1));
        app.select("A jeter");
        app.action('D');

        app = App.start();
        assertRows(app, "8:30 AM Day start", "Note : Appeler Jean", "Note : Ligne1 .../");
        // In Uid order the edited note keeps its place ahead of the second, and the stored text
        // keeps its newline.
        assertEquals("Appeler Jean Ligne1\nLigne2",
                     query("SELECT GROUP_CONCAT(Desc, ' ') FROM (SELECT Desc FROM Notes WHERE DateCode = ? ORDER BY Uid)", today));
    }

    @Test
    public void emptyNamesAndCancelledCommandsChangeNothing()
    {
        App app = App.start();
        add(app, '6', "Courses");
        app.menu('6');
        app.type(R.id.edit1, " ");
        EditText edit = app.command().findViewById(R.id.edit1);
        // A name of one space counts as empty: the field shows this error and OK is disabled.
        assertEquals("The name is empty", String.valueOf(edit.getError()));
        assertFalse(app.command().findViewById(R.id.btn_ok).isEnabled());
        app.cancel();
        app.select("Courses");
        app.action('2');
        app.type(R.id.edit1, "");
        assertFalse(app.command().findViewById(R.id.btn_ok).isEnabled());
        app.cancel();
        app.action('5');
        app.turn(R.id.picker_frame2, 3).cancel();
        app.done();
        app.menu('N');
        app.type(R.id.edit1, "").ok();
        assertEquals("Empty note: nothing added", ShadowToast.getTextOfLatestToast());

        app = App.start();
        assertRows(app, "8:30 AM Day start", "8:30 AM→9:00 AM Courses");
        // One item with the 30-minute default duration, since the duration change was cancelled,
        // and no notes.
        assertEquals("1 Courses 30 0", query("SELECT COUNT(*), Name, Duration, "
                                            + "(SELECT COUNT(*) FROM Notes) FROM Items"));
    }

    @Test
    public void cancelledConfirmsKeepTheItems()
    {
        App app = App.start();
        add(app, '6', "Courses");
        add(app, '7', "Rdv");
        app.select("Courses");
        app.action('D');
        app.confirm(false);
        app.select("Rdv");
        app.action('a');
        app.turn(R.id.picker_frame0, 1).ok();
        app.confirm(false);

        app = App.start();
        assertRows(app, "8:30 AM Day start", "8:30 AM→9:00 AM Courses", "9:00 AM Rdv");
        // Both items are still stored and neither moved past today, so MAX(DateCode) is today.
        assertEquals("2 " + today, query("SELECT COUNT(*), MAX(DateCode) FROM Items"));
    }
}
