/*
 * Holds one TrueType font table: fill reads its directory entry, readBytes loads its content, the
 * big-endian getters and setters read and edit that content in place, and writeHeader and
 * writeData write out the entry and the content padded to 4 bytes. fill must run before readBytes,
 * and getUshort and getSignedShort return -1 until bytes are loaded.
 */
package pdf.texts;

import java.io.IOException;

import pdf.cos.IntPair;

class TTFTable {
    private final int tag;
    private int cks;
    private int offset;
    private int length;
    private byte[] bytes;

    /**
     * Set by every edit so getCks recomputes the checksum from the current bytes.
     */
    private boolean updated;

    TTFTable(int tag) {
        this.tag = tag;
        updated = false;
    }

    int getOffset() {
        return offset;
    }

    int getLength() {
        return length;
    }

    /**
     * The tag packs four characters big-endian, first one in the top byte, decoded with the
     * platform default charset.
     */
    String getTagText() {
        byte[] b = new byte[4];
        b[0] = (byte) (tag >>> 24);
        b[1] = (byte) ((tag >> 16) & 0xff);
        b[2] = (byte) ((tag >> 8) & 0xff);
        b[3] = (byte) (tag & 0xff);
        return new String(b, 0, 4);
    }

    /**
     * Reads the entry fields that follow the tag, in file order checksum, offset, length, so the
     * reader must sit just past the tag.
     */
    void fill(FontFileReader rdr)
            throws IOException {
        cks = rdr.readInt();
        offset = rdr.readInt();
        length = rdr.readInt();
    }

    void readBytes(FontFileReader rdr)
            throws IOException {
        bytes = new byte[length];
        rdr.skipToOffset(offset);
        rdr.readSomeBytes(bytes);
    }

    IntPair getOffsetTagPair() {
        return new IntPair(offset, tag);
    }

    int getUshort(int offset) {
        return TextUtils.getUShort(bytes, offset);
    }

    int getSignedShort(int offset) {
        if (bytes != null && offset >= 0 && offset < bytes.length - 1) {
            // The high byte stays signed, so 0xFF 0xFE gives -2; an out-of-range offset returns
            // -1.
            return (bytes[offset] << 8) + (bytes[offset + 1] & 255);
        }
        return -1;
    }

    int getInt(int offset) {
        // Signed high half shifted up plus unsigned low half, e.g. bytes 00 01 00 02 give 65538.
        return (getSignedShort(offset) << 16) + getUshort(offset + 2);
    }

    boolean setShort(int offset, int s) {
        if (bytes != null && offset <= (bytes.length - 2)) {
            bytes[offset] = (byte) (s >> 8);
            bytes[offset + 1] = (byte) (s & 255);
            updated = true;
            return true;
        }
        return false;
    }

    boolean setInt(int offset, int i) {
        if (setShort(offset, i >> 16)) {
            return setShort(offset + 2, i & 0xffff);
        }
        return false;
    }

    boolean copyBytesTo(int offSrc, byte[] destBytes, int offDest, int nb) {
        if (bytes != null &&
            offSrc >= 0 &&
            nb >= 0 &&
            offSrc + nb <= bytes.length &&
            destBytes != null &&
            offDest >= 0 &&
            offDest + nb <= destBytes.length) {

            System.arraycopy(bytes, offSrc, destBytes, offDest, nb);
            return true;
        }
        return false;
    }

    void setNewData(byte[] b) {
        bytes = b;
        length = b == null ? 0 : b.length;
        updated = true;
    }

    long writeHeader(FontFileWriter wrt, int offset)
            throws IOException {
        // Records the output position so later getOffset calls return it.
        this.offset = offset;
        long cks = getCks();
        wrt.writeInt(tag);
        wrt.writeInt((int) cks);
        wrt.writeInt(offset);
        wrt.writeInt(length);
        return tag + cks + cks + offset + length;
    }

    void writeData(FontFileWriter wrt)
            throws IOException {
        if (bytes != null && bytes.length > 0) {
            wrt.write(bytes);
            // pad the table to a multiple of 4 bytes
            int read = length % 4;
            // length equals bytes.length after readBytes or setNewData, so a 5-byte table gets 3
            // zero bytes.
            if (read != 0) {
                for (int i = read; i < 4; i++)
                    wrt.write(0);
            }
        }
    }

    private long getCks() {
        if (!updated)
            return cks;

        long cksTmp = 0;
        for (int i = 0; i < length; i++) {
            // Bytes are summed as big-endian 32-bit words with the missing tail taken as zero: 01
            // 02 03 04 05 gives 0x01020304 + 0x05000000 = 0x06020304, then the sum is masked to 32
            // bits.
            cksTmp += (long) (bytes[i] & 0xff) << (24 - 8 * (i % 4));
        }
        cksTmp &= 0xffffffffL;
        return cksTmp;
    }

    @Override
    public String toString() {
        String str = bytes != null ?
                " bytes cks " + Long.toHexString(getCks()) :
                " - no bytes";
        return "TTFTable " + getTagText() +
               " offset " + offset +
               " length " + length +
               " cks " + Integer.toHexString(cks) + str;
    }
}
