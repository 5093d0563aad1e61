/*
 * Base for a list control whose value is a single integer. The 'M' shortcut opens a counter dialog
 * through showCounter using command id 1. When that command returns OK, the Integer result goes to
 * updateField and the action is finished. LineHeightControl shows the stored line height in inches
 * and saves a new value before telling the activity about it.
 */
package symeto.dayplanning.central;

import android.content.Context;

import symeto.dayplanning.R;
import symeto.dayplanning.commands.LineHeightCommand;
import symeto.dayplanning.common.Settings;

public abstract class SingleCountControl extends BaseControl {

	SingleCountControl(int baseUid, int titleId) {
		super(true, baseUid, titleId);
	}

	@Override
	public void executeShortcutAction(ControlsActivity act, char key) {
		if (key == 'M')
			showCounter(act);
	}
	

	@Override
	public void onCommandOk(ControlsActivity act, int command, Object data) {
		// Only command 1, the id given to the counter dialog, is handled, and its data must be an
		// Integer.
		if (command == 1) {
			updateField(act, ((Integer) data).intValue());
			act.finishAction(2, false);
		}
	}

	protected abstract void updateField(ControlsActivity act,  int count);
	
	protected abstract void showCounter(ControlsActivity act);

	
	public static class LineHeightControl extends SingleCountControl {
		
		LineHeightControl() {
			super(131, R.string.line_height_text);
		}

		@Override
		public CharSequence getText(Context context, boolean extended) {
			// line height is stored in pixels at 160 dpi
			float ratio = Settings.getSettings(context).getLineHeight() / 160.0F;
			String suffix = context.getString(R.string.inches);
			// Formatted to three decimals with the default locale, so a stored 200 gives "1.250"
			// followed by the inches string.
			return String.format("%.3f %s", ratio, suffix);
		}


		@Override
		protected void updateField(ControlsActivity act, int count) {
			Settings sets = Settings.getSettings(act);
			// The new height is stored before setNewLineHeight is called on the activity.
			sets.setLineHeight(act, count);
			act.setNewLineHeight();
		}


		@Override
		protected void showCounter(ControlsActivity act) {
			Settings sets = Settings.getSettings(act);
			int current = sets.getLineHeight();
			LineHeightCommand.showLineHeightCommand(act, 1, current);
		}
	}
}
