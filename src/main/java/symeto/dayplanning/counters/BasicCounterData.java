/*
 * Immutable settings for one counter: its full value range, its title string id, which doubles as
 * its id, and whether its wheel wraps.
 */
package symeto.dayplanning.counters;

public class BasicCounterData {
    final int minCounterValue, maxCounterValue;
    final int titleId;
    final boolean overWheel;

    public BasicCounterData(int minCounterValue, int maxCounterValue, int titleId, boolean overWheel) {
        this.minCounterValue = minCounterValue;
        this.maxCounterValue = maxCounterValue;
        this.titleId = titleId;
        this.overWheel = overWheel;
    }

    public int getCounterId() {return titleId;}

    /**
     * 0..100 without wrapping.
     */
    public static BasicCounterData getDefaultCounterData(int title) {
        return new BasicCounterData(0, 100, title, false);
    }
}
