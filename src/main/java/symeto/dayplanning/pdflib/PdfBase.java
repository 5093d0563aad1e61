/*
 * Base for PDF chart builders: takes the data area and resources from the document's DataPage,
 * keeps the page being drawn in curPage, and forwards drawing calls to it. addDocPage must run
 * before any drawing helper, since they use curPage without a null check; finishCurPage passes the
 * document to curPage.finishPage.
 */
package symeto.dayplanning.pdflib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class PdfBase {

    private final DocInterface doc;
    private final DataPage dataPage;

    /**
     * Same RectF instance that DataPage returns, not a copy.
     */
    protected RectF dataRect;
    protected Resources res;
    UserPage curPage;

    protected PdfBase(DocInterface document) {
        this.doc = document;
        dataPage = doc.getDataPage();
        this.dataRect = dataPage.getDataRect();
        this.res = dataPage.getResources();
    }

    protected DataPage getDataPage() {
        return dataPage;
    }

    protected void addDocPage(TitleInterface pageTitle, int nbPageDoc) {
        curPage = doc.addUserPage(pageTitle, nbPageDoc);
    }

    protected void finishCurPage() {
        if (curPage != null) {
            curPage.finishPage(doc);
        }
    }

    void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
        curPage.drawLine(x1, y1, x2, y2, paint);
    }

    protected void drawSeparator(float y, Paint strokePaint) {
        curPage.drawLine(dataRect.left, y, dataRect.right, y, strokePaint);
    }

    protected void drawRectangle(RectF rect, Paint fillPaint) {
        curPage.drawRectangle(rect, fillPaint);
    }

    protected void drawText(String title, int align, float left, float right, float y, Paint font) {
        curPage.drawText(title, align, left, right, y, font);
    }

    protected void drawTextBack(float top, float height, float left, float right, Paint back) {
        // Insets 15% of the height at top and bottom; e.g. height 20 gives margin 3, a band from
        // top+3 to top+17.
        float margin = height * 0.30f / 2;
        RectF rect = new RectF(left, top + margin, right, top + height - margin);
        curPage.drawRectangle(rect, back);
    }

    /**
     * Draws pin as a fixed 14-unit square whose bottom-left corner is at (left, bottom).
     */
    protected void drawPin(float left, float bottom, Bitmap pin) {
        int size = 14;
        RectF iconRect = new RectF(left, bottom - size, left + size, bottom);
        curPage.drawBitmap(pin, iconRect);
    }

    protected void drawIcon(float left, float bottom, float width, float height, Bitmap icon) {
        RectF rect = new RectF(left, bottom - height, left + width, bottom);
        curPage.drawBitmap(icon, rect);
    }

    /**
     * Draws two strokes from the tip, each size/3 to the side and size away vertically; up puts
     * them below the tip, so the head points up.
     */
    void drawVerticalArrow(PointF end, float size, boolean up, Paint stroke) {
        float offset = size / 3;
        float hauteur = up ? size : -size;
        curPage.drawLine(end.x, end.y, end.x + offset, end.y + hauteur, stroke);
        curPage.drawLine(end.x, end.y, end.x - offset, end.y + hauteur, stroke);
    }

    /**
     * Clamps value into [min, max]; if min exceeds max, max wins.
     */
    float inRange(float value, float min, float max) {
        float v = value < min ? min : value;
        return (v > max) ? max : v;
    }
}
