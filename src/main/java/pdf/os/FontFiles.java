package pdf.os;

import java.io.File;

import pdf.ui.PDFonts;

/**
 * Fonts folders under Android
 *
 */
public class FontFiles {

    // File names for standards fonts
    // Index is Font style
    private static final String[] NAMES = {
            "Roboto-Regular",	    //0; "Helvetica",
            "Roboto-Bold",          //1; "Helvetica-Bold",
            "Roboto-Italic",        //2; "Helvetica-Oblique",
            "Roboto-BoldItalic"     //3; "Helvetica-BoldOblique"
    };

    /**
     *  geTTFfile  should be called only for true type fonts
     */
    public static File getTTFFile(int index) {
        if (!PDFonts.isStandard14(index)) {
            int style = PDFonts.getFontStyle(index);
            // The path is resolved from the first filesystem root returned by the platform.
            File root = File.listRoots()[0];
            // Only the style picks the file, so fonts of the same style share one TTF; style must
            // be 0 to 3 or the array index fails.
            String path = "system/fonts/" + NAMES[style] + ".ttf";
            PdfDebug.trace("FontFiles getTTFFile path " + path);
            return new File(root, path);
        }
        PdfDebug.error("FontFiles getTTFFile called for Standard14 " + index);
        return null;
    }

    /**
     * FontDescripter attribute needed for TTF
     */
    public static String getSubsetName(int index) {
        // NAMES is indexed here directly, so index must already be a style between 0 and 3.
        return "AAAKFC+" + NAMES[index];
    }

    public static int getFlags(int index) {
        // Styles 0 and 1 get 0x4 only; styles 2 and 3 add 0x40 to it, giving 0x44.
        return (index < 2) ? 0x4 : 0x44;
    }

    public static int getItalicAngle(int index) {
        return 0;
    }

}
