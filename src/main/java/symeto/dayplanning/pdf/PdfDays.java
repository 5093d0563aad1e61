/*
 * Writes item-list pages for a single day or for every day of a range. addDayList and addRangeDays
 * set a page header, and then addOneDay starts a page for each day. It writes one line per sorted
 * item, followed by the day's notes. Each item line shows a chain icon, a task box for tasks, and
 * then the start-end header with the wrapped name, pin and background. A worked day gets a shaded
 * title band and its own rest icon.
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
import symeto.dayplanning.model.Note;

import pdf.ui.PDJpeg;
import pdf.ui.PDRectangle;

class PdfDays extends PdfList {
    // for this date or each date in the list range

    private boolean isDayWorked;

    PdfDays(PdfMngr mngr, PDRectangle paperSize, Cacheable dateCodeObject,
            boolean isStandardUserFont) {
        super(mngr, paperSize, dateCodeObject, isStandardUserFont);
    }

    @Override
    protected void fillPageTitle(String subTitle, float paraLeft,
                                 float paraRight, float top)
            throws IOException {
        setUserFont(2, 14);
        // Centring uses a range 20 units narrower on the right, and the rest icon sits 20 units
        // left of the title text.
        float titleX = normalCourier.getXForText(0f, subTitle,
                paraLeft, paraRight - 20, true);
        float textHalfDeltaToIcon = 19.6f;
        float y = top - textHalfDeltaToIcon;
        if (isDayWorked) {
            setNonStrokingColor(0xC8B8B0);
            curPage.fillRect(paraLeft, top - 35, paraRight - paraLeft, 35);
            setNonStrokingBlack();
        }
        PDJpeg restI = mngr.getRestIcon(isDayWorked);
        // The icon's y is top-19.6+5.6-10, which is top-24.
        curPage.drawImage(restI, titleX - 20, 5.5999994f + y - 10);
        curPage.beginText();
        curPage.moveTextPositionTo(titleX, y);
        curPage.drawString(subTitle);
        curPage.endText();
    }

   private void addDateLine(String startEnd, String text, boolean isTask,
                             boolean tasksDone, boolean enabled, int backIndex,
                             int chainIndex, int pinIndex)
            throws IOException {
        // The page check runs before every item line; continuation chunks pass false instead.
        checkNewPage(true);
        PDJpeg chainI = mngr.getChainIcon(chainIndex);
        if (chainI != null)
            curPage.drawImage(chainI, 7, curY);
        if (isTask) {
            PDJpeg tdIcon = mngr.getBoxIcon(tasksDone);
            curPage.drawImage(tdIcon, 35, curY + 3);
        }
        setNonStrokingColor(enabled ? 0 : 0xAAAAAA);
        addLongBackedPinnedText(startEnd, text, pinIndex, backIndex, 49, 49);
        setNonStrokingBlack();
    }

    /**
     * The first chunk fits after xCur, the pin and the header. The rest of the text is drawn in
     * further chunks at xMore, with pin index 5 and no header, and each chunk is preceded by
     * checkNewPage(false).
     */
    private void addLongBackedPinnedText(String header, String text,
                                         int pinIndex, int backIndex,
                                         float xCur, float xMore)
            throws IOException {
        String line = extractNextText(text, 0,
                PdfBase.getSizeForPin(pinIndex) + xCur + getHeaderLength(header,
                        true));
        drawFullBackedHeaderedLine(curY, xCur, header, line, pinIndex,
                backIndex);
        for (int prev = line.length();
             prev < text.length(); prev += line.length()) {
            line = extractNextText(text, prev,
                        PdfBase.getSizeForPin(5) + xMore);
            checkNewPage(false);
            drawFullBackedHeaderedLine(curY, xMore, null, line,
                        5, backIndex);
        }
    }

    private void addOneDay(Day day) throws IOException {
        isDayWorked = day.isWorked();
        newPage(true);

        for (Item it : day.getSortedItems()) {
            // The chain continues downward only if the day holds a next item in the chain for this
            // uid.
            boolean moreBelowInChain = day.getNextInChain(it.getUid()) != null;
            int chainIndex =
                    getChainIndex(it.hasChainLink(), moreBelowInChain);
            int backIndex = PdfBase.getBackIndex(it);
            int pinIndex = PdfBase.getPinIndex(it);
            addDateLine(ItemUtil.getStartEnd(it), ItemUtil.getNameAndPlace(it),
                    it.isTask(), it.isRealized(), it.isEnabled(),
                    backIndex, chainIndex, pinIndex);
        }
        ArrayList<Note> notes = day.getNotes();
        if (notes != null && !notes.isEmpty()) {
             for (Note n : notes) {
                 addNotEmptyBlaBla(R.string.note, n.getText());
             }
        }
    }

    /**
     * 0 means no link, 1 a link up only, 2 a link down only, and 3 links both ways.
     */
    private int getChainIndex(boolean isLinkedToUp, boolean isLinkedDown) {
        return isLinkedToUp
                        ? (isLinkedDown ? 3 : 1)
                        : (isLinkedDown ? 2 : 0);
    }

    /**
     * Any IOException while drawing is logged with the short date, and the method returns false.
     */
    boolean addDayList() {
        Day day = (Day) dateCodeObject;
        setPageHeader(Util.tr(R.string.items_list));
        try {
            addOneDay(day);
            endPage();
        } catch (IOException e) {
            Debug.error("PdfDays addDayList for " +
                    MyDateFormat.shortStringDate(day.getDate())
                    + " IOException " + e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * Each day gets its own header, with the long date and, if present, the label in angle
     * brackets; endPage runs once, after all the days.
     */
    boolean addRangeDays() {
        DaysRange range = (DaysRange) dateCodeObject;
        try {
            for (Day day : range.getDays()) {
                String header = MyDateFormat.longStringDate(day.getDate());
                String label = day.getLabel();
                if (!Shared.isNullOrEmpty(label))
                    header += " <" + label + ">";
                setPageHeader(header);
                addOneDay(day);
            }
            endPage();
        } catch (IOException e) {
            Debug.error("PdfDays addRangeDays IOException " +
                    e.getLocalizedMessage());
            return false;
        }
        return true;
    }

}
