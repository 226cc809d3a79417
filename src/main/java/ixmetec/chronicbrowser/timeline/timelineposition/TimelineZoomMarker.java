/*
 * One zoom marker as placed on the timeline by TimelinePositionHelper: its date, time type,
 * density-scaled zoom value and accumulated absolute pixel position. Construction and most getters
 * are package-private, and no setters exist.
 */
package ixmetec.chronicbrowser.timeline.timelineposition;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.timeline.TimeType;

/**
 * Represents a zoom marker in the timeline.
 */
public class TimelineZoomMarker {

    private TimeType timeType;
    private HistoryDate historyDate;     // HistoryDate for start zoom
    /**
     * The first marker sits at 0; each later one adds the pixel width of the segment before it.
     */
    private  int pixelPos;               // Absolute timeline position

    //timetypes to show between current and next zoommarker
    private float timetypesToShow;

    TimelineZoomMarker(HistoryDate historyDate, TimeType timeType, float timetypesToShow, int pixelPos) {
        this.historyDate = historyDate;
        this.pixelPos = pixelPos;
        this.timeType = timeType;
        this.timetypesToShow = timetypesToShow;
    }



    public HistoryDate getHistoryDate() {
        return historyDate;
    }

    float getTimetypesToShow() {
        return timetypesToShow;
    }

    /**
     * Returns a boxed Integer; numeric comparisons with it auto-unbox.
     */
    Integer getPixelPos() {
        return pixelPos;
    }

    TimeType getTimeType() {
        return timeType;
    }

    public String toString() {
        return "TimelineZoomMarker{" +
                "historyDate=" + historyDate +
                ", pixelPos=" + pixelPos +
                ", timeType=" + timeType +
                ", timetypesToShow=" + timetypesToShow +  "}";
    }
}
