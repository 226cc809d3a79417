package ixmetec.chronicbrowser;

import java.util.ArrayList;

import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.Phase;

/**
 * Holds the three lists by reference: getters return the stored lists, not copies. Each stays null
 * until its setter is called.
 */
public class EventandPhaseLists {
	ArrayList<Event> alEvents;
	ArrayList<Event> alEventsforTimeline;
	ArrayList<Phase> alPhases;
	/**
	 * @return the list of events
	 */
	public ArrayList<Event> getAlEvents() {
		return alEvents;
	}
	/**
	 * set the list of events
	 */
	public void setAlEvents(ArrayList<Event> alEvents) {
		this.alEvents = alEvents;
	}
	
	/**
	 * get the list of events for the timeline
	 * @return the list of events for the timeline
	 */
	public ArrayList<Event> getAlEventsforTimeline() {
		return alEventsforTimeline;
	}
	
	/**
	 * set the list of events for the timeline
	 */
	public void setAlEventsforTimeline(ArrayList<Event> alEventsforTimeline) {
		this.alEventsforTimeline = alEventsforTimeline;
	}
	
	/**
	 * @return List of all phases
	 */
	public ArrayList<Phase> getAlPhases() {
		return alPhases;
	}
	/**
	 * set the list of all phases
	 */
	public void setAlPhases(ArrayList<Phase> alPhases) {
		this.alPhases = alPhases;
	}
	
	
}
