/*
 * Screen that edits a periodic item definition stored in Preferences. It works on a copy of the
 * stored definition, kept across restarts, and compares it with the stored one to detect changes.
 * OK saves the copy and cancel discards it; each sets an activity result for the caller. A stop
 * date can be added from the menu through a date command whose answer comes back in
 * processCommandOk.
 */
package symeto.dayplanning.items;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.commands.DateCommand;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.model.BaseItem;
import symeto.dayplanning.model.PeriodicItem;
import symeto.dayplanning.root.RootActivity;

public class ModifyPeriodicActivity extends BaseItemsActivity {

    private Preferences prefs;
    private PeriodicItem initialItem;
    private PeriodicItem perItem;

    @Override
    protected int getMinDayTime() {
        // Uses the default start time from Preferences, since a periodic definition belongs to no
        // day.
        return prefs.getDefaultStartTime();
    }

    @Override
    protected BaseItem getBaseItem() {
        return perItem;
    }

    @Override
    protected ArrayList<String> getExcluded() {
        // Collects the names of all stored periodic definitions.
        ArrayList<String> items = new ArrayList<String>();
        for (PeriodicItem item : Preferences.getPrefs(this).getPeriodicItems())
            items.add(item.getName());
        return items;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(perItem.isTask() ? R.string.periodic_task_def : R.string.periodic_event_def);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = Preferences.getPrefs(this);
        Intent intent = getIntent();
        int perUid = intent.getIntExtra("Uid", 0);
        // An unknown uid, including a missing extra read as 0, ends the screen with a failure
        // message.
        initialItem = prefs.getPeriodicItem(perUid);
        if (initialItem != null) {
            // After a restart the saved edited copy replaces a new copy, so edits in progress are
            // kept.
            if (savedInstanceState == null)
                perItem = initialItem.cloneItem();
            else
                perItem = (PeriodicItem) savedInstanceState.getSerializable("New item");
            startProcessing(false);
        } else {
            Debug.error("ModifyPeriodicActivity onCreate perItem null poiur perUid", perUid);
            showRequestFailure();
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("New item", perItem);
    }

    @Override
    protected void fillControls() {
        super.fillControls();
        putControl(new PeriodicityControl(perItem));
        putControl(new PeriodicDatesControl(perItem, true));
        // The stop-date control is added only when a stop date is set; otherwise the menu offers
        // to add one.
        if (perItem.hasStopDate())
            putControl(new PeriodicDatesControl(perItem, false));
    }

    @Override
    protected void updateSelectables() {}

    @Override
    protected String getItemTitle() {
        return getString(perItem.isTask() ? R.string.periodic_task_def : R.string.periodic_event_def);
    }


    @Override
    protected void populateTree() {
        super.populateTree();
        addToList(101, 10000);
    }

    @Override
    protected boolean isModified() {
        // The stored definition is the reference, so any edit on the copy counts as a change.
        return !initialItem.isClone(perItem);
    }

    @Override
    protected void cancelChanges() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void okClicked() {
        // On success the caller gets RESULT_OK; a failed save is logged with the item name and
        // reported as cancelled.
        if (prefs.savePeriodicItem(this, perItem, false))
            setResult(RESULT_OK);
        else {
            Debug.error("ModifyPeriodicActivity okClicked pb sauve item nom " + perItem.getName());
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean hasPlace = hasControl(106);
        boolean noPlace = !hasPlace;
        // The add entry shows while the place control 106 or the stop-date control 122 is missing,
        // and each sub-entry only for its missing control.
        boolean noStop = !hasControl(122);
        boolean anyProp =  noStop || noPlace;
        RootActivity.updateItemVisibility(menu, R.id.item_add, anyProp);
        if (anyProp) {
            RootActivity.updateItemVisibility(menu, R.id.item_add_place, noPlace);
            RootActivity.updateItemVisibility(menu, R.id.item_add_stop, noStop);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getNumericShortcut() == 'S')
            addStopDateField();
        return true;
    }

    private void addStopDateField() {
        // Opens date command 2 with the current stop date and the start date; its answer arrives
        // in processCommandOk.
        DateCommand.showDateCommand(this, 2, perItem.getStopDate(), perItem.getStartDate(),
                47481, R.string.stop_date, true);
    }

    @Override
    protected void processCommandOk(int cmd, Object prm, Bundle commandData) {
        // Command 2 stores the chosen stop date, refreshes the menu and adds the stop-date
        // control; other commands go to the parent.
        if (cmd == 2) {
            int stopDate = (Integer) prm;
            perItem.setStopDate(stopDate);
            invalidateOptionsMenu();
            putControl(new PeriodicDatesControl(perItem, false));
            finishAction(3, false);
        }
        else
            super.processCommandOk(cmd, prm, commandData);
    }


    @Override
    protected int getMenuId() {
        return R.menu.periodic_menu;
    }

}
