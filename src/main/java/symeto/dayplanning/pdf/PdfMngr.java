/*
 * Builds a PDF for one day or for a week or month range on a background thread, writes it to a
 * file and reports back through PdfMngrInterface. The constructor reads the selection bit flags
 * and picks day or range mode from the object's key. doInBackground resets the completeness flag
 * and calls saveResults, which builds the document section by section, then saves and closes it.
 * The section builders (PdfDays, PdfGantt, PdfDependances, PdfDetails, PdfRanges) receive this
 * manager and call back into it for cached icons and for new pages, which keeps the page count.
 * onPostExecute or onCancelled then hands the save result and the completeness flag to the caller.
 */
package symeto.dayplanning.pdf;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Cacheable;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.model.Item;

import pdf.cos.COSVisitorException;
import pdf.os.JpegFactory;
import pdf.ui.PDDocument;
import pdf.ui.PDJpeg;
import pdf.ui.PDPage;
import pdf.ui.PDRectangle;

public class PdfMngr extends AsyncTask<Void, Void, Boolean> {

    /**
     *
     * @param value the integer value
     * @param flag the flag to test
     * @return if flag is setted in value
     */
    public static boolean isFlagSetted(int value, int flag){
        // Tests a flag by integer division and parity, which matches a bit test when flag is a
        // power of two and value is non-negative; for example value 21 (16+4+1) with flag 4 gives
        // 21/4 = 5, which is odd, so true, while flag 8 gives 2, which is even, so false.
        return (value / flag) % 2 == 1 ;
    }

    /**
     *
     * @param value the integer value to set the flag
     * @param flag the flag
     * @return new integer value
     */
    public static int setFlag(int value, int flag){
        // Adds the flag only when it is absent, so applying it twice leaves the value unchanged:
        // setFlag(1, 4) gives 5 and setFlag(5, 4) stays 5.
        return isFlagSetted(value, flag) ? value : value + flag;
    }


    //******************************************************************************************
    //************************   Resources for Speed perf  *************************************
    //******************************************************************************************
    private PDJpeg[] pinIcons = {null, null, null, null};
    /**
     * Like the pin array above, these caches fill lazily: each image is decoded from its resource
     * on first request and reused for every later line of the same document, since one PdfMngr
     * builds one PDF.
     */
    private PDJpeg[] chainIcons = {null, null, null};
    private PDJpeg checkedIcon = null;
    private PDJpeg uncheckedIcon = null;
    private PDJpeg cocotier = null;
    private PDJpeg cleGrise = null;
    private PDJpeg docIcon;



    // ****************************************************************************************
    // ************************   private data  ************************************************
    // ****************************************************************************************



    private boolean isForDay;
    private File file;
    private boolean isStandardUserFont;
    /**
     * Set to true in doInBackground and ANDed with each section builder's result, so it ends false
     * if any selected section reports it could not be fully rendered.
     */
    private boolean isDocComplete;
    /**
     * Counts only the pages created through addDocPage.
     */
    private int curPageNumber;
    private PdfMngrInterface caller ;
    private Cacheable dateCodedObject;
    private Context applicationContext;
    /**
     * Bit flags read in this class: 1 list, 4 Gantt, 8 dependencies, 16 details, 256 non-standard
     * user font.
     */
    private int selection;
    /**
     * Created afresh by whichever create method runs and closed in saveResults.
     */
    private PDDocument doc;



    // ****************************************************************************************
    // ************************   protected helpers  *******************************************
    // ****************************************************************************************

    PDJpeg getDocIcon() throws IOException {

        // Decoded once on first use and then returned from the field on later calls.
        if (docIcon == null)
            docIcon = JpegFactory.decodeAndroidResource(applicationContext, R.mipmap.day_planning, 20);

        return docIcon;
    }

    private PDJpeg getCocotier() throws IOException {
        if (cocotier == null) {
            cocotier = JpegFactory.decodeAndroidResource(applicationContext, R.mipmap.cocotier, 20);
        }
        return cocotier;
    }

    private PDJpeg getCleGrise() throws IOException {
        if (cleGrise == null) {
            cleGrise = JpegFactory.decodeAndroidResource(applicationContext, R.mipmap.cle_grise, 20);
        }
        return cleGrise;
    }

    PDJpeg getRestIcon(boolean isWorked) throws IOException {
        // Picks the grey key image for worked days and the cocotier image otherwise; each comes
        // from its own lazy cache.
        return isWorked?getCleGrise():getCocotier();
    }



    PDJpeg getPinIcon(int pin) throws IOException {

        // Pin values 2 to 5 map to slots 0 to 3, e.g. pin 3 gives slot 1 and R.mipmap.pin_per; any
        // other value, including 0 and 1, has no icon and returns null.
        pin -= 2;

        if (pin < 0 || pin >= pinIcons.length)
            return null;

        // Resource table in the same order as the pinIcons slots, consulted only on a cache miss.
        final int[] pinImg = {R.mipmap.pin_noper, R.mipmap.pin_per, R.mipmap.nopin_per, R.mipmap.suite};

        if (pinIcons[pin] == null) {
            pinIcons[pin] = JpegFactory.decodeAndroidResource(applicationContext, pinImg[pin], 14);
        }

        return pinIcons[pin];
    }

    PDJpeg getChainIcon(int chain) throws IOException {

        // Chain values 1 to 3 map to slots 0 to 2 (chaine_up, chaine_down, chaine_up_down); 0 or
        // anything above 3 returns null, so callers get no icon for those.
        chain--;

        if (chain < 0 || chain >= chainIcons.length)
            return null;

        final int[] chainImg = {R.mipmap.chaine_up, R.mipmap.chaine_down, R.mipmap.chaine_up_down};

        if (chainIcons[chain] == null) {
            chainIcons[chain] = JpegFactory.decodeAndroidResource(applicationContext, chainImg[chain], 28);
        }

        return chainIcons[chain];
    }

    /**
     * Keeps separate caches for the checked and unchecked box, so each image is decoded at most
     * once per document.
     */
    PDJpeg getBoxIcon(boolean isChecked) throws IOException {
        if(isChecked) {
            if(checkedIcon == null){
                checkedIcon = JpegFactory.decodeAndroidResource(applicationContext, R.mipmap.box_check, 21);
            }
            return checkedIcon;
        } else {
            if(uncheckedIcon == null){
                uncheckedIcon = JpegFactory.decodeAndroidResource(applicationContext, R.mipmap.box, 21);
            }
            return uncheckedIcon;
        }
    }


    int getPageNumber(){
        return curPageNumber ;
    }

    /**
     * Only pages added here are counted, so getPageNumber reflects pages created through this
     * helper and not pages added to doc any other way.
     */
    PDPage addDocPage() throws IOException {
        PDPage page = doc.addPage();
        curPageNumber++;
        return page ;
    }


    // ****************************************************************************************
    // ************************   private   ****************************************************
    // ****************************************************************************************

    private boolean hasFlag(int flags){
        return isFlagSetted(selection, flags);
    }




    // ****************************************************************************************
    // ************************ the 2 types of file creation  **********************************
    // ****************************************************************************************

    private void createDayDocument() {

        final Day currentDay = (Day) dateCodedObject;

        // Sorted once and shared by the Gantt, dependency and detail sections, so all three list
        // the items in the same order.
        final ArrayList<Item> sortedItems = currentDay.getSortedItems();

        // create the doc

        doc = new PDDocument();

        // Sections are added in a fixed order (task list 1, Gantt 4, dependencies 8, details 16);
        // each builder call is the left operand of &&, so a false result from an earlier section
        // never skips a later one.
        final PDRectangle rect = doc.getDocCropBox();

        // add the list of tasks ?

        if (hasFlag(1))
            isDocComplete = new PdfDays(this, rect, dateCodedObject, isStandardUserFont)
                    .addDayList() && isDocComplete;

        // add the gantts list ?

        if (hasFlag(4))
            isDocComplete = new PdfGantt(this, rect, currentDay, isStandardUserFont)
                    .addGantt(sortedItems) && isDocComplete;

        // add the dependencies list ?

        if (hasFlag(8))
            isDocComplete = new PdfDependances(this, rect, currentDay, isStandardUserFont)
                    .addGraph(sortedItems) && isDocComplete;

        // add the task details ?

        if (hasFlag(16))
            isDocComplete = new PdfDetails(this, rect, currentDay, isStandardUserFont)
                    .addItemsDetails(sortedItems) && isDocComplete;
    }

    /**
     * Only flags 1 and 16 have an effect for ranges. The first section assigns isDocComplete
     * directly, which gives the same result as ANDing because doInBackground has just set it to
     * true.
     */
    private void createRangeDocument() {

        doc = new PDDocument();

        final PDRectangle rect = doc.getDocCropBox();

        // add the tasks list ?

        if (hasFlag(1))
            isDocComplete = new PdfRanges(this, rect, dateCodedObject, isStandardUserFont)
                    .addRangeList();

        // add the task details ?

        if (hasFlag(16))
            isDocComplete = new PdfDays(this, rect, dateCodedObject, isStandardUserFont)
                    .addRangeDays() && isDocComplete;
    }



    // ****************************************************************************************
    // ************************   do in background  ********************************************
    // ****************************************************************************************

    private boolean saveResults(File file) {
        // Returns true only when the document was built and saved without a checked exception; an
        // IOException or COSVisitorException is logged and becomes false.
        try {

            try {
                if (isForDay)
                    createDayDocument();
                else
                    createRangeDocument();

                doc.save(file);
            } finally {
                // The finally block closes the document even when building or saving throws, so it
                // is released before the exception reaches the catch blocks.
                doc.close();
            }
            return true;
        }
        catch (IOException e){
            Debug.error("PdfMngr saveResults IOException " + e.getLocalizedMessage());
        }
        catch (COSVisitorException e) {
            Debug.error("PdfMngr saveResults COSVisitorException " +e.getLocalizedMessage());
        }
        return false;
    }





    // ****************************************************************************************
    // *********************************  constructor  ******************************************
    // ****************************************************************************************

    public PdfMngr(PdfMngrInterface caller, Context applicationContext, Cacheable dateCodedObject, int selection, File file) {
        this.file = file;
        // Keeps the application context rather than the one passed in, so the background task
        // holds no reference to a shorter-lived component such as an Activity.
        this.applicationContext = applicationContext.getApplicationContext();
        this.dateCodedObject = dateCodedObject;
        this.caller = caller;
        this.selection = selection;
        // flag 256 selects the non standard user font
        this.isStandardUserFont = !isFlagSetted(selection, 256);
        // A date key selects the single-day document; any other key, such as a week or month code,
        // selects the range document.
        this.isForDay = DaysRange.isDate(dateCodedObject.getKey());
        this.curPageNumber = 0 ;
        this.docIcon = null ;
        PDDocument.configureDebug("DayPlanning", Debug.traceOn);
    }



    // ****************************************************************************************
    // *********************************  asynch callbacks  *************************************
    // ****************************************************************************************

    @Override
    protected Boolean doInBackground(Void... arg0) {

        // Must be true before building, because the section builders only ever AND their results
        // into it.
        isDocComplete = true ;

        return saveResults(file);
    }

    @Override
    protected void onPostExecute(Boolean isSavingOk) {
        // Runs on the main thread after doInBackground and passes both the save result and whether
        // every selected section completed.
        caller.onTaskDone(isSavingOk, isDocComplete);
    }

    @Override
    protected void onCancelled() {
        // A cancelled task reports a failed save, and isDocComplete holds whatever the sections
        // had set before cancellation.
        caller.onTaskDone(false, isDocComplete);
    }

    public Context getContext(){
        return applicationContext ;
    }

    /**
     *
     * @return true if nothing but the font flag is selected
     */
    public static boolean isSelectionEmpty(int selection) {
        // 256 is the font flag, so 256 alone selects no section; 256 combined with any section
        // flag, e.g. 257, is not empty.
        return  selection == 0 || selection == 256;
    }
}
