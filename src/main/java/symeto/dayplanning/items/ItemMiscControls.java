/*
 * Deletable controls for an item's status and type. ItemStatus shows enabled or disabled, plus
 * checked or unchecked for tasks, and toggles them with 'F' and 'M', finishing with codes 9 and 6.
 * TypeControl shows the type label from the preferences, colors its background by type, opens a
 * radio selector on 'M', and on a result of type 219 sets the chosen type and finishes with code
 * 3.
 */
package symeto.dayplanning.items;

import android.content.Context;
import android.view.Menu;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.TreeSelectable;
import symeto.dayplanning.central.BaseControl;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.commands.RadioGroupCommand;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.model.BaseItem;
import symeto.dayplanning.model.Item;

public abstract class ItemMiscControls extends BaseControl
{
	protected BaseItem item;	// current item in edition

	ItemMiscControls(int uid, int headerId, BaseItem item)
	{
		super(true, uid, headerId); this.item = item;
	}

	public static class ItemStatus extends ItemMiscControls
	{
		/**
		 * Kept as Item so the realized state and the enabled setter can be reached; it is the same
		 * object as item.
		 */
		private final Item curItem;
		
		private boolean isItemRealized()
		{
			// Non-task items count as not realized whatever their stored flag.
			return item.isTask() && curItem.isRealized();
		}
		
		ItemStatus(Item item)
		{
			super(102, R.string.status, item);
			curItem = item;
		}

		@Override
		protected CharSequence getText(Context context, boolean isExpanded)
		{
			String txt = Util.tr(item.isEnabled() ? R.string.enabled : R.string.disabled);
			// A non-task shows only the enabled label; a task appends " - " and checked or
			// unchecked.
			String realized = !item.isTask() ? "" : " - " + Util.tr((isItemRealized() ? R.string.checked : R.string.unchecked));
			return txt + realized;
		}
		
		@Override
		public void executeShortcutAction(ControlsActivity activity, char shortcut)
		{
			switch (shortcut) {
			case 'F':
				// Toggling enabled finishes with a refresh; toggling realized below finishes
				// without one.
				curItem.setEnabled(!curItem.isEnabled());
				activity.finishAction(9, true);
				break;
			case 'M':
				curItem.setRealized(!curItem.isRealized());
				activity.finishAction(6, false);
				break;
			}
		}

		@Override
		public void onPrepareActionMenu(ControlsActivity activity, Menu menu)
		{
			// Each entry names the opposite of the current state; the realize entry is enabled
			// only for tasks.
			setupFirstItem(menu, curItem.isEnabled() ? R.string.set_disabled : R.string.set_enabled, 0);	// no icon
			int titleId = isItemRealized() ? R.string.uncheck : R.string.check;
			TreeSelectable.updateMenuItem(menu, R.id.item_modify_count, item.isTask(), titleId, 0);			
		}
	}
	
	public static class TypeControl extends ItemMiscControls
	{
		TypeControl(BaseItem item)
		{
			super(105, R.string.type, item);
		}

		@Override
		protected CharSequence getText(Context context, boolean isExpanded)
		{
			Preferences prefs = Preferences.getPrefs(context);
			return prefs.getTypeLabel(item.getType());
		}
		
		@Override
		protected int getBackResource()
		{
			// The background always uses the enabled variant of the type, whatever the item's
			// state.
			return Shared.getBackResource(item.getType(), true);
		}

		@Override
		public void executeShortcutAction(ControlsActivity activity, char shortcut)
		{
			if (shortcut == 'M')
				RadioGroupCommand.showRadioSelector(activity, true, item.getType());
		}
		
		@Override
		public void onCommandOk(ControlsActivity activity, int type, Object obj)
		{
			if (type == 219) {
				// The result is the chosen index, stored directly as the type.
				int addTypeIndex = (Integer)obj;
				item.setType(addTypeIndex);
				activity.finishAction(3, false);
			}
		}
	}
}
