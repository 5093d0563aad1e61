/*
 * Shows a choice of one value among radio buttons split across two RadioGroup containers and
 * returns the chosen value. getLayoutId reads the "Is type" argument and sets the counts that
 * processCreateView and getCurData rely on, so it must run before them. Each button's click
 * listener clears the other group, which keeps at most one checked button across both groups.
 */
package symeto.dayplanning.commands;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import symeto.dayplanning.R;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.common.Preferences;

public class RadioGroupCommand extends BaseCommand {

	protected int getLayoutId() {
		isType = argsContainsKey("Is type");

		// Type mode uses 5 buttons and the other mode uses 7. The first group takes the larger
		// half, so 5 gives 3 buttons in group 1 and 7 gives 4.
		nbTotal = isType ? 5 : 7;
		nbGroup1 = (nbTotal + 1) / 2;
		valueOffset = isType ? 1 : 0;
		return isType ? R.layout.command_item_type : R.layout.command_periodicity;
	}

	protected void processCreateView(Bundle savedInstanceState) {
		group1 = frame.findViewById(R.id.radioGroup1);
		group2 = frame.findViewById(R.id.radioGroup2);

		// The value is shifted to a zero-based button index, so in type mode value 1 maps to index
		// 0. An index outside the range leaves every button unchecked.
		int zeroBase = getIntArg("Value", 1) - valueOffset;
		if (zeroBase >= 0 && zeroBase < nbGroup1)
			group1.check(radioIds[zeroBase]);
		if (zeroBase >= nbGroup1 && zeroBase < nbTotal)
			group2.check(radioIds[zeroBase]);

		String[] allLabels = isType ? Preferences.getPrefs(ctx).getAllTypeLabels() : null;

		for (int i = 0; i < nbTotal; ++i) {
			RadioButton rb = frame.findViewById(radioIds[i]);
			if (rb != null) {
				if (allLabels != null && i < allLabels.length)
					rb.setText(allLabels[i]);
				if (i < nbGroup1)
					rb.setOnClickListener(new OnGroup1());
				else
					rb.setOnClickListener(new OnGroup2());
			}
		}
	}

	protected Object getCurData() {
		int selected_id = group1.getCheckedRadioButtonId();

		if (selected_id < 0) {
			selected_id = group2.getCheckedRadioButtonId();
		}
		// Adds the offset back, mirroring the shift applied when checking. Returns null when
		// neither group has a checked button.
		for (int i = 0; i < radioIds.length; ++i)
			if (selected_id == radioIds[i])
				return i + valueOffset;
		return null;
	}

	private int nbGroup1;
	private int nbTotal;
	private int valueOffset;
	private boolean isType;
	private RadioGroup group1;
	private RadioGroup group2;
	private final int[] radioIds = { R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4,
			R.id.radio5, R.id.radio6, R.id.radio7 };

	private class OnGroup1 implements View.OnClickListener {

		public void onClick(View v) {
			group2.clearCheck();
		}
	}

	private class OnGroup2 implements View.OnClickListener {

		public void onClick(View v) {
			group1.clearCheck();
		}
	}

	public static void showRadioSelector(ControlsActivity mainClass, boolean isType, int value) {
		Bundle bundle = new Bundle();
		if (isType)
			bundle.putBoolean("Is type", true);
		bundle.putInt("Value", value);
		RadioGroupCommand command = new RadioGroupCommand();
		// Same as the overload below, with the fixed result code 219.
		mainClass.showCommandFragment(command, 219, bundle);
	}

	public static void showRadioSelector(ControlsActivity mainClass, int id_code, boolean isType,
			int value) {
		Bundle bundle = new Bundle();
		if (isType)
			bundle.putBoolean("Is type", true);
		bundle.putInt("Value", value);
		RadioGroupCommand command = new RadioGroupCommand();
		mainClass.showCommandFragment(command, id_code, bundle);
	}

}
