/*
 * Turns touches on a list into tree actions passed to a TouchLineProcess callback, and the
 * constructor makes it both the touch listener and the item click listener of the list. onTouch
 * runs first for a gesture: it stores the x of the press and, when enabled, tracks a horizontal
 * swipe that shows arrow views and reports a direction on release. onItemClick then combines the
 * stored x with the row's vertical midpoint to select, run the main command or toggle expansion,
 * and that midpoint also feeds getTouchRatio.
 */
package symeto.dayplanning.adapters;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import symeto.dayplanning.R;

class OnListTouch implements AdapterView.OnItemClickListener, View.OnTouchListener {

    public interface  TouchLineProcess {
        void clearSelection(boolean updateScreen);
        void horizontalMove(boolean bRight);
        void replaceListInvertingExpansion(int iObjUid);
        void onSelectableTouch(boolean bMainCommand, TreeBase obj);
    }
    private final TouchLineProcess touch;
    private final TreeMngr mngr;

    private final View leftArrows, rightArrows;
    private final View bannerRightArrow, bannerLeftArrow;
    private boolean horizMoveEnabled;
    private int xClicked, horizMove, oldX, oldY;
    private int y;
    private final ListView list;
    private final int x40sp;                // commande la distance de défilement
    private final int imageSize;
    private final boolean canSelect;

    OnListTouch(View ctrlView, TreeMngr mngr, ListView list, boolean bEnableHorizontalMove,
                TouchLineProcess touch, boolean bCanSelect) {
        this.mngr = mngr;
        this.touch = touch;
        this.canSelect = bCanSelect;
        list.setOnItemClickListener(this);
        list.setOnTouchListener(this);
        // A row tapped at an x greater than this size counts as a main command request in
        // onRowTouched.
        imageSize = (int)list.getContext().getResources().getDimension(R.dimen.touch_size);
        x40sp = (int)list.getContext().getResources().getDimension(R.dimen.size40);
        this.list = list;
        leftArrows = ctrlView.findViewById(R.id.left_arrows);
        rightArrows = ctrlView.findViewById(R.id.right_arrows);

        // Horizontal moves need both arrow views, since they are shown and hidden without null
        // checks.
        horizMoveEnabled = bEnableHorizontalMove && leftArrows != null && rightArrows != null;
        bannerLeftArrow = ctrlView.findViewById(R.id.banner_left_arrows);
        bannerRightArrow = ctrlView.findViewById(R.id.banner_right_arrows);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override     // from View.OnTouchListener
    public boolean onTouch(View v, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Kept for onItemClick, which gets no coordinates of its own; this is view-relative x,
            // unlike the raw x used for swipes.
            xClicked = (int)motionEvent.getX();
        }
        if (horizMoveEnabled)
            processHorizontalMove(motionEvent);

        // Returning false leaves the event to the list, so it still produces the item click.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        if (position == -1)
            processInvalidTouch();
        else {
            // Vertical midpoint of the tapped row, kept in the field for getTouchRatio.
            y = (view.getBottom() + view.getTop()) / 2;
            onRowTouched (position, new Point(xClicked, y));
        }
    }

    private void processInvalidTouch() {
        touch.clearSelection(false);
    }

    private void onRowTouched (int nLine, Point point) {
        TreeBase object = mngr.getObjectForLine(nLine);
        if (object != null) {
            // Example: with imageSize 48, a tap at x 30 only selects, while a tap at x 100 also
            // requests the main command.
            if (canSelect && object.isSelectable())
                this.touch.onSelectableTouch(point.x > imageSize, object);
            else {
                this.touch.clearSelection(false);
                if (object.isExpandable()) {
                    this.touch.replaceListInvertingExpansion(object.getUid());
                }
            }
        }
    }

    float getTouchRatio() {
        float height = Math.max(list.getHeight(), 1);       // pour éviter division par 0
        // Example: a row centred at 300 in a list 1200 high gives 0.25; before any click y is 0,
        // so the ratio is 0.
        return y / height;
    }

    private void processHorizontalMove(MotionEvent motionEvent){
        final int eventaction = motionEvent.getAction();

        int x = (int)motionEvent.getRawX();
        // This local y shadows the field, so swipes leave the value used by getTouchRatio
        // untouched.
        int y = (int)motionEvent.getRawY();

        if(eventaction == MotionEvent.ACTION_DOWN){
            //save the x position
            oldX = x;
            oldY = y;
            horizMove = 0;
        } else if (eventaction == MotionEvent.ACTION_MOVE){
            int xDiff = Math.abs(x - oldX);
            int yDiff = Math.abs(y - oldY);
            // A move counts as horizontal only past a quarter of x40sp and when it is more than
            // twice the vertical drift; with x40sp at 40, dx 30 and dy 10 pass, while dx 30 and dy
            // 20 do not.
            if (xDiff > x40sp / 4 && xDiff > 2 * yDiff ) {
                horizMove = x - oldX;
            } else horizMove = 0;

            if (horizMove > 0)
                rightArrows.setVisibility(View.VISIBLE);
            else if (horizMove < 0)
                leftArrows.setVisibility(View.VISIBLE);
            else
                maskArrows();
        } else if(eventaction == MotionEvent.ACTION_UP && horizMove != 0) {
            // Reached only on a release after a qualifying move; a positive horizMove reports a
            // rightward swipe.
            touch.horizontalMove(horizMove > 0);
            maskArrows();
        }
    }

    private void maskArrows() {
        leftArrows.setVisibility(View.INVISIBLE);
        rightArrows.setVisibility(View.INVISIBLE);
    }
    void enableHorizontalMove(boolean bEnable) {
        // The banner arrows are optional and only mirror whether swiping is now on.
        horizMoveEnabled =  bEnable && leftArrows != null && rightArrows != null;
        if (bannerRightArrow != null)
            bannerRightArrow.setVisibility(horizMoveEnabled ? View.VISIBLE : View.INVISIBLE);
        if (bannerLeftArrow != null)
            bannerLeftArrow.setVisibility(horizMoveEnabled ? View.VISIBLE : View.INVISIBLE);
    }
}
