/*
 * A calendar day rule, packed into one int key plus an optional label: a fixed annual day, a
 * ranked weekday in a month, or an offset from Easter. The key sorts items by type, then month,
 * then day or rank and weekday. The factories return null for out-of-range fields. toExtKey and
 * fromExtKey convert to and from a short string made of the type digit followed by that type's
 * fields.
 */
package symeto.dayplanning.cals;

import java.io.Serializable;

import symeto.dayplanning.common.Cacheable;
import symeto.dayplanning.common.Shared;

public class CalendarItem implements Cacheable, Comparable<CalendarItem>, Serializable {
    /**
     * February holds 28, so createAnnualDayItem rejects February 29.
     */
    private static final int[] daysByMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 }; // dayMonth <=> month range
    /**
     * Example: type 4, month 3, rank 2 and weekday 4 give 400000000+3000+20+4 = 400003024.
     */
    private final int key; // itemType* 100000000+ month* 1000+ day or rank* 10+ weekDay
    public String label;

    private CalendarItem (int itemType, int month, int monthDayRank, int weekDay, String label) {
        this.key= itemType* 100000000+ month* 1000+ monthDayRank* 10+ weekDay;
        this.label= label == null ? "" : label;
    }

    /**
     * Unlike the other constructor, this one keeps a null label as null.
     */
    private CalendarItem (int key, String label) {
        this.key= key;
        this.label= label;
    }

    public CalendarItem newItemWithLabel(String label) {
        return new CalendarItem (key, label);
    }

    @Override
    public boolean equals (Object obj) {
        if (!(obj instanceof CalendarItem)) {
            return false;
        }
        CalendarItem calItem = (CalendarItem) obj;
        return key == calItem.key && Shared.equals (label, calItem.label); // label must be equal too
    }

    /**
     * Uses only the key, which stays consistent with equals because equal items always share a
     * key.
     */
    @Override
    public int hashCode () {
        return key;
    }

    @Override
    public int compareTo (CalendarItem calItem) {
        // Keys stay below 10^9, so the difference cannot overflow; equal keys are ordered by label
        // in reverse, a null label first.
        int diff= this.key- calItem.key;
        if (diff== 0) {
            if (calItem.label!= null) diff= label!= null ? calItem.label.compareTo(label) : -1;
            else if (label!= null) diff = 1;
        }
        return diff;
    }

    public static CalendarItem createAnnualDayItem (int itemType, int month1, int monthDay, String label) {
        if (month1 < 1 || month1 > 12 || monthDay < 1 || monthDay > daysByMonth[month1 - 1]) {
            return null;
        }
        // Only types 1 to 3 are annual day types.
        if (itemType != 1 && itemType != 2 && itemType != 3) {
            return null;
        }
        return new CalendarItem (itemType, month1, monthDay, 0, label);
    }

    /**
     * shift selects type 7, otherwise 6; the offset is stored in the day field and read back by
     * getRange.
     */
    public static CalendarItem createEasterRelItem (boolean shift, int daysAfterEaster, String label) {
        if (daysAfterEaster < 0 || daysAfterEaster > 99) {
            return null;
        }
        return new CalendarItem (shift ? 7 : 6, 0, daysAfterEaster, 0, label);
    }

    public static CalendarItem createRankedDay (boolean fifth, int month1, int rank, int weekDay, String label) {
        if (month1 < 1 || month1 > 12 ||
                rank < 1 || rank > 5 ||
                weekDay < 1 || weekDay > 7) {
            return null;
        }
        return new CalendarItem (fifth ? 5 : 4, month1, rank, weekDay, label);
    }

    /**
     * The first character is the type and the rest holds the fields: "1517" gives type 1, month 5,
     * day 17; "4324" gives type 4, month 3, rank 2, weekday 4; "699" gives Easter offset 99. A
     * negative number, type 8 or any invalid field gives null.
     */
    public static CalendarItem fromExtKey (String itemKey, String label) {
        int idType, itemNum;
        if (itemKey.length()< 2) return null;
        idType= Shared.positiveNumber(itemKey.substring(0, 1));
        itemNum= Shared.positiveNumber(itemKey.substring(1));
        if (idType < 1 || idType > 8 || itemNum < 0) return null;
        switch (idType) {
            case 1:
            case 2:
            case 3:
                return createAnnualDayItem (idType, itemNum/ 100, itemNum% 100, label);
            case 4:
            case 5:
                return createRankedDay (idType == 5, itemNum/ 100, itemNum/ 10% 10 , itemNum% 10, label);
            case 6:
            case 7:
                return createEasterRelItem (idType== 7, itemNum, label);
            default:
                return null;
        }

    }

    /**
     * Reverses fromExtKey; annual and ranked items put the month in the hundreds, so month 5, day
     * 17 becomes "1517".
     */
    public String toExtKey() {
        int extItemKey;
        switch (getItemType()) {
            case 1:
            case 2:
            case 3:
                extItemKey= 100* getMonth()+ getRange();
                break;
            case 4:
            case 5:
                extItemKey= 100* getMonth()+ 10* getRank()+ getWeekDay();
                break;
            case 6:
            case 7:
                extItemKey= getRange();
                break;
            default:
                return null;
        }
        return Integer.toString(getItemType())+ extItemKey;
    }

    public String getLabel () {
        return label;
    }

    @Override
    public int getKey() {
        return key;
    }

    public int getItemType() { return key/ 100000000; }

    /**
     * Dividing by 1000 drops the day or rank fields, and %100000 then drops the type.
     */
    public int getMonth() { // no day
        return key/ 1000%100000;
    }

    /**
     * Takes the tens and hundreds digits of the key: the day of month for annual items and the
     * Easter offset for types 6 and 7.
     */
    public int getRange() {
        return key/ 10%100;
    }

    public int getAnnualDayOfMonth() {
        return getRange();
    }

    public int getWeekDay() {
        return key%10;
    }

    public int getRank() {
        return key/ 10%10;
    }

    /**
     * Offset 6 gives (6+1)%7+1 = 1, which is Sunday in Calendar numbering, and getEasterWeek(6) =
     * 1; getEasterRange(1, 1) = 7+1-2 = 6 maps back to it.
     */
    public static int getEasterWeekDay (int easterDayRange) {
        int rem= (easterDayRange+ 1)%7; // 0 if sunday
        return rem+ 1;
    }

    public static int getEasterWeek (int easterDayRange) {
        return (easterDayRange+ 1)/ 7;
    }

    public static int getEasterRange (int week, int dayOfWeek) {
        return week* 7+ dayOfWeek- 2;
    }

    public static boolean isAnnualDayItem(int type) {
        return (type== 1 || type== 2 || type== 3);
    }

    public static boolean isEasterDayItem (int type) {
        return (type== 7 || type== 6);
    }

    public static boolean isRankedDayItem(int type) {
        return (type== 4 || type== 5);
    }

}
