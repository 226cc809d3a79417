/*
 * A Serializable holder bundling all events, the events placed on the timeline, and the phases, so
 * Data2DiskCacher can store them as a single object. Writing succeeds only if every element is
 * serializable.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;

import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.Phase;

class DiskCache implements Serializable {

	/**
	 * A fixed ID keeps stored files readable after compatible changes to this class.
	 */
	private static final long serialVersionUID = 1L;

	ArrayList<Event> alEvents;
	ArrayList<Event> alEventsinTimeline;
	ArrayList<Phase> alPhases;

	public ArrayList<Event> getAlEvents() {
		return alEvents;
	}

	public void setAlEvents(ArrayList<Event> alEvents) {
		this.alEvents = alEvents;
	}

	public ArrayList<Phase> getAlPhases() {
		return alPhases;
	}

	public void setAlPhases(ArrayList<Phase> alPhases) {
		this.alPhases = alPhases;
	}

	public ArrayList<Event> getAlEventsinTimeline() {
		return alEventsinTimeline;
	}

	public void setAlEventsinTimeline(ArrayList<Event> alEventsinTimeline) {
		this.alEventsinTimeline = alEventsinTimeline;
	}

}
