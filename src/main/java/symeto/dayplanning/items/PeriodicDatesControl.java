/*
 * Displays and edits either the start or the stop date of a periodic item, chosen by the isStart
 * flag given at construction. Shortcut 'M' opens a date picker bounded by the other date, and the
 * picked value comes back through onCommandOk to be written into the item. Shortcut 'D' clears the
 * date to 0 before asking the parent to remove the line.
 */
package symeto.dayplanning.items;

import android.content.Context;

import symeto.dayplanning.R;
import symeto.dayplanning.central.BaseControl;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.commands.DateCommand;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.model.PeriodicItem;

/**
 * Periodic Item information
 */
public class PeriodicDatesControl extends BaseControl {
    private final PeriodicItem perItem;
    private final boolean isStart;

    PeriodicDatesControl(PeriodicItem perItem, boolean isStart) {
        // The flag picks both the control identifier and the label, so one class serves two
        // distinct lines.
        super(true, isStart ? 121 : 122, isStart ? R.string.start_date : R.string.stop_date);
        this.perItem = perItem;
        this.isStart = isStart;
    }

    @Override protected boolean canDelete() {
        // Only the stop date line can be deleted; the start date line cannot.
        return !isStart;
    }

    private int getCurDate() {
        return isStart ? perItem.getStartDate() : perItem.getStopDate();
    }

    @Override protected CharSequence getText(Context context, boolean isExpanded) {
        return MyDateFormat.fullShortStringDate(getCurDate());
    }

    @Override
    public void executeShortcutAction(ControlsActivity parent, char shtCode) {
        if (shtCode == 'M') {
            // Keeps the two dates ordered: a stop date may not precede the start date, and a start
            // date may not pass an existing stop date; otherwise the upper bound is the fixed
            // value 47481.
            int minValue = isStart ? 0 : perItem.getStartDate();
            int maxValue = isStart && perItem.hasStopDate() ? perItem.getStopDate() : 47481;
            DateCommand.showDateCommand(parent, 219,
                    getCurDate(), minValue, maxValue, getHeaderId(), false);
        } else if (shtCode == 'D') {
            // Clearing stores 0 in the selected field before the parent removes the line.
            setDate(0);
            parent.finishActionDeleting(this, false);
        }
    }

    private void setDate(int d)
    {
        if (isStart) {
            perItem.setStartDate(d);
        } else {
            perItem.setStopDate(d);
        }
    }

    @Override
    public void onCommandOk(ControlsActivity parent, int command, Object v) {
        if (command == 219) {
            // The picker returns an int date, stored in whichever field isStart selects.
            setDate((int) v);
            parent.finishAction(2, false);
        }
    }

}
