/*
 * Controls for an item's duration and start time, each also usable in a default form that reads
 * and writes the preferences instead of an item. 'M' opens an hours/minutes counter with request
 * code 1006, filled from getValue and bounded below by getMinValue; onCommandOk passes the result
 * to updateField and finishes with its code and a refresh. The no-argument constructors build the
 * default forms with a null item, taking the preferences branch wherever isDefault is checked.
 * StartTime also lets the user fix or unfix the time and blocks the main edit while it is not
 * fixed.
 */
package symeto.dayplanning.items;

import android.content.Context;
import android.view.Menu;

import symeto.dayplanning.R;
import symeto.dayplanning.central.BaseControl;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.commands.HoursMinCommand;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.model.BaseItem;
import symeto.dayplanning.model.PeriodicItem;

public abstract class ItemTimesControl extends BaseControl
{
	/**
	 * True for a time of day, false for a duration; passed to the counter to choose its mode.
	 */
	private final boolean isDayTime;
	protected BaseItem item;	// current item in edition

	// Constructors

	ItemTimesControl(int uid, boolean isTime, int headerId, BaseItem item)
	{
		super(true, uid, headerId); isDayTime = isTime;
		this.item = item;
	}
	
	//	abstract methods

	abstract int updateField(Context context, int value);

	abstract int getValue(Context context);
	abstract int getMinValue();

	@Override
	public void executeShortcutAction(ControlsActivity activity, char shortcut)
	{
		if (shortcut == 'M')
			HoursMinCommand.showHoursMinCounter(activity, 1006, isDayTime,
					getValue(activity), getMinValue(), getHeaderId(), false);
	}

	@Override
	public void onCommandOk(ControlsActivity activity, int type, Object obj)
	{
		// Any result type is accepted; both subclasses return 2, so every edit finishes with code
		// 2 and a refresh.
		activity.finishAction(updateField(activity, (Integer) obj), true);
	}

	//  Classes derived from ItemTimesControl
	
	public static class Duration extends ItemTimesControl
	{
		private final boolean isDefault;
		
		Duration(BaseItem item)
		{
			super(104, false, R.string.task_duration, item);
			// Item form: header task_duration and the item's own duration; the default form below
			// uses def_duration and a null item.
			this.isDefault = false;
		}
		
		public Duration()
		{
			super(104, false, R.string.def_duration, null);
			this.isDefault = true;
		}

		@Override
		protected CharSequence getText(Context context, boolean isExpanded)
		{
			return MyDateFormat.durationString(getValue(context));
		}
		
		@Override
		int updateField(Context context, int value)
		{
			if (isDefault) {
				// The default duration is saved through the preferences with the context; an
				// item's duration is set on the item.
				Preferences.getPrefs(context).setDefaultDuration(context, value);
			}
			else item.setDuration(value);
			return 2;
		}
		
		@Override
		int getValue(Context context)
		{
			return isDefault ? Preferences.getPrefs(context).getDefaultDuration() : item.getDuration();
		}

		@Override
		int getMinValue()
		{
			// 1 is the lower bound passed to the counter for durations.
			return 1;
		}
	}

	public static class StartTime extends ItemTimesControl
	{
		private final boolean isDefault;
		private final int minDayTime;

		private boolean isPeriodicItem()
		{
			return item instanceof PeriodicItem;
		}

		private boolean isDayStartInstance()
		{
			return item.isChecked(5);
		}
		
		StartTime(BaseItem item, int minDayTime)
		{
			super(108, true, R.string.time, item);
			this.minDayTime = minDayTime; this.isDefault = false;
		}

		public StartTime()
		{
			super(108, true, R.string.def_day_start, null);
			// The default form has a minimum of 0.
			this.isDefault = true; minDayTime = 0;
		}
		
		@Override
		protected CharSequence getText(Context context, boolean isExpanded)
		{
			// A default shows just a time, an enabled task shows start and end, and any other item
			// shows its start time.
			if (isDefault) {
				return MyDateFormat.timeInDayString(getValue(context));
			}
			else if (item.isEnabledTask()) {
				return MyDateFormat.getStartEnd(item.getStartTime(), item.getEndTime());
			}
			else return MyDateFormat.timeInDayString(item.getStartTime());
		}

		@Override
		protected int getTextIconId()
		{
			return isDefault ? 0 : ItemUtil.getPinPerIcon(item);
		}
		
		@Override
		int updateField(Context context, int value)
		{
			if (isDefault) {
				Preferences.getPrefs(context).setDefaultStartTime(context, value);
			}
			else item.setStartTime(value);
			return 2;
		}
		
		@Override
		int getValue(Context context)
		{
			int val = isDefault ? Preferences.getPrefs(context).getDefaultStartTime() : item.getStartTime();
			// The value is raised to the minimum, e.g. a stored start of 300 with minDayTime 360
			// opens the counter at 360; getText does not apply this clamp.
			return Math.max(getMinValue(), val);
		}

		@Override
		int getMinValue()
		{
			return minDayTime;
		}

		@Override
		public void onPrepareActionMenu(ControlsActivity activity, Menu menu)
		{
			super.onPrepareActionMenu(activity, menu);
			// Default start times count as fixed, so their modify entry stays visible.
			boolean isFixedTime = isDefault || item.isFixedTime();
			// For defaults, periodic items and day-start instances the first entry is hidden;
			// other items get a fix or unfix entry matching their state.
			boolean showFixButton = isDefault || isPeriodicItem() || isDayStartInstance();
			if (showFixButton)
				updateItemVisibility(menu, R.id.item_first, false);
			else setupFirstItem(menu, isFixedTime ? R.string.unfix : R.string.set_fixed,
					isFixedTime ? R.mipmap.unfix48 : R.mipmap.set_fixed48);
			// Modify is visible only when the time is fixed, matching executeMainCommand's check.
			updateItemVisibility(menu, R.id.item_modify_count, isFixedTime);
		}

		@Override
		public void executeMainCommand(ControlsActivity activity)
		{
			if (!isDefault && !item.isFixedTime())
				return;			// when there is not fixed the edition of the start time is not allowed
			super.executeMainCommand(activity);
		}
			
		@Override
		public void executeShortcutAction(ControlsActivity activity, char shortcut)
		{
			// The base handles 'M'; 'F' toggles fixing, using the clamped current value as the
			// fixed time, then finishes with code 6 and a refresh.
			super.executeShortcutAction(activity, shortcut);
			if (shortcut == 'F') {
				if (item.isFixedTime()) {
					item.clearFixedTime();
				}
				else item.setFixedTime(getValue(activity));
				activity.finishAction(6, true);
			}
		}
	}
}
