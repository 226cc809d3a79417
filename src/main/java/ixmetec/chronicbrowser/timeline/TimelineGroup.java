/*
 * Holds one coloured timeline group: its names, its colour as separate red, green and blue ints, a
 * date range and the rows that belong to it, with minRow and maxRow reading the display rows at
 * both ends of that row list.
 */
package ixmetec.chronicbrowser.timeline;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;

/**
 * this class holds one colored group in the timeline with groupname and color
 */
public class TimelineGroup {
    private String visualGroupname;

    private String groupname;
    private int red;
    private int green;
    private int blue;

    /**
     * Starts inverted, running from the maximum date to the minimum date.
     */
    private HistoryDateRange historyDateRange = new HistoryDateRange(HistoryDate.max(), HistoryDate.min());

    private List<TimelineRow> timelineRows = new ArrayList<>();

    public String getVisualGroupname() {
        return visualGroupname;
    }

    public void setVisualGroupname(String visualGroupname) {
        this.visualGroupname = visualGroupname;
    }



    public List<TimelineRow> getTimelineRows() {
        return timelineRows;
    }

    public TimelineRow getTimelineRow(int indexone) {
        return timelineRows.get(indexone);
    }

    public HistoryDateRange getHistoryDateRange() {
        return historyDateRange;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public int getR() {
        return red;
    }

    public void setR(int r) {
        this.red = r;
    }

    public int getG() {
        return green;
    }

    public void setG(int g) {
        this.green = g;
    }

    public int getB() {
        return blue;
    }

    public void setB(int b) {
        this.blue = b;
    }

    /**
     * Takes the display row of the first entity in the first row, so it gives the lowest row only
     * when timelineRows is in display-row order, and it throws IndexOutOfBoundsException if the
     * list or that row is empty; maxRow does the same with the last row.
     */
    public int minRow() {
        return timelineRows.get(0).getTimelineEntities().get(0).getDisplayRow();
    }

    public int maxRow() {
            return timelineRows.get(timelineRows.size()-1).getTimelineEntities().get(0).getDisplayRow();

    }
}
