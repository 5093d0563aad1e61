/*
 * Holds one generated integer resource identifier used as a view id.
 */
package androidx.lifecycle.runtime;

public final class R$id {
    public static final int view_tree_lifecycle_owner = 0x7f080270;
}
