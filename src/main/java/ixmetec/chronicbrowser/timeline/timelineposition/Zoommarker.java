package ixmetec.chronicbrowser.timeline.timelineposition;

import ixmetec.chronicbrowser.historydate.DateStep;
import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * this is for a defined point on the timeline, where the zooming will have a defined value. For all the other places
 * in time we have to calculate the zoom.
 */
public class Zoommarker {

    private HistoryDate historyDate;
    private float maxZoom;
    private float minZoom;
    private DateStep gridDateStep;

    /**
     * Parameters come as min, then max. Both are float, so swapping them at a call site still
     * compiles.
     */
    public Zoommarker(HistoryDate historyDate, float minZoom, float maxZoom, DateStep gridDateStep) {
        this.historyDate = historyDate;
        this.maxZoom = maxZoom;
        this.minZoom = minZoom;
        this.gridDateStep = gridDateStep;
    }

    /**
     * Takes only a year, so the marker sits at HistoryDate(year).
     */
    public Zoommarker(int iipxprojahr, float minz, float maxz, DateStep dateStep) {
        this(new HistoryDate(iipxprojahr), minz, maxz, dateStep);
    }

    /**
     * zoom marker with a 10 year grid
     */
    public Zoommarker(int i, float minz, float maxz) {
        this(new HistoryDate(i), minz, maxz, DateStep.YEARS_10);
    }

    public DateStep getGridDateStep() {
        return gridDateStep;
    }

    public HistoryDate getHistoryDate() {
        return historyDate;
    }

    /**
     * Markers in ZoomHandler's shared list are held by reference, so moving one here can break
     * that list's date order.
     */
    public void setHistoryDate(HistoryDate historyDate) {
        this.historyDate = historyDate;
    }

    float getMaxZoom() {
        return maxZoom;
    }

    float getMinZoom() {
        return minZoom;
    }



}
