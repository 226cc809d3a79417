package ixmetec.chronicbrowser.caching;

/**
 * What a cache holds: bitmaps of the timeline, the gallery or the map events, or texts.
 */
public enum CACHECONTENT {
    TIMELINEEVENTS, GALLERY, MAPEVENTS, TEXTS
}
