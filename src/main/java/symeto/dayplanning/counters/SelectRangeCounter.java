/*
 * Links a year wheel to a month or week wheel, chosen at construction, and shows the selection in
 * an optional title view. Range wheel values are month or week keys from Month and Week.
 * getCurValue turns the key into the date of its first day, and setValueMinMax goes the other way
 * with fixed bounds. onValueChanged keeps the wheels in step: a range change crossing a year steps
 * the year wheel by one, and a year change shifts the range wheel by 12 months or by 52 or 53
 * weeks. curYear, seeded by setValueMinMax, is the year each change is compared with.
 */
package symeto.dayplanning.counters;

import android.view.View;
import android.widget.TextView;

import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.model.Month;
import symeto.dayplanning.model.Week;

/*
 *  deux counters jumelés, pour les années et les mois, ou les années et les semaines
 */
public class SelectRangeCounter implements PickNumbersObserver, BasicCounterInterface {
    private final TextView tvTitle;

    private final boolean isForMonth;
    private final IncrementableCounter yearCounter, rangeCounter;
    private int curYear;

    public SelectRangeCounter(View view, boolean forMonth, int resIyearCounter, int resIrangeCounter) {
        // Both counters are built before isForMonth is assigned, so getRangeData takes the flag as
        // an argument.
        this.yearCounter = new IncrementableCounter(this, view, resIyearCounter, getYearData());
        this.rangeCounter = new IncrementableCounter(this, view, resIrangeCounter, getRangeData(forMonth));
        this.tvTitle = view.findViewById(R.id.textView_title);

        TextView tvTitleHeader = view.findViewById(R.id.textView_title_header);
        int titleHeaderId = forMonth ? R.string.month : R.string.week;
        // The header view is optional; without it, only the label is skipped.
        if(tvTitleHeader != null) tvTitleHeader.setText(titleHeaderId);
        this.isForMonth = forMonth;
    }

    private BasicCounterData getYearData() {
        return new BasicCounterData(1970, 2099, R.string.year, false);
    }
    private BasicCounterData getRangeData(boolean forMonth) {
        // The range wheel counts keys running continuously across years, which is why a year
        // change can be applied by adding a fixed number of keys.
        return forMonth ? new BasicCounterData(Month.getMonthCodeForDate(0), Month.getMonthCodeForDate(47481), R.string.month, false)
                        : new BasicCounterData(Week.getKey(0), Week.getKey(47481), R.string.week, false);
    }

    @Override
    public String displayedValue(int idCounter, int value) {
        // Years show as plain numbers, month keys as short month names, and week keys as their
        // week number in the year.
        if(isYearCounter(idCounter))
            return String.valueOf(value);
        else if(isForMonth)
            return MyDateFormat.getShortMonth(Month.getMonth(value));
        else // semaine
            return String.valueOf(Week.getWeekNumberInYear(value));
    }
    private int getRangeValue() {
        return rangeCounter.getCurValue();
    }
    @Override
    public int getCurValue() {
        int rangeValue = getRangeValue();
        return isForMonth? Month.getFirstOfMonthDate(rangeValue)
                : Week.getFirstOfWeekDate(rangeValue);
    }
    @Override
    public void setValueMinMax(int value, boolean hasMin, int minValue, boolean hasMax, int maxValue) {
        // A week takes the year of its first day, as the range wheel and the title do.
        curYear = isForMonth ? CalUtil.getYear(value) : Week.getFirstOfWeekYear(Week.getKey(value));
        // The year bounds are always on and fixed at 1970–2099, whatever bounds the caller passes.
        yearCounter.setValueMinMax(curYear, true, 1970, true, 2099);
        if (isForMonth)
            rangeCounter.setValueMinMax(Month.getMonthCodeForDate(value), true, Month.getKey(1970, 1),
                                        true, Month.getKey(2099, 12));
        else
            rangeCounter.setValueMinMax(Week.getKey(value), true, Week.getKey(0), true, Week.getKey(47481));
        setTitle();
    }
    @Override
    public void onValueChanged(int idCounter, int value) {
        int oldYear = curYear;

        if (isRangeCounter(idCounter)) {
            // The year is taken from the key; a week uses the year of its first day, matching
            // setValueMinMax and the title.
            curYear = (isForMonth) ? Month.getYear(value) : Week.getFirstOfWeekYear(value);
            if (curYear != oldYear) {
                if (curYear == oldYear + 1) // un an de plus
                    yearCounter.increment(1);
                else if (curYear == oldYear - 1) // un an de moins
                    yearCounter.increment(-1);
                else {
                    // A jump of more than one year is only logged; the year wheel is not moved.
                    Debug.error("SelectRangeCounter onValueChanged écart chgmt année par range inattendu oldYear %d curYear %d", oldYear, curYear);
                }
            }
        } else if (isYearCounter(idCounter) && value != oldYear) {
            // année à +1 ou -1
            curYear = value;
            // Only a step of exactly one year moves the range wheel; larger jumps are logged.
            if(curYear == oldYear + 1)
                processChangeYear(true, oldYear, curYear);
            else if(curYear == oldYear - 1)
                processChangeYear(false, oldYear, curYear);
            else
                Debug.error("SelectRangeCounter onValueChanged écart chgmt année par opérateur inattendu oldYear %d curYear %d",
                        oldYear, curYear);
           }
       // The title is refreshed after every event, including ignored ones.
       setTitle();
    }
    private void processChangeYear(boolean forward, int oldYear, int newYear) {
        int increment;
        if (isForMonth)
            increment = forward ? 12 : -12;
        else {
            // A month key moves by 12. A week key tries 52 weeks first, and uses 53 when 52 does
            // not land on a week starting in newYear; a miss with 53 is only logged.
            int rangeValue = rangeCounter.getCurValue();
            increment = forward ? 52 : -52;
            if(Week.getFirstOfWeekYear(rangeValue + increment) != newYear) {
                increment = forward? 53 : -53;
                int testValue = Week.getFirstOfWeekYear(rangeValue + increment);
                if(testValue != newYear)
                    Debug.error("SelectRangeCounter processChangeYear erreur  curYear %d newYear %d ", newYear, testValue);
            }
        }
        rangeCounter.increment(increment);
    }
    private void setTitle() {
        int rangeValue = getRangeValue();
        // E.g. for weeks, the title is first-day year, "/", week number, then the first day's day
        // and month in brackets.
        String title = isForMonth ? MyDateFormat.yearMonth(Month.getYear(rangeValue), Month.getMonth(rangeValue))
                : Week.getFirstOfWeekYear(rangeValue) + "/" + Week.getWeekNumberInYear(rangeValue)
                + " (" + MyDateFormat.dayMonthString(Week.getFirstOfWeekDate(rangeValue)) + ")";
        if (tvTitle != null)
            tvTitle.setText(title);
    }
    private boolean isRangeCounter(int idCounter) {
        // Counter ids are compared with the label string resources given in BasicCounterData, not
        // with the frame resource ids.
        return idCounter == R.string.month || idCounter == R.string.week;
    }
    private boolean isYearCounter(int idCounter) {
        return idCounter == R.string.year;
    }


    /**
     * Wraps from either wheel are ignored here.
     */
    @Override
    public void onWrapWheel(int idCounter, boolean up) {

    }

}
