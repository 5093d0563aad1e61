/*
 * Draws Gantt charts turned sideways: time runs down the page, each task or event has a column
 * counted leftward from graphRight, and a header strip right of graphRight carries time labels.
 * Columns past one page continue on later pages; PagedPoint turns an unpaged horizontal offset
 * into a page and an x, and each link helper draws only the piece on the requested page inside the
 * item band. startGraph sets the time scale and must precede drawing, and newPage opens each page
 * and draws its frame.
 */
package symeto.dayplanning.pdflib;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public abstract class PdfGanttBase extends PdfBase {
    private final float labelsWidth;
    private final float headerWidth;
    private final float graphWidth;
    private final float arrowSize;
    private final float labelOffset;
    private final float topGrid;
    private final float graphRight;
    private final float hStep;
    private final int itemsByPage;
    private final Paint blackThinStroke;

    private int nbTimeUnits;
    private float widthByTimeUnit;
    private float graphLeft;
    private float topItems, bottomItems;
    private TitleInterface pageTitle;
    private float diamondDY;

    public PdfGanttBase(UserDocument document, float staffNameSize, float headerCartouche, float colWidth) {
        super(document);
        this.labelsWidth = staffNameSize;
        this.headerWidth = headerCartouche;
        hStep = colWidth;
        arrowSize = colWidth / 3.0f;
        labelOffset = staffNameSize * 0.03f;
        topGrid = dataRect.top + staffNameSize;
        graphRight = dataRect.right - headerCartouche;
        // Whole columns that fit beside the header; graphWidth is their exact total, so page
        // breaks fall on column boundaries.
        itemsByPage = (int) ((dataRect.width() - headerCartouche) / colWidth);
        graphWidth = itemsByPage * colWidth;
        graphLeft = graphRight - graphWidth;
        blackThinStroke = PdfUtil.getBlackStrokePainter(1.0f);
    }

    /**
     * Ceiling of count over columns per page, at least 1; e.g. graphWidth 300 and hStep 30 give 10
     * per page, so 25 items take 3 pages. Integer division throws ArithmeticException when no
     * column fits.
     */
    protected static int computeNbPages(int count, float graphWidth, float hStep) {
        int nbPages = (int) (graphWidth / hStep);
        return Math.max((count + nbPages - 1) / nbPages, 1);
    }

    protected int getItemsByPage() {
        return itemsByPage;
    }

    protected int getPagesCount(int itemsCount) {
        return computeNbPages(itemsCount, graphWidth, hStep);
    }

    protected void startGraph(TitleInterface pageTitle, int nbTimeUnits, float topTimeUnit, float diamondDY) {
        this.pageTitle = pageTitle;
        this.nbTimeUnits = nbTimeUnits;
        this.diamondDY = diamondDY;
        // Height of one time unit; e.g. height 500, labels 100 and 20 units give 20 per unit.
        widthByTimeUnit = (dataRect.height() - labelsWidth) / nbTimeUnits;
        topItems = topGrid + topTimeUnit * widthByTimeUnit;
        bottomItems = dataRect.bottom;
    }

    protected float getWidthByTimeUnit() {
        return widthByTimeUnit;
    }

    protected float getTopItems() {
        return topItems;
    }

    protected void newPage(int pageIndex, int nbTasks) {
        addDocPage(pageTitle, pageIndex + 1);
        // Narrows the frame to the columns on this page, so a last page with fewer tasks gets a
        // smaller frame drawn flush right.
        float graphW = headerWidth + nbTasks * hStep;
        graphLeft = dataRect.right - graphW;
        float bottom = dataRect.bottom;
        RectF rect = new RectF(graphLeft, dataRect.top, graphLeft + graphW, bottom);
        curPage.drawRectangle(rect, blackThinStroke);
        curPage.drawLine(graphRight, bottom, graphRight, dataRect.top, blackThinStroke);
        curPage.drawLine(graphLeft, topGrid, graphRight + headerWidth, topGrid, blackThinStroke);
    }

    protected void fillGrayed(ArrayList<Point> grays, Paint gray) {
        for (Point range : grays) {
            // Ranges hold start in x and end in y, in time units; a range starting at or past
            // nbTimeUnits is skipped and its end clamped, e.g. (8,15) with 10 units shades 8 to
            // 10.
            if (range.x < nbTimeUnits) {
                float end = Math.min(range.y, nbTimeUnits);
                float top = topItems + range.x * widthByTimeUnit;
                RectF area = new RectF(graphLeft, top, graphRight, topItems + end * widthByTimeUnit);
                curPage.drawRectangle(area, gray);
            }
        }
    }

    protected void addTaskColumn(int colNumber, float yStart, float yEnd, Paint rectPaint) {
        // A negative start extends the bar up to the grid line, and an end at or past nbTimeUnits
        // down to the page bottom.
        float yb2 = yEnd >= nbTimeUnits ? bottomItems : topItems + yEnd * widthByTimeUnit;
        float yt2 = yStart < 0 ? topGrid : topItems + yStart * widthByTimeUnit;
        float x = graphRight - colNumber * hStep;
        // The bar is 0.75 of a column wide with 1/8 gaps, filling the column slot just left of
        // graphRight - colNumber*hStep.
        float left = x - 0.875f * hStep;
        RectF limits = new RectF(left, yt2, left + 0.75f * hStep, yb2);
        curPage.drawRectangle(limits, rectPaint);
    }

    protected void addEventColumn(int colNumber, float yStart, Paint eventPaint) {
        // Events outside 0..nbTimeUnits are not drawn; others get a diamond centred in the column,
        // half-width 0.375 of a column and half-height diamondDY.
        if (yStart >= 0 && yStart <= nbTimeUnits) {
            float x = graphRight - colNumber * hStep;
            float y = topItems + yStart * widthByTimeUnit;
            fillDiamond(x - 0.5f * hStep, y, eventPaint);
        }
    }

    private void fillDiamond(float x, float y, Paint paint) {
        fillDiamond(x, y, 0.375f * hStep, diamondDY, paint);
    }

    private void fillDiamond(float x, float y, float dx, float dy, Paint paint) {
        PointF[] polygon = new PointF[]{
                new PointF(x, y + dy),
                new PointF(x - dx, y),
                new PointF(x, y - dy),
                new PointF(x + dx, y),
        };
        curPage.drawPolygon(polygon, paint);
    }

    protected void drawItemLabel(int index, Bitmap icon, String name, Paint font) {
        // The label sits 0.7 column left of the column's right edge, written vertically from the
        // label band top with a 21-unit icon.
        float x = graphRight - index * hStep - 0.7f * hStep;
        float y = dataRect.top + labelOffset;
        int iconSize = 21;
        curPage.drawVerticalIconedText(icon, name, x, y, iconSize, labelsWidth - labelOffset, font);
    }

    protected void drawTimeText(String text, float date, float dx, Paint font) {
        float x = graphRight + dx;
        // Time labels go in the header strip, dx right of graphRight, below the label band at the
        // given date.
        float y = dataRect.top + labelsWidth + labelOffset + date * widthByTimeUnit;
        curPage.drawVerticalText(text, x, y, font);
    }

    protected void drawHorizontalLine(float yPos, float xDec1, float xDec2, Paint paint) {
        // Measured from the grid line, not from topItems, so yPos ignores topTimeUnit.
        float y = dataRect.top + labelsWidth + yPos * widthByTimeUnit;
        curPage.drawLine(graphRight + xDec1, y, graphRight + xDec2, y, paint);
    }

    /**
     * Points are read as vertical leg, corner, horizontal leg, then an oblique and a second
     * horizontal when there are more than six, then corner, final vertical leg and arrow at the
     * last point. Each PointF carries the vertical position in x and the unpaged horizontal offset
     * in y.
     */
    protected void drawLink(int pageNum, PointF[] points, Paint paint) {
        int nbPoints = points.length, i = 0;
        PagedPoint pt0 = new PagedPoint(points[i++]);
        PagedPoint pt1 = new PagedPoint(points[i++]);
        drawVertical(pageNum, pt0, pt1, paint); // 0,1

        PagedPoint pt2 = new PagedPoint(points[i++]);
        PagedPoint pt3 = new PagedPoint(points[i++]);
        drawQuarter(pageNum, pt1, pt2, false, paint); // 1,2
        drawHorizontal(pageNum, pt2, pt3, paint); // 2,3

        if (nbPoints > 6) {
            PagedPoint pt4 = new PagedPoint(points[i++]);
            drawOblique(pageNum, pt3, pt4, paint); //3,4
            pt3 = new PagedPoint(points[i++]);
            drawHorizontal(pageNum, pt4, pt3, paint); // 4,5
        }

        // the last two points always end the link
        PagedPoint pt6 = new PagedPoint(points[nbPoints - 2]);
        drawQuarter(pageNum, pt3, pt6, true, paint);

        PagedPoint pt7 = new PagedPoint(points[nbPoints - 1]);
        drawVertical(pageNum, pt6, pt7, paint);
        boolean up = pt7.y < pt3.y;
        drawArrow(pageNum, pt7, up, paint);
    }


    private void drawQuarter(int pageNum, PagedPoint pt1, PagedPoint pt2, boolean clock, Paint paint) {
        if (pt1.pageNumber == pageNum) {
            float y = pt1.y;
            if (y >= topItems && y < bottomItems) {
                curPage.drawQuarter(pt1.x, pt1.y, pt2.x, pt2.y, clock, paint);
            }
        }
    }

    private void drawVertical(int pageNum, PagedPoint pt0, PagedPoint pt1, Paint paint) {
        if (pt0.pageNumber == pageNum) {
            // Clamps both ends into the item band; equal ends mean the leg lies wholly outside it
            // and nothing is drawn.
            float y0 = inRange(pt0.y, topItems, bottomItems);
            float y1 = inRange(pt1.y, topItems, bottomItems);
            if (y0 != y1) {
                curPage.drawLine(pt0.x, y0, pt0.x, y1, paint);
            }
        }
    }

    private void drawArrow(int pageNum, PagedPoint pt1, boolean up, Paint paint) {
        if (pageNum == pt1.pageNumber) {
            drawVerticalArrow(pt1.getPoint(), arrowSize, up, paint);
        }
    }

    private void drawHorizontal(int pageNum, PagedPoint pt1, PagedPoint pt2, Paint paint) {
        float y = pt1.y;
        // Skipped when the leg's height is outside the item band; otherwise ends are ordered so
        // pt1 has the lower page, and pages in between get a line across the full graph width.
        if (y >= topItems && y < bottomItems) {
            if (pt1.pageNumber > pt2.pageNumber) {
                PagedPoint pt = pt1;
                pt1 = pt2;
                pt2 = pt;
            }
            if (pageNum >= pt1.pageNumber && pageNum <= pt2.pageNumber) {
                float x0 = (pageNum == pt1.pageNumber) ? pt1.x : graphRight;
                float x1 = (pageNum == pt2.pageNumber) ? pt2.x : graphLeft;
                curPage.drawLine(x0, y, x1, y, paint);
            }
        }
    }

    private void drawOblique(int pageNum, PagedPoint pt1, PagedPoint pt2, Paint paint) {
        // Swaps so pt1 is the lower end (larger y); only segments that reach into the band and are
        // not horizontal are drawn.
        if (!(pt2.y < pt1.y)) {
            PagedPoint pt = pt1;
            pt1 = pt2;
            pt2 = pt;
        }
        float y0 = pt1.y, y1 = pt2.y;
        if (y0 > topItems && y1 < bottomItems && (y1 != y0)) {
            float x1 = pt2.topX, x0 = pt1.topX;
            float slope = (x1 - x0) / (y1 - y0);
            // Clips an end above topItems or below bottomItems along the slope, rebuilding the
            // point so its page follows the new offset.
            if (y1 < topItems) {
                x1 += (topItems - y1) * slope;
                y1 = topItems;
                pt2 = new PagedPoint(y1, x1);
            }
            if (y0 > bottomItems) {
                x0 = x0 + slope * (bottomItems - y0);
                y0 = bottomItems;
                pt1 = new PagedPoint(y0, x0);
            }
            drawOblique2(pageNum, pt2, pt1, paint);
        }
    }

    private void drawOblique2(int pageNum, PagedPoint pt1, PagedPoint pt2, Paint paint) {
        // Orders by offset so pt1 is on the later page; on pages it does not reach, ends are cut
        // at graphLeft or graphRight and their y moved by delta, the y change over the drawn width
        // along the slope.
        if (pt1.topX < pt2.topX) {
            PagedPoint pt = pt1;
            pt1 = pt2;
            pt2 = pt;
        }
        if (pageNum >= pt2.pageNumber && pageNum <= pt1.pageNumber) {
            float y1 = pt1.y, y2 = pt2.y;
            float x1 = (pageNum == pt1.pageNumber) ? pt1.x : graphLeft;
            float x2 = (pageNum == pt2.pageNumber) ? pt2.x : graphRight;
            float delta = (pt1.topX != pt2.topX) ? ((y2 - y1) / (pt1.topX - pt2.topX)) * (x2 - x1) : 0;
            y1 = (pageNum == pt1.pageNumber) ? y1 : pt2.y - delta;
            y2 = (pageNum == pt2.pageNumber) ? y2 : pt1.y + delta;
            curPage.drawLine(x1, y1, x2, y2, paint);
        }
    }


    public class PagedPoint {
        public final float y;
        final float topX;
        public final int pageNumber;
        public final float x;

        PagedPoint(float topY, float topX) {
            this.y = topY;
            this.topX = topX;
            // Offset 0 is graphRight; e.g. graphWidth 300, graphRight 500 and topX 350 give page 1
            // and x 450.
            this.pageNumber = (int) (topX / graphWidth);
            this.x = graphRight - topX + pageNumber * graphWidth;
        }

        PagedPoint(PointF point) {
            this(point.x, point.y);
        }

        PointF getPoint() {
            return new PointF(x, y);
        }
    }

}
