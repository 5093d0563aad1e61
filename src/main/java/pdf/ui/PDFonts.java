/*
 * Maps integer font indexes to PostScript names. Indexes 0 to 12 name fixed base fonts. Indexes 13
 * to 16 are user fonts in styles 0 to 3, and their names come from FontFiles by style.
 * getUserFontIndex picks the Courier block (8 to 11) for fixed width, or the 13 block otherwise,
 * and adds the style.
 */
package pdf.ui;

import java.io.IOException;

import pdf.os.FontFiles;

public class PDFonts {
	private static final String names[] = { "Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic", "Helvetica", "Helvetica-Bold",
			"Helvetica-Oblique", "Helvetica-BoldOblique", "Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique", "Symbol" };

	private static final int COURIER_INDEX = 8;

	private static final int HELVETICA_BIS_INDEX = 13;

	public static String getName(int i) {
		if ((i < 0) || (i >= names.length))
			return FontFiles.getSubsetName(getFontStyle(i));
		else
			return names[i];
	}

	public static int getUserFontIndex(int style, boolean fixedWidth) throws IOException {
		int i;
		if ((style < 0) || (style > 3)) {
			throw new IOException("Bad font style " + style);
		} else {
			i = fixedWidth ? COURIER_INDEX : HELVETICA_BIS_INDEX;
			i += style;
		}
		return i;
	}

	public static int getFontStyle(int i) {
		if (i < HELVETICA_BIS_INDEX) {
			// Below 13 the style is counted from the start of the Courier block, so 8 gives style 0;
			// that mapping holds for the Courier block only.
			i -= COURIER_INDEX;
		} else {
			i -= HELVETICA_BIS_INDEX;
		}
		// For example, 10 gives style 2, and 15 gives (15 - 13) % 4 = 2.
		return i % 4;
	}

	public static int getNumberOfIndexes() {
		// 13 names plus four user-font slots gives 17.
		return names.length + 4;
	}

	public static boolean isStandard14(int i) {
		// Negative indexes also count as standard here.
		return (i <= 12);
	}
}
