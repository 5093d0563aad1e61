/*
 * Home screen where the user picks a date and chooses whether to open the matching day, week or
 * month. The radio buttons set pickType and rebuild the picker counter; curDate carries the chosen
 * date between counters, saved state and launches. The counter's value is read back through
 * saveCounter before every use. Dated screens and stats are opened through one result launcher,
 * and a returned "Date" extra opens the matching range screen.
 */
package symeto.dayplanning.root;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;

import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.cals.LocalCalendar;
import symeto.dayplanning.central.PreferencesActivity;
import symeto.dayplanning.central.SettingsActivity;
import symeto.dayplanning.central.StatsActivity;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.counters.BasicCounterInterface;
import symeto.dayplanning.counters.DateCounter;
import symeto.dayplanning.counters.SelectRangeCounter;
import symeto.dayplanning.datecoded.DayActivity;
import symeto.dayplanning.datecoded.DaysRangeActivity;
import symeto.dayplanning.datecoded.MonthActivity;
import symeto.dayplanning.datecoded.WeekActivity;
import symeto.dayplanning.files.RestoreActivity;
import symeto.dayplanning.files.SaveActivity;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.model.Month;
import symeto.dayplanning.model.Week;

public class SelectActivity extends RootActivity
{
    /**
     * Set only in onResume. On the first onCreate it is still 0, so a missing "Date" extra takes
     * today from the calendar instead.
     */
    private int now;
    /**
     * Date code of the chosen date, kept across counter switches and recreation.
     */
    private int curDate;
    /**
     * 0 is day, 1 is week, 2 is month, as onOk maps them.
     */
    private int pickType;
    private BasicCounterInterface pickItem;
    private ActivityResultLauncher<Intent> activityLauncher;
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activityLauncher = createLauncher();
        RadioButton radio = findViewById(R.id.radio0);
        // Each listener reads the old counter first, so the new counter starts on the same date.
        // The second radio selects month (2) and the third selects week (1).
        radio.setOnClickListener(view -> {
            saveCounter();
            onRadioClicked(0);
        });
        radio = findViewById(R.id.radio1);
        radio.setOnClickListener(view -> {
            saveCounter();
            onRadioClicked(2);
        });
        radio = findViewById(R.id.radio2);
        radio.setOnClickListener(view -> {
            saveCounter();
            onRadioClicked(1);
        });
        findViewById(R.id.button_count_ok)
               .setOnClickListener(view -> onOk());
        if (savedInstanceState == null)
        {
            // A launch without a "Date" extra starts on today, with the day picker.
            curDate = getIntent().getIntExtra("Date", LocalCalendar.getDateNow());
            pickType = 0;
        }
        else {
            curDate = savedInstanceState.getInt("CurDate");
            pickType = savedInstanceState.getInt("PickType");
        }
        // Checks the radio matching the restored type, using the same swapped mapping as the
        // listeners.
        switch (pickType) {
            case 0:
                radio = findViewById(R.id.radio0);
                radio.setChecked(true);
                break;
            case 1:
                radio = findViewById(R.id.radio2);
                radio.setChecked(true);
                break;
            case 2:
                radio = findViewById(R.id.radio1);
                radio.setChecked(true);
                break;
        }
        onRadioClicked(pickType);
        // Only a fresh start forces a new consent request; a recreation reuses the shared answer.
        loadAdsWithConsent(savedInstanceState == null);
    }

    @Override public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // The picker's current value is copied into curDate before it is saved, so an unconfirmed
        // change survives recreation.
        saveCounter();
        bundle.putInt("PickType", pickType);
        bundle.putInt("CurDate", curDate);
    }

    @Override protected void onResume()
    {
        super.onResume();
        // Refreshed on every resume, so the title and the D, M and W menu shortcuts follow a
        // change of day while the app was in the background.
        now = LocalCalendar.getDateNow();
        setTitle();

    }
    private void setTitle()
    {
        Resources res = getResources();
        String title = res.getString(R.string.today) + " " +
                MyDateFormat.fullShortStringDate(now);
        TextView tw = findViewById(R.id.textView_date);
        tw.setText(title);
        setActionBarIcon(R.mipmap.ic_launcher);
    }

    // Menu Handling
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (super.onPrepareOptionsMenu(menu)) {
            // curDate is refreshed first, so the build item's year test uses the date currently
            // shown in the picker.
            saveCounter();
            updateItemVisibility(menu, R.id.item_build_code,
                    CalUtil.getYear(curDate) == 2000);
            // The clear-caches item is always hidden, although its handler remains reachable by
            // shortcut.
            updateItemVisibility(menu, R.id.item_clear_caches, false);
            return true;
        }
        return false;
    }

    @Override public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // The base handler runs first for the help and consent items; its return value is ignored
        // and this switch then handles this screen's own characters.
        super.onOptionsItemSelected(item);
        switch (item.getNumericShortcut()) {
        case 'B':
            showToast("3.5.002");
            break;
        case 'C':
            Debug.trace("SelectActivity onOptionsItemSelected clearCaches");
            Model.clearCaches();
            break;
        case 'P':
            startActivity(new Intent(this, PreferencesActivity.class));
            break;
        case 'R':
            startActivity(new Intent(this, RestoreActivity.class));
            break;
        case 'S':
            Intent intent = new Intent(this, StatsActivity.class);
            // Stats goes through the result launcher, so a date it returns opens a range screen.
            activityLauncher.launch(intent);
            break;
        case 'X':
            startActivity(new Intent(this, SettingsActivity.class));
            break;
        case 'Y':
            startActivity(new Intent(this, SaveActivity.class));
            break;
        case 'Z':
            startHelpActivity(false);
            break;
        case 'D':
            // These shortcuts use today, not the picked date; the month and week forms are turned
            // into their own codes first.
            startDatedActivity(DayActivity.class, now);
            break;
        case 'M':
            startDatedActivity(MonthActivity.class, CalUtil.getMonthCode(now));
            break;
        case 'W':
            startDatedActivity(WeekActivity.class, Week.getKey(now));
            break;
        default:
            break;
        }
        return true;
    }

    private ActivityResultLauncher<Intent> createLauncher()
    {
        return createIntentLauncher(result -> {
            Intent intent = result.getData();
            if (intent != null) {
                // A missing extra gives 0. The result code is only logged, so any returned intent
                // is acted on. Screens opened here use the same launcher, so a returned date can
                // chain into another range screen.
                int dateCode = intent.getIntExtra("Date", 0);
                Debug.trace("SelectActivity startDatedActivity resultCode " +
                             result.getResultCode() + " dateCode " + dateCode);
                intent = DaysRangeActivity.getIntentForDateCode(this, dateCode);
                if (intent != null )
                    activityLauncher.launch(intent);
                else {
                    // A code the range screen cannot map gives a null intent and is only logged.
                    Debug.error("SelectActivity createLauncher dateCode erronné " + dateCode);
                }
            }
        });
    }
    private void startDatedActivity(Class<?> activity, int dateCode)
    {
        Intent intent = new Intent(this, activity);
        intent.putExtra("Date", dateCode);
        // Dated screens are launched for a result so that a date they hand back reaches
        // createLauncher's callback.
        activityLauncher.launch(intent);
    }

    // événement radios
    private void onRadioClicked(int newPickType)
    {
        pickType = newPickType;
        int visibility = View.INVISIBLE;
        if (newPickType==0)
            visibility = View.VISIBLE;

        // A new counter object is built on every switch. For range pickers, the boolean is true
        // for month and false for week.
        if (pickType == 0)
            pickItem = new DateCounter(activityFrame,
                                       R.string.date);

        else
            pickItem =  new SelectRangeCounter(
                    activityFrame,pickType == 2 ,
                     R.id.picker_frame0, R.id.picker_frame2);
        pickItem.setValueMinMax(curDate, true, 0, true,
                       47481);

        // The picker_frame1 view is shown only for the day picker and hidden for week and month.
        View view = activityFrame.findViewById(R.id.picker_frame1);
        view.setVisibility(visibility);

    }

    protected int getLayoutId()
    {
        return R.layout.activity_select;
    }

    @Override protected int getMenuId()
    {
        return R.menu.select_menu;
    }

    private void onOk()
    {
        // Reads the picker first so the launch uses the date on screen, converted to a week key or
        // month code as the type requires.
        saveCounter();
        switch(pickType) {
            case 0:
                startDatedActivity(DayActivity.class, curDate);
                break;
            case 1:
                startDatedActivity(WeekActivity.class, Week.getKey(curDate));
                break;
            case 2:
                startDatedActivity(MonthActivity.class, Month.getMonthCodeForDate(curDate));
                break;
        }
    }

    private void saveCounter()
    {
        // pickItem is null until the first onRadioClicked, so calls made before then keep curDate
        // unchanged.
        if (pickItem != null)
            curDate = pickItem.getCurValue();
    }
}
