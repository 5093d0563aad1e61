/*
 * Lets the user pick a day relative to Easter with two pickers, one for the week and one for the
 * weekday, and joins them into a single range through CalendarItem.getEasterRange. Setting a value
 * works the other way: the range is split into a week and a weekday, the week picker is bounded by
 * the weeks of ranges 0 and 99, and the weekday bounds narrow on those end weeks. A change of
 * either picker refreshes the title. Static helpers open the command with a calendar item in its
 * bundle, and build or describe Easter-relative items.
 */
package symeto.dayplanning.commands;

import android.os.Bundle;

import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.cals.CalendarItem;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.counters.BasicCounter;
import symeto.dayplanning.counters.BasicCounterData;
import symeto.dayplanning.counters.BasicCounterInterface;
import symeto.dayplanning.counters.IncrementableCounter;

public class EasterDayCommand extends BaseCountCommand
{
	/**
	 * The end weeks and their end weekdays come from ranges 0 and 99, so the two pickers together
	 * cannot reach a range outside that span.
	 */
	static private final int FIRST_WEEK = CalendarItem.getEasterWeek(0);
	static private final int LAST_WEEK = CalendarItem.getEasterWeek(99);
	static private final int FIRST_WEEK_MIN_DAY = CalendarItem.getEasterWeekDay(0);
	static private final int LAST_WEEK_MAX_DAY = CalendarItem.getEasterWeekDay(99);
	
	private BasicCounter weeksCounter;
	private BasicCounter daysCounter;
	
	@Override
	protected int getLayoutId() { return R.layout.command_two_pickers; }
	
	@Override
	BasicCounterInterface createCounter(int iniValue, int iniSpin)
	{
		setTvTitleHeader(R.string.day);
		// The week picker gets its bounds and week label from getPickerData. Both pickers must
		// exist before EasterDayCounter is used, because it reads and writes them directly.
		weeksCounter = new BasicCounter(this, frame, R.id.picker_frame1, getPickerData());
		daysCounter = new IncrementableCounter.WeekDayCounter(this, frame, R.id.picker_frame2, false);
		// The returned counter stores no value of its own and works only through the two pickers.
		return new EasterDayCounter();
	}
	
	// ---------------------------------------------- Private class EasterDayCounter ----------------------------
	private class EasterDayCounter implements BasicCounterInterface
	{
		public int getCurValue() 
		{
			return CalendarItem.getEasterRange(weeksCounter.getCurValue(), daysCounter.getCurValue());
		}

		public void setValueMinMax(int range, boolean hasMin, int min, boolean hasMax, int max)
		{
			int week = CalendarItem.getEasterWeek(range);
			int day = CalendarItem.getEasterWeekDay(range);
			weeksCounter.setValueMinMax(week, true, FIRST_WEEK, true, LAST_WEEK);
			// The weekday bounds are set after the week, so they follow the week now shown.
			setWeekDayMinMax(week, day);
			
			updateTitle(range);
		}
	}
	
	@Override
	protected BasicCounterData getPickerData()
	{
		return new BasicCounterData(FIRST_WEEK, LAST_WEEK, R.string.week, false);
	}

	private void setWeekDayMinMax(int week, int day)
	{
		// On the first week the weekday starts at FIRST_WEEK_MIN_DAY and on the last week it ends
		// at LAST_WEEK_MAX_DAY. Any other week allows 1 to 7, and a week that is both first and
		// last gets both limits.
		boolean isFirst = (week == FIRST_WEEK);
		boolean isLast = (week == LAST_WEEK);
		int minDay = (isFirst ? FIRST_WEEK_MIN_DAY : 1);
		int maxDay = (isLast ? LAST_WEEK_MAX_DAY : 7);
		
		daysCounter.setValueMinMax(day, true, minDay, true, maxDay);
	}
		
	@Override
	public void onValueChanged(int id, int value)
	{
		// Only a week change can move the weekday bounds. A weekday change skips this block and
		// only refreshes the title.
		if (id == weeksCounter.getCounterId())
		{
			int week = value;
			// The new week comes from the callback value, but the weekday is read from its picker,
			// which this change did not touch.
			int day = daysCounter.getCurValue();
			setWeekDayMinMax(week, day);
		}
		int range = getCurValue();
		updateTitle(range);
	}

	private void updateTitle(int range)
	{
		setTitle(CalUtil.getEasterString(range));
	}
	
	@Override
	public String displayedValue(int id, int range)
	{
		// The picker id is ignored, and the text depends only on the range.
		return MyDateFormat.getEasterWeek(range);
	}

	
	public static void showEasterDayCounter(ControlsActivity host, int reqCode, CalendarItem calItem, boolean isNew)
	{
		int range = calItem.getRange();

		// "Value" carries the item's range and "Key item" the item itself. "Key new" is added only
		// for a new item.
		Bundle extras = new Bundle();
		extras.putInt("Value", range);
		extras.putSerializable("Key item", calItem);
		if (isNew) extras.putBoolean("Key new", true);
		
		host.showCommandFragment(new EasterDayCommand(), reqCode, extras);
	}
	
	public static CalendarItem createNewCal(CalendarItem orig, int newRange)
	{
		// The new item keeps the original label, and its first flag is true only when the
		// original's item type is 7.
		return CalendarItem.createEasterRelItem(orig.getItemType() == 7, newRange, orig.getLabel());		
	}

	public static CalendarItem createDefaultCal(int relType)
	{
		// The default item uses range 48 and has no label.
		return CalendarItem.createEasterRelItem(relType == 7, 48, null);		
	}

	public static String getCalItemText(CalendarItem calItem)
	{		
		String text = CalUtil.getEasterString(calItem.getRange());
		// The label is appended in angle brackets only when it is non-empty; a label "Gym" gives
		// the Easter string followed by " <Gym>".
		if (!Shared.isNullOrEmpty(calItem.getLabel()))
			text += " <" + calItem.getLabel() + '>';
		
		return text;
	}


}
