package ixmetec.chronicbrowser.caching;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.model.Event;

/**
 * One serialized chunk of events in the eventphasecache table. Field changes must stay compatible
 * with copies serialized under this serialVersionUID.
 */
public class EventsCache implements Serializable {
    private static final long serialVersionUID = 1L;
    List<Event> events = new ArrayList<>();

    public void setEvents(List<Event> events) {
        this.events = events;
    }
}
