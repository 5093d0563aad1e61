/*
 * Reads big-endian font data from a file through a DataInputStream while counting the bytes
 * consumed, so parsers can jump to absolute table offsets. Forward jumps skip ahead; backward
 * jumps close the stream, reopen it from the start and skip again.
 */
package pdf.texts;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A data input stream with some auxiliary fonctions and offset management
 *
 */
public class FontFileReader {
	// one of them must be null
	private final byte[] bytes;
	/**
	 * Exactly one of file and bytes is set; the only constructor uses the file and leaves bytes
	 * null.
	 */
	private final File file;
	/**
	 * Bytes consumed since the stream was last opened; every read and skip must update it so
	 * skipToOffset stays correct.
	 */
	private int position;
	private DataInputStream ds;
	
	FontFileReader(File f) throws FileNotFoundException {
		file = f;
		bytes = null;
		resetToBegin();
	}

	private void resetToBegin() throws FileNotFoundException {
		InputStream is = (file != null) ? new FileInputStream(file) : new ByteArrayInputStream(bytes);
		ds = new DataInputStream(is);
		position = 0;
	}
	
	String getFileName() {
			return file.getName();
	}
	/**
	 * Equal offsets do nothing, and a backward jump costs a reopen and a skip from the start.
	 */
	void skipToOffset(int offset) throws IOException  {
		if (offset > position)
			skipSomeBytes(offset - position);
		else if (offset < position) {
			ds.close();
			resetToBegin();
			skipSomeBytes(offset);
		}
	}
	
	void skipSomeBytes(int nb) throws	IOException {
		// skip may pass fewer bytes than asked, so position grows only by the count it reports.
		long skipped = ds.skip(nb);
		if (skipped > 0)
			position += skipped;
	}
	
	int readUShort() throws IOException {
		int res = ds.readUnsignedShort();
		position += 2;
		return res;
	}
	
	int readShort() throws IOException {
		int res = ds.readShort();
		position += 2;
		return res;
	}
	
	int readInt() throws IOException {
		int res = ds.readInt();
		position += 4;
		return res;
	}
	
	void readSomeBytes(byte[] by) throws IOException {
		// readFully throws EOFException if the stream ends before the array is full.
		ds.readFully(by);
		position += by.length;
	}
	
	int[] readUShortArray(int nb) throws IOException {
		int[] res = new int[nb];
		for (int i = 0; i < nb; i++)
			res[i] = readUShort();
		return res;
	}
	
	int[] readShortArray(int nb) throws IOException {
		int[] res = new int[nb];
		for (int i = 0; i < nb; i++)
			res[i] = readShort();
		return res;
	}

	void close() throws IOException {
		ds.close();
	}
}
