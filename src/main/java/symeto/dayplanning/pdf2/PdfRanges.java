package symeto.dayplanning.pdf2;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.items.ItemUtil;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.model.Month;
import symeto.dayplanning.model.Notes;
import symeto.dayplanning.model.Week;
import symeto.dayplanning.pdflib.DataPage;
import symeto.dayplanning.pdflib.DocInterface;
import symeto.dayplanning.pdflib.PdfUtil;

/**
 * A PdfRanges object generate pages containing the days list of a week or a month.
 */
public class PdfRanges extends PdfListsBase {

    /**
     * Painter of the date lines text, created on first use
     */
    private Paint labelPainter = null;

    /**
     * Calculate the number of pages necessary to print the days list of a range (with variable number of lines for each days) and the corresponding notes.
     * @param pdfData page used for the calculation
     * @param range Month or Week object
     * @return the number of pages
     */
    static int getRangeListPageCount(DataPage pdfData, DaysRange range) {
        // The count comes from a dry run: the whole list is laid out on a scratch document built
        // on the same page, so it matches the real output as long as both use the same page data.
        BaseDocument calcDoc = new BaseDocument(pdfData);
        PdfRanges calcRange = new PdfRanges(calcDoc);
        calcRange.addRangeList(range);
        int nbPages = calcRange.getPagesNumber();
        Debug.trace("PdfRanges getRangeListPageCount nb pages "+nbPages);
        return nbPages;
    }

    /**
     * Constructor
     * @param pdfDoc document to be filled
     */
    PdfRanges(DocInterface pdfDoc) {
        super(pdfDoc);
    }

    /**
     * Get the labelPainter, create once for all
     * @return the requested painter
     */
    private Paint getLabelPainter(){
        if(labelPainter == null)
            labelPainter = PdfUtil.getTextPainter(Color.BLACK, 14.0F, Typeface.ITALIC);
        return labelPainter;
    }

    /**
     * Generate the days list of a range
     * @param range Month or Week object
     */
    void addRangeList(DaysRange range) {
        String title = Util.tr(R.string.days_list);
        startList(new TitleDrawer(title));
        if (range.isMonth()) addMonthList((Month)range);
        else addWeekList((Week)range);
        finishList();
    }

    /**
     * Generate the days list of a week
     * @param week Week object
     */
    private void addWeekList(Week week) {
        for (Day day : week.getDays())
            addOneDayLines(day, false, 0);
        int weekCode = week.getKey();
        ArrayList<Integer> noteCodes = week.getNotesCodes();
        Notes note = week.getNotes(weekCode);
        if (note != null) addNotes(Util.tr(R.string.week_note)+" : ", 7.0F, note.getNotes());
        // Every other note code is shown with a year/month label, and a note code with no note
        // object is skipped.
        for (int code : noteCodes) {
            // The week's own note was printed first above, so it is skipped here to avoid printing
            // it twice.
            if (code==weekCode) continue;
            note = week.getNotes(code);
            if (note != null) addNotes(Util.trSp(R.string.note_for)+ MyDateFormat.yearMonthForMonthCode(code)+" : ",
                    7.0F, note.getNotes());
        }
    }

    /**
     * Generate the days list of a month
     * @param month Month object
     */
    private void addMonthList(Month month) {
        // Week-number markers are placed by counting days from the first day of the first week, so
        // every seventh date from there gets a marker, even when that week starts in the previous
        // month.
        int firstDate = month.getFirstOfFirstWeekDate();
        for (Day day : month.getDays())
            addOneDayLines(day, true,
                    ((day.getDate()-firstDate)%7 == 0)
                    ? Week.getWeekNumberInYear(Week.getKey(day.getDate()))
                    : 0);
        int monthCode = month.getKey();
        ArrayList<Integer> noteCodes = month.getNotesCodes();
        for (int code : noteCodes) {
            Notes note = month.getNotes(code);
            if (note != null)
                addNotes((code == monthCode) ?
                        Util.tr(R.string.month_note)+" : "
                                :
                        Util.trSp(R.string.week_note) + Week.getWeekNumberInYear(code) + " : ",
                        35.0F, note.getNotes());
        }
    }

    /**
     * Print lines ({@link PdfListsBase.LineSpacer} objects) for the date and all tasks in the day
     * @param day Day object
     * @param isMonth true if month object, false for week object
     * @param weekCode week number if first day of the week, else 0
     */
    private void addOneDayLines(Day day, boolean isMonth, int weekCode) {
        int nbTasks = day.countEnabledTasks();
        // A null painter means the day is worked, and then the date and item lines get no rest
        // background.
        Paint restPainter = day.isWorked() ? null : getRestPainter();
        // Item lines in a month list start further right than in a week list (84 against 56).
        float itemStartWidth = isMonth ? 84.0F : 56.0F;
        addDateLine(day, isMonth, weekCode, nbTasks, restPainter);
        if (nbTasks > 0)
            for (Item itemChunk : day.getSortedEnabledTasks())
                addItemLine(itemChunk, itemStartWidth, restPainter);
    }

    /** The "date" line, apart from the common part, include the label at his right, the item's number and eventually the week code */
    private void addDateLine(Day day, boolean isMonth, int weekCode, int nbTasks, Paint restPainter) {
        String date = MyDateFormat.qualifiedDay(day.getDate())+" : ";
        // The task count text is null when the day has no enabled tasks, so the date line then
        // draws no count.
        String nbrItems = (nbTasks > 0) ? Util.tr(R.string.tasks)+" : "+nbTasks+" ": null;
        String label = day.getLabel();
        // The label is wrapped in angle brackets only when it is present, and a null or empty
        // label is passed on unchanged.
        String dayLabel = Shared.isNullOrEmpty(label) ? label : "<" + label + ">";
        float startWidth = isMonth? 35.0F: 7.0F;
        addLine(new DateLineSpacer(startWidth, restPainter, nbrItems, weekCode), date, dayLabel);
    }

    private void addItemLine(Item itemChunk, float startWidth, Paint restPainter) {
        String start = ItemUtil.getStartEnd(itemChunk)+"  ";
        String title = ItemUtil.getNameAndPlace(itemChunk);
        int pinIndex = PdfListsBase.getPinIndex(itemChunk);
        Paint priorityPainter = getTextBackPainter(itemChunk);
        addTheBlaBla(new ItemLineSpacer(startWidth, priorityPainter, restPainter, pinIndex), start, title, true);
    }

    private class ItemLineSpacer extends PdfListsBase.LongLineSpacer {
        private final Paint restPainter;
        private final int pinIndex;

        private ItemLineSpacer(float startWidth, Paint priorityPainter, Paint restPainter, int pinIndex) {
            super(startWidth, priorityPainter, true);
            this.restPainter = restPainter;
            this.pinIndex = pinIndex;
        }

        @Override
        float getBackStart(float headerEndX) {
            // The background starts 21 units left of the start text, which leaves room for the pin
            // icon.
            return getStartWidth() - 21.0F;
        }

        @Override
        void draw(float top, float headerEndX, float textEndX) {
            // The rest background is filled before the normal drawing so the text and priority
            // back stay visible on top of it.
            if (restPainter != null) fillBack(dataRect.left, getHeight(true), restPainter);
            super.draw(top, headerEndX, textEndX);
            // Only the first line of a wrapped item gets the pin, and it is drawn 3.5 units inside
            // the 21-unit margin.
            if (isFirst()) {
                float pinX = getStartWidth()-21.0F+3.5F;
                float pinY = top+getHeight(false)/2+7.0F;
                drawPin(pinX, pinY, pinIndex);
            }
        }
    }

    private class DateLineSpacer extends PdfListsBase.LineSpacer {
        private final int weekCode;
        private final Paint restPainter;
        private final String shortText;
        private final Paint shortTextPainter;
        private final float shortTextLen;

        private DateLineSpacer(float startWidth, Paint restPainter, String shortText, int weekCode) {
            super(startWidth);
            this.weekCode = weekCode;
            this.restPainter = restPainter;
            this.shortText = shortText; // Number of tasks label
            this.shortTextPainter = getNormalTextPainter();
            // The length is measured once here, because getExtraHeaderWidth reserves the same
            // width before the date text.
            this.shortTextLen = Shared.getTextLength(shortText, this.shortTextPainter);
        }

        @Override
        void draw(float top, float headerEndX, float textEndX) {
            if (restPainter != null) fillBack(dataRect.left, getHeight(true), restPainter);
            super.draw(top, headerEndX, textEndX);
            if (shortText != null)drawText(shortText, 0, headerEndX, headerEndX + shortTextLen,
                    top + getYTextBase(), shortTextPainter);
            // A week code of 0 means the day is not the first of a week, so no marker is drawn.
            if (weekCode > 0)  drawWeekPastille(weekCode, dataRect.left, top, getHeight(true));
        }
        @Override
        Paint getTextPainter() {
            return PdfRanges.this.getLabelPainter();
        }
        @Override
        float getExtraHeaderWidth() {
            return shortTextLen;
        }
    }
}
