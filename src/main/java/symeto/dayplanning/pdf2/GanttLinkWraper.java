/*
 * Wraps a Gantt link so it can be drawn as a polyline in a PDF. processBreakings first counts, for
 * every row index, the links that leave or arrive there; it then decides for each link whether its
 * path must detour through a mid row. fillPath must run after that decision: it builds the path in
 * unscaled x with y already scaled, then applies the x scale and offset to produce scaledPath.
 */
package symeto.dayplanning.pdf2;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.TreeMap;

import symeto.dayplanning.common.Debug;
import symeto.dayplanning.model.GanttLinks;

class GanttLinkWraper extends GanttLinks.GanttLink
{
    /**
     * Null until fillPath runs.
     */
    PointF[] scaledPath;
    /**
     * Stays true unless resolveBreaked, called from processBreakings, clears it; fillPath reads
     * it.
     */
    private boolean isBreaked = true;

    /**
     * Uses two passes because each link's decision needs the totals of every link sharing its
     * start or stop index, so all counting must finish first. Each index holds four counters,
     * split by direction (up or down) and by which end of the task the link attaches to.
     */
    static void processBreakings(ArrayList<GanttLinkWraper> links, float margin, float linkDepth) {
        TreeMap<Integer,int[]> starts = new TreeMap<>();
        for (GanttLinkWraper link : links) {
            int[] plus = starts.get(link.getIntStartIndex());
            if (plus == null)
                plus = new int[] { 0, 0, 0, 0 };
            int[] minus = starts.get(link.getIntStopIndex());
            if (minus == null)
                minus = new int[] { 0, 0, 0, 0 };

            if (link.isLinkUpping()) {
                if (link.isStartBegin())
                    plus[0]++;
                else plus[2]++;
                if (link.isStopEnd())
                    minus[2]++;
                else minus[0]++;
            } else { // down
                if (link.isStartBegin())
                    plus[1]++;
                else plus[3]++;
                if (link.isStopEnd())
                    minus[3]++;
                else minus[1]++;
            }
            starts.put(link.getIntStartIndex(), plus);
            starts.put(link.getIntStopIndex(), minus);
        }

        for (GanttLinkWraper link : links) {
            link.resolveBreaked(margin, linkDepth, starts.get(link.getIntStartIndex()),
                    starts.get(link.getIntStopIndex()));
        }
    }

    /**
     * Links with no task at one end are offset by a further diamondUnitWidth.
     */
    GanttLinkWraper(GanttLinks.GanttLink link, float firstHour, float diamondUnitWidth) {
        // Both ends move left by firstHour; a start with no task moves a further diamondUnitWidth
        // left, and an end with no task moves diamondUnitWidth right.
        super(link, link.hasTaskStart()
                ? - firstHour
                : - firstHour - diamondUnitWidth,
                link.hasTaskEnd()
                        ? - firstHour
                        : - firstHour + diamondUnitWidth);
    }

    /**
     * Truncates the float index, so 2.7 gives row 2.
     */
    int getIntStartIndex() {
        return (int) startIndex;
    }

    int getIntStopIndex() {
        return (int) endIndex;
    }

    /**
     * Upward means the start row index is greater than the end row index.
     */
    private boolean isLinkUpping() {
        return startIndex > endIndex;
    }

    void fillPath(float semiHeight, float xScale, float depth, float height, float yScale,
                  float pathOffset)
    {
        PointF[] unscaledPath = computeUnscaledPathLink(yScale, semiHeight, depth, height);
        // yCorrect is 1, so y values come through unchanged and only x is scaled and offset.
        scaledPath = computeScaledPathLink(unscaledPath, pathOffset, xScale, 1);
    }

    private PointF[] computeScaledPathLink(PointF[] unscaledPath, float mOffset, float mScale,
                                           float yCorrect) {
        PointF[] scaledPath = new PointF[unscaledPath.length];
        for (int i = 0; i < unscaledPath.length; i++) {
            PointF uSP = unscaledPath[i];
            // For example x 3 with scale 10 and offset 5 gives 35.
            scaledPath[i] = new PointF(uSP.x * mScale +mOffset,
                    uSP.y * yCorrect);
            if (i == 0 || i == 1)
                Debug.trace("GanttLinkWraper computeScaledPathLinks x " + scaledPath[i].x + " y " + scaledPath[i].y
                        + " mOffset " + mOffset + " mScale " + mScale);
        }
        return scaledPath;
    }

    /**
     * Matching end types get compared against a clearance. With start-begin ends, the link breaks
     * when startTime - endTime is below 2*margin plus linkdepth times the links counted at both
     * rows: margin 2, depth 1 and counts 1+2 give 7, so a length of 5 breaks.
     */
    private void resolveBreaked(float margin, float linkdepth, int[] uStartRatio, int[] uStopRatio) {
        boolean isStartBegin = isStartBegin();
        boolean isStopEnd = isStopEnd();
        if (isStartBegin != isStopEnd) {
            isBreaked = false;
            return;
        }
        float length = startTime - endTime;
        if (isStartBegin)
            isBreaked = (length < 2*margin + linkdepth
                                * ((isLinkUpping() ? uStartRatio[0] : uStartRatio[1])
                                    + (isLinkUpping() ? uStopRatio[0] : uStopRatio[1])));
        else
            isBreaked = (length + 2*margin + linkdepth
                            * ((isLinkUpping() ? uStartRatio[2] : uStartRatio[3])
                                + (isLinkUpping() ? uStopRatio[2] : uStopRatio[3])) > 0);
    }

    /**
     * The path is built as: start point, a stub of depth sideways, then a slant to the task's edge
     * row offset by semiHeight. A broken path runs to a mid row, across to the stop column and
     * down to the end row; an unbroken path drops straight at xStart.
     */
    private PointF[] computeUnscaledPathLink(float scale, float semiHeight, float depth,
                                             float height) {
        ArrayList<PointF> chainPath = new ArrayList<>();

        int iS = getIntStartIndex();
        int iF = getIntStopIndex();
        float yS = getRationedStart() * scale;
        float yF = getRationedEnd() * scale;
        float length = startTime - endTime;

        PointF end = new PointF(endTime, yF);
        PointF start = new PointF(startTime, yS);
        boolean isUpping = iS > iF;
        boolean isStartBegin = isStartBegin();

        boolean isStopEnd = isStopEnd();
        // startDIndex and endDIndex spread parallel links apart by multiples of height beyond
        // depth.
        float xDStartInc = -depth - startDIndex * height;
        float xDEndInc = +depth + endDIndex * height;
         float xDStart = (isStartBegin) ? xDStartInc : -xDStartInc;
        if (isStartBegin != isStopEnd)
            if (isStartBegin)
                xDStart = (endTime > startTime) ? xDStartInc : -length - xDEndInc;
            else xDStart = (endTime > startTime) ? -length + xDEndInc : -xDStartInc;

        float xStart = startTime + xDStart;
         float xOffset = (isStartBegin) ? depth : -depth;
        PointF curStart2 = new PointF(xOffset + xStart, yS);
        // incline sur le bord de la tache
        float yDelta = (isUpping) ? -semiHeight : semiHeight;
        PointF curStart3 = new PointF(xStart, yS +yDelta);
        chainPath.add(start);
        chainPath.add(curStart2);
        chainPath.add(curStart3);

        if (isBreaked) {
            float xDStop = (!isStopEnd) ? -xDEndInc : xDEndInc;
            float xStop = endTime + xDStop;
            // The mid row is snapped to a whole multiple of scale: yS 20, yF 60 and scale 20 give
            // round(40/20)*20 = 40.
            float ySiv2 = (float) Math.round((yS +yF )/2 /scale) * scale;

            // The turn sits scale/8 off the mid row, but shrinks when the mid row is closer to an
            // end row than semiHeight plus that offset.
            float dy = scale/8;
            float dyLimit = semiHeight + dy;
            float dyStart = dy;
             // La ligne ne depasse jamais la moitié de la fleche
            if (Math.abs(ySiv2 - yS) < dyLimit)
                dyStart = Math.abs(ySiv2 - yS) -semiHeight;
            // The sign follows the direction so the offset points back toward the start row.
            dyStart = (isUpping) ? dyStart : -dyStart;

            PointF curSTop = new PointF(xStart, ySiv2 + dyStart);

            if (Math.abs(ySiv2 - yF) < dyLimit)
                dy = Math.abs(ySiv2 - yF) - semiHeight;
            dy = (isUpping) ? dy : -dy;
            PointF curFTop = new PointF(xStop, ySiv2 - dy);

            PointF curSTop2 = new PointF(xStop, yF - yDelta);
            float xOffset2 = (!isStopEnd) ? depth : -depth;
            PointF curFTop2 = new PointF(xStop + xOffset2, yF);
            chainPath.add(curSTop);
            chainPath.add(curFTop);
            chainPath.add(curSTop2);
            chainPath.add(curFTop2);
        } else {
            // Unbroken links keep a single vertical at xStart and step sideways only at the end
            // row.
            PointF curStart4 = new PointF(xStart, yF - yDelta);
            PointF curEnd2 = new PointF(xStart + ((!isStopEnd) ? depth : -depth), yF);
            chainPath.add(curStart4);
            chainPath.add(curEnd2);
        }
        chainPath.add(end);

        Debug.trace("GanttLinkWraper compute unscaledPathLink startIndex " + iS
                + " stopIndex " + iF + " xS " + start.x + " yS " + start.y + " xF " + end.x + " yF " + end.y);
        return chainPath.toArray(new PointF[0]);
    }

    private boolean isStartBegin() { return true; }

    private boolean isStopEnd() { return true; }
}
