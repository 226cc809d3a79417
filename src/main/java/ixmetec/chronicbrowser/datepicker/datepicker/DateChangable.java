package ixmetec.chronicbrowser.datepicker.datepicker;

import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * Receives every date the date picker shows.
 */
public interface DateChangable {
    void setDate(HistoryDate historyDate);
}
