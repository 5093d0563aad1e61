/*
 * Base activity for screens that show a collapsible tree in a ListView. A TreeMngr holds the
 * visible lines, the expanded uids and the selected uid. Subclasses refill it through
 * populateTree, and the adapter from getAdapter draws it. onCreate builds the manager from the
 * saved Bundle when there is one, and onSaveInstanceState writes the same keys back. A full fill
 * rebuilds both the manager and the adapter in newPopulate; a lighter refresh rebuilds only the
 * lines and then notifies the existing adapter.
 */
package symeto.dayplanning.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ListView;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.root.RootActivity;

public abstract class TreeListActivity extends RootActivity {

    private TreeMngr mngr;
    private ListView list1;
    /**
     * True until the first fill finishes; while it is true, newPopulate asks getInitialExpanded
     * for the starting expansion.
     */
    private boolean isInitialFill;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list1= activityFrame.findViewById(R.id.listView1);
        isInitialFill= true;
        if (savedState!= null) {
            int[] expandedIniUids= savedState.getIntArray("Exp arr");
            // The value stored under this key is the selected uid, not a list position; 0 means no
            // selection.
            int selUid= savedInstanceState.getInt ("Sel pos");
            mngr= new TreeMngr(expandedIniUids, selUid);
        }
        else mngr= new TreeMngr();
    }

    @Override
    public void onSaveInstanceState (Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Sel pos", mngr.getSavedSelection());
        savedInstanceState.putIntArray("Exp arr", mngr.saveExpanded());
        Parcelable state= list1.onSaveInstanceState();
        savedInstanceState.putParcelable("List state", state);
    }

    /**
     * Subclasses override this to supply another adapter; a new one is created on every
     * newPopulate.
     */
    protected TreeAdapterInterface getAdapter (TreeMngr managr) {
        return new SimpleTextAdapter (list1, managr);
    }

    protected ListView getList() { return list1; }

    /**
     * With saved state, the manager already holds the restored expansion and selection, so reset
     * is skipped and the ListView scroll state is put back after the adapter is set.
     */
    private void initialFillList() {
        if (savedState== null) {
            newPopulate (true, false);
        }
        else {
            newPopulate (false, true);
            Parcelable state= savedState.getParcelable("List state");
            if (state!= null) {
                list1.onRestoreInstanceState(state);
            }
        }
        isInitialFill= false;
    }

    protected void fillNewList() {
        if (isInitialFill) {
            initialFillList();
        }
        else newPopulate (false, false);
    }

    protected void fillListWithNewData() {
        isInitialFill= true;
        newPopulate (true, false);
        isInitialFill= false;
    }

    /**
     * hardClean empties expansion and selection before the lines are added again, and
     * restoredState skips reset entirely. The adapter is built after populateTree so that it sees
     * the complete line list.
     */
    private void newPopulate (boolean hardClean, boolean restoredState) {
        if (!restoredState) {
            int[] initialExp= isInitialFill
                    ? getInitialExpanded()
                    : null;
            if (hardClean) clearSelection(false);
            mngr.reset (hardClean, initialExp);
        }
        populateTree();
        treeAdapter= getAdapter (mngr);
        list1.setAdapter (treeAdapter);
    }

    /**
     * Keeps the current adapter: expansion is pruned to lines still present, expandedUids are
     * added, and the lines are rebuilt in place.
     */
    private void repopulateList (int[] expandedUids) {
        mngr.reset (false, expandedUids);
        populateTree();
    }

    public void clearSelection (boolean inEditScreen) {
        mngr.clearSelection();
        Debug.trace ("TreeListActivity clearSelection");
    }

    /**
     * Null until newPopulate runs, so replaceList, refreshLines and setNewLineHeight need a fill
     * first.
     */
    private TreeAdapterInterface treeAdapter= null;

    /**
     * sameData keeps the adapter and the expansion; otherwise the list is rebuilt like a first
     * fill, with the initial expansion and no selection.
     */
    protected void resetPanel (boolean sameData) {
        if (isInitialFill)
            initialFillList();
        else {
            if (sameData) replaceList();
            else fillListWithNewData();
        }
    }

    protected void replaceList() {
        repopulateList(null);
        treeAdapter.notifyChange();
    }

    public void replaceListExpanding (int uid) {
        repopulateList(new int[]{uid});
        treeAdapter.notifyChange();
    }

    /**
     * Collapsing removes the uid before replaceList; otherwise the pruning in reset would keep it
     * expanded.
     */
    public void replaceListInvertingExpansion (int uid) {
        if (isExpanded(uid)) {
            mngr.clearUidExpanded(uid);
            replaceList();
        }
        else replaceListExpanding(uid);
    }

    public void refreshLines() {
        treeAdapter.notifyChange();
    }

    public boolean isExpanded (int uid) {
        return (mngr.isUidExpanded (uid));
    }

    protected void addObject (TreeBase object) {
        if (object!= null) mngr.add (object);
    }

    protected TreeMngr getMngr () {
        return mngr;
    }

    protected void enableList (boolean enabled) {
        list1.setEnabled(enabled);
    }

    public void setNewLineHeight() {
        treeAdapter.setLineHeight();
    }

    protected abstract void populateTree ();
    /**
     * Subclasses may return uids to expand on a first fill; null adds none.
     */
    protected int[] getInitialExpanded() { return null; }

}
