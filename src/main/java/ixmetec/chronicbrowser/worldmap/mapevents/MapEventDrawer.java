/*
 * Paints event labels onto a map canvas: each label is a rounded box joined to a triangle pointing
 * at the event's screen position, optionally with an image, and holds a red short date line above
 * black text lines. drawEvents is the entry point; it draws ordinary visible labels first, then
 * the selected one, then the current one, so later ones cover earlier ones. On-screen labels reuse
 * the rect already stored in their EventLabel, while a current event off screen gets a new rect
 * pinned to the view edge. The two shared Paint objects are reconfigured by each drawing step, so
 * their color and size depend on call order.
 */
package ixmetec.chronicbrowser.worldmap.mapevents;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Pair;

import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.caching.CACHECONTENT;
import ixmetec.chronicbrowser.helpers.FloatLine;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.GeometryFunctions;
import ixmetec.chronicbrowser.helpers.Size;
import ixmetec.chronicbrowser.helpers.TextMeasureHelper;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.images.WebImageType;
import ixmetec.chronicbrowser.options.MapOptions;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * Draw most data of MapEvents
 */
public class MapEventDrawer {
    private static final String CACHEPREFIX = "MAP";
    private final int colorCurrentMapEvent;
    private final int colorSelectedMapEvent;
    private final int colorMapEvent;
    private final float eventsBoxMaxSize;
    private final AppProperties appProperties;
    private final float defaultEventTextSize;
    private final float defaultEventImageSize;
    private Paint paintLabel;
    private Paint paintText;

    /**
     * Corner size from resources; roundRect gets half of it as the corner radius.
     */
    private float roundedSize = 0;
    private MapPosition mapPosition;
    private ViewSize viewSize;
    private DateFormatterService dateFormatterService;
    /**
     * Extra downward shift for labels pinned to the top edge in getLabelRect.
     */
    private float yearBarHeight;
    private MapOptions mapOptions;

    public MapEventDrawer(Resources res, MapPosition mapPosition, ViewSize world, DateFormatterService dateFormatterService, float yearBarHeight, MapOptions mapOptions) {
        this.dateFormatterService = dateFormatterService;
        this.yearBarHeight = yearBarHeight;
        this.mapOptions = mapOptions;
        defaultEventTextSize = res.getDimension(R.dimen.map_event_default_text_size);
        eventsBoxMaxSize = res.getDimension(R.dimen.map_event_max_box_width);
        defaultEventImageSize = res.getDimension(R.dimen.map_event_default_image_size);
        roundedSize = res.getDimension(R.dimen.map_event_label_corner);
        this.mapPosition = mapPosition;
        this.viewSize = world;
        setPaintProps(defaultEventTextSize);
        colorCurrentMapEvent = res.getColor(R.color.colorCurrentMapEvent);
        colorSelectedMapEvent = res.getColor(R.color.colorSelectedMapEvent);
        colorMapEvent = res.getColor(R.color.colorMapEvent);
        appProperties = AppProperties.getInstance();

    }

    /**
     * Triangle with its base around the line start and its tip at the line end.
     *
     * @param line path line
     * @return path
     */
    public static Path getPointer(FloatLine line) {


        // The base corners sit 15 units either side of the start, perpendicular to the line,
        // whatever its length. Example: width 30, height 40 and len 50 give z15 = 10/3, xtmp 9 and
        // ytmp 12, so the corners are start+(-12,9) and start+(12,-9), each 15 from the start.
        Path pointer = new Path();
        float gegenkat = line.getWidth();
        float ankat = line.getHeight();
        float hyp = line.len();
        float z15 = hyp / 15f;
        float xtmp = gegenkat / z15;
        float ytmp = ankat / z15;

        float lx = line.getStart().getX() - ytmp;
        float ly = line.getStart().getY() + xtmp;

        float rx = line.getStart().getX() + ytmp;
        float ry = line.getStart().getY() - xtmp;
        FloatPoint leftpoint = new FloatPoint(lx, ly);
        FloatPoint rightPoint = new FloatPoint(rx, ry);

        pointer.moveTo(leftpoint.getX(), leftpoint.getY());
        pointer.lineTo(line.getEnd().getX(), line.getEnd().getY());
        pointer.lineTo(rightPoint.getX(), rightPoint.getY());
        pointer.close();
        return pointer;
    }

    /**
     * Truncates the angle from the view center to an int before finding where that direction meets
     * the view rect; drawMapEventOutOfScreen adds half the view size to the result, treating it as
     * center-relative.
     */
    public static FloatPoint getPointAtScreenEdge(FloatPoint point, ViewSize viewSize) {
        FloatPoint center = new FloatPoint(viewSize.getHalfWidth(), viewSize.getHalfHeight());
        double angle = GeometryFunctions.getAngle(center, point);

        FloatPoint p = GeometryFunctions.getPointOnRect(viewSize, (int) angle);

        return new FloatPoint(p.getX(), p.getY());

    }

    /**
     * Text is centered on the x passed to drawText, so callers pass each line's midpoint.
     */
    private void setPaintProps(float textSize) {


        paintLabel = new Paint();
        paintLabel.setAntiAlias(true);


        paintText = new Paint();

        paintText.setTextSize(textSize);
        paintText.setColor(Color.BLACK);
        paintText.setAntiAlias(true);

        paintText.setTextAlign(Paint.Align.CENTER);

    }


    /**
     * Draws in three passes so the selected and then the current label paint over the ordinary
     * ones. Text size, margin, text height and image size are all scaled by the options' size
     * factor on every call.
     */
    public void drawEvents(Canvas canvas, List<MapEvent> mapEvents) {
        float eventTextSize = defaultEventTextSize * getSizeFactor();
        paintText.setTextSize(eventTextSize);
        // The margin is truncated to whole pixels, e.g. text size 20 gives 6; it serves both as
        // image inset and as line spacing.
        float hmarginText = (int) (eventTextSize * 0.3f);
        // The height of a capital X is used as the text height for every label line.
        Rect textBounds = TextMeasureHelper.getTextBounds("X", paintText);
        float texth = textBounds.height();
        int imageSize = (int) (defaultEventImageSize * getSizeFactor());

        MapEvent mapEventSelected = null;
        MapEvent mapEventCurrent = null;
        // Only visible labels that are neither selected nor current are drawn now; if several
        // events are selected or current, the last one in the list wins.
        for (MapEvent mapEvent : mapEvents) {
            boolean isSelected = MapEventManager.isSelected(mapEvent);
            boolean isCurrent = MapEventManager.isCurrent(mapEvent);

            if (mapEvent.getEventLabel().isVisible() && !isSelected && !isCurrent) {
                drawMapEvent(canvas, mapEvent, imageSize, hmarginText, texth, colorMapEvent);
            }
            if (isSelected) {
                mapEventSelected = mapEvent;
            }
            if (isCurrent) {
                mapEventCurrent = mapEvent;
            }
        }

        // The selected label is drawn whether or not its visible flag is set.
        if (mapEventSelected != null) {
            drawMapEvent(canvas, mapEventSelected, imageSize, hmarginText, texth, colorSelectedMapEvent);
        }

        // True when both are the same reference, including both null; then the current event is
        // either already drawn in the selected color or absent.
        boolean drawCurrent = mapEventSelected == mapEventCurrent;

        // A current event whose point is off screen gets a label pinned to the view edge along the
        // direction from the view center.
        if (!drawCurrent && mapEventCurrent != null) {
            if (!isOutofScreen(mapEventCurrent)) {
                drawMapEvent(canvas, mapEventCurrent, imageSize, hmarginText, texth, colorCurrentMapEvent);
            } else {
                drawMapEventOutOfScreen(canvas, mapEventCurrent, imageSize, hmarginText, texth);
            }
        }

    }

    /**
     * Read on each call, so a change in the options applies at the next draw.
     */
    private float getSizeFactor() {
        return mapOptions.getEventLabelTextSize().getSizeFactor();
    }

    /**
     * Unlike drawMapEvent, this computes a fresh rect at the edge and stores it in the label, then
     * draws box, pointer toward the off-screen point, image and text in the current color.
     */
    private void drawMapEventOutOfScreen(Canvas canvas, MapEvent mapEvent, int imageSize, float hmarginText, float texth) {
        FloatPoint linePoint = WorldMapHelperNew.getScreenPos(mapEvent.getEvent().getPosition(), mapPosition, viewSize);
        FloatPoint pointAtEdge = getPointAtScreenEdge(linePoint, viewSize);

        // Converts the center-relative edge point to view coordinates; it becomes the label center
        // before getLabelRect pushes the rect inward.
        FloatPoint rectCenter = pointAtEdge.plus(new FloatPoint(viewSize.getHalfWidth(), viewSize.getHalfHeight()));
        Rect eventRect = getLabelRect(mapEvent, rectCenter, viewSize);

        mapEvent.getEventLabel().setScreenLabelRect(eventRect);

        Path path = getPath(mapEvent, linePoint, eventRect, rectCenter);

        drawLabelBoxPathes(canvas, path, colorCurrentMapEvent);
        if (mapEvent.getEventLabel().showWithImage()) {
            drawImage(canvas, mapEvent.getEvent().getWikiId(), eventRect, imageSize, hmarginText);
        }
        drawTextOutofScreen(canvas, mapEvent, eventRect, texth, hmarginText, imageSize);
    }

    /**
     * @param mapEvent event
     * @return true if current map event cannot be focused on screen
     */
    public boolean isOutofScreen(MapEvent mapEvent) {
        // Comparisons are strict, so a point exactly on the view border counts as on screen.
        FloatPoint linePoint = WorldMapHelperNew.getScreenPos(mapEvent.getEvent().getPosition(), mapPosition, viewSize);
        return linePoint.getX() < 0 ||
                linePoint.getX() > viewSize.getWidth() ||
                linePoint.getY() < 0 ||
                linePoint.getY() > viewSize.getHeight();

    }

    /**
     * Needs the label's screen rect to be set beforehand, since it is read here, not computed; the
     * pointer runs from the label center (event point plus relative center) to the event point.
     */
    private void drawMapEvent(Canvas canvas, MapEvent mapEvent, int imageSize, float hmarginText, float texth, int color) {
        FloatPoint linePoint = WorldMapHelperNew.getScreenPos(mapEvent.getEvent().getPosition(), mapPosition, viewSize);

        Rect eventRect = mapEvent.getEventLabel().getScreenLabelRect();

        FloatPoint relElementCenter = mapEvent.getEventLabel().getLabelCenter();

        Path path = getPath(mapEvent, linePoint, eventRect, relElementCenter.plus(linePoint));

        drawLabelBoxPathes(canvas, path, color);
        if (mapEvent.getEventLabel().showWithImage()) {
            drawImage(canvas, mapEvent.getEvent().getWikiId(), eventRect, imageSize, hmarginText);
        }
        drawText(canvas, mapEvent, linePoint, hmarginText, texth, imageSize);
    }

    /**
     * The union modifies the box path itself, and that same object is returned.
     */
    private Path getPath(MapEvent mapEvent, FloatPoint linePoint, Rect eventRect, FloatPoint rectCenter) {
        Pair<Path, Path> switch1 = getLabelRectWithPointer(rectCenter, eventRect, linePoint);


        Path path = switch1.first;
        if (!mapEvent.getEvent().getsLocationPrecision().equals("1")) {
            // for precision 1, we draw no pointer
            path.op(switch1.second, Path.Op.UNION);

        }
        return path;
    }

    /**
     * Looks the bitmap up in the MAPEVENTS cache by wiki id, and on a miss fetches a small web
     * image at imageSize and adds it to the cache. The image goes at the label's top-left corner,
     * inset by hmargin on both axes.
     */
    private void drawImage(Canvas canvas, String wikiId, Rect eventRect, int imageSize, float hmargin) {
        ImageFetcher imageFetcher = ImageFetcher.getInstance();
        Bitmap image;
        BitmapCacher cacher = BitmapCacher.getInstance();
        if (cacher.contains(CACHECONTENT.MAPEVENTS, wikiId)) {
            image = cacher.getBitmap(CACHECONTENT.MAPEVENTS, wikiId);
        } else {
            image = imageFetcher.getBitmap(wikiId, imageSize, WebImageType.SMALL);
            cacher.addBitmap(CACHECONTENT.MAPEVENTS, wikiId, image);
        }

        if (image != null) {
            canvas.drawBitmap(image, eventRect.left + hmargin, eventRect.top + hmargin, paintLabel);
        }
    }

    /**
     * Two passes: fill plus a 3-wide stroke in the given color, then a gray outline over it. The
     * paint keeps the gray stroke style afterwards.
     */
    private void drawLabelBoxPathes(Canvas canvas, Path path, int color) {

        paintLabel.setStrokeWidth(3);
        paintLabel.setColor(color);
        paintLabel.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(path, paintLabel);

        paintLabel.setColor(Color.GRAY);
        paintLabel.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paintLabel);
    }

    /**
     * The first baseline sits one line height below the rect top plus the vertical centering
     * margin.
     */
    private void drawText(Canvas canvas, MapEvent mapEvent, FloatPoint linePoint, float hmarginText, float texth, int imageSize) {
        float lineHeight = hmarginText + texth;

        EventLabel eventLabel = mapEvent.getEventLabel();
        Rect eventRect = eventLabel.getScreenLabelRect();

        float tstartX = getTextPosX(linePoint, eventLabel.getLabelCenter(), eventLabel.showWithImage(), eventRect, hmarginText, imageSize);
        float marginTop = getTextMarginTop(eventLabel);

        drawTexts(canvas, mapEvent, lineHeight, eventLabel, tstartX, eventRect.top + lineHeight + marginTop);
    }

    /**
     * Draws the short date label in red, then each text line in black, moving down one line height
     * per line; the paint is left black.
     */
    private void drawTexts(Canvas canvas, MapEvent mapEvent, float lineHeight, EventLabel eventLabel, float tstartX, float tstartY) {
        paintText.setColor(Color.RED);
        drawDate(canvas, mapEvent.getEventDate(), tstartX, tstartY);
        tstartY += lineHeight;
        paintText.setColor(Color.BLACK);
        List<String> lines = eventLabel.getLines();
        for (String t : lines) {
            // In a demo build outside the demo range, letters and digits become '?', keeping the
            // line length.
            if (isOutOfDemoRange()) {
                t = t.replaceAll("[a-zA-Z0-9]", "?");
            }
            canvas.drawText(t, tstartX, tstartY, paintText);
            tstartY += lineHeight;
        }
    }

    /**
     * @return true, if out of demo data, only, if in demo mode
     */
    private boolean isOutOfDemoRange() {
        return VersionService.isDemoVersion() && !VersionService.isInDemoRange();
    }

    /**
     * Same as drawText except that, without an image, x is the rect's own center instead of event
     * point plus label offset.
     */
    private void drawTextOutofScreen(Canvas canvas, MapEvent mapEvent, Rect eventRect, float texth, float hmarginText, int imageSize) {


        float lineHeight = hmarginText + texth;

        EventLabel eventLabel = mapEvent.getEventLabel();


        float tstartX;
        if (mapEvent.getEventLabel().showWithImage()) {
            tstartX = (eventRect.left + hmarginText + imageSize + eventRect.right) / 2f;
        } else {
            tstartX = eventRect.left + eventRect.width() / 2f;
        }

        float marginTop = getTextMarginTop(eventLabel);

        drawTexts(canvas, mapEvent, lineHeight, eventLabel, tstartX, eventRect.top + lineHeight + marginTop);
    }

    /**
     * Centers the text block vertically in the taller image layout using unscaled sizes; e.g.
     * heights 60 text-only and 100 with image give 20. Without an image it is 0.
     */
    private float getTextMarginTop(EventLabel eventLabel) {
        if (eventLabel.showWithImage()) {
            Size labelTextSize = eventLabel.getLabelSizeTextOnly();
            Size labelTextWithImage = eventLabel.getLabelSize();
            return (labelTextWithImage.getHeight() - labelTextSize.getHeight()) / 2f;
        } else {
            return 0;
        }
    }

    /**
     * With an image, text is centered in the space to its right: left 100, margin 6, image 48 and
     * right 300 give (100+6+48+300)/2 = 227. Without one, x is the label's center on screen.
     */
    private float getTextPosX(FloatPoint linePoint, FloatPoint relElementCenter, boolean showWithImage, Rect eventRect, float hmarginText, int imageSize) {
        float tstartX;
        if (showWithImage) {
            tstartX = (eventRect.left + hmarginText + imageSize + eventRect.right) / 2f;
        } else {
            tstartX = linePoint.getX() + relElementCenter.getX();
        }
        return tstartX;
    }

    private void drawDate(Canvas canvas, HistoryDate historyDate, float x, float y) {
        String label = dateFormatterService.getDateLabelShort(historyDate);
        canvas.drawText(label, x, y, paintText);
    }

    /**
     * @param blockStartPoint Center of the label rect
     * @param eventRect       Rect to draw
     * @param linePoint       line point
     * @return rounded rect and pointer path
     */
    public Pair<Path, Path> getLabelRectWithPointer(FloatPoint blockStartPoint, Rect eventRect, FloatPoint linePoint) {
        // The pointer runs from the label center to the event point.
        Path rectPath = roundRect(eventRect, roundedSize / 2f);
        Path pointer = getPointer(new FloatLine(blockStartPoint, linePoint));
        return new Pair<>(rectPath, pointer);
    }

    /**
     * @return Element rect, either on the points or on worldBounds
     */
    private Rect getLabelRect(MapEvent mapEvent, FloatPoint point, ViewSize worldBounds) {
        // Also marks the label visible. Only the first matching edge is applied, tested in order
        // left, right, top, bottom, with exact float equality; a point on no edge gets no offset.
        EventLabel eventLabel = mapEvent.getEventLabel();
        Size size = eventLabel.getLabelSize();

        eventLabel.setVisible(true);

        float yOffset = 0;
        float xOffset = 0;

        // The offsets use the scaled size, while the rect below uses the unscaled size.
        float roughHalfWith = eventLabel.getLabelSize().getHalfWidth() * getSizeFactor();
        float roughHalfHeight = eventLabel.getLabelSize().getHalfHeight() * getSizeFactor();

        if (point.getX() == 0f) {
            // on left edge
            // offset to right
            xOffset = xOffset + roughHalfWith;
        } else if (point.getX() == worldBounds.getWidth()
        ) {
            // on right edge
            xOffset = xOffset - roughHalfWith;
        } else if (point.getY() == 0) {
            // on top, move down
            yOffset = yOffset + roughHalfHeight + yearBarHeight;
        } else if (point.getY() == worldBounds.getHeight()) {

            yOffset = yOffset - roughHalfHeight;
        }

        // Example: point (0,300), size 200x80 and factor 1 give xOffset 100 and the rect
        // (0,260)-(200,340), flush with the left edge.
        int l = (int) (point.getX() + xOffset - size.getHalfWidth());
        int t = (int) (point.getY() + yOffset - size.getHeight() / 2);
        int r = (int) (point.getX() + xOffset + size.getWidth() / 2);

        int b = (int) (point.getY() + yOffset + size.getHeight() / 2);

        return new Rect(l, t, r, b);
    }

    /**
     * Traces the outline clockwise from the lower left side; each corner is a quadratic curve with
     * its control point at the rect corner, cutting r off each side.
     */
    private Path roundRect(Rect rect, float r) {
        //Get a Path with a rounded rectangle.

        Path path = new Path();

        path.moveTo(rect.left, rect.bottom - r);
        path.lineTo(rect.left, rect.top + r);
        path.quadTo(rect.left, rect.top, rect.left + r, rect.top);

        path.lineTo(rect.right - r, rect.top);
        path.quadTo(rect.right, rect.top, rect.right, rect.top + r);
        path.lineTo(rect.right, rect.bottom - r);
        path.quadTo(rect.right, rect.bottom, rect.right - r, rect.bottom);

        path.lineTo(rect.left + r, rect.bottom);
        path.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - r);

        path.close();

        return path;

    }


}
