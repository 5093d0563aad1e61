/*
 * Numbers weeks by a key equal to 200000 plus a week count over integer day-number dates. The
 * locale's first day of the week aligns each week, and getKey and getFirstOfWeekDate are inverses.
 * Constructing a Week creates a Notes entry for each month the seven days touch, either one or
 * two.
 */
package symeto.dayplanning.model;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

import symeto.dayplanning.cals.CalUtil;

public class Week extends DaysRange
{
    public Week(Context context, int key) {
        super(context, key, 7, getFirstOfWeekDate(key));
        int firstMonthCode = CalUtil.getMonthCode(firstOfRangeDate);
        int lastMonthCode = CalUtil.getMonthCode(firstOfRangeDate + 6);

        putNotes(firstMonthCode, new Notes());
        // A week that crosses a month boundary needs notes for both months.
        if (firstMonthCode != lastMonthCode)
            putNotes(lastMonthCode, new Notes());
    }

    public static int getFirstDayOfWeek() {
        Calendar calendar = new GregorianCalendar();
        return calendar.getFirstDayOfWeek();
    }

    public static int getKey(int date) {
        // With Monday first (Calendar value 2), dates 11..17 all give (date+3)/7 = 2 and so key
        // 200002, while date 18 gives key 200003.
        return (date - getFirstDayOfWeek() + 5) / 7 + 200000;
    }

    public static int getFirstOfWeekDate(int key) {
        // Inverse of getKey: key 200002 with first day 2 gives 2*7-5+2 = 11, the first date of
        // that week.
        return getWeekNumber(key) * 7 - 5 + getFirstDayOfWeek();
    }

    public static int getFirstOfWeekYear(int key) {
        return CalUtil.getYear(getFirstOfWeekDate(key));
    }

    public static int getWeekNumberInYear(int key) {
        return CalUtil.getWeekOfYear(getFirstOfWeekDate(key));
    }

    public static int getFirstOfWeekMonthCode(int key) {
        return CalUtil.getMonthCode(getFirstOfWeekDate(key));
    }

    private static int getWeekNumber(int key) {
        return key - 200000;
    }
}
