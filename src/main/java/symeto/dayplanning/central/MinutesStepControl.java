/*
 * Level-1 row with uid 132 that shows and changes the time step kept in Settings. Its text is the
 * current step in minutes, and its menu hides the entry equal to the current step. A shortcut from
 * that menu stores a new step and refreshes the rows and the action menu.
 */
package symeto.dayplanning.central;

import android.content.Context;
import android.view.Menu;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Settings;
import symeto.dayplanning.common.Util;

//**************************************************************
public class MinutesStepControl extends BaseControl
//**************************************************************
{
	private final Settings ctrlPrefs;

	//**************************************************************
	MinutesStepControl(ControlsActivity activity)
	//**************************************************************
	{
		super(true, 132, R.string.times_step);
		// Settings object taken once at construction and reused both to read and to write the
		// step.
		ctrlPrefs = Settings.getSettings(activity);
	} // MinutesStepControl

	//**************************************************************
	@Override // TreeSelectable, BaseControl
	public CharSequence getText(Context context, boolean extended) // CharSequence
	//**************************************************************
	{
		return ctrlPrefs.getTimeStep() + " " + Util.trMin(R.string.minutes);

	} //  MinutesStepControl.getText

	//**************************************************************
	@Override
	public void onPrepareActionMenu(ControlsActivity activity, Menu menu)
	//**************************************************************
	{
		int pstep = ctrlPrefs.getTimeStep();

		// The item that matches the current step is hidden, e.g. a step of 10 leaves only the
		// other three shown; a step outside these four values hides none.
		updateItemVisibility(menu, R.id.item_1_mn, pstep != 1);
		updateItemVisibility(menu, R.id.item_5_mn, pstep != 5);
		updateItemVisibility(menu, R.id.item_10_mn, pstep != 10);
		updateItemVisibility(menu, R.id.item_15_mn, pstep != 15);

	} // MinutesStepControl.onPrepareActionMenu

	//**************************************************************
	@Override // BaseControl
	public
	void executeShortcutAction(ControlsActivity activity, char itemShortcut)
	//**************************************************************
	{
		int newStep = 0;

		// Shortcut characters map to steps '1'=5, '2'=10, '3'=15 and '4'=1; any other character
		// leaves newStep at 0 and is logged below.
		switch (itemShortcut)
		{
			case ('1') :
				newStep = 5;
				break;

			case ('2') :
				newStep = 10;
				break;

			case ('3') :
				newStep = 15;
				break;

			case ('4') :
				newStep = 1;
				break;

		} // switch

		if (newStep > 0)
		{
			ctrlPrefs.setTimeStep(activity, newStep);
			// Code 6 invalidates the action menu and refreshes the lines, so the row text and the
			// hidden item follow the new step; no compute is requested.
			activity.finishAction(6, false);
		} // if item != 0

		else Debug.error("MinutesStepControl executeAction item shortcut inconnu", itemShortcut);

	} // MinutesStepControl.executeShortcutAction

	//**************************************************************
	@Override // BaseControl
	public int getMenuId()
	//**************************************************************
		{ return R.menu.minutes_step_menu; }

	//**************************************************************
	@Override // BaseControl
	public void executeMainCommand(ControlsActivity activity)
	//**************************************************************
		{ /* rien */ }

} // MinutesStepControl
//**************************************************************
