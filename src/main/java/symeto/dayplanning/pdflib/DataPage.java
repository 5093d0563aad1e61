/*
 * Holds the layout shared by every page of a PDF document: a data area between header and footer,
 * an optional document icon, and the total page count. Subclasses prepare each page and supply
 * task icons, while the protected helpers draw the page-number footer and the header band
 * (cartouche) onto a UserPage.
 */
package symeto.dayplanning.pdflib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

public abstract class DataPage {

    private final RectF dataRect;
    private final Resources res;
    private int nbPages;
    /**
     * Stays null when the constructor gets icon id 0, so drawCartouche then draws no icon.
     */
    private Bitmap cartoucheIcon;

    public DataPage(Resources res, int headerHeight, int footerHeight, int docIconId) {
        if (docIconId != 0) {
            this.cartoucheIcon = PdfUtil.getBitmap(res, docIconId);
        }
        this.res = res;
        // Spans the full user width, from headerHeight down to the user height minus footerHeight.
        this.dataRect = new RectF(0, headerHeight, UserPage.getUserWidth(), UserPage.getUserHeight() - footerHeight);
        this.nbPages = 0;
    }

    public RectF getDataRect() {
        return dataRect;
    }

    public void setNbPages(int n) {
        nbPages = n;
    }

    public abstract void preparePage(UserPage page, TitleInterface pageTitle, int nbPageDoc);

    public Resources getResources() {
        return res;
    }

    public Bitmap getDocIcon() {
        return cartoucheIcon;
    }

    /**
     * Shows "n / total" once setNbPages has stored a positive count, else just n; e.g. page 3 of
     * 12 gives "3 / 12", drawn h below the data area.
     */
    protected void writeFooter(UserPage page, float h, Paint font) {
        int num = page.getPageNumber();
        String txt;
        if (nbPages > 0) {
            txt = num + " / " + nbPages;
        } else {
            txt = String.valueOf(num);
        }
        page.drawText(txt, 1, dataRect.left, dataRect.right, dataRect.bottom + h, font);
    }

    protected RectF drawCartouche(UserPage page, float h, float iconSize, Paint fill, Paint stroke) {
        RectF rect = new RectF(this.dataRect.left, 0f, this.dataRect.right, h - 1f);
        page.drawRectangle(rect, fill);
        page.drawRectangle(rect, stroke);
        if (iconSize > 0f) {
            Bitmap bitmap = getDocIcon();
            // Centres the icon in a square of side h/2; e.g. h 60 and iconSize 20 give offset 5,
            // an icon at (5,5)-(25,25).
            float offset = ((h / 2f) - iconSize) / 2f;
            RectF iconRect = new RectF(offset, offset, offset + iconSize, offset + iconSize);
            if (bitmap != null) {
                page.drawBitmap(bitmap, iconRect);
            }
        }
        return rect;
    }

    public abstract Bitmap getTypeIcon(int task);

    protected float getCartoucheWidth() {
        return this.dataRect.width();
    }
}
