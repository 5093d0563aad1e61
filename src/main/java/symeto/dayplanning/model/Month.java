/*
 * A DaysRange covering one calendar month, keyed by a month code, plus static helpers converting
 * between codes, years, months, dates and week codes. The code is year*12 + 120000 + month - 1;
 * the offset keeps it positive for years above -10000, so % and / decode it correctly. Each month
 * holds an empty Notes for every week that overlaps it.
 */
package symeto.dayplanning.model;

import android.content.Context;

import java.util.ArrayList;

import symeto.dayplanning.cals.CalUtil;

public class Month extends DaysRange {      //notes semaines
    public static int getFirstOfMonthDate(int monthCode) {
        return getFirstOfMonthDate(getYear(monthCode), getMonth(monthCode));
    }

    public static int getMonthDaysNumber(int monthCode) {
        return getDaysNumber(getYear(monthCode), getMonth(monthCode));
    }

    private static int getFirstOfMonthDate(int year, int month) {
        return CalUtil.getDate1970(year, month, 1);
    }

    private static int getDaysNumber(int year, int month) {
        return CalUtil.getDaysNumber(year, month);
    }

    public static int getMonthCodeForDate(int julianDay) {
        int month   = CalUtil.getMonth(julianDay);
        int year    = CalUtil.getYear(julianDay);
        return getKey(year, month);
    }

    public static int getMonth(int monthCode) { return   monthCode % 12 + 1;}
    /**
     * Example: year 100, month 3 encode to 1200 + 120000 + 2 = 121202; decoding gives 121202 % 12
     * + 1 = 3 and (121202 - 120000) / 12 = 100.
     */
    public static int getYear(int monthCode) {return (monthCode - 12 * 10000) / 12;}

    public static ArrayList<Integer> getWeekCodes(int monthCode) {  // codes des semaines du mois
        ArrayList<Integer> weekCodes = new ArrayList<>();

        int year   = getYear(monthCode);
        int month  = getMonth(monthCode);
        int firstD = CalUtil.getDate1970(year, month, 1);
        int nbDays = CalUtil.getDaysNumber(year, month);

        int firstW = Week.getKey(firstD);
        int lastW = Week.getKey(firstD + nbDays - 1);
        // Week keys are treated as consecutive integers, so every week from the one holding the
        // 1st to the one holding the last day is listed, partial weeks included.
        for (int week = firstW; week <= lastW; week++) {weekCodes.add(week);}
        return weekCodes;
    }

    public Month(Context _context, int year, int month) {
        super(_context, getKey(year, month), getDaysNumber(year, month), getFirstOfMonthDate(year, month));

        int firstW = Week.getKey(firstOfRangeDate);
        int lastW = Week.getKey(firstOfRangeDate + rangeNbDays - 1);
        // Same week range as getWeekCodes, each week starting with its own empty Notes.
        for(int weekCode = firstW; weekCode <= lastW; weekCode++) {
            putNotes(weekCode, new Notes());
        }
    }

    public int getFirstOfFirstWeekDate() {      // date du début de la première semaine commençant dans le mois
        int firstW = Week.getKey(firstOfRangeDate);
        int dateOfFirstW = Week.getFirstOfWeekDate(firstW);
        // A week that began before the 1st is skipped by adding 7; e.g. a week starting 2 days
        // before the 1st gives the date 5 days after it.
        return dateOfFirstW < firstOfRangeDate? dateOfFirstW + 7: dateOfFirstW;
    }

    public static int getKey(int year, int month) {
        return (year * 12 + 10000 * 12 + month - 1);
    }

}
