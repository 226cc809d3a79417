/*
 * Holds the program's loaded history data in static lists and offers lookups, index clamping and
 * sorting over them. The lists cover events, the events placed on the timeline, phases, summary
 * events, history groups and visual groups. Loaders fill the lists through the setters or clear
 * methods, and the lookup methods scan those same shared lists linearly, so a lookup only sees
 * what was set before it. The two timeline sort methods and getPhasesSortedByGroups reorder the
 * shared lists in place, so every later reader sees the new order. getHistoryEntity combines these
 * lists with the map's themes and sites to resolve a wiki id to any kind of entity.
 */
package ixmetec.chronicbrowser.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.timeline.VisualGroup;
import ixmetec.chronicbrowser.timelinearranger.EventPhaseRelation;
import ixmetec.chronicbrowser.worldmap.MapData;

/**
 * Stellt statische Objekte für die Daten bereit
 */
public class HistoryData {
    public final static int MIN_DEMO_YEAR = 1600;
    public final static int MAX_DEMO_YEAR = 1800;
    private static List<Event> events = new ArrayList<Event>();
    private static List<HistoryEntity> chronologyEvents = new ArrayList<HistoryEntity>();

    public static List<SummaryEvent> getSummaryEvents() {
        return summaryEvents;
    }

    public static void setSummaryEvents(List<SummaryEvent> summaryEvents) {
        HistoryData.summaryEvents = summaryEvents;
    }

    private static List<SummaryEvent> summaryEvents = new ArrayList<SummaryEvent>();
    private static List<Phase> phases = new ArrayList<Phase>();
    private static List<HistoryGroup> historyGroups = new ArrayList<HistoryGroup>();
    private static List<VisualGroup> visualGroups = new ArrayList<VisualGroup>();
    /**
     * Events currently placed on the timeline, kept apart from events; read by
     * getTimelineEventsWithPhases and reordered in place by the two sort methods.
     */
    private static List<Event> eventsintimeline = new ArrayList<Event>();

    private static List<VisualGroup> getVisualGroups() {
        return visualGroups;
    }

    public static void setVisualGroups(List<VisualGroup> visualGroups) {
        HistoryData.visualGroups = visualGroups;
    }

    /**
     * Alle Events der Timeline, denen eine vorhandene Phase zugeordnet ist
     *
     * @return Beziehungen zwischen diesen Events und ihren Phasen
     */
    public static List<EventPhaseRelation> getTimelineEventsWithPhases() {
        // An event is skipped when its phase name is empty, is the literal "anzeigen", or matches
        // no loaded phase, so each returned relation points to a real Phase; each event's phase
        // name must be non-null.
        List<EventPhaseRelation> list = new ArrayList<EventPhaseRelation>();
        for (Event e : eventsintimeline) {
            if (!e.getPhase().isEmpty() && !e.getPhase().equals("anzeigen")) {
                Phase p = HistoryData.getPhase(e.getPhase());
                if (p != null) {
                    list.add(new EventPhaseRelation(e, p));
                }
            }
        }
        return list;
    }


    public static List<Event> getOverviewsOnly() {
        // Scans all events, not only the timeline ones, and keeps those flagged as overview in
        // list order.
        List<Event> list = new ArrayList<Event>();
        for (Event e : HistoryData.getEvents()) {
            if (e.isOverview()) {
                list.add(e);
            }
        }
        return list;

    }

    public static void sortEventsInTimelineToDisplayRow() {
        // Sorts in place by ascending display row, with ties broken by wiki id so the order is
        // deterministic; e.g. rows 2, 1, 1 with ids B, C, A end up as A(1), C(1), B(2).
        Collections.sort(eventsintimeline, new Comparator<Event>() {
            @Override
            public int compare(Event o1, Event o2) {
                if (o1.getDisplayRow() == o2.getDisplayRow()) {
                    return o1.getWikiId().compareTo(o2.getWikiId());

                } else if (o1.getDisplayRow() < o2.getDisplayRow()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

    }

    public static void sortEventsInTimelineToHistoryGroups() {
        // Events whose group name matches no history group come first, ordered by wiki id among
        // themselves; known groups follow by displayOrder, with ties broken by wiki id. Only
        // displayOrder is compared, not the visual group order, so groups from different visual
        // groups that share a displayOrder are merged. Each comparison looks up both groups by a
        // linear scan.
        Collections.sort(eventsintimeline, new Comparator<Event>() {
            @Override
            public int compare(Event o1, Event o2) {
                HistoryGroup g1 = HistoryData.getHistoryGroupByName(o1.getGroupName());
                HistoryGroup g2 = HistoryData.getHistoryGroupByName(o2.getGroupName());
                if (g1 == null && g2 == null) {
                    return o1.getWikiId().compareTo(o2.getWikiId());
                }
                if (g1 == null) {
                    return -1;
                }
                if (g2 == null) {
                    return 1;
                }
                int s1 = g1.getDisplayOrder();
                int s2 = g2.getDisplayOrder();
                if (s1 == s2) {
                    return o1.getWikiId().compareTo(o2.getWikiId());
                } else if (s1 < s2) {
                    return -1;
                } else {
                    return 1;
                }

            }
        });

    }

    public static List<Event> getEventsIntimeline() {


        return eventsintimeline;
    }

    public static void setEventsinTimeline(List<Event> eventsintimeline) {

        HistoryData.eventsintimeline = eventsintimeline;
    }

    /**
     * Gibt ein bestimmtes Event entsprichend einem Wikiartikelnamen aus
     *
     * @param wikiId Artikelname
     * @return Gefundenes Artikel oder null
     */
    public static Event getEvent(String wikiId) {
        // Linear scan over all events that returns the first exact wiki id match; a null argument
        // never matches, so it yields null.
        for (Event e : HistoryData.getEvents()) {
            if (e.getWikiId().equals(wikiId)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Gibt eine bestimmtes Phase entsprichend einem Wikiartikelnamen aus
     *
     * @param wikiId Artikelname
     * @return Gefundene Phase oder null
     */
    public static Phase getPhase(String wikiId) {
        // Same first-match linear scan as getEvent(String), over the shared phases list.
        for (Phase e : HistoryData.getPhases()) {
            if (e.getWikiId().equals(wikiId)) {
                return e;
            }
        }
        return null;
    }

    public static void clearEvents() {

        events.clear();
    }

    public static void clearEventsInTimeline() {

        eventsintimeline.clear();
    }

    public static void clearPhases() {

        phases.clear();
    }

    public static int getEventSize() {
        // Guards against setEvents having stored null, in which case the size is reported as 0.
        if (events != null) {
            return events.size();
        }
        return 0;
    }

    public static int getPhaseSize() {
        if (phases != null) {
            return phases.size();
        }
        return 0;
    }

    public static int getEventIndex(Event selev,
                                    List<Event> events) {
        // Matches by Event.equals and returns the first equal element's position, or -1 if none is
        // equal.
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).equals(selev)) {
                return i;
            }

        }
        return -1;
    }

    public static int getHistoryEntityIndex(HistoryEntity he,
                                            List<HistoryEntity> historyentities) {
        for (int i = 0; i < historyentities.size(); i++) {
            if (historyentities.get(i).equals(he)) {
                return i;
            }

        }
        return -1;
    }

    public static Event getEvent(int index,
                                 List<Event> events) {
        // Clamps out-of-range indexes instead of throwing: with 3 events, index 5 gives the last
        // one (index 2) and -1 gives the first. Only an empty list yields null.
        if (events.isEmpty()) {
            return null;
        }
        if (index > events.size() - 1) {
            return events.get(events.size() - 1);
        }
        if (index < 0) {
            return events.get(0);
        }
        return events.get(index);
    }

    public static HistoryEntity getHistoryEntity(int index,
                                                 List<HistoryEntity> historyentities
    ) {
        // Same clamping as getEvent(int, List), applied to any list of history entities.
        if (historyentities.isEmpty()) {
            return null;
        }
        if (index > historyentities.size() - 1) {
            return historyentities.get(historyentities.size() - 1);
        }
        if (index < 0) {
            return historyentities.get(0);
        }
        return historyentities.get(index);
    }

    public static Event getEvent(int index) {
        return getEvent(index, getEvents());
    }

    public static Phase getPhase(int index) {

        // Clamps against the shared phases list in the same way as getEvent(int, List).
        if (phases.isEmpty()) {
            return null;
        }
        if (index > phases.size() - 1) {
            return phases.get(phases.size() - 1);
        }
        if (index < 0) {
            return phases.get(0);
        }
        return phases.get(index);
    }

    public static List<Phase> getPhases() {
        // When phases is null a fresh empty list is returned, so adding to it stores nothing.
        if (phases == null) {
            return new ArrayList<Phase>();
        }
        return phases;
    }

    public static HistoryGroup getHistoryGroupByName(String historygroupname) {
        for (HistoryGroup hg : getHistoryGroups()) {
            // Groups without a name are skipped, and the first group whose name equals the
            // argument is returned.
            if (hg.getHistoryGroupName() != null && hg.getHistoryGroupName().equals(historygroupname)) {
                return hg;
            }
        }
        return null;
    }

    public static List<HistoryGroup> getHistoryGroupsByVisualGroup(String visualgroupname) {
        List<HistoryGroup> list = new ArrayList<HistoryGroup>();
        for (HistoryGroup hg : getHistoryGroups()) {
            // Collects every group of the given visual group in list order, or returns an empty
            // list if there are none.
            if (hg.getVisualGroupName().equals(visualgroupname)) {
                list.add(hg);
            }
        }
        return list;
    }

    public static VisualGroup getVisualGroupByName(String visualgroupname) {
        for (VisualGroup vg : getVisualGroups()) {
            if (vg.getVisualGroupName().equals(visualgroupname)) {
                return vg;
            }
        }
        return null;
    }

    public static VisualGroup getVisualGroupByOrder(int sortorder) {
        for (VisualGroup vg : getVisualGroups()) {
            // Returns the first visual group with this sort order, or null.
            if (vg.getSortorder() == sortorder) {
                return vg;
            }
        }
        return null;
    }

    public static int getMaxVisualGroupOrder() {
        // Starts at -1, so an empty list yields -1; e.g. sort orders 0, 3, 1 give 3.
        int max = -1;
        for (VisualGroup vg : visualGroups) {
            if (vg.getSortorder() > max) {
                max = vg.getSortorder();
            }
        }
        return max;
    }

    public static int getMaxHistoryGroupOrder(String visualgroupname) {
        // Only groups of the given visual group count, so -1 means that visual group has no
        // groups.
        int max = -1;
        for (HistoryGroup hg : historyGroups) {
            if (hg.getVisualGroupName().equals(visualgroupname)) {
                int displayOrder = hg.getDisplayOrder();
                if (displayOrder > max) {
                    max = displayOrder;
                }
            }
        }
        return max;
    }

    public static HistoryGroup getHistoryGroupOrder(int historygrouporder, int visualgrouporder) {
        for (HistoryGroup hg : getHistoryGroups()) {
            // A group is identified by both its position inside its visual group and the visual
            // group's own position.
            if (hg.getDisplayOrder() == historygrouporder && hg.getVisualGroupOrder() == visualgrouporder) {
                return hg;
            }
        }
        return null;
    }

    /**
     * Sortiert Phasen nach der Reihenfolge, die in den Gruppen definiert wurde
     * Wurde die Phase nicht in den Gruppen definiert, wird sie an den Anfang gesetzt
     *
     * @return Sortierte Liste der Phasen
     */
    public static List<Phase> getPhasesSortedByGroups() {
        if (phases == null) {
            return new ArrayList<Phase>();
        }
        // Sorts the shared list in place and returns it, so callers get the same list that
        // getPhases returns. Phases with an unknown group go first, and the others follow
        // HistoryGroup.compareTo. Phases of one group compare equal, and because Collections.sort
        // is stable they keep their previous relative order.
        Collections.sort(phases, new Comparator<Phase>() {

            @Override
            public int compare(Phase o1, Phase o2) {
                HistoryGroup g1 = getHistoryGroupByName(o1.getGroupName());
                HistoryGroup g2 = getHistoryGroupByName(o2.getGroupName());
                if (g1 == null && g2 == null) {
                    return 0;
                }
                if (g1 == null) {
                    return -1;
                }
                if (g2 == null) {
                    return 1;
                }
                return g1.compareTo(g2);
            }
        });
        return phases;

    }

    public static void setAlPhases(List<Phase> als) {

        // Replaces the shared reference with the passed list itself, so later in-place sorts
        // reorder the caller's list.
        phases = als;
    }

    public static List<Event> getEvents() {
        if (events == null) {
            return new ArrayList<Event>();
        }
        return events;
    }

    public static void setEvents(List<Event> events) {
        HistoryData.events = events;
    }

    public static SortedMap<String, Event> getIndexEvents() {
        // TreeMap keeps keys in natural String order; if two events share a wiki id, the later one
        // in the list replaces the earlier one.
        SortedMap<String, Event> intex = new TreeMap<String, Event>();
        for (Event e : events) {
            intex.put(e.getWikiId(), e);
        }
        return intex;
    }

    //Validierung, ob das File gut eingelesen wurde
    public static boolean validateEvents() {
        // Reports failure when the event list is empty, or when any event's title starts with a
        // fixed prefix while its year is before 1800.
        if (getEventSize() == 0) {
            return false;
        }
        for (Event e : events) {
            if (e.getTitle().startsWith("Nicolae Ceau") && e.getYear() < 1800) {
                return false;
            }
        }
        return true;
    }

    public static List<HistoryGroup> getHistoryGroups() {
        return historyGroups;
    }

    public static void setHistoryGroups(
            List<HistoryGroup> historyGroups) {
        // The previous list is cleared in place before the reference is replaced, so any other
        // holder of that old list sees it emptied.
        if (HistoryData.historyGroups != null) {
            HistoryData.historyGroups.clear();
        }
        HistoryData.historyGroups = historyGroups;
    }

    public static HistoryEntity getHistoryEntity(String wikiid) {
        // Tries events, then phases, then map themes, and returns the first match; map sites and
        // summary events are not searched here.
        HistoryEntity he = getEvent(wikiid);
        if (he != null) {
            return he;
        }
        he = getPhase(wikiid);
        if (he != null) {
            return he;
        }
        he = MapData.getInstance().getThemeByWikiid(wikiid);
        if (he != null) {
            return he;
        }
        return null;
    }

    public static HistoryEntity getHistoryEntity(String wikiid,
                                                 HistoryEntityType historyentitytype) {
        if (wikiid == null || historyentitytype == null) {
            return null;
        }
        // Searches only the list for the given type, so the same id can name different entities
        // per type. A Wikipedia reference is not looked up but built fresh on each call, with
        // underscores turned into spaces for the title; e.g. "Thirty_Years_War" gives "Thirty
        // Years War".
        switch (historyentitytype) {
            case EVENT:
                return getEvent(wikiid);
            case PHASE:
                return getPhase(wikiid);
            case MAPTHEME:
                return MapData.getThemeByWikiid(wikiid);
            case MAPSITE:
                return MapData.getFirstSiteByWikiId(wikiid);
            case WIKIPEDIAREFERENCE:
                return new WikipediaEntity(wikiid,
                        wikiid.replace("_", " "), null);
            case SUMMARYEVENT:
                return getSummaryEventByWikiid(wikiid);
            default:
                return null;
        }
    }

    public static HistoryEntity getSummaryEventByWikiid(String wikiid) {
        for (SummaryEvent as : HistoryData.getSummaryEvents()) {
            // Unlike the other wiki id lookups, this match ignores case.
            if (as.getWikiId().equalsIgnoreCase(wikiid)) {
                return as;
            }
        }
        return null;
    }

    public static List<HistoryEntity> getChronologyEvents() {
        return chronologyEvents;
    }

    public static List<SummaryEvent> getSummaryEvents(String syear,
                                                      String smonth) {
        List<SummaryEvent> ret = new ArrayList<SummaryEvent>();
        try {
            // Both strings must parse as integers. Any exception, such as a parse failure or a
            // null string, returns an immutable empty list instead of a partial result.
            int year = Integer.parseInt(syear);
            int month = Integer.parseInt(smonth);
            for (SummaryEvent as : HistoryData.getSummaryEvents()) {
                if (as.getDate().getYear() == year) {
                    // Month 0 selects the whole year: "1650","0" returns every summary event of
                    // 1650, while "1650","3" keeps only those whose date month is 3.
                    if (month == 0) {
                        ret.add(as);
                    } else if (month == as.getDate().getMonth()) {
                        ret.add(as);
                    }
                }
            }
        } catch (Exception e) {
            return Collections.emptyList();
        }

        return ret;
    }
}
