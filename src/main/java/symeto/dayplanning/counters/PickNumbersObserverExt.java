/*
 * Adds a Context to the observer callbacks, which HoursMinsCounter uses to format clock hours.
 */
package symeto.dayplanning.counters;

import android.content.Context;

public interface PickNumbersObserverExt extends PickNumbersObserver {
    Context getContext();
}
