/*
 * Starts the app as the launcher does, on a database with nothing in it, and checks where it
 * lands: a DayActivity for today, with today's Date extra, today's date shown in its short full
 * form, an action bar, and a list of one row.
 */
package symeto.dayplanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import symeto.dayplanning.cals.LocalCalendar;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.datecoded.DayActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void startOnEmptyDatabaseOpensToday()
    {
        DayActivity day = App.start().top(DayActivity.class);
        int today = LocalCalendar.getDateNow();
        // The extra's default is 0, so a missing Date extra fails here rather than passing
        // unnoticed.
        assertEquals(today, day.getIntent().getIntExtra("Date", 0));
        TextView date = day.findViewById(R.id.textView_date);
        assertEquals(MyDateFormat.fullShortStringDate(today), date.getText().toString());
        assertNotNull(day.getSupportActionBar());
        ListView list = day.findViewById(R.id.listView1);
        // the day start event that every day holds
        assertEquals(1, list.getAdapter().getCount());
    }
}
