/*
 * Places event labels on the map so that they overlap as little as possible. positionLabels walks
 * the events and keeps a visible label where it is if it overlaps no label accepted so far;
 * otherwise placeAtFreeSpace tries 36 offsets around the event point, shuffled with a fixed-seed
 * Random. Overlap is the summed intersection area that hasSpace and conflicts compute from screen
 * rectangles, and calculateLabelRect builds those rectangles from the map position, the view size
 * and the label text size factor. A label that finds no free spot is hidden unless it is selected
 * or current; a selected or current label stays at its least-overlapping candidate.
 */
package ixmetec.chronicbrowser.worldmap;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.GeometryFunctions;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.options.MapOptions;
import ixmetec.chronicbrowser.worldmap.mapevents.EventLabel;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEvent;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;

public class EventSpaceFinderService {
	public static final String SPACE_FINDER_TAG = "SpaceFinder";
	private MapPosition mapPosition;
	private ViewSize viewSize;
	private MapOptions mapOptions;
	/**
	 * Holds 36 (angle in degrees, offset) pairs, built once from the pointer-length dimension.
	 * placeAtFreeSpace shuffles this list in place, so each call starts from the order the
	 * previous call left.
	 */
	private List<Pair<Integer, FloatPoint>> pointsInCircle;
	private Random random;
	private float lastScale=-1f;

	public EventSpaceFinderService(Resources resources,
			MapPosition mapPosition, ViewSize viewSize, MapOptions mapOptions) {
		this.mapPosition = mapPosition;
		this.viewSize = viewSize;
		this.mapOptions = mapOptions;
		pointsInCircle = calculatePointsinCircle(resources
				.getDimension(R.dimen.map_eventlabel_pointer_lenght));
		// The fixed seed makes the sequence of shuffles, and so the chosen label spots, repeat for
		// each new service given the same events and view.
		long seed = 5;
		random = new Random(seed);

	}

	public List<MapEvent> positionLabels(List<MapEvent> eventList) {
		List<MapEvent> labeledEvents = new ArrayList<MapEvent>();
		// Reverses the caller's list in place before walking it. Later entries therefore claim
		// space first, and the caller sees the list reversed afterwards.
		Collections.reverse(eventList);
		for (MapEvent mapEvent : eventList) {
			boolean spaceFound = false;
			EventLabel eventLabel = mapEvent.getEventLabel();
			boolean labelVisible = eventLabel.isVisible();
			// selected or current labels are kept even without free space
			int selorcur = (MapEventManager.isSelected(mapEvent) || MapEventManager.isCurrent(mapEvent)) ? 1
					: 0;
			
			// A visible label keeps its spot if it overlaps nothing accepted so far, and always
			// keeps it if selected or current. A hidden label is always re-placed, even when its
			// old spot is free.
			if (labelVisible && (hasSpace(mapEvent, labeledEvents)==0f||selorcur!=0))
				labeledEvents.add(mapEvent);
			else {
				spaceFound = placeAtFreeSpace(mapEvent, labeledEvents);
				if (!spaceFound) {
					//remove only if not selected or current
					if (selorcur == 0) {
						mapEvent.getEventLabel().setVisible(false);
					} else {
						labeledEvents.add(mapEvent);
						mapEvent.getEventLabel().setVisible(true);
					}
				} else {
					labeledEvents.add(mapEvent);
					mapEvent.getEventLabel().setVisible(true);
				}
			}
		}
		return labeledEvents;
	}

	/**
	 * Returns true at the first candidate with zero overlap and leaves the label centered there.
	 * Otherwise it moves the label to the candidate with the smallest summed overlap and returns
	 * false.
	 */
	private boolean placeAtFreeSpace(MapEvent mapEvent, List<MapEvent> others) {
		boolean spaceFound = false;
		Collections.shuffle(pointsInCircle, random);

		EventLabel eventLabel = mapEvent.getEventLabel();
		float minOverlap = -1;
		FloatPoint pointOnCircle = null;
		FloatPoint labelPosition = null;

		for (Pair<Integer, FloatPoint> pair : pointsInCircle) {
			FloatPoint labelPositionCandidate = GeometryFunctions.getPointOnRect(
					eventLabel.getLabelSize(), pair.first);
			FloatPoint pointInCircle = pair.second;
			FloatPoint labelCenterCandidate = pointInCircle
					.plus(labelPositionCandidate);
			// Each candidate center is the circle point plus the point that getPointOnRect gives
			// for the label size and that angle. It is written to the label before hasSpace
			// measures the overlap.
			eventLabel.setLabelCenter(labelCenterCandidate);
			float overlap = hasSpace(mapEvent, others);
			if (overlap == 0f) {
				spaceFound = true;
				break;
			}

			// -1 marks that no candidate has been recorded yet. The strict comparison keeps the
			// earliest of equal minima in the shuffled order.
			if (minOverlap == -1 || minOverlap > overlap) {
				minOverlap = overlap;
				pointOnCircle = pointInCircle;
				labelPosition = labelPositionCandidate;
			}
		}

		// After a failed loop the label sits on the last candidate tried, so it is moved to the
		// best one. pointOnCircle is non-null here, because the first failing candidate always
		// records itself.
		if (!spaceFound) {
			// fall back to the position with the least overlap
			FloatPoint labelCenterCandidate = pointOnCircle
					.plus(labelPosition);

			eventLabel.setLabelCenter(labelCenterCandidate);
			calculateLabelRect(mapEvent, mapPosition, viewSize);
		}

		return spaceFound;
	}

	/**
	 * Sums the intersection areas with every accepted label; overlaps of 20 and 30, for example,
	 * give 50, and 0 means the spot is free. With no other labels it still computes the rectangle
	 * and returns 0.
	 */
	private float hasSpace(MapEvent mapEvent, List<MapEvent> others) {
		if (others.isEmpty()) {
			calculateLabelRect(mapEvent, mapPosition, viewSize);
			return 0f;
		}

		float overlap = 0f;
		for (MapEvent otherEvent : others) {
			Rect labelRect = calculateLabelRect(mapEvent, mapPosition, viewSize);
			Rect otherRect = calculateLabelRect(otherEvent, mapPosition,
					viewSize);
			overlap += conflicts(labelRect, otherRect);
		}
		return overlap;

	}

	/**
	 * The intersection takes the larger left and top and the smaller right and bottom, so
	 * (0,0,10,10) and (5,5,20,20) give (5,5,10,10). Rect.intersects rejects rectangles that only
	 * touch, and these score 0.
	 */
	private float conflicts(Rect r1, Rect r2) {
		int left = r1.left > r2.left ? r1.left : r2.left;
		int top = r1.top > r2.top ? r1.top : r2.top;
		int right = r1.right < r2.right ? r1.right : r2.right;
		int bottom = r1.bottom < r2.bottom ? r1.bottom : r2.bottom;
		Rect overlapRect = new Rect(left, top, right, bottom);
		if (Rect.intersects(r1, r2))
			return GeometryFunctions.getArea(overlapRect);
		else
			return 0f;
	}

	/**
	 * 
	 * @param radius
	 *            -> radius of label
	 */
	private List<Pair<Integer, FloatPoint>> calculatePointsinCircle(
			float radius) {
		// Ten-degree steps give 36 points, for angles 0 to 350. Angle 0 maps to (0, -radius),
		// above the event in screen coordinates, and 90 maps to (radius, 0). Sine and cosine are
		// rounded to three decimals before scaling, so cos 90° becomes exactly 0.
		int steps = 10;
		List<Pair<Integer, FloatPoint>> returnvalue = new ArrayList<Pair<Integer, FloatPoint>>();
		returnvalue.clear();
		for (int i = 0; i < 360; i += steps) {
			double grad = i / 360f;
			double grad1_1000 = (grad * Math.PI * 2d);
			double x = Math.sin(grad1_1000);
			double y = -Math.cos(grad1_1000);
			double x1000 = (Math.round(x * 1000));
			double x1000_1000 = x1000 / 1000d;
			double x1000_1000R = x1000_1000 * radius;
			double y1000 = (Math.round(y * 1000));
			double y1000_1000 = y1000 / 1000d;
			double y1000_1000R = y1000_1000 * radius;
			FloatPoint p = new FloatPoint();
			p.setX((float) x1000_1000R);
			p.setY((float) y1000_1000R);
			returnvalue.add(new Pair<Integer, FloatPoint>(new Integer(i), p));
		}
		return returnvalue;
	}

	/**
	 * Returns true when the event's screen point falls outside the view's width or height.
	 */
	@SuppressWarnings("unused")
	private boolean isOutofScreen(MapEvent event) {
		FloatPoint screenPos = WorldMapHelperNew.getScreenPos(event.getEvent()
				.getPosition(), mapPosition, viewSize);
		return screenPos.getX() < 0 || screenPos.getX() > viewSize.getWidth()
				|| screenPos.getY() < 0 || screenPos.getY() > viewSize.getHeight();
	}

	/**
	 * Projects the event's map position to screen coordinates. The label then builds its rectangle
	 * from that point and the text-size factor taken from MapOptions.
	 */
	private Rect calculateLabelRect(MapEvent mapEvent,
			MapPosition mapPosition, ViewSize viewSize) {
		MapPoint eventOnMapPos = mapEvent.getEvent().getPosition();
		FloatPoint labelDelta=WorldMapHelperNew.getScreenPos(eventOnMapPos, mapPosition, viewSize);
		return mapEvent.getEventLabel().calculateScreenLabelRect(labelDelta, getSizeFactor());
		
	}
	
	private float getSizeFactor(){
		return mapOptions.getEventLabelTextSize().getSizeFactor();
	}
}
