/*
 * Base screen for editing one item: subclasses supply the item, a list of excluded names, a tree
 * title and the earliest allowed day time, and this class builds the control lines and the tree
 * header from them. The name and start time lines are always added, duration and type only for
 * tasks, and place only when one is already set. An edit box opened by addNewTextField reports
 * back through processCommandOk, which writes the text and puts a matching control. After each
 * action the selectables and panel title are refreshed around the base handling.
 */
package symeto.dayplanning.items;

import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.TreeSimpleText;
import symeto.dayplanning.central.BaseControl;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.commands.BaseEditCommand;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.model.BaseItem;

public abstract class BaseItemsActivity extends ControlsActivity
{
	// abstract methods

	protected abstract BaseItem getBaseItem();
	protected abstract void updateSelectables();
	protected abstract ArrayList<String> getExcluded();
	protected abstract String getItemTitle();
	protected abstract int getMinDayTime();

	//	Creation methods

	@Override
	protected void fillControls()
	{
		BaseItem item = getBaseItem();
		// The control map is emptied first, so each call builds the lines from scratch.
		clearMapControls();
		putControl(new ItemTextsControl.NameControl(item, getExcluded()));
		if (item.isTask()) {
			putControl(new ItemTimesControl.Duration(item));
			putControl(new ItemMiscControls.TypeControl(item));
		}
		// The flag passed is true only when the place is neither null nor empty.
		putControlChecking(new ItemTextsControl.PlaceControl(item), !Shared.isNullOrEmpty(item.getPlace()));
		putControl(new ItemTimesControl.StartTime(item, getMinDayTime()));
	}


	@Override
	protected void setPanelTitle()
	{
		// do nothing
	}

	@Override
	protected int getBtnOkImage()
	{
		return R.drawable.ok_selector;
	}

	@Override
	protected void populateTree()
	{
		BaseItem item = getBaseItem();
		// Only tasks get a background icon chosen from type and enabled state; other items pass 0.
		int icon = item.isTask() ? Shared.getBackResource(item.getType(), item.isEnabled()) : 0;
		addObject(new TreeSimpleText(getItemTitle(), icon, true));
	}

	//	Finish action methods

	@Override
	public void finishAction(int what, boolean refresh)
	{
		// Only code 3, which processCommandOk and the type control use, refreshes the selectables
		// before the title and base handling.
		if (what == 3)
			updateSelectables();
		setPanelTitle();
		super.finishAction(what, refresh);
	}

	@Override
	public void finishActionDeleting(BaseControl control, boolean addSelected)
	{
		// Here the base deletion runs first and the refresh follows, the reverse of finishAction's
		// order.
		super.finishActionDeleting(control, addSelected);
		updateSelectables();
		setPanelTitle();
	}
	
	//	Options Menu methods

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		// The base handler runs for every menu item; only the 'P' shortcut is handled here, and
		// true is returned whatever was chosen.
		char shortcut = item.getNumericShortcut();
		if (shortcut == 'P')
			addNewTextField(true);
		return true;
	}

	protected void addNewTextField(boolean isPlace)
	{
		BaseItem item = getBaseItem();
		// Request code 105 or 106 comes back as the type in processCommandOk, which stores the
		// text as place or description respectively.
		if (isPlace)
			BaseEditCommand.showEditBox(this, 105, 2,
					item.getPlace(), R.string.place, null, true);
		else BaseEditCommand.showEditBox(this, 106, 3,
					item.getDescription(), R.string.description, null, true);
	}

	//	Command Ok methods

	@Override
	protected void processCommandOk(int type, Object obj, Bundle extras)
	{
		BaseItem item = getBaseItem();
		ItemTextsControl control = null;
		// A null item or any other type leaves control null, which is logged and reported as a
		// failure instead of changing anything.
		if (item != null) {
			if (type == 105) {
				item.setPlace((String)obj);
				control = new ItemTextsControl.PlaceControl(item);
			}
			else if (type == 106) {
				item.setDescription((String)obj);
				control = new ItemTextsControl.DescriptionControl(item);
			}
		}
		if (control != null) {
			// The new control is put with the flag true, then the menu is rebuilt and
			// finishAction(3) refreshes selectables and title.
			putControlChecking(control, true);
			invalidateOptionsMenu();
			finishAction(3, false);
		}
		else {
			Debug.error("BaseItemActivity onCommandOkWithArgs control null code", type);	
			showRequestFailure();
		}
	}
}
