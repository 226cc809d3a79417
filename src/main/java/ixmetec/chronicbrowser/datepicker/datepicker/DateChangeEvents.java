package ixmetec.chronicbrowser.datepicker.datepicker;

/**
 * Calls from a digit wheel of the date picker to the picker that owns it. Positions count the
 * digits from the right, 1 being the year digit.
 */
public interface DateChangeEvents {

    /**
     * The wheel at position - 1 wrapped from 9 to 0, so the digit at position goes up by one.
     */
    void parentGoUp(int position);

    /**
     * The wheel at position - 1 wrapped from 0 to 9, so the digit at position goes down by one.
     */
    void parentGoDown(int position);

    /**
     * A wheel changed: read the date from all wheels again.
     */
    void refresh();

    /**
     * The year zero was picked; the year is set to the given one instead.
     */
    void setYear(int year);
}
