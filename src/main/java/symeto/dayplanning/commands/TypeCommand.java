/*
 * Edits the label of an item type. showTypeLabelBox passes the current label and the type number.
 * processStart colours the title with the type's background and gathers the existing labels before
 * the base start runs. checkValidity reports the first failing check as a string resource, with 0
 * meaning valid.
 */
package symeto.dayplanning.commands;

import android.os.Bundle;
import android.view.View;

import java.util.Arrays;
import java.util.TreeSet;

import symeto.dayplanning.R;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;

public class TypeCommand extends BaseEditCommand {

	static public void showTypeLabelBox(ControlsActivity mainClass, int result, int type) {
		Preferences pref = Preferences.getPrefs(mainClass);
		String old_label = pref.getTypeLabel(type);
		Bundle bundle = new Bundle();
		bundle.putString("Value", old_label);
		bundle.putInt("Key type", type);
		TypeCommand command = new TypeCommand();
		mainClass.showCommandFragment(command, result, bundle);
	}

	@Override
	protected void processStart(String data) {
		dataType = 8;
		int type = getIntArg("Key type", 1);
		int res = Shared.getBackResource(type);
		View view;
		// The background is set only when the title view exists and the type has a nonzero
		// resource.
		if ((view = frame.findViewById(R.id.textView_title)) != null && res != 0)
			view.setBackgroundResource(res);

		Preferences prefs = Preferences.getPrefs(ctx);
		String[] labels = prefs.getAllTypeLabels();
		// The labels of all types, including this type's own current label, go into excluded.
		excluded = new TreeSet<String>(Arrays.asList(labels));
		Debug.trace("TypeCommand processStart type %d bckResource %d", type, res);
		super.processStart(data);
	}

	protected int getLayoutId() {
		return R.layout.command_type;
	}

	protected int checkValidity(int type, String value) {
		int msg = 0;
		// Checks run in order (empty, then format, then duplicate), and only the first failure's
		// message is returned.
		if (!checkNotEmpty(value)) {
			msg = R.string.empty_name;
		} else if (!Util.checkItemName(value)) {
			msg = R.string.label_error;
		} else if (hasNameDuplicate(value)) {
			msg = R.string.duplicate_label;
		}
		return msg;
	}

}
