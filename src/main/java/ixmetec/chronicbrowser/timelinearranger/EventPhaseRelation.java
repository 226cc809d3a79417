/*
 * Pairs one Event with one Phase; both are set by the constructor and never reassigned, and the
 * getters only read them back.
 */
package ixmetec.chronicbrowser.timelinearranger;

import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.Phase;

public class EventPhaseRelation {
    private Event event;
    private Phase phase;

    public EventPhaseRelation(Event event, Phase phase) {
        this.event = event;
        this.phase = phase;
    }

    public Event getEvent() {
        return event;
    }

    public Phase getPhase() {
        return phase;
    }
}
