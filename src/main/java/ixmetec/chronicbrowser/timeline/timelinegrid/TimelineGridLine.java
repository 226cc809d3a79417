package ixmetec.chronicbrowser.timeline.timelinegrid;

import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * A line (visual) in the timeline grid (vertical)
 */
public class TimelineGridLine {

    private HistoryDate historyDate;
    private int timelinePosX ;   // absolute possition in pixels in timeline
    private GridLineType gridLineType ;     //line in dotted or dashed! can render individual for years, month, days
    /**
     * Fixed at 20 by TimelineGridCalculator.
     */
    private int spaceNeededPixels ; // space needed  - for minimum Yearblocksize calculation


    /**
     * The date is stored as given; TimelineGridCalculator passes a fresh copy per line.
     */
    public TimelineGridLine(int timelinePosX, HistoryDate historyDate, GridLineType gridLineType, int spaceNeededPixels ) {
        this.timelinePosX  = timelinePosX;
        this.historyDate   = historyDate;
        this.gridLineType  = gridLineType;
        this.spaceNeededPixels  = spaceNeededPixels;
    }

    /**
     * Leaves the date and type null and both ints 0.
     */
    public TimelineGridLine() {

    }

    public HistoryDate getHistoryDate() {
        return historyDate;
    }

    public int getTimelinePosX() {
        return timelinePosX;
    }

    public void setTimelinePosX(int timelinePosX) {
        this.timelinePosX = timelinePosX;
    }

    public GridLineType getGridLineType() {
        return gridLineType;
    }

    public void setGridLineType(GridLineType gridLineType) {
        this.gridLineType = gridLineType;
    }
}
