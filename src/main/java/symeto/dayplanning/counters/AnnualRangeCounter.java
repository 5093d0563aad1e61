/*
 * A wrapping day-of-year counter running from 0 to 364, or 365 in a leap year, that shows each
 * position as the day CalUtil.getDayForRange gives for it in the current year.
 */
package symeto.dayplanning.counters;

import android.view.View;

import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;

class AnnualRangeCounter extends IncrementableCounter {
    private boolean isLeapYear;

    AnnualRangeCounter(
          PickNumbersObserver parentActivity
        , View rootView
        , int layoutId
        , boolean isLeapYear
    ) {
        super(parentActivity, rootView, layoutId, getCounterData(isLeapYear));
        this.isLeapYear = isLeapYear;
    }

    /**
     * Static because it must supply the data before super runs.
     */
    private static BasicCounterData getCounterData(boolean isLeapYear) {
        return new BasicCounterData(0, isLeapYear ? 365 : 364, R.string.day, true);
    }

    @Override
    String reportDisplayedValue(int value) {
        return String.valueOf(CalUtil.getDayForRange(value, isLeapYear));
    }

    void setValuesForNewYear(
            boolean isLeapYear,
            int rangeValue,
            boolean hasMin,
            int minValue,
            boolean hasMax,
            int maxValue
    ) {
        // The leap flag is set first so values formatted during the following calls use the new
        // year.
        this.isLeapYear = isLeapYear;
        setMaxCounterValue(isLeapYear ? 365 : 364, false);
        setValueMinMax(rangeValue, hasMin, minValue, hasMax, maxValue);
    }
}
