package ixmetec.chronicbrowser.summaryeventsfetcher;

import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * Result of a date search in one line: the parsed HistoryDate, the matched date text, whether the
 * date is exact, and the regex used. When nothing matches, SummaryEventFetcher builds one holding
 * only the year (month and day 0), empty strings and exactDate false.
 */
public class DateFinderPattern {

    private HistoryDate historyDate;
    private String dateAsString;
    private boolean exactDate;
    private String regex;

    /**
     * Creates the DateFinderPattern
     * @param historyDate HistoryDate
     * @param dateAsString Date as string
     * @param exactDate whether is exact date
     * @param regex regex
     */
    public DateFinderPattern(HistoryDate historyDate, String dateAsString, boolean exactDate, String regex) {
        this.historyDate = historyDate;
        this.dateAsString = dateAsString;
        this.exactDate = exactDate;
        this.regex = regex;
    }

    /**
     * Gets the regex
     * @return regex
     */
    public String getRegex() {
        return regex;
    }

    /**
     * Returns whether date is exact
     * @return whether date is exact
     */
    public boolean isExactDate() {
        return exactDate;
    }

    /**
     * Gets the HistoryDate
     * @return HistoryDate
     */
    public HistoryDate getHistoryDate() {
        return historyDate;
    }

    /**
     * Returns date as string
     * @return date as string
     */
    public String getDateAsString() {
        return dateAsString;
    }
}
