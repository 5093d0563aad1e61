/*
 * Text controls for an item's name, place and description. Each subclass fixes a uid, the data
 * type passed to the edit box and a header string that is also the box title, and implements
 * updateField to write the text into the item. 'M' opens an edit box with request code 1, filled
 * with the current text and the excluded list; the result goes through updateField, whose code
 * goes to finishAction. 'D' writes null and reports deletion. DescriptionControl adds switching
 * between a packed single line and the full multiline text.
 */
package symeto.dayplanning.items;

import android.content.Context;
import android.view.Menu;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.central.BaseControl;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.commands.BaseEditCommand;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.model.BaseItem;

public abstract class ItemTextsControl extends BaseControl
{
	/**
	 * Backs canDelete: the name line is created non-deletable, place and description deletable.
	 */
	private final boolean isDeletable;
	private final int dataType;
	/**
	 * Passed to the edit box as its excluded list; only NameControl sets it, so place and
	 * description pass null.
	 */
	ArrayList<String> excluded;
	protected BaseItem item;

	@Override
	protected boolean canDelete()
	{
		return isDeletable;
	}

	ItemTextsControl(int uid, int dataType, int headerId, boolean isDeletable, BaseItem item)
	{
		super(true, uid, headerId); this.dataType = dataType;
		this.item = item;
		this.isDeletable = isDeletable;
	}

	private int getTitleId()
	{
		// The edit box title is the same string as the line's header.
		return getHeaderId();
	}
	
	protected abstract int updateField(String text);

	@Override
	public void executeShortcutAction(ControlsActivity activity, char shortcut)
	{
		switch (shortcut) {
		case 'M':
			BaseEditCommand.showEditBox(activity, 1, dataType,
					getStringText(activity), getTitleId(), excluded, false);
			break;
		case 'D':
			// Deleting stores null in the field, then the activity removes this line without
			// adding a selected one.
			updateField(null);
			activity.finishActionDeleting(this, false);
			break;
		}
	}
	
	@Override
	public void onCommandOk(ControlsActivity activity, int type, Object obj)
	{
		if (type == 1) {
			// Every updateField here returns 2, so an edit finishes with code 2 and no refresh.
			activity.finishAction(updateField((String)obj), false);
		}
	}
	
	public static class NameControl extends ItemTextsControl
	{
		NameControl(BaseItem item, ArrayList<String> excluded)
		{
			super(101, 1, R.string.name, false, item);
			super.excluded = excluded;
		}

		@Override
		protected int updateField(String text)
		{
			item.setName(text);
			return 2;
		}

		@Override
		protected CharSequence getText(Context context, boolean isExpanded)
		{
			return item.getName();
		}
	}
	
	public static class PlaceControl extends ItemTextsControl
	{
		PlaceControl(BaseItem item)
		{
			super(106, 2, R.string.place, true, item);
		}

		@Override
		protected int updateField(String text)
		{
			item.setPlace(text);
			return 2;
		}
		
		@Override
		protected CharSequence getText(Context context, boolean isExpanded)
		{
			return item.getPlace();
		}
	}
	
	public static class DescriptionControl extends ItemTextsControl
	{
		DescriptionControl(BaseItem item)
		{
			super(107, 3, R.string.description, true, item);
		}

		private String getDescription()
		{
			return item.getDescription();
		}
		
		@Override
		protected int getLayoutLine(Context context, int width, boolean isExpanded)
		{
			// The extended layout is used only when the line is expanded and the description spans
			// several lines.
			boolean largeDesc = isExpanded && isExpandable();
			return largeDesc ? R.layout.selectable_extended_line : R.layout.selectable_line;
		}
		
		@Override
		protected boolean isExpandable()
		{
			return Shared.isMultilines(getDescription());
		}
		
		@Override
		public CharSequence getText(Context context, boolean isExpanded)
		{
			CharSequence desc = getDescription();
			// Collapsed, the text is packed by Shared.packText; expanded, it is shown as stored.
			if (!isExpanded)
				desc = Shared.packText(desc);
			return desc;
		}

		@Override
		public void onPrepareActionMenu(ControlsActivity activity, Menu menu)
		{
			boolean expanded = isExpanded(activity);
			// The first entry appears only for multiline descriptions and names the opposite of
			// the current expansion.
			if (isExpandable()) 
				setupFirstItem(menu, expanded ? R.string.compact : R.string.expand,
						expanded ? R.mipmap.compact : R.mipmap.expand);
			super.onPrepareActionMenu(activity, menu);
		}

		@Override
		public void executeMainCommand(ControlsActivity activity)
		{
			// A one-line description opens the editor; a multiline one toggles expansion instead.
			if (!isExpandable())
				executeShortcutAction(activity, 'M');
			else executeShortcutAction(activity, 'F');
		}
		
		
		@Override
		public void executeShortcutAction(ControlsActivity activity, char shortcut)
		{
			// 'F' asks the activity to invert expansion for this uid; 'M' and 'D' fall through to
			// the shared edit and delete handling.
			if (shortcut == 'F') {
				activity.finishActionInvertingExpansion(getUid());
			}
			else {
				super.executeShortcutAction(activity, shortcut);
			}
		}


		@Override
		protected int updateField(String text)
		{
			item.setDescription(text);
			return 2;
		}
	}
}
