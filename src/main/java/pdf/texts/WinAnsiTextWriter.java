/*
 * Encodes text as one WinAnsiEncoding byte per char and describes a non-embedded Type1 font by
 * name. getCode keeps code points up to 255, turns control codes into a space and looks up a few
 * higher code points in a table built from two parallel arrays.
 */
package pdf.texts;

import java.util.TreeMap;

import pdf.cos.COSDictionary;
import pdf.ui.PDFonts;

/**
 * methods to encode glyphs for WinAnsi encoding
 *
 */

public class WinAnsiTextWriter
        extends TextWriter {

    // for WinAnsiEncoding
    // ansi special windows codes

    private static final int[] SPECIAL_KEYS = {
            0x152, 0x153, 0x160, 0x161, 0x178, 0x17d, 0x17e, 0x192, 0x2c6, 0x2dc,
            0x2013, 0x2014, 0x2018, 0x2019, 0x201a, 0x201c, 0x201d, 0x201e
            , 0x2020, 0x2021, 0x2022, 0x2026, 0x2030, 0x2039, 0x203a, 0x20ac,
            0x2122};

    /**
     * Paired with SPECIAL_KEYS by position, e.g. 0x152 gives 0x8c, so both arrays need the same
     * length or the constructor overruns.
     */
    private static final int[] SPECIAL_VALUES = {
            0x8c, 0x9c, 0x8a, 0x9a, 0x9f, 0x8e, 0x9e, 0x83, 0x88, 0x98, 0x96,
            0x97, 0x91, 0x92, 0x82, 0x93, 0x94, 0x84, 0x86, 0x87, 0x95, 0x85,
            0x89, 0x8b, 0x9b, 0x80, 0x99,};

    private final TreeMap<Integer, Integer> specialCodes;

    public WinAnsiTextWriter() {
        specialCodes = new TreeMap<>();

        for (int i = 0; i < SPECIAL_KEYS.length; i++) {
            specialCodes.put(SPECIAL_KEYS[i], SPECIAL_VALUES[i]);
        }
    }

    @Override
    byte[] encode(String text) {
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < text.length(); i++) {
            // Indexing by char, a supplementary character gives its code point at the high
            // surrogate and the low surrogate at the next index, neither of them mapped, so it
            // writes two bullets.
            int codePoint = text.codePointAt(i);
            int code = getCode(codePoint);
            // unknown characters are written as a bullet (0x95)
            bytes[i] = code >= 0 ? (byte) code : (byte) -107;
        }
        return bytes;
    }

    private int getCode(int codePoint) {
        if (codePoint < 32 || codePoint == 0x7f) {
            return 32;
        }

        if (codePoint <= 255) {
            return codePoint;
        }

        Integer code = specialCodes.get(codePoint);
        return code != null ? code : -1;
    }

    @Override
    public void fillDictionary(COSDictionary fontDictionary,
                               int index) {
        fontDictionary.setNameItem("Type", "Font");
        fontDictionary.setNameItem("Subtype", "Type1");
        fontDictionary.setNameItem("BaseFont", PDFonts.getName(index));
        fontDictionary.setNameItem("Encoding", "WinAnsiEncoding");
    }
}
