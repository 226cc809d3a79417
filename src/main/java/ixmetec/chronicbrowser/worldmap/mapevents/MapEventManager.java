/*
 * Turns model events into sized map labels and picks which of them to draw for the current history
 * date and viewport. getMapEvents loads dimension resources into the size fields, then wraps each
 * real event's title and computes its text block and full label size; createMapEvent,
 * getWrappedText and getLabelSize read those fields, so they only give meaningful sizes inside a
 * getMapEvents call. getMapEventsToShow starts at a given index, first collecting the following
 * same-day events, then walking backward while events fall inside a year-dependent day window,
 * with ordinary events capped by a count from map options and scale. Static helpers compare a map
 * event with the selected or current history object, and mapEventsClicked hit-tests label
 * rectangles.
 */
package ixmetec.chronicbrowser.worldmap.mapevents;

import android.content.res.Resources;
import android.graphics.Paint;
import android.util.Pair;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.Size;
import ixmetec.chronicbrowser.helpers.TextMeasureHelper;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventType;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.options.MapOptions;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.worldmap.ScreenCoords;

public class MapEventManager {

    private Resources resources;
    /**
     * Text margin as a fraction of the default text size, e.g. a 20px text size gives a 6px
     * margin.
     */
    public final static float TEXTMARGIN_FACTOR = 0.3f;
    /**
     * These four size fields are overwritten from resources at the start of every getMapEvents
     * call and are read by the sizing helpers below.
     */
    private float eventsDefaultTextSize;
    private float eventsTextMargin;
    private float eventsImageSize;
    private float eventsBoxMaxWidth;
    private MapOptions m_MapOptions;



    public MapEventManager(Resources resources, MapOptions mapOptions)
    {

        this.resources = resources;
        this.m_MapOptions = mapOptions;
    }

    /**
     * Input events that are not REALEVENT are dropped, so the result can be shorter than the input
     * and its indices need not match the input's.
     */
    public List<MapEvent> getMapEvents(List<Event> events)
    {
        eventsDefaultTextSize = resources.getDimension(R.dimen.map_event_default_text_size);
        eventsTextMargin = eventsDefaultTextSize * TEXTMARGIN_FACTOR;
        eventsBoxMaxWidth = resources.getDimension(R.dimen.map_event_max_box_width);
        eventsImageSize = resources.getDimension(R.dimen.map_event_default_image_size);
        // One Paint with the default text size is shared by all measurements in this call.
        Paint paint = getPaintForMeasering(eventsDefaultTextSize);
        List<MapEvent> mapevents = new ArrayList<MapEvent>();
        for(Event e : events)
        {
            if(e.getEventType()== EventType.REALEVENT)
                mapevents.add(createMapEvent(e, paint));
        }
        return mapevents;
    }

    private Paint getPaintForMeasering(float dimension) {
        Paint paint = new Paint();
        paint.setTextSize(dimension);
        return paint;
    }

    private MapEvent createMapEvent(Event e, Paint paint) {
        Pair<Size, List<String>> textSizeData = getWrappedText(e.getTitle(), paint);
        Size textSize = textSizeData.first;
        List<String> textLines = textSizeData.second;
        // A label is never shorter than the image plus a margin above and below, even for a
        // one-line title.
        float minHeight = eventsImageSize + eventsTextMargin * 2;
        float height = (textSize.getHeight() > minHeight)?textSize.getHeight():minHeight;
        // Full label width is the text block, one margin and the image side by side, e.g. text 200
        // + margin 6 + image 40 = 246.
        Size size = new Size(textSize.getWidth() + eventsTextMargin+ eventsImageSize , height);
        return new MapEvent(e, textLines, textSize, size);
    }

    /**
     * Greedy wrapping: words are added to the current line until its measured width exceeds
     * eventsBoxMaxWidth, then the line is emitted including the word that crossed the limit, so a
     * line can be wider than the maximum; maxWidth tracks the widest emitted line.
     */
    private Pair<Size, List<String>> getWrappedText(String title, Paint paint) {
        List<String> textLines = new ArrayList<String>();
        // Splits on single spaces, so consecutive spaces yield empty words that still add a space
        // to the line.
        List<String> words = Arrays.asList(title.split(" "));
        StringBuilder textLine = new StringBuilder();
        float maxWidth = 0;
        float width = 0;
        // One line height, measured from a capital letter, is used for every line.
        float wordHeight =  getWordHeight("X", paint);
        for(String word : words)
        {
            if(textLine.length() == 0)
                textLine.append(word);
            else
            {
                textLine.append(" ");
                textLine.append(word);
            }
            width = getWordWith(textLine.toString(), paint);
            if(width > eventsBoxMaxWidth)
            {
                if(width > maxWidth)
                    maxWidth = width;
                textLines.add(textLine.toString().trim());
                textLine = new StringBuilder();
                width = 0;
            }
        }
        // The unfinished last line is added with its last measured width; an empty title leaves no
        // lines and a width of 0.
        if(textLine.length() != 0) {
            maxWidth = (width>maxWidth)?width:maxWidth;
            textLines.add(textLine.toString());
        }
        Size size = getLabelSize(textLines, maxWidth, wordHeight);
        Pair<Size, List<String>> lables =  new Pair<Size, List<String>> (size,textLines);
        return lables;
    }

    /**
     * Height counts one line more than there are text lines, e.g. 2 lines, line height 10 and
     * margin 6 give 3*10 + 6 + 3*6 = 54; width gets a margin on both sides.
     */
    private Size getLabelSize(List<String> textLines, float width, float wordHeight) {
        int height = textLines.size()+1;
        return new Size(width+ eventsTextMargin*2, wordHeight * height + eventsTextMargin + (eventsTextMargin*height));
    }

    private float getWordWith(String textLine, Paint paint) {
        return TextMeasureHelper.getTextBounds(textLine, paint).width();
    }


    private float getWordHeight(String text, Paint paint) {
        return TextMeasureHelper.getTextBounds(text, paint).height();
    }

    /**
     * The forward pass starts at index + 1, so the event at index itself is only added by the
     * backward pass, which begins at the clamped backCounter.
     */
    public List<MapEvent> getMapEventsToShow(List<MapEvent> mapEvents, int index, ScreenCoords currentCoords, MapPosition mapPosition) {
        List<MapEvent> mapeventsToShow = new ArrayList<MapEvent>();


        // Clamps the start into the list range; an empty list gives -1, then 0.
        int backCounter = getBackCounter(mapEvents, index);


        int eventcounter = 0;

        // Cap on ordinary events from the backward pass; picture events are not counted against
        // it.
        int eventmaxamount = getNormalCount(mapPosition);


        HistoryDate hd = HistoryState.getDate();

        boolean continuebackward = true;
        boolean continueforward = true;

        int datdistancetoevent = getDayRangeEvents(hd.getYear());

        int datdistancetomaineventevent = getDayRangeMainPicture(hd.getYear());

        int forwardcounter = 1;

        // following events on the same day as the event at the given index
        while (continueforward) {
            // Stops at the first event with a different day id, so only the contiguous run
            // directly after index is collected.
            if (mapEvents.size() > index + forwardcounter
                    && mapEvents.get(index + forwardcounter).getEvent().getDayId() == mapEvents.get(index).getEvent().getDayId()) {
                mapeventsToShow.add(mapEvents.get(index + forwardcounter));
                forwardcounter++;
            } else
                continueforward = false;
        }


        // backwards
        int ggfAbstandWegnehmen = 0;

        while (continuebackward) {

            // The walk ends when it passes the start of the list.
            if (backCounter - ggfAbstandWegnehmen < 0 || mapEvents.isEmpty())
                continuebackward = false;
            else {
                MapEvent me = mapEvents.get(backCounter - ggfAbstandWegnehmen);
                Event event = me.getEvent();
                // The starting event is considered even when off screen; every earlier event must
                // be on screen to be considered.
                if ((isEventOnScreen(event, currentCoords) || (backCounter - ggfAbstandWegnehmen == backCounter)))
                    if (event.isRealEvent()) {


                        HistoryDate evntpictdate = event.getDate();

                        // Day difference is positive for events before the current date; reaching
                        // the count cap also marks ordinary events as too far.
                        boolean isFarAwayForEvents = ((hd.getDayId() - evntpictdate.getDayId()) > datdistancetoevent) || (eventcounter >= eventmaxamount);
                        boolean isFarAwayForMainEvents = (hd.getDayId() - evntpictdate.getDayId()) > datdistancetomaineventevent;

                        // Picture events use the wider main-picture window and do not increase
                        // eventcounter.
                        if (!me.getEvent().isShowPictureOnMap()) {
                            if (!isFarAwayForEvents) {
                                mapeventsToShow.add(me);
                                eventcounter++;
                            }
                        } else {
                            if (!isFarAwayForMainEvents) {
                                mapeventsToShow.add(me);
                            }

                        }

                        // The walk stops only when both windows are exceeded, so off-screen events
                        // and events past only one window do not end it.
                        if (isFarAwayForEvents && isFarAwayForMainEvents) continuebackward = false;
                    }
                // Advances one step back on every pass, whether or not the event was shown.
                ggfAbstandWegnehmen++;
            }
        }
        return mapeventsToShow;
    }

    private int getBackCounter(List<MapEvent> mapEvents, int backCounter) {
        if(backCounter>=mapEvents.size())
            backCounter = mapEvents.size()-1;
        if(backCounter<0)
            backCounter = 0;

        return backCounter;
    }

    /**
     * Day window for ordinary events, wider for older years, e.g. year 1200 gives 8 * 365 = 2920
     * days; the WWII edition narrows it to 54 days for 1939 to 1945.
     */
    private int getDayRangeEvents(int year) {
        // WWII Edition

        if (VersionService.isWWII())
        {
            if(year<1939)
                return getDays(1f);
            else if(year<1946)
                return getDays(0.15f);
            else
                return getDays(1f);

        }


        if(year<-5000)
            return getDays(175f);
        else if(year<-3000)
            return getDays(100f);
        else if(year<-1000)
            return getDays(50f);
        else if(year<-500)
            return getDays(30f);
        else if(year<0)
            return getDays(20f);
        else if(year<1000)
            return getDays(10f);
        else if(year<1500)
            return getDays(8f);
        else if(year<1800)
            return getDays(6f);
        else if(year<1900)
            return getDays(4f);
        else if(year<1939)
            return getDays(3f);
        else
            return getDays(1.5f);
    }


    /**
     * Day window for picture events, using the same year bands as getDayRangeEvents but wider
     * values, e.g. year 1200 gives 28 * 365 = 10220 days.
     */
    private int getDayRangeMainPicture(int year) {
        // WWII Edition
        if (VersionService.isWWII())
        {
            if(year<1939)
                return getDays(1f);
            else if(year<1946)
                return getDays(0.35f);
            else
                return getDays(1f);
        }

        if(year<-5000)
            return getDays(500);
        else if(year<-3000)
            return getDays(300);
        else if(year<-1000)
            return getDays(150);
        else if(year<-500)
            return getDays(100);
        else if(year<0)
            return getDays(80);
        else if(year<1000)
            return getDays(40);
        else if(year<1500)
            return getDays(28);
        else if(year<1800)
            return getDays(20);
        else if(year<1900)
            return getDays(15);
        else if(year<1939)
            return getDays(10);
        else
            return getDays(10);
    }

    /**
     * Bounds are exclusive, so an event exactly on a screen edge counts as off screen; events
     * without a location never count as on screen.
     */
    public boolean isEventOnScreen(Event event, ScreenCoords currentCoords)
    {
        if(!event.hasLocation()) return false;
        float x = event.getPosition().getX();
        float y = event.getPosition().getY();
        if(x > currentCoords.getMinX() && x < currentCoords.getMaxX() && y> currentCoords.getMinY() && y< currentCoords.getMaxY() )
            return true;
        else
            return false;
    }

    /**
     * Cap on ordinary events: 1 when the factor is 0, otherwise the factor times 24, 14, 8 or 24
     * by scale band, e.g. factor 2 at scale 5 gives 16.
     */
    private int getNormalCount(MapPosition m) {

        int factor = MapOptions.getAmountEvents(m_MapOptions.getAmoutEvents());
        double scale = m.getScale();

        if (factor == 0) {
            return 1;
        }

        if (scale < 1.5) {

            return factor * 24;
        }

        if (scale < 4) {
            return factor * 14;
        }

        if (scale < 8) {
            return factor * 8;
        }
        return factor * 24;
    }

    /**
     * Same scale bands as getNormalCount with smaller multipliers, e.g. factor 2 at scale 2 gives
     * 2.
     */
    private int getMainCount(MapPosition m) {

        int factor = MapOptions.getAmountEvents(m_MapOptions.getAmoutEvents());
        double scale = m.getScale();

        if (factor == 0) {
            return 1;
        }

        if (scale < 1.5) {
            return factor * 2;
        }

        if (scale < 4) {
            return factor * 1;
        }

        if (scale < 8) {
            return factor * 1;
        }

        return factor * 2;
    }

    /**
     * Touch coordinates are truncated to int, and every label whose screen rectangle contains the
     * point is returned, so overlapping labels are all reported.
     */
    public List<MapEvent> mapEventsClicked(List<MapEvent> mapEvents, MotionEvent e)
    {
        List<MapEvent> clickedEvents = new ArrayList<MapEvent>();
        for(MapEvent me : mapEvents)
        {
            if(me.getEventLabel().getScreenLabelRect().contains((int)e.getX(), (int)e.getY()))
                clickedEvents.add(me);
        }
        return clickedEvents;
    }

    public static boolean isSelected(MapEvent mapEvent)
        {
            return isEqual(mapEvent, HistoryState.getSelectedObject());
        }

    public static boolean isCurrent(MapEvent mapEvent) {
        return isEqual(mapEvent, HistoryState.getCurrentObject());
    }

    /**
     * The cast is reached only after the type check passes, because && short-circuits.
     */
    public static boolean isEqual(MapEvent mapEvent, HistoryEntity currentEntity) {
        if(currentEntity == null) return false;
        return HistoryEntityType.EVENT == currentEntity.getHistoryEntityType()
                && mapEvent.getEvent().equals((Event)currentEntity);
    }

    /**
     * Converts years to days, truncating, e.g. 0.15 years gives 54 and 1.5 years gives 547.
     */
    private int getDays(float arg) {
        return (int)((arg * 365f));
    }

}
