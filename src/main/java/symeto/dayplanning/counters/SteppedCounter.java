package symeto.dayplanning.counters;

import android.view.View;

/*
 * Picker number with step-by-step increments or decrements with step factor
 *
 */

public class SteppedCounter extends BasicCounter
{
	private boolean hasMax; 	// allowed range
	private boolean hasMin;
	private int maxValue;
	private int minValue;
	private int pickerStep;
	private final int minCounterValue;
	private final int maxCounterValue;

	SteppedCounter(PickNumbersObserver pickObserver, View basev, int frameId, 
			int step, BasicCounterData data) 
	{
		super(pickObserver, basev, frameId, getCounterData(data, step));
		minCounterValue = data.minCounterValue;
		maxCounterValue = data.maxCounterValue;
		setInitialPickerStep(step);
	}
	
	// launch for those derivated classes which include their own spinner
	void setInitialPickerStep(int step)
	{
		pickerStep = step;
	}
	
	// recompute C.min and C.max from abs.min and abs.max according to the step 
	private static BasicCounterData getCounterData(BasicCounterData data, int step)
	{
		// Bounds are divided by the step with integer truncation, e.g. 0..59 with step 15 gives
		// 0..3.
		return new BasicCounterData(data.minCounterValue / step, data.maxCounterValue / step, data.titleId, data.overWheel);
	}

	@Override
	public int getMinCounterValue() 
	{
		// Uses the current step, which a spinner may change after construction, not the one passed
		// to the constructor.
		return minCounterValue / pickerStep;
	}

	@Override
	int getMaxCounterValue() 
	{
		return maxCounterValue / pickerStep;
	}
	
	// must take care of non-multiple, for axample
	// minute can be % 15, delivering each day series 0, 15, 30, 45 minutes, so we will have 0, 1, 2, 3
	// so when we get back, yeah, need to make mult 
	@Override
	String reportDisplayedValue(int stepvalue)
	{
		// The child holds step counts, so they are multiplied back to absolute units and clamped
		// to the absolute bounds, e.g. 3 with step 15 gives 45.
		return super.reportDisplayedValue(rangedValue(stepvalue * pickerStep));
	}

	@Override
	void reportValueChanged(int childValue)
	{
		// recall absolute value
		super.reportValueChanged(rangedValue(childValue * pickerStep));
	}

	// min/max values of the internal minutes are integrated with absolute values
	@Override
	public void updateMinMaxValues(boolean hasMin, int minAbsoluteValue, boolean hasMax, int maxAbsoluteValue)
	{
		this.hasMax = hasMax;
		this.hasMin = hasMin;
		maxValue = maxAbsoluteValue;
		minValue = minAbsoluteValue;
		updateChildMinMax();
	}
	
	// pass the step-scaled bounds to the parent method
	void updateChildMinMax()
	{
		// Absolute bounds are kept unscaled so they can be divided again whenever the step
		// changes.
		super.updateMinMaxValues(hasMin, minValue / pickerStep, hasMax, maxValue / pickerStep);
	}

	@Override // enlarged with new absolute min and max
	public void setValueMinMax(int absoluteValue, boolean hasMin, int minAbsoluteValue,
			boolean hasMax, int maxAbsoluteValue)
	{
		// Bounds must be set before the value so that setNewValue clamps against the new range.
		updateMinMaxValues(hasMin, minAbsoluteValue, hasMax, maxAbsoluteValue);
		setNewValue(absoluteValue);
	}

	// internal methods
	private int rangedValue(int value)
	{
		// Clamping applies only to the bounds that are flagged; an unflagged bound is ignored.
		if (hasMin) value = Math.max(value, minValue);
		if (hasMax) value = Math.min(value, maxValue);
		return value;
	}

	@Override // derivated classes may provide higher level optional spinner
	public int getCurValue()
	{
		return rangedValue(super.getCurValue() * pickerStep);
	}

	@Override 
	void setNewValue(int value)
	{
		// transform absolute to step-by-step internal value
		value = (value + ((pickerStep - 1) / 2)) / pickerStep;
		// value should be inside allowed range
		if (hasMin) value = Math.max(value, minValue / pickerStep);
		if (hasMax) value = Math.min(value, maxValue / pickerStep);
		super.setNewValue(value);
	}
}
