/*
 * Holds process-wide static lists of all events, of phases and of the events now in the timeline.
 * The setters replace the list reference rather than copying its contents.
 */
package ixmetec.chronicbrowser;

import java.util.ArrayList;

public class HistoryData {
	static final int MIN_DEMO_YEAR = 1600;
	static final int MAX_DEMO_YEAR = 1800;
	static private ArrayList<Event> events = new ArrayList();
	static private ArrayList<Phase> phases = new ArrayList();
	static private ArrayList<Event> eventsintimeline= new ArrayList();

	public static ArrayList<Event> getEventsintimeline() {
		return eventsintimeline;
	}

	public static void setEventsinTimeline(ArrayList<Event> alEventsinTimeline) {
		eventsintimeline = alEventsinTimeline;
	}
	public static void clearAlEventsinTimeline(){
		eventsintimeline.clear();
	}
	
	/**
	 * Linear scan comparing wiki ids; if ids repeat, the last match wins, and null is returned
	 * when nothing matches.
	 */
	static public Event getEvent(String sWikiid) {
		Event ereturn = null;
		for (int i = 0; i < HistoryData.getEvents().size(); i++) {
			if (HistoryData.getEvents().get(i).getsWikiid().equals(sWikiid))
				ereturn = HistoryData.getEvents().get(i);
		}

		return ereturn;
	}

	public static ArrayList<Phase> getAlPhases() {
		return phases;
	}

	public static void setAlPhases(ArrayList<Phase> alPhases) {
		phases = alPhases;
	}

	public static ArrayList<Event> getEvents() {
		return events;
	}

	public static void setEvents(ArrayList<Event> alEvents) {
		events = alEvents;
	}

}
