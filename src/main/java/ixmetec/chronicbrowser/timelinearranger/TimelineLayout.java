/*
 * Keeps a timeline layout's visual date ranges, one per VisualDateRangeType, plus one overall date
 * range that spans them. add stores a range and widens the overall range to cover it.
 * setVisibleDateRange replaces the map with a single entry and leaves the overall range untouched.
 * More than one entry counts as a split layout. clone rebuilds a layout by re-adding each entry
 * and then copying the overall range.
 */
package ixmetec.chronicbrowser.timelinearranger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixmetec.chronicbrowser.helpers.VisualDateRange;
import ixmetec.chronicbrowser.helpers.VisualDateRangeType;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;

/**
 * holds a layout of a timeline to display
 */
public class TimelineLayout implements Serializable {


    /**
     * Keyed by type, so a second range of the same type replaces the first.
     */
    Map<VisualDateRangeType, VisualDateRange> visualDateRanges = new HashMap<>();

    // the max date range over all visual date ranges, min to max
    private HistoryDateRange maxDateRange = new HistoryDateRange(HistoryDate.max(), HistoryDate.min());


    public HistoryDateRange  getMaxDateRange() {
        return maxDateRange;
    }

    public void setMaxDateRange(HistoryDateRange maxDateRanges) {
        this.maxDateRange = maxDateRanges;
    }


    public List<VisualDateRange> getVisualDateRangesAsList() {
        return new ArrayList<>(visualDateRanges.values());
    }

    public void setVisibleDateRange(VisualDateRangeType visualDateRangeType, VisualDateRange visualDateRange ) {
        // Drops every other type first, so isSplitted returns false afterwards, while maxDateRange
        // keeps whatever span it had.
        visualDateRanges.clear();
        visualDateRanges.put(visualDateRangeType, visualDateRange);
    }

    public VisualDateRange get(VisualDateRangeType visualRangeType) {
        return visualDateRanges.get(visualRangeType);
    }


    public void add(VisualDateRangeType visualDateRangeType, VisualDateRange visualDateRange) {
        visualDateRanges.put(visualDateRangeType, visualDateRange);
        // update global date range
        HistoryDateRange newLayoutRange = visualDateRange.getMaxDateRange();
        HistoryDateRange oldRange = maxDateRange;
        // Reached only after setMaxDateRange(null); the new range is then copied in as the whole
        // overall range.
        if (oldRange == null) {
            this.maxDateRange = new HistoryDateRange( visualDateRange.getMaxDateRange() );
        } else {
            // The initial range runs inverted from max to min, so the first add takes the new
            // range's own bounds, and later adds only widen it. For example, an overall 100..200
            // plus 50..150 becomes 50..200.
            HistoryDate fromDate1 = HistoryDate.getTheLesser( oldRange.getDateFrom(), newLayoutRange.getDateFrom() );
            HistoryDate toDate2 = HistoryDate.getTheGreater( maxDateRange.getDateTo(), newLayoutRange.getDateTo() );
            this.maxDateRange =new HistoryDateRange( fromDate1, toDate2 );
        }
    }

    public boolean isSplitted() {
        return visualDateRanges.size() > 1;
    }

    @Override
    public TimelineLayout clone() {
        TimelineLayout timelineLayout = new TimelineLayout();
        // The copy holds the same VisualDateRange objects, not copies of them.
        for (Map.Entry<VisualDateRangeType, VisualDateRange> entry : visualDateRanges.entrySet()) {
            timelineLayout.add(entry.getKey(), entry.getValue());
        }
        // Overwrites the range that the add calls built with a copy of this layout's own range,
        // because the two can differ after setVisibleDateRange or setMaxDateRange.
        timelineLayout.setMaxDateRange(new HistoryDateRange(maxDateRange));
        return timelineLayout;
    }



}
