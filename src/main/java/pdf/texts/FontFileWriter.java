/*
 * Writes big-endian shorts and ints to an OutputStream while counting bytes, so the font writer
 * can check each table offset against the position actually reached.
 */
package pdf.texts;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream with a few auxilairy functions around writing ints and shorts
 *
 */
class FontFileWriter {
	
	private OutputStream os;
	private int position;
	
	FontFileWriter(OutputStream ost) {
		os = ost;
		position = 0;
	}
	
	int getPosition() {
		return position;
	}
	
	void write(int val) throws IOException {
		os.write(val);
		position += 1;
	}
	
	void write(byte[] bytes) throws IOException {
		os.write(bytes);
		position += bytes.length;
	}
	
	void writeShort(int val) throws IOException {
		// OutputStream.write keeps only the low 8 bits, so 0x1234 is written as 0x12 then 0x34.
		write(val >> 8);
		write(val & 0xFF);
	}
	
	void writeInt(int val) throws IOException {
		writeShort(val >> 16);
		writeShort(val &0xFFFF);
	}
}
