/*
 * A recurring planned item with a periodicity index, a start time, a duration, a place and a
 * start/stop date window. createInstance turns it into a one-off Task or Event. It is saved as a
 * semicolon-separated string: toString writes nine fields in exactly the order that fromString
 * reads and range-checks them. isInRange tests a date against the window, and a stop date of 0
 * leaves the window open-ended. Reading or setting a description and clearing the fixed time are
 * refused with an error log.
 */
package symeto.dayplanning.model;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.cals.LocalCalendar;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;

public class PeriodicItem extends BaseItem
{
    /**
     * Indexed by the periodicity value, so its seven entries cover exactly the 0..6 range that
     * fromString accepts; getPerStringId throws ArrayIndexOutOfBoundsException for any other
     * index.
     */
    private static final int[] perIds = {
            R.string.daily, R.string.daily_worked, R.string.daily_rest, R.string.weekly,
            R.string.two_weeks, R.string.monthly, R.string.monthly_ranked
    };

    public static int getPerStringId(int index) { return perIds[index]; }

    private int periodicity;
    private int startDate = 0;
    private int stopDate = 0;

    /**
     * Used by fromString and createPeriodic: setChecked(0) is applied only when the type is
     * nonzero, while setChecked(4) is applied for every type.
     */
    private PeriodicItem(String name, int uid, int type) {
        super(uid, name);
        setType(type);
        if (type != 0)
            setChecked(0);
        setChecked(4);
    }

    /**
     * The name "P"+uid is provisional; type and duration defaults come from preferences only for a
     * new item, but start time, start date (today) and periodicity 0 are set in every case.
     */
    public PeriodicItem(Preferences pref, int uid, boolean isNew) {
        super(uid, "P"+uid);

        if (isNew) {
            setChecked(0);
            setType(pref.getDefaultType());
            setDuration(pref.getDefaultDuration());
        }

        setChecked(4);
        periodicity = 0;
        setStartTime(pref.getDefaultStartTime());
        setStartDate(LocalCalendar.getDateNow());
    }

    /**
     * Shallow copy through Object.clone; on CloneNotSupportedException the error is logged and
     * null is returned, so callers must handle null.
     */
    public PeriodicItem cloneItem() {
        try {
            return (PeriodicItem) super.clone();
        } catch (CloneNotSupportedException e) {
            Debug.error("PeriodicItem clone exception");
        }
        return null;
    }

    public boolean isClone(PeriodicItem item) {
        if (item == null)
            return false;
        return super.isClone(item)
                && periodicity == item.periodicity
                && startDate == item.startDate
                && stopDate == item.stopDate;
    }

    /**
     * Extra fields beyond the ninth are ignored; fewer than nine fields returns null rather than
     * throwing.
     */
    public static PeriodicItem fromString(String text) {
        ArrayList<String> list = Shared.extractStrings(text);
        if (list.size() < 9) {
            Debug.error("PeriodicItem fromString list size incorrecte : " + text);
            return null;
        }

        int n = 0;
        String name = list.get(n++).trim();
        int uid = Shared.positiveNumber(list.get(n++));
        int type = Shared.positiveNumber(list.get(n++));
        int periodicity = Shared.positiveNumber(list.get(n++));
        int startTime = Shared.positiveNumber(list.get(n++));
        int duration = Shared.positiveNumber(list.get(n++));
        String place = list.get(n++).trim();
        int startDate = Shared.positiveNumber(list.get(n++));
        int stopDate = Shared.positiveNumber(list.get(n++));

        // Any field out of range rejects the whole string: for example uid 1 fails (uids must be
        // 2..1000), and duration is checked only when type is above 0.
        if (uid <= 1 || uid > 1000
                || type < 0 || type > 5
                || periodicity < 0 || periodicity > 6
                || startTime < 0 || startTime > 2160
                || startDate < 0 || startDate > 47481
                || stopDate < 0 || stopDate > 47481
                || (type > 0 && (duration < 1 || duration > 1440))
                || !Util.checkLabel(place) || name.length() == 0
                || !Util.checkItemName(name))
        {
            Debug.error("PeriodicItem fromString chaine incorrecte : " + text);
            return null;
        }
            PeriodicItem item = new PeriodicItem(name, uid, type);

            item.periodicity = periodicity;
            item.setStartTime(startTime);
            item.startDate = startDate;
            item.stopDate = stopDate;

        // The parsed duration is kept only for tasks; for other types it is read and validated but
        // dropped.
        if (item.isTask())
             item.setDuration(duration);

        // An empty place is left unset, so toString will write it back as an empty field.
        if (place.length() > 0)
            item.setPlace(place);

        return item;
    }

    public static PeriodicItem createPeriodic(String name, int uid, int type, int periodicity) {
        PeriodicItem item = new PeriodicItem(name, uid, type);
        item.setPeriodicity(periodicity);
        return item;
    }

    /**
     * The instance's fixed time is the later of the item's start time and earliestTime: start 480
     * with earliest 600 gives 600, while earliest 300 gives 480.
     */
    public Item createInstance(int earliestTime) {
        Item item;
        if (isTask())
            item = new Task(getUid(), getName(), getDuration());
        else
            item = new Event(getUid(), getName());
        item.setType(getType());
        item.setChecked(7);
        item.setFixedTime(Math.max(earliestTime, getStartTime()));
        item.setPlace(getPlace());
        return item;
    }

    public int getPeriodicity() { return periodicity; }
    /**
     * A stop date of 0 means "no stop"; because the setters clamp negative dates to 0, a negative
     * stop date also removes the limit.
     */
    public boolean hasStopDate() { return stopDate > 0; }

    public int getStartDate() { return startDate; }
    public int getStartDayOfMonth() { return CalUtil.getDayOfMonth(startDate); }
    public int getStartDayOfWeek() { return CalUtil.getDayOfWeek(startDate); }
    public int getStartDayOfWeekRank() { return CalUtil.getDayOfWeekRank(startDate); }

    public int getStopDate() { return stopDate; }

    public void setPeriodicity(int per) { periodicity = per; }

    public void setStartDate(int date) {
        startDate = (date < 0) ? 0 : date;
    }
    public void setStopDate(int date) {
        stopDate = (date < 0) ? 0 : date;
    }

    /**
     * Both bounds are inclusive: with start 100 and stop 105, dates 100 and 105 are both in range;
     * with no stop date, every date from 100 on is.
     */
    public boolean isInRange(int date) {
        return date >= startDate && (!hasStopDate() || date <= stopDate);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void clearFixedTime() {
        Debug.error("PeriodicItem clearFixedTime non autorisé");
    }

    @Override
    public String getDescription() {
        Debug.error("PeriodicItem ghetDescription non autorisé");
        return null;
    }

    @Override
    public void setDescription(String description) {
        Debug.error("PeriodicItem setDescription non autorisé");
    }

    /**
     * A null place is written as an empty field, and the trailing ";" after the stop date is part
     * of the format.
     */
    @Override
    public String toString() {
        String stype = Integer.toString(getType());
        String sduration = Integer.toString(getDuration());
        String place = getPlace();
        String splace = (place == null) ? "" : place;
        String startSDate = Integer.toString(startDate);
        String stopSDate = Integer.toString(stopDate);

        return getName()+";"
            +getUid()+";"
            + stype +";"
            + periodicity + ";"
            + getStartTime() + ";"
            + sduration + ";"
            + splace + ";"
            + startSDate + ";"
            + stopSDate + ";";
    }
}
