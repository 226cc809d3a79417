package ixmetec.chronicbrowser.helpers;

public enum VisualDateRangeType {
    ONEPHASE,//A phase that has only one line and therefor no BEGINN and END lines
    EVENTNORMAL,// normal sized name of the event
    EVENTMAXSIZE,// The event name has a size that is bigger than the datetext in the datebar.
    //The name therefor should be smaller
    EVENTSAMEGROUP, // Theme had the same group, only first item shows the title
    /**
     * Begin and end lines of a phase drawn with separate lines, unlike ONEPHASE.
     */
    PHASEBEGIN,
    PHASEEND
}
