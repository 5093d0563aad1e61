/*
 * Static big-endian byte helpers for TTF data: writing shorts and ints to a stream, reading and
 * storing two-byte values in arrays with bounds checks, and hex output.
 */
package pdf.texts;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Holder file for TTF specific code
 *
 */

class TextUtils {

    private static final byte[] HEX_BYTES = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    static void writeShort(OutputStream stream, int i)
            throws IOException {
        // OutputStream.write keeps only the low 8 bits, so i >> 8 writes bits 8 to 15.
        stream.write(i >> 8);
        stream.write(i & 0xFF);
    }

    static void writeInt(OutputStream stream, int i)
            throws IOException {
        writeShort(stream, i >> 16);
        writeShort(stream, i & 0xffff);
    }

    static int getUShort(byte[] bytes, int offset) {
        // Returns -1 when fewer than two bytes remain, a value no real ushort can take.
        if (bytes != null && offset >= 0 && offset < bytes.length - 1) {
            return (bytes[offset] & 0xff) * 256 + (bytes[offset + 1] & 0xff);
        }
        return -1;
    }

    static boolean putTwoBytes(byte[] bytes, int offset, int twoBytes) {
        if (bytes != null && offset >= 0 && offset <= (bytes.length - 2)) {
            bytes[offset] = (byte) (twoBytes >> 8);
            bytes[offset + 1] = (byte) (twoBytes & 255);
            return true;
        }
        return false;
    }

    static void writeHexBytes(byte[] bytes, OutputStream stream)
            throws IOException {
        for (byte b : bytes) {
            // Masking before the shift keeps a negative byte from sign-extending, so 0xA5 writes A
            // then 5.
            int c1 = b & 0xF0;
            int c2 = b & 0xF;
            c1 = c1 >> 4;
            stream.write(HEX_BYTES[c1]);
            stream.write(HEX_BYTES[c2]);
        }
    }

    static byte[] shortToBytes(int s) {
        byte[] bytes = {(byte) (s >> 8), (byte) (s & 255)};
        return bytes;
    }
}
