/*
 * Shows the repetition kind of a periodic item as a localized label and lets the user change it
 * through a radio selector opened by shortcut 'M'. The chosen index comes back through onCommandOk
 * and is stored on the item.
 */
package symeto.dayplanning.items;

import android.content.Context;

import symeto.dayplanning.R;
import symeto.dayplanning.central.BaseControl;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.commands.RadioGroupCommand;
import symeto.dayplanning.model.PeriodicItem;

/**
 * Periodic Item information
 */
public class PeriodicityControl extends BaseControl {
    private final PeriodicItem item;
    /**
     * The item's periodicity value is used directly as an index into this table, so the order of
     * entries fixes their meaning, from 0 for daily to 6 for monthly ranked.
     */
    private final int[] perIds = { R.string.daily, R.string.daily_worked, R.string.daily_rest,
            R.string.weekly, R.string.two_weeks, R.string.monthly, R.string.monthly_ranked };

    PeriodicityControl(PeriodicItem item) {
        super(true, 120, R.string.periodicity);
        this.item = item;
    }

    @Override protected CharSequence getText(Context context, boolean isExpanded)
    {
        int n = item.getPeriodicity();
        // An index outside the table, such as -1 or 7, shows "???" instead of throwing.
        return n >= 0 && n < perIds.length ? context.getString(perIds[n]) : "???";
    }

    @Override
    public void executeShortcutAction(ControlsActivity parent, char shtCode) {
        if (shtCode == 'M') {
            // The current periodicity is passed so that the selector opens on the present choice.
            RadioGroupCommand.showRadioSelector(parent, false, item.getPeriodicity());
        }
    }

    @Override
    public void onCommandOk(ControlsActivity parent, int command, Object value) {
        if (command == 219) {
            int n = (int) value;
            item.setPeriodicity(n);
            parent.finishAction(2, false);
        }
    }
}
