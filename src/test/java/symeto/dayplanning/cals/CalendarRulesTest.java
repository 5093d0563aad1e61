package symeto.dayplanning.cals;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import symeto.dayplanning.App;
import symeto.dayplanning.common.Preferences;

/** How the country defaults' calendar days fall in given years. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest
{
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The label of that day, with "+" when it is worked. */
    private String day(int year, int month, int day)
    {
        int date = CalUtil.getDate1970(year, month, day);
        RestDaysMngr mngr = RestDaysMngr.getInstance();
        String label = mngr.getLabel(ctx, date);
        // A labeled worked day gives "Name+", an unlabeled worked day "+", an unlabeled rest day
        // "".
        return (label == null ? "" : label) + (mngr.isWorked(ctx, date) ? "+" : "");
    }

    private void defaults(String country)
    {
        // The restart comes first, so RestDaysMngr is rebuilt from the new country's defaults
        // rather than kept from the previous one.
        App.restartProcess();
        Preferences.getPrefs(ctx).resetFromDefault(ctx, country);
    }

    @Test
    public void rankedDaysTakeTheirRankOrTheLast()
    {
        defaults("US");
        // Thanksgiving, the 4th Thursday, with five Thursdays and with four
        assertEquals("Thanksgiving Day", day(2023, 11, 23));
        // 30 November 2023 is the fifth Thursday: worked and unlabeled.
        assertEquals("+", day(2023, 11, 30));
        assertEquals("Thanksgiving Day", day(2024, 11, 28));
        // Memorial Day, the last Monday, the 5th and the 4th
        assertEquals("Memorial Day", day(2023, 5, 29));
        assertEquals("Memorial Day", day(2024, 5, 27));
        assertEquals("Labor Day", day(2024, 9, 2));
    }

    @Test
    public void easterDaysFollowEaster()
    {
        defaults("FR");
        assertEquals("Easter Sunday", day(2024, 3, 31));
        assertEquals("Easter Monday", day(2024, 4, 1));
        assertEquals("Ascension Day", day(2024, 5, 9));
        assertEquals("Whit Monday", day(2024, 5, 20));
        assertEquals("Easter Sunday", day(2025, 4, 20));
        assertEquals("Easter Monday", day(2025, 4, 21));
    }

    @Test
    public void weekendHolidaysMovedToMonday()
    {
        defaults("GB"); // Saturday and Sunday moved
        assertEquals("New Year's Day", day(2022, 1, 3));
        assertEquals("Christmas Day", day(2022, 12, 26));
        defaults("US"); // only Sunday moved
        assertEquals("New Year's Day", day(2022, 1, 1));
        // Under US defaults Saturday 1 January 2022 keeps its holiday, so Monday 3 January is
        // worked.
        assertEquals("+", day(2022, 1, 3));
        assertEquals("Christmas Day", day(2022, 12, 26));
    }
}
