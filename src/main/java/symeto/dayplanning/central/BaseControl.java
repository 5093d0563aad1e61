/*
 * Base for the rows shown by ControlsActivity. Each control passes a uid and a level flag up to
 * TreeSelectable, and keeps a string resource id that it returns both as its header and as its
 * action title. Row text filling is extended so that a subclass can paint a background by
 * returning a positive drawable id from getBackResource. The action menu defaults to a
 * modify/delete menu. Any menu choice is reduced to its numeric shortcut character and sent to
 * executeShortcutAction, and the main command reuses that path with 'M'. Controls sort by uid.
 */
package symeto.dayplanning.central;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.TreeSelectable;

//**************************************************************
public abstract class BaseControl
	extends TreeSelectable
	implements Comparable<BaseControl>
//**************************************************************
{

	/**
	 * String resource id given at construction; the same value serves as the header and as the
	 * action title.
	 */
	private final int headerId;

	//**************************************************************
	public BaseControl(boolean isLevel1, int uid, int headerId)
	//**************************************************************
	{
		super(isLevel1, uid);
		this.headerId = headerId;
	} // BaseControl.

	//**************************************************************
	@Override // TreeSelectable
	protected int getLineIconId(boolean expanded)
	//**************************************************************
	{
		// Non-expandable rows return 0; expandable ones show the compact icon while expanded and
		// the expand icon while collapsed.
		if (isExpandable())
			return expanded ? R.mipmap.compact : R.mipmap.expand;
		else
			return 0;

	} // BaseControl.getLineIconId

	//**************************************************************
	@Override // TreeSelectable
	protected int getHeaderId()
	//**************************************************************
	{
		return headerId;

	} // BaseControl.getHeaderId

	//**************************************************************
	@Override
	public int getActionTitle()
	//**************************************************************
	{
		return headerId;

	} // BaseControl.getActionTitle

	//**************************************************************
	protected boolean isExpanded(ControlsActivity activity)
	//**************************************************************
	{
		// Expansion state is held by the activity and looked up by uid only, so two control
		// objects with the same uid report the same state.
		return activity.isExpanded(getUid());

	} // BaseControl.isExpanded

	//**************************************************************
	protected String getStringText(Context context)
	//**************************************************************
	{
		CharSequence cs = getText(context, true);
		// getText may return null; this turns it into an empty string so callers can use the
		// result without a null check.
		return (cs == null ? "" : cs.toString());

	} // BaseControl.getStringText

	//**************************************************************
	@Override // TreeSelectable
	protected void fillExtendedText(TextView tv)
	//**************************************************************
	{
		super.fillExtendedText(tv);
		fillBackground(tv);

	} // BaseControl.fillExtendedText

	//**************************************************************
	@Override // TreeSelectable
	protected void fillSpannedText(TextView tv)
	//**************************************************************
	{
		super.fillSpannedText(tv);
		fillBackground(tv);

	} // BaseControl.fillSpannedText

	//**************************************************************
	private void fillBackground(TextView tv)
	//**************************************************************
	{
		int background = getBackResource();
		// Applied after the base fill in both text paths; the default -1 and a value of 0 leave
		// the background unchanged, as does a null view.
		if (background > 0 && tv != null)
			tv.setBackgroundResource(background);

	} // BaseControl.fillBackground

	// Pour être surchargée..
	//**************************************************************
	protected int getBackResource() { return -1; }
	//**************************************************************

	//**************************************************************
	@Override // TreeSelectable
	public int getMenuId()
	//**************************************************************
	{
		return R.menu.mod_del_menu;

	} // BaseControl.getMenuId

	//**************************************************************
	protected boolean canDelete()
	//**************************************************************
		{ return ! isLevel1(); }

	//**************************************************************
	public void onCommandOk(ControlsActivity activity, int nbRequest,
							Object obj)
	//**************************************************************
	{
		// Pour être surchargé...

	} // BaseControl.onCommandOk

	//**************************************************************
	public void onPrepareActionMenu(ControlsActivity activity, Menu menu)
	//**************************************************************
	{
		// Modify is always shown; delete follows canDelete, so level-1 controls never offer it
		// unless a subclass overrides canDelete.
		updateItemVisibility(menu, R.id.item_modify_count, true);
		updateItemVisibility(menu, R.id.item_delete, canDelete());

	} // BaseControl.onPrepareActionMenu

	//**************************************************************
	protected void updateInvertItem(Menu menu, boolean visible, boolean expanded)
	//**************************************************************
	{
		MenuItem item = menu.findItem(R.id.item_invert);
		// The menu in use may lack the invert item, and then nothing happens; icon and title are
		// only set when the item is visible, e.g. expanded=true gives the compact icon and the
		// compact title.
		if (item != null)
		{
			item.setVisible(visible);
			if (visible)
			{
				item.setIcon(expanded ? R.mipmap.compact : R.mipmap.expand);
				item.setTitle(expanded ? R.string.compact : R.string.expand);
			} // if setVisible
		} // if item
	}

	//**************************************************************
	protected void setupFirstItem(Menu menu, int strId, int iconId)
	//**************************************************************
	{
		updateMenuItem(menu, R.id.item_first, true, strId, iconId);

	} // BaseControl.setupFirstItem

	//**************************************************************
	protected void setupFirstItem(Menu menu, String str)
	//**************************************************************
	{
		updateMenuItem(menu, R.id.item_first, true, str);

	} // BaseControl.setupFirstItem str

	//**************************************************************
	public
	void executeAction(ControlsActivity activity, MenuItem item)
	//**************************************************************
	{
		// Only the numeric shortcut identifies the choice, so each item a subclass handles needs
		// its own shortcut character in the menu resource.
		char shortcut = (char)item.getNumericShortcut();
		executeShortcutAction(activity, shortcut);

	} // BaseControl.executeAction

	//**************************************************************
	// Pour être surchargé....
	// On passe ici le caractère du menu de shortcut
	public
	void executeShortcutAction(ControlsActivity activity, char itemShortcut)
	//**************************************************************
	{

	} // BaseControl.executeShortcutAction

	//**************************************************************
	// Pour être surchargé....
	public void executeMainCommand(ControlsActivity activity)
	//**************************************************************
	{
		// Sends the main command through the shortcut path as if 'M' were chosen; a subclass with
		// no 'M' case still receives it unless it overrides this, as MinutesStepControl does.
		executeShortcutAction(activity, 'M');

	} // BaseControl.executeMainCommand

	//**************************************************************
	public int compareTo(BaseControl other)
	//**************************************************************
	{
		// Orders by ascending uid, e.g. 104 before 108; equal uids compare as equal, so a TreeSet
		// keeps only one of them.
		return getUid() - other.getUid();

	} // BaseControl.compareTo

} // BaseControl
//**************************************************************
