package ixmetec.chronicbrowser.model;

/**
 * A real event of the timeline, or an overview entry that stands for the summary of a year or
 * month.
 */
public enum EventType {
    REALEVENT, OVERVIEW
}
