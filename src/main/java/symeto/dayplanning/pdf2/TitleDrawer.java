/*
 * Draws a page title band above a page's data rectangle. It can fill a background 40 high, then
 * draw either one large bold title or a smaller bold title above an italic subtitle, and from page
 * 2 on it adds a page number to the title. When an icon index is given, the icon is drawn at half
 * the spare width from the left. The constructor pads the title with spaces so the icon lands on
 * blank text. Painters are made on first use and reused for later pages.
 */
package symeto.dayplanning.pdf2;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.pdflib.DataPage;
import symeto.dayplanning.pdflib.PdfUtil;
import symeto.dayplanning.pdflib.TitleInterface;
import symeto.dayplanning.pdflib.UserPage;

class TitleDrawer implements TitleInterface {

    private final String title, subTitle;
    private final int iconIndex;
    private final Paint backPainter;
    private Paint titlePainter;
    private Paint reducedTitlePainter;
    private Paint subtitlePainter;


    /**
     * Any iconIndex other than -1 adds four leading spaces, or eight when there is a subtitle. An
     * index of 0 gets the padding, but draw() shows no icon for it.
     */
    TitleDrawer(String title, String subtitle, int iconIndex, Paint backPainter) {
        if (iconIndex == -1)
            this.title = title;
        else {
            this.title = ((subtitle==null) ? "    " : "        ")+title;
        }
        this.subTitle = subtitle;
        this.iconIndex = iconIndex;
        this.backPainter = backPainter;
    }

    /**
     * Plain title with no subtitle, no icon and no background.
     */
    TitleDrawer(String title) {
        this(title, null, -1, null);
    }

    public void draw(DataPage dataPage, UserPage userPage, int pageNumber) {
        RectF dataRect = dataPage.getDataRect();
        float titleHigh = 40;
        float titleWidth = 0;
        if (backPainter != null) {
            RectF backRect = new RectF(dataRect.left, dataRect.top-titleHigh, dataRect.right, dataRect.top);
            userPage.drawRectangle(backRect, backPainter);
        }
        // Page 1 keeps the bare title; page 3 gives "title (3)".
        String theTitle = title+((pageNumber==1) ? "" : " ("+pageNumber+")");
        if (subTitle == null)   titleWidth = drawSingle(dataPage, userPage, theTitle);
        else titleWidth = drawTwice(dataPage, userPage, theTitle);
        if (iconIndex > 0) {
            // The background is already drawn, so titleHigh now only sets the icon top: 32 above
            // the data top for one line, 38 with a subtitle.
            titleHigh = subTitle == null ? 32 : 38;
            Bitmap typeIcon = dataPage.getTypeIcon(iconIndex);
            if (typeIcon != null)  {
                // Example: a data width of 500 and a title length of 300 give 100, so the icon
                // starts at dataRect.left+102. A title wider than the area clamps this to 0.
                float iconWidth = Math.max(0, (dataRect.width()-titleWidth)/2);
                float iconOffset = dataRect.left+iconWidth+2; // some margin
                float yTop = dataRect.top-titleHigh;
                Debug.trace("ProjectDataPage draw iconIndex "+iconIndex+" iconOffset "+iconOffset+" yTop "+yTop);
                userPage.drawBitmap(typeIcon,
                                new RectF(iconOffset, yTop, iconOffset+20.0F, yTop+20.0F));
            }
        }
    }

    private float drawTwice(DataPage dataPage, UserPage userPage, String theTitle) {
        if (reducedTitlePainter == null) reducedTitlePainter = PdfUtil.getBlackTextPainter(14, Typeface.BOLD);
        if (subtitlePainter == null) subtitlePainter = PdfUtil.getBlackTextPainter(12, Typeface.ITALIC);
        RectF dataRect = dataPage.getDataRect();
        // The subtitle sits 5 above the data top and the title 24 above, so both lines stack
        // inside the 40-high band.
        float textYBottom = dataRect.top-5;
        userPage.drawText(subTitle, 1, dataRect.left, dataRect.right, textYBottom, subtitlePainter);
        if (theTitle == null)  return 0;
        textYBottom = dataRect.top-24;
        userPage.drawText(theTitle, 1, dataRect.left, dataRect.right, textYBottom, reducedTitlePainter);
        return Shared.getTextLength(theTitle, reducedTitlePainter);
    }

    private float drawSingle(DataPage dataPage, UserPage userPage, String theTitle) {
        if (theTitle == null) return 0;
        if (titlePainter==null) titlePainter = PdfUtil.getBlackTextPainter(20, Typeface.BOLD);
        RectF dataRect = dataPage.getDataRect();
        float textYBottom = dataPage.getDataRect().top-12;
        userPage.drawText(theTitle, 1, dataRect.left, dataRect.right, textYBottom, titlePainter);
        return Shared.getTextLength(theTitle, titlePainter);
    }
}
