package ixmetec.chronicbrowser.options;

/**
 * What the world map shows. OptionHandler loads and saves the events, geo, cities, routes and
 * texts flags, the amount of events and the event text size; world, countries and borders have no
 * setting and keep their defaults.
 */
public class MapOptions {

    /**
     * How many event labels the map shows; the position is the spinner position and the stored
     * value, and it multiplies the label count (position 0 still shows one event).
     */
    public enum AmountEvents {
        MINIMAL, FEW, NORMAL, MANY
    }

    private boolean showEvents = true;
    private boolean showGeo = true;
    private boolean showCities = true;
    private boolean showRoutes = true;
    private boolean showTexts = true;
    private boolean showWorld = true;
    private boolean showCountries = true;
    private boolean showBorders = false;
    private AmountEvents amoutEvents = AmountEvents.NORMAL;
    private OptionsSize eventLabelTextSize = OptionsSize.NORMAL;

    public static int getAmountEvents(AmountEvents amountEvents) {
        return amountEvents.ordinal();
    }

    /** Positions outside the list give the nearest end. */
    public static AmountEvents getEnumAmountEvents(int position) {
        AmountEvents[] values = AmountEvents.values();
        return values[Math.max(0, Math.min(position, values.length - 1))];
    }

    public boolean isShowEvents() {
        return showEvents;
    }

    public void setShowEvents(boolean showEvents) {
        this.showEvents = showEvents;
    }

    public boolean isShowGeo() {
        return showGeo;
    }

    public void setShowGeo(boolean showGeo) {
        this.showGeo = showGeo;
    }

    public boolean isShowCities() {
        return showCities;
    }

    public void setShowCities(boolean showCities) {
        this.showCities = showCities;
    }

    public boolean isShowRoutes() {
        return showRoutes;
    }

    public void setShowRoutes(boolean showRoutes) {
        this.showRoutes = showRoutes;
    }

    public boolean isShowTexts() {
        return showTexts;
    }

    public void setShowTexts(boolean showTexts) {
        this.showTexts = showTexts;
    }

    public boolean isShowWorld() {
        return showWorld;
    }

    public boolean isShowCountries() {
        return showCountries;
    }

    public boolean isShowBorders() {
        return showBorders;
    }

    public AmountEvents getAmoutEvents() {
        return amoutEvents;
    }

    public void setAmoutEvents(AmountEvents amoutEvents) {
        this.amoutEvents = amoutEvents;
    }

    public OptionsSize getEventLabelTextSize() {
        return eventLabelTextSize;
    }

    public void setEventLabelTextSize(OptionsSize eventLabelTextSize) {
        this.eventLabelTextSize = eventLabelTextSize;
    }
}
