/*
 * Edits a file name without its extension and shows the extension, or a numbered variant of it, as
 * a suffix beside the field. processStart records the trimmed base name and the extension from the
 * "Value" argument. Validation of data type 7 rejects empty or ill-formed names, and for a valid
 * name it chooses the suffix against the excluded names. showFileNameBox puts the name, the title
 * and the excluded list into the bundle.
 */
package symeto.dayplanning.commands;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.TreeSet;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.SelectablesListActivity;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.files.FilesUtil;

public class FileNameCommand extends BaseEditCommand
{
	/**
	 * The starting base name lets an unchanged name keep its plain extension, even when its full
	 * name is in the excluded list.
	 */
	private String initialName;
	private String extension;
	
	@Override
	protected void processStart(String initialValue)
	{
		// The name as given, not the text a recreation passes back.
		this.initialName = getInitialText(getStringArg("Value", "").trim());
		
		String extension = FilesUtil.getExtension(getStringArg("Value", ""));
		this.extension = extension;
		// Type 7 sends checkValidity into the file-name branch below.
		dataType = 7;
		setSuffix(extension);
		// The base start runs last, after the data type and suffix are set.
		super.processStart(initialValue);
	}

	@Override
	protected String getInitialText(String name)
	{
		return FilesUtil.getFileNameWithoutExtension(name);
	}
	
	@Override
	protected int checkValidity(int type, String data)
	{
		if (type == 7)
		{
			if (!checkNotEmpty(data))
				return R.string.empty_name;
			else if (!Util.checkFileName(data))
				return R.string.label_error;
			else
			{
				// A clash with an excluded name does not make the name invalid; it only changes
				// the displayed suffix, and the method still returns 0.
				checkForSuffix(data, excluded);

				return 0;
			}
		}
		else return super.checkValidity(type, data);
	}
	
	
	private void checkForSuffix(String name, TreeSet<String> excluded)
	{
		String suffix;
		
		if (initialName.equals(name))
			suffix = extension;
		else if (FilesUtil.lowerContains(name + extension, excluded))
		{
			int count = FilesUtil.suffixCount(name, extension, excluded);
			suffix = FilesUtil.getFileSuffix(count, extension);
		}
		else suffix = extension;
		
		setSuffix(suffix);
	}
	
	public static void showFileNameBox(SelectablesListActivity host, int reqCode, String name, int titleId, ArrayList<String> excluded)
	{
		Bundle extras = new Bundle();
		extras.putString("Value", name);
		extras.putInt("Key title", titleId);
		// The excluded list is only stored when it is given.
		if (excluded != null) 
			extras.putStringArrayList("Key map", excluded);

		host.showCommandFragment(new FileNameCommand(), reqCode, extras);
	}
	
}
