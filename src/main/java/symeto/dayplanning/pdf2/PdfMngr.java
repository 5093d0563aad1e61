/*
 * Builds a PDF for a day or a range of days on a background thread, writes it to the given file,
 * and then reports the outcome through PdfMngrInterface. The selection int is a sum of
 * power-of-two flags, each choosing one section. The page counts of the chosen sections are summed
 * and set on the data page first, and only then are the sections drawn, in the same order.
 * onPostExecute passes on the saved result; onCancelled reports false.
 */
package symeto.dayplanning.pdf2;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.format.DateFormat;

import java.io.File;

import symeto.dayplanning.common.Cacheable;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.pdflib.DataPage;
import symeto.dayplanning.pdflib.UserDocument;

public class PdfMngr extends AsyncTask<Void, Void, Boolean> {
    private final PdfMngrInterface caller;
    private final Cacheable dateCodedObject;
    private final Resources res;
    private final Preferences prefs;
    private UserDocument doc;
    private final File file;
    private final int selection;
    private boolean isDocComplete;
    private final boolean isForDay;
    private final boolean is24h;

    public static boolean isFlagSetted(int selection, int flag) {
        // Reads one bit of selection for a power-of-two flag. For 21 (16 + 4 + 1), flag 4 gives 21
        // / 4 = 5, which is odd, so the flag is set; flag 8 gives 2, which is even, so it is not.
        return (selection / flag) % 2 == 1;
    }

    public static int setFlag(int selection, int flag) {
        // The flag is added only when absent, so setFlag(1, 4) is 5 and setFlag(5, 4) stays 5.
        if (!isFlagSetted(selection, flag))
            return selection + flag;
        else return selection;
    }

    public PdfMngr(PdfMngrInterface caller, Context context, Cacheable dateCodedObject,
                   int selection, File file) {
        this.file = file;
        res = context.getResources();
        prefs = Preferences.getPrefs(context);
        this.dateCodedObject = dateCodedObject;
        this.caller = caller;
        this.selection = selection;
        // The key decides whether the object is later cast to Day or to DaysRange.
        isForDay = DaysRange.isDate(dateCodedObject.getKey());
        is24h = DateFormat.is24HourFormat(context);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Set before the work starts and reported together with the save result.
        isDocComplete = true;
        return saveResults(file);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // AsyncTask calls this on the main thread with the result of doInBackground.
        caller.onTaskDone(ok, isDocComplete);
    }

    @Override
    protected void onCancelled() {
        // Cancellation always reports failure.
        caller.onTaskDone(false, isDocComplete);
    }

    private boolean hasFlag(int flag) {
        return isFlagSetted(selection, flag);
    }

    private void createDocument() {
        ProgramDataPage dataPage = new ProgramDataPage(res, dateCodedObject);
        doc = new UserDocument(dataPage);
        if (isForDay)
            createDayDocument(dataPage);
        else
            createRangeDocument(dataPage);
    }

    private void createDayDocument(DataPage dataPage) {
        Day day = (Day) dateCodedObject;
        int nbPages = 0;
        // First pass: flags 1, 4, 8 and 16 add the page counts of PdfDays, PdfGantt,
        // PdfDependances and PdfItems.
        if (hasFlag(1))
            nbPages += PdfDays.getDayListPageCount(dataPage, day);
        if (hasFlag(4))
            nbPages += PdfGantt.getPagesCount(dataPage, day);
        if (hasFlag(8))
            nbPages += PdfDependances.getPagesCount(dataPage, day);
        if (hasFlag(16))
            nbPages += PdfItems.getItemsDetailsPageCount(dataPage, day, prefs);
        // The total is set before any section draws; the second pass tests the same flags in the
        // same order.
        doc.getDataPage().setNbPages(nbPages);

        if (hasFlag(1))
            (new PdfDays(doc)).addDayList(day);
        if (hasFlag(4))
            (new PdfGantt(doc)).createGantt(day, is24h);
        if (hasFlag(8))
            (new PdfDependances(doc)).addGraph(day);
        if (hasFlag(16))
            (new PdfItems(doc, day, prefs)).addItemsDetails();
        Debug.trace("PdfMngr createDayDocument details created");
    }

    private void createRangeDocument(DataPage dataPage) {
        DaysRange range = (DaysRange) dateCodedObject;
        int nbPages = 0;
        // Range documents use only flag 1 (PdfRanges) and flag 16 (PdfDays).
        if (hasFlag(1))
            nbPages += PdfRanges.getRangeListPageCount(dataPage, range);
        if (hasFlag(16))
            nbPages += PdfDays.getRangeListPageCount(dataPage, range);
        doc.getDataPage().setNbPages(nbPages);
        PdfRanges pdfRanges = new PdfRanges(doc);
        if (hasFlag(1)) pdfRanges.addRangeList(range);
        PdfDays pdfDays = new PdfDays(doc);
        if (hasFlag(16)) pdfDays.addRangeDays(range);
        Debug.trace("PdfMngr createRangeDocument details created");
    }

    private boolean saveResults(File file) {
        createDocument();
        // Writes the document to the file and returns whether that succeeded.
        boolean isSaved = doc.terminateDocument(file);
        if (isSaved)
            Debug.trace("PdfMngr saveResults Ok fileName " + file.getName());
        else {
            Debug.error("PdfMngr saveResult echec path " + file.getPath());
        }
        return isSaved;
    }

    public static boolean isSelectionEmpty(int selection) {
        // Zero means no section is chosen.
        return selection == 0;
    }
}
