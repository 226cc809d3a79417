/*
 * Pairs a model event with the label that shows it on the map; the label is built from the given
 * text lines and the two default sizes. Date lookups go to the wrapped event, and equality and
 * hash code depend on the event alone.
 */
package ixmetec.chronicbrowser.worldmap.mapevents;

import java.util.List;
import java.util.Objects;

import ixmetec.chronicbrowser.helpers.Size;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventBinarySearchable;

public class MapEvent implements EventBinarySearchable {
    private Event event;
    private EventLabel eventLabel;

    public MapEvent(Event event, List<String> labelTexts, ixmetec.chronicbrowser.helpers.Size defaultLabelSizeText, Size defaultLabelSizeWithImage) {
        this.event = event;
        eventLabel = createEventLabel(labelTexts, defaultLabelSizeText, defaultLabelSizeWithImage);
    }

    public Event getEvent() {
        return event;
    }

    public EventLabel getEventLabel() {
        return eventLabel;
    }

    private EventLabel createEventLabel(List<String> labelTexts, Size defaultLabelSizeText, Size defaultLabelSizeWithImage) {
        return new EventLabel(labelTexts, defaultLabelSizeText, defaultLabelSizeWithImage);
    }

    @Override
    public HistoryDate getEventDate() {
        return event.getEventDate();
    }

    /**
     * Two map events with equal events are equal even if their labels differ.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof MapEvent)) return false;
        MapEvent mapEvent = (MapEvent) object;
        return event.equals(mapEvent.event);
    }

    @Override
    public int hashCode() {
        return Objects.hash(event);
    }
}
