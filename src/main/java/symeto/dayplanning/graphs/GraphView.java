package symeto.dayplanning.graphs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.Item;

public abstract class GraphView extends View {
    protected Paint textPaint = new Paint();
    protected Paint grayPaint = new Paint();
    protected Paint blackPaint = new Paint();
    protected float hZoom;                   // Horizontal zoom factor for diagram
    protected float vZoom;                   // Vertical zoom factor for diagram
    /**
     * With a size100 of 200 px the unit is 2 px; all sizes are multiples of it.
     */
    protected float widthUnity;             // size100 dimension / 100, base unit for all widths

    protected int labelsWidth;                          // Labels width for all items (tasks names, period between Start and End)
    protected Day curDay;
    protected ArrayList<Item> items;
    protected int nbItems = 0;          // Number of items to represent in the Gantt
    protected Path path = new Path();
    protected int widthPixels;                          // Screen width in pixels for this device
    protected int heightPixels;
    protected Paint[] typePaints;

    public GraphView(Context context) {
        super(context);
        hZoom = 1;
        vZoom = 1;

        Resources r = context.getResources();
        widthUnity = r.getDimension(R.dimen.size100) / 100.f;
        widthPixels = r.getDisplayMetrics().widthPixels;
        heightPixels = r.getDisplayMetrics().heightPixels;

        float textSize = getSmallTextSize(1.f);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        // Subclasses may set this again with their own extra width.
        labelsWidth = getLabelsWidth(1, 0);

        grayPaint.setColor(Color.rgb(230, 230, 230));
        blackPaint.setColor(Color.BLACK);

        int[] backColors = Shared.getBackColors();
        // One paint per item type 1 to 5; back color 0 is not used here.
        typePaints = new Paint[5];
        for (int i = 0; i < typePaints.length; i++) {
            typePaints[i] = new Paint();
            typePaints[i].setColor(backColors[i + 1]);
        }
    }

    /**
     * Return the height of an item row for current device
     * Depends on the zoom
     *
     * @param zoom : current zoom factor
     * @return height in pixel
     */
    int getVstep(float zoom) {
        // Row height, 24 units at zoom 1, rounded to the nearest pixel.
        return (int) (24 * widthUnity * zoom + 0.5f);
    }

    protected int getLabelsWidth(float zoom, int periodMore) {
        // 96 units plus periodMore, scaled and rounded: unit 2, zoom 1 and 20 more give 232 px.
        return (int) ((96 + periodMore) * widthUnity * zoom + 0.5f);
    }

    protected float getSmallTextSize(float zoom) {
        return 15 * widthUnity * zoom;
    }

    protected float getWidthUnity(float zoom) {
        return widthUnity * zoom;
    }

    public void setCurrentDay(Day day) {
        curDay = day;
        // nbItems and items must be set before any measure or draw, which use them as the row
        // count.
        items = day.getSortedItems();
        nbItems = items.size();
    }

    /**
     * Set new zoom factors, then refresh layout and drawing
     *
     * @param hZoom : horizontal zoom for diagram
     * @param vZoom : vertical zoom for diagram
     */
    public void setNewZooms(float hZoom, float vZoom) {
        this.hZoom = hZoom;
        this.vZoom = vZoom;
        // Both calls are needed: sizes depend on the zoom, and so does the drawing.
        requestLayout();
        invalidate();
    }

    /**
     * Compute default values for zoom, limited to the given bounds, and apply them
     *
     * @param zmin : the zoom minimum value
     * @param zmax : the zoom maximum value
     * @return the applied zoom factors
     */
    public PointF setDefaultZooms(float zmin, float zmax) {
        PointF zooms = getDefaultZooms();
        // Keep the zooms between zmin and zmax
        float hZ = Math.min(zmax, Math.max(zmin, zooms.x));
        float vZ = Math.min(zmax, Math.max(zmin, zooms.y));
        setNewZooms(hZ, vZ);
        Debug.trace("GraphView setDefaultZooms hZoom " + hZ + " vZoom " + vZ);
        return new PointF(hZ, vZ);
    }

    abstract protected PointF getDefaultZooms();
}
