/*
 * Holds one generated integer resource identifier for a style attribute.
 */
package androidx.recyclerview;

public final class R$attr {
    public static final int recyclerViewStyle = 0x7f030358;
}
