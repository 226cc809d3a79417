/*
 * Holds one timeline row as a list of entities kept in insertion order, with add, get and size
 * passing straight through to that list.
 */
package ixmetec.chronicbrowser.timeline;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.model.TimelineEntity;

/**
 * This class represents one row of the timeline, which includes all historyobejct in this row from left to right.
 */
public class TimelineRow {
    private List<TimelineEntity> timelineEntities;

    /**
     * Keeps the given list itself rather than a copy, so later changes through either reference
     * show in both; the list built by this() is discarded.
     */
    public TimelineRow(List<TimelineEntity> tempTimelineEntities) {
        this();
        timelineEntities = tempTimelineEntities;
    }

    public TimelineRow() {
        timelineEntities = new ArrayList<>();
    }

    public List<TimelineEntity> getTimelineEntities() {
        return timelineEntities;
    }

    public void setTimelineEntities(List<TimelineEntity> timelineEntities) {
        this.timelineEntities = timelineEntities;
    }

    public int size() {
        return timelineEntities.size();
    }

    public TimelineEntity get(int turnExactMiddle) {
        return timelineEntities.get(turnExactMiddle);
    }

    public void add(TimelineEntity timelineObject) {
        timelineEntities.add(timelineObject);
    }

    /**
     * Appends every entity of the list after the existing ones, in list order.
     */
    public void add(List<TimelineEntity> timelineObjectlisttoadd) {
        timelineEntities.addAll(timelineObjectlisttoadd);
    }

    @Override
    public String toString() {
        return "TimelineRow{" +
                "timelineEntities=" + timelineEntities +
                '}';
    }
}
