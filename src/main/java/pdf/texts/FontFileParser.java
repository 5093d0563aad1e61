package pdf.texts;

import java.io.IOException;
import java.io.OutputStream;
import java.util.TreeMap;
import java.util.TreeSet;

import pdf.os.PdfDebug;

/**

 * general code for parsing TTF file
 *
 */
class FontFileParser {
	// tables required in the font file: glyf, head, hhea, hmtx, loca, maxp
	private final static int[] MANDATORY_TABLES = {
		1735162214, 1751474532, 1751672161, 1752003704, 1819239265, 1835104368
	};
	
	/**
	 * Mandatory odd manipulations for Cmap 
	 */
	static TTFTable findCmap(FontFileReader ffr) throws IOException {
		int nbTables  = readFileHeader(ffr);
		for (int i = 0; i < nbTables; i++) {
			int tag = ffr.readInt();
			// Each directory record is 16 bytes: tag, then checksum, offset and length skipped as
			// 12 bytes.
			if (1668112752 == tag) { // 'cmap'
				TTFTable tab = new TTFTable(1668112752);
				tab.fill(ffr);
				return tab;
			} else
				ffr.skipSomeBytes(3 * 4);
		}
		return null;
	}
	
	
	private static int readFileHeader(FontFileReader ffr) throws IOException {
		// forget scalaer type
		ffr.skipSomeBytes(4);
		int nbTables = ffr.readUShort();
		// forget internal data
		PdfDebug.trace("FontFileParser readFileHeader fileName " + ffr.getFileName() + " nb de tables " + nbTables);
		ffr.skipSomeBytes(6);
		return nbTables;
	}
	
	/**
	 * TrueType file parsing
	 * Table tag encoded in ascii, i.e. on 4 bytes like an integer
	 */
	static TreeMap<Integer, TTFTable> readHeaders(FontFileReader ffr) throws IOException {
		TreeSet<Integer> moreTags = new TreeSet<Integer>();
		for (int tag : MANDATORY_TABLES) {
			moreTags.add(tag);
		}
		moreTags.add(1330851634); // 'OS/2'
		int nbTables = readFileHeader(ffr);
		TreeMap<Integer, TTFTable> tabMap = new TreeMap<Integer, TTFTable>();
		for (int i = 0; i < nbTables; i++) {
			int tag =  ffr.readInt();
			if (moreTags.contains(tag)) {
				TTFTable tab = new TTFTable(tag);
				tab.fill(ffr);
				tabMap.put(tag, tab);
			} else
				 ffr.skipSomeBytes(3*4);
		}
		for (int tag : MANDATORY_TABLES) {
			if (!tabMap.containsKey(tag)) {
				String str = "missing table " + Integer.toHexString(tag) + " in file " + ffr.getFileName() ;
				PdfDebug.error("FontFileParser readHeaders " + str);
				throw new IOException(str);
			}
		}
		return tabMap;
	}
	 
	/**
	 * Writes the table directory, then the data of each table padded to 4 bytes
	 */
	static void writeTables(OutputStream os, TreeMap<Integer, TTFTable> tabMap) throws IOException {
		FontFileWriter ffw = new FontFileWriter(os);
		// OS/2 is left out of the embedded file and removed from the caller's map too.
		tabMap.remove(1330851634); // 'OS/2'
		int size = tabMap.size();
		// scalaerType Truetype
		int version = 0x00010000;
		ffw.writeInt(version);
		// numTables
		ffw.writeShort(size);
		// searchRange, entrySelector and rangeShift
		int sr = Integer.highestOneBit(size) * 16;
		ffw.writeShort(sr);
		int entrySelector = log2(sr / 16);
		ffw.writeShort(entrySelector);
		int rangeShift = 16 *size - sr; 
		ffw.writeShort(rangeShift);
		// Header words summed into the whole-file checksum, as pairs of shorts packed into 32-bit
		// words.
		long chk = toUInt32(size, sr) + version + toUInt32(entrySelector, rangeShift);
		// writes headers
		int offset = 12 + 16 * size;
		checkPosition(ffw.getPosition(), 12);
		TTFTable head = tabMap.get(1751474532); // 'head'
		// The head checksum adjustment must be zero while table checksums are summed.
		head.setInt(8, 0);
		for (int tag : tabMap.keySet()) {
			TTFTable tab = tabMap.get(tag);
			chk += tab.writeHeader(ffw, offset);
			// Each table starts on a 4-byte boundary, e.g. length 53 reserves 56 bytes.
			offset += 4 *( (tab.getLength() + 3) / 4);
		}
		checkPosition(ffw.getPosition(), 12 + 16 * size);
		// N.B.: means modulo ranges 0 - 2^32 (hence long values in java) though 2^32 - 1 is not representable in Int,  bet int value must be aligned
		long headChk = 0xB1B0AFBAL - (chk & 0xffffffffL);
		head.setInt(8, (int)headChk);
		// now data itself
		for (int tag : tabMap.keySet()) {
			TTFTable tab = tabMap.get(tag);
			// Data must land exactly at the offset written in its directory record.
			checkPosition(ffw.getPosition(), tab.getOffset());
			tab.writeData(ffw);
		}
	}
	
	private static  void checkPosition(int current, int expected) throws IOException {
		if (current != expected) {
			PdfDebug.error("FontFileParser error position %d offset %d", current, expected);
			throw new IOException("problem writing font file2");
		}
	}
	
	private static int log2(int i) {
		// Rounded, so exact only for the powers of two passed here.
		return (int) Math.round(Math.log(i) / Math.log(2));
	}

	/**
	 * little trick to avoid jvm annoying signe drawack
	 */
	private static long toUInt32(int high, int low) {
		long res = low & 0xFFFF;
		return res | (high & 0xFFFFL) << 16;
	}
}
