package ixmetec.chronicbrowser.gallery;

import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;

/**
 * Labels the gallery's overview cells, which stand for the summary of a year or of a month
 * (summaryevents rows: one per year before 1888, one per month from 1888).
 */
public class SummaryLabelCreater {

    private final DateFormatterService dateFormatterService;

    /**
     * The database and the language are those of the summaries; the labels are the formatter's
     * date texts, which are already in that language.
     */
    public SummaryLabelCreater(DatabaseFunctions databaseFunctions, String language,
                               DateFormatterService dateFormatterService) {
        this.dateFormatterService = dateFormatterService;
    }

    /**
     * A year summary (month 0) gets the year alone, e.g. "1789" or "44 BC"; a month summary gets
     * the year over the short month name, e.g. "1914" over "Jul". Null when the event has no date.
     */
    public SummaryLabel createLabel(Event event) {
        HistoryDate date = event.getEventDate();
        if (date == null) {
            return null;
        }
        String year = dateFormatterService.getYearStringWithBc(date.getYear());
        if (date.getMonth() == 0) {
            return new SummaryLabel(year, null, true);
        }
        return new SummaryLabel(year, dateFormatterService.getMonthShort(date.getMonth()), true);
    }
}
