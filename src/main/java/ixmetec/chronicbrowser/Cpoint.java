package ixmetec.chronicbrowser;

/**
 * 
 * Klasse für das Einlesen eines Mappolygons
 *
 */
class Cpoint {

	float x;
	float y;
	/**
	 * Defaults to empty, so it is never null unless assigned null.
	 */
	String sMethod = "";

}
