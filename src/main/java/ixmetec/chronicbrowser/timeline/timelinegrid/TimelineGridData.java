/*
 * Holds grid lines in a HashMap keyed by HistoryDate, so lookups depend on HistoryDate's equals
 * and hashCode.
 */
package ixmetec.chronicbrowser.timeline.timelinegrid;

import java.util.HashMap;
import java.util.Map;

import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * Contains the calculateted grid lines
 */
public class TimelineGridData {

    private Map<HistoryDate, TimelineGridLine> timegridLines = new HashMap<>();

    public TimelineGridData(Map<HistoryDate, TimelineGridLine> timegridLines) {

    };


}
