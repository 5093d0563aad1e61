/*
 * Holds the lines of a collapsible tree in display order, the set of expanded uids and the
 * selected uid, and answers position and uid lookups. A caller resets it and then adds every
 * object in tree order. add skips the children of collapsed level-1 parents, so only visible lines
 * are stored. The selection survives resets as a uid and is resolved back to an object lazily by
 * getSelectedObject.
 */
package symeto.dayplanning.adapters;

import java.util.ArrayList;
import java.util.TreeSet;

import symeto.dayplanning.common.Debug;

public class TreeMngr {
    /**
     * A sorted set, so a uid added twice is stored once.
     */
    private SortedIntList expanded;
    private final ArrayList<TreeBase> treeList= new ArrayList<>();
    private TreeBase selectedObject;
    /**
     * The selected uid, or 0 when none; uids of 0 or less are never treated as selected.
     */
    private int savedselectedUid;

    private static class SortedIntList extends TreeSet<Integer> {
        SortedIntList() {
            super();
        }

        SortedIntList(int[] initialArr) {
            super();
            for (int i : initialArr) {
                add(i);
            }
        }
    }

    private static class IntList extends ArrayList<Integer> {
       int[] toIntArray() {
           int num= this.size();
           int[] ret =new int[num];
           for(int i= 0; i< num; i++) {
               ret[i]= get(i);
           }
           return ret;
       }
    }

    TreeMngr () {
        expanded= new SortedIntList();
        savedselectedUid = 0;
    }

    TreeMngr (int[] initialExpandedUids, int initialSelectedUid) {
        if (initialExpandedUids!= null) expanded= new SortedIntList(initialExpandedUids);
        else expanded= new SortedIntList();
        savedselectedUid = initialSelectedUid;
    }

    /**
     * Order matters: the else branch reads treeList through saveExpanded before it is cleared,
     * which drops expanded uids that no longer have a line. It keeps savedselectedUid but drops
     * the object, which getSelectedObject later looks up again in the refilled list.
     */
    public void reset (boolean clearAll, int[] newExpanded) {
        if (clearAll) {
            expanded= new SortedIntList();
            clearSelection();
        }
        else {
            selectedObject= null;
            expanded= new SortedIntList(saveExpanded());
        }
        if (newExpanded!= null) {
            for (int i : newExpanded) {
                expanded.add(i);
            }
        }
        treeList.clear();
    }

    /**
     * Returns expanded uids in line order; for example, lines with uids 3, 0 and 8, where 0 and 8
     * are expanded, give {8}.
     */
    int [] saveExpanded() { // only valid items (>0)
        IntList exp= new IntList();
        for (TreeBase t : treeList) {
            int uid = t.getUid();
            if (uid> 0 && expanded.contains (uid)) {
                exp.add (uid);
            }
        }
        return exp.toIntArray ();
    }

    int getSavedSelection() { return savedselectedUid; }

    /**
     * A child is kept only if the last stored line is a child (a sibling already shown) or an
     * expanded level-1 parent. A collapsed parent stays the last line, so every later child of it
     * is skipped too. The first object is stored whatever its level.
     */
    public void add (TreeBase newObject) {
        if (newObject!= null) {
            if (newObject.isLevel1() || treeList.isEmpty()) {
                treeList.add(newObject);
            }
            else {
                TreeBase parentExistent = treeList.get(treeList.size() - 1);
                if (!parentExistent.isLevel1() || isUidExpanded(parentExistent.getUid())) {
                    treeList.add(newObject);
                }
            }
        }
        else Debug.error ("TreeMngr add object null");
    }

    TreeBase getObjectForLine (int pos) {
        if (pos>= 0 && pos< treeList.size()) {
            return treeList.get(pos);
        }
        else return null;
    }

    boolean isUidExpanded (int uid) {
        return expanded.contains (uid);
    }

    void clearUidExpanded(int exp) { expanded.remove(exp); }

    void setSelected(TreeBase selO) {
        selectedObject= selO;
        if (selectedObject != null) savedselectedUid = selectedObject.getUid();
        else savedselectedUid = 0;
    }

    public void clearSelection () {
        setSelected(null);
    }

    private boolean isSelectedObject (int uid) {
        return (uid> 0 && uid== savedselectedUid);
    }

    boolean isSelectedObject (TreeBase o) {
        return o!= null && isSelectedObject(o.getUid());
    }

    /**
     * Lazily resolves the saved uid against the current lines; it returns null if that uid has no
     * visible line.
     */
    TreeBase getSelectedObject() {
        if (selectedObject== null) {
            if (savedselectedUid > 0)
                selectedObject= getObjectForUid (savedselectedUid);
        }
        return selectedObject;
    }

    boolean hasSelection() {
        return savedselectedUid > 0;
    }

    /**
     * A linear scan; a uid of 0 or less always gives null.
     */
    TreeBase getObjectForUid (int uid) {
        if (uid>0) { // valid
            for (TreeBase t : treeList) {
                if (t.getUid() == uid) return t;
            }
        }
        return null;
    }

    int getVisibleCount() { return treeList.size(); }

    boolean isSelected (int pos) {
        return isSelectedObject (getObjectForLine(pos));
    }

}
