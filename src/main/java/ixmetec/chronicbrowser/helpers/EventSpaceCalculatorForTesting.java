/*
 * Test variant of the event space calculation. For each event it converts the event date to an x
 * position and widens it by a fixed pixel amount on each side. It then converts both ends back to
 * dates and stores the result as the event's normal visible range. It sets only that normal range,
 * with no same-group or maximum-size ranges.
 */
package ixmetec.chronicbrowser.helpers;

import java.util.List;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;

/**
 * Only for testing
 */
public class EventSpaceCalculatorForTesting implements IEventSpaceCalculator {

    private float factor = 1f;
    private TimelinePositionHelper timelinePositionHelper;
    /**
     * Added on each side, so the range is twice this wide. For example, x 100 with 20 spans pixels
     * 80 to 120.
     */
    private int eventSizeInPixel;

    public EventSpaceCalculatorForTesting(TimelinePositionHelper timelinePositionHelper, int eventSizeInPixel) {
        this.timelinePositionHelper = timelinePositionHelper;
        this.eventSizeInPixel = eventSizeInPixel;
    }

    private void setUsedSpaceFromText(Event event) {
        HistoryDate eventDate = event.getEventDate();
        int xPositionEvent1 = this.timelinePositionHelper.getX(eventDate);
        HistoryDate historyDateEvent1Start = (this.timelinePositionHelper.getHistoryDate(xPositionEvent1 - eventSizeInPixel));
        HistoryDate historyDateEvent1End = (this.timelinePositionHelper.getHistoryDate(xPositionEvent1 + eventSizeInPixel));
        // The same start and end dates fill both ranges of the VisualDateRange.
        event.getTimelineLayout().setVisibleDateRange(VisualDateRangeType.EVENTNORMAL, new VisualDateRange(new HistoryDateRange(historyDateEvent1Start, historyDateEvent1End), new HistoryDateRange(historyDateEvent1Start, historyDateEvent1End), VisualDateRangeType.EVENTNORMAL));
    }

    @Override
    public void setUsedSpace(List<Event> events) {
        for (Event event : events) {
            setUsedSpaceFromText(event);
        }
    }
}
