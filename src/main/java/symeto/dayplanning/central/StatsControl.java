/*
 * Tree lines for the stats list, each showing the record count of one month, week or day. A range
 * uid is 100 times its code. A day's uid is its month's uid plus its day of month, so days sort
 * right after their month. Week controls use their week key, which puts them between
 * FIRST_WEEK_UID and LAST_UID. Activating a line opens the matching activity through
 * StatsActivity, or toggles expansion for a month with days. The '2' shortcut asks for
 * confirmation with command 11; on OK, clearDays sends a clear request with the period's clear
 * code and clears the model caches.
 */
package symeto.dayplanning.central;

import android.content.Context;
import android.view.Menu;

import symeto.dayplanning.R;
import symeto.dayplanning.commands.ConfirmCommand;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.database.DataDay;
import symeto.dayplanning.datecoded.DayActivity;
import symeto.dayplanning.datecoded.MonthActivity;
import symeto.dayplanning.datecoded.WeekActivity;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.model.Month;
import symeto.dayplanning.model.Week;

public abstract class StatsControl extends BaseControl {	
	protected int dateCode;
	protected int count;
	// week controls are kept after all month and day controls
	static final int FIRST_WEEK_UID = getUidForRange(Week.getKey(0));
	static final int LAST_UID = getUidForRange(Week.getKey(47481)); 
	
	static int getUidForDate(int dateCode) {
		int monthCode = Month.getMonthCodeForDate(dateCode);
		// Day is 1 for the first of the month. The third of a month with code m gets uid 100 * m +
		// 3.
		int day = dateCode - Month.getFirstOfMonthDate(monthCode) + 1;
		return getUidForRange(monthCode) + day;
	}
	
	
	static int getUidForRange(int code) {
		return 100 * code;
	}
	
	StatsControl(boolean isLevel1, int uid, int dateCode, int count) {
		super(isLevel1, uid, 0);
		this.dateCode = dateCode;
		this.count = count;
	}
	
	@Override
	protected CharSequence getText(Context context, boolean extended) {
		return count + " " + Util.tr(R.string.records);
	}
	
	@Override
	public void onPrepareActionMenu(ControlsActivity act, Menu menu) {
		updateInvertItem(menu, isExpandable(), isExpanded(act));
		updateItemVisibility(menu, R.id.item_display,  true);
		updateItemVisibility(menu, R.id.item_clear, true);
	}
	
	@Override
	public void executeMainCommand(ControlsActivity act) {
		// Lines without children open the period's activity, and expandable ones toggle expansion.
		if (!isExpandable())
			executeShortcutAction(act, '1');
		else
			executeShortcutAction(act ,  'I');
	}
	
	protected abstract int getClearCode();
	protected abstract Class<?> getActivityClass();
	protected abstract String getConfirmTrailer();
	
	@Override
	public void executeShortcutAction(ControlsActivity act, char key) {
		// '1' opens the activity, '2' asks to clear with the period name appended, and 'I' toggles
		// expansion. Other keys do nothing here.
		switch (key) {
		case '1':
			startDatedActivity(act,getActivityClass(), dateCode);
			break;
		case '2':		
			ConfirmCommand.showConfirm(act, Util.trSp(R.string.conf_clear_data) + getConfirmTrailer(), 11);
			break;
		case 'I':
			act.finishActionInvertingExpansion(getUid());
		}
	}
	

	protected void startDatedActivity(ControlsActivity act, Class<?> clazz, int dateCode) {
		try {
			// Opening only works when the host is a StatsActivity; otherwise the cast error is
			// logged and nothing opens.
			StatsActivity stats = (StatsActivity) act;
			stats.startDatedActivity(clazz, dateCode);
		} catch (ClassCastException exc) {
			Debug.error("StatsControl startDatedActivity exception " + exc.getLocalizedMessage());
		}
	}
 
	@Override
	public void onCommandOk(ControlsActivity act, int command, Object data) {
		// Command 11 is the confirmation shown by '2'. Every command, including 11, is then passed
		// to the base class.
		if (command == 11) 
			clearDays(act, getClearCode(), dateCode);
		super.onCommandOk(act, command, data);
	}	
	
	
	private void clearDays(ControlsActivity act, int code, int dateCode) {
		act.showSablier(true);
		DataDay.clearDayOrMonth(dateCode, code, act);
		// The model caches are cleared right after the clear request.
		Model.clearCaches();
	}

	@Override
	protected boolean canDelete() {
		return false;
	}

	@Override
	public int getMenuId() {
		return R.menu.stats_action_menu;
	}	
	
	
	

	static class MonthStats extends StatsControl {
		/**
		 * Becomes true when the first day is counted into this month and is never reset.
		 */
		private boolean hasChilds;
		
		MonthStats(int monthCode) {
			// A month starts at level 1 with count 0 and only grows through addCount.
			super(true, getUidForRange(monthCode), monthCode, 0);
			hasChilds = false;
		}
		
		void addCount( int cnt, boolean hasChild) {
			count += cnt;
			if (hasChild)
				hasChilds = true;
		}
		
		@Override
		protected boolean isExpandable() {
			return hasChilds;
		}
				
		@Override
		protected int getLineIconId(boolean expanded) {
			// Months without days show no icon.
			if (!isExpandable()) 
				return 0;
			return expanded ? R.mipmap.compact : R.mipmap.expand;
		}
		
		@Override
		protected Class<?> getActivityClass() {
			return MonthActivity.class;
		}

		@Override
		protected String getConfirmTrailer() {
			return MyDateFormat.yearMonth(Month.getYear(dateCode), Month.getMonth(dateCode));
		}

		@Override
		protected String getHeader(Context context) {
			return MyDateFormat.shortYearMonth(Month.getYear(dateCode),  Month.getMonth(dateCode));
		}

		@Override
		public int getActionTitle() {
			return R.string.month;
		}

		@Override
		protected int getClearCode() {
			return 209;
		}
		
		@Override
		protected int getLayoutLine(Context context, int width, boolean extended) {
			return R.layout.title_line;
		}	
	}
	

	static class WeekStats extends StatsControl {
		
		WeekStats(int weekCode, int count) {
			super(false, getUidForRange(weekCode), weekCode, count);
		}
		
		@Override
		protected Class<?> getActivityClass() {
			return WeekActivity.class;
		}		

		@Override
		protected String getConfirmTrailer() {
			return MyDateFormat.stringYearWeek(dateCode);
		}

		@Override
		protected String getHeader(Context context) {
			return MyDateFormat.stringYearWeek(dateCode);
		}

		@Override
		public int getActionTitle() {
			return R.string.week;
		}

		@Override
		protected int getClearCode() {
			return 213;
		}	
	}
	
	static class DayStats extends StatsControl {
		
		DayStats(int dateCode, int count) {
			super(false, getUidForDate(dateCode), dateCode, count);
		}
		
		@Override
		protected Class<?> getActivityClass() {
			return DayActivity.class;
		}

		@Override
		protected String getConfirmTrailer() {
			return MyDateFormat.shortStringDate(dateCode);
		}

		@Override
		protected String getHeader(Context context) {
			return MyDateFormat.qualifiedDay(dateCode);
		}
		

		@Override
		public void onPrepareActionMenu(ControlsActivity act, Menu menu) {
			// Day lines also show the display-week item, which sends the '3' shortcut.
			updateItemVisibility(menu, R.id.item_display_week,  true);
			super.onPrepareActionMenu(act, menu);
		}
		

		@Override
		public void executeShortcutAction(ControlsActivity act, char key) {
			if (key == '3')
				startDatedActivity(act, WeekActivity.class, Week.getKey(dateCode));
			else
				super.executeShortcutAction(act, key);
		}

		@Override
		public int getActionTitle() {
			return R.string.date;
		}

		@Override
		protected int getClearCode() {
			return 104;
		}	
	}
}
