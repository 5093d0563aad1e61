package symeto.dayplanning.counters;

import android.view.View;

import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.common.Debug;

/*
 * wrapper de deux counters, mois et jour,
 * le problème étant de savoir si le counter du mois doit changer quand on change le jour
 *
 */
public class MonthDayCounter implements BasicCounterInterface, PickNumbersObserver {
    /**
     * Pairs a month wheel with an AnnualRangeCounter day wheel whose value is a day position in
     * the year, read through CalUtil with the leap-year flag. The day wheel holds the real value:
     * getCurValue, getCounterId and displayedValue all come from it. onValueChanged keeps the two
     * wheels in step. A day change into the adjacent month steps the month wheel by one. A month
     * change moves the day wheel by a month's length, clamping the day to the shorter month.
     * curMonth, seeded by setValueMinMax, is the reference each change is compared with.
     */
    private final IncrementableCounter.MonthCounter monthCounter;
    private final AnnualRangeCounter rangeCounter;
    private final PickNumbersObserver caller;
    private boolean isLeapYear;
    /**
     * Month (1–12) of the day wheel's current value, used to tell a forward month change from a
     * backward one.
     */
    private int curMonth;

    public MonthDayCounter(PickNumbersObserver caller, View view, boolean isOverWheel, boolean isLeapYear) {
        this.caller = caller;
        this.isLeapYear = isLeapYear;
        this.monthCounter = new IncrementableCounter.MonthCounter(this, view, R.id.picker_frame1, isOverWheel);
        this.rangeCounter = new AnnualRangeCounter(this, view, R.id.picker_frame2, isLeapYear);
    }
    /*
    ---------------------------------------------------------------------------------------
     */
    private boolean isRangeCounter(int counterId) {
        return counterId == rangeCounter.getCounterId();
    }
    @Override
    public int getCurValue() {
        return rangeCounter.getCurValue();
    }
    public boolean isCurLeapYear() {
        return isLeapYear;
    }
    public void setValuesForNewYear (boolean isLeapYear, int value, boolean hasMin, int minValue,
                                     boolean hasMax, int maxValue) {
        this.isLeapYear = isLeapYear;
        // The flag is stored first because setValueMinMax converts every day position with it.
        setValueMinMax(value, hasMin, minValue, hasMax, maxValue);
    }
    @Override
    public void setValueMinMax(int value, boolean hasMin, int minValue, boolean hasMax, int maxValue) {
        // The month wheel's bounds are the months containing the day bounds.
        curMonth = CalUtil.getMonthForRange(value, isLeapYear);
        int minMonth = CalUtil.getMonthForRange(minValue, isLeapYear);
        int maxMonth = CalUtil.getMonthForRange(maxValue, isLeapYear);
        monthCounter.setValueMinMax(curMonth, hasMin, minMonth, hasMax, maxMonth);
        rangeCounter.setValuesForNewYear(isLeapYear, value, hasMin, minValue, hasMax, maxValue);
    }
    /*
     ---------------------------------------------------------------------------------------
      */
    public int getCounterId() {
        return rangeCounter.getCounterId();
    }
    @Override
    public String displayedValue(int id, int value) {
        // Every label routed here is turned into a day of month; the id argument is not consulted.
        return String.valueOf(CalUtil.getDayForRange(value, isLeapYear));
    }
    @Override
    public void onValueChanged(int idCounter, int value) {
        int oldMonth = curMonth;
        if (isRangeCounter(idCounter)) {
            int newMonth = CalUtil.getMonthForRange(value, isLeapYear);
            curMonth = newMonth;
            if (newMonth != oldMonth) {
                // E.g. Jan 31 to Feb 1 steps the month wheel +1; Dec 31 to Jan 1 also counts as
                // next via getNextMonth.
                if (getNextMonth(oldMonth) == newMonth)
                    monthCounter.increment(1);
                else {
                    int previousMonth = getPrecedingMonth(oldMonth);
                    if(previousMonth == newMonth)
                        monthCounter.increment(-1);
                    else
                        Debug.error("MonthDayCounter onValueChanged écart chgmt mois par range inattendu oldMonth %d curMonth %d",
                                oldMonth, newMonth);
                }
            }
            // The caller gets the day wheel's own id and value.
            if (this.caller != null)
                this.caller.onValueChanged(idCounter, value);
            }
            else if(value != oldMonth) {
                // A month-wheel event carrying the cached month is ignored, and the caller is not
                // notified.
                curMonth = value;
                int newMonth = value;
                if(getNextMonth(oldMonth) == newMonth)
                    processChangeMonth(true, oldMonth, newMonth);
                else {
                    int previousMonth = getPrecedingMonth(oldMonth);
                    if(previousMonth == newMonth)
                        processChangeMonth(false, oldMonth, newMonth);
                    else
                        Debug.error("MonthDayCounter onValueChanged écart chgmt mois par opérateur inattendu oldMonth %d curMonth %d",
                                oldMonth, newMonth);
                }
                // After the day wheel has moved, the caller is told the day wheel's id and new
                // value.
                if (this.caller != null)
                    this.caller.onValueChanged(getCounterId(), getCurValue());
            }
    }
    private void processChangeMonth(boolean forward, int oldMonth, int newMonth) {
        // Moves the day wheel by whole months while keeping the day of month. Forward from Mar 31:
        // 31 + (30 - 31) = 30 days, landing on Apr 30. Back from Mar 15: -28, landing on Feb 15 in
        // a non-leap year. Back from Mar 31: -31, landing on Feb 28.
        int curDay = CalUtil.getDayForRange(rangeCounter.getCurValue(), isLeapYear);
        int oldNumberOfDays = CalUtil.getMonthDaysNumber(oldMonth, isLeapYear);
        int newNumberOfDays = CalUtil.getMonthDaysNumber(newMonth, isLeapYear);
        int daysIncrement;
        if (forward) { // changement de mois, passer au mois d'après
            daysIncrement = oldNumberOfDays;
            if(curDay > newNumberOfDays) // ex. : 31 mars -> 30 avril
                daysIncrement += newNumberOfDays - curDay;
        } else { // changement de mois, passer au mois précédent
            daysIncrement = -newNumberOfDays;
            if (curDay > newNumberOfDays) // ex. : 31 mars -> 28 février
                daysIncrement = -curDay;
        }
        rangeCounter.increment(daysIncrement);
    }
    @Override
    public void onWrapWheel(int counterId, boolean up) {
        // Only day-wheel wraps reach the caller; month-wheel wraps are dropped.
        if (isRangeCounter(counterId) && this.caller != null)
            this.caller.onWrapWheel(counterId, up);
    }
    private int getNextMonth(int month) {
        return month == 12 ? 1 : month + 1;
    }
    private int getPrecedingMonth(int month) {
        return month == 1 ? 12 : month - 1;
    }
}
