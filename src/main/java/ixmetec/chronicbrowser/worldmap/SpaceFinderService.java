/*
 * Places event labels on screen in a greedy pass, so that they overlap already placed labels as
 * little as possible. positionLabels reverses the caller's list in place, so the last event is
 * placed first. Each label is scored by the summed overlap area of its screen rectangle with the
 * labels accepted so far. A label that does not fit where it is gets 36 candidate spots around its
 * event. The spots are tried in an order shuffled by a Random seeded with 5, so one instance
 * replays the same sequence of orders.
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

public class SpaceFinderService {

    public static final String SPACE_FINDER_TAG = "SpaceFinder";
    private MapPosition mapPosition;
    private float lastScale = -1f;
    private ViewSize viewSize;
    private MapOptions mapOptions;
    /**
     * Pairs of angle in degrees and pointer-end offset; shuffled in place on each placement
     * attempt, so the order changes between calls.
     */
    private List<Pair<Integer, FloatPoint>> pointsInCircle;
    private Random random;

    public SpaceFinderService(Resources resources, MapPosition mapPosition, ViewSize viewSize, MapOptions mapOptions) {
        this.mapPosition = mapPosition;
        this.viewSize = viewSize;
        this.mapOptions = mapOptions;
        pointsInCircle = calculatePointsinCircle(resources.getDimension(R.dimen.map_eventlabel_pointer_lenght));
        random = new Random(5);
    }


    /**
     * A visible label stays where it is if it costs nothing or its event is selected or current.
     * Otherwise placeAtFreeSpace moves it, and a label with no free spot is hidden unless
     * highlighted. Highlighted labels are always accepted and made visible, even at the
     * least-overlap spot; labels that start hidden always go through the search.
     */
    public List<MapEvent> positionLabels(List<MapEvent> mapEvents) {

        List<MapEvent> labels2Display = new ArrayList<>();
        Collections.reverse(mapEvents);
        for (MapEvent mapEvent : mapEvents) {
            boolean eventHasLabel = mapEvent.getEventLabel().isVisible();
            boolean isHighlighted = MapEventManager.isSelected(mapEvent) || MapEventManager.isCurrent(mapEvent);
            if (eventHasLabel && (hasSpace(mapEvent, labels2Display) == 0 || isHighlighted)) {
                labels2Display.add(mapEvent);
            } else if (!placeAtFreeSpace(mapEvent, labels2Display) && !isHighlighted) {
                mapEvent.getEventLabel().setVisible(false);
            } else {
                labels2Display.add(mapEvent);
                mapEvent.getEventLabel().setVisible(true);
            }
        }

        return labels2Display;
    }

    /**
     * Returns true at the first zero-cost candidate, leaving the label there. Otherwise the label
     * ends at the cheapest candidate, and ties keep the earlier one. The first candidate always
     * sets the best, because leastCosts starts at -1.
     */
    private boolean placeAtFreeSpace(MapEvent mapEvent, List<MapEvent> labels2Display) {
        // try the label positions around the event in random order
        Collections.shuffle(pointsInCircle, random);
        EventLabel eventLabel = mapEvent.getEventLabel();

        FloatPoint optimalRectLeftUp = null;
        FloatPoint optimalPointOnRect = null;
        float leastCosts = -1f;

        for (Pair<Integer, FloatPoint> pointPair : pointsInCircle) {
            Integer angleInDegree = pointPair.first;
            FloatPoint pointOnRect = GeometryFunctions.getPointOnRect(eventLabel.getLabelSize(), angleInDegree);
            FloatPoint point = pointPair.second;

            // The candidate center is the pointer end plus the offset from getPointOnRect for that
            // angle.
            eventLabel.setLabelCenter(point.plus(pointOnRect));

            float costs = hasSpace(mapEvent, labels2Display);
            if (costs == 0) {
                return true;
            } else if (leastCosts == -1 || leastCosts > costs) {
                leastCosts = costs;
                optimalRectLeftUp = point;
                optimalPointOnRect = pointOnRect;
            }
        }
        eventLabel.setLabelCenter(optimalRectLeftUp.plus(optimalPointOnRect));
        return false;
    }

    private Pair<Integer, FloatPoint> getRandomAngle() {
        return pointsInCircle.get(random.nextInt(pointsInCircle.size()));
    }

    /**
     * Cost is the summed overlap area with every accepted label; with none accepted it is 0,
     * though the label rect is still computed.
     */
    private float hasSpace(MapEvent mapEvent, List<MapEvent> labels2Display) {
        if (labels2Display.isEmpty()) {
            calculateLabelRect(mapEvent, mapPosition, viewSize);
            return 0f;
        }
        float sum = 0f;
        for (MapEvent labelsMapEvent : labels2Display) {
            Rect rectEventMapEvent = calculateLabelRect(mapEvent, mapPosition, viewSize);
            Rect rectdisplayMapEvent = calculateLabelRect(labelsMapEvent, mapPosition, viewSize);
            float intersections = conflicts(rectEventMapEvent, rectdisplayMapEvent);
            sum += intersections;
        }
        return sum;
    }

    /**
     * Example: (0,0,100,40) and (60,10,160,50) give the overlap rect (60,10,100,40), which is
     * passed to getArea. Rect.intersects is strict, so rects that only share an edge cost 0.
     */
    private float conflicts(Rect left, Rect right) {
        int left1 = left.left > right.left ? left.left : right.left;
        int top1 = left.top > right.top ? left.top : right.top;
        int right1 = left.right < right.right ? left.right : right.right;
        int bottom1 = left.bottom < right.bottom ? left.bottom : right.bottom;
        if (Rect.intersects(left, right)) {
            return GeometryFunctions.getArea(new Rect(left1, top1, right1, bottom1));
        }
        return 0;
    }

    /**
     * Builds 36 entries for 0 to 350 degrees. Angle 0 gives (0, -pointerLength), above the event
     * on screen, and 90 gives (pointerLength, 0); unit values are rounded to three decimals before
     * scaling.
     */
    private List<Pair<Integer, FloatPoint>> calculatePointsinCircle(float pointerLength) {

        List<Pair<Integer, FloatPoint>> pointsInCircle = new ArrayList<Pair<Integer, FloatPoint>>();

        pointsInCircle.clear();

        for (float angle = 0; angle < 360; angle += 10) {
            double pi = 3.14159265358979323;

            double x = Math.sin(2 * pi * (angle / 360));
            double y = -Math.cos(2 * pi * (angle / 360));

            x = Math.round(1000 * x);
            y = Math.round(1000 * y);
            FloatPoint point = new FloatPoint();
            point.setX((float) (x / 1000.0 * pointerLength));
            point.setY((float) (y / 1000.0 * pointerLength));
            pointsInCircle.add(new Pair<>(new Integer((int) angle), point));
        }
        return pointsInCircle;
    }

    private boolean isOutofScreen(MapEvent mapEvent) {
        boolean outofscreen = false;
        FloatPoint eventScreen = WorldMapHelperNew.getScreenPos(mapEvent.getEvent().getPosition(), mapPosition, viewSize);
        // Edges count as on screen; only positions strictly beyond 0 or the view width or height
        // are out.
        if (eventScreen.getX() < 0 || eventScreen.getX() > viewSize.getWidth() ||
                eventScreen.getY() < 0 || eventScreen.getY() > viewSize.getHeight())
            outofscreen = true;
        return outofscreen;
    }

    /**
     * Label rect around the event's screen position, sized by the text size factor from the map
     * options.
     */
    private Rect calculateLabelRect(MapEvent mapEvent, MapPosition mapPosition, ViewSize viewSize) {
        FloatPoint eventCenter = WorldMapHelperNew.getScreenPos(mapEvent.getEvent().getPosition(), mapPosition, viewSize);
        return mapEvent.getEventLabel().calculateScreenLabelRect(eventCenter, getSizeFactor());
    }


    private float getSizeFactor() {
        return mapOptions.getEventLabelTextSize().getSizeFactor();
    }
}
