/*
 * Picks either a time of day or a duration in minutes with the two-picker layout, and shows the
 * value, formatted to match, as the title. The presence of "Key option" selects time-of-day mode.
 * createCounter reads it, and it then decides both the HoursMinsCounter mode and the title format.
 * showHoursMinCounter bounds the value between the given minimum and a fixed maximum.
 */
package symeto.dayplanning.commands;

import android.os.Bundle;
import android.widget.TextView;

import symeto.dayplanning.R;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.counters.BasicCounterData;
import symeto.dayplanning.counters.BasicCounterInterface;
import symeto.dayplanning.counters.HoursMinsCounter;

public class HoursMinCommand extends BaseCountCommand
{
	private boolean isDayTime;
	
	@Override
	protected int getLayoutId() { return R.layout.command_two_pickers; }
	
	@Override
	BasicCounterInterface createCounter(int iniValue, int iniSpin)
	{
		// This flag must be set before onValueChanged runs, because that method uses it to choose
		// the title format.
		isDayTime = argsContainsKey("Key option");

		int titleId = getIntArg("Key title", 0);
		TextView tvTitle = frame.findViewById(R.id.textView_title_header);
		// The header is changed only when it exists and the title id is positive, so an id of 0
		// keeps the layout's text.
		if ((tvTitle != null) && (titleId > 0))
			tvTitle.setText(titleId);

		HoursMinsCounter counter = new HoursMinsCounter(this, frame, isDayTime);
		setSpinObject(counter.getSpinObject());
		return counter;
	}

	@Override
	void setInitialValues(int value, boolean hasMin, int minValue, boolean hasMax, int maxValue)
	{
		// Sets the title from the starting value before the base setup; id 0 is passed because
		// onValueChanged ignores the id.
		onValueChanged(0, value);
		super.setInitialValues(value, hasMin, minValue, hasMax, maxValue);
	}
	
	@Override
	public void onValueChanged(int id, int value)
	{
		if (isDayTime)
			setTitle(MyDateFormat.timeInDayString(value));
		else setTitle(MyDateFormat.durationString(value));
	}
	
	@Override
	protected BasicCounterData getPickerData()
	{
		// No BasicCounterData is needed, since createCounter builds an HoursMinsCounter directly.
		return null;
	}
	
	public static void showHoursMinCounter(ControlsActivity host, int reqCode, boolean isDayTime, int value, int min, int titleId, boolean isNew)
	{
		// The max is always 2160 minutes, that is 36 hours.
		Bundle extras = getBaseExtraArgs(value, min, 2160, titleId);
		// These flags are only added when true, because readers test for the key's presence, as
		// createCounter does with "Key option".
		if (isDayTime) extras.putBoolean("Key option", true);
		if (isNew) extras.putBoolean("Key new", true);
		host.showCommandFragment(new HoursMinCommand(), reqCode, extras);
	}
}
