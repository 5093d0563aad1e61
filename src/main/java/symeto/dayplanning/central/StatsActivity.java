/*
 * Shows how many records are stored per month, week and day. DataStat.processStats is asked for
 * the counts. They come back in onDataStats as a TreeMap from date code to count and are flattened
 * into two parallel arrays, which are also kept in the saved instance state. fillControls builds
 * month, week and day controls from those arrays. populateTree lists the month and day controls
 * first, then a titled week section. Opening a period starts its own activity. The result of that
 * activity either closes this one, passing the result on, or marks the counts for fetching again
 * on the next resume.
 */
package symeto.dayplanning.central;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import java.util.Map;
import java.util.TreeMap;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.TreeBaseTitle;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.database.DataStat;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.model.Month;

public class StatsActivity extends ControlsActivity {
	private ActivityResultLauncher<Intent> editLauncher;   

	/**
	 * dateCodes and recordsCount are parallel arrays: index i pairs a date code with its count.
	 * Both stay null until the first stats arrive.
	 */
	private int[] dateCodes;
	private int[] recordsCount;
	private int totalCount;
	private int totalWeekNotesCount;
	private boolean mustRequestData;


	@Override
	protected void setPanelTitle() {	
		setActionBarSubTitle();
	}

	@Override
	protected CharSequence getActionBarTitle() {
		return getString(R.string.data_content);
	}


	@Override
	protected String getActionBarSubTitle() {
		return totalCount + " " + getString(R.string.records);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editLauncher = createEditLauncher();
		// Counts are fetched on a fresh start, or after a recreation that saved none; otherwise the
		// saved arrays are used.
		mustRequestData = savedInstanceState == null || !savedInstanceState.containsKey("Keys");
		// The "Keys" and "Values" arrays are always saved together, so "Keys" being present means
		// both can be read back.
		if (!mustRequestData) {
			dateCodes = savedInstanceState.getIntArray("Keys");
			recordsCount = savedInstanceState.getIntArray("Values");
		}
	}
	

	@Override
	protected boolean canViewOkButton() {
		return false;
	}

	@Override
	protected boolean isModified() {
		return false;
	}


	@Override
	protected void cancelChanges() { 
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (dateCodes != null) {
			outState.putIntArray("Keys", dateCodes);
			outState.putIntArray("Values", recordsCount);
		}
	}
	

	@Override
	protected void onResume()  {
		super.onResume();
		// After the first resume, the flag is set again only by the edit launcher's callback;
		// otherwise the list is rebuilt from the arrays.
		if (mustRequestData)
			requestData();
		else
			startProcessing(true);
	    mustRequestData = false;
 	}
	

	private void requestData() {
		showSablier(true);
		DataStat.processStats(this);
	}
	

	@Override
	public void onDatabaseUpdate(boolean success, int changeCode) {
		super.onDatabaseUpdate(success, changeCode);
		// Only a successful change triggers a refetch.
		if (success) 
			requestData();
	}
	

	@Override
	public void onDataStats(TreeMap<Integer, Integer> stats) {
		showSablier(false);
		// TreeMap iterates in ascending key order, so the arrays are sorted by date code.
		dateCodes = new int[stats.size()];
		recordsCount = new int[stats.size()];
		int i = 0;
		for (Map.Entry<Integer, Integer> itm : stats.entrySet()) {
			dateCodes[i] = itm.getKey().intValue();
			recordsCount[i] = itm.getValue().intValue();
			++i;
		} 
		startProcessing(true);
	}
	
	
	@Override
	protected void fillControls() {
		clearMapControls();
		totalWeekNotesCount = 0;
		totalCount = 0;
		// Until stats arrive, the list is empty and both totals are 0.
		if (dateCodes == null)
			return;
		for (int i = 0; i < dateCodes.length; ++i) {
			int code = dateCodes[i];
			int count = recordsCount[i];
			totalCount += count;
			// Month codes add to their month without marking children, and week codes become week
			// controls counted in the week total. Any other code is treated as a day: its count is
			// added to its month, which is marked as having children. A day control is added only
			// if that month control could be obtained.
			if (DaysRange.isMonthCode(code))
				createOrIncrementMonth(code, count, false);
			else if (DaysRange.isWeekCode(code)) {
				BaseControl control = new StatsControl.WeekStats(code, count);
				putControl(control);
				totalWeekNotesCount += count;
			} else {
				int monthCode = Month.getMonthCodeForDate(code);
				// A month line thus shows its own records plus those of its days. A month code
				// with 3 records and two days with 2 and 4 records give a month count of 9.
				if (createOrIncrementMonth(monthCode, count, true)) {
					BaseControl control = new StatsControl.DayStats(code, count);
					putControl(control);
				}
			}
		}   
	}



	/**
	 * The month control is looked up by uid (100 times the month code) and created on first use.
	 * If that uid holds another kind of control, the error is logged and false is returned, so no
	 * day control is added under it.
	 */
	private boolean createOrIncrementMonth(int monthCode, int count, boolean childs) {
		try {
			int uid = StatsControl.getUidForRange(monthCode);
			StatsControl.MonthStats month = (StatsControl.MonthStats) getControl(uid);
			if (month == null) {
				month = new StatsControl.MonthStats(monthCode);
				putControl(month);
			} 
			month.addCount(count, childs);
			return true;
		} catch (ClassCastException exc) {
			Debug.error("StatsActivity createOrIncrementMonth exception " + exc.getLocalizedMessage());
			return false;
		}
	}


	@Override
	protected void populateTree() {
		// Month and day controls have uids below FIRST_WEEK_UID, and week controls follow it. The
		// week title uses the uid just below FIRST_WEEK_UID and is added only when some week
		// records exist.
		for (BaseControl control : valuesSet(0,  StatsControl.FIRST_WEEK_UID))
			addObject(control);
		if (totalWeekNotesCount > 0) {
			String title = totalWeekNotesCount + " " + getString(R.string.records);
			addObject(new TreeBaseTitle(StatsControl.FIRST_WEEK_UID - 1, 0, R.string.week_notes, title));
			for (BaseControl control : valuesSet(StatsControl.FIRST_WEEK_UID, StatsControl.LAST_UID))
				addObject(control);
		}
	}



	void startDatedActivity(Class<?> act, int dateCode) {
		Intent intent = new Intent(this,  act);
		intent.putExtra("Date",  dateCode);
		editLauncher.launch(intent);
		// The current action is finished with 0 right after the dated activity is launched.
		finishAction(0, false);
	}
	

	private ActivityResultLauncher<Intent> createEditLauncher() {
		return createIntentLauncher(result -> {
			int resultCode = result.getResultCode();
			Intent data = result.getData();
			// A result code of 12, or any returned data, is passed to this activity's caller and
			// this activity closes. Otherwise the counts are fetched again on the next onResume.
			if (resultCode == 12 || data != null) {
				setResult(resultCode, data);
				// -1 marks a missing data intent and is only used in the trace.
				int dateCode = data == null ? -1 : data.getIntExtra("Date", 0);
				Debug.trace("StatsActibvity onActivityResult resultCode %d  dateCode %d", resultCode, dateCode);
				finish();
			} else
				mustRequestData = true;
		});

	}
}
