/*
 * Presents a time of day or a signed duration in minutes, either as an hours wheel plus a stepped
 * minutes wheel or, when the configured step is 30 minutes or more, as one spinner-backed counter
 * holding minutes. In duration mode every internal counter value is shifted up by an offset of 36
 * hours, so negative durations become non-negative counter values; getCurValue removes the offset
 * and setValueMinMax adds it back. The child counters report to this object as their observer. It
 * keeps the two wheels consistent: minute bounds apply only on the boundary hour, and a minutes
 * wrap steps the hours. It forwards every change to the caller under the minutes counter's id.
 */
package symeto.dayplanning.counters;

import android.content.Context;
import android.view.View;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Settings;

/*
    Counter de type hh:mn
    Soit deux counters pour hh et mn, soit un counter unique avec des valeurs dans une liste
 */
public class HoursMinsCounter implements BasicCounterInterface, PickNumbersObserver {
    private final PickNumbersObserverExt caller;
    private final boolean isDayTime; // sinon, duree
    /**
     * Fixed at construction: true only when the step is below 30, e.g. a step of 15 gives two
     * wheels and a step of 30 or 60 gives a single spinner.
     */
    private final boolean hasTwoCounters;
    private final int minutesStep;
    private final SteppedCounter minutesCounter;
    private IncrementableCounter hoursCounter;

    private SpinneredCounter spinObject;
    /**
     * Minutes added to a public value to get the internal counter value: 0 for time of day, 2160
     * (36 h) for durations; getPickerData1 sets it before either counter is built.
     */
    private int offset;

    public HoursMinsCounter(PickNumbersObserverExt caller, View view, boolean isDayTime) {
        this.caller = caller;
        this.isDayTime = isDayTime;
        this.minutesStep = getMinutesStep(view.getContext());
        this.hasTwoCounters = minutesStep < 30;
        if(hasTwoCounters) {
            hoursCounter = new IncrementableCounter(this, view, R.id.picker_frame1, getPickerData1());
            BasicCounterData counterData2 = new BasicCounterData(0, 59, R.string.minutes, true);
            minutesCounter = new SteppedCounter(this, view, R.id.picker_frame2, minutesStep, counterData2);
        }
        else {
            // A step of 30 offers choices of 30 min, 1 h and 2 h; any larger step offers 1 h, 2 h
            // and 4 h, given as minute counts with matching labels.
            SpinnerData spinnerData = minutesStep == 30 ?
                    new SpinnerData(0, "TIME", new int[]{30, 1 * 60, 2 * 60},
                            new String[]{"30 mn", "1 h", "2 h"})
                  : new SpinnerData(0, "TIME", new int[]{1*60, 2*60, 4*60},
                                    new String[]{"1 h", "2 h", "4 h"});
            // The spinner also fills minutesCounter, so reads and ids go through one field;
            // hoursCounter stays null in this mode, which getHoursCurValue guards against.
            spinObject = new SpinneredCounter(this, view, getPickerData1(), -1, spinnerData);
            minutesCounter = spinObject;
        }
    }
    private static int getMinutesStep(Context context) {
        return Settings.getSettings(context).getTimeStep();
    }
    private BasicCounterData getPickerData1() {
            // Time of day runs to 35:59, past midnight; durations use hours 0..72, i.e. -36 h to
            // +36 h once the offset is removed; the single counter covers 0..2159 or 0..4379
            // minutes.
            offset = isDayTime ? 0 : 12*3*60;  // 36 heures
            int maxValue = (isDayTime ? 35 : ((35*2)+2));
            if(hasTwoCounters)
                return new BasicCounterData(0, maxValue, R.string.hours, isDayTime);
            else // un seul counter, valeurs en minutes
                return new BasicCounterData(0, 60*maxValue+59, R.string.hours, isDayTime);
    }
    /*
    ---------------------------------------------------------------------------------------
     */
    public SpinneredCounter getSpinObject(){
        return spinObject;
    }
    @Override
    public int getCurValue() {
        return getCountersCurValue() - offset;
    }
    private int getCountersCurValue() {
        if(hasTwoCounters) {
            int hours = getHoursCurValue();
            int mins = getMinutesCurValue();
            // Example for a duration: hours 37 and minutes 15 give 2235, and getCurValue returns
            // 2235 - 2160 = 75.
            return (hours * 60) + mins;
        }
        else
            return getMinutesCurValue();
    }
    private int getHoursCurValue() {
        return (hoursCounter != null) ? hoursCounter.getCurValue() : 0;
    }
    private int getMinutesCurValue() {
        return (minutesCounter != null) ? minutesCounter.getCurValue() : 0;
    }
    /*
    ---------------------------------------------------------------------------------------
     */
    @Override
    public void setValueMinMax(int value, boolean hasMin, int minValue, boolean hasMax, int maxValue) {
        // The lower bound is clamped at 0 because no internal counter value is negative.
        int minTarget = Math.max(offset + minValue, 0);
        int maxTarget = offset + maxValue;
        value += offset;
        // arrondi au pas le plus proche
        int stepRounded = (value + minutesStep/2) / minutesStep * minutesStep;
        if(hasMin) stepRounded = Math.max(stepRounded, minTarget);
        if(hasMax) stepRounded = Math.min(stepRounded, maxTarget);

        if(hasTwoCounters)
            updateBiMinMax(stepRounded, hasMin, minTarget, hasMax, maxTarget);
        else
            spinObject.setValueMinMax(stepRounded, hasMin, minTarget, hasMax, maxTarget);
    }
    /*
    ---------------------------------------------------------------------------------------
     */
    private boolean hasMin, hasMax;
    /**
     * Bounds remembered from the last setValueMinMax so that updateMinMax2 can reapply the minute
     * limits when the hours wheel later moves on its own.
     */
    private int minValue, maxValue;
    private int minHours, maxHours;
    private void updateBiMinMax(int adjusted, boolean hasMin, int minTarget, boolean hasMax,
                                int maxTarget) {
        this.hasMin = hasMin;
        this.hasMax = hasMax;
        minValue = minTarget;
        maxValue = maxTarget;
        minHours = minTarget / 60;
        maxHours = maxTarget / 60;
        // E.g. adjusted 2235 splits into hour 37, with 15 minutes left for updateMinMax2.
        int newHours = adjusted / 60;
        hoursCounter.setValueMinMax(newHours, hasMin, minHours, hasMax, maxHours);
        updateMinMax2(adjusted, newHours);
    }
    private void updateMinMax2(int value, int hours) {
        // Minute limits apply only while the hours sit on a boundary hour, e.g. with a minimum of
        // 8:30 the minutes wheel is floored at 30 only at hour 8 and is free at any later hour.
        boolean hasMin2 = hasMin && hours == minHours;
        boolean hasMax2 = hasMax && hours == maxHours;
        int minMinutes = minValue % 60;
        int maxMinutes = maxValue % 60;
        minutesCounter.setValueMinMax(value % 60, hasMin2, minMinutes, hasMax2, maxMinutes);
    }

    /*
    ---------------------------------------------------------------------------------------
     */
    public int getCounterId() {
        return minutesCounter.getCounterId();
    }
    @Override
    public String displayedValue(int counterId, int value) {
        if(hasTwoCounters) {
            int globalValue = getCurValue();
            if (isHoursCounter(counterId)) {
                // For a negative total with non-zero minutes, the hours label is raised by one and
                // the minutes are shown as value - 60. E.g. internal 34:45 = -75 shows hours
                // 34+1-36 = -1 and minutes 45-60 = -15.
                boolean stepIsPositive = getMinutesCurValue() == 0;
                if(globalValue < 0 && !stepIsPositive)
                    value = value + 1;
                value -= (offset / 60);
                return isDayTime ? MyDateFormat.hoursString(caller.getContext(), value, false)
                        : String.valueOf(value);
            } else if(value == 0) {
                // When the total is exactly zero, the entry one step above zero still shows as
                // positive minutes.
                return "0";
            } else if (globalValue > 0 || (globalValue == 0 && value == minutesStep))
                return String.valueOf(value);
            else
                return String.valueOf(value - 60);
        }
        else { // pas d'offset si horaire
            // The single counter holds the whole internal value, e.g. 2070 becomes -90 and is
            // shown as "-" followed by the 90-minute duration.
            value -= offset;
            if(value >= 0)
                return isDayTime ? MyDateFormat.timeInDayString(value)
                        : MyDateFormat.durationString(value);
            else
                return "-" + MyDateFormat.durationString(-value);
        }
    }
    @Override
    public void onValueChanged(int counterId, int value) {
        // A change on the hours wheel re-derives the minute limits for the new hour. A change on
        // the minutes wheel re-sets the hours wheel to its own value, because the hours labels
        // depend on the minutes and on the sign of the total.
        if(isHoursCounter(counterId))
            updateMinMax2(getCountersCurValue(), value);
        else if(hasTwoCounters)
            hoursCounter.setNewValue(getHoursCurValue());
        // Whichever wheel moved, the caller gets the minutes counter's id and the offset-free
        // total.
        if(caller != null) caller.onValueChanged(getCounterId(), getCurValue());
    }
    @Override
    public void onWrapWheel(int counterId, boolean up) {
        if(isMinutesForTwo(counterId)) {
            int inctrement = up ? 1 : -1;
            Debug.trace("HoursMinsCounter onWrapWheel minutes counterId %d  curValue %d inctrement %d",
                    counterId, getCurValue(), inctrement);
            hoursCounter.increment(inctrement); // value changed ne sera pas appelé
            // Because increment does not trigger the callback, the hours change is routed through
            // onValueChanged by hand, so minute bounds are refreshed and the caller is notified.
            onValueChanged(hoursCounter.getCounterId(), hoursCounter.getCurValue());
        }
        else if(caller != null)
            caller.onWrapWheel(getCounterId(), up);
    }
    // -----------------------------------------------------------------------------------
    private boolean isMinutesForTwo(int idCounter) {
        // Both id tests are false in single-counter mode, which sends every event there to the
        // single-counter branches.
        return hasTwoCounters && (minutesCounter != null)
                && (minutesCounter.getCounterId() == idCounter);
    }
    private boolean isHoursCounter(int idCounter) {
        return hasTwoCounters && (hoursCounter != null)
                && (hoursCounter.getCounterId() == idCounter);
    }
 }
