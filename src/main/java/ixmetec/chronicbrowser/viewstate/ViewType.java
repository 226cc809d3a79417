package ixmetec.chronicbrowser.viewstate;

/**
 * The views of the main screen, in the order of the tabs. The ordinal is the child index of the
 * ViewFlipper in R.layout.mainview.
 */
public enum ViewType {
    TIMELINE("timeline"),
    WORLDMAP("worldmap"),
    CHRONOLOGY("chronology"),
    TEXTVIEWER("textviewer");

    private final String stringValue;

    ViewType(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    /**
     * An unknown or empty value gives the timeline.
     */
    public static ViewType getViewMode(String value) {
        for (ViewType viewType : values()) {
            if (viewType.stringValue.equalsIgnoreCase(value))
                return viewType;
        }
        return TIMELINE;
    }
}
