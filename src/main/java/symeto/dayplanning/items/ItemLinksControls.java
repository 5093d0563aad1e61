/*
 * Tree lines that show another item related to the item in edition: an explicit link, the
 * chaining, or a candidate that can become either. The base class draws the linked item's name,
 * pins and background, opens an hours/minutes counter with request code 219 for 'M', and on its
 * result stores the delay and calls the subclass's updateField. The code updateField returns goes
 * to finishAction, except -1, which makes the activity treat this line as deleted; ItemSelectable
 * uses that to swap itself for a new ItemLink or ItemChaining line.
 */
package symeto.dayplanning.items;

import android.content.Context;
import android.view.Menu;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.TreeSelectable;
import symeto.dayplanning.central.BaseControl;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.commands.HoursMinCommand;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.model.Item;

public abstract class ItemLinksControls extends BaseControl
{
	Item curItem;				// current item in edition
	Item linkItem;				// linked item
	/**
	 * Delay edited by the counter; it starts from the value the item stores and is overwritten by
	 * each counter result.
	 */
	int linkDelay;

	@Override
	public String getActionTitleString()
	{
		// Without a linked item the title falls back to "?".
		return linkItem != null ? linkItem.getName() : "?";
	}

	@Override
	protected CharSequence getText(Context context, boolean isExpanded)
	{
		return getActionTitleString(); 
	}

	@Override
	protected int getTextIconId()
	{
		// Only a fixed-time linked item gets a pin, periodic or not; otherwise 0.
		return linkItem != null && linkItem.isFixedTime() ?
				 (linkItem.isPeriodicInstance() ? R.mipmap.pin_per : R.mipmap.pin_noper) : 0;
	}
	
	@Override
	protected int getLineIconId(boolean isExpanded)
	{
		return linkItem == null ? 0 : (linkItem.isTask() ? R.mipmap.task_ess : R.mipmap.event_ess);
	}

	@Override
	protected int getBackResource()
	{
		// No linked item gives -1 here, unlike the icon getters, which give 0.
		if (linkItem != null)
			return Shared.getBackResource(linkItem.getType(), linkItem.isEnabled());
		else return -1;
	}

	// Constructors

	ItemLinksControls(boolean isDeletable, int uid, int titleId, Item curItem, Item linkItem, int linkDelay)
	{
		super(isDeletable, uid, titleId);
		this.curItem = curItem; this.linkItem = linkItem;
		this.linkDelay = linkDelay;
	}
	
	//	Menu methods

	@Override
	public void executeShortcutAction(ControlsActivity activity, char shortcut)
	{
		switch (shortcut) {
		case 'M':
			// The counter starts at the current delay with -2160 as its lower bound, so negative
			// delays can be chosen; the result returns through onCommandOk with type 219.
			HoursMinCommand.showHoursMinCounter(activity, 219,
					false, linkDelay, -2160, getTitleId(), true);
			break;
		case 'D':
			// The link is removed from the item before the activity is told this line was deleted.
			deleteLink();
			activity.finishActionDeleting(this, true);
		}
	}

	@Override
	public void onCommandOk(ControlsActivity activity, int type, Object obj)
	{
		if (type == 219) {
			// The delay is stored before updateField, which reads linkDelay to write it to the
			// item.
			linkDelay = (Integer) obj;
			int code = updateField(activity);
			// -1 removes this line through finishActionDeleting; any other code is passed to
			// finishAction with refresh.
			if (code == -1)
				activity.finishActionDeleting(this, true);
			else activity.finishAction(code, true);
		}
	}

	protected abstract int updateField(ControlsActivity activity);
	protected abstract void deleteLink();
	protected abstract int getTitleId();

	public static class ItemLink extends ItemLinksControls
	{
		ItemLink(Item curItem, Item linkItem)
		{
			// The uid is the linked uid plus 10000, so a link line and a candidate line (plus
			// 20000) for the same item get different uids; the delay starts from the stored
			// predecessor delay.
			super(false, linkItem.getUid() + 10000, 0, curItem, linkItem, curItem.getPredecessorDelay(
					linkItem.getUid()));
		}

		@Override
		protected CharSequence getText(Context context, boolean isExpanded)
		{
			String title = super.getText(context, isExpanded).toString();
			return ItemUtil.getLinkText(title, linkDelay);
		}

		@Override
		protected int updateField(ControlsActivity activity)
		{
			// The uid and delay are combined into one link value, which is handed to the item to
			// modify its explicit link.
			int val = Item.getLinkFromUidAndDelay(linkItem.getUid(), linkDelay);
			curItem.modifyExplicitLinkChecking(val);
			return 2;
		}

		@Override
		protected void deleteLink()
		{
			curItem.deleteExplicitLink(linkItem.getUid());			
		}

		@Override
		protected int getTitleId()
		{
			return R.string.link_delay;
		}
	}
	
	public static class ItemChaining extends ItemLinksControls
	{
		public  ItemChaining(Item curItem, Item linkItem)
		{
			// Unlike the other two kinds, the chaining line is deletable, has a fixed uid and
			// starts from the item's chained delay.
			super(true, 110, R.string.chained_to, curItem, linkItem, curItem.getChainedDelay());
		}

		@Override
		protected int updateField(ControlsActivity activity)
		{
			curItem.setChainLink(linkItem.getUid(), linkDelay);
			return 2;
		}

		@Override
		protected void deleteLink()
		{
			curItem.clearChainLink();
		}

		@Override
		protected CharSequence getText(Context context, boolean isExpanded)
		{
			String title = super.getText(context, isExpanded).toString();
			// The delay shown is read back from the item rather than linkDelay, so it reflects
			// what setChainLink stored.
			return ItemUtil.getLinkText(title, curItem.getChainedDelay());
		}

		@Override
		protected boolean canDelete()
		{
			return true;
		}

		@Override
		protected int getTitleId()
		{
			return R.string.chaining_delay;
		}
	}
	
	public static class ItemSelectable extends ItemLinksControls
	{
		/**
		 * is true when the selected item is to be added as the chaining instead of a link.
		 * This is used by the Menu commands.
		 */
		private boolean isForChaining = false;
		
		ItemSelectable(Item curItem, Item linkItem)
		{
			// Candidates start with a zero delay and a uid of the linked uid plus 20000.
			super(false, linkItem.getUid() + 20000, 0, curItem, linkItem, 0);
		}

		@Override
		protected boolean canDelete()
		{
			return false;			// this is only an option in the menu to link the chaining or another link
		}
		
		@Override
		protected int getTitleId()
		{
			return isForChaining ? R.string.chaining_delay : R.string.link_delay;
		}

		@Override
		protected void deleteLink()
		{
			// do nothing
		}

		@Override
		protected int updateField(ControlsActivity activity)
		{
			// The candidate writes the new link to the item and puts the matching permanent line;
			// returning -1 then removes this candidate line.
			if (isForChaining)
			{
				curItem.setChainLink(linkItem.getUid(), linkDelay);
				activity.putControl(new ItemChaining(curItem, linkItem));
			}
			else {
				curItem.addExplicitLink(linkItem.getUid(), linkDelay);
				activity.putControl(new ItemLink(curItem, linkItem));
			}
			return -1;
		}

		@Override
		public void onPrepareActionMenu(ControlsActivity activity, Menu menu)
		{
			super.onPrepareActionMenu(activity, menu);
			// When the item is already chained to this candidate the first entry is hidden;
			// otherwise it offers to add the chaining.
			boolean isLinkedFirst = curItem.getChainedUid() == linkItem.getUid();
			if (isLinkedFirst)
				updateItemVisibility(menu, R.id.item_first, false);
			else setupFirstItem(menu, R.string.add_chaining, R.mipmap.set_chained);
			// Set link is enabled only while the candidate is not already an explicit predecessor.
			boolean canChange = !curItem.hasExplicitPredecessor(linkItem.getUid());
			TreeSelectable.updateMenuItem(menu, R.id.item_modify_count, canChange, R.string.set_link, R.mipmap.link48);
		}
		
		@Override
		public void executeShortcutAction(ControlsActivity activity, char shortcut)
		{
			// 'F' is mapped to 'M' with isForChaining set, so both entries open the same counter
			// and only the title and updateField differ; any other shortcut clears the flag.
			isForChaining = shortcut == 'F';
			super.executeShortcutAction(activity, isForChaining ? 'M' : shortcut);
		}
	}
}
