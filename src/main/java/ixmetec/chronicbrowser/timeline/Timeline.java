package ixmetec.chronicbrowser.timeline;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.model.TimelineEntity;

/**
 * This class represents the Timeline datastructure which is a array of rows where each row contains an array of all timeline entitities
 */
public class Timeline {
    /**
     * holds all timeline rows which hold all timeline entites in one timelinerow
     */
    private List<TimelineRow> allRows;

    /**
     * holds a Index for each row whon in which index date the element is in.
     */
    private List<TimelineRowIndex> timelineRoxIndices;

    /**
     * holds a row of all groups in the timeline with their group label and their background colors
     */
    private List<TimelineGroup> timelineGroups;

    /**
     * allRows and timelineRoxIndices are parallel: entry i of both belongs to display row i, so
     * every add must update both lists.
     */
    public Timeline() {
        allRows = new ArrayList<>();
        timelineRoxIndices = new ArrayList<>();
        timelineGroups = new ArrayList<>();
    }

    public List<TimelineGroup> getTimelineGroups() {
        return timelineGroups;
    }

    public List<TimelineRow> getAllRows() {
        return allRows;
    }

    public List<TimelineRowIndex> getTimelineRoxIndices() {
        return timelineRoxIndices;
    }

    /**
     * add a timelineentity to a row and add it also to the index.
     *
     * @param obj              a timelineobject
     * @param displayRowIndex
     */
    public void addTimelineObject(TimelineEntity obj, int displayRowIndex) {
        // The row and its index must already exist; an unknown displayRowIndex throws
        // IndexOutOfBoundsException.
        allRows.get(displayRowIndex).add(obj);
        timelineRoxIndices.get(displayRowIndex).addtoIndex(obj);
    }

    public int addTimelineObjectNewRow(TimelineEntity timelineObject) {
        TimelineRow timelineRow = new TimelineRow();
        timelineRow.add(timelineObject);
        allRows.add(timelineRow);
        TimelineRowIndex timelineRowIndex = new TimelineRowIndex();
        timelineRowIndex.addtoIndex(timelineObject);
        addRowIndex(timelineRowIndex);
        // The returned value is the new row's position, which is also the position of its index.
        return allRows.size() - 1;
    }

    /**
     * Gets a TimelineRow for the row index row
     * * @param row the row
     *
     * @return the TimelineRow for the row index row
     */
    public TimelineRow getTimelineRow(int row) {
        return allRows.get(row);
    }

    /**
     * Adds a list of TimelineObjects to a newly generated row and returns the index of the new row
     *
     * @param timelineobjectlisttoadd timelineobjects that will be added
     */
    public int addTimelineObjectNewRow(List<TimelineEntity> timelineobjectlisttoadd) {
        TimelineRow timelineRow = new TimelineRow();
        timelineRow.add(timelineobjectlisttoadd);
        allRows.add(timelineRow);
        TimelineRowIndex timelineRowIndex = new TimelineRowIndex();
        timelineRowIndex.addtoIndex(timelineobjectlisttoadd);
        addRowIndex(timelineRowIndex);
        return allRows.size() - 1;
    }

    private void addRowIndex(TimelineRowIndex timelineRowIndex) {
        timelineRoxIndices.add(timelineRowIndex);
    }

    /**
     * removes a timelineentity from the row and also removes it from the index
     *
     * @param timelineObject
     */
    public void remove(TimelineEntity timelineObject) {
        // The row is found from the entity's display row, so that must still match the row it was
        // added to; otherwise the entity stays where it was added.
        int row = timelineObject.getDisplayRow();
        allRows.get(row).getTimelineEntities().remove(timelineObject);
        TimelineRowIndex index = timelineRoxIndices.get(row);
        // An entity spanning several year buckets sits in each of them, so every bucket is
        // checked; remove drops only the first occurrence in each bucket.
        for (int i = 0; i < index.indexes.length; i++) {
            List<TimelineEntity> list = index.indexes[i];
            if (list.contains(timelineObject)) {
                list.remove(timelineObject);
            }
        }
    }

    /**
     * removes all TimlineEntities from the list
     *
     * @param timelineObjectList
     */
    public void removeAll(List<TimelineEntity> timelineObjectList) {
        for (TimelineEntity timelineObject : timelineObjectList) {
            remove(timelineObject);
        }
    }

    /**
     * adds all TimlineEntities from the list
     *
     * @param timelineObjectList
     */
    public void addAll(List<TimelineEntity> timelineObjectList) {
        for (TimelineEntity timelineObject : timelineObjectList) {
            // Each entity goes back into the row named by its own display row, which must already
            // exist.
            addTimelineObject(timelineObject, timelineObject.getDisplayRow());
        }
    }

    public void addGroup(TimelineGroup timelineGroup) {
        timelineGroups.add(timelineGroup);
    }

}
