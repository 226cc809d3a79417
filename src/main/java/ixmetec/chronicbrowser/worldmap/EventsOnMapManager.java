/*
 * Chooses which historical events appear on the world map and computes geometry for their labels.
 * getEventsToShow walks backward from the current event. It keeps events that are on screen and
 * inside a time window, up to count caps; the window depends on the year in HistoryState, and the
 * caps on the map scale and the amount option. The label helpers treat a label box as centered on
 * the origin. setPointOnBox casts a long ray toward the event, tests the four box edges in turn
 * with a segment intersection, and writes the clamped hit point and the edge back into the
 * LabelPosition.
 */
package ixmetec.chronicbrowser.worldmap;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import ixmetec.chronicbrowser.LabelPosition;
import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.ConvertCoords;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.options.MapOptions;
import ixmetec.chronicbrowser.version.VersionService;

public class EventsOnMapManager {

	MapOptions mapOptions;
	private final float eventsImageSize;
    private MapPosition mapPosition;
    private final DateFormatterService dateFormatterService;
    private VersionService versionService;
	float eventsTextSize;
	int viewWidth, viewHeight;
	Paint paint = new Paint();
	String bcString = "";
	private int charsPerRow = 15;
	
	/**
	 * Thirty-six unit direction vectors at 10-degree steps, filled by calculatePointsinCircle.
	 */
	private List<MapPoint> pointsInCircle = new ArrayList<MapPoint>();
	
	/**
	 * Static, so every instance and the static getcoords share this one converter.
	 */
	static ConvertCoords convertcoords = new ConvertCoords(1.0);
	
	public EventsOnMapManager(DateFormatterService dateFormatterService, VersionService versionService, MapOptions mapOptions, int anzEvents,
                              int viewWidth, int viewHeight, MapPosition mapPosition,
                              Resources resources) {
		this.mapOptions = mapOptions;
        this.dateFormatterService = dateFormatterService;
        this.mapPosition = mapPosition;

		calculatePointsinCircle();

		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
        this.versionService = versionService;

		// getDimension returns these sizes already converted to pixels for the device.
		eventsTextSize = resources.getDimension(R.dimen.map_event_default_text_size);
		eventsImageSize = resources.getDimension(R.dimen.map_event_default_image_size);
	}

	/**
	 * True only when the two rectangles, each given as left, top, right, bottom, share an area:
	 * overlap width and height must both be positive. Example: (0,0,10,10) and (10,0,20,10) give
	 * min right 10 and max left 10, so edge contact alone is false.
	 */
	private static boolean intersection2(float r1x1, float r1y1, float r1x2, float r1y2, float r2x1, float r2y1, float r2x2, float r2y2) {
		return (Math.min(r1x2, r2x2) > Math.max(r1x1, r2x1) &&
		Math.min(r1y2, r2y2) > Math.max(r1y1, r2y1)); 
	}
	
	public static MapPoint getcoords(float mapx, float mapy) {
		FloatPoint point = new FloatPoint(mapx, mapy);
		MapPoint coords = convertcoords.fromCoordinatesToPixel(point);
		return coords;
	}

    private void eventsOnMapManager(VersionService versionService, float scale, int anzEvents) {
        this.versionService = versionService;
		// The era suffix is a space followed by the formatter's BC text.
		bcString = " " + dateFormatterService.getBc();
		this.calculatePointsinCircle();
	}
    
    // Wraps the text into rows of about charsPerRow characters and returns the longest wrapped row.
    private String getLargestRow(List<String> rows, String text, int charsPerRow) {
        StringTokenizer elements = new StringTokenizer(text, " ");
        String line = text;
        int cntElements = elements.countTokens();
        int max = 0;
        // With zero or one token the whole text becomes a single row and is returned unchanged, so
        // an empty string adds one empty row.
        if (cntElements>1){
        	String maxLine="";
        	String row = "";
        	while (elements.hasMoreElements()) {
        		String temp = elements.nextToken();
        		// A word that would push the row past the limit is still appended before the row
        		// is flushed, so rows can exceed charsPerRow. Example with limit 15: "aa
        		// bbbbbbbbbbbbbbbb cc" gives rows "aa bbbbbbbbbbbbbbbb" (19 chars) and "cc", and
        		// the 19-char row is returned.
        		if (row.length() + 1 + temp.length() > charsPerRow) {
        			row += " " + temp;
        			rows.add(row.trim());
        			if (max < row.length()) {
        				max = row.length();
        				maxLine = row;
        			}
        			row = "";
        		} else {
        			if (row.equals(""))
        				row = temp;
        			else
        				row += " " + temp;
        		}
        	}
        	// The leftover row wins only when strictly longer than the longest flushed row.
        	// Lengths include the leading space added when an overflowing word starts an empty
        	// row, and the returned row keeps that space.
        	if (row.length()>0) {
        		rows.add(row.trim());
        		if (max < row.length()) {
        			line = row;
        		} else {
        			line = maxLine;
        		}
        	} else {
        		line = maxLine;
        	}
        } else {
        	rows.add(line);
        }
        return line;
    }
	private void calculatePointsinCircle() {

		// Clearing first keeps the table at 36 entries when this runs again.
		pointsInCircle.clear();
		
		float step = 10;
			
		for (float angle = 0; angle < 360; angle += step) {
			double pi = 3.14159265358979323;
			
			// Angle 0 gives (0,-1), straight up in screen coordinates where y grows downward, and
			// angle 90 gives (1,0); rounding to three decimals makes near-zero values such as cos
			// 90 exactly 0.
			double x = Math.sin(2*pi*(angle/360));
			double y = -Math.cos(2*pi*(angle/360));
			
			x = Math.round(1000*x);
			y = Math.round(1000*y);
			MapPoint point = new MapPoint();
			point.setX((float) (x/1000.0));
			point.setY((float) (y/1000.0));
			pointsInCircle.add(point);
		}		
	}

	/**
	 * Returns, and stores in labelPosition, the point where a line from the box center toward the
	 * event crosses the box border, relative to the box center.
	 */
	private PointF setPointOnBox(LabelPosition labelPosition, float strokewidth, Event event) {
		PointF intersectionPointLineAndLabelposition = new PointF(0, 0);
		MapPoint ptEvent = event.getPosition();
		
		
		MapPoint ptCenter = labelPosition.getBoxCenter();
		
		int lineLength = (int) (labelPosition.getfKastenHeight() + labelPosition.getfKastenWidth());

		// The cast truncates the offset before scaling, so an event less than one unit from the
		// center on both axes gives a zero ray, and the bottom-center fallback is used.
		// Multiplying by twice the box width plus height makes any nonzero ray reach past every
		// edge.
		float y = (int) (ptEvent.getY() - ptCenter.getY()) * lineLength*2;
		float x = (int) (ptEvent.getX() - ptCenter.getX()) * lineLength*2;
		
		intersectionPointLineAndLabelposition = getIntersectionPointLineAndLabelposition(new PointF(0f, 0f),
				new PointF(x, y), labelPosition, strokewidth);

		if (intersectionPointLineAndLabelposition != null) {
			labelPosition.setfLineToX(intersectionPointLineAndLabelposition.x);
			labelPosition.setfLineToY(intersectionPointLineAndLabelposition.y);
		}
		return intersectionPointLineAndLabelposition;
	}

	/**
	 * Edges are tested top, bottom, left, right, and the first hit wins and sets lineToPos.
	 * Example: box 100 by 40, strokewidth 2, ray toward (1000,-50): top and bottom miss, left
	 * misses, right hits at (50,-2.5), clamped to [-16,16], so it stays.
	 */
	private PointF getIntersectionPointLineAndLabelposition(PointF lrEvent, PointF point2, LabelPosition labelPosition,
			float strokewidth) {
		
		float kastenW2 = labelPosition.getfKastenWidth();
		float kastenH2 = labelPosition.getfKastenHeight();
		
		float uLeftx = -kastenW2 / 2f;
		float uLefty = -kastenH2 / 2f;
		float oberRechtsx = kastenW2 / 2f;
		float oberRechtsy = -kastenH2 / 2f;
		float unRechtsx = kastenW2 / 2f;
		float unRechtsy = kastenH2 / 2f;

		PointF intersectionPoint_2Lines = getIntersectionPoint_2Lines(lrEvent, point2,
				new PointF(uLeftx, uLefty), new PointF(oberRechtsx, oberRechtsy));
		if (intersectionPoint_2Lines == null) {
			intersectionPoint_2Lines = getIntersectionPoint_2Lines(lrEvent, point2, new PointF(uLeftx, unRechtsy),
					new PointF(unRechtsx, unRechtsy));
			if (intersectionPoint_2Lines == null) {
				intersectionPoint_2Lines = getIntersectionPoint_2Lines(lrEvent, point2, new PointF(uLeftx, uLefty),
						new PointF(uLeftx, unRechtsy));
				if (intersectionPoint_2Lines == null) {
					intersectionPoint_2Lines = getIntersectionPoint_2Lines(lrEvent, point2, new PointF(oberRechtsx, oberRechtsy),
							new PointF(unRechtsx, unRechtsy));
					if (intersectionPoint_2Lines != null) {
						labelPosition.setLineToPos("r");
						// The hit point along the edge is clamped to stay 2*strokewidth inside the
						// corners.
						if (intersectionPoint_2Lines.y > unRechtsy - strokewidth*2)
							intersectionPoint_2Lines.y = unRechtsy - strokewidth*2;
						if (intersectionPoint_2Lines.y < uLefty + strokewidth*2)
							intersectionPoint_2Lines.y = uLefty + strokewidth*2;

					}
				} else {
					labelPosition.setLineToPos("l");
					if (intersectionPoint_2Lines.y > unRechtsy - strokewidth*2)
						intersectionPoint_2Lines.y = unRechtsy - strokewidth*2;
					if (intersectionPoint_2Lines.y < uLefty + strokewidth*2)
						intersectionPoint_2Lines.y = uLefty + strokewidth*2;
				}
			} else {
				labelPosition.setLineToPos("u");
				if (intersectionPoint_2Lines.x > oberRechtsx - strokewidth*2)
					intersectionPoint_2Lines.x = oberRechtsx - strokewidth*2;
				if (intersectionPoint_2Lines.x < uLeftx + strokewidth*2)
					intersectionPoint_2Lines.x = uLeftx + strokewidth*2;
			}
		} else {
			labelPosition.setLineToPos("o");
			if (intersectionPoint_2Lines.x > oberRechtsx - strokewidth*2)
				intersectionPoint_2Lines.x = oberRechtsx - strokewidth*2;
			if (intersectionPoint_2Lines.x < uLeftx + strokewidth*2)
				intersectionPoint_2Lines.x = uLeftx + strokewidth*2;
		}

		// No edge hit, as with a zero ray, falls back to the bottom center (0, H/2) and leaves
		// lineToPos unchanged.
		if (intersectionPoint_2Lines == null) {
			intersectionPoint_2Lines = new PointF();
			intersectionPoint_2Lines.x = 0;
			intersectionPoint_2Lines.y = kastenH2 / 2f;
		}
		return intersectionPoint_2Lines;
	}
	
	/**
	 * t is the position along the first segment and s along the second, each 0 at the first point
	 * and 1 at the second; a hit needs both within [0,1], since kante adds no tolerance. Parallel
	 * segments make d zero, and the divisions give infinity or NaN, which fail the range test, so
	 * null is returned.
	 */
	private PointF getIntersectionPoint_2Lines(PointF line1Point1, PointF line1Point2, PointF line2Point1,
			PointF line2Point2) {
	    double x1 = line1Point1.x, y1 = line1Point1.y;
	    double x2 = line1Point2.x, y2 = line1Point2.y;
	    double x3 = line2Point1.x, y3 = line2Point1.y;
	    double x4 = line2Point2.x, y4 = line2Point2.y;
	    float d = (float) (-(x4-x3)*(y2-y1) + (x2-x1)*(y4-y3));
	    float s = (float) (-(x1-x3)*(y2-y1) + (y1-y3)*(x2-x1)) / d;
	    float t = (float) ((x4-x3)*(y1-y3) - (y4-y3)*(x1-x3)) / d;

	    PointF r = null;
	    float kante = 0.0f;
	    if(0 <= s && s <= 1 + kante && 0 <= t && t <= 1 + kante)
	    {
	    	r = new PointF();
	        r.x = (float) (x1 + t*(x2-x1));
	        r.y = (float) (y1 + t*(y2-y1));
	    }
	    
	    return r;
	}

	
	public List<Integer> getEventsToShow(List<Event> events, int currentEvent, ScreenCoords screenCoords) {
		List<Integer> show = new ArrayList<Integer>();
		// Clamps the index into the list; the list must be non-empty, because index 0 is read
		// otherwise.
		if (currentEvent >= events.size())
			currentEvent = events.size()-1;
		if (currentEvent < 0)
			currentEvent = 0;
		
		Event current = events.get(currentEvent);
		HistoryDate dat = current.getEventDate();
		int anzahlEreignisOhnePictureOnMap = anzahlEvents2ShowTextOnly();
		int anzahlEreignisPictureOnMap = anzahlEvents2ShowPictures();

		boolean again = true;
		int position = 0;
		int conterTextOnly = 0;
		int conterPicOnly = 0;
		while (again) {
			int currentPos = currentEvent-position;
			if (currentPos < 0) { 
				again = false;
				break;
			}
			Event test = events.get(currentPos);
			// An event counts if it is on screen; the current event also counts when real, even
			// off screen. Events that are not real are skipped without touching the counters.
			if (showEvent(test, screenCoords) || currentPos == currentEvent && test.isRealEvent()) {
				if (test.isRealEvent()) {

					int tage = test.getDayId();
					// Age is a difference in day ids, compared with the year windows times 365.
					// Example for year 1850: 1460 days for text, 5475 for pictures, so an event
					// 2000 days older is dropped if it is text-only but shown if it has a picture
					// and its cap is not full.
					float years = dat.getDayId() - tage;
					int yearEvents = HistoryState.getYear();
					float yearsoffview = getYearRangeEvents(yearEvents) * 365;
					float yearsofviewPicture = getYearRangeEventsPicture(yearEvents) * 365;
					
					boolean outofrange = false;
					if (years > yearsoffview || conterTextOnly >= anzahlEreignisOhnePictureOnMap)
						outofrange = true;
					
					boolean outofrangePicture = false;
					if (years > yearsofviewPicture || conterPicOnly >= anzahlEreignisPictureOnMap)
						outofrangePicture = true;
						
					if (!test.isShowPictureOnMap()) {
						if (!outofrange) {
							show.add(currentPos);
							conterTextOnly++;
						}
					} else {
						if (!outofrangePicture) {
							show.add(currentPos);
							conterPicOnly++;
						}
					}
					
					// The walk stops at the first real counted event that is outside both the text
					// and the picture limits, or after index 0. The indices come out in descending
					// order.
					if ((outofrange && outofrangePicture)) 
						again = false;
				}
			}
			
			position++;
		}
		return(show);
	}

	/**
	 * Cap for text-only events. An amount of 0 gives 1; otherwise the amount is multiplied by 24,
	 * 14, 8 or 24 for scale below 1.5, 4, 8 or above. Example: amount 2 at scale 3 gives 28.
	 */
	private int anzahlEvents2ShowTextOnly() {
		int anzahlEreignisOhnePictureOnMap;
		int modelevents = MapOptions.getAmountEvents(mapOptions.getAmoutEvents());
		double scale = mapPosition.getScale();

		if (modelevents == 0) {
			anzahlEreignisOhnePictureOnMap = 1;
		} else {
			if (scale < 1.5f)
                anzahlEreignisOhnePictureOnMap = modelevents * 24;
			else if (scale < 4f)
                anzahlEreignisOhnePictureOnMap = modelevents * 14;
			else if (scale < 8f)
                anzahlEreignisOhnePictureOnMap = modelevents * 8;
			else
                anzahlEreignisOhnePictureOnMap = modelevents * 24;
		}
		return anzahlEreignisOhnePictureOnMap;
	}
	/**
	 * Cap for picture events. An amount of 0 gives 1; otherwise the amount is multiplied by 2
	 * below scale 1.5, by 1 below 8, and by 2 from 8 up.
	 */
	private int anzahlEvents2ShowPictures() {
		int anzahlEreignisPictureOnMap;
		int modelevents = MapOptions.getAmountEvents(mapOptions.getAmoutEvents());
		double scale = mapPosition.getScale();

		if (modelevents == 0) {
			anzahlEreignisPictureOnMap = 1;
		} else {
			if (scale < 1.5f)
                anzahlEreignisPictureOnMap = modelevents * 2;
			else if (scale < 4f)
                anzahlEreignisPictureOnMap = modelevents * 1;
			else if (scale < 8f)
                anzahlEreignisPictureOnMap = modelevents * 1;
			else
                anzahlEreignisPictureOnMap = modelevents * 2;
		}
		return anzahlEreignisPictureOnMap;
	}
    /**
     * Bounds are strict, so an event exactly on the screen border is not shown; events without a
     * location never are.
     */
    public boolean showEvent(Event event, ScreenCoords screenCoords) {
		if (!event.hasLocation())
			return false;
		
		float x = event.getPosition().getX();
		float y = event.getPosition().getY();

		if (x > screenCoords.getMinX() && x < screenCoords.getMaxX() &&
				y > screenCoords.getMinY() && y < screenCoords.getMaxY())
			return true;
		else
			return false;
	}

	// Intersection of the infinite lines through p0-p1 and p2-p3; null if they are parallel.
	public MapPoint getIntersectionPoint(int p0_x, int p0_y, int p1_x, int p1_y, int p2_x, int p2_y, int p3_x,
			int p3_y) {
		// Products are computed in int, so coordinates must stay small enough for them to fit.
		// Example: (0,0)-(2,2) and (0,2)-(2,0) give denominator 8, cross1 0 and cross2 4, hence x
		// = 8/8 = 1 and y = 8/8 = 1.
		MapPoint point = new MapPoint();
		int d1_x, d1_y, d2_x, d2_y;
		d1_x = p0_x - p1_x;
		d2_y = p3_y - p2_y;
		d1_y = p0_y - p1_y;
		d2_x = p3_x - p2_x;

		double denominator = d1_x * d2_y - d1_y * d2_x;
		if (denominator == 0) {
			return null;
		}

		int cross1 = p0_x * p1_y - p0_y * p1_x;
		int cross2 = p3_x * p2_y - p3_y * p2_x;

		point.setX((float) ((d2_x * cross1 - d1_x * cross2) / denominator));
		point.setY((float) ((d2_y * cross1 - d1_y * cross2) / denominator));
		return point;
	}
	
	/**
	 * Strict test: points on the rectangle's border are outside.
	 */
	public static boolean pointinsquare(float fPosX, float fPosY, float fMaxX, float fMaxY, float x, float y) {
		if (x > fPosX && x < fMaxX &&
				y > fPosY && y < fMaxY)
			return true;
		
		return false;
	}

	/**
	 * Text time window in years before the current event, by year band. Example: 1850 gives 4, and
	 * 1939 or later gives 1.5. Every branch overwrites the initial 175.
	 */
	public float getYearRangeEvents(int yearEvents) {
		float years = 175;
		if (yearEvents < -5000)
			years = 175;
		else if (yearEvents < -3000)
			years = 100;
		else if (yearEvents < -1000)
			years = 50;
		else if (yearEvents < -500)
			years = 30;
		else if (yearEvents < 0)
			years = 20;
		else if (yearEvents < 1000)
			years = 10;
		else if (yearEvents < 1500)
			years = 8;
		else if (yearEvents < 1800)
			years = 6;
		else if (yearEvents < 1900)
			years = 4;
		else if (yearEvents < 1939)
			years = 3;
		else
			years = 1.5f;

		return years;
	};

	/**
	 * Picture time window in years, wider than the text window in every band. Example: 1850 gives
	 * 15, and 1900 or later gives 10.
	 */
	public float getYearRangeEventsPicture(int yearEvents) {
		float years = 175;
		if (yearEvents < -5000)
			years = 500;
		else if (yearEvents < -3000)
			years = 300;
		else if (yearEvents < -1000)
			years = 150;
		else if (yearEvents < -500)
			years = 100;
		else if (yearEvents < 0)
			years = 80;
		else if (yearEvents < 1000)
			years = 40;
		else if (yearEvents < 1500)
			years = 28;
		else if (yearEvents < 1800)
			years = 20;
		else if (yearEvents < 1900)
			years = 15;
		else
			years = 10;

		return years;
	};

	public void setEventbehaviour(float val, int anzEvents, float width, float height, float strokewidth) {
	};


}
