/*
 * Wraps one NumberPicker inside a given layout, enforces optional bounds on it and reports
 * changes, display texts and wheel wraps to a PickNumbersObserver. Without overWheel the picker's
 * own range is narrowed to the bounds and does not wrap. With overWheel the picker keeps the full
 * counter range and wraps; positions beyond the bounds show blank and a move onto them is snapped
 * back to the bound. A jump straight from the counter's maximum to its minimum, or back, is
 * reported as a wrap so the observer can step a larger unit.
 */
package symeto.dayplanning.counters;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;

public class BasicCounter implements BasicCounterInterface {
    private final NumberPicker picker1;
    private final BasicCounterData data;
    private final PickNumbersObserver caller;
    /**
     * Bounds are stored in every mode but narrow the picker's range only when overWheel is false.
     */
    private boolean hasMin;
    private boolean hasMax;
    private int minValue;
    private int maxValue;

    public BasicCounter(
            PickNumbersObserver caller,
            View rootView,
            int layoutId,
            BasicCounterData data
    ) {
        this.data = data;
        this.caller = caller;
        rootView = rootView.findViewById(layoutId);
        picker1 = rootView.findViewById(R.id.numberPicker1);
        picker1.setFormatter(this::displayedValue);
        picker1.setOnValueChangedListener((picker, oldVal, newVal) -> onValueChanged(oldVal, newVal));
        correctPickerBug(picker1);
        TextView text1 = rootView.findViewById(R.id.textView_picker1);
        int idText = data.titleId;
        if (idText > 0) text1.setText(idText);
    }

    /**
     * Called for each wheel position the picker draws; a position that would land outside the
     * bounds from the current value shows as an empty string.
     */
    private String displayedValue(int newValue) {
        //if oldvalue is at a boundary and newvalue is a boundary then, we get a problem
        int oldValue = getCurCounterValue();
        if (isUnderMin(oldValue, newValue) || isOverMax(oldValue, newValue)) {
            return "";
        }
        return reportDisplayedValue(newValue);
    }

    String reportDisplayedValue(int newValue) {
        if (caller != null) return caller.displayedValue(getCounterId(), newValue);
        else return String.valueOf(newValue);
    }

    final void onWrapWheel(boolean increment) {
        if (caller != null) caller.onWrapWheel(getCounterId(), increment);
        reportValueChanged(getCurCounterValue());
    }

    void reportValueChanged(int value) {
        if (caller != null) caller.onValueChanged(getCounterId(), value);
    }

    private boolean isUnderMin(int oldValue, int newValue) {
        return hasMin && data.overWheel && notOverWheeledValue(oldValue, newValue) < minValue;
    }

    private boolean isOverMax(int oldValue, int newValue) {
        return hasMax && data.overWheel && notOverWheeledValue(oldValue, newValue) > maxValue;
    }

    /**
     * On a 0..364 counter a move from 364 to 0 counts as 365 and from 0 to 364 as -1, so a wrap is
     * judged as passing the bound, not jumping to the far end.
     */
    private int notOverWheeledValue(int oldValue, int newValue) {
        //when the wheel wraps between max and min, the newValue is replaced by
        //the value over max (max + 1) or under min (min - 1)
        if (oldValue == getMaxCounterValue() && newValue == getMinCounterValue()) {
            newValue = oldValue + 1;
        } else if (oldValue == getMinCounterValue() && newValue == getMaxCounterValue()) {
            newValue = oldValue - 1;
        }
        return newValue;
    }

    /**
     * With overWheel and minValue 12, a move from 12 to 11 is set back to 12; the snapped value is
     * reported explicitly because NumberPicker.setValue called from code does not notify the
     * change listener.
     */
    private void onValueChanged(int oldVal, int newVal) {
        if (data.overWheel) {
            //les conditions sont un peu tordues
            //exemple : valmin = 0 -> curvalue = 1 -> il est impossible d'aller à 0
            //la dessous on gere les depart sur les bornes
            if (isUnderMin(oldVal, newVal)) {
                setNewValue(minValue);
                reportValueChanged(getCurCounterValue());
            } else if (isOverMax(oldVal, newVal)) {
                setNewValue(maxValue);
                reportValueChanged(getCurCounterValue());
            //on gere les ouvertures de valeurs normales
            } else if (oldVal == getMinCounterValue() && newVal == getMaxCounterValue()) {
                onWrapWheel(false);
            } else if (oldVal == getMaxCounterValue() && newVal == getMinCounterValue()) {
                onWrapWheel(true);
            } else {
                //le traitement normal
                reportValueChanged(newVal);
            }
        } else {
            //le traitement normal
            reportValueChanged(newVal);
        }
    }

    /**
     * With data 0..100, no wrap, and minValue 10, the picker range becomes 10..100; with overWheel
     * it stays 0..100 and wraps.
     */
    void updateMinMaxValues(boolean hasMin, int minValue, boolean hasMax, int maxValue) {
        this.hasMin = hasMin;
        this.hasMax = hasMax;
        this.minValue = minValue;
        this.maxValue = maxValue;
        int newMinVal = (data.overWheel  ||  !hasMin) ? getMinCounterValue() : minValue;
        int newMaxVal = (data.overWheel  ||  !hasMax) ? getMaxCounterValue() : maxValue;
        picker1.setMinValue(newMinVal);
        picker1.setMaxValue(newMaxVal);
        picker1.setWrapSelectorWheel(data.overWheel);
    }
    void refreshMinMax() {
        updateMinMaxValues(hasMin, minValue, hasMax, maxValue);
    }

    /**
     * Observers tell counters apart by this id, which is the title resource id.
     */
    public int getCounterId() {
        return data.getCounterId();
    }
    int getMinCounterValue(){return data.minCounterValue;}
    int getMaxCounterValue(){return data.maxCounterValue;}

    void setNewValue(int newVal) {
        if (newVal == getCurCounterValue()) {
            //set a different value first so that the picker changes its value
            picker1.setValue(nextValue(newVal));
        }
        picker1.setValue(newVal);
    }

    /**
     * Steps down at the top so the neighbour stays inside the picker range, using maxValue when
     * set: with max 50, value 50 gives 49.
     */
    private int nextValue(int newValue) {
        int max = hasMax ? maxValue : data.maxCounterValue;
        return (newValue >= max) ? max - 1 : newValue + 1;
    }

    @Override
    public void setValueMinMax(int rangeValue, boolean hasMin, int minValue, boolean hasMax, int maxValue) {
        updateMinMaxValues(hasMin, minValue, hasMax, maxValue);
        setNewValue(rangeValue);
    }

    private int getCurCounterValue() {
        return picker1.getValue();
    }
    @Override
    public int getCurValue() {
        return getCurCounterValue();
    }
    /**
     * Applies only the bounds that are enabled.
     */
    final int checkMinMax(int wantedValue) {
        if (hasMin) wantedValue = Math.max(wantedValue, minValue);
        if (hasMax) wantedValue = Math.min(wantedValue, maxValue);
        return wantedValue;
    }

    @SuppressWarnings("all")
    private void correctPickerBug(NumberPicker np) {
        Field f = null;
        //we remove the input filter of the inner input text to allow to write free numbers
        try {
            f = NumberPicker.class.getDeclaredField("mInputText");
            f.setAccessible(true);
            EditText inputText = (EditText) f.get(np);
            if (inputText != null) {
                inputText.setFilters(new InputFilter[0]);
            } else {
                Debug.error("PickSingleNumber correctPickerBug inputText null");
            }
        } catch (NoSuchFieldException e) {
            Debug.error("PickSingleNumber correctPickerBug NoSuchFieldException");
        } catch (IllegalAccessException e) {
            Debug.error("PickSingleNumber correctPickerBug IllegalAccessException");
        }
    }
}
