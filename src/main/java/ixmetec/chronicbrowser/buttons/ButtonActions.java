package ixmetec.chronicbrowser.buttons;

/**
 * What the floating buttons, the toolbar date fields and the timeline auto-scroller ask the
 * hosting activity to do.
 */
public interface ButtonActions {

    void nextTimelineEvent();

    void previousTimelineEvent();

    /**
     * Long press: keeps stepping through the gallery until stopScrollingTimelineEvents.
     */
    void moveNextTimelineEvents();

    void movePreviousTimelineEvents();

    void stopScrollingTimelineEvents();

    /**
     * One step of the auto-scroller, moving count events at once.
     */
    void jumpNextTimelineEvent(int count);

    void jumpPreviousTimelineEvent(int count);

    void nextWorldMapEvent();

    void previousWorldMapEvent();

    void moveNextWorldMapEvents();

    void movePreviousWorldMapEvents();

    void stopScrollingWorldMapEvents();

    void mapZoomIn();

    void mapZoomOut();

    void chronicUp();

    void chronicDown();

    void timelineUp();

    void timelineDown();

    void showCalendar();

    void search();

    void openHelp();
}
