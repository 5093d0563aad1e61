/*
 * Base for a tree line object that fills an inflated row view. fillView sets the line icon and its
 * background frame. It then writes the text either in extended form, with the header in its own
 * view, or as one spanned text with the header inline, and it marks selected rows. Subclasses
 * choose the layout and text and may override the defaults for icon, header, expandability and
 * selectability.
 */
package symeto.dayplanning.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Shared;

public abstract class TreeBase {

    private final boolean isLevel1;
    private final int branchUid;

    protected TreeBase(boolean level1, int uid) {
        isLevel1 = level1;
        branchUid = uid;
    }

    protected boolean isLevel1() {
        return isLevel1;
    }

    public int getUid() {
        return branchUid;
    }

    protected boolean isExpandable() {
        return false;
    }

    public boolean isSelectable() {
        return false;
    }

    protected int getLineIconId(boolean expanded) {
        return 0;
    };

    protected int getBackDrawable() {
        // Only selectable objects get an icon background by default.
        return isSelectable() ? R.drawable.line_icon_back : 0;
    }

    protected int getTextIconId() {return 0;}

    protected int getHeaderId() { return 0;}

    protected String getHeader(Context ctx) {
        int id = getHeaderId();
        // Resource ids are positive, so 0 means no header and null is returned.
        return id > 0 ? ctx.getString(id) : null;
    }

    protected abstract int getLayoutLine(Context ctx, int width, boolean expanded);

    protected abstract CharSequence getText(Context ctx, boolean expanded);

    protected boolean hasSpecialLineHeight() { return false;}

    protected void fillView(View view, boolean bExpanded, boolean bSelected) {
        fillLineIcon(view, bExpanded);

        TextView tvLine;
        // Expanded lines and lines with a text icon use the extended layout; the others get header
        // and text in one line.
        if (bExpanded || getTextIconId() > 0) {
            fillExtendedLine(view);
        }
        else if ((tvLine = view.findViewById(R.id.textView_text) ) != null)
            fillSpannedText (tvLine);

        if (bSelected) {
            view.setBackgroundResource(R.drawable.selection_back);
        }
    }

    //--------- remplissage proprment dit ----------
    private void fillLineIcon(View view, boolean bExpanded) {
        ImageView image = view.findViewById(R.id.imageView_line_icon);
        if (image != null) {
            int iIcon = getLineIconId(bExpanded);
            // A 0 icon leaves whatever image the layout holds.
            if (iIcon != 0)
                image.setImageResource(iIcon);
            int iBack = getBackDrawable();
            if (iBack != 0)
                view.findViewById(R.id.line_icon_frame).setBackgroundResource(iBack);
        }
    }

    private void fillExtendedLine(View view) {
        TextView tvLine = view.findViewById(R.id.textView_text);
        fillHeader(view);
        if (tvLine != null)
            fillExtendedText (tvLine);
    }

    protected void fillExtendedText(TextView tvLine) {
        tvLine.setText(getText(tvLine.getContext(),true));
        int iIcon = getTextIconId();
        if (iIcon > 0)
            tvLine.setCompoundDrawablesWithIntrinsicBounds( iIcon, 0, 0, 0 );
    }

    protected void fillSpannedText(TextView tvLine) {
        Context ctx = tvLine.getContext();
        String sHeader = getHeader(ctx);
        CharSequence text = getText(ctx, false);
        // Example: the header "Place" and the text "Home" give "Place : Home", styled by
        // spanHeaderedText.
        tvLine.setText(sHeader != null ?
                Shared.spanHeaderedText(ctx, sHeader + " : ", text)
                : text);
    }

    private void fillHeader(View view) {
        String sHeader = getHeader(view.getContext());
        if (sHeader != null) {
            sHeader += " : ";
            TextView tvHeader = view.findViewById(R.id.textView_hdr);
            if (tvHeader != null) {
                tvHeader.setText(sHeader);
            }
        }
    }
}
