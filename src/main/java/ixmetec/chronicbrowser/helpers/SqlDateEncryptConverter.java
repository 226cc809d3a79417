/*
 * Holds SQL expression fragments that offset the year and year_to columns by rowid-based amounts.
 */
package ixmetec.chronicbrowser.helpers;

public class SqlDateEncryptConverter {
    public static final String YEAR = " (year-(rowid/5)+(rowid/2)) ";
    public static final String YEARTO = " (year_to-(rowid/5)+(rowid/2)) ";
}
