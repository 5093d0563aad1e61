package symeto.dayplanning.graphs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.GanttLinks;
import symeto.dayplanning.model.Item;

/**
 * Gantt chart of a day: one row per sorted item, one column per hour from firstHour, with link
 * paths between items drawn over the bars.
 */
public class GanttView extends GraphView {
    private int firstHour;
    private int offset;                     // left margin before the first hour
    private float dRadius;                   // radius of left and right part of connecting links
    private float tRadius;                   // radius of top and bottom part of connecting links
    private float dStep;                      // dStep for multiple connecting links

    private int widthByHour;                         // width by hour day
    private int vStep;                         // height(Unity) by row item

    private int nbHours;
    private final GanttNames ganttNames;
    private final Paint hdrTextPaint = new Paint();
    ArrayList<GanttLinks.GanttLink> links = new ArrayList<>();
    private final Paint linkPaint = new Paint();
    private final Paint dashPaint = new Paint();
    private final int hdrHeight;     // Height for headers labels
    private final float delta;

    public GanttView(Context context) {
        super(context);
        textPaint.setTextSize(getSmallTextSize(1.f));
        // Set a special paint for headers
        hdrTextPaint.setTextSize(getSmallTextSize(1.f));
        labelsWidth = getLabelsWidth(hZoom, 20);
        // Scale for the names view and header height, taken from the unzoomed unit so they stay
        // fixed when zooming.
        delta = 1.f * widthUnity;
        // Header row is 24 units high, rounded to the nearest pixel.
        hdrHeight = (int) (24 * delta + .5f);
        ganttNames = new GanttNames(context);
        // Paints for links
        linkPaint.setColor(getResources().getColor(R.color.LinkColor));
        linkPaint.setStyle(Paint.Style.STROKE);
        linkPaint.setStrokeWidth(widthUnity);
        dashPaint.setColor(getResources().getColor(R.color.HeaderTextColor));
        // Dash of 2 units followed by a gap of 1 unit, used for chain links.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{2 * widthUnity, widthUnity}, 0));
        dashPaint.setStrokeWidth(2 * widthUnity);
        dashPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setCurrentDay(Day day) {
        super.setCurrentDay(day);
        // Day start time is in minutes; integer division drops the minutes, so 8:45 gives
        // firstHour 8.
        firstHour = day.getDayStartTime() / 60;
        // Counts the hour holding the last end plus every hour before it from firstHour: start
        // 8:00, last end 17:30 gives 17 + 1 - 8 = 10 hours.
        nbHours = day.getAllItemsEnd() / 60 + 1 - firstHour;
        // Set links
        links = new GanttLinks().getGanttLinks(items);
        ganttNames.setNames();
    }

    /**
     * Set all widths (come from zooms and densities)
     *
     * @param hZoom : horizontal zoom
     * @param vZoom : vertical zoom
     */
    private void setWidths(float hZoom, float vZoom) {
        // Horizontal sizes follow hZoom and vertical sizes follow vZoom; with unit 2 and hZoom 1
        // an hour is 32 px and the left margin is 12 px.
        widthByHour = (int) (16 * getWidthUnity(hZoom) + 0.5f);
        dStep = 1 * getWidthUnity(hZoom);
        dRadius = 1 * getWidthUnity(hZoom);
        offset = (int) (24 * getWidthUnity(hZoom) / 4 + 0.5f);

        // Row height, rounded; tRadius is the curve height of links where they leave or reach a
        // row.
        vStep = Math.round(24 * getWidthUnity(vZoom));
        tRadius = 3 * getWidthUnity(vZoom);
    }

    @Override
    public void setNewZooms(float hZoom, float vZoom) {
        super.setNewZooms(hZoom, vZoom);
        // Widths must be recomputed before the layout that super requested runs onMeasure.
        setWidths(hZoom, vZoom);

        // The names view must follow the new row heights
        ganttNames.requestLayout();
        ganttNames.invalidate();
    }

    @Override
    protected PointF getDefaultZooms() {
        // horizontal scale is day duration
        float hZoom = Math.min(Math.max((widthPixels - offset - labelsWidth) / (16 * widthUnity * nbHours), 1.f), 1.5f);
        float vZoom = Math.min(Math.max((heightPixels - 140 * widthUnity
                ) / (Math.max(nbItems, 1) * 24 * widthUnity), 1.f), 1.5f);
        return new PointF(hZoom, vZoom);
    }

    public GanttNames getGanttNames() {
        return ganttNames;
    }

    /**
     * Returns whether the diagram requires two heady rows (on top and on bottom)
     *
     * @return true if more than 10 items are to be represented
     */
    private boolean hasBottomHeader() {
        // Beyond 10 rows the hour labels are repeated under the diagram as well.
        return nbItems > 10;
    }

    /*
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        float x2, x3;

        // Display times
        int numHours = (getWidth() - offset) / widthByHour;
        // the gray background
        for (int i = 0; i < numHours; i += 2) {
            x2 = offset + i * widthByHour;
            // With a bottom header the gray bands stop above it; otherwise they stop just short of
            // the bottom edge.
            x3 = hasBottomHeader() ? height - hdrHeight : height - tRadius / 3.f;
            canvas.drawRect(x2, hdrHeight, x2 + widthByHour, x3, grayPaint);
        }
        // Fewer hour labels at small zooms so they do not overlap: every 12 hours below 0.425,
        // every 6 below 0.85, every hour above 3, else every 3.
        int labelsVStep = (hZoom < 0.425 ? 12 : (hZoom < 0.85 ? 6 : (hZoom > 3 ? 1 : 3)));
        // The hour labels
        for (int i = 0; i < numHours; i += labelsVStep) {   // one label every labelsVStep hours
            x2 = i * widthByHour + offset;
            x3 = hdrHeight * 0.7f;
            // vertical lines
            canvas.drawLine(x2, 0, x2, height, blackPaint);
            // the label, slightly shifted from the vertical line
            String s = MyDateFormat.hoursString(getContext(), i + firstHour, true);
            float x = x2 + 3 * dStep;
            canvas.drawText(s, x, x3, hdrTextPaint);
            // and below diagram if necessary
            if (nbItems > 10)
                canvas.drawText(s, x, hdrHeight + nbItems * vStep + x3, hdrTextPaint);
        }

        float eighthVStep = vStep / 8f;
        float threeEighthsVStep = eighthVStep * 3;
        for (int i = 0; i < nbItems; i++) {
            // Row i runs from hdrHeight + i*vStep down to y, which is its bottom.
            float y = hdrHeight + vStep + i * vStep;
            x3 = y;  // Y bottom of item row
            Item item = items.get(i);
            float startTime = item.getStartTime() / 60f - firstHour;
            // Items starting before firstHour are clamped to the left margin.
            if (startTime < 0) startTime = 0;
            x2 = startTime * widthByHour + offset;
            if (item.isTask()) {
                // Item types start at 1, so type n uses typePaints[n-1]; only types 1 to 5 fit the
                // array.
                Paint paint = typePaints[item.getType() - 1];
                float endTime = item.getEndTime() / 60f - firstHour;
                // Display only visible participating items
                if (startTime <= nbHours && endTime > 0) {
                    float endOffset = endTime * widthByHour + offset - 1;
                    // draw filled item ; or framed if item is seen as disabled
                    if (item.isEnabled())
                        paint.setStyle(Paint.Style.FILL);
                    else {
                        // The paint is shared by type, so each enabled item must set its style
                        // back to FILL.
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(3 * widthUnity);
                    }
                    // The bar takes the middle of the row, leaving vStep/8 free above and below.
                    canvas.drawRect(x2, x3 - vStep + eighthVStep, endOffset, x3 - eighthVStep, paint);
                }
            } else if (startTime >= 0 && startTime < nbHours) {
                // a milestone (diamond centred on start time)
                path.reset();
                // Diamond 6 dSteps wide and 6/8 vStep tall, its lowest point vStep/8 above the row
                // bottom.
                path.moveTo(x2, x3 - eighthVStep);
                path.rLineTo(-3 * dStep, -threeEighthsVStep);
                path.rLineTo(3 * dStep, -threeEighthsVStep);
                path.rLineTo(3 * dStep, threeEighthsVStep);
                path.rLineTo(-3 * dStep, threeEighthsVStep);
                canvas.drawPath(path, blackPaint);
            }
        }

        // Links are drawn last so they lie over the bars.
        for (GanttLinks.GanttLink l : links) {
            fillPathLink(l);
            if (l.isChainLink())
                canvas.drawPath(path, dashPaint);
            else
                canvas.drawPath(path, linkPaint);
        }
    }

    /**
     * Fill this.path for specified connecting link
     *
     * @param l link to be computed
     */
    private void fillPathLink(GanttLinks.GanttLink l) {
        float x2 = (l.startTime - firstHour) * widthByHour + offset;
        // Milestone ends are moved out by half the diamond width so links meet its tips and not
        // its centre.
        if (!l.hasTaskStart()) x2 -= 3 * dStep;
        float x3 = (l.endTime - firstHour) * widthByHour + offset;
        if (!l.hasTaskEnd()) x3 += 3 * dStep;
        // A reverse link is needed when the end is not far enough right of the start to fit both
        // corner curves and the lane offsets.
        boolean reverse = x2 < dRadius * 2 + dStep * (l.startDIndex + l.endDIndex) + x3;
        // Rationed positions are in row units, so the path can join a row at a fraction of its
        // height.
        float y1 = l.getRationedStart() * vStep + hdrHeight;
        float y2 = l.getRationedEnd() * vStep + hdrHeight;
        boolean up = y2 > y1;
        // The vertical part is moved right by startDIndex dSteps so that links from one point do
        // not overlap.
        float x1 = x2 - dRadius - l.startDIndex * dStep;
        float y1b = y1 + (up ? tRadius : -tRadius);
        float y2b = y2 - (up ? tRadius : -tRadius);
        float x4 = x1 + dRadius;
        // Snaps the midpoint between both rows to the row line above it; the backward part of a
        // reverse link runs along that line.
        float _y1 = (int) (((y1 + y2) / 2 - hdrHeight) / vStep) * vStep + hdrHeight;
        float x2_;
        float yTurn;
        if (reverse) {
            x2_ = x3 + dRadius + dStep * l.endDIndex;
            // the starting vertical line stops up to 1/8th of vStep from the middle row line
            float y = vStep / 8f;
            float dY = Math.abs(_y1 - y1);
            // Near the line the gap shrinks so that the curve still fits between the link end and
            // the backward line.
            if (dY < tRadius + y) y = dY - tRadius;
            yTurn = _y1 - (up ? y : -y);
        } else {
            // basic "Z" link
            x2_ = x1;
            yTurn = y2b;
        }
        this.path.reset();
        this.path.moveTo(x2, y1);
        this.path.lineTo(x4, y1);
        this.path.quadTo(x1, y1, x1, y1b);
        this.path.lineTo(x1, yTurn);
        if (reverse) {
            // going back, then down to the end row
            float y = vStep / 8f;
            float dY = Math.abs(_y1 - y2);
            if (dY < tRadius + y) y = dY - tRadius;
            this.path.lineTo(x2_, _y1 + (up ? y : -y));
            this.path.lineTo(x2_, y2b);
        }
        // the ending horizontal line
        this.path.quadTo(x2_, y2, x2_ - dRadius, y2);
        this.path.lineTo(x3, y2);
        // The arrow head of the task
        float asize = dStep * 2;
        float h = tRadius * 0.66f;
        this.path.moveTo(x3 + asize, y2 - h);
        this.path.lineTo(x3, y2);
        this.path.lineTo(x3 + asize, y2 + h);
    }

    /**
     * Must compute length of widgets
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At least as wide as the screen less the names column, so a short day still fills the
        // width.
        setMeasuredDimension(Math.max(nbHours * widthByHour + offset, widthPixels - labelsWidth),
                getGraphHeight());
    }

    /**
     * Returns the height for diagram (used for both chart and items names)
     * Depends on number of items
     *
     * @return heigth in pixels
     */
    private int getGraphHeight() {
        // Shared by the chart and GanttNames so that the rows of both views line up.
        return nbItems * vStep + (hasBottomHeader() ? hdrHeight * 2 : hdrHeight);
    }

    /**
     * Zones with the names of tasks
     */
    public class GanttNames extends View {
        private ArrayList<GanttLinks.GanttName> names = new ArrayList<>(); // Names for Task and Milestones

        public GanttNames(Context context) {
            super(context);
        }

        private void setNames() {
            // Names are limited to 13 characters, ending in an ellipsis when cut.
            names = GanttLinks.getGanttNames(items, 13, '\u2026');
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Starts half a row above the first row; the loop adds vStep first, so text sits near
            // the middle of each row.
            int y = hdrHeight - vStep / 2 + (int) (getSmallTextSize(1.f) * .4f);
            for (GanttLinks.GanttName gn : names) {
                y += vStep;
                // draw text
                textPaint.setColor(gn.color);
                // Any other style keeps the typeface set by the name before it.
                switch (gn.styleIndex) {
                    case Typeface.NORMAL:
                        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        break;
                    case Typeface.ITALIC:
                        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                        break;
                    default:
                }
                canvas.drawText(gn.ganttName, delta * 19.2f, y, textPaint);
                // Draw icon
                Drawable img = getResources().getDrawable(gn.textIconId);
                // Icon sits on the text baseline, in the space left of the name which starts at
                // 19.2 units.
                img.setBounds((int) (2.4f * delta), (int) (y - 14.4f * delta), (int) (16.8f * delta), y);
                img.draw(canvas);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(labelsWidth, getGraphHeight());
        }
    }
}
