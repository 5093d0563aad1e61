/*
 * Holds the editable list of calendar entries for the preferences screen next to a snapshot of
 * what Preferences held at creation. Rows address entries by index, so a deleted entry stays as a
 * null slot and new entries only go at the end. The working list survives recreation through
 * onSaveState and the constructor, both using the same bundle key, and saveUpdatedCalset writes
 * back only when the list differs from the snapshot.
 */
package symeto.dayplanning.cals;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.TreeSet;

import symeto.dayplanning.common.Preferences;

// conserver et gerer la liste des calendriers pour UI
public class UpdateCalsMngr {
    private final ArrayList<CalendarItem> initialSet;
    private final ArrayList<CalendarItem> theSet;

    public UpdateCalsMngr(Context context, Bundle savedState) {
        initialSet = new ArrayList<>(Preferences.getPrefs(context).getCalSet());

        // On recreation the working list comes from the bundle, while the snapshot is read again
        // from Preferences.
        if (savedState == null)
            theSet = new ArrayList<>(initialSet);
        else
            theSet = (ArrayList<CalendarItem>) savedState.getSerializable("Cals upd");
    }

    public ArrayList<CalendarItem> getCals() {
        return theSet;
    }

    public int getNextIndex() {
        return theSet.size();
    }

    // calendrier ajoute en fin de liste
    public boolean addItemAtEnd(int index, CalendarItem calendarItem) {
        // The index must equal the current size, as given by getNextIndex, so a stale index fails
        // instead of shifting entries.
        if (index != theSet.size()) return false;

        theSet.add(calendarItem);
        return true;
    }

    boolean replaceItem(int index, CalendarItem calendarItem) {
        // A null item is accepted and marks a deletion while keeping other indexes valid.
        if (index < 0 || index >= theSet.size()) return false;

        theSet.set(index, calendarItem);
        return true;
    }

    public boolean isCalsetModified() {
        // List equality compares order and each element, so reordering or a null slot counts as a
        // change.
        return ! theSet.equals(initialSet);
    }

    public void saveUpdatedCalset(Context context) {
        if (isCalsetModified()) {
            // Nulls are skipped before adding to the sorted set; the set orders entries by
            // CalendarItem's comparison and keeps one of any that compare equal.
            TreeSet<CalendarItem> set = new TreeSet<>();

            for (CalendarItem item : theSet)
                if (item != null) set.add(item);

            Preferences.getPrefs(context).saveCalSet(context, set);
        }
    }

    // preserve the list of calendar items
    public void onSaveState(Bundle out) {
        out.putSerializable("Cals upd", theSet);
    }

    // return true if already in the set of calendar items
    public boolean checkDuplicate(CalendarItem cal) {
        // Matches on key only, skipping deleted slots.
        for (CalendarItem item : theSet)
            if (item != null && cal.getKey() == item.getKey())
                return true;

        return false;
    }
}
