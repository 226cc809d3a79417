/*
 * The two result kinds: show an event on the map or in the timeline.
 */
package ixmetec.chronicbrowser;

public enum ActivityResultType {

    SHOW_EVENT_ON_MAP,
    SHOW_EVENT_IN_TIMELINE
}
