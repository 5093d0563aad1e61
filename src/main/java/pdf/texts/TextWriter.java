/*
 * Turns text into a PDF string operand: subclasses encode it to bytes, and writeStreamText wraps
 * those bytes as a literal or a hex string.
 */
package pdf.texts;

import java.io.IOException;
import java.io.OutputStream;

import pdf.cos.COSDictionary;

/**
 * Super class to encode string corresponding to glyphs for the concrete
 * classes handling the different types of Encodings: WinAnsi, Unicode
 *
 */

public abstract class TextWriter {

    abstract public void fillDictionary(COSDictionary fontDictionary,
                                        int index)
            throws IOException;

    abstract byte[] encode(String text);

    public void writeStreamText(String text, OutputStream stream)
            throws IOException {
        writeText(encode(text), stream);
    }

    private void writeText(byte[] bytes, OutputStream stream)
            throws IOException {

        // A literal is kept only when no byte is negative (0x80 and above), a line feed or a
        // carriage return; parentheses and backslash are escaped, so a(b becomes (a\(b), while
        // bytes 0x0A 0x41 go out as <0A41>.
        if (checkAscii(bytes)) {
            stream.write('(');
            for (byte b : bytes) {
                if (b == '(' || b == ')' || b == '\\') {
                    stream.write('\\');
                }
                stream.write(b);
            }
            stream.write(')');
        } else {
            stream.write('<');
            TextUtils.writeHexBytes(bytes, stream);
            stream.write('>');
        }
    }

    private boolean checkAscii(byte[] bytes) {
        for (byte b : bytes) {
            if ((b < 0) || b == 10 || b == 13) {
                return false;
            }
        }
        return true;
    }
}
