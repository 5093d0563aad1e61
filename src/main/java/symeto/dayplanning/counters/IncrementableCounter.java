/*
 * Extends BasicCounter with programmatic stepping through increment and singleIncrement, plus an
 * upper bound that can be replaced later. With overWheel set, a step goes through checkMinMax. If
 * the result jumps by more than one unit to below the minimum or above the maximum counter value,
 * onWrapWheel is reported in that direction. The nested WeekDayCounter and MonthCounter fix ranges
 * of 1–7 and 1–12 and label values with short day and month names.
 */
package symeto.dayplanning.counters;

import android.view.View;

import symeto.dayplanning.R;
import symeto.dayplanning.common.MyDateFormat;

/*
 * Un BasicCounter permettant de se déplacer avec setNewValue ou increment
 * et capable de détecter le dépassement des valeurs limites basses et hautes
 * et de controler si la valeur colle bien aux min et max
 *
 */
public class IncrementableCounter extends BasicCounter {
    private final boolean isOverWheel;
    private int maxCounterValue;

    IncrementableCounter(PickNumbersObserver caller, View pickerView, int resICounter,
                         BasicCounterData data) {
        super(caller, pickerView, resICounter, data);
        isOverWheel = data.overWheel;
        maxCounterValue = data.maxCounterValue;
    }

    void increment(int increment) {
        int curValue = super.getCurValue();
        int newValue = curValue + increment;
        // Without overWheel the new value goes straight to setNewValue, unchecked and with no wrap
        // report.
        if(!isOverWheel) {
            super.setNewValue(newValue);
            return;
        }
        int adjustedValue = checkMinMax(newValue);
        // Does nothing when checking leaves the value unchanged, e.g. a step pushed against a
        // bound.
        if(adjustedValue == curValue) return;
        super.setNewValue(adjustedValue);
        // A plain one-unit move never reports a wrap.
        if(Math.abs(adjustedValue - curValue) > 1) { // saut de plus d'une unité
            // dépassement par le bas
            if(adjustedValue < getMinCounterValue())
                onWrapWheel(false);
            // dépassement par le haut
            if(adjustedValue > getMaxCounterValue())
                onWrapWheel(true);
        }
    }
    void singleIncrement(boolean up) {
        int inc = up ? 1 : -1;
        increment(inc);
    }
    /*------------------------------------------ min max Value ----------------------------------------- */
    void setMaxCounterValue(int maxCounterValue, boolean adjust) {
        this.maxCounterValue = maxCounterValue;
        int curValue = getCurValue();
        refreshMinMax();
        // refreshMinMax always runs; adjust only pulls a current value above the new maximum down
        // onto it, and never raises a value.
        if(adjust && curValue > maxCounterValue)
            setNewValue(maxCounterValue);
    }
    @Override
    int getMaxCounterValue() {
        return maxCounterValue;
    }

    /*
    ---------------------------------------------------------------------------------------
     */
    public static class WeekDayCounter extends IncrementableCounter {
        public WeekDayCounter(PickNumbersObserver caller, View dialogView, int resICounter,
                              boolean isOverWheel) {
            super(caller, dialogView, resICounter, new BasicCounterData(1, 7, R.string.day, isOverWheel));
        }
        @Override
        String reportDisplayedValue(int value) {
            return MyDateFormat.getShortDay(value);
        }
    }
    public static class MonthCounter extends IncrementableCounter {
        public MonthCounter(PickNumbersObserver caller, View dialogView, int resICounter, boolean isOverWheel) {
            super(caller, dialogView, resICounter, new BasicCounterData(1, 12, R.string.month, isOverWheel));
        }
        @Override
        String reportDisplayedValue(int value) {
            return MyDateFormat.getShortMonth(value);
        }
    }
}
