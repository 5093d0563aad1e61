/*
 * Drives the preferences screen through App as a user would, starting from the hub. It checks the
 * result in two places: the values written to the "dayPlanningPrefs" shared preferences, and how
 * days opened from the hub show their label and worked state. Most tests save with the screen's OK
 * button and call App.restartProcess before reading, so each check sees what survives a new
 * process. The last test discards its changes with Back and a confirm. SettingsTest reuses the
 * static hub and stored helpers.
 */
package symeto.dayplanning.central;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import symeto.dayplanning.App;
import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.datecoded.DayActivity;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.root.SelectActivity;

/** J15: the preferences screen, from the hub ('P'), down to the stored preferences and the days. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
    /**
     * Read straight from the Robolectric application, so stored values are checked apart from the
     * app's own Preferences object.
     */
    public static SharedPreferences stored()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dayPlanningPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Starts the app, then goes Back from the first day screen to the hub; top throws an
     * AssertionError if Back lands anywhere but SelectActivity.
     */
    public static App hub()
    {
        App app = App.start();
        app.back();
        app.top(SelectActivity.class);
        return app;
    }

    /**
     * Day number as CalUtil counts it, the form that open and Model.getDay take; the month is
     * counted from 1, as date(2023, 7, 14) for Bastille Day shows.
     */
    public static int date(int year, int month, int day)
    {
        return CalUtil.getDate1970(year, month, day);
    }

    /** The day opened from the hub: its label shown, and whether it is worked; back to the hub. */
    static String dayLabel(App app, int date, boolean worked)
    {
        // open sets the hub's pickers to the date and picks radio0; the cast and the Date check
        // fail unless a DayActivity opens for that very date.
        DayActivity day = (DayActivity) app.open(R.id.radio0, date);
        assertEquals(date, day.getIntent().getIntExtra("Date", 0));
        // The label is read before Back, which destroys the day screen; the worked state comes
        // from the model, not from the screen.
        String label = ((TextView) day.findViewById(R.id.textView_label)).getText().toString();
        assertEquals(worked, Model.getDay(date, null).isWorked());
        // Back returns to the hub, so the next call can start from there.
        app.back();
        return label;
    }

    @Test
    public void countryDefaultsShowOnDaysAndWeeks()
    {
        App app = hub();
        // The default duration is changed first so that the reset that follows can be seen to put
        // it back.
        app.menu('P');
        app.select("Default duration");
        app.action('M');
        app.pick(R.id.picker_frame1, 37).ok(); // 1 h 30, which the reset puts back to 30 mn
        app.done();
        app.menu('F');
        app.back(); // the reset is applied at once: nothing else to keep
        // Under these defaults, 14 July 2023 carries the label and is a rest day.
        assertEquals("Bastille Day", dayLabel(app, date(2023, 7, 14), false));
        app.menu('P');
        app.menu('K');
        app.okButton();
        // The restart drops the app's cached state, so the 30 and the next day's label come from
        // what OK stored.
        App.restartProcess();
        assertEquals(30, stored().getInt("keyDefDur", 0));
        // After 'K' and OK, 26 December 2023 shows Boxing Day and is not worked.
        assertEquals("Boxing Day", dayLabel(app, date(2023, 12, 26), false));
        app.menu('P');
        app.menu('U');
        app.okButton();
        App.restartProcess();
        assertTrue(stored().getString("keyCodes", "").contains(";41145;"));
        // Thanksgiving, the 4th Thursday, in a November with five Thursdays
        assertEquals("Thanksgiving Day", dayLabel(app, date(2023, 11, 23), false));
        // 30 November 2023, the fifth Thursday, is an ordinary worked day: a 4th-rank day does not
        // slide to the last Thursday.
        assertEquals("", dayLabel(app, date(2023, 11, 30), true));
        app.open(R.id.radio0, date(2023, 11, 23));
        app.menu('W');
        // 'W' opens the week of the opened day; its Thanksgiving row must show 23, the day of the
        // month.
        assertTrue(app.row(app.line("Thanksgiving")).contains("23"));
        app.back();
        app.menu('P');
        app.menu('O');
        app.back();
        // Back after 'O' brings no confirm, and the stored codes are checked with no restart in
        // between.
        assertEquals("3101;3501;31101;31111;31225;646;649;748;797;", stored().getString("keyCodes", null));
    }

    @Test
    public void calendarDaysAddedEditedDeleted()
    {
        App app = hub();
        app.menu('P');
        app.menu('A');
        app.pick(R.id.picker_frame2, 40).ok(); // 10 February
        app.type(R.id.edit1, "Fete A").ok();
        app.menu('R');
        app.pick(R.id.picker_frame0, 3).ok(); // March, 2nd Wednesday
        app.type(R.id.edit1, "Ranked R").ok();
        app.menu('X');
        app.pick(R.id.picker_frame1, 8).pick(R.id.picker_frame2, 5).ok(); // Thursday after Easter week
        app.type(R.id.edit1, "Easter X").ok();
        app.menu('A');
        app.pick(R.id.picker_frame2, 40).ok();
        // Adding 10 February a second time is met by a confirm naming the clash, which is answered
        // OK.
        assertTrue(app.confirm(true).contains("already in the calendar"));
        app.select("Fete A");
        app.action('M');
        app.type(R.id.edit1, "Fete B").ok();
        app.select("Ranked R");
        app.action('F');
        app.pick(R.id.picker_frame2, 6).ok(); // Friday
        // 'F' on a ranked day changes its weekday and keeps its rank, so the row reads Mar Fri N°
        // 2.
        assertTrue(app.row(app.line("Ranked R")).contains("Mar Fri N° 2"));
        app.select("Easter X");
        app.action('D');
        // None of these edits is stored until the screen's OK button is pressed.
        app.okButton();
        App.restartProcess();
        String codes = stored().getString("keyCodes", "");
        String labels = stored().getString("keyLabel", "");
        // The codes string is ';'-separated: the first and kept entries are checked by presence,
        // the deleted one by absence.
        assertTrue(codes.startsWith("1210;") && codes.contains(";4326;") && !codes.contains(";659;"));
        assertTrue(labels.startsWith("Fete B;") && labels.contains("Ranked R") && !labels.contains("Easter X"));
        assertEquals("Fete B", dayLabel(app, date(2023, 2, 10), false));
        // In March 2023 the Fridays fall on the 3rd and the 10th, so the 2nd Friday is the 10th.
        assertEquals("Ranked R", dayLabel(app, date(2023, 3, 10), false));
        // With Easter X deleted, this Thursday of April 2024 has no label and is worked.
        assertEquals("", dayLabel(app, date(2024, 4, 11), true));
    }

    @Test
    public void typeLabelsAndDefaultType()
    {
        App app = hub();
        app.menu('P');
        // A tap off the icon runs the row's main command, here opening the task types list.
        app.tap(app.line("Task types"), false);
        app.select("Home");
        // 'F' on Home makes it the default, which its row then marks.
        app.action('F');
        app.select("Family");
        app.action('M');
        app.type(R.id.edit1, "Clan").ok();
        assertTrue(app.row(app.line("Home")).contains("(default)"));
        app.okButton();
        App.restartProcess();
        // Labels are stored in order, each ending with ';'. The default type is stored as a
        // position counted from 1: Home is second, so the value is 2.
        assertEquals("Work;Home;Clan;Leisure;Other;", stored().getString("keyDefTypeLabels", null));
        assertEquals(2, stored().getInt("keyDefType", 0));
    }

    @Test
    public void typeLabelEmptyOrDuplicateRefused()
    {
        App app = hub();
        app.menu('P');
        app.tap(app.line("Task types"), false);
        app.select("Family");
        app.action('M');
        EditText edit = app.command().findViewById(R.id.edit1);
        // type sets the text directly, so the error and the disabled OK come from a check run on
        // each change, with no press of OK; a lone space counts as empty.
        app.type(R.id.edit1, " ");
        assertEquals("The name is empty", String.valueOf(edit.getError()));
        assertFalse(app.command().findViewById(R.id.btn_ok).isEnabled());
        // A label that another type already uses is refused as well.
        app.type(R.id.edit1, "Work");
        assertEquals("This label is already used", String.valueOf(edit.getError()));
        assertFalse(app.command().findViewById(R.id.btn_ok).isEnabled());
        // Typing the type's own name back clears the error, so a label is not compared against
        // itself.
        app.type(R.id.edit1, "Family");
        assertNull(edit.getError());
    }

    @Test
    public void timesReportAndRestWeekdaysSurviveRestart()
    {
        App app = hub();
        app.menu('P');
        app.select("Default day start");
        app.action('M');
        // 9 on the hour wheel and 0 on the minute wheel store a start of 540, that is 9 × 60
        // minutes after midnight.
        app.pick(R.id.picker_frame1, 9).pick(R.id.picker_frame2, 0).ok();
        app.select("Default duration");
        app.action('M');
        app.pick(R.id.picker_frame1, 36).pick(R.id.picker_frame2, 9).ok(); // 0 h 45 by steps of 5
        app.select("Weekend holidays");
        // 'F' on Weekend holidays turns the report off, which is stored below as false.
        app.action('F');
        app.select("Weekly rest days");
        app.action('4');
        app.action('a');
        // These two actions leave Wednesday and Saturday as the rest days, kept in the mask as
        // bits 4 and 7: 16 + 128 = 144.
        assertTrue(app.row(app.line("Weekly rest days")).contains("Wednesday, Saturday"));
        app.okButton();
        App.restartProcess();
        assertEquals(540, stored().getInt("keyDefStartTime", 0));
        assertEquals(45, stored().getInt("keyDefDur", 0));
        assertFalse(stored().getBoolean("keyReport", true));
        assertEquals(1 << 4 | 1 << 7, stored().getInt("keyRestDays", 0));
        app.open(R.id.radio0, date(2023, 3, 8));
        // After the restart, the first row of the day starts at the new default time.
        assertTrue(app.row(0).contains("9:00"));
        app.back();
        // 8 March 2023, a Wednesday, is now a rest day, while 5 March, a Sunday, is worked.
        assertEquals("", dayLabel(app, date(2023, 3, 8), false));
        assertEquals("", dayLabel(app, date(2023, 3, 5), true));
        // New Year's Day on a Saturday, moved to the Monday
        assertEquals("New Year's Day", dayLabel(app, date(2022, 1, 3), false));
    }

    @Test
    public void backWithConfirmPutsBackWhatWasThere()
    {
        App app = hub();
        // The codes as stored before any change, null or not; Back with a confirm must leave them
        // so.
        String codes = stored().getString("keyCodes", null);
        app.menu('P');
        app.menu('K');
        app.menu('A');
        app.pick(R.id.picker_frame2, 40).ok();
        app.type(R.id.edit1, "Fete A").ok();
        app.menu('T');
        app.type(R.id.edit1, "Gym").ok();
        app.select("Weekly rest days");
        app.action('4');
        app.select("Default duration");
        app.action('M');
        app.pick(R.id.picker_frame1, 37).ok();
        app.done();
        app.back();
        // confirm(true) answers the discard dialog with OK and returns its message.
        assertEquals("Discard the changes?", app.confirm(true));
        App.restartProcess();
        assertEquals(codes, stored().getString("keyCodes", null));
        // The entry typed as Gym is never stored, so the key is absent.
        assertNull(stored().getString("keyPeriodics", null));
        // The mask is back to bits 1 and 7, with no other rest day.
        assertEquals(1 << 1 | 1 << 7, stored().getInt("keyRestDays", 0));
        // With a default of 30, this check passes whether the key holds 30 or is absent. The
        // report check below uses false as its default, so it needs a stored true.
        assertEquals(30, stored().getInt("keyDefDur", 30));
        assertTrue(stored().getBoolean("keyReport", false));
        // Boxing Day, from the defaults chosen before discarding, is gone: 26 December 2023 is
        // worked and unlabelled.
        assertEquals("", dayLabel(app, date(2023, 12, 26), true));
    }
}
