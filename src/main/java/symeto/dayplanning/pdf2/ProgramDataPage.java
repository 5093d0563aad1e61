package symeto.dayplanning.pdf2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Cacheable;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.model.Week;
import symeto.dayplanning.pdflib.DataPage;
import symeto.dayplanning.pdflib.PdfUtil;
import symeto.dayplanning.pdflib.TitleInterface;
import symeto.dayplanning.pdflib.UserPage;

/**
 * A ProgramDataPage object controls one page, draw the cartouche and the footer.
 */

class ProgramDataPage extends DataPage {

    private final Resources res;

    private final String theTitle;

    private final String subTitle;

    private final Paint projectPainter;

    private final Paint cartoucheBackPainter;

    private final Paint cartoucheStrokePainter;

    /**
     * This is a lazy cache indexed like typeIds, so both arrays must keep the same length (15).
     */
    private final Bitmap[] typeIcons = new Bitmap[]{null, null, null, null, null, null, null, null, null, null, null, null, null, null, null};

    /**
     * Index 0 is a placeholder, since getTypeIcon rejects type 0 and anything at or past the array
     * length.
     */
    private final int[] typeIds = new int[]{0,
            R.mipmap.pin_noper,  R.mipmap.pin_per,
            R.mipmap.nopin_noper, R.mipmap.nopin_per,
            R.mipmap.task_ess, R.mipmap.task_crit,
            R.mipmap.event_ess,
            R.mipmap.chaine_up, R.mipmap.chaine_down, R.mipmap.chaine_up_down,
            R.mipmap.box, R.mipmap.box_check,
            R.mipmap.cocotier, R.mipmap.cle_grise};

    private final Paint footerTextPainter;

    /**
     * This maps to icon indexes 1 to 4: fixed-time items use 1 or 2, others 3 or 4, and a periodic
     * instance adds 1.
     */
    static int getPinIndex(Item chunk) {
        if (chunk.isFixedTime())
            return chunk.isPeriodicInstance() ? 2 : 1;
        return chunk.isPeriodicInstance() ? 4 : 3;
    }

    /**
     * Constructor : prepare cartouche strings (include the '...' if the text is too long) set 'Global' context and define fonts.
     * @param res Resource object, to access common strings, icons and images
     * @param cacheable Day of the current day list page, or Month/Week object for ranges page
     */
    ProgramDataPage(Resources res, Cacheable cacheable) {
        super(res, 90, 32, R.mipmap.ic_launcher);
        this.res = res;
        projectPainter = PdfUtil.getTextPainter(Color.BLACK, 13.0F, Typeface.BOLD);
        cartoucheBackPainter = PdfUtil.getFillPainter(0xffe0e0e0);
        cartoucheStrokePainter = PdfUtil.getStrokePainter(Color.BLACK, 2);
        footerTextPainter = PdfUtil.getTextPainter(Color.BLACK, 11.0F, Typeface.ITALIC);

        // Available width for the cartouche texts
        float textLen = getCartoucheWidth()-39.0F-37.0F;
        String title, subTitle;

        int key = cacheable.getKey();
        // The key's kind decides the type of cacheable: a date key must be a Day, because it is
        // cast to one for its label.
        if (DaysRange.isDate(key)) {
            title = MyDateFormat.longStringDate(key);
            subTitle = ((Day)cacheable).getLabel();
        }
        else if (DaysRange.isMonthCode(key)) {
            title = MyDateFormat.yearMonthForMonthCode(key);
            subTitle = null;
        }
        // or WeekKey
        else {
            // A week key is shown as the week number together with the month its first day falls
            // in.
            int weekNum = Week.getWeekNumberInYear(key);
            int monthCode = Week.getFirstOfWeekMonthCode(key);
            title = Util.trSp(R.string.week)+weekNum;
            subTitle = Util.trMin(R.string.begin_in)+" "+MyDateFormat.yearMonthForMonthCode(monthCode);
        }

        this.theTitle = Shared.ellipsizeTooLong(title, textLen, projectPainter);
        // A null subtitle stays null, so the cartouche draws only the title line.
        this.subTitle = (subTitle!=null) ? Shared.ellipsizeTooLong(subTitle, textLen, projectPainter) : null;

        Debug.trace("ProjectDataäge constructeur icones typeIcons "+typeIcons.length+" typeIds "+typeIds.length);
    }

    /**
     * Draw elements of the new page (cartouche and footer)
     * @param userPage  object
     * @param title title drawer of the page, may be null
     * @param pageNumber  number of this page
     */
    @Override
    public void preparePage(UserPage userPage, TitleInterface title, int pageNumber) {
        // The cartouche and footer are drawn on every page before the optional title.
        RectF cartoucheRect = drawCartouche(userPage, 50, 20, cartoucheBackPainter, cartoucheStrokePainter);
        fillCartoucheInfos(userPage, cartoucheRect);
        writeFooter(userPage, 22.4F, footerTextPainter); // Print page user note
        if (title != null)
            title.draw(this, userPage, pageNumber);
    }

    /**
     * Print cartoucheStrings on the page
     * @param cartoucheRect rectangle of the cartouche
     */
    private void fillCartoucheInfos(UserPage userPage, RectF cartoucheRect) {
        float xStart = cartoucheRect.left+39.0F;
        float xEnd = cartoucheRect.right-37.0F;
        userPage.drawText(theTitle, 0, xStart, xEnd, 16.4f, projectPainter);
        if (subTitle != null) {
            userPage.drawText(subTitle, 0, xStart, xEnd, 41.4f, projectPainter);
        }
    }

    @Override
    public Bitmap getTypeIcon(int type) {
        // An out-of-range type returns null rather than throwing, and callers must check for null.
        if (type <= 0 || type >= typeIds.length) {
            return null;
        }
        Bitmap typeIcon = typeIcons[type];
        if (typeIcon == null) {
            typeIcon = PdfUtil.getBitmap(res, typeIds[type]);
            Debug.trace("ProjectDataPage getTypeIcon create icon for itemType "+type+" null? "+(typeIcon == null));
            // A failed load stores null, so the bitmap load is tried again on the next call.
            typeIcons[type] = typeIcon;
        }
        return typeIcon;
    }
}
