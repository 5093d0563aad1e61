/*
 * Shared base for screens that show a range of days, such as a month. It lists each day and its
 * sorted enabled tasks as tree lines. Lines are keyed by uids derived from the date, so the
 * selected day can be read back from a line uid. It also opens the day, week or month screen for a
 * date code and handles what that screen returns. Subclasses supply the DaysRange and date code;
 * clearing the range arrives as dialog command 220.
 */
package symeto.dayplanning.datecoded;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import symeto.dayplanning.adapters.TreeBase;
import symeto.dayplanning.central.BaseControl;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.database.DataDay;
import symeto.dayplanning.items.TaskTextsControl;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.model.Notes;
import symeto.dayplanning.root.RootActivity;

public abstract class DaysRangeActivity extends DateCodedActivity {

    private ActivityResultLauncher<Intent> editActivityLauncher;

    /**
     * Retourne la date correspondante à la uid d'une ligne de date
     */
    private static int getDateForDateLineUid(int uid) {
    	// Reverses getDateLineUId and getItemLineUId by integer division. For example, date 5 with
    	// item uid 7 gives 5*2000+7 = 10007, and 10007/2000 = 5. This holds only while item uids
    	// stay below 2000.
    	return uid / 2000;
    }
    
    public static int getItemLineUId(int date, int itemUid) {
    	return getDateLineUId(date) + itemUid;
    }

    public static int getDateLineUId(int date) {
    	return date * 2000;
    }

    abstract DaysRange getDaysRange();

    /**
     * Picks the screen from the kind of code: a date opens DayActivity, a week code WeekActivity,
     * a month code MonthActivity. The code is passed under "Date"; any other code returns null.
     */
    public static Intent getIntentForDateCode(RootActivity activity, int code) {
        Intent intent;
        if (DaysRange.isDate(code))
            intent = new Intent(activity, DayActivity.class);
        else if (DaysRange.isWeekCode(code))
            intent = new Intent(activity, WeekActivity.class);
        else if (DaysRange.isMonthCode(code)) {
            intent = new Intent(activity, MonthActivity.class);
        } else return null;
        intent.putExtra("Date", code);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editActivityLauncher = createLauncher();
    }

    private ActivityResultLauncher<Intent> createLauncher() {
        ActivityResultCallback<ActivityResult> callback =
                (ActivityResult result) -> {
                    int resultCode = result.getResultCode();
                    Intent intent = result.getData();
                    // Result code 12 is passed on to this screen's own caller and closes it.
                    // Otherwise, when the child returned a date code other than this screen's,
                    // finishEditing is called with it.
                    if (resultCode == 12) {
                        setResult(12);
                        finish();
                    } else if (intent != null) {
                        int dateCode = intent.getIntExtra("Date", 0);
                        if (dateCode != getDateCode()) {
                            DaysRangeActivity.this.finishEditing(dateCode);
                        }
                        Debug.trace("DzayRangeActivity createLauncher resultCode "
                                + resultCode + " dateCode " + dateCode + " getDateCode " + getDateCode());
                    }
                };
        return createIntentLauncher(callback);
    }
    void startDatedActivity(int dateCode) {
        Intent intent = getIntentForDateCode(this, dateCode);
        if (intent != null)
            editActivityLauncher.launch(intent);
        else Debug.error("DaysRangeActivity startDatedActivity erreur dateCode " + dateCode);
    }

    boolean isDateCodedObjectCreated() {
        return getDaysRange() != null;
    }

    /**
     * Gives the day of the selected line, whether a date line or an item line, since both uids
     * divide back to the date. Note lines, no selection or an unloaded range give null.
     */
    @Override
    Day getSelectedDay() {
        DaysRange daysRange = getDaysRange();
        TreeBase treeBase = getSelectedObject();
        if (treeBase != null && daysRange != null) {
            int uid = treeBase.getUid();
            if (!isNoteLineUid(uid))
                return daysRange.getDayForDate(getDateForDateLineUid(uid));
        }
        return null;
    }

    @Override
    public Notes getNotes(int date) {
        return getDaysRange().getNotes(date);
    }

    /**
     * Clears the controls and rebuilds them day by day: a line for the day, then one line per
     * enabled task in sorted order. Requires getDaysRange to be non-null.
     */
    @Override
    protected void fillControls() {
        clearMapControls();
        DaysRange daysRange = getDaysRange();
        for (Day day : daysRange.getDays()) {
            RangeUserObject dayItem = new RangeUserObject(day, daysRange.isMonth());
            putControl(dayItem);
            for (Item item : day.getSortedEnabledTasks()) {
                putControl(new TaskTextsControl.DaysRangeLine(day, item));
            }
        }
    }

    @Override
    protected void populateTree() {
        for (BaseControl control : valuesSet())
            this.addObject(control);
    }

    @Override
    public void onDialogOk(int command, Object data) {
        super.onDialogOk(command, data);
        // Range commands are ignored until the range object has been loaded.
        if (isDateCodedObjectCreated()) {
            switch (command) {
                case 220:
                    clearRange();
                    break;
            }
        }
    }

    /**
     * Clears the in-memory range and recomputes every day before the stored data is cleared and
     * the display refilled. The storage command is 209 for a month and 213 otherwise.
     */
    private void clearRange() {
        DaysRange daysRange = getDaysRange();
        daysRange.clearRange(this);
        for (Day day : daysRange.getDays()) {
            computeDay(day);
        }
        showSablier(true);
        int taskForDatecode = daysRange.isMonth() ? 209 : 213;
        Debug.trace("DaysRanhgeActivity clearRange code " + taskForDatecode + " dateCode " + getDateCode());
        DataDay.clearDayOrMonth(getDateCode(), taskForDatecode, this);
        refillReplace();
    }

}
