/*
 * Answers, for a day number counted from the epoch, whether that day is worked and which holiday
 * label it carries, from the weekly rest-day flags and the calendar entries in Preferences. A
 * single shared instance caches a set of rest dates and a map of labels for each year. checkDate
 * runs first in both queries and points restDays and dayLabels at the year holding the date,
 * building them from the entries when that year is first met. A built year keeps the preferences
 * it was built from; clearCalendar drops the whole instance, so the next getInstance starts with
 * empty caches.
 */
package symeto.dayplanning.cals;

import android.content.Context;

import java.util.Calendar;
import java.util.TreeMap;
import java.util.TreeSet;

import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.common.Shared;

public class RestDaysMngr {
    /**
     * Bounds of the year restDays and dayLabels currently point at.
     */
    private int firstCurYear = 0, lastCurYear = 0;
    /**
     * Sunday on or before the first day of the current year, used as the origin for week-day
     * numbers.
     */
    private int firstSundayBefore;
    private static RestDaysMngr restDaysMngr;

    /**
     * Per-year caches, keyed by year; each entry is built at most once per instance.
     */
    private final TreeMap<Integer, TreeSet<Integer>> yearRestDays = new TreeMap<>();
    private final TreeMap<Integer, TreeMap<Integer, String>> yearDayLabels = new TreeMap<>();

    private TreeSet<Integer> restDays;
    private TreeMap<Integer, String> dayLabels;

    public static RestDaysMngr getInstance() {
        if (restDaysMngr == null)
            restDaysMngr = new RestDaysMngr();

        return restDaysMngr;
    }

    public static void clearCalendar() {
        restDaysMngr = null;
    }

    // return true if the day is worked
    public boolean isWorked(Context context, int curDate) {
        checkDate(context, curDate);

        // Example: when the year starts on a Wednesday (4), firstSundayBefore is 3 days earlier,
        // so the first day gives 3 % 7 + 1 = 4 again.
        int weekDay;
        // indices de jour de semaine
        weekDay = (curDate - firstSundayBefore) % 7 + 1;
        // dimanche = 1, lundi = 2, mardi = 3, ...

        if (Preferences.getPrefs(context).getRestFlags().isChecked(weekDay))
            return false;

        // A weekly rest day wins before the holiday set is consulted.
        return ! restDays.contains(curDate);
    }

    // retourne un libelle pour un jour ferie
    public String getLabel(Context context, int curDate) {
        checkDate(context, curDate);

        // Null when the date has no label.
        return dayLabels.get(curDate);
    }

    private void checkDate(Context context, int curDate) {
        if (curDate < firstCurYear || curDate > lastCurYear) {
            int curYear = CalUtil.getYear(curDate);

            firstCurYear = CalUtil.getDate1970(curYear, 1, 1);

            lastCurYear = CalUtil.getDate1970(curYear, 12, 31);

            // Week-day numbering puts Sunday at 1, matching Calendar.SUNDAY as tested below.
            final int curWeekDay = CalUtil.getDayOfWeek(firstCurYear);

            // dimanche precedant ou egal au debut de l'annee
            firstSundayBefore = firstCurYear - curWeekDay + 1;

            // The stored set and map objects are reused, so later additions go straight into the
            // cache.
            if (yearRestDays.containsKey(curYear)) {
                restDays = yearRestDays.get(curYear);
                dayLabels = yearDayLabels.get(curYear);
            }
            else {
                restDays = new TreeSet<>();
                dayLabels = new TreeMap<>();

                addItemsForYear(context, curYear);

                yearRestDays.put(curYear, restDays);
                yearDayLabels.put(curYear, dayLabels);
            }
        }
    }

    private void addItemsForYear(Context context, int curYear) {
        final int easterDate = easter(curYear);
        final boolean reportSaturday = ! Preferences.getPrefs(context).isOnlyReportedSunday();

        for (CalendarItem item : Preferences.getPrefs(context).getCalSet()) {
            // For kinds 1 to 3 the range is a day of the month; for kinds 6 and 7 it is an Easter
            // offset biased by 48.
            final int date = item.getRange();
            final int weekDayRank = item.getWeekDay();

            final String label = item.label;
            final int type = item.getItemType();

            switch (type) {
                // jour ferie ou ouvrable dans le mois
                case 1:
                case 2:
                case 3:
                    // Kinds 1 and 3 are rest days; kind 2 only carries a label and stays worked.
                    int sameYearVacationDate = CalUtil.getDate1970(curYear, item.getMonth(), date);

                    // A kind 3 day on a Sunday moves 1 day to Monday; on a Saturday it moves 2
                    // days to Monday, and only when the Saturday option is on.
                    if (type == 3) {
                        final int dayOfWeek = CalUtil.getDayOfWeek(sameYearVacationDate);

                        // Option report au lundi
                        if (dayOfWeek == Calendar.SUNDAY)
                            sameYearVacationDate += 1;

                        // samedi reporte au lundi si l'option le permet
                        if (dayOfWeek == Calendar.SATURDAY && reportSaturday)
                            sameYearVacationDate += 2;
                    }
                    addSets(type != 2, sameYearVacationDate, label);
                    break;

                // jour ferie ou ouvrable avec semaine ascendante ou descendante (par exemple le 4eme mercredi ou le deuxieme samedi de mai)
                case 4:
                case 5:
                    // Kind 4 is a rest day, kind 5 only a label.
                    sameYearVacationDate = weekAndDay(weekDayRank, item.getRank(), item.getMonth(), curYear);
                    addSets(type == 4, sameYearVacationDate, label);
                    break;

                case 6:
                case 7:
                    // A range of 48 lands on Easter Sunday, 49 on the day after, 0 on 48 days
                    // before.
                    sameYearVacationDate = easterDate + date - 48;
                    addSets(type == 6, sameYearVacationDate, label);
                    break;
            }
        }
    }

    /**
     * Non-holiday entries still add labels; when two entries share a date, the first label stored
     * is kept.
     */
    private void addSets(boolean isHoliday, int date, String dayLabel) {
        if (isHoliday)
            restDays.add(date);

        if (!Shared.isNullOrEmpty(dayLabel) && !dayLabels.containsKey(date))
            dayLabels.put(date, dayLabel);
    }

    /**
     * Computes Easter from a year counted from 1900: M is derived from the position in the 19-year
     * cycle, and P is a day in April, or in March when it is 0 or less.
     */
    private static int easter(int year) {
        int Y, G, M, P, N;

        // annees comptees a partir de 1900
        Y = year - 1900;
        G = Y % 19;
        M = (G * 11 - (G * 7 + 1) / 19 + 4) % 29;

        // jour d'avril (ou de mars si <= 0)
        P = 25 - M - (Y - M + Y / 4 + 31) % 7;
        // P of 23 gives (23 + 29) / 30 + 2 = 3, then 4 after the increment below; P of -5 gives 24
        // / 30 + 2 = 2, then 3, and P becomes 26.
        N = (P + 29) / 30 + 2;

        if (P <= 0)
            P += 31;

        N += 1;

        // The month is passed 1-based, as the increment above makes it.
        final int easterDate = CalUtil.getDate1970(year, N, P);

        Debug.trace("Date paques ann\u00e9e %d jour %d mois %d: ", year, P, N);

        return easterDate;
    }

    /**
     * Example: a month starting on a Wednesday (4), day 2, rank 2 gives delta (7 + 2 - 4) % 7 = 5,
     * then 5 - 6 + 14 = 13, and the result is the first day plus 12, the 13th.
     */
    private static int weekAndDay(int dayOfWeek, int rank, int month, int year)
    {
        // premier jour du mois, eu egard a l'annee
        int item1970 = CalUtil.getDate1970(year, month, 1);

        int delta = (7 + dayOfWeek - CalUtil.getDayOfWeek(item1970)) % 7;

        delta = delta - 6 + rank * 7;

        // cas du 5eme mercredi de mars, par exemple
        int month5 = CalUtil.getMonth(item1970 + delta - 1);
        // A rank of 5 that runs into the next month falls back one week to the 4th occurrence.
        if (rank == 5 && month5 != month)
            delta -= 7;

        return item1970 + delta - 1;
    }
}
