/*
 * Screen-diagonal buckets returned by Layouts.getMobileSize, smallest first.
 */
package ixmetec.library;

public enum MobileSize {
	INCH_5_SMALLER,
	INCH_7_SMALLER,
	INCH_10_SMALLER,
	BIG

}
