/*
 * Shows one month as a day range and moves between months. The month code comes from the intent or
 * from the saved state. Each resume loads the month from Model; if it is not ready yet, a busy
 * indicator shows until onMonthCreated supplies it. oldMonthCode records the month the panel last
 * showed, so the refresh can tell a reload from a move to another month.
 */
package symeto.dayplanning.datecoded;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.model.Month;
import symeto.dayplanning.model.Week;

public class MonthActivity extends DaysRangeActivity {
    private Month curMonth;
    /**
     * curMonthCode is the month shown; oldMonthCode is the month the panel was last reset for.
     */
    private int curMonthCode, oldMonthCode;

    @Override
    DaysRange getDaysRange() {
        return curMonth;
    }

    @Override
    int getDateCode() {
        return curMonthCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // curMonth stays null until setMonth or onMonthCreated supplies it.
        curMonth = null;
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            curMonthCode = intent.getIntExtra("Date", 0);
        } else {
            curMonthCode = savedInstanceState.getInt("Month code");
        }
        oldMonthCode = curMonthCode;
    }

    @Override
    public void onResume() {
        super.onResume();
        setMonth();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("Month code", curMonthCode);
    }

    /**
     * The title is set from the code before loading, so it is correct while the busy indicator
     * shows.
     */
    private void setMonth() {
        setPanelTitle();
        curMonth = Model.getMonth(curMonthCode, this);
       if (curMonth != null) {
           resetMonthPanel();
       }
       else showSablier(true);
    }

    @Override
    public void onMonthCreated(Month month) {
        curMonth = month;
        for (Day day : month.getDays())
            computeDay(day);
        resetMonthPanel();
        super.onMonthCreated(month);
    }

    private void resetMonthPanel() {
            // Passes true when the panel is refreshed for the same month, false after a move, then
            // records the current code for the next call.
            startProcessing(oldMonthCode == curMonthCode);
        oldMonthCode = curMonthCode;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_month;
    }

    @Override
    protected int getMenuId() {
        return R.menu.month_menu;
    }

    @Override
    public void setPanelTitle() {
        String text = MyDateFormat.yearMonthForMonthCode(curMonthCode);
        this.textViewDate.setText(text);
    }

    @Override
    protected void fillControls() {
        super.fillControls();
        // Adds one notes line per notes code: the month's own code gets the month-note label, any
        // other code a week-note label with that week's number in the year.
        for (Integer code : curMonth.getNotesCodes()) {
            int curCode = code;
            String noteName = curCode == curMonthCode ? getString(R.string.month_note) :
                    Util.trSp(R.string.week_note) + Week.getWeekNumberInYear(curCode);
            addNotesControl(curMonth.getNotes(curCode), curCode, noteName);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.trace("MonthActivity onOptionsItemSelected shortcut " + item.getNumericShortcut());
        super.onOptionsItemSelected(item);
        // Clearing the month asks for confirmation under command 220, which
        // DaysRangeActivity.onDialogOk handles by clearing the range.
        if (item.getItemId() == R.id.item_clear_month)
            showConfirm(R.string.conf_clear_month, 220);
        return true;
    }

    @Override
    public void horizontalMove(boolean backward) {
        super.horizontalMove(backward);
        // Steps the month code by one in the chosen direction and reloads; since the codes differ,
        // the panel is reset as a change of month.
        curMonthCode += backward ? -1 : 1;
        setMonth();
    }
}
