/*
 * Wraps one started PDF page and its canvas, and draws text, bitmaps, rectangles, polylines,
 * lines, quarter arcs and rotated text in user coordinates, shifting them by 48 points on both
 * axes before they reach the canvas. The page is started in the constructor and can be drawn on
 * until finishPage hands it back to the owning document. getUserWidth and getUserHeight give the
 * usable area.
 */
package symeto.dayplanning.pdflib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;

import symeto.dayplanning.common.Shared;

public class UserPage
    {
    private final PdfDocument.Page page;
    private final Canvas canvas;
    private Path path;


    /**
     * 595 by 841 points is an A4 page; minus the 48 point margin on each side this leaves 499 by
     * 745.
     */
    public UserPage(UserDocument doc, int page_number)
        {
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 841, page_number).create();
        page = doc.startPage(pageInfo);
        canvas = page.getCanvas();
        }

    public int getPageNumber()
        {
        return page.getInfo().getPageNumber();
        }


    // user coordinates are shifted by a 48 point margin on both axes
    public void drawText(final String text, final float x, final float y, Paint painter)
        {
        if(text != null)
            canvas.drawText(text, x+48.0F, y+48.0F, painter);
        }
    

    /**
     * Draws text between xmin and xmax: alignment 1 centres it, 2 right-aligns it, and any other
     * value left-aligns it. Text wider than the span is ellipsized, with "??" if that gives null,
     * and the drawn width is returned. Example: span 10..110 with 40-wide text puts it at x 40
     * when centred and x 70 when right-aligned.
     */
    public float drawText(final String text, final int alignment, final float xmin, final float xmax, final float y, Paint painter)
        {
        float length=Shared.getTextLength(text, painter);
        float size = xmax-xmin;

        String some_text= null;
        if(length>size)
            {
            some_text= Shared.ellipsizeTooLong(text, size, painter);
            if(some_text==null)
                some_text= "??";
            length= Shared.getTextLength(some_text, painter);
            }
        else
            some_text= text;
        float left,current_x;
        switch(alignment)
            {
            case 1:
                left = (size-length)/2;
                current_x= xmin+left;
                break;

            case 2:
                left = size-length;
                current_x= xmin+left;
                break;

            default:
                current_x= xmin;
                break;
            }
        drawText(some_text, current_x, y, painter);
        return length;
        }


    public void drawBitmap(final Bitmap bitmap, final RectF rect)
        {
        canvas.drawBitmap(bitmap, null, offsetted(rect), null);
        }


    public void drawRectangle(final RectF rect, final Paint painter)
        {
        canvas.drawRect(offsetted(rect), painter);
        }


    public void drawPolygon(final PointF[] points, final Paint painter)
        {
        // A null or empty array draws nothing; the path is left open, so a closed outline needs
        // the first point repeated at the end.
        if(points!=null && points.length>0)
            {
            if(path == null)
                path = new Path();
            else
                path.reset();

            PointF point = points[0];
            float x0 = point.x+48.0F;
            float y0 = point.y+48.0F;
            path.moveTo(x0, y0);
            for(int i=1; i<points.length; i++)
                {
                point = points[i];
                float xx = point.x+48.0F;
                float yy = point.y+48.0F;
                path.lineTo(xx, yy);
                }
            canvas.drawPath(path, painter);
            }
        }


    public void drawLine(final float x1, final float y1, final float x2, final float y2, Paint painter)
        {
        canvas.drawLine(x1+48.0F, y1+48.0F, x2+48.0F, y2+48.0F, painter);
        }


    /**
     * Draws a 90-degree elliptical arc from (x1,y1) to (x2,y2), centred at (x1,y2) when above is
     * true and at (x2,y1) otherwise, with radii equal to the horizontal and vertical distances; a
     * zero distance falls back to a straight line.
     */
    public void drawQuarter(final float x1, final float y1, final float x2, final float y2, final boolean above, Paint painter)
        {
        float rx = Math.abs(x1-x2);
        float ry = Math.abs(y1-y2);

        if(rx==0.0 || ry==0.0)
            {
            drawLine(x1, y1, x2, y2, painter);
            return;
            }
        PointF Center = above? new PointF(x1+48.0F, y2+48.0F) : new PointF(x2+48.0F, y1+48.0F);

        float left = Center.x-rx;
        float top = Center.y-ry;

        float right = Center.x+rx;
        float bottom = Center.y+ry;
        float start;
        RectF rectangle = new RectF(left, top, right, bottom);
        // Start angles are in degrees, clockwise on the y-down canvas, with 0 pointing right.
        // Example: above with (0,0) to (10,20) gives radii 10 and 20, centre (0,20) and start -90,
        // so the sweep runs from the top point (0,0) to the right point (10,20).
        if(above)
            {
            if(x2>x1)
                {
                if(y1>y2)
                    start = 0;
                else
                    start = -90;
                }
            else
                {
                if(y1>y2)
                    start = 90;
                else
                    start = 180;
                }
            }
        else
            {
            if(x2>x1)
                {
                if(y1>y2)
                    start = 180;
                else
                    start = 90;
                }
            else
                {
                if(y1>y2)
                    start = -90;
                else
                    start = 0;
                }
            }
        canvas.drawArc(rectangle, start, 90, false, painter);
        }


    public void drawVerticalText(final String text, final float x, final float y, Paint painter)
        {
        // Rotating around the shifted anchor makes the text run downward from (x,y); save and
        // restore keep the rotation from affecting later drawing.
        canvas.save();
        canvas.rotate(90,x+48.0F,y+48.0F);
        drawText(text, x, y, painter);
        canvas.restore();
        }

        
    public void drawVerticalIconedText(final Bitmap bitmap, final String text, final float x, final float y, final float icon_size, final float max_x, Paint painter)
        {
        canvas.save();
        canvas.rotate(90, x+48.0F, y+48.0F);
        if(bitmap!=null)
            {
            // In the rotated frame the icon fills a square two thirds of icon_size wide, inset by
            // a sixth and resting on baseline y; icon_size 12 gives x+2..x+10 by y-8..y. The text
            // is then left-aligned from x+icon_size to x+max_x.
            final float offset = icon_size/6;
            RectF ViewRect = new RectF(x+offset, y-4*offset, x+5*offset, y);
            drawBitmap(bitmap, ViewRect);
            }
        drawText(text, 0, x+icon_size, x+max_x, y, painter);
        canvas.restore();
        }


    private RectF offsetted(final RectF r)
        {
        // Returns a new rectangle, so the caller's RectF keeps its user coordinates.
        return new RectF(r.left+48.0F, r.top+48.0F, r.right+48.0F, r.bottom+48.0F);
        }


    /**
     * After this call the page and its canvas must not be drawn on; it has to run before the
     * document adds the next page.
     */
    public void finishPage(DocInterface doc)
        {
        doc.finishPage(page);
        }


    /**
     * 841 minus 2 × 48 gives 745.
     */
    public static int getUserHeight()
        {
        return 745;
        }


    public static int getUserWidth()
        {
        return 499;
        }
    }
