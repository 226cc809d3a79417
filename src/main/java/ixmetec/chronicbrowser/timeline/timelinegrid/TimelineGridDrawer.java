/*
 * Renders precomputed grid lines as full-height vertical dashed strokes, but only those whose
 * absolute x falls strictly inside the current pixel window. Each x is shifted by the window start
 * to get a screen coordinate. The Paint is built once in the constructor and reused for every
 * line.
 */
package ixmetec.chronicbrowser.timeline.timelinegrid;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.timeline.FromToPixel;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;

/**
 * Drawer class for Background lines of Timeline !
 */
public class TimelineGridDrawer {
    private ViewSize viewSize;
    private TimelinePositionHelper timelinePositionHelper ;
	private Paint paintlines ;

    final public static int ALPHA_GRIDLINE = 70;

    // ------------------------------------------------------------------------
    public TimelineGridDrawer(TimelinePositionHelper timelinePositionHelper,ViewSize viewSize ) {
    // ------------------------------------------------------------------------
        this.timelinePositionHelper = timelinePositionHelper;
        this.viewSize = viewSize;
        initPaint();
    }

    /**
     * Each colour call overwrites the last, so the final setColor decides: dark grey at alpha 140.
     * The STROKE style is needed for the path to show as a line, dashed 10 pixels on and 10 off.
     */
    private void initPaint() {
        paintlines = new Paint();
        paintlines.setColor(Color.GRAY);
        paintlines.setARGB(ALPHA_GRIDLINE,0,0,0);
        paintlines.setColor(Color.argb(140,  15  ,15,15));
        paintlines.setStyle(Paint.Style.STROKE);
        paintlines.setPathEffect( new DashPathEffect( new float[] {10,10}, 0) );
        paintlines.setStrokeWidth(2);
    }


    /**
     * Draw the background lines on each point , which is currently visible
     */
    public void drawBackGroundLines( Canvas canvas, FromToPixel fromToPixel, List<TimelineGridLine> tgridLines) {
        timelinePositionHelper.getHistoryDate(fromToPixel.getFrom());
        for (TimelineGridLine tgridLine : tgridLines) {
            if (isGridlineVisible(fromToPixel, tgridLine))
                canvas.drawPath(drawGridLine(fromToPixel, tgridLine.getTimelinePosX()),paintlines);
        };
    }

    private Path drawGridLine(FromToPixel fromToPixel, int timelinePosX) {
        int height = viewSize.getHeight();
        Path vline1 = new Path();
        // Example: a window starting at 3000 and a line at 3250 put the stroke 250 pixels from the
        // left edge.
        float posOnScreen = timelinePosX - fromToPixel.getFrom();
        vline1.moveTo( posOnScreen, height - height);
        vline1.lineTo(posOnScreen, height);
        return vline1;
    }

    /**
     * Both bounds are exclusive, so a line exactly on from or to is not drawn.
     */
    private boolean isGridlineVisible(FromToPixel fromToPixel, TimelineGridLine tgridLine) {
        if ( (fromToPixel.getFrom() < tgridLine.getTimelinePosX())  &&
             (fromToPixel.getTo() > tgridLine.getTimelinePosX()))
            return true;
        return false;
    }
}
