/*
 * Shows one day: its items in sorted order and its notes as controls, with the day label, a worked
 * or rest icon and a header background. curDate selects the day. On resume setCurrentDay asks
 * Model.getDay; when that returns null the hourglass shows and onDayCreated resumes the work once
 * the day arrives. Menu commands switch the worked state, set or reset the label, clear the day,
 * create an item chained to the last one, return to the week or month, or open the Gantt or
 * dependency screens. Changes are saved through DataDay or DataItem. Command 120 moves the
 * selected item to another date and then shows that date.
 */
package symeto.dayplanning.datecoded;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.central.BaseControl;
import symeto.dayplanning.central.SingleEditControl;
import symeto.dayplanning.commands.BaseEditCommand;
import symeto.dayplanning.commands.NewItemCommand;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.database.DataDay;
import symeto.dayplanning.database.DataItem;
import symeto.dayplanning.graphs.DependencesActivity;
import symeto.dayplanning.graphs.GanttActivity;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.model.Note;
import symeto.dayplanning.model.Notes;
import symeto.dayplanning.model.Week;
import symeto.dayplanning.root.RootActivity;

public class DayActivity extends DateCodedActivity {

    private Day curDay;
    /**
     * -1 on a fresh start, so the first resetDayPanel passes false to startProcessing; after a
     * restore it equals curDate, so it passes true.
     */
    private int oldDate;
    private int curDate;
    /**
     * Set by command 120 and read by processChangeDate to find the control of the item being
     * moved.
     */
    private int oldControlUid;
    private int curMonthCode;
    private ImageView imageViewRest;

    @Override
    Day getSelectedDay() {
        return curDay;
    }

    @Override
    public Notes getNotes(int dateCode) {
        // The date code is ignored: the shown day is itself the Notes object.
        return curDay;
    }

    @Override
    int getDateCode() {
        return curDate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_day;
    }

    @Override
    protected int getMenuId() {
        return R.menu.day_menu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageViewRest = findViewById(R.id.imageButton_rest);
        imageViewRest.setVisibility(View.VISIBLE);
        curDay = null;
        // A fresh launch takes the date from the "Date" extra; a restore takes the date saved by
        // onSaveInstanceState.
        if(savedInstanceState == null) {
            Intent intent = getIntent();
            curDate = intent.getIntExtra("Date", 0);
            oldDate = -1;
        } else {
            curDate = savedInstanceState.getInt("Date", 0);
            oldDate = curDate;
        }
        curMonthCode = CalUtil.getMonthCode(curDate);
        loadAdsWithConsent(false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Date", curDate);
    }

    @Override
    public void onResume() {
        super.onResume();
        setCurrentDay();
    }

    // début privées
    private void setCurrentDay() {
        Debug.trace("DayActivity setCurrentDay curDate", curDate);
        setDateTitle();
        curMonthCode = CalUtil.getMonthCode(curDate);
        // A null result means the day is not ready yet; onDayCreated continues once it is.
        curDay = Model.getDay(curDate, this);
        if(curDay != null) {
            resetDayPanel();
        } else {
            showSablier(true);
        }
    }

    @Override
    public void onDayCreated(Day day) {
        super.onDayCreated(day);
        // A day for the shown date fills the panel. Any other date comes from changeCuritemDate,
        // whose target day was not ready, so the pending move goes on.
        if(day.getDate() == curDate) {
            curDay = day;
            computeDay(day);
            resetDayPanel();
        } else { // processChangeDate
            processChangeDate(day);
        }
    }

    private void resetDayPanel() {
        // True only when the date has not changed since the last reset, as after a restore.
        startProcessing(oldDate == curDate);
        oldDate = curDate;
    }

    @Override
    protected void fillControls() {
        clearMapControls();
        ArrayList<Item> items = curDay.getSortedItems();
        for (Item item : items) {
            DayUserObject dayUserObject = new DayUserObject(curDay, item);
            putControl(dayUserObject, false);
        }
        ArrayList<Note> notes = curDay.getNotes();
        if (notes != null && !notes.isEmpty()) {
            for (Note note : notes) {
                SingleEditControl.NoteControl noteControl = new SingleEditControl.NoteControl(curDate, note);
                putControl(noteControl, true);
            }
        }
    }

    private void setDateTitle() {
        String text = MyDateFormat.fullShortStringDate(curDate);
        textViewDate.setText(text);
    }

    @Override
    public void setPanelTitle() {
        String text = curDay.getLabel();
        imageViewRest.setImageResource(curDay.isWorked() ? R.mipmap.cle_grise : R.mipmap.cocotier);
        textViewLabel.setText(text);
        if (!curDay.isWorked()) {
            header.setBackgroundResource(Shared.getBackResource(6));
        } else {
            header.setBackgroundResource(R.drawable.thin_border);
        }
    }

    @Override
    protected void populateTree() {
        // Controls in the range 1 to 2000 are added in sorted order, then those from 2000 to
        // 200000000. This puts item controls before note lines, whose uids from getNoteLineUid
        // start at 100000000.
        for (BaseControl dayUserObject : sortedValuesSet(1, 2000)) {
            addObject(dayUserObject);
        }
        for (BaseControl noteLine : valuesSet(2000, 200000000)) {
            addObject(noteLine);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!super.onPrepareOptionsMenu(menu)) {
            return false;
        }

        if (curDay != null) {
            // The menu offers the opposite state: a worked day shows "rest" with the palm icon, a
            // rest day shows "worked" with the key icon.
            RootActivity.updateMenuItem(menu, R.id.item_worked, true, curDay.isWorked() ? R.string.rest : R.string.worked, curDay.isWorked() ? R.mipmap.cocotier : R.mipmap.cle_grise);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        char ch = item.getNumericShortcut();
        // The options that read the day wait until it is loaded.
        if (curDay == null && "134567".indexOf(ch) >= 0)
            return true;
        Item lastItem;
        switch (ch) {
            case 'C':
                // Confirmation command 104 comes back through onDialogOk, which calls clearDay.
                showConfirm(Util.trSp(R.string.conf_clear_day) + MyDateFormat.fullShortStringDate(curDate), 104);
                break;
            case 'W':
                // Week and month both close this screen through finishEditing, returning the week
                // key or the month code with result 13.
                finishEditing(Week.getKey(curDate));
                break;
            case 'M':
                finishEditing(curMonthCode);
                break;
            case 'G':
                startDatedActivity(GanttActivity.class);
                break;
            case 'D':
                startDatedActivity(DependencesActivity.class);
                break;

            case '1' :
                curDay.setWorkedState(this, !curDay.isWorked());
                updateDayFlags();
                break;

            case '3' :
                curDay.setDefaultLabel(this);
                updateDayFlags();
                break;

            case '4' :
                curDay.setDefaultWorked(this);
                updateDayFlags();
                break;

            case '5' :
                BaseEditCommand.showEditBox(this, 102, 2, curDay.getLabel(), R.string.day_label, null, true);
                break;
            case '6' :
            case '7' :
                // '6' creates the new item after the last item and '7' before it; with no items a
                // failure is shown.
                lastItem = curDay.getLastItem();
                if (lastItem != null) {
                    newItem(lastItem, ch == '6');
                } else {
                    showRequestFailure();
                }
                break;

        }
        return true;
    }

    void newItem(Item curItem, boolean after) {
        // The new item is chained to curItem's uid and starts at curItem's active end time.
        // Command 1022 brings it back to processNewItem through the "Key item" bundle entry, with
        // the chosen name as param.
        Item item = curDay.createDefaultItem(this, after);
        item.setChainLink(curItem.getUid(), 0);
        item.setStartTime(curItem.getActiveEndTime());
        NewItemCommand.showCommand(this, 1022, item, curItem, curDay.getItemNames());
    }

    @Override
    protected void processCommandOk(int command, Object param, Bundle bundle) {
        switch (command) {
            case 102: // libellé du jour
                updateLabel((String) param);
                break;
            case 1022:
                processNewItem((Item) bundle.getSerializable("Key item"), (String) param);
                break;
            case 120:
                int newDate = bundle.getInt("Key date");
                oldControlUid = bundle.getInt("Key uid"); // toucher à control uid sert à indiquer qu'on déplace l'item
                changeCuritemDate(newDate);
                break;


            default:
                super.processCommandOk(command, param, bundle);
        }
    }

// début privées

    private void processNewItem(Item newItem, String newName) {
        // A null item in the bundle shows a failure and ends the action with code 0.
        if (newItem != null) {
            newItem.setName(newName);
            curDay.addNewItem(newItem);
            updateBase(newItem);
            finishActionRefillingSelecting(true, newItem.getUid(), 0);
        } else {
            showRequestFailure("DayActivity processNewItem null");
            finishAction(0, false);
        }
    }

    private void updateBase(Item newItem) {
        int newUid = newItem.getUid();
        // The item that follows the new one in the chain has its uid and chain link passed to
        // DataItem.updateItem; both are 0 when no item follows.
        Item nextItem = curDay.getNextInChain(newUid);
        int nextItemUid = nextItem == null ? 0 : nextItem.getUid();
        int nextChainLink = nextItemUid == 0 ? 0 : nextItem.getChainLink();
        showSablier(true);
        DataItem.updateItem(1022, curDate, null, newItem, 0, 0, nextItemUid, nextChainLink, this);
    }

    private void updateDayFlags() {
        setPanelTitle();
        invalidateOptionsMenu();
        // Refreshes the title and menu, then saves without recomputing, under command 103.
        setDayModified(curDay, false, 103);
    }

    private void setDayModified(Day day, boolean compute, int cmdId) {
        Debug.trace("DayMonthActivity setdayModified command %d", cmdId);
        if (compute) {
            computeDay(day);
        }
        showSablier(true);
        DataDay.updateDay(day, cmdId, null, this);
    }

    @Override
    public void onDialogOk(int command, Object someObject) {
        if (curDay != null) {
            // Command 104 is acted on only when a day is loaded; the base handler runs in every
            // case.
            if (command == 104) {
                clearDay();
            }
        }
        super.onDialogOk(command, someObject);
    }

    private void updateLabel(String newLabel) {

        // An unchanged label saves nothing and does not call finishAction.
        if (!Shared.equals(newLabel, curDay.getLabel())) {
            curDay.setLabel(newLabel);
            setDayModified(curDay, false, 102);
            setPanelTitle();
            finishAction(3, false);
        }
    }

    private void clearDay() {
        // setDayModified is called with compute true, so computeDay runs again before the save;
        // refillReplace then rebuilds the controls.
        curDay.clearDay(this);
        computeDay(curDay);
        setDayModified(curDay, true, 104);
        setPanelTitle();
        refillReplace();
    }

    @Override
    public void horizontalMove(boolean moveRight) {
        super.horizontalMove(moveRight);
        // A move right goes to the previous date code and a move left to the next one.
        curDate += moveRight ? -1 : +1;
        // Reloads through Model.getDay, so the new date may only appear after onDayCreated.
        setCurrentDay();
    }

    private void startDatedActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("Date",curDate);
        startActivity(intent);
    }

    private void changeCuritemDate(int newDate) {
        callUpdateControlsEnabling(true);
        // A null day means the target is still loading; onDayCreated then calls processChangeDate
        // because its date differs from curDate.
        if (newDate != curDate) {
            Day newDay = Model.getDay(newDate, this);
            if (newDay != null) {
                processChangeDate(newDay);
            }
        } else {
            Debug.error("DayActivity changeCurItemDate sans modif de la date : ", curDate);
        }
    }

    private void processChangeDate(Day newDay) {
        Debug.trace("DayActivity processChangeDate newDate %d oldControlUid %d ", newDay.getDate(), oldControlUid);
        DayUserObject dayUser = (DayUserObject) getControl(oldControlUid);
        if (dayUser != null) {
            Item oldItem = dayUser.getCurItem();
            int oldItemUid = oldItem.getUid(); // utilisé dans modItemDate()
            int savedFixedTime = oldItem.getStartTime();
            Item modItem;

            // A plain item leaves the current day with its explicit links and chain link cleared,
            // keeps its former start time as a fixed time, and joins the new day. A periodic
            // instance stays in the current day but is disabled. A link-free clone, with checked
            // state 7 cleared and fixed at the old start time, goes to the new day instead.
            if (!oldItem.isPeriodicInstance()) {
                oldItem.deleteAllExplicitLinks();
                modItem = curDay.delItem(oldItem);
                oldItem.clearChainLink();
                oldItem.setFixedTime(savedFixedTime);
                newDay.addItemCheckingNameAndUid(oldItem);
            } else {
                modItem = oldItem.cloneItemWithoutLinks();
                oldItem.setEnabled(false);
                modItem.clearChecked(7);
                modItem.setFixedTime(oldItem.getStartTime());
                newDay.addItemCheckingNameAndUid(modItem);
            }

            computeDay(curDay);
            computeDay(newDay);
            // Both days are recomputed before DataItem.modItemDate gets the old item, the old
            // date, the moved item, the new date and the uid read before the move.
            DataItem.modItemDate(oldItem, curDate, modItem, newDay.getDate(), oldItemUid, this);

            // The display then switches to the target date and reloads it.
            curDate = newDay.getDate();
            setCurrentDay();
        } else {
            Debug.error(("DayActivity processChangeDay object null oldControlUid"), oldControlUid);
        }
    }
}
