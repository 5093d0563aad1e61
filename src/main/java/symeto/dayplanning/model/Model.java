/*
 * Holds static caches of days, months and weeks and a single database helper for the whole
 * process. checkModel must run before any lookup, since the getters read the caches without a null
 * check. Lookups try the caches first. On a miss with an activity given, they build an empty range
 * and pass it to DataDay for filling, yet still return null; later lookups find it only once it
 * has been stored with putInCache.
 */
package symeto.dayplanning.model;

import android.content.Context;

import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.cals.RestDaysMngr;
import symeto.dayplanning.common.Cache;
import symeto.dayplanning.common.CacheableCreated;
import symeto.dayplanning.database.DataDay;
import symeto.dayplanning.database.DataOpenHelper;

public class Model {
    static private Cache daysCache;
    static private Cache monthsCache;
    static private Cache weeksCache;
    static private DataOpenHelper dataHelper;

    static public void checkModel(Context context) {
        // Only the day and month caches are tested, but clearCaches recreates all three.
        if (daysCache == null || monthsCache == null) clearCaches();
        if (dataHelper == null)
            dataHelper = new DataOpenHelper(context);
    }

    static public void clearCaches() {
        // Every call discards all cached days, months and weeks.
        daysCache = new Cache(50);
        monthsCache = new Cache(10);
        weeksCache = new Cache(20);
    }

    static public void invalidateCalendar() {
        RestDaysMngr.clearCalendar();
        clearCaches();
    }

    public static DataOpenHelper getDataHelper() {return dataHelper;}

    // Récupère un jour depuis son cache ou celui du mois ou de la semaine qui le contient, sinon lance son chargement
    public static Day getDay(int date, CacheableCreated activity) {
        Day day = (Day) daysCache.getObject(date);
        if (day != null) return day;

        int monthCode = CalUtil.getMonthCode(date);
        // Months and weeks are looked up with a null activity, so these fallbacks never start a
        // load; only the day itself may be loaded.
        DaysRange range = getMonth(monthCode, null);
        if (range != null) return range.getDayForDate(date);

        int WeekCode = Week.getKey(date);
        range = getWeek(WeekCode, null);
        if (range != null) return range.getDayForDate(date);

        // The newly built day is not returned; the caller gets null for now.
        if (activity != null) {
            Day newDay = new Day(activity.getCurrentContext(), date);

            DataDay.populateFromDataBase(newDay, activity);
        }
        return null;
    }


    public static Month getMonth(int year, int mois, CacheableCreated activity) {
        int key = Month.getKey(year, mois);
        Month month = (Month) monthsCache.getObject(key);

        if (month == null && activity != null)
            DataDay.populateMonth(new Month(activity.getCurrentContext(), year, mois), activity);

        return month;
    }

    public static Month getMonth(int monthCode, CacheableCreated activity) {
        return getMonth(Month.getYear(monthCode), Month.getMonth(monthCode), activity);
    }

    public static Week getWeek(int weekCode, CacheableCreated activity) {
        Week week = (Week) weeksCache.getObject(weekCode);
        if (week == null && activity != null)
            DataDay.populateWeek(new Week(activity.getCurrentContext(), weekCode), activity);
        return week;
    }

    public static void putInCache(Day day) {daysCache.putObject(day);}
    public static void putInCache(Month month) {monthsCache.putObject(month);}
    public static void putInCache(Week week) {weeksCache.putObject(week);}
}
