package ixmetec.chronicbrowser.timeline;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.model.TimelineEntity;

/**
 * for each 120 years of historydate there is a list of timelineObject which are in this range of time
 */
public class TimelineRowIndex {
    private int yearRaster = 120;
    private int minYear = -13000;
    private int iYearTo = 2200;

    /**
     * (2200 + 13000) / 120 + 10 = 136 buckets. The 10 extra buckets cover end years up to 3359;
     * later end years are cut off at the last bucket.
     */
    List<TimelineEntity>[] indexes = new ArrayList[((iYearTo - minYear)) / yearRaster + 10];

    TimelineRowIndex() {
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = new ArrayList<>();
        }
    }

    void addtoIndex(List<TimelineEntity> entities) {
        for (TimelineEntity entity : entities) {
            addtoIndex(entity);
        }
    }

    /**
     * adds the timelinevent to the index
     *
     * @param timelineObject
     */
    void addtoIndex(TimelineEntity timelineObject) {
       int startYear = getVisualDateMin(timelineObject);
       int endYear = getVisualDateMax(timelineObject);

        // Integer division truncates toward zero: -13000 gives -108 + 108 = 0, 2200 gives 18 + 108
        // = 126, and every year from -119 to 119 lands in bucket 108.
        int startIndex = startYear / yearRaster + minYear * -1 / yearRaster;
        int endIndex = endYear / yearRaster + minYear * -1 / yearRaster;
        // A negative startIndex is raised to bucket 0, so entities starting at -13080 or earlier
        // are indexed from the first bucket.
        for (int i = Math.max(startIndex, 0); i <= endIndex && i < indexes.length; i++) {
            indexes[i].add(timelineObject);
        }
    }

    /**
     * retrieves a segment of all timeline objects in the range of historydate of the timelineObject
     *
     * @param timelineObject object which wants to know which other historyevent are in same timerange
     * @return list of objects in the timerage of the object
     */
    public List<TimelineEntity> getTimelineObjectsInDaterange(TimelineEntity timelineObject) {
        // An entity in several buckets is added once per bucket, so the result can hold duplicates
        // and includes timelineObject itself if it is indexed in this row.
        List<TimelineEntity> returnvalues = new ArrayList<>();
       int startYear = getVisualDateMin(timelineObject);
       int endYear = getVisualDateMax(timelineObject);
        int startIndex = startYear / yearRaster + minYear * -1 / yearRaster;
        int endIndex = endYear / yearRaster + minYear * -1 / yearRaster;
        for (int i = Math.max(startIndex, 0); i <= endIndex && i < indexes.length; i++) {
            List<TimelineEntity> list = indexes[i];
            for (int j = 0; j < list.size(); j++) {
                returnvalues.add(list.get(j));
            }
        }
        return returnvalues;
    }

    private int getVisualDateMin(TimelineEntity timelineObject) {
        return timelineObject.getTimelineLayout().getMaxDateRange().getDateFrom().getYear();
    }

    private int getVisualDateMax(TimelineEntity timelineObject) {
        return timelineObject.getTimelineLayout().getMaxDateRange().getDateTo().getYear();
    }
}
