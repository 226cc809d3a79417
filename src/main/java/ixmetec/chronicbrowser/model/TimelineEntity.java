package ixmetec.chronicbrowser.model;

import ixmetec.chronicbrowser.timelinearranger.TimelineLayout;

/**
 * An entity drawn on the timeline, in a row with a layout that the arranger gives it.
 */
public interface TimelineEntity extends HistoryEntity {

    int getDisplayRow();

    void setDisplayRow(int displayRow);

    TimelineLayout getTimelineLayout();

    void setTimelineLayout(TimelineLayout timelineLayout);
}
