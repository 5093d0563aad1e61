/*
 * Draws dependency graphs laid out as a staircase: item i is a label box on row i, one horizontal
 * step further right than row i-1, and links join boxes with a horizontal leg, a rounded corner
 * and a vertical arrowed leg. Positions live on one tall virtual sheet that PagedPoint cuts into
 * pages of graphHeight; startGraph must run first, since it sets every step used.
 */
package symeto.dayplanning.pdflib;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import symeto.dayplanning.model.DepLinks;

public class PdfDepsBase extends PdfBase {

    private final float vStep;
    private final float labelWidth;
    private final float widthPoints;
    private final float arrowSize;

    private float hStep;
    private float hRatioStep;
    private float radius;
    private float graphTop, graphBottom, graphHeight;
    private int itemsCount;

    /**
     * Ceiling of totalRows over whole rows per page, at least 1; e.g. height 700 and row 50 give
     * 14 rows, so 30 rows take 3 pages.
     */
    protected static int computeNbPages(float heightPoints, int totalRows, float rowHeight) {
        int nbRowsByPage = (int) (heightPoints / rowHeight);
        return Math.max((totalRows + nbRowsByPage - 1) / nbRowsByPage, 1);
    }

    public PdfDepsBase(UserDocument document, float vStep, float staffNameWidth) {
        super(document);
        this.vStep = vStep;
        this.labelWidth = staffNameWidth;
        this.widthPoints = dataRect.width();
        this.arrowSize = vStep / 3;
    }

    protected void startGraph(int itemsCount, float rectMax) {
        this.itemsCount = itemsCount;
        graphTop = dataRect.top;
        graphHeight = getNbItemsByPage() * vStep;
        graphBottom = graphTop + graphHeight;
        // Splits the width beside one label into itemsCount+1 steps; e.g. width 500, label 100 and
        // 3 items give hStep 100, so item 2 starts at x 250.
        hStep = (widthPoints - labelWidth) / (itemsCount + 1);
        radius = Math.min(rectMax, hStep / 2);
        // Span over which a link's endRatio slides its landing point along the target box.
        hRatioStep = Math.min(hStep - radius, labelWidth);

    }

    protected int getPagesCount() {
        return computeNbPages(dataRect.height(), itemsCount, vStep);
    }

    protected int getNbItemsByPage() {
        return (int) (dataRect.height() / vStep);
    }

    protected void fillItemRectangle(int index, Paint format, String title, Paint font) {
        PagedPoint start = new PagedPoint((index + 0.5f) * hStep, index * vStep);
        RectF rect = new RectF(start.x, start.y + vStep / 8, start.x + labelWidth, start.y + vStep * 7 / 8);
        drawRectangle(rect, format);
        drawCenteredText(title, start, vStep, labelWidth, font);
    }

    private void drawCenteredText(String title, PagedPoint start, float hiRect, float width, Paint font) {
        // Baseline at 0.65 of the row height, with the text kept 7 units inside each side of the
        // box.
        float hiText = hiRect * 0.65f;
        float y = start.y + hiText;
        drawText(title, 1, start.x + 7, start.x + width - 7, y, font);
    }

    /**
     * Draws just the piece of a vertical leg on pageNumber: from from.y on the start page, to to.y
     * on the end page, the full graph height on pages between; the arrow only on the end page.
     */
    private void drawVertLine(int pageNumber, PagedPoint from, PagedPoint to, float arrowSize, Paint paint) {
        if (from.pageNumber <= to.pageNumber) {
            for (int i = from.pageNumber; i <= to.pageNumber; i++) {
                if (i == pageNumber) {
                    float yt = (i == from.pageNumber) ? from.y : graphTop;
                    float yb = (i == to.pageNumber) ? to.y : graphBottom;
                    drawLine(from.x, yt, from.x, yb, paint);
                    if (arrowSize > 0 && (i == to.pageNumber)) {
                        boolean up = yb < yt;
                        drawVerticalArrow(to.getPoint(), arrowSize, up, paint);
                    }
                }
            }
        } else {
            for (int i = from.pageNumber; i >= to.pageNumber; i--) {
                if (i == pageNumber) {
                    float yt = (i == from.pageNumber) ? from.y : graphBottom;
                    float yb = (i == to.pageNumber) ? to.y : graphTop;
                    drawLine(from.x, yt, from.x, yb, paint);
                    if (arrowSize > 0 && (i == to.pageNumber)) {
                        boolean up = yb < yt;
                        drawVerticalArrow(to.getPoint(), arrowSize, up, paint);
                    }
                }
            }
        }
    }

    protected void drawLink(DepLinks.LinkData item, int page, Paint paint) {
        int start = item.startIndex;
        int end = item.endIndex;
        boolean reverse = start > end;
        float xStartBase = hStep * (start + 0.5f);
        // Forward links leave the right edge of the start box, reverse links its left edge.
        float xStart = (!reverse) ? xStartBase + labelWidth : xStartBase;
        // startRatio 0 starts at the box bottom (0.875 of the row) and 1 at its top (0.125).
        float yStart = vStep * (start + 0.875f - item.startRatio * 0.75f);
        PagedPoint left = new PagedPoint(xStart, yStart);
        float xBase = hStep * (end + 0.5f);
        float xEnd = hRatioStep * (1 - item.endRatio);
        float xFinish = reverse ? xBase + xEnd : xBase + labelWidth - xEnd;
        float yFinish = vStep * (end + 0.875f);
        // Forward links land on the target box top, reverse ones on its bottom; e.g. end 2 and
        // vStep 40 give 85 or 115.
        yFinish = reverse ? yFinish : yFinish - vStep * 0.75f;
        PagedPoint right = new PagedPoint(xFinish, yFinish);
        drawLink(page, left, right, paint);
    }

    private void drawLink(int pageNumber, PagedPoint left, PagedPoint right, Paint paint) {

        // Positive when the target lies above the start; the sign sets which way the corner bends
        // before the vertical leg starts at recalc.
        float hRound = (right.topY < left.topY) ? radius : -radius;
        PagedPoint recalc = new PagedPoint(left, right.x - left.x, -hRound);

        if (pageNumber == left.pageNumber) {
            drawLine(left.x, left.y, right.x + hRound, left.y, paint);
            curPage.drawQuarter(right.x + hRound, left.y, recalc.x, recalc.y, true, paint);
        }
        drawVertLine(pageNumber, recalc, right, arrowSize, paint);
    }

    protected void finishGraph() {

    }

    protected class PagedPoint {
        public final float x;
        public final float y;
        public final int pageNumber;
        private final float topY;

        /**
         * Maps an unpaged vertical offset to a page; e.g. graphHeight 700 and topY 900 give page 1
         * and y dataRect.top + 200.
         */
        public PagedPoint(float x, float topY) {
            this.x = x + dataRect.left;
            this.topY = topY;
            this.pageNumber = (int) (topY / graphHeight);
            this.y = dataRect.top + topY - pageNumber * graphHeight;
        }

        public PagedPoint(PagedPoint pt0, float x, float yTop) {
            this(pt0.x + x, pt0.topY + yTop);
        }

        public PointF getPoint() {
            return new PointF(x, y);
        }
    }
}
