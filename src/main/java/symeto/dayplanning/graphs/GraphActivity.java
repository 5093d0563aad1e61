package symeto.dayplanning.graphs;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import symeto.dayplanning.R;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.root.RootActivity;

/*
 * Base activity for the charts of a given day, with zoom buttons and two-finger zoom
 */
public abstract class GraphActivity extends RootActivity {
    /**
     * Shows a chart for one day; subclasses must call postCreate before onResume, since graph is
     * used from then on.
     */
    private Day curDay;
    private int curDate;
    private OnMultiTouch toucher;                   // Multi-touch management
    private float zoomMax;
    private float zoomMin;
    private boolean vZoomOn;                        // Graph is zoomed vertically / horizontally
    private GraphView graph;                         // Chart main component
    private PointF zoomFactors;                     // Horizontal and Vertical zoom factors. If null the zoom factors are computed of defaults scales

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve current date
        curDate = getIntent().getIntExtra("Date", 0);

        toucher = new OnMultiTouch();

        // Zoom controls
        ZoomControls zoomControls = findViewById(R.id.zoomControls1);
        zoomControls.setOnZoomInClickListener(view -> onZoomsCommand(true));
        zoomControls.setOnZoomOutClickListener(view -> onZoomsCommand(false));


        // Change state (v or no zoom / h or none zoom)
        final CheckBox check = findViewById(R.id.check1);
        check.setOnClickListener(view -> vZoomOn = check.isChecked());

        // Start state (h or none zoom)
        boolean isGantt = this instanceof GanttActivity;
        if (savedInstanceState != null) {
            // Zooms restored here (null if no day was shown) stop init from resetting them to the
            // defaults.
            vZoomOn = savedInstanceState.getBoolean("Zoom cked");
            zoomFactors = savedInstanceState.getParcelable("Zooms");
        } else {
            // Gantt starts with vertical zoom off, other charts with it on.
            vZoomOn = !isGantt;
        }
        check.setChecked(vZoomOn);

        // Set access to date on actionbar
        setActionBartSubtitle(MyDateFormat.shortStringDate(curDate));
    }

    /**
     * Zoom buttons and pinches keep both factors within zoomMin to zoomMax.
     */
    void postCreate(GraphView graph, float zoomMin, float zoomMax) {
        this.graph = graph;
        this.zoomMin = zoomMin;
        this.zoomMax = zoomMax;
        ((FrameLayout) findViewById(R.id.frame_graph)).addView(graph);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("Zoom cked", vZoomOn);
        // zoomFactors is null until init has run; it is restored null then, and init sets the
        // defaults.
        savedInstanceState.putParcelable("Zooms", zoomFactors);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCurrentDay();
    }

    /**
     * Gets the day for curDate ; if it is not available yet, shows the hourglass until onDayCreated is called.
     */
    private void setCurrentDay() {
        // A null day means it is still being built; onDayCreated will run init later.
        if ((curDay = Model.getDay(curDate, this)) != null) {
            init();
        } else showSablier(true);
    }

    @Override
    public void onDayCreated(Day day) {
        curDay = day;
        computeDay(curDay);
        init();
        super.onDayCreated(day);
    }

    private void init() {
        graph.setCurrentDay(curDay);
        // First display uses the default zooms; later ones keep the zooms the user set.
        if (zoomFactors == null)
            zoomFactors = graph.setDefaultZooms(zoomMin, zoomMax);
        else
            // Force layout to be displayed
            graph.setNewZooms(zoomFactors.x, zoomFactors.y);
    }

    /*
     * Zoom buttons commands (zoom / unzoom) ; or touching screen with 2 fingers
     */
    private void onZoomsCommand(boolean withZoom) {
        // Nothing to zoom before init has set the zooms, while the day is still loading
        if (zoomFactors == null)
            return;
        // The vertical zoom only changes when vZoomOn is set
        float vZoomIncrementFactor = 1.f;
        if (vZoomOn)
            vZoomIncrementFactor = 1.2f;
        if (withZoom) {
            zoomFactors.x = Math.min(zoomFactors.x * 1.2f, zoomMax);
            zoomFactors.y = Math.min(zoomFactors.y * vZoomIncrementFactor, zoomMax);
        } else {
            zoomFactors.x = Math.max(zoomFactors.x / 1.2f, zoomMin);
            zoomFactors.y = Math.max(zoomFactors.y / vZoomIncrementFactor, zoomMin);
        }
        graph.setNewZooms(zoomFactors.x, zoomFactors.y);
    }

    /*
     * Two-finger gestures are caught before the event reaches the views
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Two-finger moves are consumed here so that scrolling views do not also act on them.
        if (toucher.onTouch(activityFrame, event))
            return true;
        return super.dispatchTouchEvent(event);
    }

    /**
     * kind of gesture detector to catch 2 fingers moves
     */
    private class OnMultiTouch implements View.OnTouchListener {
        private boolean zooming = false;
        private float dMax2;
        private float dMin2;

        /**
         * Catches the second finger going down and the moves of two fingers
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Distance is kept squared, so the square root is taken only when the bands
                    // are set.
                    float d = squaredDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    setupPoints(d);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    zooming = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() > 1) {
                        d = squaredDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        if (zooming) {
                            if (checkZoom(d))
                                setupPoints(d);
                        } else setupPoints(d);
                        return true;
                    } else
                        zooming = false;  // Appears when the second finger goes up before the first one (pinch ends)
                    break;
                default:
            }
            return false;
        }

        /**
         * Set "zoom" areas for current distance
         *
         * @param d : current squared distance between the two fingers
         */
        private void setupPoints(float d) {
            // Zooms once the distance grows or shrinks by 20 px; bands are stored squared to
            // compare with squared distances.
            d = (float) Math.sqrt(d);
            dMax2 = d + 20;
            dMax2 *= dMax2;
            dMin2 = d - 20;
            // Below 20 px there is no lower band; -1 can never be reached by a squared distance,
            // so zoom out is not possible.
            if (dMin2 < 0) dMin2 = -1;
            else dMin2 *= dMin2;
            zooming = true;
        }

        /**
         * Do the zoom, unzoom and change areas for current distance
         *
         * @param d : current squared distance between the two fingers
         */
        private boolean checkZoom(float d) {
            // After each zoom the caller moves the band around the new distance, so a long pinch
            // zooms in repeated steps.
            if (d >= dMax2)
                onZoomsCommand(true);
            else if (d <= dMin2)
                onZoomsCommand(false);
            else
                return false;
            return true;
        }

        /**
         * Square of distance between two points
         *
         * @return d*d where d is the distance
         */
        private float squaredDistance(float x1, float y1, float x2, float y2) {
            float x = x2 - x1;
            float y = y2 - y1;
            return x * x + y * y;
        }
    }
}
