/*
 * Sets the line height and the time step on the settings screen, then checks them in three places:
 * the command panel's preview, the stored preferences after a restart, and a day screen opened
 * later through dayUse. The second test shows that Back with a confirm answered OK puts both
 * values back, in the running process and in storage.
 */
package symeto.dayplanning.central;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import symeto.dayplanning.App;
import symeto.dayplanning.R;
import symeto.dayplanning.datecoded.DayActivity;

/** J16: the settings screen, from the hub ('X'); the day screen draws its rows and wheels with them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    /** Today's day from the hub: the height of its first row and the steps of its start time's minute wheel. */
    private static String dayUse(App app)
    {
        app.menu('D');
        DayActivity day = app.top(DayActivity.class);
        ListView list = app.list();
        float density = day.getResources().getDisplayMetrics().density;
        // getMinimumHeight is in pixels; dividing by density gives dp, the unit the stored line
        // height uses, such as 48.
        int height = (int) (list.getAdapter().getView(0, null, list).getMinimumHeight() / density);
        app.tap(0, true);
        // Selecting row 0 and then action '3' opens the start time command, whose minute wheel
        // steps by the time step.
        app.action('3');
        NumberPicker minutes = app.command().findViewById(R.id.picker_frame2).findViewById(R.id.numberPicker1);
        // The wheel's max is an index: a 5-minute step gives 0 to 55, so 11, and a 15-minute step
        // gives 0 to 45, so 3.
        String use = height + " " + minutes.getMaxValue();
        // Cancel, done and back leave the day unchanged and return to the hub for the next call.
        app.cancel();
        app.done();
        app.back();
        return use;
    }

    @Test
    public void lineHeightAndStepUsedByTheDay()
    {
        App app = PreferencesTest.hub();
        app.menu('X');
        app.select("Line height");
        app.action('M');
        app.pick(R.id.picker_frame1, 12); // 48 by steps of 4
        // The preview already follows the wheel before OK is pressed.
        ViewGroup preview = app.command().findViewById(R.id.line_height_preview);
        View line = preview.getChildAt(0);
        assertEquals(48, (int) (line.getMinimumHeight() / line.getResources().getDisplayMetrics().density));
        app.ok();
        assertTrue(app.row(app.line("Line height")).contains("0.300"));
        app.select("Time step");
        app.action('3');
        app.okButton();
        App.restartProcess();
        assertEquals(48, PreferencesTest.stored().getInt("keyLineHeight", 0));
        assertEquals(15, PreferencesTest.stored().getInt("keyTimeStep", 0));
        // After the restart, the day uses both values: rows of 48 dp and a 15-minute step, so the
        // wheel max is 3.
        assertEquals("48 3", dayUse(app));
    }

    @Test
    public void backWithConfirmPutsBackTheSettings()
    {
        App app = PreferencesTest.hub();
        // The baseline, taken before anything is changed.
        assertEquals("40 11", dayUse(app));
        app.menu('X');
        app.select("Line height");
        app.action('M');
        app.pick(R.id.picker_frame1, 20).ok();
        app.select("Time step");
        app.action('4');
        app.done();
        app.back();
        assertEquals("Discard the changes?", app.confirm(true));
        // Checked with no restart: the running day already uses the restored values, and the
        // stored step is still 5.
        assertEquals("40 11", dayUse(app));
        assertEquals(5, PreferencesTest.stored().getInt("keyTimeStep", 0));
    }
}
