/*
 * Date helpers: day counts since 1970 are turned into calendar fields through LocalCalendar.
 * Compact codes for ranked weekdays, day-of-year ranges and Easter offsets are built, split and
 * turned into display strings with the day and month names of MyDateFormat. Ranked days use a rank
 * code of (month-1)*35+(rank-1)*7+dayOfWeek-1, where rank 5 means the last such weekday of the
 * month. Annual ranges are zero-based day-of-year indexes computed from fixed month lengths.
 */
package symeto.dayplanning.cals;

import java.util.Calendar;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Flags;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.model.Month;
import symeto.dayplanning.model.Week;

public class CalUtil extends MyDateFormat {
    /**
     * Bits 1 to 7 are day-of-week numbers. Each checked day's long name is followed by ", ", and
     * the last separator is cut off. With no bit checked, the none string is returned.
     */
    String restWeekDaysString (Flags weekDayFlags) {
        int bit;
        StringBuilder sb= new StringBuilder ();
        for (bit= 1; bit< 8; bit++) {
            if (weekDayFlags.isChecked(bit)) {
                sb.append(getLongDay(bit));
                sb.append(", ");
            }
        }
        if (sb.length()> 0) {
            return sb.substring(0, sb.length() - 2);
        }
        else return Util.tr(R.string.none);
    }

    String onlySunday () {
        return Util.tr(R.string.only_min_short) +  " " + getLongDay(Calendar.SUNDAY);
    }

    String satAndSun () {
        return getShortDay(Calendar.SATURDAY) + " " + Util.tr(R.string.and) + " " + getShortDay(Calendar.SUNDAY);
    }

    /**
     * calDay 1 to 7 picks one of the seven string ids in order; any other value returns 0.
     */
    public static int getCalPluralId (int calDay) {
        int[] textRes = {
                R.string.annual_rest_days, R.string.annual_labelleds, R.string.annual_reported_days,
                R.string.ranked_days, R.string.ranked_labelleds,
                R.string.easter_days,R.string.easter_labelleds };
        int calType = calDay - 1;
        if (calType < 0 || calType >= textRes.length) {
            return 0;
        }
        return textRes[calType];
    }

    /**
     * Inverse of getRankCode: code 80 gives month 80/35+1 = 3, rank 80%35/7+1 = 2 and day of week
     * 80%7+1 = 4.
     */
    public static int getMonthForRankCode (int rankCode) {
        return rankCode/ 35+ 1;
    }

    public static int getRankForRankCode (int rankCode) {
        return rankCode% 35/ 7+ 1;
    }

    public static int getDayOfWeekForRankCode (int rankCode) {
        return rankCode% 7+ 1;
    }

    public static String rankString (boolean superShort, int rankCode) {
        return rankString (superShort, getMonthForRankCode(rankCode), getRankForRankCode(rankCode), getDayOfWeekForRankCode(rankCode));
    }

    /**
     * Ranks 1 to 4 print the weekday with its number, and 5 or more prints the last-weekday form.
     * superShort puts the short month name in front; otherwise the month is shown as two digits,
     * so 3 becomes "03".
     */
    public static String rankString (boolean superShort, int month, int rank, int dayOfWeek) {
        String s;
        if (rank < 5) {
            s = getShortDay(dayOfWeek) + " N\u00b0 " + rank;
        } else {
            s = Util.trMin(R.string.last_min) + " " + getShortDay(dayOfWeek);
        }
        if (superShort) return getShortMonth(month) + " " + s;
        else return String.format ("%02d %s", month, s);
    }

    public static String getEasterString (int easterOffset) {
        int dayOfWeek= CalendarItem.getEasterWeekDay(easterOffset);
        int week= CalendarItem.getEasterWeek (easterOffset);
        return String.format("%s %s", getShortDay(dayOfWeek), getEasterWeek(week));
    }

    public static int getYear(int date1970) { return LocalCalendar.fromDate(date1970).get(Calendar.YEAR);  }

    public static int getMonth(int date1970) { // starts at 1 for January
        return LocalCalendar.fromDate(date1970).get(Calendar.MONTH)+ 1;
    }

    public static int getDayOfMonth(int date1970) {
        return LocalCalendar.fromDate (date1970).get(Calendar.DAY_OF_MONTH);
    }

    public static int getDayOfWeek(int date1970) {
        return LocalCalendar.fromDate(date1970).get(Calendar.DAY_OF_WEEK);
    }

    /**
     * A fourth occurrence becomes 5 (last) when the same weekday a week later is not a fifth
     * occurrence. For example, a fourth Tuesday on the 28th of a 30-day month lands on the 5th of
     * the next month, whose rank is 1, so 5 is returned.
     */
    public static int getDayOfWeekRank(int date1970) {
        Calendar cal= LocalCalendar.fromDate (date1970);
        int dayOfWeekRank= cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        if (dayOfWeekRank==4) { // 29, 30 o 31 ?
            Calendar cal1= LocalCalendar.fromDate(date1970+ 7);
            if (cal1.get(Calendar.DAY_OF_WEEK_IN_MONTH)!= 5) {
                dayOfWeekRank= 5;
            }
        }
        return dayOfWeekRank;
    }

    /**
     * Week 1 is replaced by 53 when the seven days from the date Week gives for this date's key
     * fall in two different years.
     */
    public static int getWeekOfYear (int days) {
        int wo;
        Calendar cal= LocalCalendar.fromDate (days);
        wo= cal.get(Calendar.WEEK_OF_YEAR);
        if (wo==1) {
            int beforeDays= Week.getFirstOfWeekDate(Week.getKey(days));
            if (getYear(beforeDays)< getYear(beforeDays+6)) return 53;
        }
        return wo;
    }

    public static int getDate1970 (int year, int month0, int day) {
        LocalCalendar cal= new LocalCalendar(year, month0, day);
        return cal.getDate();
    }

    public static int getMonthCode (int days) {
        Calendar cal= LocalCalendar.fromDate(days);
        return Month.getKey (cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+ 1);
    }

    public static int getFirstOfMonth(int days) {
        return getDate1970 (Month.getYear(days), Month.getMonth(days), 1);
    }

    /**
     * The month length is the difference between two first-of-month dates; for month0 of 12 or
     * more, the second date is month 1 of the next year.
     */
    public static int getDaysNumber(int year, int month0) {
        int date0= getDate1970 (year, month0, 1);
        int date1= month0 < 12 ? getDate1970 (year, month0+ 1, 1) : getDate1970(year+ 1, 1, 1);
        return date1- date0;
    }

    public static boolean isLeapYear (int year) {
        return (year % 4)== 0;
    }

    // ANNUAL CONTROL

    public static int getMonthForRange (int annualRange, boolean isLeapYear) {
        // annualRange is zero-based. For 31 in a non-leap year, the running total is 31 after
        // January (not above 31) and 59 after February, so month 2 is returned. Ranges beyond
        // November's total give 12.
        int annual= 0;
        for (int prevM= 1; prevM< 12; prevM++) {
            annual+= getMonthDaysNumber(prevM, isLeapYear);
            if (annual> annualRange) {
                return prevM;
            }
        }
        return 12;
    }

    private static int getRangeForFirstOfMonth (int month, boolean isLeapYear) {
        int annual= 0;
        for (int prevM= 1; prevM< month; prevM++) {
            annual+= getMonthDaysNumber(prevM, isLeapYear);
        }
        return annual;
    }

    /**
     * Continuing the example, 31 minus the 31 days before February, plus 1, gives day 1, that is,
     * February 1.
     */
    public static int getDayForRange (int annualRange, boolean isLeapYear) {
        return annualRange- getRangeForFirstOfMonth(getMonthForRange(annualRange, isLeapYear), isLeapYear)+ 1 ;
    }

    private static int getRangeForValues (int month, int dayOfMonth, boolean isLeapYear) {
        return getRangeForFirstOfMonth (month, isLeapYear)+ dayOfMonth- 1;
    }

    /**
     * Months after July are shifted by one, so odd months up to July and even months from August
     * get 31 days: 7 gives 31, 8 becomes 9 and gives 31, and 9 becomes 10 and gives 30.
     */
    public static int getMonthDaysNumber(int month, boolean leapYear) {
        if (month == 2) {
            return leapYear ? 29 : 28;
        }
        if (month > 7) month++;
        return month %2+ 30;
    }

    public static int getDateForYearAndRange (int year, int annualRange) {
        boolean isLeapYear= isLeapYear(year);
        int month= getMonthForRange(annualRange, isLeapYear);
        int dayOfMonth= getDayForRange(annualRange, isLeapYear);
        return getDate1970 (year, month, dayOfMonth);
    }

    public static int getRangeForDate (int date1970) {
        boolean isLeapYear= isLeapYear (getYear(date1970));
        return getRangeForValues (getMonth(date1970), getDayOfMonth(date1970), isLeapYear);
    }

    /**
     * Always uses non-leap month lengths, so a date after February maps to the same range every
     * year.
     */
    public static int getAnnualDayRange (int month, int dayOfMonth) {
        return getRangeForValues (month, dayOfMonth, false);
    }

    /**
     * Example: month 3, rank 2 and dayOfWeek 4 give 2*35+1*7+3 = 80; the codes for one month fill
     * 35 consecutive values.
     */
    public static int getRankCode (int month, int rank, int dayOfWeek) {
        return (month- 1)* 35+ (rank- 1)* 7+ dayOfWeek- 1;
    }
}
