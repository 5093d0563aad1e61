/*
 * Wraps raw JPEG bytes as a PDF image XObject. The constructor reads the dimensions and rejects
 * zero or negative sizes. The stream dictionary is built once, on first request, and then cached.
 * Equality and hashing use the full byte content, so identical images compare equal.
 */
package pdf.ui;

import java.io.IOException;
import java.util.Arrays;

import pdf.cos.COSBase;
import pdf.cos.COSObjectable;
import pdf.cos.COSStream;
import pdf.cos.IntPair;
import pdf.os.JpegFactory;
import pdf.os.PdfDebug;

public class PDJpeg implements COSObjectable {
    private IntPair size = null;
    private COSStream stream = null;
    private byte[] data;

    public PDJpeg(byte[] data) throws IOException {
	this.data = data;
	size = JpegFactory.jpgDimensions(data);

	if ((size.y <= 0) || (size.x <= 0)) {
	    PdfDebug.trace("PDJpeg incorrect image w %d h %d", size.x, size.y);
	    throw new IOException("PDJpeg incorrect image");
	}
    }

    public int getHeight() {
	return size.y;
    }

    public int getWidth() {
	return size.x;
    }

    @Override
    public COSBase getCOSObject() {
	if (stream == null) {
	    stream = new COSStream(data);
	    // With DCTDecode the JPEG bytes are embedded unchanged and decoded by the viewer.
	    stream.setNameItem("Filter", "DCTDecode");
	    stream.setNameItem("Subtype", "Image");
	    stream.setNameItem("Type", "XObject");
	    // Every image is declared as DeviceRGB with 8 bits per component, whatever the JPEG itself
	    // contains.
	    stream.setNameItem("ColorSpace", "DeviceRGB");
	    stream.setInt("BitsPerComponent", 8);
	    stream.setInt("Height", this.size.y);
	    stream.setInt("Width", this.size.x);
	}
	return stream;
    }

    @Override
    public boolean equals(Object obj) {
	if (obj instanceof PDJpeg) {
	    PDJpeg o = (PDJpeg) obj;
	    return Arrays.equals(data, o.data);
	} else {
	    return false;
	}
    }

    @Override
    public int hashCode() {
	// Folds in every byte, so equal arrays always hash equally, consistent with equals.
	int hash = 17;
	for (byte b : data) {
	    hash = 31 * hash + b;
	}
	return hash;
    }

}
