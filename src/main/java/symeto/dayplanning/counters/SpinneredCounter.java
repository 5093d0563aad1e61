/*
 * Stepped counter whose step comes from a dropdown spinner, each position selecting a factor from
 * spinnerFactors. The constructor picks the start position, fills the spinner, attaches a listener
 * and then applies the factor. A new selection changes the step while keeping the absolute value.
 * The position is stored per subKey and written back only when it differs from the value read at
 * construction.
 */
package symeto.dayplanning.counters;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Preferences;

/*
 * Picker number with spinner management 
 *
 */

public class SpinneredCounter extends SteppedCounter implements SpinneredInterface
{
	
	private final String subKey;
	private final int [] spinnerFactors;
	private final int savedSpinnerIndex;
	private int currentSpinnerIndex;
	
	public SpinneredCounter(PickNumbersObserver pickObserver, View basev,
			BasicCounterData data, int currentIndex, SpinnerData spinnerData) 
	{
		// Step 1 builds the base counter from unscaled bounds, because the real factor is known
		// only once the index is resolved; it is applied at the end of the constructor.
		super(pickObserver, basev, R.id.picker_frame1, 1, data);
		Context context = basev.getContext();
		subKey = spinnerData.subKey;
		spinnerFactors = spinnerData.spinnerFactors;
		savedSpinnerIndex = getSavedSpinnerIndex(context);
		// priority goes to the 
		// param current spinner index
		currentSpinnerIndex = currentIndex >= 0 ?  currentIndex :
			savedSpinnerIndex >= 0 ? savedSpinnerIndex : spinnerData.defaultSpinnerIndex;
		// Catches any out-of-range index, whether passed, saved or default; for example, a saved 5
		// with three factors falls back to 0.
		if (currentSpinnerIndex < 0 || currentSpinnerIndex >= spinnerFactors.length)
			currentSpinnerIndex = 0;
		Spinner spin = basev.findViewById(R.id.spinner_selection);
        ArrayAdapter<String> spin_adapter = new ArrayAdapter<>(context, R.layout.spinner_textview, spinnerData.spinnerStrings);
        spin.setAdapter(spin_adapter);
    	spin.setSelection(currentSpinnerIndex);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				currentSpinnerIndex = position;
				int factor = spinnerFactors[position];
				updatePickerStep(factor);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
        
        });
        setInitialPickerStep(spinnerFactors[currentSpinnerIndex]);
	}

	// read saved spinner index
	private int getSavedSpinnerIndex(Context context)
	{
		return Preferences.getDefaultSpinIndex(context, subKey);
	}
	
	// save current spinner index
	@Override
	public void saveCurrentSpinnerIndex(Context context)
	{
		if (currentSpinnerIndex != savedSpinnerIndex)
		{
			Preferences.setCurrentSpinIndex(context, subKey, currentSpinnerIndex);
		}
	}


	@Override
	public int getCurrentSpinnerIndex() 
	{
		return currentSpinnerIndex;
	}
	
	private void updatePickerStep(int newPickerStep)
	{
		// Read before the step changes, because getCurValue multiplies by the current step. For
		// example, 37 at step 1 becomes internal (37+7)/15 = 2 at step 15, so 30 is shown.
		int oldValue = getCurValue();
		setInitialPickerStep(newPickerStep);
		updateChildMinMax();
		setNewValue(oldValue);
	}

}
