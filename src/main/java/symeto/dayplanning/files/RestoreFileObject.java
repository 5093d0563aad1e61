/*
 * A save file entry in the restore list. It chooses which action menu items show, restores through
 * FilesHelpers.checkFile on the 'X' shortcut, and ends the action when command 2002 comes back.
 */
package symeto.dayplanning.files;

import android.view.Menu;

import java.io.File;
import java.io.InputStream;

import symeto.dayplanning.R;

public class RestoreFileObject extends FileTreeObject
{
	RestoreFileObject(int uid, File file, int type)
	{ super(false, uid, file, type); }

	@Override
	public void onPrepareActionMenu(FilesListActivity activity, Menu menu)
	{
		updateItemVisibility(menu,R.id.item_display,true);
		updateItemVisibility(menu,R.id.item_delete,true);
		// The private item shows only for public files, and the public item only for private files
		// when public access is available.
		updateItemVisibility(menu,R.id.item_private,!isPrivateFile());
		updateItemVisibility(menu,R.id.item_public,hasPublicAccess(activity) && isPrivateFile());
		updateItemVisibility(menu,R.id.item_rename,true);
		updateItemVisibility(menu,R.id.item_export,false);
		updateItemVisibility(menu,R.id.item_restore,true);
	}

	@Override
	void executeShortcutAction(FilesListActivity activity, int shortCut)
	{
		// restore shortcut
		if (shortCut == 'X')
		{
			// The stream is read from the external directory of the file's type, and the selection
			// is cleared only when checkFile returns true.
			if (FilesHelpers.checkFile(activity,getExtInputStream(activity,getFileType(),getFileName()),getFileType(),getFileName()))
				activity.clearSelection(false);
		}
		else
			super.executeShortcutAction(activity,shortCut);
	}

	private InputStream getExtInputStream(FilesListActivity activity, int type, String name)
	{
		TextFile textFile = new TextFile(activity.getExtDirectory(type),name);
		return textFile.createInputStream();
	}

	@Override
	public void onCommandOk(FilesListActivity activity, int command, Object result)
	{
		// Command 2002 ends the action with code 0, and every other command goes to the parent.
		if (command == 2002)
			activity.finishAction(0);
		else
			super.onCommandOk(activity,command,result);
	}
}
