/*
 * Maps day numbers and minute numbers counted from the Unix epoch in GMT onto GregorianCalendar
 * values, and formats them. Every formatter is set to GMT, so no daylight-saving shift moves a
 * value across a day boundary, and a day is always 1440 minutes.
 */
package symeto.dayplanning.cals;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

// LocalCalendar: calendar in GMT time zone (no daylight saving time)
// 1 day counted in minutes
public class LocalCalendar extends GregorianCalendar {
    public static LocalCalendar fromDate(int date) {
        // A day number becomes minutes: day 1 gives 1440, day 2 gives 2880.
        return new LocalCalendar(date * 1440);
    }

    static private TimeZone GMT() {
        return TimeZone.getTimeZone("GMT");
    }

    public static String stringDate(int date, int style) {
        Date d = getDateForDays(date);
        DateFormat df = DateFormat.getDateInstance(style);
        df.setTimeZone(GMT());
        return df.format(d);
    }

    private static Date getDateForDays(int date) {
        return fromDate(date).getTime();
    }

    private static Date getDateForMn(int minutes) {
        return new LocalCalendar(minutes).getTime();
    }

    public static String timeInDayString(int minutes, int style) {
        Date d = getDateForMn(minutes);
        DateFormat df = DateFormat.getTimeInstance(style);
        df.setTimeZone(GMT());
        return df.format(d);
    }

    public static String patternStringDate(int date, String pattern) {
        Date d = getDateForDays(date);
        DateFormat df = new SimpleDateFormat(pattern);
        df.setTimeZone(GMT());
        return df.format(d);
    }

    public static String patternStringTime(int date, String pattern) {
        Date d = getDateForMn(date);
        DateFormat df = new SimpleDateFormat(pattern);
        df.setTimeZone(GMT());
        return df.format(d);
    }

    public static int getMinutesNow() {
        GregorianCalendar c = new GregorianCalendar();
        long utcTime = c.getTimeInMillis();
        // Only the raw offset is added, so the result counts local standard-time minutes and
        // getDateNow rolls over at standard midnight whatever daylight saving is in force.
        long tzTime = utcTime + c.getTimeZone().getRawOffset();

        return (int)(tzTime / 60000);
    }

    public static int getDateNow() {
        return getMinutesNow() / 1440;
    }

    private LocalCalendar(int minutes) {
        super(GMT());
        // The long cast matters: minutes * 60000 in int arithmetic overflows above 35791 minutes,
        // less than 25 days.
        setTimeInMillis((long) minutes * 60000);
    }

    /**
     * month is 1-based and is turned into Calendar's 0-based month; the time of day keeps the
     * current clock from construction, and getDate's division drops it.
     */
    public LocalCalendar(int year, int month, int day) {
        super(GMT());

        set(year, month - 1, day);
    }

    // calendrier en date depuis 1970
    public int getDate() {
        // 86400000 ms per day; the integer division truncates toward zero.
        return (int)(getTimeInMillis() / 86400000);
    }
}
