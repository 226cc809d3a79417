/*
 * Contract for getting the map and timeline option objects and for saving each option group on its
 * own.
 */
package ixmetec.chronicbrowser.options;

public interface IOptionHandler {
    MapOptions getMapOptions();
    void saveMapOptions();
    void saveGeneralOptions();
    void saveTimelineOptions();
    void saveTextviewerOptions();
    TimelineOptions getTimelineOptions();
}
