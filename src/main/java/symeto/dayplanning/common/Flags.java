/*
 * Stores up to 17 boolean options as bits of one int. Each index from 0 to 16 maps to the power of
 * two at that position in masks.
 */
package symeto.dayplanning.common;

public class Flags extends UidBase implements Cloneable {

    protected int flags;
    private static final int[] masks = new int[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536};

    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean isClone(Flags other) {
        return flags == other.flags;
    }

    protected void setFlags(int flags) {
        this.flags = flags;
    }

    public Flags() {
        flags = 0;
    }

    public Flags(int mask) {
        flags = mask;
    }

    public boolean isChecked(int nChar) {
        // Dividing by the mask moves the wanted bit to the lowest place, and an odd quotient means
        // the bit is set. Example: flags 5 at index 2 gives 5/4 = 1, which is odd, so the bit is
        // set.
        int div = flags / masks[nChar];
        return div != div / 2 * 2;
    }

    public void setChecked(int nChar, boolean checked) {
        if (checked) setChecked(nChar);
        else clearChecked(nChar);
    }


    public void setChecked(int nChar) {
        // The mask is added only when the bit is clear, which stops the sum from carrying into
        // higher bits.
        if (!isChecked(nChar)) flags += masks[nChar];
    }

    public void clearChecked(int nChar) {
        if (isChecked(nChar)) flags -= masks[nChar];
    }

    public int getFlags() {
        return flags;
    }

    public int bitCount() {
        return Integer.bitCount(flags);
    }

}
