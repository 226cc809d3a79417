/*
 * Names the unit of time; YEAR is the only constant.
 */
package ixmetec.chronicbrowser.timeline;

public enum TimeType {
    YEAR
}
