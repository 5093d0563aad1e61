/*
 * A count picker that can reach negative values by shifting them. The picker itself works on
 * non-negative numbers. An offset computed from the "Key min" argument is subtracted from the
 * bounds and the starting value, then added back when the value is read or displayed.
 * createCounter sets the offset and the picker's unit label and spinner tag, with days as the
 * default unit.
 */
package symeto.dayplanning.commands;

import android.os.Bundle;

import symeto.dayplanning.R;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.counters.BasicCounterData;
import symeto.dayplanning.counters.BasicCounterInterface;
import symeto.dayplanning.counters.SpinnerData;

public class OffsettedCountCommand extends BaseCountCommand
{
	private int offset;
	private String spinnerTag;
	private int counterTitleId;
	
	@Override
	protected int getLayoutId() { return R.layout.command_spinnered_picker; }
	
	@Override
	int getInitialStartValue()
	{
		// The offset is computed again here instead of read from the field, so the shift holds
		// whatever the call order.
		return super.getInitialStartValue() - computeOffset();
	}
	
	private int computeOffset()
	{
		int min = getIntArg("Key min", 0);
		// Java division truncates toward zero: a min of -150 gives -150/100 = -1, then -2, so the
		// offset is -200. A min of -100 also gives -200, and any min of 0 or more gives 0.
		return (min >= 0 ? 0 : min/100 - 1) * 100;
	}
	
	@Override
	void setInitialValues(int value, boolean hasMin, int min, boolean hasMax, int max)
	{
		// A missing bound defaults to 0 or 100 before the shift, so the picker always gets both
		// bounds. With offset -200, a min of -150 becomes 50 and a max of 100 becomes 300.
		min = (hasMin ? min : 0) - offset;
		max = (hasMax ? max : 100) - offset;
		super.setInitialValues(value, true, min, true, max);
	}
	
	@Override
	BasicCounterInterface createCounter(int iniValue, int iniSpin)
	{
		int titleId = getIntArg("Key title", 0);
		if (titleId > 0)
			setTvTitleHeader(titleId);
		
		// The offset is stored here for getCurValue and displayedValue, which add it back.
		this.offset = computeOffset();
		this.counterTitleId = getIntArg("Unities", R.string.days);		
		this.spinnerTag = getStringArg("Key tag", "DAYS");
		return super.createCounter(iniValue, iniSpin);
	}
	
	@Override
	int getCurValue()
	{
		return super.getCurValue() + offset;
	}
	
	@Override
	public String displayedValue(int filler, int value)
	{
		return super.displayedValue(filler, value + offset);
	}
	
	@Override
	protected SpinnerData getSpinnerData()
	{
		int[] vals = {1, 2, 5, 10};
		String[] labels = {"1", "2", "5", "10"};
		
		return new SpinnerData(0, spinnerTag, vals, labels);
	}
	
	@Override
	protected BasicCounterData getPickerData()
	{
		// These 0 to 100 bounds are replaced by the shifted ones in setInitialValues.
		return new BasicCounterData(0, 100, counterTitleId, false);
	}
	
	public static void showCounter(ControlsActivity host, int reqCode, int value, int min, int max, int titleId, boolean isNew)
	{
		Bundle extras = getBaseExtraArgs(value, min, max, titleId);
		if (isNew) extras.putBoolean("Key new", true);
		host.showCommandFragment(new OffsettedCountCommand(), reqCode, extras);
	}
}
