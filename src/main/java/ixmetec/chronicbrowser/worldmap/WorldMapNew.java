/*
 * Android View that draws a pannable, pinch-zoomable historical world map and turns taps on it
 * into selections of sites, events and map themes. Each onDraw recomputes the visible map
 * rectangle from mapPosition and viewSize. It then switches the canvas between map space and
 * screen space to draw, as MapOptions allow, sea, world outlines, country themes, geographic
 * themes, sites, labels, map events and the year bar. Drawing only reads paths, labels and theme
 * objects from the LRU cache; a missing entry queues its cache index entry in MapData's load
 * lists, and a non-empty list starts a LoadMapObjectsTaskNew. Touch handling pans by changing the
 * shared MapPosition, ScaleListener changes its scale, and a tap is tested against the year bar,
 * sites, events and countries using state left by the last onDraw, such as screenCoords,
 * visibleSites and mapEventsOnScreen. The selected and current objects live in the static
 * HistoryState, which both drawing and touch handling read and write.
 */
package ixmetec.chronicbrowser.worldmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.Cpath;
import ixmetec.chronicbrowser.Ctext;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.MapLegend;
import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.StopUhr;
import ixmetec.chronicbrowser.ThemeCacheIndex;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.YearAndSelectorNew;
import ixmetec.chronicbrowser.caching.LRUCacheManager;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.FontManager;
import ixmetec.chronicbrowser.helpers.GeometryFunctions;
import ixmetec.chronicbrowser.helpers.HistoryDataService;
import ixmetec.chronicbrowser.helpers.MapdefFunctions;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventType;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.MapEntity;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.options.MapOptions;
import ixmetec.chronicbrowser.options.OptionDialogPostProcess;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.chronicbrowser.timeline.WorldMapYearbar;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEvent;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventDrawer;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;
import ixmetec.library.Layouts;

/**
 * Acts as its own GestureDetector listener, where only onDown does real work, and as the option
 * dialog callback, which just requests a redraw.
 */
public class WorldMapNew extends View implements GestureDetector.OnGestureListener, OptionDialogPostProcess {


    /**
     * Substring that marks world objects drawn with paintgrenzen only when showBorders is set;
     * prefixed with "world_", it also marks the matching theme cache index identifiers.
     */
    public static final String CACHE_MARKER_GRENZEN = "grenzen";
    public static final int OBJECT_SIZE_FACTOR = 3;
    /**
     * Drag distance in pixels, on either axis, that a touch must exceed before ACTION_MOVE starts
     * panning; once panning has begun the threshold no longer applies to that gesture.
     */
    public static final double MINIMUM_SCROLL = 15;
    /**
     * Upper bound, in map units, for the right and bottom edges of the visible rectangle in
     * setScrollValues; with 0 as the lower bound it keeps panning within the map.
     */
    private final int MAX_MAP_SIZE = 5060;
    /**
     * Prefix of the LRU cache key under which a theme's ThemeObjects are stored, the theme name
     * being appended to it.
     */
    public static final String THEME_CACHE_IDENTIFIER = "_theme_";
    private static final String ONDRAW_TAG = "onDraw_log";
    private static AppProperties appprop = AppProperties.getInstance();
    /**
     * Center and scale of the view in map units; the drawers and services built in the constructor
     * receive this same object, and this class only changes it in place, so they always see the
     * current position.
     */
    MapPosition mapPosition = new MapPosition();
    private SiteDrawer siteDrawer;
    private MapEventDrawer mapEventDrawer;
    private MapEventManager mapEventManager;
    private EventSpaceFinderService eventSpaceFinderService;
    private YearAndSelectorNew yearandselector;
    private MapLegend maplegend;
    private DateFormatterService dateFormatterService;
    /**
     * Pixel size of the view, updated in place by onSizeChanged; the drawers, the year selector
     * and the label service were given this same object, so they follow size changes without being
     * rebuilt.
     */
    private ViewSize viewSize;
    private MapOptions mapOptions;

    private InteractActivityNew interactivity;
    private QuickTextViewerInterface quickTextViewerInterface;
    private OptionHandler optionHandler;
    private ChronicaMapNew chronicaMapNew;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private WorldMapYearbar yearbar;
    private DatabaseFunctions databaseFunctions;

    /**
     * Map scale above which every event that has an image is drawn with it; at or below it only
     * selected, flagged or current events show their image.
     */
    private float SHOW_EVENT_PICTURE_SCALE = (float) 5;


    private Layouts layouts;

    /**
     * Gesture state: MOVING while panning, ZOOMING from the first pinch step, NOTHING again on
     * ACTION_UP; drawing switches anti-aliasing off for the two active states.
     */
    private int touchmode = TouchMode.NOTHING;

    private Paint paintworld = new Paint();
    private Paint paintcountries = new Paint();
    private Paint painttexts = new Paint();
    private Paint paintgrenzen = new Paint();
    private Paint paintsea = new Paint();
    private Paint painthistoryborders = new Paint();
    private Paint paintriver = new Paint();
    private Paint paintEventRect = new Paint();
    private Paint paintEventText = new Paint();
    private Paint paintstatus = new Paint();
    private Paint debugInfos = new Paint();

    private Paint paintbuttons = new Paint();

    private Paint paintlegend = new Paint();
    private Paint paintwalls = new Paint();


    /**
     * Horizontal label offsets reused by drawAllThemeTexts; entry i belongs to the i-th label
     * being drawn and is refilled with zeros before correctXForTexts sets it.
     */
    private List<Float> alCorrectionsText_X = new ArrayList<Float>();

    /**
     * Year bar height in pixels from resources, shared with the event drawer and the year bar
     * itself.
     */
    private float yearBarHeight;

    private String debugText = "";
    /**
     * Process-wide MapData singleton holding map objects, events and the pending load lists that
     * drawing fills; it is also handed to the background loading task.
     */
    private MapData mapData = MapData.getInstance();
    /**
     * Last touch point: raw screen coordinates from onDown and during a drag, but view-relative
     * coordinates on ACTION_UP, where it feeds the tap hit tests.
     */
    private FloatPoint mouseCoords;
    /**
     * Delta of the current move event, first in pixels and then, after setScrollValues, in map
     * units.
     */
    private FloatPoint scrolling;
    /**
     * Visible map rectangle, recomputed at the start of every onDraw; hit tests and visibility
     * checks between frames use the value from the last frame.
     */
    private ScreenCoords screenCoords;
    private FontManager fontManager;
    /**
     * Sites drawn in the last frame, or null when cities are hidden; handleSiteClicked tests only
     * these.
     */
    private List<Site> visibleSites;
    /**
     * Pinch scale clamped to 1..9. Only ScaleListener writes it, and each pinch step starts from
     * the current map scale.
     */
    private float scaleFactor = 2;
    /**
     * Set once a drag passes MINIMUM_SCROLL and cleared on ACTION_UP; while set, the ACTION_UP is
     * not treated as a tap.
     */
    private boolean mapismoving = false;
    private Context context;


    public WorldMapNew(Context context) {
        super(context);
    }

    public WorldMapNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds all drawing helpers in an order that matters: initPaints reads the FontManager
     * created just before it, and initGui needs dateFormatterService and optionHandler. The
     * context is cast to both InteractActivityNew and QuickTextViewerInterface, so a context
     * implementing only one of them makes construction throw ClassCastException.
     */
    public WorldMapNew(Context context, OptionHandler optionHandler, VersionService versionService, DatabaseFunctions databaseFunctions, MapOptions mapOptions, AttributeSet as) {
        super(context, as);
        this.context = context;
        this.databaseFunctions = databaseFunctions;
        Resources res = getResources();
        yearBarHeight = res.getDimension(R.dimen.year_bar_height);
        dateFormatterService = new DateFormatterService(context, appprop.getAppLanguage());

        viewSize = new ViewSize(0, 0);
        this.mapOptions = mapOptions;
        this.interactivity = (InteractActivityNew) this.context;
        this.quickTextViewerInterface = (QuickTextViewerInterface) this.context;
        this.layouts = Layouts.getInstance();
        this.optionHandler = optionHandler;
        chronicaMapNew = new ChronicaMapNew(Layouts.getfDensityDpi(), versionService, MapData.getInstance());

        gestureDetector = new GestureDetector(this);
        mScaleDetector = new ScaleGestureDetector(this.context,
                new ScaleListener());
        mapData.initColorCorrections();
        fontManager = new FontManager(context);
        initPaints();
        initGui();

        // The drawers and services below get the same mapPosition and viewSize objects, so later
        // in-place changes to those fields reach them.
        mapEventDrawer = new MapEventDrawer(res, mapPosition, viewSize, dateFormatterService, yearBarHeight, mapOptions);
        mapEventManager = new MapEventManager(res, mapOptions);
        dateFormatterService = new DateFormatterService(context, appprop.getAppLanguage());
        siteDrawer = new SiteDrawer(versionService, res, mapPosition, viewSize, context);
        mouseCoords = new FloatPoint();
        scrolling = new FloatPoint();
        screenCoords = new ScreenCoords();

        eventSpaceFinderService = new EventSpaceFinderService(res, mapPosition, viewSize, mapOptions);
        Log.v("created eventSpaceFinderService", "" + this.mapOptions);

    }

    /**
     * Layout inflation constructor: takes the option handler, version service, database functions
     * and map options from the ChronicaApplication singleton and delegates to the full
     * constructor.
     */
    public WorldMapNew(Context context, AttributeSet as) {
        this(context, ChronicaApplication.getOptionHandler(),
                ChronicaApplication.getInstance().getVersionService(),
                ChronicaApplication.getInstance().getDatabaseFunctions(),
                ChronicaApplication.getOptionHandler().getMapOptions(),
                as);

    }

    /**
     * Builds the visible rectangle from half the view size divided by the scale on each side of
     * the center, truncated to ints. Example: view 1000x600, scale 2, center (2500,1200) gives
     * half sizes 250 and 150, so left 2250, top 1050, right 2750, bottom 1350.
     */
    public static RectF getScreenCoords(MapPosition mapPosition, ViewSize viewSize) {
        /** Variablen für Bildschirmkoordinaten */
        int left;
        int right;
        int top;
        int bottom;
        float halfwidthmap = (viewSize.getWidth() / mapPosition.getScale()) / 2;
        float halfheightmap = (viewSize.getHeight() / mapPosition.getScale()) / 2;
        right = (int) (mapPosition.getCenterX() + halfwidthmap);
        left = (int) (mapPosition.getCenterX() - halfwidthmap);
        bottom = (int) (mapPosition.getCenterY() + halfheightmap);
        top = (int) (mapPosition.getCenterY() - halfheightmap);
        return new RectF(left, top, right, bottom);
    }

    public MapPosition getMapPosition() {
        return mapPosition;
    }

    /**
     * Copies the center into the shared MapPosition and takes the scale only when the source has
     * one, so a position without scale keeps the current zoom; no redraw is requested here.
     */
    public void setMapPosition(MapPosition mapPosition) {
        this.mapPosition.set(mapPosition.getCenterX(), mapPosition.getCenterY());
        if (mapPosition.getScale() != null)
            this.mapPosition.setScale(mapPosition.getScale());
    }

    /**
     * Changes the zoom without requesting a redraw; newZoom does the same and also invalidates.
     */
    public void setScale(float scaleFactorInNumbers) {
        this.mapPosition.setScale(scaleFactorInNumbers);
    }

    /**
     * Sets the pixel-per-inch and minimal size values in WorldMapHelperNew first, because the
     * legend created next takes its text size from them; the year selector spans the year range
     * from AppProperties.
     */
    public void initGui() {
        WorldMapHelperNew.setFpixelperinch();
        WorldMapHelperNew.setminimalSizesinPixel();

        yearandselector = new YearAndSelectorNew(viewSize, appprop.getiYearfrom(), appprop.getiYearto(), optionHandler, dateFormatterService);
        maplegend = new MapLegend(10, 250, paintlegend);
        maplegend.setfTextSize(WorldMapHelperNew.getMinimalTextSizeinPixel());

        yearbar = new WorldMapYearbar(dateFormatterService, getResources());
    }

    /**
     * Called after the options dialog closes; a redraw suffices because onDraw reads the map
     * options again on every frame.
     */
    @Override
    public void optionDialogPostProcess() {
        this.invalidate();
    }


    /**
     * Sets the scale and requests a redraw; ScaleListener calls it with the clamped value on every
     * pinch step and at the end.
     */
    public void newZoom(float fzoomfactor) {
        mapPosition.setScale(fzoomfactor);
        invalidate();
    }


    /**
     * Gives the canvas translation, in map units, that puts the visible rectangle's top-left
     * corner at the screen origin once the canvas is scaled. With center (2500,1200), view
     * 1000x600 and scale 2 it returns (-2250,-1050), so map point (2250,1050) lands on pixel
     * (0,0).
     */
    private MapPoint calculateTranslation(MapPosition mapPosition, ViewSize viewSize) {
        float scale = mapPosition.getScale();
        float dx = -(mapPosition.getCenterX() - (viewSize.getWidth() / 2.0f) / scale);
        float dy = -(mapPosition.getCenterY() - (viewSize.getHeight() / 2.0f) / scale);
        return new MapPoint(dx, dy);
    }

    /**
     * Sizes the year bar from the width percentage given by calculateYearRange and a line height
     * of 0.6 cm converted to pixels, draws it for the current date, then clears the time scale's
     * pressed flag after drawing.
     */
    private void drawYearBar(Canvas canvas) {
        int iWidthtoDrawinPercent = calculateYearRange(HistoryState.getYear(), VersionService.isWWII());

        float fLineHeightinCM = 0.6f;
        float height = (fLineHeightinCM * WorldMapHelperNew.getiPixelperCm());
        yearbar.setDimension(viewSize.getWidth(), yearBarHeight, iWidthtoDrawinPercent, height);
        yearbar.setYear(HistoryState.getDate());
        yearbar.draw(VersionService.isWWII(), canvas);
        yearbar.setTimeScalePressed(false);
    }

    /**
     * Picks the events to show for the current index and visible area, refreshes image flags, lets
     * the label service position them and keeps the result in mapEventsOnScreen, which
     * handleEventsClicked tests taps against; events are clickable only as laid out in the last
     * frame.
     */
    private void drawMapEvents(Canvas canvas, int currentEventIndex, List<MapEvent> mapEvents) {
        List<MapEvent> eventsToShow = mapEventManager.getMapEventsToShow(mapEvents, currentEventIndex, screenCoords, mapPosition);
        setImageVisibility(currentEventIndex, mapEvents);

        mapEventsOnScreen = eventSpaceFinderService.positionLabels(eventsToShow);

        mapEventDrawer.drawEvents(canvas, mapEventsOnScreen);

    }

    /**
     * Refreshes the image flag on every event in the list, not only the drawn ones; events without
     * an image name never show one, whatever the zoom or selection.
     */
    private void setImageVisibility(int currentEventIndex, List<MapEvent> mapEvents) {

        for (MapEvent mapEvent : mapEvents) {
            if (mapEvent.getEvent().getImageName().isEmpty()) {
                mapEvent.getEventLabel().setShowWithImage(false);
            } else {

                // Show Image only if map has been zoomed and it is
                //    the selected
                //    the currently active
                //    is shown in this mapposition

                if (mapPosition.getScale() > SHOW_EVENT_PICTURE_SCALE || MapEventManager.isSelected(mapEvent) ||
                        mapEvent.getEvent().isShowPictureOnMap() || mapEvent.equals(mapEvents.get(currentEventIndex)))

                    mapEvent.getEventLabel().setShowWithImage(true);
                else {
                    mapEvent.getEventLabel().setShowWithImage(false);
                }


            }
        }

    }

    /**
     * Fades country labels as the map zooms in: alpha is 255 minus 15 per unit of scale, so scale
     * 1 gives 240 and the pinch maximum 9 gives 120.
     */
    private void drawTexts(Canvas canvas) {

        float o = 255 - (mapPosition.getScale() * 15);
        painttexts.setAlpha((int) o);

        // Anti-aliasing follows touchmode on every frame; since ACTION_UP sets touchmode to
        // NOTHING before the redraw it requests runs, the frame after a gesture is drawn
        // anti-aliased again.
        if (touchmode == TouchMode.ZOOMING || touchmode == TouchMode.MOVING)
            painttexts.setAntiAlias(false);
        else
            painttexts.setAntiAlias(true);

        // Text-only mode of drawThemesAndCache: no shapes, only the labels of the country layer,
        // drawn after all shapes so they lie above them.
        drawThemesAndCache(canvas, MapData.getThemes(), this.mapData.getLoadThemelist(), this.mapData.getLoadThemeCacheList(), paintcountries, painttexts, "Country", false, true);

    }

    /**
     * Sites are drawn in screen space; siteTouched later asks siteDrawer for the area each site's
     * label used.
     */
    private void drawSites(Canvas canvas, List<Site> sites) {
        siteDrawer.drawSites(sites, canvas, mapData.isHistoricalNames(), screenCoords, touchmode);

    }

    /**
     * Keeps sites that siteDrawer reports visible for the current year and screen and that have a
     * usable map point.
     */
    private List<Site> getVisibleSites() {
        List<Site> result = new ArrayList<>();
        for (Site site : mapData.getMapSites()
                ) {
            boolean siteVisible = siteDrawer.isSiteVisible(site, HistoryState.getYear(), screenCoords);
            boolean hasSiteLocation = hasSiteLocation(site);
            if (siteVisible && hasSiteLocation) {
                result.add(site);
            }
        }
        return result;
    }

    /**
     * Coordinates of 0 or 99999 on either axis count as no position, so a site placed exactly on
     * x=0 or y=0 is excluded as well.
     */
    private boolean hasSiteLocation(Site site) {
        boolean result = site.getMapPoint().getX() != 0.0f && site.getMapPoint().getY() != 0.0f
                && site.getMapPoint().getX() != 99999.0f && site.getMapPoint().getY() != 99999.0f;
        return result;
    }


    /**
     * Resets the river paint to blue at alpha 80 every frame, then draws geographic themes with
     * shapes and labels in one pass, using that paint for both.
     */
    private void drawGeoObjects(Canvas canvas) {

        this.paintriver.setColor(Color.BLUE);
        this.paintriver.setAlpha(80);

        if (touchmode == TouchMode.ZOOMING || touchmode == TouchMode.MOVING)
            this.paintriver.setAntiAlias(false);
        else
            this.paintriver.setAntiAlias(true);

        List<Theme> alGeoThemes = mapData.getAlGeoThemes();
        List<Theme> loadGeoThemeList = mapData.getLoadGeoThemelist();
        List<ThemeCacheIndex> loadGeoCacheList = mapData.getLoadGeoCacheList();
        drawThemesAndCache(canvas, alGeoThemes, loadGeoThemeList, loadGeoCacheList, paintriver, paintriver, "Geo", true, true);
    }


    private void drawCountries(Canvas canvas) {

        // The width is divided by the scale because the canvas is already scaled: at scale 2 it is
        // 0.11 map units, which is 0.22 pixels on screen at any zoom.
        this.paintcountries.setStrokeWidth(0.22f / mapPosition.getScale());

        if (touchmode == TouchMode.ZOOMING || touchmode == TouchMode.MOVING)
            this.paintcountries.setAntiAlias(false);
        else
            this.paintcountries.setAntiAlias(true);


        // Draw Country outlines and paths
        drawThemesAndCache(canvas, MapData.getThemes(), this.mapData.getLoadThemelist(), this.mapData.getLoadThemeCacheList(), paintcountries, painttexts, "Country", true, false);

        // Draw Special Items like Unions, Rivers which will be displayed over countries
        drawThemesAndCache(canvas, MapData.getThemes(), this.mapData.getLoadThemelist(), this.mapData.getLoadThemeCacheList(), paintcountries, painttexts, "Overcountries", true, false);

    }

    /**
     * Draw the World objects
     *
     * @param canvas
     */
    private void drawWorld(Canvas canvas, boolean showBorders) {


        // Walks every world object, skipping those outside the visible rectangle and those whose
        // id contains "frame". A cached path is drawn by its id: ids containing "kontinen", "seen"
        // or "insel" are filled with paintworld, border-marker ids are drawn dashed only when
        // showBorders is set. On a cache miss, the World entries of the theme cache index are
        // searched for one of the same category that overlaps the object, and that entry is queued
        // for loading.
        int iDrawnObjects = 0;
        for (int i = 0; i < mapData.getWorldObjects().size(); i++) {
            MapDef md = mapData.getWorldObjects().get(i);
            int t_left = (int) md.getFxmin();
            int t_right = (int) md.getFxmax();
            int t_top = (int) md.getFymin();
            int t_bottom = (int) md.getFymax();
            boolean b;

            if (ChronicaMapNew.intersection2(t_left, t_top, t_right, t_bottom, screenCoords) && !md.getsID().contains("frame")) {
                String sID = md.getsID();

                // The cache key is the MapDef id; the cached Cpath's own SID then decides how it
                // is drawn.
                Cpath cpath = (Cpath) LRUCacheManager.getInstance().lrucache.get(sID);
                if (cpath != null) {


                    if (cpath != null) {
                        sID = cpath.SID;


                        if (sID.contains("kontinen") || sID.contains("seen") || sID.contains("insel")) {

                            ChronicaMapNew.draw_world_path(canvas, cpath, paintworld);
                            iDrawnObjects++;
                        } else if (sID.contains(CACHE_MARKER_GRENZEN)) {

                            if (showBorders)
                                canvas.drawPath((Path) cpath.path.androidpath, paintgrenzen);

                        }
                    }
                    // Hit in Cache
                } else {
                    // Cache Miss

                    b = true;

                    for (int c = 0; c < mapData.getThemeCacheIndex().size() && b; c++) {

                        ThemeCacheIndex value = mapData.getThemeCacheIndex().get(c);

                        if (value.getThemeName().equals("World")) {

                            String s = value.getIdentifier();

                            // "inseln" and "kontinente" may appear anywhere in the object id,
                            // while "seen" and the border marker must start it; the index
                            // identifier always has to start with the "world_" form.
                            boolean bMiss = (sID.contains("inseln") && s.startsWith("world_inseln")) ||
                                    sID.contains("kontinente") && s.startsWith("world_kontinente") ||
                                    (sID.startsWith("seen") && s.startsWith("world_seen")) ||
                                    (sID.startsWith(CACHE_MARKER_GRENZEN) && s.startsWith("world_" + CACHE_MARKER_GRENZEN));

                            if (bMiss) {

                                int t_left2 = value.getMinX();
                                int t_right2 = value.getMaxX();

                                int t_top2 = value.getMinY();
                                int t_bottom2 = value.getMaxY();

                                // b turns false at the first overlapping entry, which also ends
                                // the loop, so at most one index entry is queued per missing
                                // object.
                                b = !ChronicaMapNew.intersection2(t_left2, t_top2, t_right2, t_bottom2, t_left, t_top, t_right, t_bottom);
                                if (!b) {
                                    // Many objects share one index entry, so an entry already
                                    // waiting in either world list is not queued again;
                                    // "kontinente" entries go to the main list, the other three
                                    // categories to the second-priority list.
                                    if (!(mapData.getLoadWorldCacheList().contains(value) || mapData.getLoadWorldCacheList_Prio2().contains(value))) {
                                        if (s.startsWith("world_inseln"))
                                            mapData.getLoadWorldCacheList_Prio2().add(value);
                                        if (s.startsWith("world_kontinente"))
                                            mapData.getLoadWorldCacheList().add(value);
                                        if (s.startsWith("world_seen"))
                                            mapData.getLoadWorldCacheList_Prio2().add(value);
                                        if (s.startsWith("world_" + CACHE_MARKER_GRENZEN))
                                            mapData.getLoadWorldCacheList_Prio2().add(value);
                                    }
                                }


                            }
                        }

                    }

                }
            }

        }

        Log.v("drawWorld", String.valueOf(iDrawnObjects));
    }

    /**
     * A simple loading flag
     *
     * @param canvas
     */

    private void loadingText(Canvas canvas) {
        // Draws a translucent red "Loading" centred in the view, with a text size of one
        // centimetre in pixels.
        paintstatus.setColor(Color.RED);
        paintstatus.setAlpha(100);
        paintstatus.setTextAlign(Paint.Align.CENTER);
        float textx = viewSize.getWidth() / 2;
        float texty = viewSize.getHeight() / 2;
        float texts = WorldMapHelperNew.getiPixelperCm();
        paintstatus.setTextSize(texts * 1);
        canvas.drawText("Loading", textx, texty, paintstatus);

    }

    /**
     * Most recent background loader; the running flag in MapData, not this field, keeps a second
     * loader from starting.
     */
    private LoadMapObjectsTaskNew loadmapobjectstask;

    /**
     * Starts a loader on the shared AsyncTask thread pool unless MapData reports one running; the
     * flag is set before the task is created, so further onDraw calls while it runs start no
     * other.
     */
    public void startBackgroundLoading() {
        if (!mapData.isbLoadMapObjectsTaskrunning()) {
            Log.v(LoadMapObjectsTaskNew.LOAD_BACKGROUND_TASK_TAG, "startBackgroundLoading");

            mapData.setbLoadMapObjectsTaskrunning(true);
            loadmapobjectstask = new LoadMapObjectsTaskNew(mapData, this, databaseFunctions, screenCoords);

            loadmapobjectstask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

    }

    /**
     * Handles a tap on the year bar: the marker's day id becomes the new date, the map event
     * closest to it becomes the current object and the selection is cleared. Returns true so
     * onTouchEvent skips the map hit tests.
     */
    public boolean processYearBarTouches() {
        boolean checkOtherTouches = false;


        if (yearbar.istouched(mouseCoords) == true) {


            HistoryDate date = HistoryDate.getHistoryDateFromDayId(yearbar.getTimeScalaDatemarker());
            // For years before 1800 day and month are set to 0, leaving only the year.
            if (date.getYear() < 1800) date.setDate(date.getYear(), 0, 0);
            HistoryState.yearBarClicked(date);
            int closestEventIndex = HistoryDataService.getClosestEventIndex(mapData.getMapEvents(), date);
            HistoryState.setCurrentObject(mapData.getMapEvents().get(closestEventIndex).getEvent());
            HistoryState.setSelectedObject(null);
            interactivity.updateToolbar();
            this.invalidate();

            checkOtherTouches = true;
        }
        return checkOtherTouches;
    }

    /**
     * Treats ACTION_UP as a tap unless the gesture became a drag, and ACTION_MOVE as panning;
     * every event then also goes to the scale detector and the gesture detector, whose onDown
     * records the start point for the drag delta. The gesture detector's result is returned, and
     * onDown's true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean showEvents = optionHandler.getMapOptions().isShowEvents();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case (MotionEvent.ACTION_UP): {
                if (!mapismoving) {
                    mapismoving = false;

                    mouseCoords.set(event.getX(), event.getY());

                    // Tap targets are tried in a fixed order: year bar, then sites (only above
                    // scale 8), then events (only when shown), then countries; a hit skips the
                    // later tests, and a miss everywhere clears the selection and hides the quick
                    // text viewer.
                    boolean yearBarTouched = processYearBarTouches();
                    if (!yearBarTouched && !yearandselector.isDateSelectionMode()) {

                        boolean siteTouched = false;
                        if (this.mapPosition.getScale() > 8)
                            siteTouched = handleSiteClicked(event);

                        boolean eventClicked = false;
                        if (showEvents && !siteTouched)
                            eventClicked = handleEventsClicked(event);

                        if (!eventClicked && !siteTouched) {
                            // The view coordinates of the tap are turned into map coordinates with
                            // the screen rectangle of the last frame.
                            MapPoint pointOnMap = calculatePointOnMap(mouseCoords);
                            boolean countryClicked = handleCountryClicked(event, pointOnMap);
                            if (!countryClicked) {
                                HistoryState.setSelectedObject(null);
                                noObjectClicked();
                            }
                        }

                    } else {
                        if (yearBarTouched)
                            // If someone clicked on the toolbar, deselect the current marker
                            HistoryState.setSelectedObject(null);
                    }


                }

                // Moves and pinches may have drawn without anti-aliasing, so one more frame is
                // requested; touchmode is reset below before that frame runs.
                if (touchmode == TouchMode.MOVING || touchmode == TouchMode.ZOOMING)
                    this.invalidate(); // Details im Display

                touchmode = TouchMode.NOTHING;
                mapismoving = false;

                break;
            }

            case (MotionEvent.ACTION_MOVE): {

                quickTextViewerInterface.hideQuickTextViewer();
                // Handhabe Bewegung der Fläche
                float x = event.getRawX();
                float y = event.getRawY();
                scrolling.set(x - mouseCoords.getX(), y - mouseCoords.getY());

                // Before panning starts, small movements are ignored: 10 px right and 12 px down
                // keep the gesture a tap, while 16 px on either axis starts panning.
                if (mapismoving || !(Math.abs(scrolling.getX()) < MINIMUM_SCROLL && Math.abs(scrolling.getY()) < MINIMUM_SCROLL)) {// Entscheide ob Bewegung oder Zoomen
                    mapismoving = true;
                    // During a pinch finger movement is left to the scale detector and does not
                    // pan.
                    if (touchmode != TouchMode.ZOOMING) {
                        touchmode = TouchMode.MOVING;

                        HistoryState.setSelectedObject(null);

                        // The start point moves to this event, so each move applies only the delta
                        // since the previous one.
                        mouseCoords.set(x, y);

                        // The delta is limited to directions that keep the view on the map and
                        // converted to map units.
                        FloatPoint coords = setScrollValues(this.mapPosition.getScale(), this.screenCoords, this.scrolling);

                        scrolling.set(coords.getX(), coords.getY());

                        // Subtracting the delta moves the center against the finger, so the
                        // content follows it: dragging 30 px right at scale 2 lowers centerX by
                        // 15.
                        mapPosition.set(mapPosition.getCenterX() - scrolling.getX(),
                                mapPosition.getCenterY() - scrolling.getY());

                        this.invalidate();
                        Log.v(ONDRAW_TAG, "on move : " + mapPosition);

                    }
                }


                break;
            }
        }

        mScaleDetector.onTouchEvent(event);

        return gestureDetector.onTouchEvent(event);

    }

    /**
     * Selects a tapped site, or opens the full text viewer when that same site object is already
     * selected; if the quick text viewer is open while this check reports no match, the tap is
     * refused and onTouchEvent goes on to events and countries.
     */
    private boolean handleSiteClicked(MotionEvent event) {

        if (this.visibleSites == null || this.visibleSites.isEmpty()) {
            return false;
        }

        Site selectedSite = this.getSelectedSite(event);
        if (selectedSite == null) {
            return false;

        }


        HistoryEntity currentSelectedEntity = HistoryState.getSelectedObject();

        boolean quickTextViewerVisible = this.quickTextViewerInterface.isVisible();
        // isAlreadySelected matches only when the current selection has type EVENT; for any other
        // selection an open quick text viewer makes this method return false.
        boolean isCurrentSiteSelected = isAlreadySelected(selectedSite, currentSelectedEntity);

        if (quickTextViewerVisible && !isCurrentSiteSelected) {
            return false;
        }

        // Identity comparison: tapping the site that is already selected opens the full viewer
        // instead of the quick text.
        if (currentSelectedEntity == selectedSite) {
            this.interactivity.showCurrentSelectedEntityInTextviewer();
        } else {
            HistoryState.setSelectedObject(selectedSite);
            this.invalidate();
            this.showQuickText(selectedSite, event);
        }

        return true;
    }

    private Site getSelectedSite(MotionEvent event) {
        for (Site site : this.visibleSites
                ) {
            if (siteTouched(event, site)) {
                return site;
            }
        }

        return null;
    }

    /**
     * Hit-tests against the label area siteDrawer reports for the site name, in view coordinates;
     * a site without a recorded label, or any action other than ACTION_UP, never counts as
     * touched.
     */
    private boolean siteTouched(MotionEvent event, Site site) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }

        SiteLabelPosition eventLabel = this.siteDrawer.getSiteLabelPosition(site.getSiteName());
        if (eventLabel == null || eventLabel.getSpaceUsed() == null) {
            return false;
        }

        return eventLabel.getSpaceUsed().contains(event.getX(), event.getY());
    }

    /**
     * Uses the last of the events hit at the tap. A second tap on the selected event opens the
     * full text viewer; an event lying off screen is centred instead of getting a quick text;
     * otherwise it is selected and its quick text shown. An open quick text viewer showing another
     * object makes the tap fall through to the country test.
     */
    private boolean handleEventsClicked(MotionEvent event) {
        List<MapEvent> eventsClicked = getEventsClicked(event);

        if (eventsClicked.isEmpty()) {
            return false;
        }

        MapEvent selectedMapEvent = eventsClicked.get(eventsClicked.size() - 1);
        Event siteToBeSelected = selectedMapEvent.getEvent();

        HistoryEntity currentSelectedEntity = HistoryState.getSelectedObject();

        boolean quickTextViewerVisible = this.quickTextViewerInterface.isVisible();
        boolean isCurrentEventSelected = isAlreadySelected(siteToBeSelected, currentSelectedEntity);

        if (quickTextViewerVisible && !isCurrentEventSelected) {
            return false;
        }


        HistoryState.setSelectedObject(siteToBeSelected);

        if (isCurrentEventSelected) {
            HistoryState.setSelectedObject(siteToBeSelected);

            this.interactivity.showCurrentSelectedEntityInTextviewer();
            return true;
        }

        if (mapEventDrawer.isOutofScreen(selectedMapEvent)) {
            showEventCentered(selectedMapEvent.getEvent());
        } else {

            HistoryState.setSelectedObject(siteToBeSelected);
            this.showQuickText(siteToBeSelected, event);
        }

        this.invalidate();

        return true;
    }

    /**
     * True only when the current selection has type EVENT and equals the candidate; a null
     * selection or one of another type gives false.
     */
    private boolean isAlreadySelected(HistoryEntity siteToBeSelected, HistoryEntity currentSelectedEntity) {
        if (currentSelectedEntity != null && currentSelectedEntity.getHistoryEntityType() == HistoryEntityType.EVENT) {
            return currentSelectedEntity.equals(siteToBeSelected);
        }
        return false;
    }

    /**
     * True when a selection of type MAPTHEME exists; isThemeSelected checks this first, so the
     * selection is not null when it reads its wiki id.
     */
    private boolean isSelectedAnTheme() {

        boolean b;
        HistoryEntity currentOrSelected = HistoryState.getSelectedObject();
        if (currentOrSelected != null) {
            b = currentOrSelected.getHistoryEntityType() == HistoryEntityType.MAPTHEME;
        } else
            b = false;
        return b;
    }

    /**
     * Lets each axis scroll only in a direction that keeps the view inside 0..MAX_MAP_SIZE and
     * divides the pixel delta by the scale. A negative delta is allowed while the right or bottom
     * edge is below MAX_MAP_SIZE, a positive one while the left or top edge is above 0. Example:
     * delta (30,-20) at scale 2 with minX 0 and maxY 1350 gives (0,-10).
     */
    private FloatPoint setScrollValues(float fScaling, ScreenCoords screenCoords, FloatPoint scrollValues) {

        float scrollvalX = 0;
        float scrollvalY = 0;
        float dx;
        float dy;

        boolean tempScrollX = (screenCoords.getMaxX() < MAX_MAP_SIZE && scrollValues.getX() < 0)
                || (screenCoords.getMinX() > 0 && scrollValues.getX() > 0);
        if (tempScrollX) {
            dx = scrollValues.getX();
            scrollvalX = dx / fScaling;
        }
        boolean tempScrollY = (screenCoords.getMaxY() < MAX_MAP_SIZE && scrollValues.getY() < 0) || (screenCoords.getMinY() > 0 && scrollValues.getY() > 0);
        if (tempScrollY) {
            dy = scrollValues.getY();
            scrollvalY = dy / fScaling;
        }
        FloatPoint coords = new FloatPoint(scrollvalX, scrollvalY);
        return coords;

    }

    /**
     * Maps a view point to the map by its fraction of the view size applied to the visible
     * rectangle. With view 1000x600 and rectangle left 2250, top 1050, size 500x300, the tap
     * (500,150) becomes (2500,1125).
     */
    private MapPoint calculatePointOnMap(FloatPoint coords) {
        float factorX = coords.getX() / viewSize.getWidth();
        float factorY = coords.getY() / viewSize.getHeight();
        // Umrechnen in Kartenkoordinaten
        float widthmap = (screenCoords.getWidth()) * factorX;
        float heightmap = (screenCoords.getHeight()) * factorY;
        float cpX = screenCoords.getMinX() + widthmap;
        float cpY = screenCoords.getMinY() + heightmap;
        return new MapPoint(cpX, cpY);
    }

    private void noObjectClicked() {
        this.quickTextViewerInterface.hideQuickTextViewer();
    }

    public void nextDate() {
        previousnext(true);
    }

    public void previousDate() {
        previousnext(false);
    }


    /**
     * Moves the date to whichever comes first in the given direction: the next decade mark from
     * getMandatoryYear, or the nearer of the adjacent event and the next map change. Forward from
     * 1234 the mark is 1240; with the next event in 1300 the date becomes 1240 and the current
     * object stays, but with an event in 1238 the date jumps to it and it becomes current.
     */
    private void previousnext(boolean bforward) {
        // Bestimme nearest Map und nearest Event nach aktuellem Datum und
        // Richtung
        // 1. Get nearest event of current time and the date as well
        // 2. Get the nearest Map Event
        HistoryDate currentDate = HistoryState.getDate();
        MapDef mapDef = ChronicaMapNew.getMapChange(MapData.getThemes(), HistoryState.getDate(), bforward, mapPosition, screenCoords);
        // The adjacent event is one index past or before the current real event, or the event
        // closest to the date.
        int event = getCurrentEventIndex();
        if (bforward)
            event++;
        else
            event--;

        HistoryEntity nearestMaporEvent = eventOrMap(bforward, currentDate, mapDef, MapData.getEvent(event));
        int newYear = getMandatoryYear(bforward, currentDate);

        HistoryDate nextDate = new HistoryDate(newYear, 0, 0);
        HistoryDate entityDate = nearestMaporEvent.getDate();
        int selectedYear = entityDate.getYear();
        if ((bforward && newYear < selectedYear) || (!bforward && newYear > selectedYear))
            HistoryState.setDate(nextDate);
        else {
            HistoryState.setDate(nearestMaporEvent.getDate());
            HistoryState.setCurrentObject(nearestMaporEvent);
        }
    }

    /**
     * Going forward the event wins if there is no map change, if the map change lies before the
     * current date, or if the event comes before it; going back the tests are mirrored. Forward
     * from 1500 with a map change in 1520 and an event in 1510, the event is returned.
     */
    private HistoryEntity eventOrMap(boolean bforward, HistoryDate currentDate, HistoryEntity map, Event nearestEvent) {
        boolean criterion;
        if (bforward)
            criterion = map == null || ((map.getDate().isLessThen(currentDate))) || ((nearestEvent.getEventDate().isLessThen(map.getDate())));
        else
            criterion = map == null || ((map.getDate().isGreaterThen(currentDate))) || ((nearestEvent.getEventDate().isGreaterThen(map.getDate())));

        return criterion ? nearestEvent : map;
    }

    /**
     * Collects the map, event and step dates that differ from the current date, leaving out null
     * map and event dates; the step date itself must not be null.
     */
    private List<HistoryDate> getPossibleDates(HistoryDate currentDate, HistoryDate mapDate, HistoryDate eventDate, HistoryDate std) {
        List<HistoryDate> result = new ArrayList<>();

        if (mapDate != null && !mapDate.equals(currentDate)) {
            result.add(mapDate);
        }
        if (eventDate != null && !eventDate.equals(currentDate)) {
            result.add(eventDate);
        }
        if (!std.equals(currentDate)) {
            result.add(std);
        }

        return result;
    }

    /**
     * Gives the next multiple of 10 years, or of 100 before year -1000. Forward steps round down,
     * so 1234 forward gives 1240, and -1234 forward gives floor(-1134 / 100) * 100 = -1200.
     */
    private int getMandatoryYear(boolean bforward, HistoryDate currentDate) {
        int val = currentDate.getYear();

        int step = bforward ? 10 : -10;
        int bigstep = bforward ? 100 : -100;

        int unit = val < -1000 ? 100 : 10;
        // The step is added to HistoryState's year, which previousnext also passes in as
        // currentDate.
        int shifted = HistoryState.getDate().getYear() + (val < -1000 ? bigstep : step);
        // Going back, integer division truncates toward zero: 1234 back gives 1224/10*10 = 1220,
        // and -1234 back gives -1334/100*100 = -1300.
        return (bforward ? (int) Math.floor(shifted / (double) unit) : shifted / unit) * unit;
    }

    /**
     * Records the raw touch-down point as the start of drag deltas and returns true so the gesture
     * detector keeps processing the gesture.
     */
    @Override
    public boolean onDown(MotionEvent event) {

        mouseCoords.set(event.getRawX(), event.getRawY());

        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();

    }

    /**
     * A MapDef is shown from its start day id inclusive to its end day id exclusive, and only when
     * ChronicaMapNew also finds it in the visible rectangle; a def ending on the current day is
     * already hidden.
     */
    public boolean mapDefVisible(MapDef p, HistoryDate currentDate) {
        boolean result;
        int iCurrentDateID = currentDate.getDayId();
        int iThemeDateFrom = p.getDateFrom().getDayId();
        int iThemeDateTo = p.getDateTo().getDayId();


        boolean selected = iThemeDateFrom <= iCurrentDateID && iThemeDateTo > iCurrentDateID;

        if (selected) {
            result = ChronicaMapNew.mapDefVisible(p, screenCoords);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Writes every correction collected in MapData to the database, one call each; the list itself
     * is left unchanged.
     */
    public void saveCorrections() {
        for (int i = 0; i < mapData.getCorrections().size(); i++) {
            Correction cr = mapData.getCorrections().get(i);
            databaseFunctions.saveCorrection(cr.getsType(), cr.getsObject(), cr.sValue, cr.sValue2);
        }

    }

    /**
     * Compares every ordered pair of labels, skipping pairs where both have a path. Two centres
     * closer than 2.5 times the scaled text size get opposite offsets of half the difference
     * between scaled and base size, the upper label negative. With base size 10 and scaled size
     * 14, centres closer than 35 get offsets of -2 and 2. The first label's size stands for all,
     * and a label in several close pairs keeps the value from the last pair checked.
     */
    private void correctXForTexts(List<Ctext> alTexts, List<Float> alXCorrections) {
        // Correct if to near to each others
        for (int i = 0; i < alTexts.size(); i++) {
            for (int j = 0; j < alTexts.size(); j++) {
                if (j != i) {
                    Ctext ctexti = alTexts.get(i);
                    Ctext ctextj = alTexts.get(j);
                    boolean bBothPathNull = ctexti.getPath() != null
                            && ctextj.getPath() != null;
                    if (!bBothPathNull) {
                        float xi = alTexts.get(i).getXcenter();
                        float yi = alTexts.get(i).getYcenter();
                        float xj = alTexts.get(j).getXcenter();
                        float yj = alTexts.get(j).getYcenter();
                        float distX = (xi - xj);
                        float distY = (yi - yj);
                        double distance = Math.sqrt((distX * distX)
                                + (distY * distY));

                        float fCorrectionTextSize = ChronicaMapNew
                                .calculateTextSizeScaled(mapPosition.getScale(), alTexts.get(0).getfTextsize(),
                                        WorldMapHelperNew
                                                .getMinimalTextSizeCountrylabelsinCM());
                        if (distance < 2.5f * fCorrectionTextSize) {
                            float fCorrectionValue = (fCorrectionTextSize - alTexts
                                    .get(0).getfTextsize()) / 2;

                            if (yi < yj) {
                                alXCorrections.set(i, -fCorrectionValue);
                                alXCorrections.set(j, fCorrectionValue);
                            } else {
                                alXCorrections.set(i, fCorrectionValue);
                                alXCorrections.set(j, -fCorrectionValue);
                            }

                        }
                    }
                }
            }

        }
    }


    /**
     * Events as positioned by the last drawMapEvents; tap tests read it, and it stays null until
     * events have been drawn once.
     */
    private List<MapEvent> mapEventsOnScreen;

    private List<MapEvent> getEventsClicked(MotionEvent event) {
        return mapEventManager.mapEventsClicked(mapEventsOnScreen, event);

    }

    /**
     * Get the Pixel Resolution for Screen
     *
     * @param mm
     * @return
     */
    public float getPixelfromMilimeter(int mm) {
        // Converts millimetres to pixels with the display metrics; 2 mm on a 320 dpi screen is
        // about 25 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, getResources().getDisplayMetrics());
    }

    /**
     * Gets the Mapdef which is in the center of the screen
     *
     * @return Mapdef or null
     */
    public MapDef getFocusedMapDef() {

        // Hit-tests the view centre like a tap and returns the first closed region found there;
        // unlike a real tap, lines and the smallest-area rule are not used.
        MapDef result = null; // return if not objects are in center
        FloatPoint pointInCenter = new FloatPoint(viewSize.getHalfWidth(), viewSize.getHalfHeight());

        MapPoint crossHairCoords = calculatePointOnMap(pointInCenter);

        TouchedObjects touchedObjects = getTouchedObjects(crossHairCoords);
        if (touchedObjects.getCountriesclicked().size() > 0)
            result = touchedObjects.getCountriesclicked().get(0);
        return result;
    }

    /**
     * Handle the touched country for a MotionEvent.
     * <p>
     * If more than 1 country MapDef has been hit, hit the smallest Region
     * C-Path triggers are used for touchtest
     *
     * @param pointOnMap
     * @return true if a country has been handled
     */
    private boolean handleCountryClicked(MotionEvent event, MapPoint pointOnMap) {


        // Nothing hit redraws and returns false. An open quick text viewer showing a different
        // theme makes the tap fall through, so onTouchEvent clears the selection and hides the
        // viewer; tapping the theme already selected, compared by wiki id, opens the full viewer;
        // otherwise the theme is selected and its quick text shown.
        TouchedObjects touchedObjects = getTouchedObjects(pointOnMap);
        MapEntity clickedMapEntity = getPriviledgedMapdef(touchedObjects);

        if (clickedMapEntity == null) {

            this.invalidate(); // Details im Display
            return false;
        }

        HistoryEntity currentSelectedEntity = HistoryState.getSelectedObject();
        MapEntity currentMapEntity = null;
        if (currentSelectedEntity != null) {
            if (currentSelectedEntity.getHistoryEntityType() == HistoryEntityType.MAPTHEME)
                currentMapEntity = (MapEntity) currentSelectedEntity;
        }


        boolean clickedMapEntityIsCurrent = currentMapEntity != null &&
                clickedMapEntity.getWikiId().equals(currentMapEntity.getWikiId());
        boolean isQuicktextViewerVisible = quickTextViewerInterface.isVisible();

        if (!clickedMapEntityIsCurrent && isQuicktextViewerVisible)
            return false;

        HistoryState.setSelectedObject(clickedMapEntity);

        if (clickedMapEntityIsCurrent) {
            HistoryState.setSelectedObject(currentMapEntity);
            ((InteractActivityNew) context).showCurrentSelectedEntityInTextviewer();
        } else
            showQuickText(clickedMapEntity, event);

        this.invalidate(); // Details im Display
        return true;
    }

    /**
     * Any line hit wins, taking the first in hit order. Among regions the smallest bounding box
     * wins: boxes of 100x50 and 20x30 give 5000 and 600, so the second is taken; on equal areas
     * the earlier stays. The winner becomes its Theme, or a new Theme built from its theme name
     * and wiki id when MapData has none.
     */
    private MapEntity getPriviledgedMapdef(TouchedObjects touchedObjects) {
        /*
         * At least one path has been hit, now test for smallest area
         */

        MapDef prioritizedMapEntity = null; // Has smallest area if several items
        // are selected
        if (touchedObjects.getLinesclicked().size() == 0) {
            if (touchedObjects.countriesclicked.size() == 1)
                prioritizedMapEntity = touchedObjects.countriesclicked.get(0);
            else if (touchedObjects.countriesclicked.size() > 1) {
                // -1 means no area has been stored yet.
                float flandarea = -1;
                for (MapDef mapdef : touchedObjects.countriesclicked
                        ) {
                    float fcurarea = (mapdef.getFxmax() - mapdef.getFxmin()) * (mapdef.getFymax() - mapdef.getFymin());

                    if (fcurarea < flandarea || flandarea == -1) {
                        prioritizedMapEntity = mapdef;
                        flandarea = fcurarea;
                    }

                }

            }
        } else
            /*
             * Use the first triggered line
             */
            prioritizedMapEntity = touchedObjects.linesclicked.get(0);

        if (prioritizedMapEntity == null)
            return null;

        Theme prioritizedTheme = MapData.getTheme(prioritizedMapEntity.getsTheme());

        if (prioritizedTheme != null)
            return prioritizedTheme;
        else
            // Create a theme from MapDef
            return new Theme(prioritizedMapEntity.getsTheme(), prioritizedMapEntity.getsWiki());
    }

    /**
     * Tests every visible MapDef of every theme shown at the current date and screen, using only
     * paths already in the LRU cache; uncached paths cannot be hit. Closed paths count when they
     * contain the point, open ones when within 2 mm of it unless the theme name starts with
     * "rivers".
     */
    public TouchedObjects getTouchedObjects(MapPoint pointOnMap) {

        /*
         * Go through all Themes, and get the C/LineItem that was touched last
         */

        LRUCacheManager lruCacheManager = LRUCacheManager.getInstance();

        float scale = mapPosition.getScale();
        // Millimetres become map units by dividing by the scale: if 2 mm is 25 px, at scale 5 a
        // line must lie within 5 map units.
        float maxDistanceMarkerandPath = getPixelfromMilimeter(2) / scale;
        float touchtolerance = getPixelfromMilimeter(2) / scale;

        TouchedObjects touchedObjects = new TouchedObjects().invoke();

        for (Theme theme : MapData.getThemes()) {

            String themeName = theme.getThemeName();
            boolean toBeDisplayed = mapData.themeToBeDisplayed(theme, HistoryState.getDate(), screenCoords);

            ThemeObjects themeObjects = ChronicaMapNew.getThemeObjects(theme);
            if (toBeDisplayed && themeObjects != null) {
                for (MapDef mapDef : themeObjects.getAlMapDefs()) {
                    if (!mapDefVisible(mapDef, HistoryState.getDate()))
                        continue;
                    String identifier = mapDef.getsID();
                    Cpath drawpath = (Cpath) lruCacheManager.lrucache.get(identifier);
                    if (drawpath != null) {
                        if (drawpath.isBclosed()) {
                            if (GeometryFunctions.checkPathRegiotouched(drawpath, pointOnMap))
                                touchedObjects.getCountriesclicked().add(mapDef);
                        } else if (areLinesClickable(themeName)) {
                            double distance = GeometryFunctions.distancePathPoint((Path) drawpath.getPath().androidpath, pointOnMap, touchtolerance);

                            if (distance < maxDistanceMarkerandPath) {
                                touchedObjects.getLinesclicked().add(mapDef);
                                touchedObjects.getLinedistances().add(distance);
                            }
                        }
                    }

                }


            }

        }
        return touchedObjects;
    }


    /**
     * Shows the quick text only when the global option allows it; the caller has already changed
     * the selection either way.
     */
    private void showQuickText(MapEntity map, MotionEvent event) {
        if (OptionHandler.isShowQuicktext()) {
            this.quickTextViewerInterface.showWikiQuickText(map, event);
        }
    }


    /**
     * Helper method
     *
     * @param themes
     * @return Themes filered by HistoryState.getDate and screen coords
     */
    public List<Theme> themesToDisplay(List<Theme> themes) {
        // Filters with MapData.toBeDisplayed for the current date and the last computed screen
        // rectangle, keeping the input order.
        List<Theme> result = new ArrayList<>();
        for (Theme theme : themes
                ) {
            if (mapData.toBeDisplayed(theme, HistoryState.getDate(), screenCoords))
                result.add(theme);
        }
        return result;
    }


    /**
     * True when any queued cache index entry carries this theme name; entries without a name are
     * skipped, and the scan holds the monitor of the passed list.
     */
    public boolean isThemeinThemeCacheList(String themename, List<ThemeCacheIndex> themecachelist) {

        if (themecachelist.size() == 0)
            return false;

        List<ThemeCacheIndex> synchronizedList = Collections.synchronizedList(themecachelist);

        synchronized (themecachelist) {
            for (ThemeCacheIndex entry : synchronizedList) {
                if (entry.getThemeName() != null
                        && entry.getThemeName().equals(themename)) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Draws one layer: themes are filtered by date and screen, then by ChronicaMapNew.themesToLoad
     * against the loaded list. A theme with an entry already queued in themeCacheList is skipped
     * this frame, as is one without cached ThemeObjects. With alldrawing its shapes are drawn at
     * once; with bDrawText its visible labels are gathered, if the theme is large enough on
     * screen, and drawn together at the end above every shape of the layer.
     */
    private void drawThemesAndCache(Canvas canvas, List<Theme> themes, List<Theme> loadedThemes, List<ThemeCacheIndex> themeCacheList,
                                    Paint paintcountries1, Paint painttexts1,
                                    String layer, boolean alldrawing, boolean bDrawText) { // Countries or Geo or Overcountries types


        LRUCacheManager lruCacheManager = LRUCacheManager.getInstance();

        List<Theme> themeList = themesToDisplay(themes);
        /*
         * Now all themes are selected which match date and coords
		 */
        List<Theme> selectedthemes = ChronicaMapNew
                .themesToLoad(themeList, loadedThemes);

        List<MapDef> texastodraw = new ArrayList<>();

        for (int i = 0; i < selectedthemes.size(); i++) {

            Theme theme = selectedthemes.get(i);
            String themename = theme.getThemeName();

            // Only themes with nothing queued get past this check, so drawThemeShapes always
            // receives false for cacheadded.
            boolean cacheadded = this.isThemeinThemeCacheList(themename,
                    themeCacheList);
            if (!cacheadded) {

                ThemeObjects to = getThemeObjects(lruCacheManager, themename);
                if (to != null && !to.isempty()) {

                    if (alldrawing)
                        drawThemeShapes(to, lruCacheManager, layer, themename,
                                canvas, paintcountries1, cacheadded,
                                themeCacheList);

                    if (bDrawText) {
                        for (MapDef md : to.getAlMapTexts()) {
                            if (textSizeOk(theme) && mapDefVisible(md, HistoryState.getDate()))
                                texastodraw.add(md);
                        }

                    }
                }

            }

        }

        /*
         * At the end Draw the Texts
		 */
        if (bDrawText && texastodraw.size() > 0)
            drawAllThemeTexts(texastodraw, lruCacheManager, layer, themeCacheList, canvas, painttexts1);

    }

    /**
     * Looks up the theme's objects under the prefixed key; null means they are not cached.
     */
    private ThemeObjects getThemeObjects(LRUCacheManager lruCacheManager, String themename) {
        ThemeObjects result;


        String key = THEME_CACHE_IDENTIFIER + themename;
        Object o = lruCacheManager.lrucache.get(key);
        if (o != null)
            result = (ThemeObjects) o;
        else
            result = null;
        return result;
    }

    /**
     * The label for a text MapDef is cached under the MapDef's own id.
     */
    private Ctext getCText(LRUCacheManager lruCacheManager, MapDef md) {
        Ctext result;
        String key = md.getsID();
        Object o = lruCacheManager.lrucache.get(key);
        if (o != null)
            result = (Ctext) o;
        else
            result = null;
        return result;
    }

    /**
     * Gathers the cached labels, leaving out themes containing "river" on the Geo layer and
     * queuing the theme's cache entries for any label not yet cached. Several labels are spaced by
     * correctXForTexts and drawn once each, a repeated Ctext being logged and skipped. With the
     * legend on, every gathered label is added to it at alpha 255, repeats included.
     */
    private void drawAllThemeTexts(List<MapDef> texastodraw, LRUCacheManager lruCacheManager, String layer, List<ThemeCacheIndex> themeCacheList, Canvas canvas, Paint painttexts1) {
        List<Ctext> cTextList = new ArrayList<>();


        // Get List of Ctext-objects which can be drawn
        for (MapDef md : texastodraw
                ) {

            String themeName = md.getsTheme();

            Ctext cText = getCText(lruCacheManager, md);
            if (cText != null) {
                if (layer.equals("Geo")) {
                    if (!themeName.contains("river"))
                        cTextList.add(cText);
                } else {
                    cTextList.add(cText);
                }
            } else // Missed in portion
                add2themecachelist(themeName, themeCacheList);
        }

		/*
		* Draw all Text and corrected in X Direction, if needed
		 */
        int i;
        int iValuesize = cTextList.size();
        float fScale = mapPosition.getScale();
        // A single label needs no spacing pass and is drawn with offset 0.
        if (iValuesize == 1) {
            Ctext ctext1 = cTextList.get(0);
            if (layer.equals("Geo"))
                ChronicaMapNew.drawText(canvas, ctext1, painttexts1, appprop.isbEditTexts(), fScale, 0);
            else
                ChronicaMapNew.drawText(canvas, ctext1, painttexts1, appprop.isbEditTexts(), fScale, 0);
        } else {
            alCorrectionsText_X.clear();
            // The offsets list must hold one entry per label before correctXForTexts sets entries
            // by index.
            for (i = 0; i < iValuesize; i++)
                alCorrectionsText_X.add(0.0f);

            correctXForTexts(cTextList, alCorrectionsText_X);

            Set<Ctext> alreadyDrawnTexts = new HashSet<>();

            for (i = 0; i < cTextList.size(); i++) {

                Ctext ctext1 = cTextList.get(i);
                boolean addToDrawnItems = alreadyDrawnTexts.add(ctext1);
                if (!addToDrawnItems) {
                    // DEBUG the doublicate texts
                    Log.e("Doublicate Ctext found", ctext1.sText);
                    continue;
                }
                if (ctext1.getsText().equalsIgnoreCase("Alodia"))
                    Log.d("DEBUG_Alodia", "" + ctext1);
                if (layer.equals("Geo"))
                    ChronicaMapNew.drawText(canvas, ctext1, painttexts1, appprop.isbEditTexts(), fScale, alCorrectionsText_X.get(i));
                else
                    ChronicaMapNew.drawText(canvas, ctext1, painttexts1, appprop.isbEditTexts(), fScale, alCorrectionsText_X.get(i));

            }
        }
        if (mapData.isBlegend()) {
            for (int k = 0; k < cTextList.size(); k++)
                this.maplegend.addLabel(cTextList.get(k).sText, 255);
        }

    }

    /**
     * Shows a theme's labels only when its bounding box times 15 exceeds the visible width or
     * height, that is when it spans more than a fifteenth of the view on one axis. With 500 map
     * units visible, a theme 40 wide passes (600 > 500); one 30 wide and 20 high passes only if
     * the visible height is below 300.
     */
    public boolean textSizeOk(Theme theme) {
        boolean result;
        /**
         * When to draw a theme text- based on the size out of the shape
         */
        int dx = theme.getMaxX() - theme.getMinX();
        int dy = theme.getMaxY() - theme.getMinY();

        result = dx * 15.0f > screenCoords.getWidth();
        if (!result)
            result = dy * 15.0f > screenCoords.getHeight();
        return result;
    }


    /**
     * Matches by wiki id, so every MapDef of the selected theme is drawn with the selected flag.
     */
    private boolean isThemeSelected(MapDef mapDef) {
        return isSelectedAnTheme() &&
                mapDef.getsWiki().equals(HistoryState.getSelectedObject().getWikiId());
    }

    /**
     * Draws the theme's visible MapDefs from the cache in list order and stops at the first one
     * missing, after queuing the theme's cache entries, so a partly cached theme shows only the
     * shapes before the gap.
     */
    private void drawThemeShapes(ThemeObjects to, LRUCacheManager lruCacheManager, String layer, String themename, Canvas canvas, Paint paintcountries1, boolean cacheadded, List<ThemeCacheIndex> themeCacheList) {
        Set<Cpath> alreadyDrawnPaths = new HashSet<Cpath>();
        boolean b = true;
        for (int j = 0; j < to.getAlMapDefs().size() && b; j++) {
            MapDef md = to.getAlMapDefs().get(j);
            if (!mapDefVisible(md, HistoryState.getDate()))
                continue;
            String identifier = md.getsID();
            Object o = lruCacheManager.lrucache.get(identifier);
            if (o == null) { // Miss in Cache
                if (!cacheadded) {
                    cacheadded = add2themecachelist(themename, themeCacheList);
                }
                b = false; // End Traversing List
            } else {
                Cpath cpath = (Cpath) o;
                boolean isThemeSelected = isThemeSelected(md);

                // Geo draws only themes containing "river", closed paths with the sea paint and
                // open ones with the river paint; Overcountries draws unions, unfilled closed
                // paths and open lines by theme kind; the two wall themes use the dotted wall
                // paint; any other layer fills closed, filled, non-union paths.
                if (layer.equals("Geo")) {

                    if (themename.contains("river")) {
                        if (cpath.isBclosed())
                            ChronicaMapNew.drawRiver(canvas, cpath, paintsea);
                        else
                            ChronicaMapNew.drawRiver(canvas, cpath, paintriver);

                    }
                } else if (layer.equals("Overcountries")) {

                    float scale = mapPosition.getScale();

                    if (isUnion(themename)) {
                        ChronicaMapNew.draw_union(canvas, cpath, paintcountries1, scale, isThemeSelected);
                    } else if ((cpath.getsFill().equals("none") && cpath.isBclosed())) {
                        ChronicaMapNew.draw_path(canvas, cpath, paintcountries1, scale, isThemeSelected);
                    } else if (!cpath.isBclosed()) {
                        if (isTradeRoute(themename)) {
                            ChronicaMapNew.draw_traderoute(canvas, cpath, paintcountries1, scale, isThemeSelected);
                        } else if (isUnion(themename)) {
                            ChronicaMapNew.draw_union(canvas, cpath, paintcountries1, scale, isThemeSelected);
                        } else if (hasThemeSimpleLines(themename)) {
                            ChronicaMapNew.draw_line(canvas, cpath, paintcountries1, scale, isThemeSelected);
                        } else {
                            ChronicaMapNew.draw_line_with_arrow(canvas, cpath,
                                    paintcountries1, scale, isThemeSelected,
                                    Layouts.getArrowleninPixel());
                        }
                    }
                } else if (themename.equals("grossemauer") || themename.equals("limes")) {

                    ChronicaMapNew.drawWall(canvas, cpath, paintwalls);


                } else {
                    /*
                     * Draw the Countrys shape like belgium
					 */
                    if (!alreadyDrawnPaths.contains(cpath)) {
                        alreadyDrawnPaths.add(cpath);
                        if (cpath.isBclosed() && !isUnion(themename) && !cpath.getsFill().equals("none")) {
                            ChronicaMapNew.draw_path(canvas, cpath, paintcountries1,
                                    mapPosition.getScale(), isThemeSelected);

                        }
                    } else {
                        // DEBUG Doublicates path being in theme list
                        Log.e("Doublicate CPath\u00c2\u00a0found", "" + cpath.SID);
                    }
                }

            }

        }
    }

    /**
     * Queues each cache index entry of this theme, matched case-insensitively, that overlaps the
     * visible rectangle and is not yet queued, when the current year lies in its year range or
     * both its years are 0. In year 1500 an entry for 1400..1600 is queued, one for 1600..1700 is
     * not. Returns whether anything was added.
     */
    private boolean add2themecachelist(String themename, List<ThemeCacheIndex> themeCacheList) {
        boolean added = false;
        /*
         * Go through definition and get all theme definitions which are in the
		 * screen area
		 */
        for (int i = 0; i < mapData.getThemeCacheIndex().size(); i++) {
            ThemeCacheIndex value = mapData.getThemeCacheIndex()
                    .get(i);

            boolean bisValueaTheme = value.getThemeName().toLowerCase()
                    .equals(themename.toLowerCase());
            if (bisValueaTheme) {

                int t_left = value.getMinX();
                int t_right = value.getMaxX();

                int t_top = value.getMinY();
                int t_bottom = value.getMaxY();

                boolean bIntersection = ChronicaMapNew.intersection2(t_left,
                        t_top, t_right, t_bottom, this.screenCoords);

                if (bIntersection) {
                    if (!themeCacheList.contains(value)) {
                        if (value.getYearFrom() <= HistoryState.getYear()
                                && value.getYearTo() >= HistoryState.getYear()) {
                            themeCacheList.add(value);
                            added = true;

                        } else if (value.getYearFrom() == 0
                                && value.getYearTo() == 0) {
                            themeCacheList.add(value);
                            added = true;

                        }

                    }
                }
            }
        }
        return added;
    }

    /**
     * Gives the year bar's width percentage by linear interpolation inside the era of the current
     * year, in integer arithmetic. Year 1500 lies in 1000..1800, mapping 500 to 300:
     * (1500-1000)*(300-500)/800+500 = 375. Years below -2000 and from 2100 on use the first
     * segment's values; the WWII version always gets 2.
     */
    private int calculateYearRange(int currentYear, boolean isWWII) {
        if (isWWII)
            return 2;

        int rangefrom = 2000;
        int yearfrom = -10000;
        int rangeto = 1200;
        int yearto = -2000;

        if (currentYear >= -2000) {
            if (currentYear < 0) {
                rangefrom = 1200;
                yearfrom = -2000;
                rangeto = 800;
                yearto = 0;
            } else if (currentYear < 1000) {
                rangefrom = 800;
                yearfrom = 0;
                rangeto = 500;
                yearto = 1000;
            } else if (currentYear < 1800) {
                rangefrom = 500;
                yearfrom = 1000;
                rangeto = 300;
                yearto = 1800;
            } else if (currentYear < 2100) {
                rangefrom = 300;
                yearfrom = 1800;
                rangeto = 50;
                yearto = 2100;
            }
        }
        // Linear interpolation of the range within the year segment
        return (currentYear - yearfrom) * (rangeto - rangefrom) / (yearto - yearfrom) + rangefrom;
    }

    /**
     * Centres on the current or selected entity by type: events through showEventCentered, themes
     * at their earliest map position, stored positions directly; null and other types change
     * nothing.
     */
    public void showCurrentHistoryEntity() {
        HistoryEntity historyEntity = HistoryState.getCurrentOrSelected();
        if (historyEntity == null)
            return;

        if (historyEntity.getHistoryEntityType() == HistoryEntityType.EVENT) {
            showEventCentered(historyEntity);
        } else if (historyEntity.getHistoryEntityType() == HistoryEntityType.MAPTHEME) {
            MapdefFunctions mapdefFunctions = new MapdefFunctions(ChronicaApplication.getInstance());
            MapPosition mapPosition = mapdefFunctions.getEarliestMapPosition((Theme) historyEntity);
            setMapPosition(mapPosition);
        } else if (historyEntity.getHistoryEntityType() == HistoryEntityType.MAPPOSTITIONS) {
            setMapPosition(((MapPosition) historyEntity).getMapPosition());
        }
    }

    /**
     * Integer constants for touchmode; NOTHING is the idle state.
     */
    public class TouchMode {

        public final static int NOTHING = 1;

        public final static int MOVING = 2;
        public final static int ZOOMING = 3;

    }

    /**
     * Finds the entity's map event, sets the date to it and, when its coordinates are valid,
     * stores them as the target location and centres on the event's map point. A point with 0 or
     * 99999 on either axis is recomputed by MapManager first; if the result still has a 0
     * coordinate the centre is left alone. A redraw is requested in every case.
     */
    private void showEventCentered(HistoryEntity currentOrSelected) {
        int mapEventIndex = this.getCurrentMapEventIndex(mapData.getMapEvents(), currentOrSelected);
        Event event = mapData.getMapEvents().get(mapEventIndex).getEvent();

        HistoryState.setDate(event.getEventDate());
        if (MapData.validCoords(event)) {
            mapData.setLatLong(event);

            mapData.setTargetLocationLat(mapData.getfLat());
            mapData.setTargetLocationLong(mapData.getfLong());
            float x = event.getPosition().getX();
            float y = event.getPosition().getY();

            boolean validCoordsFound = x != 0.0f && y != 0.0f &&
                    x != 99999.0f && y != 99999.0f;
            if (validCoordsFound)
                mapPosition.set((int) x, (int) y);
            else {
                MapManager.CalculateCoords4Event(event);
                x = event.getPosition().getX();
                y = event.getPosition().getY();
                if (x != 0.0f && y != 0.0f)
                    mapPosition.set((int) x, (int) y);
            }
        }

        this.invalidate();
    }

    public void setLatLong(float latitude2, float longitude2) {

        // Input where either value is 99999 is ignored; centerToLatLong then applies MapData's own
        // validity rule.
        boolean validCoords = latitude2 != 99999.0f && longitude2 != 99999.0f;
        if (!validCoords)
            return;

        centerToLatLong(latitude2, longitude2);
    }

    /**
     * Sets the fixed paint styles; it must run after fontManager exists because painttexts takes
     * its typeface from it.
     */
    private void initPaints() {

        this.paintcountries.setAntiAlias(true);
        this.paintcountries.setStyle(Paint.Style.FILL);

        this.paintworld.setAntiAlias(false);
        this.paintworld.setStyle(Paint.Style.FILL);
        // A stroke width of 0 draws hairlines, one pixel wide whatever the canvas scale.
        this.paintworld.setStrokeWidth(0.0f);

        this.painttexts.setAntiAlias(true);
        this.painttexts.setStyle(Paint.Style.FILL);
        this.painttexts.setTypeface(fontManager.getCountryFont());
        this.painttexts.setAlpha(130);

        this.paintstatus.setAntiAlias(false);
        this.paintstatus.setStyle(Paint.Style.FILL);

        this.paintbuttons.setAntiAlias(true);
        this.paintbuttons.setStyle(Paint.Style.FILL);

        this.paintgrenzen.setColor(Color.DKGRAY);

        // Intervals 5 on, 2 off, 1 on, 2 off give a dash-dot line.
        DashPathEffect effect = new DashPathEffect(new float[]{5, 2, 1, 2}, 0);
        this.paintgrenzen.setPathEffect(effect);
        this.paintgrenzen.setStyle(Paint.Style.STROKE);

        this.paintwalls.setColor(Color.DKGRAY);
        this.paintwalls.setAlpha(200);
        // Intervals 1 on, 1 off give a dotted line.
        DashPathEffect effect2 = new DashPathEffect(new float[]{1, 1}, 0);
        this.paintwalls.setPathEffect(effect2);
        this.paintwalls.setStyle(Paint.Style.STROKE);
        this.paintwalls.setStrokeWidth(4f);

        painthistoryborders = new Paint();
        painthistoryborders.setAntiAlias(false);
        painthistoryborders.setColor(Color.DKGRAY);
        painthistoryborders.setAlpha(150);
        painthistoryborders.setStyle(Paint.Style.STROKE);

        DashPathEffect effect3 = new DashPathEffect(new float[]{1, 1}, 0);
        painthistoryborders.setPathEffect(effect3);

        this.paintriver.setStyle(Paint.Style.STROKE);
        this.paintriver.setAntiAlias(true);
        this.paintriver.setAlpha(100);
        this.paintriver.setColor(Color.BLUE);
        this.paintriver.setStrokeWidth(0.0f);

        this.paintsea.setAntiAlias(true);
        this.paintsea.setColor(Color.rgb(184, 230, 250));

        // Paint für Ereignisse
        this.paintEventRect.setColor(Color.BLACK);
        this.paintEventRect.setStyle(Paint.Style.FILL_AND_STROKE);
        Typeface type = Typeface.DEFAULT;

        this.paintEventRect.setTypeface(type);
        this.paintEventRect.setAntiAlias(true);

        // Paint für Text
        this.paintEventText.setColor(Color.BLACK);
        this.paintEventText.setStyle(Paint.Style.FILL);
        Typeface type1 = Typeface.DEFAULT;

        this.paintEventText.setTypeface(type1);
        this.paintEventText.setAntiAlias(true);

        //-----Debug Paint
        debugInfos.setColor(Color.BLACK);
        Typeface type2 = Typeface.DEFAULT;
        this.debugInfos.setTypeface(type2);
        this.debugInfos.setTextSize(getResources().getDimension(R.dimen.debug_text_size));

    }

    /**
     * Open paths of themes whose name starts with "rivers" are not tap targets; every other open
     * line is.
     */
    private boolean areLinesClickable(String themeName) {
        List<String> lines = new ArrayList<>();
        lines.add("rivers");

        for (String unaffected : lines
                ) {
            if (themeName.startsWith(unaffected))
                return false;

        }
        return true;
    }

    /**
     * Theme name prefixes drawn as plain lines; other open paths in the Overcountries layer get an
     * arrow unless they belong to trade routes or unions.
     */
    private boolean hasThemeSimpleLines(String themeName) {

        List<String> lines = new ArrayList<>();
        lines.add("grossemauer");
        lines.add("limes");
        lines.add("reichsteilung");
        lines.add("rivers");
        lines.add("treatyOfParis1763");
        boolean has = false;


        for (String unaffected : lines
                ) {
            if (themeName.startsWith(unaffected)) {
                has = true;
                break;
            }

        }

        return has;
    }


    /**
     * Trade routes and unions are recognised only by these name prefixes.
     */
    private boolean isTradeRoute(String themeName) {
        boolean trade;
        String theme = "traderoute-";
        if (themeName.startsWith(theme)) {
            trade = true;
        } else {
            trade = false;
        }
        return trade;
    }

    private boolean isUnion(String themeName) {
        boolean union;
        String theme = "union-";
        if (themeName.startsWith(theme))
            union = true;
        else
            union = false;
        return union;
    }


    /**
     * Multiplies the current map scale by each step's factor and clamps the result to 1..9.
     */
    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {

        float fscaleStart = 0.0f;
        /**
         * Keeps the scale reached at the end of the last pinch.
         */
        float fscaleEnd = 0.0f;

        public ScaleListener() {
        }

        /**
         * Worked steps: scale 2 with factor 1.1 gives 2.2, while 8.5 with 1.2 gives 10.2 and is
         * clamped to 9. Setting ZOOMING on the first step stops ACTION_MOVE from panning for the
         * rest of the gesture.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            touchmode = TouchMode.ZOOMING;
            scaleFactor = mapPosition.getScale() * detector.getScaleFactor();
            float min = 1.0f;
            float max = 9;
            scaleFactor = Math.max(min,
                    Math.min(scaleFactor, max));
            WorldMapNew.this.newZoom(scaleFactor);

            return true;
        }

        /**
         * Reapplies the last clamped scale and redraws so the finished zoom is drawn with its
         * final value.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            WorldMapNew.this.newZoom(scaleFactor);
            this.fscaleEnd = mapPosition.getScale();

            WorldMapNew.this.invalidate();
            super.onScaleEnd(detector);
        }
    }

    /**
     * Scrolling and taps are handled in onTouchEvent, so these gesture callbacks do nothing.
     */
    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    /**
     * Hit lists filled by getTouchedObjects: regions containing the point, lines near it, and each
     * line's distance at the same index. invoke must run before use, since it creates the lists.
     */
    private class TouchedObjects {
        private List<MapDef> countriesclicked;
        private List<MapDef> linesclicked;
        private List<Double> linedistances;

        public List<MapDef> getCountriesclicked() {
            return countriesclicked;
        }

        public List<MapDef> getLinesclicked() {
            return linesclicked;
        }

        public List<Double> getLinedistances() {
            return linedistances;
        }

        public TouchedObjects invoke() {
            countriesclicked = new ArrayList<>();
            linesclicked = new ArrayList<>();
            linedistances = new ArrayList<>();
            return this;
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Updating the shared ViewSize in place is enough; the next onDraw recomputes screenCoords
        // from it.
        viewSize.set(w, h);
    }


    /**
     * Converts latitude and longitude to map coordinates, longitude passed first to getcoords, and
     * centres there keeping the scale; a result with 0 on either axis is ignored.
     */
    public void centerToLatLong(float fLatitude2, float fLongitude2) {
        if (this.mapData
                .validCoords(fLatitude2, fLongitude2)
                ) {


            MapPoint coords = ChronicaMapNew.getcoords(fLongitude2, fLatitude2);

            if (coords.getX() != 0.0f && coords.getY() != 0.0f) {
                mapPosition.set((int) coords.getX(), (int) coords.getY());
                Log.d("centerToLatLong", "latlongcooords : " + fLatitude2 + ":" + fLongitude2 + " centerToLatLong : " + mapPosition);
            }
        }
    }

    /**
     * Each frame recomputes the visible rectangle and translation, then switches between map
     * space, scaled and translated, and screen space: sea, world, countries and geo objects in map
     * space, sites in screen space, labels in map space, events, year display, legend and status
     * in screen space. Each setMapScreen is paired with a setRealScreen so the transforms do not
     * pile up.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (this.mapData.isBlegend())
            this.maplegend.clear();

        StopUhr stopuhr = new StopUhr();
        stopuhr.start();

        screenCoords.set(getScreenCoords(mapPosition, viewSize));
        MapPoint translation = calculateTranslation(mapPosition, viewSize);

        setMapScreen(canvas, translation, mapPosition);

        // drawPaint fills the whole clip with the sea colour, so every land shape is drawn over
        // it.
        canvas.drawPaint(paintsea);

        if (touchmode == TouchMode.ZOOMING || touchmode == TouchMode.MOVING)
            this.paintworld.setAntiAlias(false);
        else
            this.paintworld.setAntiAlias(true);

        MapOptions mapOptions = optionHandler.getMapOptions();

        if (mapOptions.isShowWorld())
            drawWorld(canvas, mapOptions.isShowBorders());


        if (mapOptions.isShowCountries())
            drawCountries(canvas);


        if (mapOptions.isShowGeo())
            drawGeoObjects(canvas);


        setRealScreen(canvas, translation, mapPosition);

        if (mapOptions.isShowCities()) {
            visibleSites = getVisibleSites();
            drawSites(canvas, visibleSites);
        } else {
            visibleSites = null;
        }

        setMapScreen(canvas, translation, mapPosition);

        if (mapOptions.isShowTexts())
            drawTexts(canvas);

        // Any queued theme, geo or world cache entry starts the background loader; the drawing
        // calls above are what fill these lists.
        if (mapData.getLoadThemeCacheList().size() > 0
                || mapData.getLoadGeoCacheList().size() > 0
                || mapData.getLoadThemelist().size() > 0
                || mapData.getLoadWorldCacheList().size() > 0
                || mapData.getLoadWorldCacheList_Prio2().size() > 0) {
            startBackgroundLoading();
        }

        // Every frame replaces the current object with a map event: the matched one or the one
        // closest to the date, unless there are no map events.
        int iTempCalc = 0;
        if (!mapData.getMapEvents().isEmpty()) {
            iTempCalc = getCurrentMapEventIndex(mapData.getMapEvents(), HistoryState.getCurrentObject());
            HistoryState.setCurrentObject(mapData.getMapEvents().get(iTempCalc).getEvent());
        }

        if (mapOptions.isShowEvents()) {

            setRealScreen(canvas, translation, mapPosition);
            // Events are positioned and drawn in pixels, then map space is restored so the final
            // setRealScreen stays balanced.
            drawMapEvents(canvas, iTempCalc, mapData.getMapEvents());
            setMapScreen(canvas, translation, mapPosition);
        }

        setRealScreen(canvas, translation, mapPosition);

        yearandselector.drawSoloYear(canvas, "en", HistoryState.getDate());


        drawYearBar(canvas);

        if (this.mapData.isBlegend())
            maplegend.draw(canvas);


        this.paintstatus.setAlpha(255);
        this.paintstatus.setAntiAlias(false);
        this.paintstatus.setTextAlign(Paint.Align.LEFT);


        // The loading text checks a broader set of lists and also shows while the activity reports
        // loading.
        boolean b = mapData.getLoadBorderslist().size() > 0
                || mapData.getLoadMaplist().size() > 0
                || mapData.getLoadTextlist().size() > 0
                || mapData.getLoadThemeCacheList().size() > 0
                || mapData.getLoadThemelist().size() > 0
                || mapData.getLoadWorldCacheList().size() > 0
                || mapData.getLoadWorldlist().size() > 0;
        mapObjectsLoading = b;

        if (b || this.interactivity.isLoading())
            loadingText(canvas);


        if (VersionService.isTestVersion())
            showDebugInfo(canvas);
    }

    private boolean mapObjectsLoading;

    /**
     * Test builds only: logs the view state, writes scale, rectangle, position, debug text and the
     * current theme's group and name at fixed pixel rows, then repeats the loading check.
     */
    private void showDebugInfo(Canvas canvas) {

        debugInfos.setTextAlign(Paint.Align.LEFT);
        Log.d(ONDRAW_TAG, "screenCoords : " + screenCoords);
        Log.d(ONDRAW_TAG, " mapPosition : " + mapPosition);
        Log.d(ONDRAW_TAG, " view size : " + viewSize.getWidth() + "/" + viewSize.getHeight());

        canvas.drawText("Scale : " + mapPosition.getScale(), 10, 150, debugInfos);

        canvas.drawText("screenCoords : " + screenCoords + "\r\n" + "mapPosition : " + mapPosition, 10, 175, debugInfos);

        canvas.drawText(debugText, 10, 200, debugInfos);

        int yPosition = 225;
        HistoryEntity currentOrSelectedObject = HistoryState.getCurrentOrSelected();
        if (currentOrSelectedObject instanceof Theme) {
            Theme mapObject = (Theme) currentOrSelectedObject;
            canvas.drawText("MapObject : " + mapObject.getGroupName() + " / " + mapObject.getThemeName(), 10, yPosition, debugInfos);
            yPosition += 25;
        }


        canvas.drawText("DEBUGTEXT : " + debugText, 10, yPosition, debugInfos);


        SystemClock.elapsedRealtime();


        boolean b = mapData.getLoadBorderslist().size() > 0
                || mapData.getLoadMaplist().size() > 0
                || mapData.getLoadTextlist().size() > 0
                || mapData.getLoadThemeCacheList().size() > 0
                || mapData.getLoadThemelist().size() > 0
                || mapData.getLoadWorldCacheList().size() > 0
                || mapData.getLoadWorldlist().size() > 0;
        mapObjectsLoading = b;

        if (b || this.interactivity.isLoading())
            loadingText(canvas);
    }

    /**
     * Real events are looked up in MapData's event index map; any other object, or null, uses the
     * map event closest to the current date.
     */
    private int getCurrentMapEventIndex(List<MapEvent> mapEvents, HistoryEntity currentObject) {
        int iTempCalc;
        if (currentObject != null && (currentObject.getHistoryEntityType() == HistoryEntityType.EVENT
                && ((Event) currentObject).getEventType() == EventType.REALEVENT)) {
            iTempCalc = mapData.getMapEventIndex().get(((Event) currentObject));
        } else {
            iTempCalc = HistoryDataService.getClosestEventIndex(mapEvents, HistoryState.getDate());
        }
        return iTempCalc;
    }

    /**
     * Same rule as getCurrentMapEventIndex but through MapData.getEventIndex; previousnext steps
     * from this index.
     */
    private int getCurrentEventIndex() {
        int event;
        if (HistoryState.getCurrentObject() != null && (HistoryState.getCurrentObject().getHistoryEntityType() == HistoryEntityType.EVENT
                && ((Event) HistoryState.getCurrentObject()).getEventType() == EventType.REALEVENT)) {
            event = MapData.getEventIndex((Event) HistoryState.getCurrentObject());
        } else {
            event = HistoryDataService.getClosestEventIndex(mapData.getMapEvents(), HistoryState.getDate());
        }
        return event;
    }


    /**
     * Set View to the Map- use SetScale before so fonts can be enlarged or smaller
     *
     * @param canvas
     * @param pos
     * @param mapPos
     */
    private void setMapScreen(Canvas canvas, MapPoint pos, MapPosition mapPos) {
        // Scaling before translating makes the translation count in map units; setRealScreen
        // undoes both in reverse order.
        float scale = mapPos.getScale();
        canvas.scale(scale, scale);
        canvas.translate(pos.getX(), pos.getY());

    }

    /**
     * Go Back to RealScreen Coords, reverts setmapscreen
     *
     * @param canvas
     * @param pos
     * @param mapPos
     */
    private void setRealScreen(Canvas canvas, MapPoint pos, MapPosition mapPos) {
        // Undoes setMapScreen in reverse order, translation first and then scale, which returns
        // the canvas matrix to its previous state apart from float rounding.
        canvas.translate(-pos.getX(), -pos.getY());
        canvas.scale(1 / mapPos.getScale(), 1 / mapPos.getScale());
    }
}
