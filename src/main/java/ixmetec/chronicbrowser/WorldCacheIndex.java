package ixmetec.chronicbrowser;

/**
 * Holds min/max x and y ints and an identifier. Ints start at 0.
 */
public class WorldCacheIndex {
    int ixmin, ixmax, iymin, iymax;
    String sIdentifier = "";

}
