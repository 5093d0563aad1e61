/*
 * Renders the list section of a week or month PDF: one header line per day, then a line per
 * enabled task, then the notes attached to the range. addRangeList chooses the month or week path
 * from the inherited date code. Both paths open a page, walk the days in order through
 * addOneDayLines, print the notes and close the page. Layout state such as curY, curPage and
 * centerBox is inherited from PdfList, and checkNewPage runs before every line so page breaks fall
 * between lines. Any IOException is logged and the section reports false.
 */
package symeto.dayplanning.pdf;

import java.io.IOException;
import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Cacheable;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.items.ItemUtil;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.model.Month;
import symeto.dayplanning.model.Note;
import symeto.dayplanning.model.Notes;
import symeto.dayplanning.model.Week;

import pdf.ui.PDRectangle;

class PdfRanges extends PdfList {


    // ************************************************************************************************
    // *****************************************  ctor  ***********************************************
    // ************************************************************************************************
    PdfRanges(PdfMngr pdfMngr, PDRectangle rect, Cacheable dateCodedObject, boolean isStandardUserFont){
        super(pdfMngr, rect, dateCodedObject, isStandardUserFont);
     }



    // ************************************************************************************************
    // *****************************************  lines  **********************************************
    // ************************************************************************************************
    private void addOneDayLines(Day day, String weekName) throws IOException {


        final String dayName = MyDateFormat.qualifiedDay(day.getDate());

        addDateLine(day, dayName, weekName);

        if(day.countEnabledTasks() > 0){

            // Task lines are indented by the width of the day-name header so their text lines up
            // after the date column.
            float beforePin = getHeaderLength(dayName, false);
            final boolean isWorked = day.isWorked();

            for (Item task : day.getSortedEnabledTasks()){
                addItemLine(task, isWorked, beforePin);
            }
        }
    }
    private void addItemLine(Item task, boolean isWorked, float beforePin) throws IOException {

        // Called before drawing, so any needed page break happens before this line rather than
        // through it.
        checkNewPage(false);

        // Rest days get a shaded band behind each task line as well as behind the date header.
        if(!isWorked)
            fillRestBack(false);

        final int pinVal = PdfBase.getPinIndex(task);
        final float pinLength = PdfBase.getSizeForPin(pinVal);
        final String range = ItemUtil.getStartEnd(task);
        // The name-and-place text is shortened to fit the space left after the day indent, the pin
        // icon width and the start-end header.
        final String label = ellipsize(ItemUtil.getNameAndPlace(task), beforePin + pinLength + getHeaderLength(range,true));
        drawFullBackedHeaderedLine(curY, beforePin, range, label, pinVal, task.getType());
    }


    // ************************************************************************************************
    // *****************************************  rest background  ************************************
    // ************************************************************************************************

    private void fillRestBack(boolean dateHeader) throws IOException {

        // Date headers get a 27-unit band and task lines an 18.48-unit band, so the shading covers
        // the taller header row.
        final float height = dateHeader ? 27 : 18.480001f;

        fillBack(centerBox.getLowerLeftX(), curY, centerBox.getWidth(), height, 6);
    }




    // ************************************************************************************************
    // *****************************************  Day header Lines  **********************************************
    // ************************************************************************************************


    private void addDateLine(Day day, String dayName, String weekName) throws IOException {

        checkNewPage(true);

        if(!day.isWorked())
            fillRestBack(true);

        // The header is laid out left to right from x = 7: day name, optional week name, task
        // count, then the day label; xHdrEnd tracks the running end, and each piece adds its width
        // plus a gap of 2.
        final float hdrLg = getHeaderLength(dayName, false) + 2 ;
        float xDayEnd = hdrLg;
        float xHdrEnd = xDayEnd;

        // The text baseline sits 8.4 above curY, and fillWeekBack starts its rectangle 4.2 below
        // this baseline.
        final float yText = curY + 8.400001f ;

        // A week name is passed only for days that start a week in month mode, so week lists never
        // show a week badge.
        if(weekName != null){
            fillWeekBack(xHdrEnd, yText, weekName);
            xHdrEnd += 2 + getExtraLg(weekName);
        }

        curPage.beginText();

        curPage.moveTextPositionTo(7, yText);

        // The day name uses font style 2 in its own colour; font and colour are reset afterwards,
        // so later text draws in style 0 in black.
        setUserFont(2,14);
        setNonStrokingColor(11550720);

        curPage.drawString(dayName);

        setUserFont(0,14);
        setNonStrokingBlack();

        if(weekName != null){
            setUserFont(1,11);
            // Drawn just after the day name, over the grey box that fillWeekBack painted there
            // before beginText.
            curPage.moveTextPositionTo(7 + xDayEnd, yText);
            curPage.drawString(weekName);
            setUserFont(0,14);
        }

        final int count = day.countEnabledTasks() ;
        if(count > 0) {
            final String nbTask = Util.tr(R.string.tasks) + " : " + count ;
            curPage.moveTextPositionTo(7 + xHdrEnd, yText);
            curPage.drawString(nbTask);
            // Advances by the measured width of the count string in normalCourier, unlike the week
            // name, which uses the per-character estimate.
            xHdrEnd += normalCourier.getTextWidth(nbTask) + 2 ;
        }

        final String label = day.getLabel();
        if(!Shared.isNullOrEmpty(label)){
            // The label is wrapped in angle brackets and ellipsized against the space the header
            // already uses, so a long label is cut short rather than drawn past the line.
            final String ellipsized = ellipsize("<" + label + ">", xHdrEnd);
            setUserFont(2, 14);
            curPage.moveTextPositionTo(7 + xHdrEnd, yText);
            curPage.drawString(ellipsized);
        }

        curPage.endText();


    }

    private void  fillWeekBack(float xHdrEnd, float yText, String weekName) throws IOException {
        final float tot = getExtraLg(weekName);
        setNonStrokingColor(14737632);
        curPage.fillRect(7 + xHdrEnd, yText - 4.2000003f, tot, 18.2f);
        setNonStrokingBlack();
    }

    private float getExtraLg(String weekName){
        // Estimates the week name's width at the 11-point size as 0.6 of that size per character;
        // a 4-character name gives 11 * 4 * 0.6 = 26.4.
        return 11 * weekName.length() * 0.6f ;
    }


    private boolean addMonthList() {


        final Month month = (Month) dateCodeObject ;
        // Date code of the first day of the month's first week; a day whose distance from it is a
        // multiple of 7 gets a week label.
        final int firstDay = month.getFirstOfFirstWeekDate();

        try {
            newPage(true);

            for (Day day : month.getDays()){

                String name = null;
                final int date = day.getDate();
                // E.g. firstDay + 7 and firstDay + 14 pass this test and get the week-number
                // label; other days get null and show no week badge.
                if((date-firstDay) % 7 == 0){
                    final int weekNo = Week.getWeekNumberInYear(Week.getKey(date));
                    name = Util.trSp(R.string.week_short) + weekNo;
                }

                addOneDayLines(day, name);
            }


            //  take a note of month
            final int forthisMonth = month.getKey() ;
            final ArrayList<Integer> list = month.getNotesCodes();

            for(int pk : list){
                final String who = (pk == forthisMonth) ?
                        Util.tr(R.string.month_note) : Util.trSp(R.string.week_note) + Week.getWeekNumberInYear(pk) ;

                addNotesTexts(who, pk, month.getNotes(pk));
            }

            // Not reached when an IOException is thrown, since the catch returns false at once.
            endPage();
        }
        catch (IOException e){
            Debug.error("PdfRanges addMonthList IOException " + e.getLocalizedMessage());
            return false;
        }

        return true ;
    }


    private boolean addWeekList(){

        final Week week = (Week) dateCodeObject ;

        try {

            newPage(true);

            for (Day day : week.getDays())
                addOneDayLines(day, null);

             //  take a note of week
            final int forthisWeek = week.getKey() ;
            final ArrayList<Integer> list = week.getNotesCodes();

            addNotesTexts(Util.tr(R.string.week_note), forthisWeek, week.getNotes(forthisWeek));

            for(int pk : list){
                if(pk != forthisWeek){
                    final String who =  Util.trSp(R.string.note_for) + MyDateFormat.yearMonthForMonthCode(pk);
                    addNotesTexts(who, pk, week.getNotes(pk));
                }

            }

            endPage();

        } catch (IOException e){
            Debug.error("PdfRanges addWeekList IOException " + e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    private void addNotesTexts(String who, int pk, Notes notes) throws IOException {

        final ArrayList<Note> list = notes.getNotes();

        // A null note list prints nothing; otherwise each note's text is passed to
        // addNotEmptyBlaBla under the same heading.
        if(list != null) {
            for(Note note : list)
                addNotEmptyBlaBla(who, note.getText());
        }

    }





    // ************************************************************************************************
    // ************************************  Entry Point   ********************************************
    // ************************************************************************************************
    boolean addRangeList() {

        setPageHeader(Util.tr(R.string.days_list));

        // Month codes take the month path; any other date code is treated as a week.
        boolean ok = DaysRange.isMonthCode(dateCode);

        if(ok)
            ok = addMonthList();
        else
            ok = addWeekList();

         return ok;
    }
}
