/*
 * Extends ListAdapter with line height refresh and change notification calls.
 */
package symeto.dayplanning.adapters;

import android.widget.ListAdapter;

public interface TreeAdapterInterface extends ListAdapter {
    void setLineHeight();
    void notifyChange();
}
