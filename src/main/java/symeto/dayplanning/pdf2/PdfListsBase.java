/*
 * Lays out list-style PDF pages line by line on top of PdfBase, keeping a vertical cursor (curY)
 * and a page counter. A caller runs startList, then any number of add calls, then finishList. Each
 * addLine asks checkCurY for room, closes the page and opens the next when the line would pass
 * dataRect.bottom, draws the line and its separator, and advances curY. When the document is not a
 * UserDocument nothing is drawn, but curY and pageNumber move the same way, so getPagesNumber
 * reports the page count the same calls would fill. The nested spacer classes decide each line's
 * indent, height, background and pin.
 */
package symeto.dayplanning.pdf2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.model.Note;
import symeto.dayplanning.pdflib.DataPage;
import symeto.dayplanning.pdflib.DocInterface;
import symeto.dayplanning.pdflib.PdfBase;
import symeto.dayplanning.pdflib.PdfUtil;
import symeto.dayplanning.pdflib.TitleInterface;
import symeto.dayplanning.pdflib.UserDocument;

/**
 * Wrapper of UserDocument pdf engine for output lists specific needs.
 */
class PdfListsBase extends PdfBase {
    /**
     * Top of the next line to place; it is reset to dataRect.top on each new page and advanced
     * only by addLine.
     */
    private float curY;
    /**
     * True only for a UserDocument; every drawing path checks it, while the paging logic runs
     * either way.
     */
    private final boolean isForWriting;
    /**
     * One-based number of the current page; after finishList it equals the total number of pages
     * used.
     */
    private int pageNumber = 0;
    private final DataPage dataPage;
    private Paint restPainter;
    private Paint pastillePainter;
    private Paint smallTextPainter;
    private final Paint sepPainter, hdrPainter;
    private TitleInterface titleDrawer;
    private final PaintersServer paintersServer = new PaintersServer();

    // pin icon index according to fixed time and periodicity
    static int getPinIndex(Item item) {
        // Maps the two flags to icons 1 to 4: fixed and periodic gives 2, fixed alone 1, periodic
        // alone 4, neither 3. All four are above zero, so BackedLineSpacer draws a pin for each of
        // them.
        if (item.isFixedTime())
            return item.isPeriodicInstance() ? 2 : 1;
        return item.isPeriodicInstance() ? 4 : 3;
    }

    PdfListsBase(DocInterface docInterface) {
        super(docInterface);
        isForWriting = docInterface instanceof UserDocument;
        dataPage = docInterface.getDataPage();
        sepPainter = PdfUtil.getStrokePainter(Color.BLUE, 1f);
        hdrPainter = PdfUtil.getTextPainter(-5226496, 14.98f, Typeface.ITALIC);
    }

    int getPagesNumber() {
        return pageNumber;
    }

    Paint getNormalTextPainter() {
        return paintersServer.getNormalTextPainter();
    }

    Paint getTextBackPainter(Item displayedItem) {
        // A null painter means no background, which is what a non-writing instance always gets.
        return isForWriting ? paintersServer.getBackPainter(displayedItem, 1) : null;
    }

    Paint getItemTextPainter(Item item) {
        return paintersServer.getLabelPainter(item);
    }

    Paint getRestPainter() {
        if (isForWriting) {
            // Created lazily on first use and then reused.
            if (restPainter == null) restPainter = PdfUtil.getFillPainter(-3622736);
            return restPainter;
        }
        return null;
    }

    void startList(TitleInterface titleDrawer) {
        // Call this before adding any line: the title drawer is kept for every page that follows,
        // and page 1 is started.
        this.titleDrawer = titleDrawer;
        newPage(true);
    }

    void finishList() {
        // Call this once after the last line; otherwise finishCurPage is not called for the final
        // page.
        endPage();
    }

    private void endPage() {
        if (isForWriting) finishCurPage();
    }

    private void newPage(boolean firstPage) {
        // Passing firstPage restarts numbering at 1, so the same instance can lay out a new list
        // from scratch.
        if (firstPage)
            pageNumber = 1;
        else
            ++pageNumber;
        if (isForWriting)
            addDocPage(titleDrawer, pageNumber);
        // Every page starts writing at the top of the data area.
        curY = dataRect.top;
    }

    private void checkCurY(float neededHeight) {
        // Breaks the page when the needed height would cross the bottom. For example, with bottom
        // 800, curY 780 and 28 needed, 780 > 772 starts a new page, while a curY of exactly 772
        // still fits.
        if (curY > dataRect.bottom - neededHeight) {
            endPage();
            newPage(false);
        }
    }

    void fillBack(float startX, float height, Paint backPainter) {
        // Fills from dataRect.left + startX to the right edge, from curY down by height.
        // LongLineSpacer uses it to back a whole multiline block at once.
        if (isForWriting && backPainter != null)
            drawRectangle(new RectF(dataRect.left + startX, curY, dataRect.right, curY + height), backPainter);
    }

    /**
     * Draws only when writing the document.
     */
    @Override
    protected void drawTextBack(float top, float height, float startX, float endX, Paint backPainter) {
        if (isForWriting) super.drawTextBack(top, height, startX, endX, backPainter);
    }

    void drawWeekPastille(int weekNumber, float leftX, float top, float side) {
        if (isForWriting) {
            // Insets the box by a fourteenth of the side on each edge; for a side of 28 the margin
            // is 2 and the box runs from 2 to 26.
            float margin = side / 14;
            // pastille
            RectF boxRect = new RectF(leftX + margin, top + margin, leftX + side - margin, top + side - margin);
            if (pastillePainter == null) pastillePainter = PdfUtil.getFillPainter(-2039584);
            drawRectangle(boxRect, pastillePainter);
            // week label :
            float lineHeight = (side - margin) * 0.7f;
            float y = top + margin + lineHeight / 2;
            if (smallTextPainter == null)
                smallTextPainter = PdfUtil.getTextPainter(Color.BLACK, 12, Typeface.NORMAL);
            String label = Util.tr(R.string.week_short);
            drawText(label, Gravity.CENTER_HORIZONTAL, leftX, leftX + side, y, smallTextPainter);
            drawText(String.valueOf(weekNumber), Gravity.CENTER_HORIZONTAL, leftX, leftX + side, y + side / 2, smallTextPainter);
        }
    }

    private Bitmap getTypeIcon(int type) {
        // Yields null when not writing, so icons are only looked up on the data page for real
        // output.
        return isForWriting ? dataPage.getTypeIcon(type) : null;
    }

    protected void drawIcon(float left, float top, float width, float height, int type) {
        Bitmap bitmap = getTypeIcon(type);
        if (isForWriting && bitmap != null) drawIcon(left, top, width, height, bitmap);
    }

    protected void drawPin(float leftX, float baseLineY, int type) {
        Bitmap bitmap = getTypeIcon(type);
        if (isForWriting && bitmap != null) drawPin(leftX, baseLineY, bitmap);
    }

    private float getHeaderLength(String header) {
        return header == null ? 0 : Shared.getTextLength(header, hdrPainter);
    }

    private void drawLine(float top, LineSpacer spacer, String header, String text) {
        boolean withSpacer = spacer != null;
        // 19.6 is 0.7 of the default 28-point line, the same baseline that LineSpacer.getYTextBase
        // gives.
        float yText = top + (withSpacer ? spacer.getYTextBase() : 19.6f);
        // Both sides keep a 7-point margin; the spacer's start width indents the line further.
        float startX = dataRect.left + 7f + (withSpacer ? spacer.getStartWidth() : 0);
        float stopX = dataRect.right - 7f;
        float headerEndX = startX + getHeaderLength(header);
        // Pin room (21 points for a pinned BackedLineSpacer) sits between the end of the header
        // and the start of the text.
        float textStartX = headerEndX + (withSpacer ? spacer.getExtraHeaderWidth() : 0);
        Paint textPainter = withSpacer ? spacer.getTextPainter() : getNormalTextPainter();
        // Despite its name, this holds the absolute end x of the text; with no text it collapses
        // to textStartX.
        float textLength = text == null ? textStartX : Shared.getTextLength(text, textPainter) + textStartX;
        // Clipped to the right margin so a background never runs past it.
        float textEndX = Math.min(textLength, stopX);
        // The spacer draws its background and pin before the text, so the text stays on top.
        if (withSpacer) spacer.draw(top, headerEndX, textEndX);
        if (header != null) drawText(header, Gravity.NO_GRAVITY, startX, stopX, yText, hdrPainter);
        // The text is skipped when the header alone already reaches the right margin.
        if (textStartX < stopX && text != null)
            drawText(text, Gravity.NO_GRAVITY, textStartX, stopX, yText, textPainter);
    }

    protected void addLine(LineSpacer spacer, String header, String text) {
        boolean withSpacer = spacer != null;
        // Reserves getHeight(false) but advances by getHeight(true). A multiline LongLineSpacer
        // reserves its whole block on the first line, so checkCurY does not split the block across
        // pages, and then each line advances by one step.
        checkCurY(withSpacer ? spacer.getHeight(false) : 28f);
        if (isForWriting) {
            drawLine(curY, spacer, header, text);
            // The separator is drawn for default lines and for spacers whose hasSeparator is true;
            // a LongLineSpacer gives one only on the first line of its block.
            if (!withSpacer || spacer.hasSeparator()) drawSeparator(curY, sepPainter);
        }
        curY += withSpacer ? spacer.getHeight(true) : 28f;
    }

    protected void addStandardLine(String header, String text) {
        addLine(null, header, text);
    }

    protected void addStandardLine(int headerLabelId, String text) {
        // The header becomes the resource text followed by " : "; an id of 0 or less means no
        // header.
        addStandardLine(headerLabelId > 0 ? res.getString(headerLabelId) + " : " : null, text);
    }

    protected void addNotEmptyStandardLine(int headerLabelId, String text) {
        if (!Shared.isNullOrEmpty(text)) {
            addStandardLine(headerLabelId, text);
        }
    }

    protected void addStandardLine(int headerLabelId, String content, int type) {
        String header = headerLabelId > 0 ? res.getString(headerLabelId) + " : " : null;
        // Adds a 28-point line with a separator and no background, using the type as the pin
        // index. A type of 0 reserves 21 points of pin room without drawing a pin, and -1 reserves
        // none.
        addLine(new BackedLineSpacer(0, type, null), header, content);
    }

    protected void addStandardBackableLine(boolean isKeyHeader, int headerLabelId, String text, int type, Paint backPainter) {
        String header = headerLabelId > 0 ? res.getString(headerLabelId) + " : " : null;
        // isKeyHeader chooses a 28- or 19-point height; the background starts after the header and
        // pin room, not under the header.
        addLine(new BackedLineSpacer(0, true, isKeyHeader, type, null, backPainter, false), header, text);
    }

    protected void addTheBlaBla(LongLineSpacer spacer, String header, String blablaText, boolean trySingleLine) {
        blablaText = blablaText.trim();
        // Nothing is added when the trimmed text is empty and there is no header.
        if (blablaText.length() > 0 || header != null) {
            // A single line is used only when the caller asks for it and the whole text fits;
            // otherwise the text is wrapped.
            if (trySingleLine && checkSingleLine(spacer, header, blablaText))
                addLine(spacer, header, blablaText);
            else addMultilines(spacer, header, blablaText);
        }
    }

    private boolean checkSingleLine(LongLineSpacer spacer, String header, String blablaText) {
        float startWidth = spacer.getStartWidth();
        Paint textPainter = spacer.getTextPainter();
        // The 14 points are the two 7-point margins. Pin room is not counted, because a
        // LongLineSpacer adds none.
        return startWidth + getHeaderLength(header) + Shared.getTextLength(blablaText, textPainter) <= dataRect.width() - 14f;
    }

    private void addMultilines(LongLineSpacer spacer, String header, String blablaText) {
        final ArrayList<String> lines = getBlaBlaLines(spacer, header, blablaText);
        addMultilines(spacer, header, lines);
    }

    private void addMultilines(LongLineSpacer spacer, String header, ArrayList<String> lines) {
        int linesNumber = lines.size();
        if (linesNumber == 1) {
            // With one line, the spacer keeps its current state, normally first with nbLines 1,
            // which gives a 28-point line with a separator.
            addLine(spacer, header, lines.get(0));
        } else {
            boolean first = true;
            // Marks the spacer as first with the full count, so the first addLine reserves count ×
            // 19 points and draws the separator and block background. Later lines need 19 points
            // each, carry no header and draw nothing. An empty list adds no line.
            spacer.setFirst(true, linesNumber);
            for (String line : lines) {
                if (first) {
                    addLine(spacer, header, line);
                    spacer.setFirst(false, linesNumber);
                    first = false;
                } else {
                    addLine(spacer, null, line);
                }
            }
            // Restores the single-line state; this matters because addNotes reuses one spacer for
            // every note.
            spacer.setFirst(true, 1);
        }
    }

    private ArrayList<String> getBlaBlaLines(LongLineSpacer spacer, String header, String bla) {
        float textStartX = spacer.getStartWidth() + 7f;
        // The usable width is dataRect.width minus the start width minus both 7-point margins.
        float textWidth = dataRect.width() - textStartX - 7f;
        // The header length shortens only the first output line of the whole text.
        float headerLength = Shared.getTextLength(header, hdrPainter);
        return splitBlaBla(bla, textWidth, headerLength, spacer.getTextPainter());
    }

    protected void addNotes(String header, float startWidth, ArrayList<Note> notes) {
        if (notes != null && !notes.isEmpty()) {
            // One spacer is shared by all notes; addMultilines resets it after each wrapped note.
            LongLineSpacer spacer = new LongLineSpacer(startWidth, null, false);
            for (Note note : notes) {
                String noteText = note.getText();
                // Empty notes are skipped, and every other note repeats the same header.
                if (!Shared.isNullOrEmpty(noteText))
                    addTheBlaBla(spacer, header, noteText, false);
            }
        }
    }

    protected void addNotEmptyBlaBla(int headerLabelId, String bla) {
        if (!Shared.isNullOrEmpty(bla)) {
            String header = headerLabelId > 0 ? res.getString(headerLabelId) + " : " : null;
            addTheBlaBla(new LongLineSpacer(0, null, false), header, bla, false);
        }
    }

    private ArrayList<String> splitBlaBla(String bla, final float width, final float headerLength, Paint painter) {
        // firstWidth applies only while lines is still empty, that is, to the very first output
        // line, not to the first line of each paragraph.
        float firstWidth = width - headerLength;
        ArrayList<String> lines = new ArrayList<>();
        bla = bla.trim();
        // Paragraphs are split at '\n'. For example, "a\r\n\nb" gives "a\r", trimmed to "a", and
        // the rest "\nb" trims to "b", so blank lines disappear.
        while (bla.length() > 0) {
            int pos = bla.indexOf("\n");
            if (pos >= 0) {
                String subBla = bla.substring(0, pos);
                // eventually remove '\r'
                if (subBla.endsWith("\r")) {
                    // Drops the '\r' of a CRLF ending before trimming.
                    subBla = subBla.substring(0, pos - 1).trim();
                }
                enter(lines, subBla, firstWidth, width, painter);
                // The remainder after the newline is trimmed, so leading spaces and empty
                // paragraphs vanish.
                bla = pos < bla.length() - 1 ? bla.substring(pos + 1).trim() : "";
            } else {
                enter(lines, bla, firstWidth, width, painter);
                bla = "";
            }
        }
        return lines;
    }

    private void enter(ArrayList<String> lines, String line, float firstWidth, float otherWidth, Paint painter) {
        while (line.length() > 0) {
            float width = lines.isEmpty() ? firstWidth : otherWidth;
            // count is the number of leading characters that fit in the current width with this
            // painter.
            int count = Shared.getMaxChars(line, width, painter);
            if (line.length() <= count) {
                lines.add(line);
                line = "";
            } else {
                String subBla = line.substring(0, count);
                // A word break ends at the last space inside the fitting part. For "hello world
                // foo" with a count of 13, the part "hello world f" has its last space at 11,
                // giving the line "hello world" and the remainder "foo".
                int lastPos = subBla.lastIndexOf(' ');
                if (lastPos < 0) {
                    // hard break
                    lines.add(subBla);
                    // With no space in the part, the word is cut at exactly count characters.
                    line = line.substring(count).trim();
                } else {
                    // word break
                    String subBla1 = line.substring(0, lastPos).trim();
                    lines.add(subBla1);
                    // The space itself is skipped and the remainder is trimmed.
                    line = lastPos < line.length() - 1 ? line.substring(lastPos + 1).trim() : "";
                }
            }
        }
    }

    /**
     * Base class for lines with specific left border space.
     */
    class LineSpacer {
        /**
         * Indent added after the 7-point left margin; it is also used as the background start in
         * some spacers.
         */
        private final float startWidth;

        LineSpacer(float startWidth) {
            this.startWidth = startWidth;
        }

        float getStartWidth() {
            return startWidth;
        }

        Paint getTextPainter() {
            return PdfListsBase.this.getNormalTextPainter();
        }

        float getYTextBase() {
            // The baseline sits at 70% of the line height: 19.6 for 28 points and 13.3 for 19.
            return getHeight(true) * 0.7f;
        }

        /**
         * Plain lines draw no background or pin.
         */
        void draw(float top, float headerEndX, float textEndX) {
        }

        float getExtraHeaderWidth() {
            return 0;
        }

        float getHeight(boolean end) {
            // By default a line both reserves and advances 28 points.
            return 28f;
        }

        boolean hasSeparator() {
            return true;
        }
    }

    /**
     * Spacer for standard one line with optional back colored and pin.
     */
    class BackedLineSpacer extends LineSpacer {
        private final Paint textPainter;
        private final float lineHeight;
        private final boolean hasSeparator;
        private final int pinIndex;
        private final boolean isHeaderBacked;
        private final Paint backPainter;

        BackedLineSpacer(float leadWidth, boolean hasSeparator, boolean isTheKey, int iconIndex, Paint textPainter, Paint backPainter, boolean isHeaderBacked) {
            super(leadWidth);
            this.hasSeparator = hasSeparator;
            // Key lines are 28 points high; the others are 19.
            lineHeight = isTheKey ? 28 : 19;
            pinIndex = iconIndex;
            this.textPainter = textPainter != null ? textPainter : getNormalTextPainter();
            this.backPainter = backPainter;
            this.isHeaderBacked = isHeaderBacked;
        }

        BackedLineSpacer(float leadWidth, int iconType, Paint backPainter) {
            this(leadWidth, true, true, iconType, null, backPainter, false);
        }

        @Override
        boolean hasSeparator() {
            return hasSeparator;
        }

        @Override
        float getHeight(boolean end) {
            return lineHeight;
        }

        @Override
        Paint getTextPainter() {
            return textPainter;
        }

        @Override
        float getExtraHeaderWidth() {
            // Any index other than -1 reserves 21 points after the header, including 0, which
            // draws no pin.
            return pinIndex != -1 ? 21f : 0;
        }

        @Override
        void draw(float top, float headerEndX, float textEndX) {
            if (backPainter != null) {
                // A backed header starts the background at the start width; otherwise it starts
                // after the header and pin room.
                float leftX = isHeaderBacked ? getStartWidth() : (getExtraHeaderWidth() + headerEndX);
                drawTextBack(top, lineHeight, leftX, textEndX, backPainter);
            }
            if (pinIndex > 0)
                drawPin(headerEndX + 3.5f, top + getYTextBase(), pinIndex);
        }
    }

    /**
     * Spacer for multilines long text with optional back color.
     */
    class LongLineSpacer extends LineSpacer {
        private final Paint backPainter;
        private final boolean isHeaderBacked;
        /**
         * Together with nbLines, this is set by addMultilines to tell the first line of a block
         * from the following ones.
         */
        private boolean first;
        private int nbLines;

        LongLineSpacer(float startWidth, Paint backPainter, boolean isHeaderBacked) {
            super(startWidth);
            this.backPainter = backPainter;
            this.isHeaderBacked = isHeaderBacked;
            first = true;
            nbLines = 1;
        }

        /**
         * One line is 28 points; in a multiline block each line is 19, so four lines need 76 in
         * total on the first line, and each later line needs only its own 19.
         */
        @Override
        float getHeight(boolean end) {
            if (end)
                return nbLines == 1 ? 28 : 19;
            else
                return (first ? nbLines : 1) * getHeight(true);
        }

        @Override
        boolean hasSeparator() {
            return first;
        }

        boolean isFirst() {
            return first;
        }

        void setFirst(boolean first, int nbLines) {
            this.first = first;
            // Counts of zero or less keep the previous nbLines.
            if (nbLines > 0) this.nbLines = nbLines;
        }

        float getBackStart(float headerEndX) {
            // A single line may back only the text; a multiline block is always backed from the
            // start width.
            if (nbLines == 1)
                return isHeaderBacked ? getStartWidth() : headerEndX;
            else
                return getStartWidth();
        }

        @Override
        void draw(float top, float headerEndX, float textEndX) {
            if (backPainter != null) {
                float backStart = getBackStart(headerEndX);
                // A single line backs the text at 28 points up to textEndX. The first line of a
                // block fills one rectangle covering all lines up to the right edge, and later
                // lines draw nothing because they are already covered.
                if (nbLines == 1)
                    drawTextBack(top, getHeight(true), backStart, textEndX, backPainter);
                else if (first)
                    fillBack(backStart, getHeight(false), backPainter);
            }
        }

    }

}
