/*
 * Supplies the Paint objects used in PDF drawing and caches them, so each style is built at most
 * once per server; only the black normal text paint is made in the constructor. getLabelPainter
 * chooses a text style from an item's state, and getBackPainter chooses a fill or an outline from
 * its type and enabled state.
 */
package symeto.dayplanning.pdf2;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import symeto.dayplanning.common.Shared;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.pdflib.PdfUtil;

public class PaintersServer {
    private final Paint normalTextPainter;
    private Paint redNormalTextPainter;
    private Paint italicTextPainter;
    private Paint defautStrokePainter;
    private Paint blackFiller;
    private Paint grayNormalTextPainter;
    private Paint grayItalicTextPainter;
    private Paint chainedPainter;
    private Paint[] backPainters;

    PaintersServer() {
        normalTextPainter = PdfUtil.getTextPainter(Color.BLACK, 14, Typeface.NORMAL);
    }

    Paint getNormalTextPainter() { return normalTextPainter; }

    Paint getRedNormalTextPainter() {
        if (redNormalTextPainter == null)
            redNormalTextPainter = PdfUtil.getTextPainter(Color.RED, 14, Typeface.NORMAL);
        return redNormalTextPainter;
    }

    Paint getItalicTextPainter() {
        if (italicTextPainter == null)
            italicTextPainter = PdfUtil.getTextPainter(Color.BLACK, 14, Typeface.ITALIC);
        return italicTextPainter;
    }

    Paint getChainStrokePainter() {
        if (chainedPainter == null)
            chainedPainter = PdfUtil.getDash21StrokePainter(0xFFB04000, 2, 1);
        return chainedPainter;
    }

    Paint getDefautStrokePainter() {
        if (defautStrokePainter == null)
            defautStrokePainter = PdfUtil.getStrokePainter(Color.BLACK, 1);
        return defautStrokePainter;
    }

    Paint getBlackFiller() {
        if (blackFiller == null)
            blackFiller = PdfUtil.getFillPainter(Color.BLACK);
        return blackFiller;
    }

    /**
     * Order decides the result: critical items are red even when disabled, enabled tasks are
     * black, other tasks are gray, enabled non-tasks are italic, and the rest are gray italic.
     */
    Paint getLabelPainter(Item item) {
        if (item.isCritical())
            return getRedNormalTextPainter();
        
        if (item.isEnabledTask())
            return getNormalTextPainter();
        
        if (item.isTask()) {
            if (grayNormalTextPainter == null)
                grayNormalTextPainter = PdfUtil.getTextPainter(Color.GRAY, 14, Typeface.NORMAL);
            return grayNormalTextPainter;
        }
        
        if (item.isEnabled())
            return getItalicTextPainter();

        if (grayItalicTextPainter == null)
            grayItalicTextPainter = PdfUtil.getTextPainter(Color.GRAY, 14, Typeface.ITALIC);
        return grayItalicTextPainter;
    }

    Paint getBackPainter(Item item, int backStyle) {
        // For non-tasks, style 0 gives a black fill, 2 a black outline, and 1 or any other value
        // null, meaning no background.
        if (!item.isTask()) {
            switch (backStyle) {
                case 0: return getBlackFiller();
                case 1: return null;
                case 2: return getDefautStrokePainter();
                default: return null; // pas défini
            }
        }

        int type = item.getType();
        // Task types outside 1..5 have no colour slot and fall back to the black outline.
        if (type < 1 || type > 5)
            return getDefautStrokePainter();

        boolean enabled = item.isEnabled();
        // Enabled and disabled variants of each type use separate slots: type 3 uses slot 2 when
        // enabled and slot 7 when disabled.
        int slot = enabled ? type - 1 : type - 1 + 5; // 0..4 , 5..9

        // The first call allocates the cache and falls through to build its painter; later calls
        // return the cached slot when it is filled.
        if (backPainters == null) {
            backPainters = new Paint[10];
            for(int i = 0; i < 10; i++)
                backPainters[i] = null;
        } else if (backPainters[slot] != null)
            return backPainters[slot];

        int backColor = Shared.getBackColor(type);
        // Enabled tasks get a solid fill in the type colour; disabled ones get only a 4-wide
        // outline in that colour.
        Paint painter = (enabled) ? PdfUtil.getFillPainter(backColor)
                : PdfUtil.getStrokePainter(backColor, 4);
        backPainters[slot] = painter;
        return painter;
    }
}
