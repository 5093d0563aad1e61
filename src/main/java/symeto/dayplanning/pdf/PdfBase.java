/*
 * Shared drawing helpers for PDF pages built for a day, a month or a week code. The constructor
 * derives the printable box and the cartouche title and subtitle from the kind of date code.
 * Subclasses call addDocPage to start each page, which draws the grey cartouche, the page title
 * and a centred page number. Text lines go through drawHeaderedLine or drawFullBackedHeaderedLine,
 * which place an optional orange header, a pin icon and a background before the text, all measured
 * with a 14-unit Courier metric. Every helper draws on curPage, so a page must be set first.
 */
package symeto.dayplanning.pdf;

import android.content.Context;

import java.io.IOException;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Cacheable;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.model.BaseItem;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.model.Week;

import pdf.ui.CourierUtil;
import pdf.ui.PDFonts;
import pdf.ui.PDJpeg;
import pdf.ui.PDPage;
import pdf.ui.PDRectangle;

class PdfBase {

    protected PdfMngr mngr;
    protected int dateCode;
    PDPage curPage;
    PDRectangle centerBox;
    float topData;           // top of item data block
    float bottomData;        // bottom of item data block
    protected Context ctx;
    private boolean isStandardUserFont;
    Cacheable dateCodeObject;
    CourierUtil normalCourier;
    private String theTitle;
    private String subTitle;
    /**
     * Last colour given to setStrokingColor, kept so fillBack can restore it after outlining a
     * disabled item; it is 0 (black) until first set.
     */
    private int currentStrokingColor;

    PdfBase(PdfMngr mngr, PDRectangle paperSize, Cacheable dateCodeObject,
            boolean isStandardUserFont) {
        this.mngr = mngr;
        this.dateCodeObject = dateCodeObject;
        this.dateCode = dateCodeObject.getKey();
        this.isStandardUserFont = isStandardUserFont;
        this.ctx = mngr.getContext();
        // The box starts 1 unit in from the left and 21 units up, above the footer, and leaves 85
        // units at the top for the cartouche; a 595x842 paper gives a 593-wide box from y=21 to
        // y=757.
        centerBox = new PDRectangle(1,       // up left + epsilon
                21,
                paperSize.getWidth() - 2,
                paperSize.getHeight() - 21 - 85);//bottomPDF=21=footer+epsi
        topData = centerBox.getUpperRightY();
        bottomData = centerBox.getLowerLeftY();
        normalCourier = new CourierUtil(14);
        // A day code is titled with its long date and label, and a month code with its year and
        // month; any other code is handled as a week, titled with its number and the month code
        // from Week.getFirstOfWeekMonthCode.
        if (DaysRange.isDate(dateCode)) {
            theTitle = MyDateFormat.longStringDate(dateCode);
            subTitle = ((Day) dateCodeObject).getLabel();
        } else if (DaysRange.isMonthCode(dateCode)) {
            theTitle = MyDateFormat.yearMonthForMonthCode(dateCode);
            subTitle = null;
        } else {
            int weekNumber = Week.getWeekNumberInYear(dateCode);
            int monthCodeContainingFirstDayForFullWeeks =
                    Week.getFirstOfWeekMonthCode(dateCode);
            theTitle = Util.trSp(R.string.week) + weekNumber;
            subTitle = Util.trMin(R.string.begin_in) + " " +
                    MyDateFormat.yearMonthForMonthCode(
                            monthCodeContainingFirstDayForFullWeeks);
        }
    }

    void setCurPage(PDPage current) {
        this.curPage = current;
    }

    void setUserFont(int style, float size) throws IOException {
        int fontIdx = PDFonts.getUserFontIndex(style, isStandardUserFont);
        curPage.setFont(fontIdx, size);
    }

    /**
     * A missing icon is skipped quietly for pin indexes 0 and 1, but is logged as an error for
     * higher indexes.
     */
    private void drawPin(int pinIndex, float xBegin, float yBegin)
            throws IOException {
        PDJpeg pinIcon = mngr.getPinIcon(pinIndex);
        if (pinIcon != null) {
            curPage.drawImage(pinIcon, xBegin, yBegin);
        } else if (pinIndex > 1) {
            Debug.error("PdfBase drawPin pinIcon null anormal pinIndex",
                    pinIndex);
        }
    }

    /**
     * 19.6 units of horizontal space are reserved whenever any pin is drawn; pin index 0 reserves
     * nothing.
     */
    static float getSizeForPin(int pinIndex) {
        return hasPin(pinIndex) ? 19.6f : 0f;
    }

    /**
     * 1 is a plain item, 2 a fixed-time item, 3 a fixed-time periodic instance, and 4 a periodic
     * instance without a fixed time; 0 never comes from here, so item lines always reserve pin
     * space.
     */
    static int getPinIndex(Item it) {
        return it.isFixedTime()
                ? (it.isPeriodicInstance() ? 3 : 2)
                : (it.isPeriodicInstance() ? 4 : 1);
    }

    static int getBackIndex(BaseItem it) {
        return Shared.getBackIndex(it.getType(), it.isEnabled());
    }

    /**
     * Masking with 0xffffff drops the alpha byte, leaving the 24-bit RGB value that the colour
     * setters below expect.
     */
    static int getColorForPdf(int coloredColor) {
        return coloredColor & 0xffffff;
    }

    static int getBackColorForPdf(int backCode) {
        return Shared.getBackColor(backCode) & 0xffffff;
    }

    /**
     * Splits 0xRRGGBB by division, so the input must already be masked to 24 bits; for example,
     * 0xB04000 gives 176, 64 and 0.
     */
    void setNonStrokingColor(int code) throws IOException {
        curPage.setNonStrokingColor(code / 0x10000,
                (code / 0x100) % 0x100, code % 0x100);
    }

    void setNonStrokingBlack() throws IOException {
        curPage.setNonStrokingColor(0, 0, 0);
    }

    void setStrokingColor(int code) throws IOException {
        currentStrokingColor = code;
        curPage.setStrokingColor(code / 0x10000,
                (code / 0x100) % 0x100, code % 0x100);
    }

    /**
     * Three extra characters are counted for the " : " separator, so a 5-character header measures
     * as 8 Courier characters; a null header takes no width.
     */
    float getHeaderLength(String header, boolean hasSeparator) {
        if (header == null)
            return 0;
        return normalCourier.getTextWidth(header.length() +
                (hasSeparator ? 3 : 0));
    }

    String getHeader(int label) {
        return label > 0 ? ctx.getString(label) : null;
    }

    /**
     * Takes from start as many characters as fit in the box width, minus a 14-unit margin and the
     * firstLen already used, and stops early at the end of the text; callers advance start by the
     * returned length.
     */
    String extractNextText(String text, int start, float firstLen) {
        float maxlen = centerBox.getWidth() - 14 - firstLen;
        int nb = normalCourier.getMaxChars(maxlen);
        return text.substring(start, Math.min(text.length(), nb + start));
    }

    /**
     * Uses the same width rule as extractNextText, but cuts the text with an ellipsis instead of
     * returning the next chunk.
     */
    protected String ellipsize(String aText, float firstLen) {
        final float maxlen = centerBox.getWidth() - 14 - firstLen;
        return CourierUtil.ellipsizeTooLong(aText,
                normalCourier.getMaxChars(maxlen));
    }

    private static boolean hasPin(int pinIndex) {
        return pinIndex != 0;
    }

    /**
     * The header is drawn at xSta, and the text starts 7 units past the header width plus any pin.
     * Only the text gets the background, because hLen 0 is passed to the fill.
     */
    void drawHeaderedLine(float y, float xSta, String header, String onLine,
                          int pinIndex, int backCode) throws IOException {
        final float DELTA_TEXT_LINE_TO_ICON = 2.8f;
        y += 8.400001f;   // to follow the natural alignment of each line
        float hLen = getHeaderLength(header, true);
        float xBegin = 7 + xSta + hLen;
        if (hasPin(pinIndex)) {
            drawPin(pinIndex, xBegin + DELTA_TEXT_LINE_TO_ICON, y);
            xBegin += getSizeForPin(pinIndex);
        }
        if (backCode > 0) {
            fillNormalTextBack(xBegin, y, onLine, 0f, backCode);
        }
        curPage.beginText();
        if (header != null) {
            curPage.moveTextPositionTo(xSta, y);
            // The header uses font style 2 in orange, then font and colour switch back to style 0
            // and black before the line text is drawn.
            setUserFont(2, 14);
            setNonStrokingColor(0xB04000);
            curPage.drawString(header + " : ");
            setUserFont(0, 14);
            setNonStrokingBlack();
        }
        curPage.moveTextPositionTo(xBegin, y);
        curPage.drawString(onLine);
        curPage.endText();
    }

    /**
     * The band starts 4.2 units below the baseline and is 18.2 units high; it spans the text width
     * plus hLen.
     */
    private void fillNormalTextBack(float xSta, float y, String onLine,
                                    float hLen, int backCode) throws IOException {
        fillBack(xSta, y - 4.2000003f,
                normalCourier.getTextWidth(onLine) + hLen, 18.2f, backCode);
    }

    /**
     * For disabled back codes, a 3-unit outline in the matching colour replaces the fill, and
     * afterwards the previous stroking colour and a 1-unit width are restored. Other codes fill
     * the rectangle and then reset the fill colour to black.
     */
    void fillBack(float x, float y, float wid, float heig, int backCode)
            throws IOException {
        if (Shared.isDisabledIndex(backCode)) {
            int coCo = getBackColorForPdf(
                    Shared.getColorIndexForBackIndex(backCode));
            int currentStroking = currentStrokingColor;
            setStrokingColor(coCo);
            curPage.setLineWidth(3f);
            curPage.drawRect(x, y, wid, heig);
            curPage.setLineWidth(1f);
            setStrokingColor(currentStroking);
        } else {
            setNonStrokingColor(getBackColorForPdf(backCode));
            curPage.fillRect(x, y, wid, heig);
            setNonStrokingBlack();
        }
    }

    /**
     * Unlike drawHeaderedLine, the header sits after the pin at xSta+7, and the background covers
     * the header and the text together.
     */
    void drawFullBackedHeaderedLine(float y, float xSta, String header,
            String onLine, int pinIndex, int backCode) throws IOException {
        y += 8.400001f;   // to follow the natural alignment of each line
        float hLen = getHeaderLength(header, true);
        float xBegin = xSta + 7;
        if (hasPin(pinIndex)) {
            drawPin(pinIndex, xBegin + 2.8f, y);
            xBegin += getSizeForPin(pinIndex);
        }
        if (backCode > 0) {
            fillNormalTextBack(xBegin, y, onLine, hLen, backCode);
        }
        curPage.beginText();
        if (header != null) {
            curPage.moveTextPositionTo(xBegin, y);
            setUserFont(2, 14);
            setNonStrokingColor(0xB04000);
            curPage.drawString(header + " : ");
            setUserFont(0, 14);
            setNonStrokingBlack();
        }
        curPage.moveTextPositionTo(xBegin + hLen, y);
        curPage.drawString(onLine);
        curPage.endText();
    }

    /**
     * Replaces curPage, so it must run before anything is drawn on the new page. It draws the
     * cartouche and the title 35 units above topData, then the page number in the footer band at
     * y=6.3.
     */
    void addDocPage(String subTitle) throws IOException {
        Debug.trace("PdfBase addDocPage title " + subTitle);
        curPage = mngr.addDocPage();
        drawCartouche();
        fillPageTitle(subTitle, centerBox.getLowerLeftX(),
                centerBox.getUpperRightX(), topData + 35);
        curPage.beginText();
        String pageNum = Integer.toString(mngr.getPageNumber());
        setUserFont(0, 10.5f);
        // The page number is centred between the box edges using a 21-unit Courier metric.
        float xPageNum = new CourierUtil(21).getXForText(0f,
                pageNum, centerBox.getLowerLeftX(),
                centerBox.getUpperRightX(), true);
        curPage.moveTextPositionTo(xPageNum, 6.3f);
        curPage.drawString(pageNum);
        curPage.endText();
    }

    protected void fillPageTitle(String subTitle, float paraLeft,
                                 float paraRight, float top)
            throws IOException {
        setUserFont(1, 14);
        // The title is centred between paraLeft and paraRight, measured with the 14-unit Courier
        // metric.
        float titleX = normalCourier.getXForText(0f, subTitle,
                paraLeft, paraRight, true);
        curPage.beginText();
        curPage.moveTextPositionTo(titleX, top - 19.6f);
        curPage.drawString(subTitle);
        curPage.endText();
    }

    /**
     * The band runs from topData+35 up to topData+84, which fits inside the 85 units reserved
     * above the box.
     */
    private void drawCartouche() throws IOException {
        float top = topData + 35;  // corr human visual
        float xCartouche = centerBox.getLowerLeftX();

        setNonStrokingColor(0xE0E0E0);
        curPage.fillRect(xCartouche, top,
                centerBox.getWidth(), 49f);
        // The outline uses the current stroking colour, which this method does not set.
        curPage.drawRect(xCartouche, top,
                centerBox.getWidth(), 49f);
        PDJpeg docI = mngr.getDocIcon();
        if (docI != null)
            curPage.drawImage(docI, xCartouche + 2.5f, top + 25 + 2.5f);

        setNonStrokingBlack();
        curPage.beginText();
        setUserFont(1, 13);
        float yCartouche = top + 3.9f + 25;  // human adjstmt
        // The title is cut to 50 characters and drawn 30 units from the band's left edge.
        String theT = CourierUtil.ellipsizeTooLong(theTitle, 50);
        curPage.moveTextPositionTo(30.000002f + xCartouche, yCartouche);
        curPage.drawString(theT);
        if (subTitle != null) {
            curPage.moveTextPositionTo(xCartouche + 7, yCartouche - 25);
            // Label 0 draws no header, so the subtitle is drawn at xCartouche+7, shifted 50 units
            // right, and 25 units below the title.
            drawCartoucheHeadered(0, subTitle, 50);
        }
        curPage.endText();
    }

    private void drawCartoucheHeadered(int label, String line, float x)
            throws IOException {
        if (label > 0) {
            String header = ctx.getString(label);
            // These helpers pick font indexes directly rather than going through setUserFont.
            curPage.setFont(6, 13);
            setNonStrokingColor(0xB04000);
            curPage.drawString(header + " : ");
        }
        curPage.setFont(4, 13);
        setNonStrokingBlack();
        curPage.moveTextPositionByAmount(x, 0);
        curPage.drawString(line);
    }
}
