/*
 * Screen that edits one item of a given day, found by the date and uid passed in the intent. If
 * the day is not loaded yet, it waits for onDayCreated; setupDay then snapshots the item, or
 * reapplies the saved edits, and builds the controls. Edits change the day's item directly and the
 * day is recomputed. OK sends both the snapshot and the edited item to DataItem with the old and
 * new chain neighbours, and cancel restores the snapshot before recomputing.
 */
package symeto.dayplanning.items;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.TreeBaseTitle;
import symeto.dayplanning.central.BaseControl;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.UidBase;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.database.DataItem;
import symeto.dayplanning.graphs.DependencesActivity;
import symeto.dayplanning.graphs.GanttActivity;
import symeto.dayplanning.model.BaseItem;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.root.RootActivity;

public class ModifyItemActivity extends BaseItemsActivity {
    /**
     * Copy of the item taken on first load; isModified, cancelChanges and okClicked compare
     * against it. It survives restarts through the saved state.
     */
    private Item initialItem;
    /**
     * Uid of the item chained after this one when the snapshot was taken, 0 if none.
     */
    private int initialNextUid;
    private Day myDay;
    private Item curItem;
    private int myDate;
    private int myUid;

    @Override
    protected int getMinDayTime() {
        // Needs myDay, which is set only once setupDay has run.
        return myDay.getDayStartTime();
    }

    @Override
    protected BaseItem getBaseItem() {
        return curItem;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        if (curItem != null)
            return getString(curItem.isTask() ? R.string.task : R.string.event);
        else
            return null;
    }

    @Override
    protected String getActionBarSubTitle() {
        return MyDateFormat.fullShortStringDate(myDate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives 0 for the date or uid; a uid found in no item ends the screen in
        // setupDay.
        myDate = intent.getIntExtra("Key date", 0);
        myUid = intent.getIntExtra("Key uid", 0);
        // Only a fresh start leaves the snapshot empty, so setupDay takes a new one; after a
        // restart the saved snapshot is kept so the original values are not lost.
        if (savedInstanceState == null) {
            initialItem = null;
            initialNextUid = 0;
        }
        else {
            initialItem = (Item) savedInstanceState.getSerializable("Init item");
            initialNextUid = savedInstanceState.getInt("Next in uid");
        }
        setCurrentDay();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("Init item", initialItem);
        savedInstanceState.putInt("Next in uid", initialNextUid);
        // Saves the edited state so setupDay can put it back onto the day's item after a restart.
        savedInstanceState.putSerializable("Cur item", curItem);
    }

    private void setCurrentDay() {
        Day day = Model.getDay(myDate, this);
        // A null day means it is still being built; showSablier(true) is called and setup waits
        // for onDayCreated.
        if (day == null) {
            showSablier(true);
        }
        else {
            setupDay(day);
        }
    }

    @Override
    public void onDayCreated(Day day) {
        setupDay(day);
        // A day built after the screen opened is computed once before the parent gets the
        // callback.
        computeDay(myDay);
        super.onDayCreated(day);
    }

    /**
     * Takes the item from the day, then either snapshots it or restores the saved edits into it;
     * the snapshot must exist before any edit, because cancel and OK rely on it.
     */
    private void setupDay(Day day) {
        myDay = day;
        curItem = myDay.getItem(myUid);
        if (curItem != null) {
            if (initialItem == null) {
                initialItem = curItem.cloneItem();
                BaseItem nextInChain = myDay.getNextInChain(myUid);
                if (nextInChain != null)
                    initialNextUid = nextInChain.getUid();
            }
            else {
                // Reached only when a snapshot came from saved state, so savedState holds the "Cur
                // item" written in onSaveInstanceState.
                Item savedItem = (Item) savedState.getSerializable("Cur item");
                curItem.restoreItem(savedItem);
            }
            invalidateOptionsMenu();
            startProcessing(false);
        }
        else {

            Debug.error("ModifyItemActivity setupDay item null pour myUid", myUid);
            showRequestFailure();
            finish();
        }
    }

    @Override
    protected ArrayList<String> getExcluded() {
        // Passes the names of all items of the day.
        return myDay.getItemNames();
    }

    @Override
    protected void fillControls() {
        // Controls get uid ranges that populateTree later reads: up to 10000 for properties, 10000
        // to 20000 for explicit links and 20000 to 30000 for items that can be linked.
        super.fillControls();
        putControl(new ItemMiscControls.ItemStatus(curItem));

        // The description control is passed with a flag saying whether the description is
        // non-empty.
        putControlChecking(new ItemTextsControl.DescriptionControl(curItem), !Shared.isNullOrEmpty(curItem.getDescription()));

        if (curItem.isTask())
            putControl(new TaskTextsControl.Margins(curItem));

        // The start event gets no chaining, link or selectable controls.
        if (!curItem.isStartEvent()) {
            if (curItem.hasChainLink()) {
                Debug.trace("ModifyItemActivity fillControls chainé à", curItem.getChainedUid());
                Item linkItem = myDay.getItem(curItem.getChainedUid());
                if (linkItem != null)
                    putControl(new ItemLinksControls.ItemChaining(curItem, linkItem));
                else
                    Debug.error("ModifyItemActivity fillControls item chaîné null linkUid", curItem.getChainedUid());
            }

            {
                ArrayList<Integer> explicitLinks = curItem.getExplicitLinks();
                if (explicitLinks != null) {
                    for (Integer linkId : explicitLinks) {
                        // The stored link id is turned into the uid of the linked item before
                        // lookup; links to missing items are skipped.
                        int linkUid = Item.getUidForlink(linkId);
                        Item groupItem = myDay.getItem(linkUid);
                        if (groupItem != null)
                            putControl(new ItemLinksControls.ItemLink(curItem, groupItem));
                        else {
                            Debug.error("ModifyItemActivity fillControls item null pour linkUid", linkUid);
                        }
                    }
                }
            }

            updateSelectables();
        }
    }

    /**
     * Keeps the 20000 to 30000 range in step with the items that can be linked now, without
     * rebuilding controls that stay.
     */
    @Override
    protected void updateSelectables() {

        TreeSet<Integer> oldIds = new TreeSet<Integer>(sortedKeySet(20000, 30000));
        ArrayList<Item> selectables = myDay.getSelectablesForNewLinks(curItem);
        // A null list removes every selectable control.
        if (selectables == null)
            for (int id : oldIds) {
                removeControl(id);
            }
        else {
            TreeSet<Integer> newIds = new TreeSet<Integer>();
            for (Item item : selectables) {
                int newUid = UidBase.getSelecUid(item.getUid());
                newIds.add(newUid);
            }
            // Removes controls whose item is no longer selectable, then adds only the missing
            // ones, so existing controls keep their state.
            for (int id : oldIds) {
                if (!newIds.contains(id))
                    removeControl(id);
            }
            for (Item item : selectables) {
                int newUid = UidBase.getSelecUid(item.getUid());
                if (!hasControl(newUid))
                    putControl(new ItemLinksControls.ItemSelectable(curItem, item));
            }
        }
    }

    @Override
    protected boolean isModified() {
        // False until an item is loaded; afterwards any difference from the snapshot counts as a
        // change.
        return curItem != null && !curItem.isClone(initialItem);
    }

    @Override
    protected String getItemTitle() {
        String ret = getString(curItem.isTask() ? R.string.task : R.string.event);
        if (curItem.isPeriodicInstance())
            ret = ret + " - " + getString(R.string.periodic_instance);
        // For a task, only the first matching state is added: disabled over erroneous, erroneous
        // over critical.
        if (curItem.isTask())
            if (!curItem.isEnabled())
                ret = ret + " (" + Util.trMin(R.string.disabled) + ")";
            else if (curItem.isErroneous())
                ret = ret + " (" + getString(R.string.erroneous_task) + ")";
            else if (curItem.isCritical())
                ret = ret + " (" + getString(R.string.critical) + ")";
        return ret;
    }

    @Override
    protected void populateTree() {
        super.populateTree();
        // Control 109 is left out of the tree unless the item is an enabled task; -1 matches no
        // uid in the range read here.
        int uidRelax = curItem.isEnabledTask() ? -1 : 109;

        for (BaseControl ic : sortedValuesSet(101, 10000))
            if (ic != null && ic.getUid() != uidRelax)
                addObject(ic);

        // Each link group gets a title row with its count and appears only when it has at least
        // one control.
        Collection<BaseControl> collec = sortedValuesSet(10000, 20000);
        if (!collec.isEmpty()) {
            addObject(new TreeBaseTitle(10000, 0, R.string.expl_links, Integer.toString(collec.size())));
            for (BaseControl ic : collec)
                if (ic != null)
                    addObject(ic);
        }

        collec = sortedValuesSet(20000, 30000);
        if (!collec.isEmpty()) {
            addObject(new TreeBaseTitle(20000, 0, R.string.selectables, Integer.toString(collec.size())));
            for (BaseControl ic : collec) {
                if (ic != null)
                    addObject(ic);
            }
        }

    }



    @Override
    protected void compute() {
        computeDay(myDay);
    }

    /**
     * Restores the item and computes the day again, so the other items get back their times.
     */
    @Override
    protected void cancelChanges() {
        curItem.restoreItem(initialItem);
        compute();
        finish();
    }

    @Override
    protected void okClicked() {
        // The current chain neighbour comes from the day, which the edits and recomputation may
        // have changed.
        Item nextInChain = myDay.getNextInChain(myUid);
        int newNextUid = nextInChain == null ? 0 : nextInChain.getUid();

        // An unchanged neighbour sets both uids to 0, so the update sees no chain change; for
        // example, initial 12 and new 12 both become 0.
        if (newNextUid != 0 && newNextUid == initialNextUid) {
            initialNextUid = 0;
            newNextUid = 0;
        }
        // The chain link values belong to the neighbours themselves and are sent so the stored
        // data can be updated for the old and new neighbour.
        int newChainLink = newNextUid == 0 ? 0 : nextInChain.getChainLink();
        int initialChainLink = 0;
        if (initialNextUid != 0) {
            Item initialNextItem = myDay.getItem(initialNextUid);
            if (initialNextItem != null)
                initialChainLink = initialNextItem.getChainLink();
            else
                Debug.error("SeqModifyItemActivityNew onModifyClicked initialNextItem null pour initialNextUid", initialNextUid);
        }

        showSablier(true);
        // A periodic instance still on its defaults is saved through modItem; every other item
        // goes through updateItem with the snapshot, the edited item and both chain neighbours.
        if (curItem.isPeriodicInstance() && curItem.isPerItemDefaults(this)) {
            Debug.trace("ModifyItemActivity okClicked perItemDefault true uid", curItem.getUid());
            DataItem.modItem(1003, curItem, myDate, null, 0, this);
        } else
            DataItem.updateItem(1023, myDate, initialItem, curItem, this.initialNextUid, initialChainLink,
                    newNextUid, newChainLink, this);
        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu state needs the loaded day and item, so nothing is changed before setupDay.
        if (myDay != null) {
            // The add-place and add-description entries show only while controls 106 and 107 are
            // absent, and the add submenu shows only if one of them is.
            boolean hasPlace = hasControl(106);
            boolean noPlace = !hasPlace;
            boolean hasDesc = hasControl(107);
            boolean noDesc = !hasDesc;
            boolean anyProp = noPlace || noDesc;
            RootActivity.updateItemVisibility(menu, R.id.item_add, anyProp);
            if (anyProp) {
                RootActivity.updateItemVisibility(menu, R.id.item_add_place, noPlace);
                RootActivity.updateItemVisibility(menu, R.id.item_add_desc, noDesc);
            }
            // Reset to defaults is offered only for a periodic instance that is not already on its
            // defaults.
            RootActivity.updateItemVisibility(menu, R.id.item_reset_defaults, !curItem.isPeriodicInstance() ? false : !curItem.isPerItemDefaults(this));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Menu entries are told apart by their numeric shortcut character; any other entry is left
        // to the parent's handling above.
        switch (item.getNumericShortcut()) {
            case 'C':
                addNewTextField(false);
                break;
            case 'D':
                startDatedActivity(DependencesActivity.class);
                break;
            case 'G':
                startDatedActivity(GanttActivity.class);
                break;
            case 'R':
                resetToDefaults();
                break;
        }
        return true;
    }

    private void startDatedActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // The target screen gets only this day's date under the "Date" key.
        intent.putExtra("Date", myDate);
        startActivity(intent);
    }

    private void resetToDefaults() {
        // On failure a request failure is shown; in both cases the menu is refreshed, since the
        // reset entry depends on the defaults.
        if (curItem.resetToDefaults(this))
            finishAction(3, true);
        else
            showRequestFailure();
        invalidateOptionsMenu();
    }


    @Override
    protected int getMenuId() {
        return R.menu.modify_item_menu;
    }

}
