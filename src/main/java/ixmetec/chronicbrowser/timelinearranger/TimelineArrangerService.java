/*
 * Lays out the phases and events of the loaded history data into numbered timeline rows so that
 * entries whose ranges overlap do not share a row, and reorders history groups and visual groups
 * on request. arrangeTimeLine drives the layout. Phases, sorted by history group, are packed into
 * per-group TimelineGroups, and each group is merged into the shared static timeline at the lowest
 * free start row found. Events are then placed on or near their phases or, without a phase, near
 * their visual group. Four compaction rounds pull phases and events toward row 0, reporting
 * progress through the Handler. The static change*Order methods only edit order fields of
 * HistoryGroup objects and report the outcome with a Toast.
 */
package ixmetec.chronicbrowser.timelinearranger;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixmetec.chronicbrowser.helpers.HistoryDataService;
import ixmetec.chronicbrowser.helpers.IEventSpaceCalculator;
import ixmetec.chronicbrowser.helpers.IPhaseSpaceCalculator;
import ixmetec.chronicbrowser.helpers.VisualDateRange;
import ixmetec.chronicbrowser.helpers.VisualDateRangeType;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryGroup;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.TimelineEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.timeline.Timeline;
import ixmetec.chronicbrowser.timeline.TimelineGroup;
import ixmetec.chronicbrowser.timeline.TimelineRow;
import ixmetec.chronicbrowser.timeline.TimelineRowIndex;
import ixmetec.chronicbrowser.timeline.VisualGroup;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.library.Layouts;

public class TimelineArrangerService {

	/**
	 * Minimum overlappingFactor, compared with strict greater-than, that a phase needs with an
	 * existing sub-group of its history group to be stacked into that sub-group instead of opening
	 * a new one.
	 */
	private static final double OVERLAPPING_FACTOR = 0.4;
	/**
	 * Number of rows below the first same-visual-group clash that the group-insertion scan may
	 * still search; a clash more than 20 rows below it stops the scan.
	 */
	private static final int MIX_VISUALGROUPS_TOLERANCE = 20;
	/**
	 * Visual group name used for phases whose history group is missing or has an empty visual
	 * group name, and for phaseless events whose history group is missing; changeVisualGroupOrder
	 * refuses to move a group into a visual group of this name.
	 */
	private static final String NOT_DEFINED = "not defined";

	/**
	 * The arranged timeline, rebuilt by each arrangeObjectsVisualgrouping call and then read and
	 * changed by the compaction and placement helpers; being static it is shared by all instances,
	 * so checkEventsConsistency only makes sense after an arrangement has run.
	 */
	private static Timeline holeTimeline;
	/**
	 * Toast duration for the static reorder methods; nothing in this class assigns it, so it keeps
	 * 0, the value of Toast.LENGTH_SHORT.
	 */
	private static int displayTime;

	/**
	 * Display row meaning not yet placed; resetEventsPhases writes it, and it doubles as the
	 * not-found result of the row searches.
	 */
	private static final int INDEX_NOT_MOVED = -1;

	private TimelinePositionHelper timelinePositionHelper;

	private IPhaseSpaceCalculator phaseSpaceCalculator;
	private IEventSpaceCalculator eventSpaceCalculator;

	/**
	 * The calculators receive the current phases and events at the start of every arrangement; the
	 * position helper turns event dates into x positions for the crowding test in imagesNear.
	 */
	public TimelineArrangerService(IPhaseSpaceCalculator phaseSpaceCalculator, IEventSpaceCalculator calculator, TimelinePositionHelper timelinePositionHelper) {

		this.phaseSpaceCalculator = phaseSpaceCalculator;
		this.eventSpaceCalculator = calculator;
		this.timelinePositionHelper = timelinePositionHelper;
	}

	/**
	 * Events must be sorted into history groups before the layout runs; afterwards
	 * validateTimelineArrangement logs the first phase left without a row, and its boolean result
	 * is not used here.
	 */
	public void arrangeTimeLine(Handler handler) {

		HistoryData.sortEventsInTimelineToHistoryGroups();

		arrangeObjectsVisualgrouping(HistoryData.getPhasesSortedByGroups(), HistoryData.getEventsIntimeline(),
				HistoryData.getTimelineEventsWithPhases(), handler);

		validateTimelineArrangement(HistoryData.getPhases());

	}

	/**
	 * moves the history group into the neighbouring visual group
	 * 
	 * @param groupname
	 *            name of the history group to move
	 * @param way
	 *            direction and distance of the move
	 */
	public static List<HistoryGroup> changeVisualGroupOrder(String groupname, int way, Context context) {

		// A null name gives a Toast and an empty list, the same result as a refused move.
		if (groupname == null) {
			Toast.makeText(context, "HistoryGroup not found ! ", displayTime).show();
			return Collections.emptyList();
		}

		List<HistoryGroup> changedGroups = new ArrayList<HistoryGroup>();
		HistoryGroup currentGroup = HistoryData.getHistoryGroupByName(groupname);
		int maxSortorder = HistoryData.getMaxVisualGroupOrder();

		int currentSortorder = currentGroup.getVisualGroupOrder();

		// way is a signed offset in visual group order: a group in order 3 with way -1 targets
		// order 2, and a target outside 0 to getMaxVisualGroupOrder is refused with a Toast and an
		// empty list.
		int newSortorder = (way + currentSortorder);
		if (newSortorder >= 0 && newSortorder <= maxSortorder) {
			VisualGroup movetoVisualGroup = HistoryData.getVisualGroupByOrder(newSortorder);
			if (movetoVisualGroup.getVisualGroupName().equals(NOT_DEFINED)) {
				Toast.makeText(context, "move visualgroup to not defined not possible visualGroupOrder ", displayTime).show();
				return Collections.emptyList();
			}
			currentGroup.setVisualGroupName(movetoVisualGroup.getVisualGroupName());
			currentGroup.setVisualGroupOrder(movetoVisualGroup.getSortorder());
			// Moving to a higher order puts the group first in the target visual group: it gets
			// display order 0 and every other group there shifts by one, so orders 0 and 1 become
			// 1 and 2. Each shifted group is returned along with the moved one.
			if (newSortorder > currentSortorder) {
				currentGroup.setDisplayOrder(0);
				for (HistoryGroup h : HistoryData.getHistoryGroupsByVisualGroup(movetoVisualGroup.getVisualGroupName())) {
					if (h == currentGroup)
						continue;
					h.setDisplayOrder(h.getDisplayOrder() + 1);
					changedGroups.add(h);
				}
			} else {
				// Moving to a lower order appends the group after the last one in the target: with
				// display orders 0 to 4 present it gets 5, and in an empty target max stays -1 so
				// it gets 0.
				int max = -1;

				for (HistoryGroup h : HistoryData.getHistoryGroupsByVisualGroup(movetoVisualGroup.getVisualGroupName())) {
					if (h != currentGroup && h.getDisplayOrder() > max)
						max = h.getDisplayOrder();
				}
				currentGroup.setDisplayOrder(max + 1);

			}
			changedGroups.add(currentGroup);
			Toast.makeText(context, "moved to visualgroup " + movetoVisualGroup.getVisualGroupName(), displayTime).show();
		} else {
			Toast.makeText(context, "move visualgroup not possible visualGroupOrder " + currentSortorder, displayTime).show();

		}
		return changedGroups;

	}

	/**
	 * arranges all time line objects within groups by priority groups,
	 * visualgroups
	 * 
	 * @param phases
	 *            all phases of the timeline
	 * @param events
	 *            all events of the timeline
	 * @param eventsWithPhases
	 *            all events of the timeline which have phases
	 * @param handler
	 *            receives the progress messages
	 * @return number of rows of the arranged timeline
	 */
	public int arrangeObjectsVisualgrouping(List<Phase> phases, List<Event> events,
			List<EventPhaseRelation> eventsWithPhases, Handler handler) {

		// The calculators get the full phase and event lists before any layout is read, and all
		// display rows are reset so that validation and the negative-row checks in placement start
		// from a fresh state.
		phaseSpaceCalculator.setUsedSpace(phases);
		eventSpaceCalculator.setUsedSpace(events);

		resetEventsPhases(events, phases);
		// Kompaktlayout
		holeTimeline = new Timeline();
		List<TimelineGroup> timelineGroups = new ArrayList<TimelineGroup>();

		// Loop state: the previous history and visual group names detect group changes, ascending
		// alternates the direction in which phases stack inside a group, and notDefinedSeen
		// records whether any phase fell into NOT_DEFINED.
		String currentGroupName = "";
		String previousGroupName = "";
		String currentVisualGroupname = "";
		String previousVisualGroupname = "";
		boolean ascending = true;
		int acutallySprocessed = -1;
		int phaseCount = 0;
		boolean notDefinedSeen = false;
		int count2 = phases.size();

		/**
		 * Loop über die Timeline-Elemente mit Gruppierung, damit die
		 * zusammengehörigen nebeneinander stehen.
		 */
		for (Phase phase : phases) {
			currentGroupName = phase.getGroupName();
			HistoryGroup currentGroup = (HistoryData.getHistoryGroupByName(currentGroupName));
			currentVisualGroupname = currentGroup == null ? null : currentGroup.getVisualGroupName();

			if (currentVisualGroupname == null || currentVisualGroupname.equals("")) {
				currentVisualGroupname = "not defined";
			}
			notDefinedSeen |= NOT_DEFINED.equals(currentVisualGroupname);
			// The phase loop covers the first half of the progress range: with 10 phases the fifth
			// one (phaseCount 4) reports (4 / 10) * 50 = 20 %.
			acutallySprocessed = (int) (((float) (phaseCount) / count2) * 50f);

			sendProgressMessage(handler, acutallySprocessed);

			phaseCount++;

			// Since phases arrive sorted by history group, a matching previous name means this
			// phase joins the pending sub-groups of the current group; those are merged into the
			// timeline only when the group changes or the loop ends.
			if (previousGroupName.equals(currentGroupName)) {

				// A phase that overlaps an existing sub-group enough is stacked into it; otherwise
				// a new sub-group is opened, named by the group name plus the list index, for
				// example G_1 beside G.
				TimelineGroup actualGroup = getMatchingTimelineGroup(timelineGroups, phase);

				if (actualGroup != null) {
					addObjecttoGroup(actualGroup, phase, ascending);
				} else {
					TimelineGroup timelineGroup = new TimelineGroup();
					timelineGroup.setGroupname(currentGroupName + "_" + timelineGroups.size());
					timelineGroup.setVisualGroupname(currentVisualGroupname);
					addObjecttoGroup(timelineGroup, phase, ascending);
					timelineGroups.add(timelineGroup);

				}

				// Flipping the mode after each phase of a group makes consecutive phases grow the
				// sub-group alternately by appended rows and by rows inserted at the front.
				ascending = switchMode(ascending);
			} else {
				// Wenn Gruppe neu, dann aktuelle Gruppen
				// zusammenfassen und alle Elemente annordnen
				for (TimelineGroup t : timelineGroups) {
					// A new history group begins: each pending sub-group of the previous group is
					// merged into the timeline, then the previous group's phase events are placed
					// around their phases, which now have rows. On the first phase the list is
					// empty and the previous name is empty.
					addGrouptoAllPerformance(t, holeTimeline);
					holeTimeline.addGroup(t);

				}

				placeEventsForPhasesInGroup(previousGroupName, phases, events, holeTimeline);

				// addNewGroup clears the pending list, starts it with this phase and returns the
				// name that now counts as previous.
				previousGroupName = addNewGroup(timelineGroups, ascending, phase);

			}
			// When the visual group changes, phaseless events of the visual group just finished
			// are placed while the timeline only holds rows up to that point. The empty-name test
			// skips the first phase, which has no previous visual group.
			if (!(currentVisualGroupname.equals(previousVisualGroupname)) && !currentVisualGroupname.equals("")
					&& !previousVisualGroupname.equals("")) {
				placeEventsNoPhaseVisualGroup(previousVisualGroupname, holeTimeline, events);
			}
			previousVisualGroupname = currentVisualGroupname;
		}
		// Gruppen und Elemente der letzten Gruppe einfügen
		if (timelineGroups.size() > 0) {
			// The last history group's sub-groups are merged using the full scan of
			// addTimelineGroupIntoTimeline, which examines every start row without stopping early,
			// then its phase events are placed.
			for (TimelineGroup t : timelineGroups) {
				addTimelineGroupIntoTimeline(t, holeTimeline);
				holeTimeline.addGroup(t);

			}

			placeEventsForPhasesInGroup(previousGroupName, phases, events, holeTimeline);
		}

		// Phaseless events of the final visual group are placed here. NOT_DEFINED events get their
		// own call only if no phase used that name, since otherwise they were placed when that
		// visual group ended or just now; the empty-string call covers groups whose visual group
		// name is empty.
		placeEventsNoPhaseVisualGroup(previousVisualGroupname, holeTimeline, events);

		if (!notDefinedSeen) {
			placeEventsNoPhaseVisualGroup(NOT_DEFINED, holeTimeline, events);
		}
		placeEventsNoPhaseVisualGroup("", holeTimeline, events);

		// Compaction has to follow all placement because it moves entities relative to the rows
		// placement produced; sorting events by display row afterwards gives readers row order,
		// and the row count is returned.
		compactTimeline(events, eventsWithPhases, handler);

		HistoryData.sortEventsInTimelineToDisplayRow();

		return holeTimeline.getAllRows().size();
	}

	/**
	 * Four rounds each compact groups and then re-place phase events beside the moved phases; from
	 * the second round on, phaseless and unattached events are compacted as well, with the images
	 * tolerance going 0, 1, 1 and finally 2. The float pairs split progress into 50-65, 65-80,
	 * 80-90 and 90-100 percent.
	 */
	private void compactTimeline(List<Event> events, List<EventPhaseRelation> eventsWithPhases, Handler handler) {

		compactGroups(handler, eventsWithPhases, 50f, 65f);

		compactEventsWithPhases(eventsWithPhases);

		compactGroups(handler, eventsWithPhases, 65f, 80f);

		compactEventsWithPhases(eventsWithPhases);

		compactEventsWithoutPhases(events, eventsWithPhases, 0);

		compactGroups(handler, eventsWithPhases, 80f, 90f);

		compactEventsWithPhases(eventsWithPhases);

		compactEventsWithoutPhases(events, eventsWithPhases, 1);

		compactGroups(handler, eventsWithPhases, 90f, 100f);

		compactEventsWithPhases(eventsWithPhases);

		compactEventsWithoutPhases(events, eventsWithPhases, 1);

		compactEventsWithoutPhases(events, eventsWithPhases, 2);

	}

	/**
	 * An event counts as placed on a phase when its date lies in the phase's date range; any other
	 * pairing of types yields false.
	 */
	private boolean isEventPlacedOnPhase(TimelineEntity e, TimelineEntity oldtfo) {
		if (oldtfo instanceof Phase && e instanceof Event) {
			Event event = (Event) e;
			Phase phase = (Phase) oldtfo;
			if (phase.getDateRange().isDateInRange(event.getEventDate())) {
				return true;
			} else
				return false;
		} else
			return false;
	}

	/**
	 * Events inside the phase's date range are placed next to the phase row by placeEventOnPhase;
	 * the others go through the visual-group search starting from the phase row.
	 */
	private void placePhaseEvents(TimelineEntity phase, List<TimelineEntity> phaseEvents, Timeline holeTimeline) {
		int rowNumberPhase = phase.getDisplayRow();
		for (TimelineEntity timelineEntity : phaseEvents) {

			if (isEventPlacedOnPhase(timelineEntity, phase)) {
				placeEventOnPhase(timelineEntity, holeTimeline, rowNumberPhase);
			} else {
				placeEventImageVisualGroup(timelineEntity, holeTimeline, rowNumberPhase);
			}
		}
	}

	private List<Event> getEventsWithoutPhases(List<Event> events) {
		List<Event> eventsWithoutPhases = new ArrayList<Event>();

		for (Event event : events) {

			if (isEventWithoutPhase(event)) {
				eventsWithoutPhases.add(event);
			}

		}
		return eventsWithoutPhases;
	}

	/**
	 * A phase value that is empty or the literal anzeigen marks an event as having no phase.
	 */
	private boolean isEventWithoutPhase(Event event) {
		return event.getPhase().equals("") || event.getPhase().equals("anzeigen");
	}

	/**
	 * Places every phaseless event of the named visual group, searching from the current last row;
	 * events without a known history group count as NOT_DEFINED. Each call rescans the whole event
	 * list.
	 */
	private void placeEventsNoPhaseVisualGroup(String visualGroupname, Timeline hole, List<Event> events) {

		List<Event> listEventsNoVisualgroups = getEventsWithoutPhases(events);
		for (Event event : listEventsNoVisualgroups) {

			HistoryGroup historyGroup = HistoryData.getHistoryGroupByName(event.getGroupName());
			String vg = (historyGroup == null ? NOT_DEFINED : historyGroup.getVisualGroupName());
			if (vg.equals(visualGroupname)) {
				placeEventImageVisualGroup(event, hole);
			}
		}
	}

	/**
	 * Places an event in its phase's row or as close to it as possible. Row 0 is treated as
	 * occupied, then rows are tried alternately at larger and smaller index: for phase row 5 the
	 * order is 6, 4, 7, 3, 8, 2, 9, then 10 onward once row 1 ends the smaller side. Running past
	 * the last row appends a new row, which ends the search.
	 */
	private void placeEventOnPhase(TimelineEntity timelineEntity, Timeline timeline, int rownumber) {
		List<TimelineRow> rows = timeline.getAllRows();
		List<TimelineRowIndex> timelineRoxIndices = timeline.getTimelineRoxIndices();

		// Aktuelle Zeile überprüfen
		boolean hasConflict = conflict(rows.get(rownumber), timelineEntity, new ArrayList<TimelineEntity>());
		// The phase's own row is tested against all its entities; the other rows are tested via
		// the row index, only against entities in the event's date range.
		hasConflict = hasConflict || rownumber == 0;
		if (!hasConflict) {

			timelineEntity.setDisplayRow(rownumber);
			timeline.addTimelineObject(timelineEntity, rownumber);

			hasConflict = false;
		} else
			hasConflict = true;

		// alternately check the rows below and above the phase row
		boolean checkPeriod = true;
		int y = 1;
		boolean upperLimit = false;
		boolean lowerlimit = false;
		while (hasConflict && !(upperLimit && lowerlimit)) {

			if (checkPeriod && !lowerlimit) {
				int x = rownumber + y;

				// Only this branch sets lowerlimit, and it also clears hasConflict, so running
				// past the last row is what ends a search that finds no free row.
				if (x >= rows.size()) {
					timelineEntity
							.setDisplayRow(timeline.addTimelineObjectNewRow(timelineEntity));
					hasConflict = false;
					lowerlimit = true;

				} else {

					if (!conflict(timelineRoxIndices.get(x), timelineEntity, new ArrayList<TimelineEntity>())) {
						timeline.addTimelineObject(timelineEntity, x);

						timelineEntity.setDisplayRow(x);
						hasConflict = false;

					}
				}
			} else if (!upperLimit) {

				int x = rownumber - y;

				// Rows below index 2 are not used by this side; reaching them marks it exhausted.
				if (x < 2) {
					upperLimit = true;

				} else {

					if (!conflict(timelineRoxIndices.get(x), timelineEntity, new ArrayList<TimelineEntity>())) {
						timeline.addTimelineObject(timelineEntity, x);

						timelineEntity.setDisplayRow(x);
						hasConflict = false;

					}
				}
			}
			// The distance y grows only after both sides were tried at the current distance.
			checkPeriod = !checkPeriod;
			if (checkPeriod) {
				y++;
			}

			if ((lowerlimit && upperLimit) && timelineEntity.getDisplayRow() < 0) {
				timeline.addTimelineObjectNewRow(timelineEntity);
				timelineEntity.setDisplayRow(rows.size() - 1);
				hasConflict = false;
			}

		}

	}

	/**
	 * Merges a group at the smallest conflict-free start row from a full scan; used for the last
	 * history group of a run.
	 */
	private void addTimelineGroupIntoTimeline(TimelineGroup tfn, Timeline timeline) {

		List<TimelineRow> rows = tfn.getTimelineRows();
		int lowestLine = checkinsertGroupintoAll(rows, timeline);
		insertGroupintoAll(rows, timeline, lowestLine);
	}

	/**
	 * Same merge, but the start row comes from the scan that stops once clashes lie too far below
	 * the first same-visual-group clash.
	 */
	private void addGrouptoAllPerformance(TimelineGroup tfn, Timeline timeline) {

		List<TimelineRow> rows = tfn.getTimelineRows();
		int lowestLine = checkinsertGroupintoAllPerformance(tfn, timeline);

		insertGroupintoAll(rows, timeline, lowestLine);
	}

	/**
	 * Scans start rows from the row count down to 0 and keeps the smallest one without a clash.
	 * Starting at the row count compares no rows, so that start is always free and acts as
	 * fallback: with 6 rows and only starts 6 and 3 free, the group starts at 3.
	 */
	private int checkinsertGroupintoAll(List<TimelineRow> rows, Timeline allRows) {
		int allRowsSize = allRows.getAllRows().size();
		// If object could be tried to put to this level, the lowest can only be
		// at lower timeposition.
		int lowestTimePostitionRow = -1;

		// Start oberste optische Ebene und jeweils nach unten
		int mainRow = allRowsSize;
		for (int i = mainRow; i > -1; i--) {

			boolean hasConflict = conflict(rows, allRows, i, new ArrayList<TimelineEntity>());

			if (!hasConflict) {

				lowestTimePostitionRow = i;

			}
		}

		return lowestTimePostitionRow != -1 ? lowestTimePostitionRow : allRowsSize;

	}

	/**
	 * Decides whether two entities may not share a row; on a clash both are left in
	 * conflictingEvents, first argument first, so callers can look up the other one. An entity
	 * does not clash with itself.
	 */
	private boolean conflict(TimelineEntity tfo, TimelineEntity toCheck, List<TimelineEntity> conflictingEvents) {

		if (tfo.getTitle().contains("Schlacht bei Stalin") && toCheck.getTitle().contains("Charkow (1943)")) {
			System.out.println("stop !");
		}
		if (tfo.equals(toCheck))
			return false;
		TimelineLayout layoutTFO = tfo.getTimelineLayout();
		TimelineLayout layoutTOCHeck = toCheck.getTimelineLayout();

		// Two phases with split layouts clash as soon as their maximum date ranges overlap, before
		// their individual ranges are compared.
		if (areAllPhases(tfo, toCheck) && layoutTFO.isSplitted() && layoutTOCHeck.isSplitted()) {
			if (layoutTFO.getMaxDateRange().overlaps(layoutTOCHeck.getMaxDateRange())) {

				conflictingEvents.add(tfo);
				conflictingEvents.add(toCheck);
				return true;
			}
		}

		// Two events compare a single range type, EVENTSAMEGROUP when they share a history group
		// name and EVENTNORMAL otherwise; all other pairings compare every pair of their remaining
		// range types and skip both event types.
		if (areAllEvents(tfo, toCheck)) {
			if (tfo.getGroupName().equals(toCheck.getGroupName())) {

				if (conflict(tfo, toCheck, tfo.getTimelineLayout().get(VisualDateRangeType.EVENTSAMEGROUP),
						toCheck.getTimelineLayout().get(VisualDateRangeType.EVENTSAMEGROUP), conflictingEvents)) {

					return true;
				}
			} else {
				if (conflict(tfo, toCheck, tfo.getTimelineLayout().get(VisualDateRangeType.EVENTNORMAL),
						toCheck.getTimelineLayout().get(VisualDateRangeType.EVENTNORMAL), conflictingEvents)) {
					return true;
				}
			}
		} else {

			for (VisualDateRange vCurrent : layoutTFO.getVisualDateRangesAsList()) {
				if (vCurrent.getVisualDateRangeType() == VisualDateRangeType.EVENTNORMAL
						|| vCurrent.getVisualDateRangeType() == VisualDateRangeType.EVENTSAMEGROUP)
					continue;

				for (VisualDateRange vToCheck : layoutTOCHeck.getVisualDateRangesAsList()) {
					if (vToCheck.getVisualDateRangeType() == VisualDateRangeType.EVENTNORMAL
							|| vToCheck.getVisualDateRangeType() == VisualDateRangeType.EVENTSAMEGROUP) {
						continue;
					}

					if (conflict(tfo, toCheck, vCurrent, vToCheck, conflictingEvents)) {
						return true;
					}

				}
			}
		}
		return false;
	}

	/**
	 * Two ranges clash when their text ranges overlap or their body ranges overlap; the list is
	 * cleared first so it only holds the latest clashing pair.
	 */
	private boolean conflict(TimelineEntity tfo, TimelineEntity toCheck, VisualDateRange vdrCurrent,
			VisualDateRange vdrToCheck, List<TimelineEntity> conflictingEvents) {
		conflictingEvents.clear();

		if (areAllPhases(tfo, toCheck)) {
			return conflict((Phase) tfo, (Phase) toCheck, vdrCurrent, vdrToCheck, conflictingEvents);
		} else {

			if (vdrCurrent.getText().overlaps(vdrToCheck.getText())
					|| vdrCurrent.getBody().overlaps(vdrToCheck.getBody())) {

				conflictingEvents.add(tfo);
				conflictingEvents.add(toCheck);
				return true;
			}
		}
		return false;
	}

	private boolean areAllPhases(TimelineEntity... phases) {
		for (TimelineEntity phase : phases) {
			if (!(phase.getHistoryEntityType() == HistoryEntityType.PHASE)) {
				return false;
			}
		}
		return true;
	}

	private boolean areAllEvents(TimelineEntity... events) {
		for (TimelineEntity event : events) {
			if (!(event.getHistoryEntityType() == HistoryEntityType.EVENT)) {
				return false;
			}
		}
		return true;
	}

	private boolean conflict(Phase phase, Phase phase2, VisualDateRange layoutTFO, VisualDateRange layoutTOCHeck,
			List<TimelineEntity> conflictingEvents) {
		HistoryDateRange bodyTFO = layoutTFO.getBody();
		HistoryDateRange bodyToCheck = layoutTOCHeck.getBody();
		HistoryDateRange textTFO = layoutTFO.getText();
		HistoryDateRange textToCheck = layoutTOCHeck.getText();
		if (!(bodyTFO.overlaps(bodyToCheck) || textTFO.overlaps(textToCheck))) {

			conflictingEvents.clear();

			return false;
		} else {
			conflictingEvents.add(phase);
			conflictingEvents.add(phase2);
			return true;
		}

	}

	/**
	 * Searching from the last row means only rows of smaller index, excluding row 0 and the last
	 * row itself, or a new row can be chosen.
	 */
	private void placeEventImageVisualGroup(Event event, Timeline hole) {

		placeEventImageVisualGroup(event, hole, hole.getAllRows().size() - 1);

	}

	/**
	 * places the events of all phases of the given group into the timeline
	 */
	private void placeEventsForPhasesInGroup(String previousGroupName, List<Phase> phases, List<Event> events,
			Timeline holeTimeline) {

		// Every phase of the named group gets its related events, picked by HistoryDataService,
		// placed around it; an empty name matches only phases with an empty group name.
		for (Phase phase : phases) {
			if (phase.getGroupName().equals(previousGroupName)) {

				List<TimelineEntity> phaseEvents = HistoryDataService.getPhaseEvents(phase, phases, events);

				placePhaseEvents(phase, phaseEvents, holeTimeline);

			}
		}

	}

	/**
	 * Stacks an entity into a sub-group's own rows. Ascending scans rows from last to first and
	 * descending from first to last, each free row overwriting the choice, so ascending takes the
	 * free row with the smallest index and descending the largest: with free rows 1 and 2,
	 * ascending picks 1 and descending 2. Without a free row a new row is appended or put in
	 * front.
	 */
	private void addObjecttoGroup(TimelineGroup timelineGroup, TimelineEntity timelineObject, boolean ascending) {
		List<TimelineRow> trs = timelineGroup.getTimelineRows();

		boolean conflict;
		int displayRow = -1;
		if (ascending) {
			int trsSize = trs.size();

			for (int i = trsSize; i > 0; i--) {
				int row = i - 1;
				conflict = conflict(trs.get(row), timelineObject);
				if (!conflict) {
					displayRow = row;

				}

			}
		} else {
			int trsSize = trs.size();
			for (int i = 0; i < trsSize; i++) {

				conflict = conflict(trs.get(i), timelineObject);
				if (!conflict) {
					displayRow = i;
				}

			}
		}
		if (displayRow == -1) {
			TimelineRow timelineRow = new TimelineRow();
			timelineRow.add(timelineObject);

			if (ascending)
				trs.add(timelineRow);
			else
				trs.add(0, timelineRow);
		} else {
			trs.get(displayRow).add(timelineObject);

		}

		// The sub-group's date range widens to cover the entity's maximum visible range, which
		// getMatchingTimelineGroup tests for later phases.
		setTimelineGroupBounds(timelineObject, timelineGroup);

	}

	private void setTimelineGroupBounds(TimelineEntity timelineObject, TimelineGroup timelineGroup) {
		HistoryDateRange maxRange = getVisibleMaxDateRange(timelineObject);
		HistoryDate dateFromTimelineGroup = timelineGroup.getHistoryDateRange().getDateFrom();
		HistoryDate dateToTimelineGroup = timelineGroup.getHistoryDateRange().getDateTo();
		if (maxRange.getDateFrom().isLessEqualThen(dateFromTimelineGroup)) {
			timelineGroup.getHistoryDateRange().setDateFrom(maxRange.getDateFrom());
		}
		if (maxRange.getDateTo().isGreaterThen(dateToTimelineGroup)) {
			timelineGroup.getHistoryDateRange().setDateTo(maxRange.getDateTo());
		}
	}

	private HistoryDateRange getVisibleMaxDateRange(TimelineEntity timelineObject) {

		return timelineObject.getTimelineLayout().getMaxDateRange();
	}

	private boolean conflict(TimelineRow row, TimelineEntity toCheck) {
		return conflict(row, toCheck, new ArrayList<TimelineEntity>());
	}

	/**
	 * Stops at the first row member that clashes, leaving that pair in conflictingEvents.
	 */
	private boolean conflict(TimelineRow row, TimelineEntity toCheck, List<TimelineEntity> conflictingEvents) {
		boolean hasConflict = false;
		int i = 0;

		while (i < row.size() && !hasConflict) {

			if (conflict(row.get(i), toCheck, conflictingEvents)) {
				hasConflict = true;
			}

			i++;
		}
		return hasConflict;
	}

	private boolean conflict(TimelineRowIndex rowIndex, TimelineEntity toCheck,
			List<TimelineEntity> conflictingEvents) {
		// only timeline objects in the date range of toCheck are compared
		List<TimelineEntity> events = rowIndex.getTimelineObjectsInDaterange(toCheck);
		boolean hasConflict = false;
		int i = 0;

		while (i < events.size() && !hasConflict) {

			if (conflict(events.get(i), toCheck, conflictingEvents)) {
				hasConflict = true;
			}

			i++;
		}
		return hasConflict;
	}

	/**
	 * Compares one group row with one timeline row: each group entity is checked against the
	 * timeline entities in its date range, and the first clash ends both loops.
	 */
	private boolean conflict(TimelineRow tro, TimelineRowIndex allData, List<TimelineEntity> conflictingEvents) {
		boolean hasConflict = false;
		int i = 0;

		while (i < tro.size() && !hasConflict) {

			TimelineEntity toCheck = tro.get(i);
			// get timeline objects which have daterange in range of toCheck
			List<TimelineEntity> events = allData.getTimelineObjectsInDaterange(toCheck);

			int j = 0;
			while (j < events.size() && !hasConflict) {

				if (conflict(toCheck, events.get(j), conflictingEvents)) {
					hasConflict = true;

				}

				j++;

			}

			i++;

		}
		return hasConflict;
	}

	// Alle Ergebniselemente zurücksetzen
	private void resetEventsPhases(List<Event> events, List<Phase> phases) {

		for (int i = 0; i < events.size(); i++) {
			Event event = events.get(i);
			// Marking every entity as not placed lets validateTimelineArrangement spot phases that
			// received no row.
			event.setDisplayRow(INDEX_NOT_MOVED);
		}

		for (int i = 0; i < phases.size(); i++) {
			Phase phase = phases.get(i);
			phase.setDisplayRow(INDEX_NOT_MOVED);
		}

	}

	private void sendProgressMessage(Handler handler, int percent) {

		if (handler != null) {
			Message message = new Message();
			Bundle data = new Bundle();
			// The status text is the percentage followed by a space and a percent sign, for
			// example 57 %.
			data.putString("status", String.valueOf(percent + " %"));
			message.setData(data);

			handler.sendMessage(message);
		}

	}

	/**
	 * Tries to lift every entity of every group toward row 0. After each group, progress is
	 * currentpercent plus the share of groups done before it: with 4 groups in the 50 to 65 range,
	 * the third group (index 2) reports 50 + 0.5 * 15 = 57.5, sent as 57.
	 */
	private void compactGroups(Handler handler, List<EventPhaseRelation> eventsWithPhases, float currentpercent,
			float maxPercent) {

		int currentGroup = 0;

		List<TimelineGroup> list = holeTimeline.getTimelineGroups();
		for (TimelineGroup timelineGroup : list) {

			List<TimelineRow> rows = timelineGroup.getTimelineRows();

			for (TimelineRow tr : rows) {

				List<TimelineEntity> timelineEntities = tr.getTimelineEntities();

				for (TimelineEntity timelineEntity : timelineEntities) {

					if (timelineEntity instanceof Phase) {
						tryMovePhase(timelineEntity, eventsWithPhases);

					} else if (timelineEntity instanceof Event) {
						tryMoveEvent(timelineEntity);
					}

				}
			}

			float t1 = (float) (currentGroup) / list.size();
			float fpercent = (maxPercent - currentpercent);
			int acutallySprocessed = (int) ((t1 * fpercent) + currentpercent);
			sendProgressMessage(handler, acutallySprocessed);

			currentGroup++;
		}

	}

	/**
	 * Moves a phase up together with the events shown on it. Those events are taken out of the
	 * timeline first so they do not block the phase or the trial placements. Rows of smaller index
	 * are scanned toward 0 until a clash with an entity of lower visual group order; a free row is
	 * accepted only if all events fit around it, and the last accepted row, nearest 0, is the
	 * target.
	 */
	private void tryMovePhase(TimelineEntity phase, List<EventPhaseRelation> eventsWithPhases) {

		boolean continueCheck = true;
		int currentRowNumber = phase.getDisplayRow();

		List<TimelineEntity> phaseEvents = getAllEventsAttachedToPhase(eventsWithPhases, (Phase) phase);
		holeTimeline.removeAll(phaseEvents);

		Map<TimelineEntity, Integer> eventsMap = null;

		int targetRow = -1;
		for (int currentIndex = currentRowNumber - 1; currentIndex >= 0
				&& continueCheck; currentIndex--) {

			List<TimelineEntity> conflictingEvents = new ArrayList<TimelineEntity>();

			boolean hasConflict = conflict(holeTimeline.getTimelineRow(currentIndex), phase, conflictingEvents);

			if (hasConflict && isOtherVisualGroupOrderLower(phase, conflictingEvents)) {

				continueCheck = false;
			} else if (!hasConflict) {

				if (!phaseEvents.isEmpty()) {
					eventsMap = tryMoveEventsWithNewRows(phaseEvents, currentIndex);
					if (eventsMap == null) {
						continue;
					}
				}

				targetRow = currentIndex;
			}
		}

		// With an event map the events go to the rows found during the trial before the phase
		// moves; without an accepted row the removed events are placed again around the phase's
		// unchanged row.
		if (targetRow != INDEX_NOT_MOVED) {
			if (eventsMap != null) {
				moveTimelineObjects(phase, targetRow, eventsMap);
			} else {
				moveTimelineObject(phase, targetRow);
			}
		} else {
			placePhaseEvents(phase, phaseEvents, holeTimeline);
		}

	}

	/**
	 * Scans rows of smaller index toward 0, moving the event into each free row on the way, so it
	 * ends in the free row nearest 0 reached before a clash with an entity of lower visual group
	 * order stops the scan.
	 */
	private void tryMoveEvent(TimelineEntity timelineEntity) {

		boolean continueCheck = true;
		int currentRowNumber = timelineEntity.getDisplayRow();

		if (timelineEntity.getTitle().startsWith("Agathokles (Baktrien)")) {
			System.out.println("stop !");
		}
		for (int currentIndex = currentRowNumber - 1; currentIndex >= 0
				&& continueCheck; currentIndex--) {

			List<TimelineEntity> conflictingEvents = new ArrayList<TimelineEntity>();
			TimelineRow timelineRow = holeTimeline.getTimelineRow(currentIndex);
			boolean hasConflict = conflict(timelineRow, timelineEntity, conflictingEvents);

			if (hasConflict && isOtherVisualGroupOrderLower(timelineEntity, conflictingEvents)) {
				continueCheck = false;
			} else if (!hasConflict) {

				moveTimelineObject(timelineEntity, currentIndex);

			}
		}

	}

	/**
	 * True only when both history groups are known and the other entity's visual group order is
	 * strictly smaller.
	 */
	private boolean isOtherVisualGroupOrderLower(TimelineEntity timelineEntity,
			List<TimelineEntity> conflictingEvents) {
		TimelineEntity otherTimelineObject = getOtherTimelineObject(timelineEntity, conflictingEvents);
		HistoryGroup currentHistoryGroup = HistoryData.getHistoryGroupByName(timelineEntity.getGroupName());
		HistoryGroup otherHistoryGroup = HistoryData.getHistoryGroupByName(otherTimelineObject.getGroupName());
		return currentHistoryGroup != null && otherHistoryGroup != null
				&& otherHistoryGroup.getVisualGroupOrder() < currentHistoryGroup.getVisualGroupOrder();
	}

	/**
	 * Decides whether a clash stops the upward scan of a phaseless event. The other entity must
	 * have a lower visual group order; then a different main visual group stops the scan, while
	 * within the same main group the orders must differ by more than tolerance: with tolerance 1,
	 * orders 5 and 3 stop it but 5 and 4 do not.
	 */
	private boolean isOtherTimelineObjectInOtherMainGroup(TimelineEntity timelineEntity,
			List<TimelineEntity> conflictingEvents, int tolerance) {
		boolean otherVisualGroupOrderLower = isOtherVisualGroupOrderLower(timelineEntity, conflictingEvents);
		if (otherVisualGroupOrderLower) {
			TimelineEntity otherTimelineObject = getOtherTimelineObject(timelineEntity, conflictingEvents);
			HistoryGroup currentHistoryGroup = HistoryData.getHistoryGroupByName(timelineEntity.getGroupName());
			HistoryGroup otherHistoryGroup = HistoryData.getHistoryGroupByName(otherTimelineObject.getGroupName());

			if (!currentHistoryGroup.getMainVisualGroupName().equals(otherHistoryGroup.getMainVisualGroupName())) {

				return true;
			} else {
				return Math.abs(
						currentHistoryGroup.getVisualGroupOrder() - otherHistoryGroup.getVisualGroupOrder()) > tolerance;
			}
		}

		return false;

	}

	/**
	 * conflictingEvents must hold the clashing pair; the member that is not the given entity is
	 * returned.
	 */
	private TimelineEntity getOtherTimelineObject(TimelineEntity timelineEntity,
			List<TimelineEntity> conflictingEvents) {
		TimelineEntity otherTimelineObject = conflictingEvents.get(0);
		if (timelineEntity.equals(otherTimelineObject)) {
			otherTimelineObject = conflictingEvents.get(1);
		}
		return otherTimelineObject;
	}

	/**
	 * Rows of smaller index than the origin are scanned toward row 1 and the free row nearest 1 is
	 * kept, unless a clash with a different visual group stops the scan; only if none is free are
	 * larger rows tried, taking the first free one. With origin 5, if 3 and 1 are free but 2
	 * clashes with another visual group, 3 is chosen. The origin row itself is not tested.
	 */
	private void placeEventImageVisualGroup(TimelineEntity toInsert, Timeline timeline, int originDisplayRow) {

		List<TimelineRowIndex> allRowIndex = timeline.getTimelineRoxIndices();
		int size = timeline.getAllRows().size();
		List<TimelineEntity> conflictingEvents = new ArrayList<TimelineEntity>();
		boolean lower = true;
		boolean upper = true;
		int foundRowIndex = -1;

		// Check lower levels (done first for not having to much white gaps
		for (int i = originDisplayRow - 1; i > 0 && upper; i--) {

			boolean hasConflict = conflict(allRowIndex.get(i), toInsert, conflictingEvents);
			if (!hasConflict) {
				foundRowIndex = i;

			} else if (isDifferentVisualGroup(conflictingEvents)) {

				upper = false;

			}
		}

		// If nothing was found, search upper levels
		if (foundRowIndex == INDEX_NOT_MOVED && size > originDisplayRow) {
			for (int i = originDisplayRow + 1; i < size && lower; i++) {

				boolean hasConflict = conflict(allRowIndex.get(i), toInsert, conflictingEvents);
				if (!hasConflict) {
					foundRowIndex = i;
					lower = false;

				}
			}
		}

		if (foundRowIndex == INDEX_NOT_MOVED) {
			int tempRow = timeline.addTimelineObjectNewRow(toInsert);
			toInsert.setDisplayRow(tempRow);
		} else {

			toInsert.setDisplayRow(foundRowIndex);
			timeline.addTimelineObject(toInsert, foundRowIndex);
		}

	}

	private boolean isDifferentHistoryGroup(List<TimelineEntity> list) {
		return !list.get(0).getGroupName().equals(list.get(1).getGroupName());
	}

	/**
	 * Keeps membership and display row in step: the entity leaves the row holding it, joins the
	 * target row and records that index, which checkEventsConsistency relies on.
	 */
	private void moveTimelineObject(TimelineEntity timelineEntity, int rownumber) {
		holeTimeline.remove(timelineEntity);
		holeTimeline.addTimelineObject(timelineEntity, rownumber);
		timelineEntity.setDisplayRow(rownumber);
	}

	/**
	 * Candidates are phaseless events plus events dated outside their related phase. For each,
	 * free rows from its own row down to 0 are collected; the scan stops early only at a clash
	 * that isOtherTimelineObjectInOtherMainGroup accepts, and never for events in NOT_DEFINED or
	 * without a history group.
	 */
	private void compactEventsWithoutPhases(List<Event> events, List<EventPhaseRelation> eventsWithPhases,
			int imagesTolerance) {

		List<Event> eventsWithoutPhases = getEventsWithoutPhases(events);

		eventsWithoutPhases.addAll(getEventsFromPhasesButNotAttached(eventsWithPhases));

		for (Event event : eventsWithoutPhases) {
			List<Integer> possibleRows = new ArrayList<Integer>();
			boolean continueCheck = true;
			// Collect the rows from the current one upwards where the event
			// fits, stop at objects of another main visual group
			HistoryGroup historyGroup = HistoryData.getHistoryGroupByName(event.getGroupName());
			for (int currentrow = event.getDisplayRow(); continueCheck; currentrow--) {

				TimelineRow rowToInsert = holeTimeline.getTimelineRow(currentrow);
				List<TimelineEntity> conflictingEvents = new ArrayList<TimelineEntity>();
				boolean hasConflict = conflict(rowToInsert, event, conflictingEvents);

				if (!hasConflict) {
					possibleRows.add(currentrow);
				} else if (historyGroup != null && !NOT_DEFINED.equals(historyGroup.getVisualGroupName())
						&& isOtherTimelineObjectInOtherMainGroup(event, conflictingEvents, imagesTolerance)) {

					continueCheck = false;

				}
				if (currentrow <= 0)
					continueCheck = false;

			}

			if (event.getTitle().startsWith("Actes de")) {
				System.out.println("stop !");
			}
			// Reversing puts the row nearest 0 first; the event moves to the first candidate with
			// fewer than two nearby event images, and if every candidate is crowded it stays where
			// it is.
			if (!possibleRows.isEmpty()) {
				Collections.reverse(possibleRows);
				for (Integer row : possibleRows) {

					int near = imagesNear(row, event.getEventDate());

					if (near < 2) {

						moveTimelineObject(event, row);
						break;
					}

				}
			}
		}

	}

	/**
	 * Moves a history group by way within its visual group, or into the neighbouring visual group
	 * when it is already first and way is negative or already last and way is positive. For
	 * example display order 0 with way -1 goes to changeVisualGroupOrder, which appends it to the
	 * visual group one order lower.
	 */
	public static List<HistoryGroup> changeOrder(String groupname, int way, Context context) {

		if (groupname == null) {
			Toast.makeText(context, "HistoryGroup not found ! ", displayTime).show();
			return Collections.emptyList();
		}

		HistoryGroup currentGroup = HistoryData.getHistoryGroupByName(groupname);
		int maxSortorderInActualVisualGroup = HistoryData
				.getMaxHistoryGroupOrder(currentGroup.getVisualGroupName());

		if ((currentGroup.getDisplayOrder() == 0 && way < 0)
				|| (currentGroup.getDisplayOrder() == maxSortorderInActualVisualGroup && way > 0)

		) {
			return changeVisualGroupOrder(groupname, way, context);
		} else {
			return changeHistoryGroupOrder(groupname, way, context);
		}
	}

	/**
	 * Checks that every given event can sit near newRowIndex. Each event that finds a row gets a
	 * temporary copy placed there, so events checked later clash with it instead of claiming the
	 * same spot; all copies are removed before returning. Returns each original event with its
	 * row, or null as soon as one event finds none.
	 */
	private Map<TimelineEntity, Integer> tryMoveEventsWithNewRows(List<TimelineEntity> phaseevents, int newRowIndex) {

		List<TimelineEntity> events = phaseevents;
		List<TimelineEntity> temporaryEvents = new ArrayList<TimelineEntity>();

		Map<TimelineEntity, Integer> eventRowsMap = new HashMap<TimelineEntity, Integer>();

		for (TimelineEntity event : events) {

			int possibleRow = checkSpaceForEventFromPhase(event, events, newRowIndex);

			if (possibleRow == -1) {

				for (TimelineEntity e : temporaryEvents) {

					holeTimeline.remove(e);

				}

				return null;

			} else {
				Event eventCopy = new Event();
				eventCopy.copy((Event) event);

				eventCopy.setTitle("TEMP_" + eventCopy.getTitle());
				eventCopy.setDisplayRow(possibleRow);
				holeTimeline.addTimelineObject(eventCopy, possibleRow);
				eventRowsMap.put(event, possibleRow);
				temporaryEvents.add(eventCopy);

			}
		}

		for (TimelineEntity e : temporaryEvents) {

			holeTimeline.remove(e);

		}

		return eventRowsMap;

	}

	private void moveTimelineObjects(TimelineEntity event, int eventRowIndex,
			Map<TimelineEntity, Integer> oldEventsConflicting) {
		for (Map.Entry<TimelineEntity, Integer> entry : oldEventsConflicting.entrySet()) {

			moveTimelineObject(entry.getKey(), entry.getValue());
		}

		moveTimelineObject(event, eventRowIndex);
	}

	/**
	 * Tries rows alternately one smaller and one larger than startindex at growing distance,
	 * startindex itself excluded: from 4 it tries 3, 5, 2, 6 and so on. The first free row is
	 * returned; a clash with something outside phaseEvents ends the search after the current
	 * distance, as does running off both ends, giving -1.
	 */
	private int checkSpaceForEventFromPhase(TimelineEntity event, List<TimelineEntity> phaseEvents, int startindex) {

		int currentIndex = startindex;
		List<TimelineEntity> conflictingEvents = new ArrayList<TimelineEntity>();
		boolean continueSearching = true;
		int offset = 1;
		while (continueSearching) {

			int possibleIndexUp = currentIndex + offset;
			int possibleIndexDown = currentIndex - offset;

			boolean reachedTop = false;
			if (possibleIndexUp >= holeTimeline.getAllRows().size()) {
				reachedTop = true;
			}

			boolean reachedBottom = false;
			if (possibleIndexDown < 0) {
				reachedBottom = true;
			}

			if (!reachedBottom) {
				conflictingEvents.clear();
				if (possibleIndexDown >= 0) {

					TimelineRow timelineRow = holeTimeline.getTimelineRow(possibleIndexDown);

					boolean result = conflict(timelineRow, event, conflictingEvents);
					if (!result) {
						return possibleIndexDown;

					} else {
						if (!phaseEvents.contains(getOtherTimelineObject(event, conflictingEvents))) {
							continueSearching = false;
						}
					}
				}
			}

			if (!reachedTop) {
				conflictingEvents.clear();

				if (possibleIndexUp < holeTimeline.getAllRows().size()) {
					TimelineRow rowToInsert = holeTimeline.getTimelineRow(possibleIndexUp);

					boolean result = conflict(rowToInsert, event, conflictingEvents);
					if (!result) {
						return possibleIndexUp;

					} else {
						if (!phaseEvents.contains(getOtherTimelineObject(event, conflictingEvents))) {
							continueSearching = false;
						}
					}
				}
			}

			if (reachedBottom && reachedTop)
				continueSearching = false;

			offset++;
		}

		return -1;
	}

	/**
	 * Events related to this phase and dated within its range; these move together with the phase
	 * in tryMovePhase.
	 */
	private List<TimelineEntity> getAllEventsAttachedToPhase(List<EventPhaseRelation> eventsWithPhases, Phase phase) {
		List<TimelineEntity> attachedEvents = new ArrayList<TimelineEntity>();
		for (EventPhaseRelation eventPhaseRelation : eventsWithPhases) {
			Phase phaseToCheck = eventPhaseRelation.getPhase();
			Event event = eventPhaseRelation.getEvent();
			if (phaseToCheck.equals(phase) && isEventPlacedOnPhase(event, phaseToCheck)) {
				attachedEvents.add(event);
			}
		}
		return attachedEvents;
	}

	/**
	 * The complement: related events dated outside their phase, which compaction handles like
	 * phaseless events.
	 */
	private List<Event> getEventsFromPhasesButNotAttached(List<EventPhaseRelation> eventsWithPhases) {
		List<Event> eventsFromPhases = new ArrayList<Event>();
		for (EventPhaseRelation eventPhaseRelation : eventsWithPhases) {
			Phase phaseToCheck = eventPhaseRelation.getPhase();
			Event event = eventPhaseRelation.getEvent();
			if (!isEventPlacedOnPhase(event, phaseToCheck)) {
				eventsFromPhases.add(event);
			}
		}
		return eventsFromPhases;
	}

	/**
	 * Swaps display orders with the group found at the target order in the same visual group
	 * order: display order 2 with way 1 gives this group 3 and the group at 3 gets 2. Without a
	 * group there, a target from 0 to the maximum is taken directly and anything else is refused.
	 * Returns the changed groups, empty on refusal.
	 */
	public static List<HistoryGroup> changeHistoryGroupOrder(String groupname, int way, Context context) {

		HistoryGroup currentGroup = HistoryData.getHistoryGroupByName(groupname);
		if (currentGroup == null) {
			Toast.makeText(context, "no historygroup found for " + groupname, displayTime).show();
			return Collections.emptyList();
		}

		int newSortorder = (way + currentGroup.getDisplayOrder());

		HistoryGroup newGroup = HistoryData.getHistoryGroupOrder(newSortorder, currentGroup.getVisualGroupOrder());
		if (newGroup == null) {
			if (HistoryData
					.getMaxHistoryGroupOrder(currentGroup.getVisualGroupName()) < newSortorder
					|| newSortorder < 0) {
				Toast.makeText(context,
						"move historygroup not possible " + currentGroup.getHistoryGroupName() + " order :  "
								+ currentGroup.getDisplayOrder(),
						displayTime).show();
				return Collections.emptyList();
			}

			currentGroup.setDisplayOrder(newSortorder);
			Toast.makeText(context,
					"moved group " + currentGroup.getHistoryGroupName() + " to " + currentGroup.getDisplayOrder()
							+ " (" + currentGroup.getVisualGroupName() + ")",
					displayTime).show();
			return Arrays.asList(currentGroup);
		}

		try {
			currentGroup.setDisplayOrder(newSortorder);
			newGroup.setDisplayOrder(newGroup.getDisplayOrder() - way);
			int newOrder = (currentGroup.getDisplayOrder() - way);
			Toast.makeText(context,
					"moved group " + currentGroup.getHistoryGroupName() + " from " + newOrder + " to "
							+ currentGroup.getDisplayOrder() + " (" + currentGroup.getVisualGroupName() + ")",
					displayTime).show();
			return Arrays.asList(currentGroup, newGroup);
		} catch (Exception e) {
			Toast.makeText(context,
					"move historygroup not possible " +

							currentGroup.getHistoryGroupName() + " order :  " + currentGroup.getDisplayOrder(),
					displayTime).show();
			return Collections.emptyList();
		}
	}

	/**
	 * Every related event is lifted out and placed again beside its phase's current row, which
	 * group compaction may have changed; events dated outside their phase also go through the
	 * on-phase search here.
	 */
	private void compactEventsWithPhases(List<EventPhaseRelation> eventsWithPhases) {
		for (EventPhaseRelation eventPhaseRelation : eventsWithPhases) {
			Event event = eventPhaseRelation.getEvent();
			int phaseRow = eventPhaseRelation.getPhase().getDisplayRow();
			holeTimeline.remove(event);
			placeEventOnPhase(event, holeTimeline, phaseRow);
		}
	}

	/**
	 * Walks the timeline row by row and fails on the first event whose display row differs from
	 * the index of the row holding it; phases are not checked.
	 */
	public boolean checkEventsConsistency() {

		int count = 0;
		for (int i = 0; i < holeTimeline.getAllRows().size(); i++) {
			TimelineRow timelineRow = holeTimeline.getTimelineRow(i);
			List<TimelineEntity> events = timelineRow.getTimelineEntities();
			for (TimelineEntity tfo : events) {
				if (tfo instanceof Event) {
					Event event = (Event) tfo;
					if (event.getDisplayRow() != count) {
						Log.v("ConsistencyFehler", "Fehler !");
						return false;
					}
				}
			}
			count++;
		}
		return true;
	}

	/**
	 * Counts event images crowding a spot: events in the row itself within 1.2 icon sizes of the
	 * date's x, plus events in the neighbouring rows within 0.8. With icon size 40 the ranges are
	 * 48 and 32, so one event 20 off in the row and one 30 off in the row above give 2, too many
	 * for compaction. An event already in the tested row counts itself.
	 */
	private int imagesNear(int row, HistoryDate eventDate) {
		float iconSize = Layouts.getDefaultEventSize();

		float visualGroupRange = iconSize * 0.8f;
		float groupRange = iconSize * 1.2f;

		int x = timelinePositionHelper.getX(eventDate);

		int nearImages = 0;

		nearImages += checkImagesNear(groupRange, holeTimeline.getTimelineRow(row), x);

		// check upper levels
		if (row > 0) {
			nearImages += checkImagesNear(visualGroupRange, holeTimeline.getTimelineRow(row - 1), x);
		}

		// lower
		if (row + 1 < holeTimeline.getAllRows().size()) {
			nearImages += checkImagesNear(visualGroupRange, holeTimeline.getTimelineRow(row + 1), x);
		}

		return nearImages;
	}

	/**
	 * Distance is the difference of x positions from the position helper and must be strictly
	 * below layoutSize; phases are ignored.
	 */
	private int checkImagesNear(float layoutSize, TimelineRow timelineRow, int x) {
		int value = 0;
		List<TimelineEntity> list = timelineRow.getTimelineEntities();
		for (TimelineEntity timelineEntity : list) {
			if (timelineEntity instanceof Event) {
				Event event = (Event) timelineEntity;
				int px = timelinePositionHelper.getX(event.getEventDate());
				if (Math.abs(px - x) < layoutSize)
					value++;
			}
		}

		return value;
	}

	/**
	 * The pending list is cleared because the caller has already merged its sub-groups; the first
	 * sub-group of a history group carries the bare group name.
	 */
	private String addNewGroup(List<TimelineGroup> timelineGroups, boolean ascending, Phase phase) {
		timelineGroups.clear();
		TimelineGroup timelineGroup = new TimelineGroup();
		String currentGroupName = phase.getGroupName();
		timelineGroup.setGroupname(currentGroupName);
		addObjecttoGroup(timelineGroup, phase, ascending);
		timelineGroups.add(timelineGroup);
		return currentGroupName;
	}

	private TimelineGroup getMatchingTimelineGroup(List<TimelineGroup> timelineGroups, Phase phase) {
		/**
		 * daterange of phase in range of timeline group and overlapping factor
		 * sufficient then add
		 */

		for (int i = 0; i < timelineGroups.size(); i++) {
			TimelineGroup timelineGroup = timelineGroups.get(i);

			HistoryDateRange dateRange2 = phase.getDateRange();
			HistoryDateRange dateRange = timelineGroup.getHistoryDateRange();

			// The first sub-group in list order that overlaps the phase with an overlappingFactor
			// above OVERLAPPING_FACTOR is returned; null makes the caller open a new sub-group.
			if (!(dateRange2.overlaps(dateRange) && dateRange.overlappingFactor(dateRange2) > OVERLAPPING_FACTOR)) {

				continue;
			} else
				return timelineGroup;
		}
		return null;

	}

	/**
	 * adds the rows of a group to the timeline starting at startIndex, rows
	 * beyond the end of the timeline are appended as new rows
	 */
	private void insertGroupintoAll(List<TimelineRow> rows, Timeline allRows, int startIndex) {

		int size = allRows.getAllRows().size();
		int rowssize = rows.size();
		int j = 0;
		// Group row j lands in timeline row startIndex + j while such a row exists: 2 group rows
		// starting at row 5 of a 6-row timeline fill row 5 and append one new row.
		for (; startIndex < size && j < rowssize; j++, startIndex++) {

			TimelineRow actualrowSecond = rows.get(j);

			for (int colIndex = 0; colIndex < actualrowSecond.size(); colIndex++) {

				allRows.addTimelineObject(actualrowSecond.get(colIndex), startIndex);

			}
			setDisplayRowForRow(actualrowSecond, startIndex);

		}

		for (; j < rowssize; j++) {

			TimelineRow newRow = rows.get(j);

			List<TimelineEntity> listTemp = new ArrayList<TimelineEntity>();

			for (int t = 0; t < newRow.size(); t++) {
				listTemp.add(newRow.get(t));
			}
			allRows.addTimelineObjectNewRow(listTemp);
			// The appended row is the last one, so its index is the row count minus one.
			setDisplayRowForRow(newRow, allRows.getAllRows().size() - 1);

		}

	}

	private void setDisplayRowForRow(TimelineRow actualrowSecond, int index) {
		List<TimelineEntity> timelineEntities = actualrowSecond.getTimelineEntities();

		for (TimelineEntity timelineEntity : timelineEntities) {
			timelineEntity.setDisplayRow(index);

		}
	}

	/**
	 * Tests whether a group fits with its first row at startIndex: group rows are compared
	 * pairwise with the following timeline rows, rows past the timeline's end are not checked
	 * since they become new rows, and the first clash ends the test.
	 */
	private boolean conflict(List<TimelineRow> trs, Timeline allRows, int startIndex, List<TimelineEntity> conflictingEvents) {

		int size = allRows.getAllRows().size();
		int rowssize = trs.size();
		int j = 0;
		// Number of row where first group row should be added
		int mainRow = startIndex;
		boolean hasConflict = false;

		List<TimelineRowIndex> timelineRoxIndices = allRows.getTimelineRoxIndices();

		for (mainRow = startIndex; mainRow < size && !hasConflict && j < rowssize; j++, mainRow++) {

			hasConflict = conflict(trs.get(j), timelineRoxIndices.get(mainRow), conflictingEvents);

		}

		return hasConflict;
	}

	/**
	 * Scans start rows from the row count down toward 0 keeping the smallest free start, but stops
	 * once a clash lies more than MIX_VISUALGROUPS_TOLERANCE rows below the first
	 * same-visual-group clash. A first such clash at 40 lets the scan run until a clash at 19
	 * (distance 21) ends it, so free starts below 19 are not considered.
	 */
	private int checkinsertGroupintoAllPerformance(TimelineGroup tfn, Timeline allRows) {
		int allRowsSize = allRows.getAllRows().size();
		// If object could be tried to put to this level, the lowest can
		// only be
		// at lower timeposition.
		int lowestTimePostitionRow = -1;
		int firstFoundRow = -1;

		// Start oberste optische Ebene und jeweils nach unten
		int mainRow = allRowsSize;
		boolean hasConflict;
		boolean lower = true;
		for (int i = mainRow; i > -1 && lower; i--) {

			List<TimelineEntity> conflictingEvents = new ArrayList<TimelineEntity>();
			hasConflict = conflict(tfn.getTimelineRows(), allRows, i, conflictingEvents);

			if (hasConflict) {

				if (!isDifferentVisualGroup(conflictingEvents) && firstFoundRow == -1) {
					firstFoundRow = i;
				}

				if (firstFoundRow != -1) {

					int diff = firstFoundRow - i;
					if (diff > MIX_VISUALGROUPS_TOLERANCE) {
						lower = false;
					}

				}
			} else {

				lowestTimePostitionRow = i;

			}
		}

		return lowestTimePostitionRow != -1 ? lowestTimePostitionRow : allRowsSize;

	}

	/**
	 * Compares the visual groups of the first two entries of a clash list; two entities without a
	 * history group count as the same visual group, one missing as different.
	 */
	private boolean isDifferentVisualGroup(List<TimelineEntity> conflictingEvents) {
		if (conflictingEvents.size() == 0) {
			System.out.println("stop !");
		}
		String csecondTfo = conflictingEvents.get(0).getGroupName();
		String firstTfo = conflictingEvents.get(1).getGroupName();

		HistoryGroup h1 = HistoryData.getHistoryGroupByName(csecondTfo);
		HistoryGroup h2 = HistoryData.getHistoryGroupByName(firstTfo);

		if (h1 == null && h2 == null)
			return false;
		else if (h1 == null || h2 == null)
			return true;
		else
			return !h1.getVisualGroupName().equals(h2.getVisualGroupName());
	}

	/**
	 * Returns false after logging the title of the first phase still at a negative display row,
	 * meaning the layout did not place it.
	 */
	public boolean validateTimelineArrangement(List<Phase> phases) {
		for (Phase phase : phases) {

			if (phase.getDisplayRow() < 0) {
				Log.e("Wrong rownumber for : ", phase.getTitle());
				return false;
			}

		}
		return true;
	}

	private boolean switchMode(boolean ascending) {
		return !ascending;
	}

}
