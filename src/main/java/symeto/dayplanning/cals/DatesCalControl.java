/*
 * Shows one stored calendar entry of the annual, ranked-day or Easter kind as a row of the
 * preferences screen, and lets the user delete it, change its day or change its label. A shortcut
 * action opens a dialog whose request code comes back to onCommandOk. That method builds a
 * replacement item, checks it against the other entries through the activity's UpdateCalsMngr, and
 * writes it into the same slot through replaceCal. The slot is fixed by calIndex, so the row and
 * the manager's list must stay aligned; a deletion stores null there instead of removing the slot.
 */
package symeto.dayplanning.cals;

import android.content.Context;
import android.view.Menu;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.TreeSelectable;
import symeto.dayplanning.central.BaseControl;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.central.PreferencesActivity;
import symeto.dayplanning.commands.AnnualCommand;
import symeto.dayplanning.commands.BaseEditCommand;
import symeto.dayplanning.commands.ConfirmCommand;
import symeto.dayplanning.commands.EasterDayCommand;
import symeto.dayplanning.commands.RankedDayCommand;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.UidBase;

// Un element de calendrier à montrer dans l'écran de préférence
public class DatesCalControl extends BaseControl {
    /**
     * Swapped for the new item after each successful edit, and set to null after a deletion.
     */
    private CalendarItem cal;
    /**
     * Position of this entry in the UpdateCalsMngr list, passed unchanged to replaceItem.
     */
    private final int calIndex;

    public DatesCalControl(CalendarItem cal, int calIndex) {
        // The uid is built from the item kind and the list position.
        super(false, getUid(cal, calIndex), 0);
        this.cal = cal;
        this.calIndex = calIndex;
    }

    private static int getUid(CalendarItem calendarItem, int calIndex) {
        return UidBase.getCalItemUid(calendarItem.getItemType(), calIndex);
    }

    /**
     * Works only when the activity is a PreferencesActivity; otherwise it logs and returns null,
     * and every caller turns null into finishError.
     */
    private UpdateCalsMngr getUpdateMngr(ControlsActivity activity) {
        try {
            final PreferencesActivity prefAct = (PreferencesActivity)activity;
            return prefAct.getUpdateCalsMngr();
        }
        catch (ClassCastException e) {
            Debug.error("DatesCalControl getUpdateMngr ClasCastException " + e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    protected CharSequence getText(Context ctx, boolean expanded) {
        // The text comes from the command class matching the item kind; an item of none of the
        // three kinds shows no text.
        final int itemType = cal.getItemType();

        if (CalendarItem.isAnnualDayItem(itemType))
            return AnnualCommand.getCalItemText(cal);

        if (CalendarItem.isRankedDayItem(itemType))
            return RankedDayCommand.getCalItemText(cal);

        if (CalendarItem.isEasterDayItem(itemType))
            return EasterDayCommand.getCalItemText(cal);

        return null;
    }

    @Override
    public void onPrepareActionMenu(ControlsActivity activity, Menu menu) {
        super.onPrepareActionMenu(activity, menu);

        setupFirstItem(menu, R.string.day, 0);
        TreeSelectable.updateMenuItem(menu, R.id.item_modify_count, true, R.string.label, 0);
    }

    @Override
    public void executeShortcutAction(ControlsActivity activity, char c) {
        final int itemType = cal.getItemType();

        // 'D' deletes, 'F' opens the counter dialog for the item kind with request code 1001, 1002
        // or 1003, and 'M' opens the label editor with 1004; any other character does nothing.
        switch (c) {
            case 'D':
                replaceCal(activity, null); // supprimer du calendrier
                break;
            case 'F':
                if (CalendarItem.isAnnualDayItem(itemType))
                    AnnualCommand.showAnnualDayCounter(activity, 1001, cal, false);
                else if (CalendarItem.isRankedDayItem(itemType))
                    RankedDayCommand.showRankedDayCounter(activity, 1002, cal, false);
                else if (CalendarItem.isEasterDayItem(itemType))
                    EasterDayCommand.showEasterDayCounter(activity, 1003, cal, false);
                else
                    finishError(activity);

                break;

            case 'M':
                BaseEditCommand.showEditBox(activity, 1004, 2, cal.getLabel(), R.string.label, null, false);
                break;
        }
    }

    @Override
    public void onCommandOk(ControlsActivity activity, int requestCode, Object value) {
        // This local shadows the field: this.cal is still the old item, cal is the candidate
        // replacement.
        CalendarItem cal = null;
        switch (requestCode) {
            case 1001:
                cal = AnnualCommand.createNewCal(this.cal, (Integer) value);
                break;
            case 1002:
                cal = RankedDayCommand.createNewCal(this.cal, (Integer) value);
                break;
            case 1003:
                cal = EasterDayCommand.createNewCal(this.cal, (Integer) value);
                break;
            case 1004:
                cal = this.cal.newItemWithLabel((String)value);
                break;
        }

        // 1005 is the confirmation shown after a rejected duplicate, so closing it only ends the
        // action and changes nothing.
        if (requestCode == 1005) // duplicate entry rejected
            activity.finishAction(0, false);
        else {
            UpdateCalsMngr mngr = getUpdateMngr(activity);

            // cal stays null for an unknown request code or when the dialog value gives no item.
            if (cal == null || mngr == null)
                finishError(activity);

            else if (cal.getKey() != this.cal.getKey() && mngr.checkDuplicate(cal)) {
                // Reached only when the new key differs from the old one, so an edit that keeps
                // the same key is never flagged as a duplicate of this entry itself; the old item
                // stays in place.
                ConfirmCommand.showConfirm(activity, activity.getString(R.string.duplicate_day), 1005);
                activity.finishAction(0, false);
            } else
                //  remplacer le calendrier
                this.replaceCal(activity, cal);
        }

        // Runs on every path, after the row has been replaced, deleted or left as is.
        super.onCommandOk(activity, requestCode, value);
    }

    private void finishError(ControlsActivity activity) {
        Debug.error("DatesCalCommand finishError");
        activity.showRequestFailure();
        activity.finishAction(0, false);
    }

    private void replaceCal(ControlsActivity activity, CalendarItem calendarItem) {
        UpdateCalsMngr mngr = getUpdateMngr(activity);
        // A null calendarItem means deletion: the slot is set to null so the indexes held by the
        // other rows stay valid.
        if (mngr == null || ! mngr.replaceItem(calIndex, calendarItem))
            finishError(activity);
        else {
            this.cal = calendarItem;
            if (calendarItem == null)
                activity.finishActionDeleting(this, false); // effacer de la liste
            else
                activity.finishAction(3, false); // remplacer dans la liste
        }
    }

    @Override
    public int compareTo(BaseControl another) {
        if (!(another instanceof DatesCalControl)) return -1;
        final DatesCalControl actual = (DatesCalControl) another;
        // Rows are ordered by item key; against any other kind of control this one always reports
        // itself as smaller.
        return this.cal.getKey() - actual.cal.getKey();
    }
}
