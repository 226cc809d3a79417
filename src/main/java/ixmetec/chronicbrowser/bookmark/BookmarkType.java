package ixmetec.chronicbrowser.bookmark;

/**
 * The view a bookmark restores. Stored by name in the bookmark JSON (field bookmarkType), which
 * LastStateService reads to pick the subclass.
 */
public enum BookmarkType {
    BASE, TIMELINE, WORLDMAP, TEXT, CHRONOLOGY
}
