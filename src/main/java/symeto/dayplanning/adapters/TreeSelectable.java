/*
 * Base for tree lines that can be selected. Such lines report isSelectable, use the selectable
 * line layout, and may supply resource ids for an action title, a subtitle and a menu, where 0
 * means none. The helpers change a menu item's visibility, title and icon only when the menu
 * contains that id.
 */
package symeto.dayplanning.adapters;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Util;

public abstract class TreeSelectable extends TreeBase {
    public TreeSelectable (boolean isLevel1, int uid) {
        super (isLevel1, uid);
    }

    @Override
    public boolean isSelectable() { return true; }

    @Override
    protected int getLayoutLine(Context c, int width, boolean expanded) {
        return R.layout.selectable_line;
    }

    /**
     * A resource id of 0 gives null rather than a string; any other id is passed to Util.tr.
     */
    public String getActionTitleString () {
        int pre= getActionTitle();
        if (pre!= 0)
            return Util.tr(pre);
        else return null;
    }

    public String getActionSubTitleString () {
        int pre= getActionSubTitle();
        if (pre!= 0)
            return Util.tr(pre);
        else return null;
    }

    public int getActionTitle () { return 0; }
    public int getActionSubTitle () { return 0; }
    public int getMenuId() { return 0; }

    protected void updateItemVisibility (Menu menu, int resourceId, boolean visible) {
        MenuItem item = menu.findItem(resourceId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    protected void updateMenuItem (Menu menu, int resourceId, boolean visible, String title) {
        MenuItem item = menu.findItem(resourceId);
        if (item != null) {
            item.setVisible(visible);
            item.setTitle(title);
        }
    }

    /**
     * An iconId of 0 removes the icon instead of keeping the old one.
     */
    public static void updateMenuItem (Menu menu, int itemId, boolean visible, int titleId, int iconId) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
            item.setTitle(titleId);
            if (iconId != 0) item.setIcon(iconId);
            else item.setIcon (null);
        }
    }
}
