package ixmetec.chronicbrowser.model;

import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * Lists sorted by event date can be searched by it.
 */
public interface EventBinarySearchable {

    HistoryDate getEventDate();
}
