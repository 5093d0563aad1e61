/*
 * Edits a date with two linked counters, a year picker from 1970 to 2099 and a MonthDayCounter for
 * the position within the year, combined through CalUtil into one date value. It observes both: a
 * year change keeps the month and day and re-applies bounds, a wrap of the day wheel steps the
 * year, and each change refreshes the title with the formatted date. Date bounds become year
 * bounds plus day bounds that apply only in the first and last allowed years.
 */
package symeto.dayplanning.counters;

import android.view.View;
import android.widget.TextView;

import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;

public class DateCounter implements BasicCounterInterface, PickNumbersObserver{
    private int maxYear;
    private int minYear;
    private int minValue;
    private int maxValue;
    private final IncrementableCounter yearCounter;
    private final MonthDayCounter monthDayCounter;
    private final TextView tvTitle;

    public DateCounter(
        View rootView
        , int titleId
    )  {
        yearCounter = new IncrementableCounter(this, rootView, R.id.picker_frame0, getYearData());
        monthDayCounter = new MonthDayCounter(this, rootView, true, false);
        tvTitle = rootView.findViewById(R.id.textView_title);
        TextView tvTitleHeader = rootView.findViewById(R.id.textView_title_header);
        if (tvTitleHeader != null && titleId > 0) tvTitleHeader.setText(titleId);
    }

    private BasicCounterData getYearData() {
        return new BasicCounterData(1970, 2099, R.string.year, false);
    }

    @Override
    public int getCurValue() {
        return CalUtil.getDateForYearAndRange(yearCounter.getCurValue(), monthDayCounter.getCurValue());
    }

    @Override
    public void setValueMinMax(int dateValue, boolean hasMin, int minDateValue, boolean hasMax, int maxDateValue) {
        // Missing bounds are replaced by 0 and 47481 before the value is clamped into them.
        if (!hasMin) minDateValue = 0;
        if (!hasMax) maxDateValue = 47481;
        minValue = minDateValue;
        maxValue = maxDateValue;
        dateValue = Math.max(Math.min(dateValue, maxDateValue), minDateValue);
        Debug.trace("DateCounter setValueMinMax value %d minValue %d maxValue %d", dateValue, minDateValue, maxDateValue);
        int year = CalUtil.getYear(dateValue);
        minYear = CalUtil.getYear(minDateValue);
        maxYear = CalUtil.getYear(maxDateValue);
        yearCounter.setValueMinMax(year, true, minYear, true, maxYear);
        setMonthDayMinMax(year, CalUtil.getRangeForDate(dateValue));
        // Counter id 0 matches no resource id, so this only refreshes the title.
        onValueChanged(0, dateValue);
    }
    /**
     * Day bounds apply only in the first or last allowed year; in a middle year the day counter
     * has no limits.
     */
    private void setMonthDayMinMax(int year, int rangey){
        int minRang = CalUtil.getRangeForDate(minValue);
        int maxRang = CalUtil.getRangeForDate(maxValue);
        boolean hasMinRang = year == minYear;
        boolean hasMaxRang = year == maxYear;
        boolean isLeap = CalUtil.isLeapYear(year);
        monthDayCounter.setValuesForNewYear(isLeap, rangey, hasMinRang, minRang, hasMaxRang, maxRang);
    }

    @Override
    public String displayedValue(int counterId, int newValue) {
        return String.valueOf(newValue);
    }

    /**
     * When leap status differs, positions above 58 shift by one to keep the month and day, e.g. 59
     * in a non-leap year becomes 60 in a leap year; clamping then pulls a date outside the bounds
     * back in.
     */
    private void updatedRange(int newYear) {
        //keep the month and day besides
        int curRange = monthDayCounter.getCurValue();
        boolean isLeap = CalUtil.isLeapYear(newYear);
        if (isLeap != monthDayCounter.isCurLeapYear() && curRange > 58){
            if (isLeap) curRange++;
            else curRange--;
        }
        int newDate = CalUtil.getDateForYearAndRange(newYear, curRange);
        newDate = Math.max(Math.min(newDate, maxValue), minValue);
        int newRange = CalUtil.getRangeForDate(newDate);
        Debug.trace("DateCounter updateRange newYear %d curRage %d curValue %d newRange %d", newYear, curRange, newDate, newRange);
        setMonthDayMinMax(newYear, newRange);
    }


    @Override
    public void onValueChanged(int counterId, int newValue) {
        if (counterId == yearCounter.getCounterId()){
            updatedRange(newValue);
        }
        setTitle();
    }

    /**
     * e.g. the day wheel wrapping forward from its last position to 0 steps the year up, and
     * updatedRange then keeps position 0 in the new year.
     */
    @Override
    public void onWrapWheel(int counterId, boolean increment) {
        //only for the year counter
        yearCounter.singleIncrement(increment);
        int newValue = yearCounter.getCurValue();
        Debug.trace("DateCounter onWrapWheel newYear " + newValue, increment);
        onValueChanged(yearCounter.getCounterId(), newValue);
    }

    private void setTitle() {
        String txtDate = MyDateFormat.fullShortStringDate(getCurValue());
        if (tvTitle != null) tvTitle.setText(txtDate);
    }
}
