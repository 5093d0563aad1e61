/*
 * Title line object: a level 1 expandable line using the title layout, whose icon shows compact
 * when expanded and expand otherwise, with no icon background.
 */
package symeto.dayplanning.adapters;

import android.content.Context;

import symeto.dayplanning.R;

public class TreeBaseTitle extends TreeSimpleText {

    public TreeBaseTitle(int uid, int lineIconId, int headerId, CharSequence text) {
        super(true, uid, lineIconId, headerId, text);
    }
    @Override
    protected boolean isExpandable() {return true;}

    @Override
    public int getLayoutLine(Context context, int width, boolean bExpanded) {
        return R.layout.title_line;
    }

    @Override
    protected int getLineIconId(boolean bExpanded) {
        return bExpanded ? R.mipmap.compact : R.mipmap.expand;
    }

    @Override
    protected int getBackDrawable () {return 0;}
}
