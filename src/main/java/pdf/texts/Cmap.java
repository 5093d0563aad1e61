package pdf.texts;

import java.io.IOException;

/**
 * Simple implementation of format 4 CMap
 *
 */
class Cmap {
	// segment arrays of the format 4 subtable
	private final int[] endCodes, startCodes, idDeltas, idRangeOffsets;
	private final int nbSegments,lgRanges;
	
	private Cmap(int[] endcs, int[] startcs, int[] iddeltas, int[] idros) {
		endCodes = endcs;
		startCodes = startcs;
		idDeltas = iddeltas;
		idRangeOffsets = idros;
		nbSegments = endCodes.length;
		lgRanges = idRangeOffsets.length;
	}
	
	/**
	 * returns the glyph id in font corresponding to a code
	 */
	int getGlyphId(int code) {
		int index = getIndexForCode(code);
		// Index -1 means the code is below the first segment.
		if (index < 0 || code > endCodes[index])
			return 0;
		if (idRangeOffsets[index] != 0) {
			// Offsets are in bytes, so halved to shorts and counted from this segment's slot in
			// the offset array.
			int position = idRangeOffsets[index]/2 + index + (code - startCodes[index]);
			// Positions past the array read from the file give glyph 0 rather than an exception.
			if (position < 0 || position >= lgRanges)
				return 0;
			code = idRangeOffsets[position];
			if (code == 0)
				return 0;
		} 
		// avoid annoying jvm drawbacks concerning unsigned int interpretation above signed ranges
		return (code +idDeltas[index]) & 0xFFFF;
	}
	
	/**
	 * returns the index of associated segment
	 */
	private int getIndexForCode(int code) {
		// Segments 0 and 1 and the last one are checked directly; at least three segments are
		// required.
		if (code <  startCodes[2]) {
			if (code >= startCodes[1])
				return 1;
			else
				return (code < startCodes[0]) ? -1 : 0; 
		} else if (code >= startCodes[nbSegments - 1])
				return nbSegments - 1;
		else
			return getIndexForCode(code, 2, nbSegments - 1);
	}
	
	/**
	 * dichotomic search
	 */
	private int getIndexForCode(int code, int begin, int end) {
		// Searches start codes in [begin, end) and returns the last segment starting at or below
		// the code.
		int key = (begin + end) / 2;
		int key1 = startCodes[key];
		if (code < key1) {
			if (key - begin == 1)
				return begin;
			return getIndexForCode(code, begin, key);
		} else if (end - key ==1)
			return key;
		else if (code == key1)
			return key;
		else
			return getIndexForCode(code, key, end);
	}

	/*************** format 4 reading from file **************/
	
	 static Cmap readCmap(FontFileReader ffr, int offset, int length) throws IOException {
		// skip the version
		ffr.skipToOffset(offset + 2);
		int nbtab = ffr.readUShort();
		int mapOffset = -1;
		for (int i = 0; i <  nbtab; i++) {
			int platId = ffr.readInt() >>> 16; // the encoding id is dropped
			mapOffset = ffr.readInt();
			// The last record read is used when no platform 3 record is found.
			if (platId == 3)
				break;
		} 
		ffr.skipToOffset(offset + mapOffset);
		int coding = ffr.readUShort();
		int subLgth = ffr.readUShort();
		if (coding != 4)
			throw new IOException("ttf cmap format unsupported (" + coding + ")");
		ffr.skipSomeBytes(2);
		int segX2 = ffr.readUShort();
		// skip searchRange, entrySelector and rangeShift
		ffr.skipSomeBytes(6);
		int nbs = segX2 /2;
		int[] endcs = ffr.readUShortArray(nbs);
		ffr.skipSomeBytes(2);
		int[] startcs = ffr.readUShortArray(nbs);
		int[] iddeltas = ffr.readShortArray(nbs);
		// Whatever follows three segment arrays, the 14 bytes of header and the 2 reserved bytes is
		// the offsets and then the glyph index array, read together.
		int lr = (subLgth - 16 - segX2 * 3) / 2;
		int[] idros = ffr.readUShortArray(lr);
		return new Cmap(endcs, startcs, iddeltas,idros);
	}
}
