package pdf.texts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

import pdf.cos.IntPair;
import pdf.os.PdfDebug;

/**
 * Build the 'glyf' and 'loca' tables for the new font file.
 * Also handle compound glyf recording the new indexes to replace the old ones.
 *
 */

class GlyfBuilder {
    private final TTFTable locaTable;
    private final TTFTable glyfTable;
    private final TreeSet<Integer> glyphIds;
    private final boolean isOldLocaShort;
    /**
     * Absolute file offset of the old glyf table, which is not loaded into memory.
     */
    private final int glyfTableOffset;

    // short loca could be used if the new glyf table is less than 0x20000,
    // long loca entries are always written
    private boolean isNewLocaShort = false;

    private ByteArrayOutputStream glyfStream;
    private ByteArrayOutputStream locaStream;

    // record the bytes to change on the compound glyphs Ids
    private ArrayList<IntPair> replaceList;

    // next start to write when building glyf stream
    private int nextLoca;

    GlyfBuilder(TTFTable locaTable,
                TTFTable glyfTable,
                TreeSet<Integer> glyphIds,
                boolean isOldLocaShort) {
        this.locaTable = locaTable;
        this.glyfTable = glyfTable;
        this.glyphIds = glyphIds;
        this.isOldLocaShort = isOldLocaShort;
        // force glyph Id 0 to be present
        glyphIds.add(0);

        glyfTableOffset = glyfTable.getOffset();
    }

    /**
     * TTFTable glyf and loca are set with the new data.
     * Returns the old glyph ids in the order of the new font.
     */
    ArrayList<Integer> processGlyfs(FontFileReader rdr)
            throws IOException {
        locaStream = new ByteArrayOutputStream();
        glyfStream = new ByteArrayOutputStream();
        replaceList = new ArrayList<>();

        TreeSet<Integer> toExamine = glyphIds;
        ArrayList<Integer> ids = new ArrayList<>();

        // Continue doing that because some compounds glyph have compounds
        int count = 0;
        nextLoca = 0;
        // Loca starts with offset 0 and then gets one end offset per written glyph, giving n+1
        // entries.
        setLoca(locaStream, nextLoca);
        do {
            // Ids are appended in the order glyphs are written, which defines the new glyph
            // numbering.
            ids.addAll(toExamine);
            toExamine = examineCompounds(rdr, toExamine);
            glyphIds.addAll(toExamine);
        } while (!toExamine.isEmpty() && count++ < 10);

        PdfDebug.trace("GlyfBuilder processGlyphs loopCount %d nb glyphs %d",
                       count,
                       glyphIds.size());

        locaTable.setNewData(locaStream.toByteArray());
        glyfTable.setNewData(glyfStream.toByteArray());

        // update compound glyph indexes
        TreeMap<Integer, Integer> indexOldGlyphIds = new TreeMap<>();
        int i = 0;
        for (Integer oldGlyph : ids) {
            indexOldGlyphIds.put(oldGlyph, i++);
        }

        // Each pair holds a byte position in the new glyf data and the old component id to rewrite
        // there.
        for (IntPair intPair : replaceList) {
            int newIndex = indexOldGlyphIds.get(intPair.y);
            glyfTable.setShort(intPair.x, newIndex);
        }
        return ids;
    }

    /**
     * Read the glyf data and check if it is an compound glyph
     * in order to record glyf composants glyph ids which have to be added.
     */
    private TreeSet<Integer> examineCompounds(FontFileReader rdr,
                                              TreeSet<Integer> toExamine)
            throws IOException {
        TreeSet<Integer> newCompound = new TreeSet<>();

        for (int glyphId : toExamine) {
            int start = getLoca(glyphId);
            // A glyph's length is the next loca entry minus its own; zero means an empty glyph
            // that still gets a loca entry.
            int length = getLoca(glyphId + 1) - start;
            if (length > 0) {
                rdr.skipToOffset(glyfTableOffset + start);
                byte[] bytes = new byte[length];
                rdr.readSomeBytes(bytes);

                // negative number of contours means compound glyph
                if (length >= 16 && bytes[0] == -1 && bytes[1] == -1) {
                    analyseCompound(bytes, newCompound);
                }
                // nextLoca is updated after analyseCompound, which uses the position where this
                // glyph begins.
                nextLoca += length;
                glyfStream.write(bytes);
            }
            setLoca(locaStream, nextLoca);
        }
        return newCompound;
    }

    /**
     * Analyse the bytes of a composant to find the bytes which correspond to
     * composants glyphs, in order to add the glyph,
     * and record the index of the bytes where to write
     * the composant glyph Id the new glyf data.
     */
    private void analyseCompound(byte[] bytes,
                                 TreeSet<Integer> newCompound) {
        // Components begin after the 10-byte glyph header; each starts with 2 bytes of flags then
        // a 2-byte glyph index.
        int start = 10;
        int glyphIndex;
        do {
            glyphIndex = TextUtils.getUShort(bytes, start + 2);
            // The position is recorded relative to the new glyf stream so it is valid after
            // rewriting.
            replaceList.add(new IntPair(nextLoca + start + 2, glyphIndex));
            byte flags = bytes[start + 1];

            if (!glyphIds.contains(glyphIndex)) {
                newCompound.add(glyphIndex);
            }

            // more flags ?
            if ((flags & 0x20) == 0) {
                break;
            }
            start += getFieldLength(flags);
        }
        while (start < bytes.length - 4);
    }

    private int getLoca(int i) {
        if (isOldLocaShort) {
            // Short loca entries store offset divided by 2.
            return locaTable.getUshort(i * 2) * 2;
        } else {
            return locaTable.getInt(i * 4);
        }
    }

    private void setLoca(OutputStream stream, int i)
            throws IOException {
        if (isNewLocaShort) {
            TextUtils.writeShort(stream, i / 2);
        } else {
            TextUtils.writeInt(stream, i);
        }
    }

    /**
     * Component size is 4 bytes of flags and index plus arguments (2 bytes, or 4 if flag bit 0 is
     * set) and an optional transform.
     */
    private int getFieldLength(byte flag) {
        int count = 6;
        if ((flag & 1) != 0) {
            count = 8;
        }

        if ((flag & 0x80) != 0) {
            // 2 x 2 2 x 2
            count += 8;
        } else if ((flag & 0x40) != 0) {
            // x y scale : 2 x 2
            count += 4;
        } else if ((flag & 0x8) != 0) {
            // scale 1 x 2
            count += 2;
        }
        return count;
    }
}
