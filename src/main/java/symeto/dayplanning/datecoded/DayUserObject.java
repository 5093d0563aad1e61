/*
 * Represents one item line of a day in the day screen and acts on it. fillView draws the item's
 * text colour, background and icons from the item's state. The action menu and shortcut keys
 * either change the item at once or open a dialog tagged with a command number. The dialog's
 * result comes back through onCommandOk with that same number, which updates curItem and saves it
 * through setCurItemModified. The Day, its date and the Item are fixed at construction and shared
 * by every action.
 */
package symeto.dayplanning.datecoded;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.SelectablesListActivity;
import symeto.dayplanning.adapters.TreeSelectable;
import symeto.dayplanning.central.BaseControl;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.commands.BaseEditCommand;
import symeto.dayplanning.commands.ConfirmCommand;
import symeto.dayplanning.commands.DateCommand;
import symeto.dayplanning.commands.HoursMinCommand;
import symeto.dayplanning.commands.RadioGroupCommand;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.database.DataItem;
import symeto.dayplanning.items.ItemUtil;
import symeto.dayplanning.items.ModifyItemActivity;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.Item;

/**
 * Control for an item line of a day.
 */
public class DayUserObject extends BaseControl {
    /**
     * Date of curDay, read once in the constructor and used as the date key for saving, editing
     * and moving the item.
     */
    private final int curDate;
    private final Day curDay;
    private final Item curItem;

    /**
     * An item may be deleted only if it is not a periodic instance and the day holds no static
     * successor for it.
     */
    @Override
    protected boolean canDelete() {
        return !curItem.isPeriodicInstance() && !curDay.hasStaticSuccessor(curItem);
    }

    @Override
    public String getActionTitleString() {
        return curItem.getName();
    }

    Item getCurItem() {
        return curItem;
    }

    /**
     * The item's uid is passed to the base control, so the line is identified by its item.
     */
    DayUserObject(Day day, Item item) {
        super(true, item.getUid(), 0);
        this.curDay = day;
        this.curDate = day.getDate();
        this.curItem = item;
    }

    /**
     * Returns null when the hosting activity is not a DayActivity; the 'b' and 'c' shortcuts then
     * report a request failure instead of creating an item.
     */
    private DayActivity getDayCaller(ControlsActivity activity) {
        DayActivity dayActivity;
        try {
            dayActivity = (DayActivity) activity;
        } catch (ClassCastException e) {
            Debug.error("DayUserObjrct getDayCaller classCasrException " + e.getLocalizedMessage());
            dayActivity = null;
        }
        return dayActivity;
    }

    @Override
    public void fillView(View view, boolean isExpanded, boolean isSelected) {
        super.fillView(view, isExpanded, isSelected);
        fillExtras(view);
    }

    /**
     * Resets each image view on every call, clearing the drawable when no icon applies, so a
     * recycled line never keeps an icon from the item it showed before.
     */
    private void fillExtras(View view) {
        TextView tv = view.findViewById(R.id.textView_text);
        tv.setTextColor(getTextColor());
        tv.setBackgroundResource(Shared.getBackResource(curItem.getType(), curItem.isEnabled()));

        ImageView image = view.findViewById(R.id.imageView_chaining);
        int chainedId = getChainedId();
        if (chainedId > 0)
            image.setImageResource(chainedId);
        else image.setImageDrawable(null);
        image = view.findViewById(R.id.imageView_item_type);
        image.setImageResource(curItem.isTask() ? R.mipmap.task_ess : R.mipmap.event_ess);
        image = view.findViewById(R.id.imageView_box);
        // Only tasks get a check box, ticked when realized; events show no box.
        if (curItem.isTask())
            image.setImageResource(curItem.isRealized() ? R.mipmap.box_check : R.mipmap.box);
        else image.setImageDrawable(null);

        image = view.findViewById(R.id.imageView_pin_per);
        int iconId = getPinPerIconId();
        if (iconId > 0) {
            image.setImageResource(iconId);
        } else
            image.setImageDrawable(null);
    }

    @Override
    protected CharSequence getText(Context context, boolean isFullText) {
        return ItemUtil.getSpannedItemText(context, curItem);
    }

    /**
     * For events the erroneous and critical flags are passed as false, so only the enabled state
     * affects their colour.
     */
    private int getTextColor() {
        boolean isCritical = curItem.isCritical();
        boolean isErroneous = curItem.isErroneous();
        boolean isEnabled = curItem.isEnabled();
        return curItem.isTask() ?
                Shared.getTextColor(isEnabled, isErroneous, isCritical) :
                Shared.getTextColor(isEnabled, false, false);
    }

    /**
     * Picks the chain icon from two facts: a link to a previous item and a next item in the day's
     * chain. Both give up_down, the link alone gives up, the next alone gives down, and neither
     * gives 0, which fillExtras turns into an empty image.
     */
    private int getChainedId() {
        boolean hasNext = curDay.getNextInChain(curItem.getUid()) != null;
        int chainedId = 0;
        if (curItem.hasChainLink())
            chainedId = hasNext ? R.mipmap.chaine_up_down : R.mipmap.chaine_up;
        else if (hasNext)
            chainedId = R.mipmap.chaine_down;
        return chainedId;
    }

    private int getPinPerIconId() {
        return ItemUtil.getPinPerIcon(curItem);
    }

    /**
     * Sets which actions show for this item: task-only entries (duration, place, type, enabled,
     * checked) are hidden for events. Entries with two states get their label from the current
     * state, for example "unfix" when the time is fixed.
     */
    @Override
    public void onPrepareActionMenu(ControlsActivity activity, final Menu menu) {
        boolean isTask = curItem.isTask();
        updateItemVisibility(menu, R.id.item_edit, true);
        boolean fixedTime = curItem.isFixedTime();
        updateItemVisibility(menu, R.id.item_mod_time, fixedTime);
        int stringId = fixedTime ? R.string.unfix : R.string.set_fixed;
        TreeSelectable.updateMenuItem(menu, R.id.item_mod_fixed, true, stringId, 0);
        updateItemVisibility(menu, R.id.item_mod_duration, isTask);
        int resId = Shared.isNullOrEmpty(curItem.getPlace())?R.string.add_place:R.string.place;
        TreeSelectable.updateMenuItem(menu, R.id.item_mod_place, isTask,resId, 0);

        updateItemVisibility(menu, R.id.item_mod_type, isTask);

        updateItemVisibility(menu, R.id.item_add_task, true);
        updateItemVisibility(menu, R.id.item_add_event, true);
        stringId = curItem.isEnabled() ? R.string.set_disabled : R.string.set_enabled;
        updateMenuItem(menu, R.id.item_enabled, isTask, activity.getString(stringId));

        stringId = curItem.isRealized() ? R.string.uncheck : R.string.check;
        updateMenuItem(menu, R.id.item_checked, isTask, activity.getString(stringId));

        // Changing the date is offered only when the day holds no static successor for the item
        // and the item is not a start event.
        updateItemVisibility(menu, R.id.item_mod_date,
                !curDay.hasStaticSuccessor(curItem) && !curItem.isStartEvent());
        super.onPrepareActionMenu(activity, menu);
    }

    @Override
    public void executeMainCommand(ControlsActivity activity) {
        // The main command is shortcut '1', which opens the full item editor.
        executeShortcutAction(activity, '1');
    }

    /**
     * Shortcuts that open a dialog only return here; the change happens later in onCommandOk under
     * the same command number (108 name, 101 duration, 300 type, 105 place, 1006 start time, 119
     * date, 1003 delete). Shortcuts '4', '8' and '9' change and save the item at once.
     */
    @Override
    public void executeShortcutAction(final ControlsActivity activity, char shortCut) {
        switch (shortCut) {
            case '2':
                int stringId = curItem.isTask() ? R.string.task_name : R.string.event_name;
                // The day's existing item names go to the edit box along with the current name.
                ArrayList<String> names = curDay.getItemNames();
                BaseEditCommand.showEditBox(activity, 108, 1,
                        curItem.getName(), stringId, names, false);
                return;
            case '1':
                startModifyItemActivity(activity, curItem);
                return;
            case '5':
                HoursMinCommand.showHoursMinCounter(activity, 101, false,
                        curItem.getDuration(), 1, R.string.task_duration, false);
                return;
            case '6':
                RadioGroupCommand.showRadioSelector(activity, 300, true, curItem.getType());
                return;
            case '7':
                BaseEditCommand.showEditBox(activity, 105, 2,
                        curItem.getPlace(), R.string.place, null, false);
                return;
            case '9':
                // Toggles the realized state and saves without recomputing the day.
                curItem.setRealized(!curItem.isRealized());
                setCurItemModified(activity, 103, false, null);
                activity.finishAction(6, false);
                return;
            case '8':
                // Toggles the enabled state and saves with a day recompute.
                curItem.setEnabled(!curItem.isEnabled());
                setCurItemModified(activity, 1009, true, null);
                activity.finishAction(9, false);
                return;
            case '3':
                // The counter's default is the day's start time, or 0 for a start event.
                int defCounterTime = !curItem.isStartEvent() ? curDay.getDayStartTime() : 0;
                HoursMinCommand.showHoursMinCounter(activity, 1006, true,
                        curItem.getStartTime(), defCounterTime, R.string.start_time, false);
                return;
            case '4':
                // Toggles the fixed time: clears it if set, otherwise fixes the item at its
                // current start time, then saves with a recompute.
                if (curItem.isFixedTime())
                    curItem.clearFixedTime();
                else curItem.setFixedTime(curItem.getStartTime());
                finishModifying(activity, 116, 9, true);
                return;

            case 'a':
                DateCommand.showDateCommand(activity, 119, curDate, 0,
                        47481, R.string.new_date, false);
                break;
            case 'b':
            case 'c':
                DayActivity callDayActivity = getDayCaller(activity);
                if (callDayActivity != null) {
                    activity.clearSelection(false);
                    // 'b' passes true and 'c' passes false, matching the add-task and add-event
                    // choices; the selection is cleared first.
                    callDayActivity.newItem(curItem, shortCut == 'b');
                } else
                    activity.showRequestFailure();
                break;
            case 'D': {
                int itemString = curItem.isTask() ? R.string.task : R.string.event;
                final String text = Util.trSp(R.string.conf_del) + Util.trMin(itemString) + " " + curItem.getName();
                ConfirmCommand.showConfirm(activity, text, 1003);
            }
            break;
        }
    }

    /**
     * Persists the change to curItem under the given command number. When asked, the day is
     * recomputed first. The busy indicator is shown before DataItem.modItem runs. newItem carries
     * the extra item a command produces, such as the result of deleting.
     */
    private void setCurItemModified(ControlsActivity activity, int command,
                                    boolean doRecompute, Item newItem) {
        Debug.trace("DayActivity setCurItemModified uid %d commande %d", curItem.getUid(), command);
        if (doRecompute)
            activity.computeDay(curDay);
        activity.showSablier(true);
        DataItem.modItem(command, curItem, curDate, newItem, 0, activity);
    }

    private void finishModifying(ControlsActivity activity, int command, int nextCommand, boolean doRecompute) {
        setCurItemModified(activity, command, doRecompute, null);
        activity.finishAction(nextCommand, false);
    }

    /**
     * The editor gets the date and uid rather than the item, so it locates the item itself.
     */
    private void startModifyItemActivity(ControlsActivity activity, Item item) {
        Intent intent = new Intent(activity, ModifyItemActivity.class);
        intent.putExtra("Key date", curDate);
        intent.putExtra("Key uid", item.getUid());
        activity.startActivity(intent);
    }

    @Override
    public void onCommandOk(final ControlsActivity activity, int command, Object data) {
        switch (command) {
            case 108:
                curItem.setName((String) data);
                finishModifying(activity, command, 2, false);
                break;

            case 105:
                curItem.setPlace((String) data);
                finishModifying(activity, command, 6, false);
                break;

            case 101:
                curItem.setDuration((Integer) data);
                finishModifying(activity, command, 3, true);
                break;

            case 1006:
                int time = (Integer) data;
                // The time chosen in the start-time counter is stored as a fixed time, so setting
                // a start time also fixes it.
                curItem.setFixedTime(time);
                finishModifying(activity, command, 3, true);
                break;
            case 300:
                curItem.setType((Integer) data);
                finishModifying(activity, command, 2, false);
                break;

            case 119:
                int date = (Integer) data;
                // A new date is not applied here: it asks for confirmation under command 120, with
                // the target date and this line's uid in the bundle. Picking the same date only
                // shows a toast.
                if (date != curDate) {
                    int stringId = curItem.isTask() ? R.string.task : R.string.event;
                    String text = Util.trMin(stringId) + " " + curItem.getName();
                    final String message = activity.getString(R.string.conf_change_date, text)
                            + " " + MyDateFormat.shortStringDate(date);
                    Bundle bundle = SelectablesListActivity.getBaseWithArgs("Key date", date);
                    bundle.putInt("Key uid", this.getUid());
                    ConfirmCommand.showConfirm(activity, message, 120, bundle);
                    activity.clearSelection(false);
                } else activity.showToast(R.string.no_date_change);
                break;
            case 1003:
                // curDay.delItem runs before saving so its returned item is saved along with the
                // deletion, and the day is recomputed; the line is then removed from the display.
                setCurItemModified(activity, command, true, curDay.delItem(curItem));
                activity.finishActionDeleting(this, false);
        }
    }

    @Override
    public int compareTo(BaseControl userObject) {
        // Any other kind of control compares as smaller, so item lines sort after it; two item
        // lines are ordered by ItemUtil.compareItems within their day.
        if (!(userObject instanceof DayUserObject))
            return 1;
        DayUserObject item = (DayUserObject) userObject;
        return ItemUtil.compareItems(curDay, curItem, item.curItem);
    }

    @Override
    protected int getLayoutLine(Context context, int width, boolean isFullText) {
        return R.layout.day_item_line;
    }

    @Override
    public int getMenuId() {
        return R.menu.day_action_menu;
    }

}
