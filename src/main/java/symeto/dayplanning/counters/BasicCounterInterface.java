/*
 * Contract for counters: set a value with optional bounds, read the current value.
 */
package symeto.dayplanning.counters;

public interface BasicCounterInterface {
    void setValueMinMax(int value, boolean hasMin, int minValue, boolean hasMax, int maxValue);
    int getCurValue();
}
