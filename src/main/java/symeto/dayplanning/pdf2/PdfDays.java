/*
 * Lays out per-day item lists into PDF pages. Each day starts a list with an optional title, adds
 * one line per sorted item, then appends the day's notes and finishes the list. The static helpers
 * run the same layout against a BaseDocument, with no title, to count pages before real output.
 * Each line's spacer also draws type, chain and pin icons beside the first line of an entry.
 */
package symeto.dayplanning.pdf2;

import android.graphics.Paint;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.items.ItemUtil;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.pdflib.DataPage;
import symeto.dayplanning.pdflib.DocInterface;
import symeto.dayplanning.pdflib.TitleInterface;

class PdfDays extends PdfListsBase
{
    static int getDayListPageCount(DataPage dataPage, Day day) {
        DocInterface doc = new BaseDocument(dataPage);
        PdfDays pdf = new PdfDays(doc);
        // A null title is used because this pass only counts pages.
        pdf.addOneDay(day, null);
        return pdf.getPagesNumber();
    }

    static int getRangeListPageCount(DataPage dataPage, DaysRange daysRange) {
        DocInterface doc = new BaseDocument(dataPage);
        PdfDays pdf = new PdfDays(doc);

        int n = 0;
        // Every day is laid out on one PdfDays instance, and getPagesNumber is added to the total
        // after each day.
        for(Day day: daysRange.getDays()) {
            pdf.addOneDay(day, null);
            n += pdf.getPagesNumber();
        }
        Debug.trace("PdfDays getRangeListPageCount nb pages " + n);
        return n;
    }

    PdfDays(DocInterface doc) {
        super(doc);
    }

    void addDayList(Day day) {
        String listTitle = Util.tr(R.string.items_list);
        TitleInterface title = new TitleDrawer(listTitle);

        addOneDay(day, title);
    }

    void addRangeDays(DaysRange daysRange) {
        for(Day day: daysRange.getDays()) {
            String date = MyDateFormat.longStringDate(day.getDate());
            String label = day.getLabel();
            boolean isWorked = day.isWorked();
            TitleInterface title;
            // Worked days use icon 14 and no special painter; rest days use icon 13 and the rest
            // painter.
            int iconIndex = isWorked ? 14 : 13;
            title = new TitleDrawer(date, label, iconIndex, isWorked ? null : getRestPainter());
            Debug.trace("PdfDays addRangeDays " + date + " isWorked " + isWorked + " iconIndex " + iconIndex);

            addOneDay(day, title);
        }
    }

    private void addOneDay(Day day, TitleInterface title) {
        startList(title);

        for (Item item : day.getSortedItems()) {
            // The line is marked as chained up when the day has a next item chained from this
            // item's uid.
            Item nextInChain = day.getNextInChain(item.getUid());
            addDateLine(item, nextInChain != null);
        }

        ArrayList notes = day.getNotes();
        String header = Util.tr(R.string.note) + " : ";
        // Notes are indented by 63 units after the header.
        float dx = 63;
        addNotes(header, dx, notes);
        finishList();
    }

    private void addDateLine(Item item, boolean isChaineUp) {
        LongLineSpacer spacer = new DayLineSpacer(item, true, isChaineUp);
        String cols1 = ItemUtil.getStartEnd(item) + "  ";
        String cols2 = ItemUtil.getNameAndPlace(item);
        boolean canSplit = true;

        addTheBlaBla(spacer, cols1, cols2, canSplit);
    }

    private class DayLineSpacer extends LongLineSpacer {
        /**
         * Chain state is computed by the caller from the day, since the item alone does not show
         * whether something follows it.
         */
        private final boolean isChainedUp;
        private final Item item;

        private DayLineSpacer(Item item, boolean isHeaderBacked, boolean isChainedUp) {
            super(84, getTextBackPainter(item), isHeaderBacked);
            this.item = item;
            this.isChainedUp = isChainedUp;
        }

        @Override
        Paint getTextPainter() {
            return getItemTextPainter(item);
        }

        @Override
        void draw(float currentY, float headerEndX, float textEndX) {
            super.draw(currentY, headerEndX, textEndX);

            // Icons are drawn only on an entry's first line, so a split entry does not repeat them
            // on continuation lines.
            if (isFirst()) { // icones
                float h_col = getHeight(false);
                float dx = 15;
                float w = 12;
                // Centres the icon on the text line: the difference between the full column height
                // and the first-line height is split evenly.
                float dy = currentY + getYTextBase() + (h_col - getHeight(true))/2;
                float h = 18;
                int iconIndex = getTypeIcon(item);
                drawIcon(dx, dy, w, h, iconIndex);

                // icone chainé
                float h_chain = h_col;
                dx = 7;
                w = 28;
                // The chain icon starts at the bottom of the first row and is one row high.
                float dyChain = currentY + h_col;

                iconIndex = getChainIndex(item.hasChainLink(), isChainedUp);
                drawIcon(dx, dyChain, w, h_chain, iconIndex);

                if (item.isTask()) {
                    dx = 42;
                    // Tasks get an extra pin, 12 when realized and 11 otherwise; the pin at 66.5
                    // is drawn for every item.
                    iconIndex = item.isRealized() ? 12 : 11;
                    drawPin(dx, dy, iconIndex);
                }

                dx = 66.5f;
                iconIndex = getPinIndex(item);
                drawPin(dx, dy, iconIndex);
            }
        }

        private int getTypeIcon(Item item) {
            if (!item.isTask()) // evenement
                return 7;
            // Events use icon 7, critical tasks 6 and other tasks 5.
            return item.isCritical() ? 6 : 5;
        }

        private int getChainIndex(boolean ischained, boolean isChaineUp) {
            // Chained and chained-up gives 10, chained only gives 8, chained-up only gives 9, and
            // neither gives 0.
            return (ischained)
                    ? (isChaineUp) ? 10 : 8
                    : (isChaineUp) ? 9 : 0;
        }
    }
}
