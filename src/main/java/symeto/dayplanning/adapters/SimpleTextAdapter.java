/*
 * Adapts a TreeMngr to a list by building a freshly inflated row view for each visible line, with
 * the row layout and content chosen by each tree object.
 */
package symeto.dayplanning.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Settings;

public class SimpleTextAdapter extends BaseAdapter implements TreeAdapterInterface {

    @Override
    public void notifyChange() {
        notifyDataSetChanged();
    }

    protected TreeMngr mngr;
    protected View list;
    private final Context ctx;
    protected int lineHeight;

    public SimpleTextAdapter(View list, TreeMngr mngr) {
        this.mngr = mngr;
        this.list = list;
        this.ctx = list.getContext();
        setLineHeight();
    }

    @Override
    public void setLineHeight() {
        // The height from the settings is scaled by screen density to pixels; for example, 40 at
        // density 2.0 gives 80.
        lineHeight = (int)(Settings.getSettings(ctx).getLineHeight() * ctx.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return mngr.getVisibleCount();
    }

    @Override
    public Object getItem(int position) {
        return mngr.getObjectForLine(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when lines are expanded or collapsed.
        return position;
    }

    @Override
    public View getView(int position, View viewReuse, ViewGroup parent) {
        if (position == 0)
            Debug.trace("TreeListAdapter réécriture position 0");

        TreeBase obj = mngr.getObjectForLine(position);
        View view;
        if (obj != null) {
            boolean bExpanded = mngr.isUidExpanded(obj.getUid());
            // The layout depends on the list width and on expansion, and each call inflates a new
            // view.
            int iLayout = obj.getLayoutLine(ctx, list.getWidth(), bExpanded);
            view = View.inflate(ctx, iLayout, null);
            if (!obj.hasSpecialLineHeight())
                view.setMinimumHeight(lineHeight);
            obj.fillView(view, bExpanded, mngr.isSelected(position));
        } else {
            Debug.error("SimpleTextAdapter object null position", position);
            // A missing object still gets a plain row, since getView must return a view.
            view = View.inflate(ctx, R.layout.simple_view, null);
        }
        return view;
    }
}
