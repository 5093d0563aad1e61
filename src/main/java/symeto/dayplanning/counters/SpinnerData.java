/*
 * Holds a spinner's choices: integer values in spinnerFactors with labels in spinnerStrings, the
 * index selected by default, and a subKey string.
 */
package symeto.dayplanning.counters;

public class SpinnerData {
    /**
     * HoursMinsCounter passes minute counts here, matched index for index with spinnerStrings.
     */
    final int[] spinnerFactors;
    final int defaultSpinnerIndex;
    final String[] spinnerStrings;
    final String subKey;

    public SpinnerData(int defaultSpinnerIndex, String subKey, int[] spinnerFactors,
                       String[] spinnerStrings) {
        this.spinnerFactors = spinnerFactors;
        this.defaultSpinnerIndex = defaultSpinnerIndex;
        this.spinnerStrings = spinnerStrings;
        this.subKey = subKey;
    }
}
