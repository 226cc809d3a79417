/*
 * Static lookups over the app's lists of events and phases. They match an event to its phase by
 * wiki id, using the date range when several phases share that id, and collect the events of a
 * phase. They also keep the events linked to any phase and find the event nearest to a date.
 * getPhaseEvents relies on getCorrectPhaseFromEvent, and both closest-event methods go through
 * getClosestEventIndex, which needs lists sorted by event date.
 */
package ixmetec.chronicbrowser.helpers;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventBinarySearchable;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.TimelineEntity;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEvent;

public class HistoryDataService {


    /**
     * Liefert die Phase des Events; bei mehreren Phasen mit gleicher WikiId
     * die, in deren Zeitraum das Event liegt, sonst die erste gefundene.
     */
    public static Phase getCorrectPhaseFromEvent(List<Phase> allHistoryPhases, Event event) {
        // Linear scan; an event whose phase link is null matches no phase, so the result is null.
        List<Phase> phasesFound = new ArrayList<>();
        for (Phase phase : allHistoryPhases) {
            if (phase.getWikiId().equals(event.getPhase())) {
                phasesFound.add(phase);
            }
        }
        if (phasesFound.size() == 0) {
            return null;
        } else if (phasesFound.size() > 1) {
            for (Phase phase : phasesFound) {
                // The first phase in list order whose range contains the event date wins; if none
                // does, the first match is used.
                if (phase.getDateRange().isDateInRange(event.getEventDate())) {
                    return phase;
                }
            }
            return phasesFound.get(0);
        } else {
            return phasesFound.get(0);
        }
    }



    /**
     * Nutzt intern getCorrectPhaseFromEvent (s.o.)
     */
    public static List<TimelineEntity> getPhaseEvents(Phase phase, List<Phase> allHistoryPhases, List<Event> allHistoryEvents) {
        // An event is included only if its link equals this phase's wiki id and the phase resolved
        // for it has the same title; phases sharing both id and title therefore receive the same
        // events.
        List<TimelineEntity> phaseEvents = new ArrayList<>();
        for (Event event : allHistoryEvents) {
            String linkToPhase = event.getPhase();
            if (linkToPhase == null) {
                continue;
            }
            // Null and empty links both mark events without a phase.
            if (linkToPhase.equals("")) {
                continue;
            }
            if (linkToPhase.equals(phase.getWikiId())) {
                Phase correctPhase = getCorrectPhaseFromEvent(allHistoryPhases, event);
                if (correctPhase != null && correctPhase.getTitle().equals(phase.getTitle())) {
                    phaseEvents.add(event);
                }
            }
        }
        return phaseEvents;
    }

    public List<Event> getEventsInTimeline(List<Event> events) {
        List<Event> timelineEvents = new ArrayList<>();
        for (Event event : events) {
            // getPhase must not be null here; a null link throws NullPointerException.
            if (!event.getPhase().equals(""))
                timelineEvents.add(event);
        }
        return timelineEvents;
    }

    //Nutzt getClosestEventIndex
    public static Event getClosestEvent(List<Event> events, HistoryDate date) {
        // For an empty list the index is 0, so get throws IndexOutOfBoundsException.
        return events.get(getClosestEventIndex(events, date));
    }

    //Nutzt getClosestEventIndex
    public static MapEvent getClosestMapEvent(List<MapEvent> events, HistoryDate date) {
        return events.get(getClosestEventIndex(events, date));
    }

    //binäre Suche mit Datum; ohne exakten Treffer wird der nähere Nachbar geliefert
    public static int getClosestEventIndex(List eventslist, HistoryDate inputDate) {
        if (eventslist.isEmpty()) return 0;

        // Dates before the first or after the last event are clamped, which also keeps both
        // neighbours inside the list after the search loop.
        if (inputDate.isLessThen(((EventBinarySearchable)eventslist.get(0)).getEventDate())) return 0;
        if (inputDate.isGreaterThen(((EventBinarySearchable)eventslist.get(eventslist.size()-1)).getEventDate())) return eventslist.size()-1;

        int index_left = 0;
        int index_right = eventslist.size()-1;

        while (index_left <= index_right) {
            int index_mid = (index_right + index_left) / 2;
            HistoryDate mid = ((EventBinarySearchable)eventslist.get(index_mid)).getEventDate();
            if (inputDate.isLessThen(mid)) {
                index_right = index_mid - 1;
            } else if (inputDate.isGreaterThen(mid)) {
                index_left = index_mid + 1;
            } else return index_mid;
        }

        // With no exact hit the loop ends with index_right = index_left - 1, the events just
        // before and after the date: for dates 10, 20 and 30 and input 24, index_left is 2 and
        // index_right is 1.
        HistoryDate leftdate = ((EventBinarySearchable)eventslist.get(index_left)).getEventDate();
        HistoryDate rightdate = ((EventBinarySearchable)eventslist.get(index_right)).getEventDate();

        // The neighbour with the smaller diffDays wins; a tie goes to index_right, the earlier
        // event.
        if (leftdate.diffDays(inputDate) < rightdate.diffDays(inputDate)) return index_left;
        else return index_right;
    }
}
