/*
 * Builds the timeline grid lines from the configured zoom markers. Each consecutive pair of
 * markers forms a segment, and dates are stepped from the first marker by that marker's grid step
 * until the next marker's date. Each date becomes an absolute x through the position helper and is
 * stored as a dashed line needing 20 pixels.
 */
package ixmetec.chronicbrowser.timeline.timelinegrid;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.historydate.DateStep;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.timeline.timelineposition.ZoomHandler;
import ixmetec.chronicbrowser.timeline.timelineposition.Zoommarker;

public class TimelineGridCalculator {

    private TimelinePositionHelper timelinePositionHelper;
    private AppProperties appProperties;

    // ------------------------------------------------------------------------
    public TimelineGridCalculator(TimelinePositionHelper timelinePositionHelper, AppProperties appProperties) {
    // ------------------------------------------------------------------------
        this.timelinePositionHelper = timelinePositionHelper;
        this.appProperties = appProperties;
    }


    // ------------------------------------------------------------------------
    public List<TimelineGridLine> generate() {
    // ------------------------------------------------------------------------

        List<TimelineGridLine> tgridLineList = new ArrayList<>();

        List<Zoommarker> zoommarkersList = ZoomHandler.loadZoomMarkers(appProperties);

       // Stops one short so that each marker has a successor; fewer than two markers yield an
       // empty list, and the final marker gets no line of its own.
       for (int i=0; i < zoommarkersList.size() - 1; i++ ) {
            Zoommarker zm = zoommarkersList.get(i);
            Zoommarker zmNext =  zoommarkersList.get(i+1);
            DateStep dateStep = zm.getGridDateStep();

            HistoryDate beginDateStep = new HistoryDate(zm.getHistoryDate());
            HistoryDate endDateStep   = zmNext.getHistoryDate();
            // Strict comparison, so a date equal to the next marker belongs to the next segment: a
            // 50-year segment with a 10-year step gives lines at offsets 0, 10, 20, 30 and 40
            // years.
            for ( ; beginDateStep.isLessThen(endDateStep) ;) {
                int timelinePosX = timelinePositionHelper.getX(beginDateStep);
                // Each line gets a new HistoryDate object, because beginDateStep is advanced in
                // place by add() on the next pass.
                TimelineGridLine tgridLine =  new TimelineGridLine(timelinePosX,
                                                    new HistoryDate(beginDateStep),
                                                    GridLineType.DASHED,
                                                    20);
                tgridLineList.add(tgridLine);
                beginDateStep.add(dateStep);
            }
        }



        return tgridLineList;
    }


}
