package ixmetec.chronicbrowser.helpers;

import java.util.List;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.timelinearranger.TimelineArrangerConfig;
import ixmetec.library.Layouts;

/**
 * A helper class which calculates different layouts of the timeline events.
 */
public class EventSpaceCalculator implements IEventSpaceCalculator{

    private TimelinePositionHelper timelinePositionHelper;
    private TimelineArrangerConfig timelineArrangerConfig ;

    public EventSpaceCalculator(TimelinePositionHelper timelinePositionHelper, TimelineArrangerConfig timelineArrangerConfig) {
        this.timelinePositionHelper = timelinePositionHelper;
        this.timelineArrangerConfig = timelineArrangerConfig;
    }

    /**
     * Calculates the sizes (normal, same group, max size) for each event.
     * These values are used for the event arranging algorithm.
     *
     * @param events the events to lay out
     */
    @Override
    public void setUsedSpace(List<Event> events) {
        // All events use the same default size. Each gets three ranges that differ only in overlap
        // ratio, and ratio 0 gives the widest.
        float eventSize = Layouts.getDefaultEventSize();
        for (Event event : events) {


            HistoryDate eventDate = event.getEventDate();

            HistoryDateRange historyDateRangeNormal = getDateRange(eventSize, eventDate, timelineArrangerConfig.getEventOverlapRatio());
            // Both date ranges of the VisualDateRange get the same value.
            VisualDateRange visualDateRangeNormal = new VisualDateRange(historyDateRangeNormal, historyDateRangeNormal, VisualDateRangeType.EVENTNORMAL);
            event.getTimelineLayout().add(VisualDateRangeType.EVENTNORMAL, visualDateRangeNormal);

            HistoryDateRange historyDateRangeSameGroup = getDateRange(eventSize, eventDate, timelineArrangerConfig.getEventSameGroupOverlapRatio());
            VisualDateRange visualDateRangeSameGroup = new VisualDateRange(historyDateRangeSameGroup, historyDateRangeSameGroup, VisualDateRangeType.EVENTSAMEGROUP);
            event.getTimelineLayout().add(VisualDateRangeType.EVENTSAMEGROUP, visualDateRangeSameGroup);

            HistoryDateRange historyDateRangeMax = getDateRange(eventSize, eventDate, 0F);
            VisualDateRange visualDateRangeMax = new VisualDateRange(historyDateRangeMax, historyDateRangeMax, VisualDateRangeType.EVENTMAXSIZE);
            event.getTimelineLayout().add(VisualDateRangeType.EVENTMAXSIZE, visualDateRangeMax);
        }

    }

    /**
     * @param eventSize should consider the width of the rendered event
     * @param eventDate is the date of the realWorldTimePoint
     * @param overlapRatio share of the event size that may overlap on each side
     * @return the date range covered by the event
     */
    private HistoryDateRange getDateRange(float eventSize, HistoryDate eventDate, float overlapRatio) {
        int xPositionEvent1 = this.timelinePositionHelper.getX(eventDate);
        // Each side shrinks by eventSize × overlapRatio. For example, x 100, size 40 and ratio
        // 0.25 give 90 to 110, while ratio 0 gives 80 to 120.
        float left = (xPositionEvent1 - eventSize / 2f + eventSize * overlapRatio);
        HistoryDate historyDateEvent1Start = (this.timelinePositionHelper.getHistoryDate(left));
        // A ratio of 0.5 collapses the range to the event's point. Above 0.5 the start lies to the
        // right of the end.
        float right = (xPositionEvent1 + eventSize / 2f - eventSize * overlapRatio);
        HistoryDate historyDateEvent1End = (this.timelinePositionHelper.getHistoryDate(right));
        return new HistoryDateRange(historyDateEvent1Start, historyDateEvent1End);
    }
}
