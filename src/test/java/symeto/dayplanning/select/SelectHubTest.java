package symeto.dayplanning.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import symeto.dayplanning.App;
import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.cals.LocalCalendar;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.datecoded.DayActivity;
import symeto.dayplanning.datecoded.MonthActivity;
import symeto.dayplanning.datecoded.WeekActivity;
import symeto.dayplanning.model.Week;
import symeto.dayplanning.root.SelectActivity;

/** J1: the hub, reached by Back from the first day, opens the day, week or month chosen. */
@RunWith(RobolectricTestRunner.class)
public class SelectHubTest
{
    private static int date(Activity screen)
    {
        // The Date extra the screen was opened with, or -1 when it has none.
        return screen.getIntent().getIntExtra("Date", -1);
    }

    @Test
    public void menuAndPickersOpenTheDayWeekOrMonthChosen()
    {
        int today = LocalCalendar.getDateNow();
        App app = App.hub();
        TextView title = app.top().findViewById(R.id.textView_date);
        // The hub's title ends with today's date.
        assertTrue(title.getText().toString().endsWith(MyDateFormat.fullShortStringDate(today)));
        // Each menu entry passes its own code: the day number, the week key or the month code.
        assertEquals(today, date(app.menu('D')));
        app.top(DayActivity.class);
        app.back();
        assertEquals(Week.getKey(today), date(app.menu('W')));
        app.top(WeekActivity.class);
        app.back();
        assertEquals(CalUtil.getMonthCode(today), date(app.menu('M')));
        app.top(MonthActivity.class);
        app.back();

        int dec22 = CalUtil.getDate1970(2025, 12, 22);
        // radio0 with a date opens that day.
        assertEquals(dec22, date(app.open(R.id.radio0, dec22)));
        app.top(DayActivity.class);
        app.back();
        // the week wheel one on, then the month wheel one back, carried from the week shown
        app.top().findViewById(R.id.radio2).performClick();
        // Week.getKey(dec22) + 1 is the week after the one holding December 22.
        app.pick(R.id.picker_frame2, Week.getKey(dec22) + 1);
        app.top().findViewById(R.id.button_count_ok).performClick();
        assertEquals(Week.getKey(dec22) + 1, date(app.follow()));
        app.top(WeekActivity.class);
        app.back();
        app.top().findViewById(R.id.radio1).performClick();
        app.pick(R.id.picker_frame2, CalUtil.getMonthCode(dec22) - 1);
        app.top().findViewById(R.id.button_count_ok).performClick();
        // One month back from the week of December 22 gives November 2025, as the title shows.
        assertEquals(CalUtil.getMonthCode(dec22) - 1, date(app.follow()));
        assertEquals("2025 November", ((TextView) app.top(MonthActivity.class).findViewById(R.id.textView_date)).getText().toString());
    }

    @Test
    public void aDateReturnedOpensItsScreen()
    {
        int today = LocalCalendar.getDateNow();
        // from the first day: MainActivity opens the week it returns
        App app = App.start();
        assertEquals(Week.getKey(today), date(app.menu('W')));
        app.back();
        app.top(SelectActivity.class);

        // from the hub: a day opened from a week returns its month, which the hub opens
        int dec22 = CalUtil.getDate1970(2025, 12, 22);
        app.open(R.id.radio2, dec22);
        // December 23, 2025 is a Tuesday, so the day opened is dec22 + 1.
        app.select("Tue 23");
        assertEquals(dec22 + 1, date(app.action('2')));
        Activity month = app.menu('M');
        assertEquals(CalUtil.getMonthCode(dec22), date(month));
        app.top(MonthActivity.class);

        // 'B' from a day unwinds the chain of dated screens back to the hub
        app.select("Wed 3");
        app.action('2');
        app.top(DayActivity.class);
        app.menu('B');
        app.top(SelectActivity.class);
    }

    @Test
    public void theYearWheelOfAWeekIsTheYearItStarts()
    {
        App app = App.hub();
        // January 1, 2025 is a Wednesday.
        int jan1 = CalUtil.getDate1970(2025, 1, 1);
        app.pick(R.id.picker_frame0, 2025).pick(R.id.picker_frame2, CalUtil.getRangeForDate(jan1));
        app.top().findViewById(R.id.radio2).performClick();
        // its week starts in December 2024: the year wheel one on gives the week a year later
        NumberPicker year = app.top().findViewById(R.id.picker_frame0).findViewById(R.id.numberPicker1);
        // The year wheel shows 2024, the year that week begins.
        assertEquals(Week.getFirstOfWeekYear(Week.getKey(jan1)), year.getValue());
        app.pick(R.id.picker_frame0, year.getValue() + 1);
        app.top().findViewById(R.id.button_count_ok).performClick();
        // One year on is 52 weeks after the week of January 1, 2025.
        assertEquals(Week.getKey(jan1) + 52, date(app.follow()));
    }
}
