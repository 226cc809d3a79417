package ixmetec.chronicbrowser.timeline.timelinegrid;

/**
 * Each line will draw with a Unique Linetype !
 * Currently only DASHED ist possible to use !
 */
public enum GridLineType {

	/**
	 * The only constant; TimelineGridCalculator tags every generated line with it.
	 */
	DASHED;

}
