package ixmetec.chronicbrowser.historydate;

/**
 * Anything that stands at a point of history: a date, a date range, an entity.
 */
public interface HasDate {
    HistoryDate getDate();
}
