/*
 * Draws one fixed event caption vertically over the timeline, placed by how far that event's date
 * lies from the current state date in timeline pixels. The canvas is rotated about the screen
 * centre, a dark copy and then a blue copy are drawn, and the rotation is undone; one alpha is
 * shared by both colours.
 */
package ixmetec.chronicbrowser.timeline.timelinegrid;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import ixmetec.chronicbrowser.helpers.TextMeasureHelper;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.timeline.FromToPixel;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.library.Layouts;

public class BigEventsDrawer {

    private Paint paintBigEvents = new Paint() ;
    /**
     * Alpha, 0 to 255, shared by both text colours.
     */
    private int alpha = 255;
    private TimelinePositionHelper timelinePositionHelper;

    // ------------------------------------------------------------------------
    public BigEventsDrawer(TimelinePositionHelper timelinePositionHelper) {
    // ------------------------------------------------------------------------
        this.timelinePositionHelper = timelinePositionHelper;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    // ------------------------------------------------------------------------
    public void drawBigEvents(Canvas canvas, FromToPixel fromToPixel) {
    // ------------------------------------------------------------------------

        paintBigEvents.setTextSize(135);
        paintBigEvents.setColor(Color.argb(alpha, 11, 11, 11));
        String sText = "2. Weltkrieg beginnt";

        Rect bounds = TextMeasureHelper.getTextBounds(sText, 135);

        int from = fromToPixel.getFrom();
        // getX throws IllegalStateException when either date lies outside the first-to-last zoom
        // marker range.
        int begin2WKriegPos = timelinePositionHelper.getX(new HistoryDate(1939, 9, 1));
        // Example: the event at x 5200 and the current date at x 5000 give 200, which after the
        // -90 degree rotation shifts the text 200 pixels right of the screen centre.
        int begin2WkriegRelPos = begin2WKriegPos - timelinePositionHelper.getX(HistoryState.getDate() );

        canvas.save();
        canvas.rotate(-90f,Layouts.getiScreenWidth() / 2,Layouts.getiScreenHeight() / 2);
        // dark shadow first, then the coloured text shifted by 2 pixels
        canvas.drawText(sText, 150, Layouts.getiScreenHeight()/2 + begin2WkriegRelPos  + bounds.height()/2 , paintBigEvents);
        paintBigEvents.setColor(Color.argb(alpha, 25, 90, 250));
        canvas.drawText(sText, 150+2, Layouts.getiScreenHeight()/2 + begin2WkriegRelPos  + bounds.height()/2+2 , paintBigEvents);
        canvas.restore();

    }

}
