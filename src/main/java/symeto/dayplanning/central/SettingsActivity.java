/*
 * Lets the user edit two display settings, line height and minutes step, each as a control in a
 * list. The controls change the settings as soon as the user confirms them. A snapshot taken on
 * entry is the baseline: isModified compares the current settings with it, and cancel writes it
 * back before closing. The snapshot is kept in the saved instance state under "Sets", so it
 * survives recreation of the activity.
 */
package symeto.dayplanning.central;

import android.os.Bundle;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Settings;

public class SettingsActivity extends ControlsActivity {
	private Settings curSettings;
	private Settings initialSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		curSettings = Settings.getSettings(this);
		// The snapshot is taken only on first creation. Taking it again after a recreation would
		// make already edited values the baseline, and cancel would no longer undo them.
		if (savedInstanceState == null)
			initialSettings = curSettings.cloneSettings();
		else
			initialSettings = (Settings) savedInstanceState.getSerializable("Sets");
		startProcessing(false);
	}
	

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.settings);
	}


	@Override
	protected void setPanelTitle() {	
	}


	@Override
	protected int getBtnOkImage() {
		return R.drawable.ok_selector;
	}


	@Override
	protected void fillControls() {
		clearMapControls();
		putControl(new SingleCountControl.LineHeightControl());
		putControl(new MinutesStepControl(this));
 	}


	@Override
	protected void populateTree() {
		// uids of the line height and minutes step controls
		addToList(131);
		addToList(132);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("Sets", initialSettings);
	}


	@Override
	protected boolean isModified() {
		return !curSettings.isClone(initialSettings);
	}
	

	@Override
	protected void okClicked() {
		Debug.trace("SettingsActivity ok ckicked");
		// Changes are already applied, so OK only reports RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected void cancelChanges() {
		// Cancel reverts by handing the entry snapshot to restoreOldSettings before closing.
		curSettings.restoreOldSettings(this,  initialSettings);
		setResult(RESULT_CANCELED);
		finish();
	}
}
