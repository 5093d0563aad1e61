/*
 * Provides the shared behaviour of screens tied to one date code, on top of ControlsActivity.
 * Subclasses supply the date code, the selected day and the notes for a code. compute() runs
 * computeDay on the selected day when there is one. Menu shortcuts return result 12, open a note
 * edit box or start PdfActivity with the date code. A confirmed note (command 1) is added to the
 * notes for the current code, stored through DataNote.updateNote and shown as a control.
 * finishEditing closes the screen with result 13 and a "Date" extra.
 */
package symeto.dayplanning.datecoded;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.central.SingleEditControl;
import symeto.dayplanning.commands.BaseEditCommand;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.database.DataNote;
import symeto.dayplanning.files.PdfActivity;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.model.Note;
import symeto.dayplanning.model.Notes;

public abstract class DateCodedActivity extends ControlsActivity {

    TextView textViewDate;
    TextView textViewLabel;
    View header;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textViewDate = findViewById(R.id.textView_date);
        textViewLabel = findViewById(R.id.textView_label);
        header = findViewById(R.id.layout_header);
    }

    @Override
    protected void updateControlsEnabling(boolean bApp, boolean bCmdFields) {
        // Horizontal moves are allowed only while the app is enabled.
        enableHorizontalMove(bApp);
        super.updateControlsEnabling(bApp, bCmdFields);
    }

    @Override
    protected void compute() {
        Day day = getSelectedDay();
        if(day != null) {
            computeDay(day);
        }
    }

    /**
     * Puts one note control per note, each tagged with the date code and header text; null or
     * empty notes add nothing.
     */
    void addNotesControl(Notes notes, int dateCode, String head) {
        if (notes != null) {
            ArrayList<Note> notesList = notes.getNotes();
            if (notesList != null && !notesList.isEmpty()) {
                for (Note note : notesList) {
                    SingleEditControl.NoteControl noteControl = new SingleEditControl.NoteControl(dateCode, head, note);
                    putControl(noteControl, true);
                    Debug.trace("DateCodedActivityNew addNotesControl " + head + " dateCode %d uid %d", dateCode, note.getUid());
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Items are told apart by their numeric shortcut character, not by their id; the base
        // handler runs first and true is returned for every item.
        char ch = item.getNumericShortcut();
        switch (ch) {
            case 'B':
                setResult(12);
                finish();
                break;
            case 'N':
                addNote();
                break;
            case 'P':
                Intent intent = new Intent(this, PdfActivity.class);
                intent.putExtra("Date",getDateCode());
                startActivity(intent);
                break;
        }
        return true;
    }

    private void addNote() {
        // Command 1 ties this edit box to the case 1 branch of processCommandOk, which receives
        // the typed label as param.
        BaseEditCommand.showEditBox(this, 1, 3, null, R.string.note, null, true);
    }

    @Override
    protected void processCommandOk(int command, Object param, Bundle bundle) {
        switch(command) {
            case 1 :
                processAddNote((String) param);
                break;
            default :
                Debug.error("DateDodedActivity onCommandOkWithArgs code non pr\u00e9vu", command);
        }
    }

    /**
     * An empty label only shows a toast; otherwise the note is added to the notes for the current
     * code, saved with the hourglass shown, and given a control under a header chosen by
     * getNoteHdrId.
     */
    private void processAddNote(String label) {
        if(Shared.isNullOrEmpty(label)) {
            showToast(R.string.empty_note);
            finishAction(0, false);
        } else {
            int dateCode = getDateCode();
            Notes notes = getNotes(dateCode);
            if (notes != null) {
                Note note = notes.addNote(label);
                showSablier(true);
                DataNote.updateNote(1011, dateCode, note, 0, this);
                String head = getString(getNoteHdrId(dateCode));
                SingleEditControl.NoteControl noteControl = new SingleEditControl.NoteControl(dateCode, head, note);
                putControl(noteControl, true);
                finishAction(3, false);
            } else {
                showRequestFailure();
                Debug.error("DateCodedActivity processAddNote Notes null");
                finishAction(0, false);
            }
        }
    }

    /**
     * Month codes get the month-note header, week codes the week-note header, and every other code
     * the plain note header.
     */
    private int getNoteHdrId(int dateCode) {
        if (DaysRange.isMonthCode(dateCode)) {
            return R.string.month_note;
        } else if (DaysRange.isWeekCode(dateCode)) {
            return R.string.week_note;
        } else {
            return R.string.note;
        }
    }

    abstract int getDateCode();

    void finishEditing(int date) {
        Intent intent = new Intent();
        intent.putExtra("Date",date);
        setResult(13, intent);
        finish();
    }

    public static int getNoteLineUid(int dateCode, int noteNum) {
        // A date code of 0 with note 5 gives 50000 * 2000 + 5 = 100000005; a code of 1 gives
        // 100002000 + note number. With a non-negative code and note number the result is at least
        // 100000000, the bound isNoteLineUid tests.
        return (dateCode + 50000) * 2000 + noteNum;
    }

    public static boolean isNoteLineUid(int uid) {
        return uid >= 100000000;
    }

    abstract Day getSelectedDay() ;

    abstract public Notes getNotes(int dateCode) ;

    @Override
    public void horizontalMove(boolean moveRight) {
        // Subclasses call this first and then change their own date.
        clearSelection(false);
    }

    @Override
    protected boolean isModified() {return false;}

    @Override
    protected void cancelChanges() {
    }
}
