package pdf.texts;

import java.io.File;
import java.io.IOException;
import java.util.TreeSet;

import pdf.cos.COSDictionary;
import pdf.os.FontFiles;

/**
 * methods to encode text as two bytes glyph ids.
 * Maintains a set of the glyphs ids used
 * in order to create a subset TTF font.
 *
 */

public class UniTextWriter
        extends TextWriter {
    private final TreeSet<Integer> glyphIds;
    private final File fontFile;
    private Cmap cmap;


    public UniTextWriter(int fontIndex)
            throws IOException {
        glyphIds = new TreeSet<>();

        fontFile = FontFiles.getTTFFile(fontIndex);
        FontFileReader rdr = new FontFileReader(fontFile);
        try {
            TTFTable cmapTable = FontFileParser.findCmap(rdr);

            if (cmapTable == null)
                throw new IOException("cmap not found in ttf file");

            cmap = Cmap.readCmap(rdr,
                                 cmapTable.getOffset(),
                                 cmapTable.getLength());
        } finally {
            rdr.close();
        }
    }

    @Override
    byte[] encode(String text) {
        // Two bytes per code point; a supplementary one is looked up once, for its two chars.
        byte[] bytes = new byte[text.codePointCount(0, text.length()) * 2];
        for (int i = 0, n = 0; i < text.length(); i = text.offsetByCodePoints(i, 1), n++) {
            int codePoint = text.codePointAt(i);
            int glyphId = cmap.getGlyphId(codePoint);
            TextUtils.putTwoBytes(bytes, 2 * n, glyphId);
            // Every glyph used is recorded so the subset keeps it.
            glyphIds.add(glyphId);
        }
        return bytes;
    }

    @Override
    public void fillDictionary(COSDictionary fontDictionary,
                               int index)
            throws IOException {
        // Must run after all text is encoded, or glyphs added later are left out of the subset.
        new FontSubsetter(index, fontFile, glyphIds)
                .subset(fontDictionary);
    }
}
