/*
 * Builds a Type0 font dictionary with Identity-H encoding and one CIDFontType2 descendant from the
 * TrueType tables parsed from a font file, which are keyed by their 4-byte tag read as an int. The
 * constructor numbers the requested glyphs as CIDs 0, 1, 2 in list order, and fillDictionnary is
 * the entry point that fills the descriptor, widths, CID-to-GID stream and embedded font program.
 * Font-unit metrics are scaled by 1000/unitsByEm, e.g. 2048 units per em gives about 0.488. The
 * OS/2 metrics must be read before buildFontFile2, because writeTables removes that table from the
 * shared map.
 */
package pdf.texts;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import pdf.cos.COSArray;
import pdf.cos.COSDictionary;
import pdf.cos.COSNumber;
import pdf.cos.COSStream;
import pdf.os.FontFiles;
import pdf.ui.PDFonts;

/**
 * Build font dictionary and associate font descriptor from tables of original TTF file

 *
 */
class FontDictBuilder {
	// cos dictionary to fill
	private final COSDictionary font;
	/**
	 * Shared with FontFileParser.writeTables, which removes the OS/2 entry and rewrites the head
	 * checksum, so this map is changed once the font file is built.
	 */
	private final TreeMap<Integer, TTFTable> tabMap;
	private final int fontIndex;
	// map glyp index -> cid (mandatory but we work in 2 bytes in text translation)
	private final TreeMap<Integer, Integer> glyfsMap;
	private final int unitsByEm;
	private final float scaling;
	
	 /**
	  * A glyph repeated in the list keeps the last CID given to it, e.g. [5, 9, 5] maps 5 to 2 and
	  * 9 to 1.
	  */
	 FontDictBuilder(COSDictionary dict, TreeMap<Integer, TTFTable> tmap, int index, int ubm, ArrayList<Integer> glyphIds) {
		font = dict;
		tabMap = tmap;
		fontIndex = index;
		unitsByEm = ubm;
		scaling = 1000f/ unitsByEm;
		glyfsMap = new TreeMap<Integer, Integer>();
		int cid = 0;
		for (int glyph : glyphIds) {
			glyfsMap.put(glyph, cid++);
		}
	}

	void fillDictionnary() throws IOException {
	    String name = PDFonts.getName(fontIndex);
 		// Identity-H makes each 2-byte code in the text a CID directly.
 		font.setNameItem("Type", "Font");
 		font.setNameItem("Subtype", "Type0");
 		font.setNameItem("BaseFont", name);
 		font.setNameItem("Encoding", "Identity-H");
 		COSArray arr = new COSArray();
 		COSDictionary des = new COSDictionary();
 		arr.add(des);
 		font.setItem("DescendantFonts", arr);
 		fillSubFontDictionnary(des, name);
	}
	
	private void fillSubFontDictionnary(COSDictionary desc, String name) throws IOException {
 		desc.setNameItem("Type", "Font");
 		desc.setNameItem("Subtype", "CIDFontType2");
 		desc.setNameItem("BaseFont", name);
 		desc.setItem("CIDSystemInfo", getCIDSystemInfo());
		// Must come before the widths and the map below only in that it empties OS/2 from tabMap;
		// neither of those reads OS/2.
		desc.setItem("FontDescriptor", getFontDescriptor(name));
 		desc.setItem("W", fillWidths());
 		desc.setItem("CIDToGIDMap", buildCIDToGIDMap());
 	}
	
	/**
	 * Adobe Identity character collection
	 */
	private static COSDictionary getCIDSystemInfo() {
		COSDictionary cid = new COSDictionary();
		cid.setStringItem("Registry", "Adobe");
		cid.setStringItem("Ordering", "Identity");
		cid.setInt("Supplement", 0);
		return cid;
	}
	
	/**
	 * Associate font file date 
	 */
	private COSDictionary getFontDescriptor(String name) throws IOException {
		int style = PDFonts.getFontStyle(fontIndex);
 		COSDictionary des = new COSDictionary();
 		des.setNameItem("Type", "FontDescriptor");
 		des.setNameItem("FontName", name);
 		// Styles 0 and 1 give flag 4, the PDF Symbolic bit, and styles 2 and 3 add 0x40, the
 		// Italic bit.
 		des.setInt("Flags",  FontFiles.getFlags(style));
 		des.setItem("ItalicAngle", COSNumber.fromInt(FontFiles.getItalicAngle(style)));
 		fillFontBBox(des);
 		fillAscentDescent(des);
 		fillOsMetrics(des);
 		des.setItem("FontFile2", buildFontFile2());
 		return des;
	}
	
 	private void fillFontBBox(COSDictionary des) {
		// In the TrueType head table, offsets 36 to 42 hold xMin, yMin, xMax and yMax as signed
		// shorts.
		TTFTable head = tabMap.get(1751474532); // 'head'
		COSArray arr = new COSArray();
		float minX =head.getSignedShort(36) * scaling;
		arr.add(new COSNumber(minX));
		float minY = head.getSignedShort(38)* scaling;
		arr.add(new COSNumber(minY));
		float maxX = head.getSignedShort(40)* scaling;
		arr.add(new COSNumber(maxX));
		float maxY = head.getSignedShort(42)* scaling;
		arr.add(new COSNumber(maxY));
		des.setItem("FontBBox", arr);
		// approximate value derived from the bounding box width
		float stemV = 0.13f * (maxX - minX);
		des.setItem("StemV", new COSNumber(stemV));
	}
	
	private void fillAscentDescent(COSDictionary des) {
		TTFTable hhea = tabMap.get(1751672161); // 'hhea'
		// In hhea, offset 4 is the ascender and offset 6 the descender, which is usually negative.
		float ascent = hhea.getSignedShort(4) * scaling;
		float descent = hhea.getSignedShort(6) * scaling;
		des.setItem("Ascent", new COSNumber(ascent));
		des.setItem("Descent", new COSNumber(descent));
	}
	
	private void fillOsMetrics(COSDictionary des) {
		TTFTable os2 = tabMap.get(1330851634); // 'OS/2'
		// Offset 4 of OS/2 is usWeightClass.
		des.setItem("FontWeight", COSNumber.fromInt(os2.getUshort(4)));
		float capHeight, xHeight;
		// sxHeight at 86 and sCapHeight at 88 end at byte 90, so they are read only from a table
		// long enough to hold them.
		if (os2.getLength() > 90) { // newer versions
			capHeight = os2.getSignedShort(88) * scaling;
			xHeight = os2.getSignedShort(86) * scaling;
		} else { //otherwise derived from other fields
			// Uses the typographic ascender at 68 and descender at 70, e.g. 1536 + (-512) gives a
			// cap height of 1024 units; the x height is half the ascender, halved before scaling.
			capHeight = (os2.getSignedShort(70) + os2.getSignedShort(68)) * scaling;
			xHeight = (os2.getSignedShort(68) /2) * scaling;
		}
		des.setItem("CapHeight", new COSNumber(capHeight));
		des.setItem("XHeight", new COSNumber(xHeight));
	}
	
	/**
	 * Compressed steam with extracted data from TTF file system font
	 */
	private  COSStream buildFontFile2() throws IOException {
		COSStream s2 = new COSStream();
		OutputStream os = s2.createUncompressedStream();
		// Writes the table directory and table data from tabMap, dropping OS/2 from the map.
		FontFileParser.writeTables(os, tabMap);
		s2.getUncompressedData();
		s2.compressStream();
		return s2;
	} 	

	private COSArray fillWidths() {
		TTFTable hmtx = tabMap.get(1752003704); // 'hmtx'
		COSArray warr = new COSArray();
        COSArray subarr = new COSArray();
        // continuity control
        int oldgid = Integer.MIN_VALUE;
 		for (Map.Entry<Integer, Integer> en: glyfsMap.entrySet()) {
 			int gid = en.getKey();
 			// Reads the advance width from the 4-byte hmtx record at the glyph's CID, not at its
 			// glyph id.
 			int off = 4 * en.getValue();
 			int w = hmtx.getUshort(off);
 			// a width of one em is left out
 			if (w == unitsByEm)
 				continue;
 			// The W array lists runs as a start id then an array of widths, e.g. ids 3, 4 and 6
 			// give [3 [w3 w4] 6 [w6]]; a skipped glyph also breaks a run because oldgid is not
 			// updated.
 			if (oldgid != gid -1)  {
 				subarr = new COSArray();
 				warr.add(new COSNumber(gid));
 				warr.add(subarr);
 			}
 			// E.g. 1000 units at 2048 per em gives round(488.28) = 488.
 			subarr.add(new COSNumber(Math.round(w * scaling)));
 			oldgid = gid;
 		}
 		return warr;
 	}
 	
	/**
	 * Writes one 2-byte slot per map key in ascending order, the slot at position k holding the
	 * value stored for key k and zero-filled slots covering keys that are absent.
	 */
	private COSStream buildCIDToGIDMap() throws IOException {
		COSStream cst = new COSStream();
		OutputStream os = cst.createUncompressedStream();
		byte[] nut = new byte[]{0, 0};
		int cid = -1;
		for (Map.Entry<Integer, Integer> en: glyfsMap.entrySet()) {
			int ncid = en.getKey();
			int value = en.getValue();
			// E.g. with keys 2 and 4, slots 0, 1 and 3 are zero and slots 2 and 4 hold their
			// values.
			while (++cid  < ncid) {
				os.write(nut);
			}
			os.write(TextUtils.shortToBytes(value));
			cid = ncid;
		}
		cst.compressStream();
		return cst;
	}
}
