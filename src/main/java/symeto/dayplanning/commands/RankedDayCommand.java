/*
 * Edits a ranked day of a calendar item with three pickers, one each for month, rank and weekday.
 * The three values travel as one rank code that CalUtil builds and splits. showRankedDayCounter
 * encodes the item's fields. RankedCounter decodes an incoming code into the pickers and
 * re-encodes their current values. createNewCal turns the result back into a CalendarItem that
 * keeps the old label.
 */
package symeto.dayplanning.commands;

import android.os.Bundle;

import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.cals.CalendarItem;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.counters.BasicCounter;
import symeto.dayplanning.counters.BasicCounterData;
import symeto.dayplanning.counters.BasicCounterInterface;
import symeto.dayplanning.counters.IncrementableCounter;

public class RankedDayCommand extends BaseCountCommand {
	static public void showRankedDayCounter(ControlsActivity mainClass, int resultId,
			CalendarItem item, boolean bNew) {
		int rank_code = CalUtil.getRankCode(item.getMonth(), item.getRank(), item.getWeekDay());
		Bundle bundle = new Bundle();
		bundle.putInt("Value", rank_code);
		bundle.putSerializable("Key item", item);
		if (bNew)
			bundle.putBoolean("Key new", true);
		RankedDayCommand command = new RankedDayCommand();
		mainClass.showCommandFragment(command, resultId, bundle);
	}

	static public CalendarItem createNewCal(CalendarItem old_item, int result) {
		int month = CalUtil.getMonthForRankCode(result);
		int rank = CalUtil.getRankForRankCode(result);
		int weekday = CalUtil.getDayOfWeekForRankCode(result);
		// Item type 5 becomes the boolean flag, so the new item carries over that flag from the
		// old one.
		return CalendarItem.createRankedDay(old_item.getItemType() == 5,
				month, rank, weekday, old_item.getLabel());
	}

	static public CalendarItem createDefaultCal(int itemType) {
		return CalendarItem.createRankedDay(itemType == 5,
				7, 2, 4,
				null);
	}

	static public String getCalItemText(CalendarItem item) {
		String str = CalUtil.rankString(true, item.getMonth(), item.getRank(), item.getWeekDay());
		String label;
		if (!Shared.isNullOrEmpty(label = item.getLabel()))
			str += " <" + label + ">";
		// Example: the label "Work" gives the rank text followed by " <Work>". A null or empty
		// label adds nothing.
		return str;
	}

	protected BasicCounterData getPickerData() {
		return new BasicCounterData(1, 5, R.string.week, false);
	}

	protected int getLayoutId() {
		return R.layout.command_three_pickers;
	}

	BasicCounterInterface createCounter(int iniValue, int iniSpin) {
		setTvTitleHeader(R.string.day);
		// These three fields must be set here before RankedCounter is used, since each of its
		// methods reads all of them.
		monthsCounter = new IncrementableCounter.MonthCounter(this, frame, R.id.picker_frame0, true);
		weeksCounter = new BasicCounter(this, frame, R.id.picker_frame1, getPickerData());
		daysCounter = new IncrementableCounter.WeekDayCounter(this, frame, R.id.picker_frame2,
				true);
		return new RankedCounter();
	}

	public void onValueChanged(int id, int newVal) {
		updateTitle();
	}

	public String displayedValue(int index, int value) {
		// Rank values below 5 show as numbers, and 5 or more shows as the last_min string.
		return value < 5 ? String.valueOf(value) : ctx.getString(R.string.last_min);
	}

	private class RankedCounter implements BasicCounterInterface {
		public int getCurValue() {
			return CalUtil.getRankCode(monthsCounter.getCurValue(), weeksCounter.getCurValue(),
					daysCounter.getCurValue());
		}

		/**
		 * The min and max arguments are ignored. Each picker gets its decoded part with no bounds,
		 * and then the title is refreshed from the new combined value.
		 */
		public void setValueMinMax(int value, boolean hasMin, int min, boolean hasMax, int max) {
			int month = CalUtil.getMonthForRankCode(value);
			int rank = CalUtil.getRankForRankCode(value);
			int weekday = CalUtil.getDayOfWeekForRankCode(value);
			monthsCounter.setValueMinMax(month, false, 0, false, 0);
			weeksCounter.setValueMinMax(rank, false, 0, false, 0);
			daysCounter.setValueMinMax(weekday, false, 0, false, 0);
			onValueChanged(0, 0); // Cosmetic : Update title
		}
	}

	private BasicCounter weeksCounter;
	private BasicCounter daysCounter;
	private BasicCounter monthsCounter;

	private void updateTitle() {
		setTitle(CalUtil.rankString(true, getCurValue()));
	}

}
