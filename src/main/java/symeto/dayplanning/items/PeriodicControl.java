/*
 * Tree row for one periodic item definition, showing its name with its periodicity and an icon by
 * type. Its 'M' action opens ModifyPeriodicActivity for that definition. Its 'D' action first asks
 * for confirmation; only when command 1 is confirmed does onCommandOk delete the definition from
 * Preferences and remove the row.
 */
package symeto.dayplanning.items;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.TreeSelectable;
import symeto.dayplanning.central.BaseControl;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.commands.ConfirmCommand;
import symeto.dayplanning.common.UidBase;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.model.PeriodicItem;

public class PeriodicControl extends BaseControl {
    private final PeriodicItem perItem;

    public PeriodicControl(PeriodicItem perItem) {
        // The row uid is derived from the periodic item, so each definition maps to its own row.
        super(false, UidBase.getPerControlUid(perItem), 0);
        this.perItem = perItem;
    }

    @Override
    protected int getLineIconId(boolean isExpanded) {
        return perItem.isTask() ? R.mipmap.task_ess : R.mipmap.event_ess;
    }

    @Override
    protected CharSequence getText(Context context, boolean isExpanded) {
        return perItem.getName() + " [" + Util.trMin(PeriodicItem.getPerStringId(perItem.getPeriodicity())) + "]";
    }

    @Override
    protected int getBackResource() {
        return Shared.getBackResource(perItem.getType(), true);
    }

    @Override
    public void onPrepareActionMenu(ControlsActivity activity, Menu menu) {
        // The modify entry is relabelled as display with a view icon, and delete is made visible.
        TreeSelectable.updateMenuItem(menu, R.id.item_modify_count, true, R.string.display, R.mipmap.view48);
        updateItemVisibility(menu, R.id.item_delete, true);
    }

    @Override
    public void executeShortcutAction(ControlsActivity activity, char shortcutChar) {
        switch (shortcutChar) {
            case 'D':
                // Deletion is not done here: the confirmation returns command 1, handled in
                // onCommandOk.
                ConfirmCommand.showConfirm(activity, Util.trSp(R.string.conf_del) +
                        (perItem.isTask() ? Util.trMin(R.string.periodic_task) : Util.trMin(R.string.periodic_event)) +
                        " " + perItem.getName(), 1);
                break;
            case 'M':
                Intent intent = new Intent(activity, ModifyPeriodicActivity.class);
                intent.putExtra("Uid", perItem.getUid());
                // The editor is started with request code 2 so its result comes back to the
                // activity.
                activity.startActivityForResult(intent, 2);
                activity.finishAction(0, false);
                break;
        }
    }

    @Override
    public void onCommandOk(ControlsActivity activity, int cmd, Object prm) {
        if (cmd == 1) {
            Preferences.getPrefs(activity).deletePeriodic(activity, perItem.getUid());
            activity.finishActionDeleting(this, false);
        }
    }
}
