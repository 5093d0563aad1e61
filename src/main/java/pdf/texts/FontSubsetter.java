package pdf.texts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

import pdf.cos.COSDictionary;
import pdf.cos.IntPair;
import pdf.os.PdfDebug;

/**
 * Builds a subset of a TTF font file keeping only the used glyphs
 * and fills the font dictionary with it.
 *
 */

class FontSubsetter {
    /**
     * Owns this reader for the whole subset run, which closes it; the glyf data is read from it on
     * demand after the other tables are loaded.
     */
    private final FontFileReader rdr;
    private final TreeSet<Integer> glyphIds;
    private final int fontIndex;
    private TreeMap<Integer, TTFTable> map;
    private int unitByEm;
    private boolean isOldLocaShort;

    FontSubsetter(int fontIndex, File file, TreeSet<Integer> glyphIds)
            throws FileNotFoundException {
        rdr = new FontFileReader(file);
        this.glyphIds = glyphIds;
        this.fontIndex = fontIndex;
    }

    void subset(COSDictionary dictionary)
            throws IOException {
        try {
            // Must run first: every table used below is looked up in the map this fills.
            readTables();

            // 'head'
            TTFTable head = map.get(1751474532);
            TTFTable loca;
            TTFTable glyf;
            extractCommonValues(head);

            // 'loca'
            loca = map.get(1819239265);
            // 'glyf'
            glyf = map.get(1735162214);
            // Returns old glyph ids in new order, so new glyph n takes its metrics from old glyph
            // list[n].
            ArrayList<Integer> indexOldGlyphIds = new GlyfBuilder(loca,
                                                                  glyf,
                                                                  glyphIds,
                                                                  isOldLocaShort)
                    .processGlyfs(rdr);

            // 'hmtx'
            TTFTable hmtx = map.get(1752003704);
            // Needs the old hmtx bytes, so it must run before its data is replaced.
            buildNewHmtxTable(hmtx, indexOldGlyphIds);

            // 'hhea'
            TTFTable hhea = map.get(1751672161);
            // 'maxp'
            TTFTable maxp = map.get(1835104368);
            // Runs after the glyf pass, since compound components may have grown the glyph set.
            updateTables(head, hhea, maxp);

            new FontDictBuilder(dictionary,
                                map,
                                fontIndex,
                                unitByEm,
                                indexOldGlyphIds)
                    .fillDictionnary();
        } finally {
            rdr.close();
        }
    }

    private void readTables()
            throws IOException {
        map = FontFileParser.readHeaders(rdr);
        // Tables are read in file offset order so the reader only moves forward.
        TreeSet<IntPair> sorted = new TreeSet<>();

        // the 'glyf' table is read glyph by glyph later
        for (TTFTable ttf : map.values()) {
            IntPair intPair = ttf.getOffsetTagPair();
            if (intPair.y == 1735162214)
                continue;
            sorted.add(intPair);
        }

        for (IntPair intPair : sorted) {
            TTFTable ttf = map.get(intPair.y);
            ttf.readBytes(rdr);
        }
    }

    private void extractCommonValues(TTFTable head) {
        // Offset 18 of 'head' is unitsPerEm; offset 50 is indexToLocFormat, where 1 means long
        // loca entries.
        unitByEm = head.getUshort(18);
        isOldLocaShort = head.getUshort(50) != 1;
    }

    private void updateTables(TTFTable head,
                              TTFTable hhea,
                              TTFTable maxp)
            throws IOException {
        int nbGlyph = glyphIds.size();

        // Offset 4 of 'maxp' is numGlyphs and offset 34 of 'hhea' is numberOfHMetrics; 'head' is
        // set to long loca to match the written table.
        if (!maxp.setShort(4, nbGlyph) ||
            !hhea.setShort(34, nbGlyph) ||
            !head.setShort(50, 1)) {

            PdfDebug.error("FontSubsetter updateTables bad table");
            throw new IOException("Error updating TTF tables");
        }
    }

    private void buildNewHmtxTable(TTFTable hmtx,
                                   ArrayList<Integer> indexOldGlyphIds)
            throws IOException {
        // Each entry is 4 bytes (advance and side bearing), so old glyph 5 is read from offset 20;
        // glyphs past the hhea count of full entries take the last advance and their own side
        // bearing from the 2-byte entries that follow.
        int nbHMetrics = map.get(1751672161).getUshort(34); // 'hhea' numberOfHMetrics
        byte[] bytes = new byte[indexOldGlyphIds.size() * 4];
        int offset = 0;
        for (Integer index : indexOldGlyphIds) {
            // Fails if an old glyph id points past the end of the hmtx data.
            if (index < nbHMetrics ? !hmtx.copyBytesTo(index * 4, bytes, offset, 4)
                    : !hmtx.copyBytesTo(nbHMetrics * 4 - 4, bytes, offset, 2)
                      || !hmtx.copyBytesTo(nbHMetrics * 4 + (index - nbHMetrics) * 2, bytes, offset + 2, 2)) {
                PdfDebug.error("FontSubsetter Error building new hmtx table");
                throw new IOException("Error building new hmtx table");
            }
            offset += 4;
        }
        hmtx.setNewData(bytes);
    }
}
