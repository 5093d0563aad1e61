/*
 * Lets the user pick a month and day on a two-picker counter, held as a range within a year, and
 * turns it back into a date for the year in curYear. createCounter reads the year from the
 * starting date and builds the counter. setInitialValues then sets the title and applies the
 * bounds. Each wrap of the wheel moves curYear by one and reapplies the bounds for that year, and
 * the static helpers convert between calendar items, fragment arguments and ranges.
 */
package symeto.dayplanning.commands;

import android.os.Bundle;

import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.cals.CalendarItem;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.counters.BasicCounterData;
import symeto.dayplanning.counters.BasicCounterInterface;
import symeto.dayplanning.counters.MonthDayCounter;

public class AnnualCommand extends BaseCountCommand {
    /**
     * Same object that createCounter returns, kept with its own type so setValuesForNewYear and
     * isCurLeapYear can be called on it.
     */
    private MonthDayCounter rangeCounter;
    private boolean hasMin, hasMax;
    private int maxValue, minValue, curYear;
    private boolean isLeapYear;

    /**
     * Never consulted, because createCounter is overridden and builds its own counter.
     */
    @Override
    protected BasicCounterData getPickerData() {
        return null;
    }

    @Override
    BasicCounterInterface createCounter(int iniValue, int iniSpin) {
        setTvTitleHeader(R.string.annual_day);
        curYear = CalUtil.getYear(iniValue);

        isLeapYear = CalUtil.isLeapYear(curYear);
        // year 1970 stands for an annual day without a year
        rangeCounter = new MonthDayCounter(this, frame, curYear!=1970, isLeapYear);
        return rangeCounter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.command_two_pickers;
    }

    /**
     * Replaces the base behaviour: the bounds are stored so they can be reapplied to every year
     * the wheel reaches, and onValueChanged sets the title before the counter gets its range.
     */
    @Override
    void setInitialValues(int curValue, boolean hasMin, int minValue, boolean hasMax, int maxValue) {
        this.hasMax = hasMax;       // initialiser min et max en fct du curentYear
        this.hasMin = hasMin;
        this.maxValue = maxValue;
        this.minValue = minValue;
        int rangeValue = CalUtil.getRangeForDate(curValue);
        onValueChanged(0, rangeValue);
        setRangeMinMax(rangeValue);
    }

    /**
     * A bound limits the picker only when it falls in the year being shown, so a maximum in a
     * later year than curYear leaves the top of the range open.
     */
    private void setRangeMinMax(int rangeValue){
        int minYear=  CalUtil.getYear(minValue), maxYear=CalUtil.getYear(maxValue);
        boolean minBounded = hasMin && curYear==minYear;
        boolean maxBounded = hasMax && curYear==maxYear;
        int minRange = CalUtil.getRangeForDate(minValue);
        int maxRange = CalUtil.getRangeForDate(maxValue);
        rangeCounter.setValuesForNewYear(isLeapYear, rangeValue, minBounded, minRange, maxBounded, maxRange);
    }

    @Override
    int getCurValue() {
        // The date is rebuilt from the stored year, so it follows any wraps made on the wheel.
        int curRange = rangeCounter.getCurValue();
        return CalUtil.getDateForYearAndRange( curYear, curRange);
    }

    @Override
    public void onValueChanged(int pickerIndex, int value) {
        if( curYear == 1970){
            setTitle(MyDateFormat.dayMonthString(value));
        }
        else{
            int curValue = CalUtil.getDateForYearAndRange( curYear, value);
            setTitle( MyDateFormat.shortStringDate(curValue));
        }
    }

    @Override
    public void onWrapWheel(int pickerIndex, boolean wrapAtEnd) {
        // Wrapping past the end moves to the next year, and wrapping past the start moves to the
        // previous one.
        if( wrapAtEnd) ++curYear; else --curYear;
        isLeapYear = CalUtil.isLeapYear(curYear);
        int range = rangeCounter.getCurValue();
        // When the leap state changes and the range is above 58, the range moves by one: up on
        // entering a leap year, down on leaving one. Ranges of 58 or less stay unchanged.
        if( isLeapYear != rangeCounter.isCurLeapYear() && range> 58){
            if(isLeapYear)
                ++range;
            else
                --range;
        }
        setRangeMinMax(range);
    }

    public static void showAnnualDayCounter(ControlsActivity userActivity, int code, CalendarItem calItem, boolean isNew){
        int range = CalUtil.getAnnualDayRange(calItem.getMonth(), calItem.getAnnualDayOfMonth());
        Bundle extras = new Bundle();
        extras.putInt("Value", range);
        extras.putSerializable("Key item", calItem);
        if(isNew)
            extras.putBoolean("Key new", true);
        userActivity.showCommandFragment( new AnnualCommand(), code, extras);
    }

    /**
     * Month and day are read with the non-leap flag, and the new item keeps the type and label of
     * the item being edited.
     */
    public static CalendarItem createNewCal(CalendarItem calAtInit, int rangeForAnnual){
        int month = CalUtil.getMonthForRange(rangeForAnnual, false);
        int day = CalUtil.getDayForRange(rangeForAnnual, false);
        return CalendarItem.createAnnualDayItem(calAtInit.getItemType(), month, day, calAtInit.getLabel());
    }

    public static CalendarItem createDefaultCal(int itemId){
        return CalendarItem.createAnnualDayItem(itemId, 7, 14, null);
    }

    /**
     * The label is added in angle brackets only when it is neither null nor empty.
     */
    public static String getCalItemText(CalendarItem calItem){
        String text = MyDateFormat.dayMonthString(CalUtil.getAnnualDayRange(calItem.getMonth(), calItem.getAnnualDayOfMonth()));
        boolean hasLabel = !Shared.isNullOrEmpty(calItem.getLabel());
        if(hasLabel)
            text+= " <" + calItem.getLabel()+">";
        return text;
    }

}
