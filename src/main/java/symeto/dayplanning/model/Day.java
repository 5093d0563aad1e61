/*
 * Models one planned day as a set of Items (tasks and events) plus flag bits from Notes: bit 0
 * marks a worked day, bit 1 marks the worked state as the default, and bit 2 marks the label as
 * the default. On creation, and again in clearDay, the worked state and label come from
 * RestDaysMngr for the date. Periodic instances from Preferences depend on the worked state, so
 * updatePeriodics re-syncs them whenever that state flips. Items are joined by one chain link each
 * and by explicit links. Insertion and deletion splice chains, and the successor searches walk
 * these links with a depth cap of 100.
 */
package symeto.dayplanning.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.TreeSet;

import symeto.dayplanning.cals.RestDaysMngr;
import symeto.dayplanning.common.Cacheable;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.items.ItemUtil;

public class Day extends Notes implements Cacheable {
	private final int date;
	private String label;
	/**
	 * Unordered; ordered views come from getSortedItems. New uids come from getNextItemUid, but
	 * addItem itself does not check for uid clashes.
	 */
	private HashSet<Item> items;

	public Day(Context context, int date) {
		super();
		this.date = date;
		// Must run after date is assigned, since the worked state and label are looked up for that
		// date.
		setDefaultsForDay(context);
	}

// periodic
	public void addPeriodics(Context context) {
		// The instances depend on the worked flag, so it must already be set. Each one goes
		// through addItemCheckingName, which gives it a unique name suffix and splices it into its
		// chain.
		ArrayList<Item> periodics = Preferences.getPrefs(context).getPeriodicInstances(context, date, isWorked());
		for (Item newItem : periodics) {
			addItemCheckingName(newItem);
		}
	}

	/**
	 * Returns the start time of the first start event met in the HashSet iteration, or 0 when the
	 * day has none.
	 */
	public int getDayStartTime() {
		for (Item item : items) {
			if (item.isStartEvent())
				return item.getStartTime();
		}
		return 0;
	}

	/**
	 * Latest end time over all items, or 0 for an empty day.
	 */
	public int getAllItemsEnd() {
		int end = 0;
		for (Item item : items)
			end = Math.max(end, item.getEndTime());
		return end;
	}

	// Cacheable interface
	public int getKey() {
		return date;
	}

	// days
	public int getDate() {
		return date;
	}

	public boolean isWorked() {
		return isChecked(0);
	}

	/**
	 * An explicit choice clears bit 1, so the day no longer follows the RestDaysMngr default.
	 * Periodics are rebuilt only when the worked value actually changes.
	 */
	public void setWorkedState(Context context, boolean isWorked) {
		boolean oldIsWorked = isWorked();
		if (isWorked)
			setChecked(0);
		else
			clearChecked(0);
		clearChecked(1);
		if (oldIsWorked != isWorked)
			updatePeriodics(context);
	}

	public boolean isDefaultWorked() {
		return isChecked(1);
	}

	public void setDefaultWorked(Context context) {
		boolean oldIsWorked = isWorked();
		createDefaultWorked(context);
		if (oldIsWorked != isWorked())
			updatePeriodics(context);
	}

	/**
	 * Takes the worked value from RestDaysMngr and sets bit 1 to record that it is the default.
	 */
	private void createDefaultWorked(Context context) {
		boolean isWorked = RestDaysMngr.getInstance().isWorked(context, date);
		setChecked(0, isWorked);
		setChecked(1);
	}

	/**
	 * Diffs the wanted periodic uids against the present periodic items. For example, wanted {5,7}
	 * and present {5,9}: 9 is removed, 5 is kept, and 7 is added.
	 */
	private void updatePeriodics(Context context) {
		ArrayList<Item> newPeriodics = Preferences.getPrefs(context).getPeriodicInstances(context, date, isWorked());
		TreeSet<Integer> periodicNames = new TreeSet<>();
		for (Item item : newPeriodics)
			periodicNames.add(item.getUid());
		ArrayList<Item> toDelPeriodics = new ArrayList<>();
		for (Item item : items) {
			if (item.isPeriodicInstance()) {
				if (!periodicNames.contains(item.getUid()))
					toDelPeriodics.add(item);
				// Dropping uids already present leaves in the set only the instances the day still
				// lacks.
				periodicNames.remove(item.getUid());
			}
		}
		// Removal happens after the loop because safeRemove changes items, and the HashSet
		// iterator above would then fail.
		for (Item item : toDelPeriodics)
			safeRemove(item);
		for (Item item : newPeriodics) {
			if (periodicNames.contains(item.getUid()))
				addItemCheckingName(item);
		}
	}

	/**
	 * 
	 * process the items to clear periodic instances under iteration
	 * 
	 * @param oldItem
	 *            the item to remove
	 */
	private void safeRemove(Item oldItem) {
		// Other items' explicit links to this uid are dropped first, then delItem repairs the
		// chain around it.
		int oldUid = oldItem.getUid();
		for (Item item : items) {
			if (item != oldItem)
				item.deleteExplicitLink(oldUid);
		}
		delItem(oldItem);
	}

	// label
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		// Setting a label by hand clears the default-label bit.
		clearChecked(2);
	}

	public void setDefaultLabel(Context context) {
		label = RestDaysMngr.getInstance().getLabel(context, date);
		setChecked(2);
	}

	public boolean hasDefaultLabel() {
		return isChecked(2);
	}

	// notes
	private void setDefaultsForDay(Context context) {
		// Full reset: flags, an empty item set, the default worked state, the default label and
		// cleared notes.
		flags = 0;
		items = new HashSet<>();
		createDefaultWorked(context);
		setDefaultLabel(context);
		clearNotes();
	}

	// items
	private int getNextItemUid() {
		// Uids start at 1001 and otherwise go one above the current maximum. For example, items
		// 1001 and 1004 give 1005.
		int last = 1001;
		for (Item item : items)
			last = Math.max(last, item.getUid() + 1);
		return last;
	}

	/**
	 * Adds the item as is, with no chain splicing and no name check.
	 */
	public void addItem(Item newItem) {
		items.add(newItem);
	}

	public void addNewItem(Item newItem) {
		// If the new item chains after uid X, the item that chained after X is moved to chain
		// after the new item, so the chain stays a single line.
		if (newItem.hasChainLink()) {
			int newUid = newItem.getUid();
			insertInChain(newUid, newItem.getChainedUid());
		}
		items.add(newItem);
	}

	/**
	 * Returns the chain successor (the item whose chain link points to searchedUid), or null if
	 * there is none.
	 */
	public Item getNextInChain(int searchedUid) {
		for (Item item : items) {
			if (item.hasChainLink() && item.getChainedUid() == searchedUid) return item;
		}
		return null;
	}

	private Item getNextInChain(int searchedUid, int excludedUid) {
		for (Item item : items) {
			if (item.hasChainLink()) {
				if (item.getUid() == excludedUid) continue;
				if (item.getChainedUid() == searchedUid) return item;
			}
		}
		return null;
	}

	/**
	 * Example: with B chained to A, inserting N chained to A relinks B to N with B's old delay,
	 * giving A, N, B. If a second item still chains to A, the chain was forked and an error is
	 * logged.
	 */
	private void insertInChain(int newUid, int searchedUid) {
		Item nextItem = getNextInChain(searchedUid, newUid);
		if (nextItem != null) {
			nextItem.setChainLink(newUid, nextItem.getChainedDelay());
			if (getNextInChain(searchedUid, newUid) != null)
				Debug.error("Day insertInChain pb de cha\u00eenage");
		}
	}

	public Item getItem(int uid) {
		for (Item item : items) {
			if (item.getUid() == uid)
				return item;
		}
		return null;
	}

	private String getUniqueName(String name) {
		String suffix = checkNewItemName(name);
		// A null suffix means the name is not taken.
		if (suffix == null) return name;
		else return name + suffix;
	}

	/**
	 * Returns the live set, so changes made through it alter the day.
	 */
	public HashSet<Item> getItems() {
		return items;
	}

	public ArrayList<Item> getSortedItems() {
		// Items for which ItemUtil.compareItems returns 0 collapse into one entry here, as TreeSet
		// keeps only one of equal elements.
		TreeSet<Item> treeItems = new TreeSet<>(new StartComparator());
		treeItems.addAll(items);
		return new ArrayList<>(treeItems);
	}

	public Item getLastItem() {
		ArrayList<Item> sortedItems = getSortedItems();
		// Returns null and logs an error for an empty day.
		if (!sortedItems.isEmpty())
			return sortedItems.get(sortedItems.size() - 1);
		else Debug.error("Day getLastItem pas d'Items");
		return null;
	}

	public Item delItem(Item item) {
		// The deleted item's chain successor inherits the deleted item's own chain link, or
		// becomes unchained. That successor is returned, or null if there is none.
		Item nextItem = getNextInChain(item.getUid());
		if (nextItem != null)
			if (item.hasChainLink()) nextItem.setChainLink(item.getChainLink());
			else nextItem.clearChainLink();
		items.remove(item);
		return nextItem;
	}
	
	public void clearDay(Context context) {
        // After the reset, periodics are added again for the new default worked state.
        setDefaultsForDay(context);
        addPeriodics(context);
    }

    
    public int countEnabledTasks() {
	    int nb = 0;
	    for (Item item : items)
		    if (item.isTask() && item.isEnabled()) nb++;
	    return nb;
    }

    public ArrayList<Item> getSortedEnabledTasks() {
	    ArrayList<Item> tasks = new ArrayList<>();
	    for (Item item : getSortedItems())
		    if (item.isTask() && item.isEnabled()) tasks.add(item);
	    return tasks;
    }

    public Item createDefaultItem(Context context, boolean isTask) {
		// The new item is not added to the day. Its name is "T" or "E", plus a suffix when that
		// name is taken.
		int newUid = getNextItemUid();
        Item newItem;
		if (isTask) {
            int duration = Preferences.getPrefs(context).getDefaultDuration();
            newItem = new Task(newUid, getUniqueName("T"), duration);
            newItem.setType(Preferences.getPrefs(context).getDefaultType());
        } else newItem = new Event(newUid, getUniqueName("E"));
        return newItem;
	}

	/**
	 * True when another item depends on toDel directly or transitively through explicit links
	 * (which point to predecessors). The chain link is not followed here.
	 */
	public boolean hasStaticSuccessor(Item toDel) {
		int delUid = toDel.getUid();
		for (Item item : items)
			if (item != toDel && checkStaticSuccs(item, delUid, 0))
				return true;
		return false;
	}

	private boolean checkStaticSuccs(Item predecessor, int succUid, int level) {
		// The depth cap stops a link cycle from recursing forever. That branch is then reported as
		// not found.
		if (level > 100) {
			// bug
			Debug.error("Day checkStaticSuccs level>100");
			return false;
		}
		for (Integer explicitLink : predecessor.getExplicitLinks()) {
			int linkUid = Item.getUidForlink(explicitLink);
			if (linkUid == succUid) return true;
			else {
				Item succ = getItem(linkUid);
				if (checkStaticSuccs(succ, succUid, level + 1))
					return true;
			}
		}
		return false;
	}

    /**
     * Collects every item that depends on searchedUid through explicit or chain links. The set
     * doubles as a memo: a link to a known successor counts at once.
     */
    private TreeSet<Integer> getAllSuccsUids(int searchedUid) {
	    TreeSet<Integer> set = new TreeSet<>();
	    for (Item item : items) {
		    int itemUid = item.getUid();
		    if (itemUid == searchedUid) continue;
		    if (set.contains(itemUid)) continue;
		    if (checkSuccs(item, searchedUid, set, 0)) set.add(itemUid);
	    }
	    return set;
    }
	
/**
 * recursive check for successors
 * if found, the result is stored in succs according to intermediate results
 *
 * @param item the item to search for succ, start item at root
 * @param searchedUid the uid sought
 * @param succs result storing
 * @param level recursion deep
 * @return true if found
 */

	private boolean checkSuccs(Item item, int searchedUid, TreeSet<Integer> succs, int level) {
		if (level > 100) {
			// bug
			Debug.error("Day checkSuccs level>100");
			return false;
		}
		boolean succ = false;
		for (Integer link : item.getAllLinks()) { // try each link
			int linkUid = Item.getUidForlink(link);
			// Example: C links to B and B links to A. Searching A from C, B matches A in the
			// recursion, so B is added here, and C returns true so the caller adds C.
			if (linkUid == searchedUid || succs.contains(linkUid))
				succ = true;
			else {
				Item pred = getItem(linkUid);
				if (pred == null) {
					Debug.error("Day checkSuccs predItem null pour predUid", linkUid);
					continue; // try others
				}
				if (checkSuccs(pred, searchedUid, succs, level + 1)) {
					succs.add(linkUid);
					succ = true;
				}
			}
		}
		return succ;
	}

	/**
	 * Returns items that are neither the selected one nor its successors, so a link to any of them
	 * cannot close a loop through the existing links.
	 */
	private ArrayList<Item> getNotSuccs(Item selectedItem) {
		int selectedUid = selectedItem.getUid();
		TreeSet<Integer> succsUids = getAllSuccsUids(selectedUid);
		ArrayList<Item> notSuccsItems = new ArrayList<>();
		for (Item item : items) {
			int uid = item.getUid();
			if (uid != selectedUid && !succsUids.contains(uid))
				notSuccsItems.add(item);
		}
		return notSuccsItems;
	}

	public ArrayList<Item> getSelectablesForNewLinks(Item item) {
		ArrayList<Item> notSuccs = getNotSuccs(item);
		TreeSet<Item> sortedNots = new TreeSet<Item>(new StartComparator());
		for (Item notSucc : notSuccs) {
			// Items that are already explicit predecessors are left out, then the rest are ordered
			// by StartComparator.
			if (!item.hasExplicitPredecessor(notSucc.getUid()))
				sortedNots.add(notSucc);
		}
		return new ArrayList<>(sortedNots);
	}

// checks names
	public ArrayList<String> getItemNames() {
		ArrayList<String> itemNames = new ArrayList<>();
		for (Item item : items)
			itemNames.add(item.getName());
		return itemNames;
	}

	private String checkNewItemName(String name) {
		TreeSet<String> namesSet = new TreeSet<>(getItemNames());
		return Util.checkNewItemName(name, null, namesSet);
	}

	public void addItemCheckingNameAndUid(Item item) {
		// A fresh uid is assigned before insertion so the item cannot clash with existing ones.
		item.changeUid(getNextItemUid());
		addItemCheckingName(item);
	}
	
	private void addItemCheckingName(Item item) {
		String itemName = item.getName();
		String suffix = checkNewItemName(itemName);
		// Any existing suffix is stripped before the newly computed one is appended.
		itemName = Util.getNameWithoutSuffix(itemName);
		item.setName(Shared.concat(itemName, suffix));
		addNewItem(item);
	}

	// comparators
	
	private class StartComparator implements Comparator<Item> {
		@Override
		public int compare(Item o1, Item o2) {
			// Passes the enclosing day to ItemUtil.compareItems along with the two items.
			return ItemUtil.compareItems(Day.this, o1, o2);
		}
	}

}
