/*
 * Lets callers read and persist a counter's chosen spinner position.
 */
package symeto.dayplanning.counters;

import android.content.Context;

public interface SpinneredInterface 
{
	// save current spinner index
	public void saveCurrentSpinnerIndex(Context context);
	public int getCurrentSpinnerIndex();
}
