/*
 * A tree line that shows fixed text, with an optional line icon, header id, background resource
 * and small line height; the overrides return the values given at construction unchanged.
 */
package symeto.dayplanning.adapters;

import android.content.Context;
import android.view.View;

import symeto.dayplanning.R;

public class TreeSimpleText extends TreeBase {

    private final CharSequence text;
    private int lineIconId= 0;
    private int headerId= 0;
    private int backResource= 0;
    private boolean smallHeight=false;

    /**
     * Always a level-1 line with uid 0, so it is never selected and never saved as expanded.
     */
    public TreeSimpleText (String text, int backResource, boolean smallHeight) {
        super (true, 0);
        this.text= text;
        this.backResource= backResource;
        this.smallHeight= smallHeight;
    }

    TreeSimpleText(boolean isLevel1, int uid, int lineIconId, int headerId, CharSequence text) {
        super (isLevel1, uid);
        this.lineIconId= lineIconId;
        this.headerId= headerId;
        this.text= text;
    }

    @Override
    protected int getLineIconId (boolean expanded) {
        return lineIconId;
    }

    @Override
    protected int getHeaderId() {
        return headerId;
    }

    @Override
    protected CharSequence getText (Context cx, boolean expanded) {
        return text;
    }

    @Override
    protected boolean hasSpecialLineHeight() {
        return smallHeight;
    }

    /**
     * The background is set before the base class fills the view; 0 leaves the layout's own
     * background.
     */
    @Override
    protected void fillView (View lyView, boolean expanded, boolean sel) {
        if (backResource != 0) lyView.setBackgroundResource (backResource);
        super.fillView (lyView, expanded, sel);
    }

    @Override
    protected int getLayoutLine(Context c, int width, boolean expanded) {
        return R.layout.simple_text_line;
    }
}
