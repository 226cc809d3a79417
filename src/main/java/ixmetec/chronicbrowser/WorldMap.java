/*
 * Custom Android view that draws a historical world map for the date held by ActualDate and
 * handles all touch input on it. Each onDraw pass culls the world, country, geographic, site, text
 * and event layers against the visible map rectangle kept by the shared MapManager. It draws
 * whatever is already in the LRU cache and appends the missing cache blocks to MapManager's load
 * lists. LoadMapObjectsTask then reads those blocks from the database on a worker thread, fills
 * the cache and invalidates the view, so the map fills in over several frames; both threads change
 * the load lists under the mapmanager lock. Touch down runs hit tests for the toolbar, edit menus,
 * events and countries, move pans the translation, pinches zoom through ScaleListener, release
 * fires button actions, and a long press on next or previous starts a Timescroller.
 */
package ixmetec.chronicbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import ixmetec.library.ChronicaPreferences;
import ixmetec.library.Layouts;

public class WorldMap extends View
        implements GestureDetector.OnGestureListener {

    /**
     * Prefix put before a theme name to build the LRU cache key of that theme's ThemeObjects.
     * putThemeobjectstoCache writes under this key, and setAllTextSizes, check_country_clicked,
     * themesToLoad and draw_themes_and_cache read under it, so every one of them must use the same
     * prefix.
     */
    static final String sThemeCacheIdentifier = "_theme_";

    /**
     * Shared settings singleton that supplies language, year range, edit and debug switches and
     * the image path to the drawing and touch code.
     */
    static AppProperties appprop = AppProperties.getInstance();
    /**
     * bmtemp is scratch space reused while init_Buttons scales one icon after another; bm_timeline
     * keeps the scaled icon of the timeline switch button.
     */
    Bitmap bmtemp, bm_timeline;
    /**
     * bmapmoving becomes true once a drag has passed the 15 pixel threshold in ACTION_MOVE, and
     * ACTION_UP resets it, so later small moves in the same drag still pan.
     */
    boolean bisloading = false, bmapmoving = false;
    MainMenuManager MainMenu = MainMenuManager.getInstance();
    /**
     * Raw screen coordinates of the last touch down. ACTION_MOVE moves them to the current point
     * after each pan step, so the next step measures only the distance since the previous event.
     */
    private float startX, startY;

    /**
     * Holds one of the TouchMode constants. MOVING and ZOOMING turn anti-aliasing off in onDraw
     * and make ACTION_UP ask for one more redraw after it resets the mode.
     */
    int iTouchMode = TouchMode.NOTHING;
    /**
     * Shared singleton holding the viewport (translation, scale, visible map rectangle, screen
     * size), the layer switches, the object and theme lists and the load queues that the
     * background task empties.
     */
    MapManager mapmanager = MapManager.getInstance();
    MapParser mapparser = new MapParser();
    HBFunctions hbfunctions = new HBFunctions();
    Paint paintworld = new Paint();
    Paint paintcountries = new Paint();
    Paint painttexts = new Paint();
    Paint paintgrenzen = new Paint();
    Paint paintsea = new Paint();
    Paint painthistoryborders = new Paint();
    Paint paintriver = new Paint();
    Paint paintsite = new Paint();
    Paint painteventrect = new Paint();
    Paint painteventtext = new Paint();
    Paint paintstatus = new Paint();
    Paint paintbuttons = new Paint();
    Paint paintlegend = new Paint();
    Paint painttemp = new Paint();
    Paint paintwalls = new Paint();
    private GestureDetector gestureDetector;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Colour overrides filled by initColorCorrections; doCorrectColors matches them against cache
     * block identifiers by prefix while theme caches are loaded.
     */
    ArrayList<Correction> alColorCorrections = new ArrayList<Correction>();
    /**
     * Horizontal shift of each label in the current text batch. drawAllThemeTexts refills it with
     * zeros for every batch, so its index matches the list handed to correctX_forTexts.
     */
    ArrayList<Float> alCorrectionsText_X = new ArrayList<Float>();
    boolean bcacheobjectstarted = false;
    /**
     * Guards startBackgroundLoading so that only one LoadMapObjectsTask runs at a time. It is set
     * before execute and cleared in onPostExecute, both on the UI thread.
     */
    boolean bLoadMapObjectsTaskrunning = false;
    /**
     * True while a Timescroller runs. onLongPress reuses the running task instead of starting a
     * second one, and the task clears the flag itself once its pause grows past the maximum.
     */
    boolean bTimeScrollerTaskrunning = false;
    LoadMapObjectsTask loadmapobjectstask;
    /**
     * Last Timescroller started by onLongPress; ACTION_UP reaches it only while
     * bTimeScrollerTaskrunning is set.
     */
    Timescroller timescroller;
    /**
     * Map definitions picked by touching a country. Highlighting, the book button and the
     * double-touch test read only the theme of the first entry.
     */
    ArrayList<MapDef> alSelectedObjects = new ArrayList<MapDef>();
    /**
     * Progress text from the load task; the debug overlay shows it, and onPostExecute empties it.
     */
    String sLoadStatus = "";
    /**
     * Finger movement since the last move event, first in screen pixels, then turned into map
     * units by ACTION_MOVE before it is added to the translation.
     */
    private float scrollByX = 0;
    private float scrollByY = 0;
    /**
     * Step width field; the shown code only sets it to 1.
     */
    private int iSprung = 1;
    /**
     * Label positions list; the shown code creates it but does not fill it.
     */
    ArrayList<LabelPosition> alLabelPositions = new ArrayList<LabelPosition>();
    /**
     * Accumulated pinch zoom factor. ScaleListener multiplies it by each gesture step, keeps it
     * within 1 to 9 and hands it to newZoom.
     */
    private float mScaleFactor = 2.0f;
    /**
     * Map coordinates of the last touch that reached the event and country hit tests.
     */
    int iDEBUGHilfeX1 = 0;
    int iDEBUGHilfeY1 = 0;
    int iDEBUGHilfeX2 = 0;
    int iDEBUGHilfeY2 = 0;
    String sDebugText = "";
    YearAndSelector yearandselector;
    boolean bShowEventText = true;
    /**
     * Indices into HistoryData.getEvents() that EventsOnMapManager picked for the current frame.
     */
    ArrayList<Integer> alEventIDstoShow = new ArrayList<Integer>();
    /**
     * Indices that were on screen in the previous frame. Events missing from it are treated as new
     * and checked for label conflicts, and check_event_clicked searches this list for touches.
     */
    ArrayList<Integer> alEventsActiveonScreen = new ArrayList<Integer>();
    /**
     * Index of the event touched once; -1 means none. A second touch on the same event label opens
     * it through the activity.
     */
    int iActiveEvent = -1;
    public MapDrawOptions mapdrawoptions;
    EventsOnMapManager eventsonmapmanager;
    /**
     * Menu of label directions plus save, exit and mail, shown while a site is being edited; only
     * active with city editing switched on.
     */
    MenuManager CityEdit = new MenuManager();
    /**
     * Site chosen by the last touch in city edit mode; the menu entries change its label position.
     */
    Csite selectedSite = new Csite();
    /**
     * Menu with move, groesser and kleiner entries, filled only when text editing is on.
     */
    MenuManager TextEdit = new MenuManager();
    boolean binTextMoveMode = false;
    /**
     * Text picked for editing; the shown code creates it but does not assign another one.
     */
    Ctext selectedText = new Ctext();
    /**
     * Prefix of the cache key under which getBitmapforMapEventsandCache stores a scaled event
     * picture, kept apart from path and theme keys.
     */
    String sBitmapCacheIdentifier = "_img_";
    TimeLineButton buttonMapnextevent;
    TimeLineButton buttonMapnextevent2;
    TimeLineButton buttonMappreviousevent;
    TimeLineButton buttonMappreviousevent2;
    TimeLineButton buttonSearch;
    TimeLineButton buttonTimelineCalendar;
    TimeLineButton buttonMapSwitchTimeline, buttonBook, buttonMapOptions;
    MapLegend maplegend;
    YearBar yearbar;
    Context context;
    Layouts layouts;
    ChronicaMap chronicemap;

    /**
     * Sets up every paint style once, creates both gesture detectors, registers the colour
     * overrides and builds the GUI. init_GUI reads MapManager's screen width and height, so all
     * button positions come from the values held there when the constructor runs.
     */
    public WorldMap(Context contextvalue) {
        super(contextvalue);

        context = contextvalue;
        layouts = Layouts.getInstance();
        ChronicaPreferences chronicapreferences = ChronicaPreferences.getInstance();

            Bitmap textureImage;
            textureImage = ChronicaMap.bitmapshader1;

        float fDensityDpi = layouts.getfDensityDpi();
        // ChronicaMap gets the display density so its text and symbol sizes follow the screen.
        chronicemap = new ChronicaMap(fDensityDpi);


        paintcountries.setAntiAlias(true);
        paintcountries.setStyle(Paint.Style.FILL);

        paintworld.setAntiAlias(false);
        paintworld.setStyle(Paint.Style.FILL);
        paintworld.setStrokeWidth(0);

        painttexts.setAntiAlias(true);
        painttexts.setStyle(Paint.Style.FILL);
        // Country labels use a serif italic face, partly transparent, with a one pixel white
        // shadow that keeps them readable on coloured areas.
        painttexts.setTypeface(Typeface.create(Typeface.SERIF,
                Typeface.ITALIC));
        painttexts.setAlpha(130);
        painttexts.setShadowLayer(1, 1, 1, Color.WHITE);


        paintstatus.setAntiAlias(false);
        paintstatus.setStyle(Paint.Style.FILL);

        paintbuttons.setAntiAlias(true);
        paintbuttons.setStyle(Paint.Style.FILL);

        // Dashed dark grey stroke for today's borders; onDraw uses it only for world objects whose
        // id contains grenzen and only while actual borders are switched on.
        paintgrenzen.setColor(Color.DKGRAY);
        paintgrenzen.setPathEffect(new DashPathEffect(
                new float[]{5, 2, 1, 2}, 0));
        paintgrenzen.setStyle(Paint.Style.STROKE);

        // Wide dotted stroke that drawThemeShapes uses for the themes grossemauer and limes
        // instead of a filled area.
        paintwalls.setColor(Color.DKGRAY);
        paintwalls.setAlpha(200);
        paintwalls.setPathEffect(new DashPathEffect(new float[]{1, 1}, 0));
        paintwalls.setStyle(Paint.Style.STROKE);
        paintwalls.setStrokeWidth(4);

        painthistoryborders = new Paint();
        painthistoryborders.setAntiAlias(false);
        painthistoryborders.setColor(Color.DKGRAY);
        painthistoryborders.setAlpha(150);
        painthistoryborders.setStyle(Paint.Style.STROKE);
        painthistoryborders.setPathEffect(new DashPathEffect(new float[]{1, 1}
                , 0));

        // Stroke for rivers; onDraw sets its colour, alpha and anti-aliasing again before each
        // river pass.
        paintriver.setStyle(Paint.Style.STROKE);
        paintriver.setAntiAlias(true);
        paintriver.setAlpha(100);
        paintriver.setColor(Color.BLUE);
        paintriver.setStrokeWidth(0);

        // The sea colour fills the whole canvas before anything else, and drawThemeShapes also
        // fills closed river shapes with it.
        paintsea.setAntiAlias(true);
        paintsea.setColor(Color.rgb(184, 230, 250));

        // Site symbols are filled and outlined; onDraw lowers the alpha to 140 before drawing
        // them.
        paintsite.setColor(Color.BLACK);
        paintsite.setStyle(Paint.Style.FILL_AND_STROKE);
        paintsite.setAntiAlias(true);
        paintsite.setAlpha(180);

        painteventrect.setColor(Color.BLACK);
        painteventrect.setStyle(Paint.Style.FILL_AND_STROKE);
        painteventrect.setTypeface(Typeface.DEFAULT);
        painteventrect.setAntiAlias(true);

        painteventtext.setColor(Color.BLACK);
        painteventtext.setStyle(Paint.Style.FILL);
        painteventtext.setTypeface(Typeface.DEFAULT);
        painteventtext.setAntiAlias(true);

        // This view is the gesture listener: onDown and onLongPress do work, the other callbacks
        // return false or do nothing.
        gestureDetector = new GestureDetector(this);

        // Pinch gestures reach ScaleListener, which changes the zoom through newZoom.
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // The overrides must exist before the first theme cache load, because loadThemeCache asks
        // doCorrectColors for every block it reads.
        initColorCorrections();
        init_GUI();
    }

    /**
     * Only hands the sizes to MapManager; the buttons and layout already built by init_GUI and
     * init_Buttons are not recalculated here.
     */
    public void init_screensizes(int iWidth, int iHeight) {
        mapmanager.setScreenSizes(iWidth, iHeight);
    }

    /**
     * Builds every on-screen control from the screen size and pixel density: event layout manager,
     * toolbar buttons, year selector, layer option icons, edit menus, legend and year bar. Pixel
     * density and minimal sizes are set first because the event manager, the buttons and the
     * legend read them.
     */
    public void init_GUI() {
        WorldMapHelper.setFpixelperinch();
        WorldMapHelper.setminimalSizesinPixel();
        eventsonmapmanager = new EventsOnMapManager(
                WorldMapHelper.iPixelperCm, mapmanager.iScreenHeight,
                mapmanager.iScreenWidth);
        // Event sizes depend on the current zoom and year; onScaleEnd and next or previous call
        // this again so the sizes follow later changes.
        eventsonmapmanager.setEventbehaviour(mapmanager.scalex, ActualDate.getYear(),
                WorldMapHelper.fminimalTextSizeEventTextinCM,
                WorldMapHelper.fminimalPictureSizeEventinCM,
                WorldMapHelper.fminimalAbstandEventText2LocationinCM);
        init_Buttons();
        float fButtonRadiusinPixel = layouts.getTimeLineButtonsSizeinPixel();

        layouts.getStringResourceByName("bc_" + appprop.getsAppLanguage());
        layouts.getStringResourceByName("ad_" + appprop.getsAppLanguage());
        ChronicaPreferences chronicapreferences = ChronicaPreferences.getInstance();
        Log.v("checkWatermark", String.valueOf(chronicapreferences.getWatermarkProperty()));
        // The year selector covers the app's year range and uses the toolbar button radius for its
        // own buttons.
        yearandselector = new YearAndSelector(
                mapmanager.iScreenWidth, mapmanager.iScreenHeight,
                appprop.iYearfrom, appprop.iYearto, appprop.sAppType,
                (int) fButtonRadiusinPixel);

        // The context must be an InteractActivity; the cast throws a ClassCastException otherwise,
        // and the icons come from its resources.
        InteractActivity mainActivity = (InteractActivity) context;
        Bitmap bmtemp = mainActivity.getBitMapResource("mapoptionevent",
                "drawable");
        // Each option icon is copied and scaled to twice the button radius, so it fills a round
        // button of that radius.
        Bitmap bm_mapoptionevent = Bitmap.createBitmap(bmtemp);
        bm_mapoptionevent = Bitmap.createScaledBitmap(bm_mapoptionevent,
                (int) (2 * fButtonRadiusinPixel), (int) (2 * fButtonRadiusinPixel), true);

        Bitmap bm_mapoptionsites = Bitmap.createBitmap(mainActivity.getBitMapResource("mapoptionsites",
                "drawable"));
        bm_mapoptionsites = Bitmap.createScaledBitmap(bm_mapoptionsites,
                (int) (2 * fButtonRadiusinPixel), (int) (2 * fButtonRadiusinPixel), true);

        Bitmap bm_mapoptiongeo = Bitmap.createBitmap(mainActivity.getBitMapResource("mapoptiongeo",
                "drawable"));
        bm_mapoptiongeo = Bitmap.createScaledBitmap(bm_mapoptiongeo,
                (int) (2 * fButtonRadiusinPixel), (int) (2 * fButtonRadiusinPixel), true);

        Bitmap bm_mapoptionschrift = Bitmap.createBitmap(mainActivity.getBitMapResource("mapoptionschrift",
                "drawable"));
        bm_mapoptionschrift = Bitmap.createScaledBitmap(bm_mapoptionschrift,
                (int) (2 * fButtonRadiusinPixel), (int) (2 * fButtonRadiusinPixel), true);

        // The four true values start the option buttons as on; checkmapdrawoptions later keeps
        // each one in step with the matching MapManager flag.
        mapdrawoptions = new MapDrawOptions(mapmanager.iScreenWidth, mapmanager.iScreenHeight,
                fButtonRadiusinPixel, true, true, true, true, appprop,
                bm_mapoptionevent, bm_mapoptionsites, bm_mapoptiongeo,
                bm_mapoptionschrift);
        // The event pointer is placed only when event data exists and is not empty, since setting
        // it on no events has nothing to point at.
        if (mapmanager.isBevents()) {
            if (HistoryData.getEvents() != null && HistoryData.getEvents().size() > 0) {
                mapmanager.setEventpointer();
            }

        }
        // The city edit menu is built only when editing is on at start; checkmapdrawoptions builds
        // it later if editing is switched on from the options.
        if (appprop.isbEditCities()) {
            init_CityEdit();
        }
        if (appprop.isbEditTexts()) {
            TextEdit.addMenuPoint("move", "move");
            TextEdit.addMenuPoint("groesser", "groesser");
            TextEdit.addMenuPoint("kleiner", "kleiner");
        }

        // Site labels are first laid out with modern names; setAllSiteLabelsDefault and onScaleEnd
        // redo them with the historical names switch.
        WorldMapHelper.setAllSiteLabels(new Paint(), false);
        // Country labels already in the cache are sized for the current zoom before the first
        // frame.
        setAllTextSizes(mapmanager.scalex);

        // Legend anchored at screen point 10,250, with the minimal text size so its entries stay
        // readable.
        maplegend = new MapLegend(10, 250, paintlegend);
        maplegend.setfTextSize(WorldMapHelper.fminimalTextSizeinPixel);


        yearbar = new YearBar(AppProperties.getInstance().getRealWorldActualYear());

    }

    /**
     * Lays out every site label again with a fresh paint, using historical names when MapManager
     * has them switched on.
     */
    public void setAllSiteLabelsDefault() {
        WorldMapHelper.setAllSiteLabels(new Paint(), mapmanager.isBshowhistoricalnames());

    }

    /**
     * Walks the themes visible at the current date and rescales each of their cached text labels
     * to fscale. A theme whose objects are missing from the cache, or are empty, is skipped, and a
     * text missing from the cache is left alone, so only labels already loaded are adjusted. One
     * Matrix is reused for every label.
     */
    public void setAllTextSizes(float fscale) {

        Matrix scaleMatrix = new Matrix();


        for (int i = 0; i < mapmanager.alThemes.size(); i++) {
            Theme theme = mapmanager.alThemes.get(i);
            boolean themetodisplay = theme_to_be_displayed(theme, ActualDate.value());
            if (themetodisplay) {
                String sTheme = theme.getThemeName();
                // A theme without a name is looked up under the prefix alone instead of failing on
                // a null name.
                if (sTheme == null) {
                    sTheme = "";
                }
                LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
                Object ObjectsforTheme = lrucachemanager.lrucache.get(sThemeCacheIdentifier
                        + sTheme);
                ThemeObjects themeobjects = null;
                boolean themeobjectempy = false;
                if (ObjectsforTheme == null) {
                    themeobjectempy = true;
                } else {
                    themeobjects = (ThemeObjects) ObjectsforTheme;
                    if (themeobjects.isempty()) {
                        themeobjectempy = true;
                    }
                }
                if (themeobjectempy) {
                } else {
                    for (int itheme = 0; itheme < themeobjects.alMapTexts.size(); itheme++) {
                        MapDef mapdef = themeobjects.alMapTexts.get(itheme);
                        // Each text object is cached under its own id, apart from the theme's list
                        // of definitions, so both lookups must hit before a label can be rescaled.
                        Object ocached = lrucachemanager.lrucache.get(mapdef.sID);
                        if (ocached != null) {
                            Ctext ctext = (Ctext) ocached;

                            // Labels are not scaled below the minimal pixel size for country
                            // labels.
                            chronicemap.ScaleCText(ctext, fscale, scaleMatrix,
                                    WorldMapHelper.fminimalTextSizeinPixelforCountrylabels);

                        }
                    }
                }
            }
        }

    }

    /**
     * Places five round buttons on one row at the bottom, plus two stacked above the right one.
     * With radius 40 on a 1080 pixel wide screen: side margin 40 + 20 = 60, distance from the
     * bottom 20 + 40 + 10 = 70, slot width (1080 - 120) / 4 = 240, so previous sits at x 60,
     * search 300, book 540, timeline switch 780 and next 1020, all at y height - 70. Map options
     * and calendar share the x of next, 240 and 120 pixels higher.
     */
    public void init_Buttons() {

        int iButtonRadiusinPixel = layouts.getTimeLineButtonsSizeinPixel();
        // Four gaps between the five buttons of the bottom row.
        int iAnzahlButtons = 4;
        int iButtonsabstandseitlich = iButtonRadiusinPixel
                + (iButtonRadiusinPixel / 2);
        int iButtonsabstandvonunten = (iButtonRadiusinPixel / 2)
                + iButtonRadiusinPixel + (iButtonRadiusinPixel / 4);

        int iRand = iButtonsabstandseitlich;
        int iAbstand = (mapmanager.iScreenWidth - iRand * 2) / iAnzahlButtons;

        InteractActivity mainActivity = (InteractActivity) context;

        // Each icon is copied, then scaled to the button diameter; the same scratch field bmtemp
        // carries each icon into its button.
        Bitmap bm_next = mainActivity.getBitMapResource("forward", "drawable");
        bmtemp = Bitmap.createBitmap(bm_next);
        bmtemp = Bitmap.createScaledBitmap(bmtemp, iButtonRadiusinPixel * 2,
                iButtonRadiusinPixel * 2, true);
        buttonMapnextevent = new TimeLineButton(iButtonRadiusinPixel, iAbstand * 4 + iRand,
                (mapmanager.iScreenHeight - iButtonsabstandvonunten),
                1.0f, bmtemp, "1");

        Bitmap bmp = mainActivity.getBitMapResource("newtimeline", "drawable");
        bm_timeline = Bitmap.createBitmap(bmp);
        bm_timeline = Bitmap.createScaledBitmap(bm_timeline, iButtonRadiusinPixel * 2,
                iButtonRadiusinPixel * 2, true);

        buttonMapSwitchTimeline = new TimeLineButton(iButtonRadiusinPixel, iAbstand * 3 + iRand,
                (mapmanager.iScreenHeight - iButtonsabstandvonunten),
                1.0f, bm_timeline, "1");

        Bitmap bmpmapoptions = mainActivity.getBitMapResource("mapoptions",
                "drawable");
        bmtemp = Bitmap.createBitmap(bmpmapoptions);
        bmtemp = Bitmap.createScaledBitmap(bmtemp, iButtonRadiusinPixel * 2,
                iButtonRadiusinPixel * 2, true);

        buttonMapOptions = new TimeLineButton(iButtonRadiusinPixel, iAbstand * 4 + iRand,
                (mapmanager.iScreenHeight - iButtonsabstandvonunten -
                        (int) (iButtonRadiusinPixel * 6.0)),
                1.0f, bmtemp, "1");

        Bitmap bmBook = mainActivity.getBitMapResource("newbook", "drawable");
        bmtemp = Bitmap.createBitmap(bmBook);
        bmtemp = Bitmap.createScaledBitmap(bmtemp, iButtonRadiusinPixel * 2,
                iButtonRadiusinPixel * 2, true);

        buttonBook = new TimeLineButton(iButtonRadiusinPixel, iAbstand * 2 + iRand,
                (mapmanager.iScreenHeight - iButtonsabstandvonunten),
                1.0f, bmtemp, "1");

        Bitmap bmSearch = mainActivity.getBitMapResource("binocular",
                "drawable");
        bmtemp = Bitmap.createBitmap(bmSearch);
        bmtemp = Bitmap.createScaledBitmap(bmtemp, iButtonRadiusinPixel * 2,
                iButtonRadiusinPixel * 2, true);
        buttonSearch = new TimeLineButton(iButtonRadiusinPixel, iAbstand * 1 + iRand,
                (mapmanager.iScreenHeight - iButtonsabstandvonunten),
                1.0f, bmtemp, "1");

        Bitmap bmpmapprevious = mainActivity.getBitMapResource("backward",
                "drawable");
        bmtemp = Bitmap.createBitmap(bmpmapprevious);
        bmtemp = Bitmap.createScaledBitmap(bmtemp, iButtonRadiusinPixel * 2,
                iButtonRadiusinPixel * 2, true);

        buttonMappreviousevent = new TimeLineButton(iButtonRadiusinPixel, iRand,
                (mapmanager.iScreenHeight - iButtonsabstandvonunten),
                1.0f, bmtemp, "1");

        // The jump-by-50 buttons exist only in debug builds, one row higher and with a fixed
        // radius of 30. Every later use of them is guarded by the same debug check, because in
        // other builds these fields stay null.
        if (AppProperties.getInstance().isBdebugversion()) {
            buttonMapnextevent2 = new TimeLineButton(iButtonRadiusinPixel, iAbstand * 3 + iRand,
                    (mapmanager.iScreenHeight - iButtonsabstandvonunten * 2),
                    1.0f, "50+");
            buttonMapnextevent2.setiRadius(30);
            buttonMappreviousevent2 = new TimeLineButton(iButtonRadiusinPixel, iRand + iAbstand,
                    (mapmanager.iScreenHeight - iButtonsabstandvonunten * 2),
                    1.0f, "50-");
            buttonMappreviousevent2.setiRadius(30);
        }

        Bitmap bmpnewcalendar = mainActivity.getBitMapResource("newcalendar",
                "drawable");
        bmtemp = Bitmap.createBitmap(bmpnewcalendar);
        bmtemp = Bitmap.createScaledBitmap(bmtemp, iButtonRadiusinPixel * 2,
                iButtonRadiusinPixel * 2, true);
        buttonTimelineCalendar = new TimeLineButton(
                iButtonRadiusinPixel,
                iAbstand * 4 + iRand,
                (mapmanager.iScreenHeight - iButtonsabstandvonunten -
                        (int) (iButtonRadiusinPixel * 3.0)),
                1.0f, bmtemp, "1");

    }

    /**
     * Registers the eight label directions and the save, exit and mail entries, then lays the menu
     * out for the screen. checkmapdrawoptions calls this again only while the menu has no entries,
     * so the entries are not added twice.
     */
    public void init_CityEdit() {
        CityEdit.addMenuPoint("links", "links");
        CityEdit.addMenuPoint("rechts", "rechts");
        CityEdit.addMenuPoint("oben", "oben");
        CityEdit.addMenuPoint("unten", "unten");

        CityEdit.addMenuPoint("linksoben", "linksoben");
        CityEdit.addMenuPoint("linksunten", "linksunten");
        CityEdit.addMenuPoint("rechtsoben", "rechtsoben");
        CityEdit.addMenuPoint("rechtsunten", "rechtsunten");

        CityEdit.addMenuPoint("save", "save");
        CityEdit.addMenuPoint("exit", "exit");
        CityEdit.addMenuPoint("mail", "mail");

        CityEdit.arrangeButtons(mapmanager.iScreenWidth, mapmanager.iScreenHeight);
    }

    /**
     * Zooms around the screen centre. The visible rectangle is refreshed and its centre read while
     * the old scale still holds, then both scales are set and the view is recentred on that same
     * map point, so the point in the middle stays in the middle.
     */
    public void newZoom(float fScale) {


        mapmanager.setscreencoords();

        int iXCenter = mapmanager.getiXCenter();
        int iYCenter = mapmanager.getiYCenter();

        mapmanager.setScalex(fScale);
        mapmanager.setScaley(fScale);

        mapmanager.centerTo(iXCenter, iYCenter);



        refresh_screen();

    }

    /**
     * Prints a marker line and draws nothing.
     */
    protected void onDraw_text(Canvas canvas) {
        System.out.println("on Draw");
    }

    /**
     * Draws one frame in a fixed order so later layers lie on top: sea, then the map-space layers
     * under MapManager's scale and translation (world shapes, countries, rivers, sites, labels,
     * events), then, with the transform undone, the screen-space parts (year selector, options,
     * year bar, date label, legend, buttons, debug text, loading notice, menus). Cache misses
     * found while drawing are queued and the background loader started before the events are
     * drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // The legend is emptied at the start of each frame and refilled by drawAllThemeTexts in
        // the label pass.
        if (mapmanager.isBlegend()) {
            maplegend.clear();
        }


        if (iTouchMode == TouchMode.MOVING) {
        } else {
            if (iTouchMode == TouchMode.ZOOMING) {
            } else {
            }
        }

        // Stopwatch for the debug timing logs of the world and country passes.
        StopUhr su = new StopUhr();
        su.start();

        long lstart, lend;

        lstart = SystemClock.elapsedRealtime();

        // The visible map rectangle is recomputed from translation and scale before any culling
        // below reads screenXMin and the other bounds.
        mapmanager.setscreencoords();

        // The sea fill comes before the transform, so it covers the whole view whatever the zoom.
        canvas.drawPaint(paintsea);
        System.out.println("on Draw");


        // Scale first, then translate: the translation is in map units, so a map point p lands on
        // screen at (p + translate) * scale. With translate -1000 and scale 2, map x 1150 appears
        // at pixel 300.
        canvas.scale(mapmanager.scalex, mapmanager.scaley);
        canvas.translate(mapmanager.getItranslatex(), mapmanager.getItranslatey());




        Log.v("Stopuhr vor world", String.valueOf(su.stop()));
        // Anti-aliasing is dropped while the map pans or zooms and switched back on when the
        // finger is lifted, since ACTION_UP then forces one more frame.
        if ((iTouchMode == TouchMode.MOVING) || (iTouchMode == TouchMode.ZOOMING)) {
            paintworld.setAntiAlias(false);
        } else {
            paintworld.setAntiAlias(true);
        }

        if (mapmanager.isWorld()) {
            // Each world object is culled by its bounding box against the visible map rectangle,
            // and ids containing frame are never drawn.
            for (int i = 0; i < mapmanager.alWorldObjects.size(); i++) {

                MapDef mapdef = mapmanager.alWorldObjects.get(i);

                int iminxmapdef = (int) mapdef.fxmin;
                int imaxxmapdef = (int) mapdef.fxmax;
                int iminymapdef = (int) mapdef.fymin;
                int imaxymapdef = (int) mapdef.fymax;


                boolean binscreen = intersection2(iminxmapdef, iminymapdef, imaxxmapdef, imaxymapdef,
                        mapmanager.screenXMin, mapmanager.iscreen_ymin, mapmanager.screenXMax,
                        mapmanager.iscreen_ymax);
                boolean brealobject;
                if (mapdef.getsID().contains("frame")) {
                    brealobject = false;
                } else {
                    brealobject = true;
                }

                if (binscreen && brealobject) {
                    String sMapDefID = mapdef.getsID();

                    LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
                    // World paths are cached under the definition id; a miss sends the object to
                    // the cache block search below.
                    Object ocached = lrucachemanager.lrucache.get(sMapDefID);

                    if (ocached != null) {

                        Cpath<Path> cpath = (Cpath) ocached;
                        if (cpath != null) {

                            String sID = cpath.SID;
                            // Ids with kontinen, seen or insel are land and water areas; ids with
                            // grenzen are dashed border lines drawn only while actual borders are
                            // on; any other cached world id is not drawn.
                            if ((sID.contains("kontinen")) || (sID.contains("seen"))
                                    || (sID.contains("insel"))) {
                                ChronicaMap.draw_world_path(canvas, cpath, paintworld);
                            } else {
                                if (sID.contains("grenzen") && mapmanager.isBactualborders()) {
                                    canvas.drawPath((Path) cpath.path.androidpath, paintgrenzen);
                                }
                            }
                        }
                    } else {

                        // not cached yet: queue the world cache block that covers this object
                        boolean bweiter = true;
                        // Searches the World cache blocks for one of the same kind as the object
                        // (inseln, kontinente or seen) whose box overlaps the object's box. The
                        // loop stops at the first overlapping block, whether or not it was new to
                        // the queue.
                        for (int ithemecacheindex = 0; (ithemecacheindex <
                                mapmanager.alThemeCacheIndex.size() && bweiter); ithemecacheindex++) {
                            ThemeCacheIndex tci = mapmanager.alThemeCacheIndex.get(ithemecacheindex);
                            String sTheme = tci.getThemeName();
                            if (sTheme.equals("World")) {
                                String sNameofCacheIndex = tci.getIdentifier();

                                boolean MapDefaccordsCacheObject = false;
                                if (sMapDefID.contains("inseln") &&
                                        sNameofCacheIndex.startsWith("world_inseln")) {
                                    MapDefaccordsCacheObject = true;
                                } else {
                                    if (sMapDefID.contains("kontinente")
                                            && sNameofCacheIndex.startsWith("world_kontinente")) {
                                        MapDefaccordsCacheObject = true;
                                    } else {
                                        if (sMapDefID.startsWith("seen") &&
                                                sNameofCacheIndex.startsWith("world_seen")) {
                                            MapDefaccordsCacheObject = true;
                                        } else {
                                            MapDefaccordsCacheObject = false;
                                        }
                                    }
                                }

                                if (MapDefaccordsCacheObject) {

                                    int iminxcache = tci.getIxmin();
                                    int imaxxcache = tci.getIxmax();
                                    int iminycache = tci.getIymin();
                                    int imaxycache = tci.getIymax();

                                    // Overlap test between the block's box and the object's box;
                                    // intersection2 counts shared edges as no overlap.
                                    boolean btoload =
                                            intersection2(iminxcache, iminycache, imaxxcache, imaxycache,
                                                    iminxmapdef, iminymapdef,
                                                    imaxxmapdef, imaxymapdef);

                                    if (btoload) {

                                        if (mapmanager.alWorldObjects.get(i).getsID().contains(
                                                "Cuba_001_0028")) {
                                            System.out.print("asdgasdg");
                                        }

                                        ThemeCacheIndex therealcachetoLoad = tci;
                                        // A block is queued at most once across both lists.
                                        // Continent blocks go to the main list, while island and
                                        // lake blocks go to the second-priority list.
                                        // The load task removes from these lists on its own
                                        // thread; both hold this lock.
                                        synchronized (mapmanager) {
                                            if (!mapmanager.alLoadWorldCacheList.contains(therealcachetoLoad)
                                                    && !mapmanager.alLoadWorldCacheList_Prio2
                                                    .contains(therealcachetoLoad)) {
                                                String sType = "inseln";
                                                if (sNameofCacheIndex.startsWith("world_" + sType)) {
                                                    mapmanager.alLoadWorldCacheList_Prio2.add(therealcachetoLoad);
                                                }
                                                sType = "kontinente";
                                                if (sNameofCacheIndex.startsWith("world_" + sType)) {
                                                    mapmanager.alLoadWorldCacheList.add(therealcachetoLoad);
                                                }
                                                sType = "seen";
                                                if (sNameofCacheIndex.startsWith("world_" + sType)) {
                                                    mapmanager.alLoadWorldCacheList_Prio2.add(therealcachetoLoad);
                                                }
                                            }
                                        }
                                        bweiter = false;
                                    }
                                }
                            }

                        }
                    }

                }
            }
        }
        Log.v("Stopuhr nach world", String.valueOf(su.stop()));
        Log.v("Stopuhr vor countries", String.valueOf(su.stop()));

        Log.v("DEBUG TIMEWASTE", "vor mapmanager.isCountries()");
        // Country borders get stroke width 0.22 / scale in map units, so after the canvas scale
        // they stay 0.22 pixels wide; at scale 2 the width is 0.11 map units.
        if (mapmanager.isCountries()) {
            float fwidth = 0.22f / mapmanager.scalex;
            paintcountries.setStrokeWidth(fwidth);
            if ((iTouchMode == TouchMode.MOVING) || (iTouchMode == TouchMode.ZOOMING)) {
                paintcountries.setAntiAlias(false);
            } else {
                paintcountries.setAntiAlias(true);
            }
            Log.v("DEBUG TIMEWASTE", "vor draw_themes_and_cache Country");
            // Country themes first, then Overcountries over them with the same paints; both passes
            // draw shapes only, and labels follow in a later pass.
            draw_themes_and_cache(canvas, mapmanager.alThemes,
                    mapmanager.alLoadThemelist, mapmanager.alLoadThemeCacheList, paintcountries, painttexts,
                    "Country", true, false);
            Log.v("DEBUG TIMEWASTE", "vor draw_themes_and_cache Overcountries");
            draw_themes_and_cache(canvas, mapmanager.alThemes,
                    mapmanager.alLoadThemelist, mapmanager.alLoadThemeCacheList, paintcountries, painttexts,
                    "Overcountries", true, false);
        }

        if (mapmanager.isRivers()) {
            paintriver.setColor(Color.BLUE);
            paintriver.setAlpha(80);
            if ((iTouchMode == TouchMode.MOVING) || (iTouchMode == TouchMode.ZOOMING)) {
                paintriver.setAntiAlias(false);
            } else {
                paintriver.setAntiAlias(true);
            }
            // Geo themes are drawn with shapes and labels in one call, using the river paint for
            // both.
            draw_themes_and_cache(canvas, mapmanager.alGeoThemes, mapmanager.alLoadGeoThemelist,
                    mapmanager.alLoadGeoCacheList, paintriver, paintriver, "Geo", true, true);

        }
        // Sites are drawn straight from MapManager's list; their labels are switched by zoom level
        // below.
        if (mapmanager.isBsites()) {
            float fAlphaBase = 140;
            paintsite.setAlpha((int) fAlphaBase);
            if ((iTouchMode == TouchMode.MOVING) || (iTouchMode == TouchMode.ZOOMING)) {
                paintsite.setAntiAlias(false);
            } else {
                paintsite.setAntiAlias(true);
            }

            for (int i = 0; i < mapmanager.alMapSites.size(); i++) {
                Csite csitetemp = mapmanager.alMapSites.get(i);
                float fvisible = csitetemp.getFvisibility();
                String sSymbol = csitetemp.getsSymbol();
                boolean bshowlabel;
                // A site with symbol HptStd always shows its label; any other shows it once its
                // visibility threshold is at or below the current scale, so a site with threshold
                // 3 gets its label from zoom 3 upward.
                if (sSymbol.equals("HptStd") || (fvisible <= mapmanager.scalex)) {
                    bshowlabel = true;
                } else {
                    bshowlabel = false;
                }
                // issitevisible checks both the year and the position inside the visible
                // rectangle.
                boolean binscreen = issitevisible(csitetemp, ActualDate.getYear());
                boolean bhaslocation;
                // A coordinate of 0 or 99999 on either axis means no location, and such sites are
                // not drawn.
                if ((csitetemp.getFx() != 0) && (csitetemp.getFy() != 0) && (csitetemp.getFx() != 99999
                ) && (csitetemp.getFy() != 99999)) {
                    bhaslocation = true;
                } else {
                    bhaslocation = false;
                }

                if (binscreen) {
                    if (bshowlabel) {
                        if (bhaslocation) {
                            ChronicaMap.draw_Site(canvas, csitetemp, paintsite, mapmanager.scalex,
                                    appprop.isbEditCities(), mapmanager.isBshowhistoricalnames(), true);
                        }
                    } else {
                        if (bhaslocation) {
                            ChronicaMap.draw_Site(canvas, csitetemp, paintsite, mapmanager.scalex,
                                    appprop.isbEditCities(), mapmanager.isBshowhistoricalnames(), false);
                        }
                    }
                }
            }
        }

        Log.v("DEBUG TIMEWASTE", "vor isBtexts");
        // Label alpha falls by 15 for each zoom step: 255 - 15 * scale, so scale 4 gives 195 and
        // scale 9 gives 120.
        if (mapmanager.isBtexts()) {

            float fAlphaforTexts = 255.0f;
            fAlphaforTexts = (int) (fAlphaforTexts - (mapmanager.scalex * 15));
            painttexts.setAlpha((int) fAlphaforTexts);

            if ((iTouchMode == TouchMode.MOVING) || (iTouchMode == TouchMode.ZOOMING)) {
                painttexts.setAntiAlias(false);
            } else {
                painttexts.setAntiAlias(true);
            }
            // The third pass over the Country themes draws labels only, so they lie above
            // countries, rivers and sites.
            draw_themes_and_cache(canvas, mapmanager.alThemes,
                    mapmanager.alLoadThemelist, mapmanager.alLoadThemeCacheList, paintcountries, painttexts,
                    "Country", false, true);

        }

        // The loader starts only after all layers have queued what they miss, so one run sees
        // every request of this frame; startBackgroundLoading does nothing while a task is still
        // running.
        if ((mapmanager.alLoadThemeCacheList.size() > 0) || (mapmanager.alLoadGeoCacheList.size() > 0)
                || (mapmanager.alLoadThemelist.size() > 0) ||
                (mapmanager.alLoadWorldCacheList.size() > 0) ||
                (mapmanager.alLoadWorldCacheList_Prio2.size() > 0)) {

            startBackgroundLoading();

        }

        Log.v("DEBUG TIMEWASTE", "vor isBevents");

        if ((mapmanager.isBevents()) && (HistoryData.getEvents() != null)) {
            if (HistoryData.getEvents().size() > 0) {

                // The event that MapManager currently points at, used as the anchor when choosing
                // which events to show.
                int iActualEventIndex = mapmanager.actualeventindex;

                alEventIDstoShow.clear();

                // Fills alEventIDstoShow with the indices of events to show in the visible
                // rectangle around the current one.
                eventsonmapmanager.getEventsToShow(HistoryData.getEvents(),
                        iActualEventIndex, alEventIDstoShow,
                        mapmanager.screenXMin, mapmanager.screenXMax,
                        mapmanager.iscreen_ymin, mapmanager.iscreen_ymax);




                // make room for events that newly appeared on screen
                for (int i = 0; i < alEventIDstoShow.size(); i++) {
                    int iIndexofActualEvent = alEventIDstoShow.get(i);
                    // Events that were already on screen in the previous frame are not checked
                    // again; only newly shown ones can call freeSpace.
                    if (!alEventsActiveonScreen.contains(iIndexofActualEvent)) {
                        Event event2check = HistoryData.getEvents().get(iIndexofActualEvent);
                        if ((eventsonmapmanager.conflictWithLabels(event2check, alEventIDstoShow, HistoryData.getEvents()))) {
                            eventsonmapmanager.freeSpace(event2check, alEventIDstoShow, HistoryData.getEvents());
                        }
                    }

                }

                // The current set is kept for the next frame's new-event test and for
                // check_event_clicked.
                alEventsActiveonScreen.clear();
                for (int i = 0; i < alEventIDstoShow.size(); i++) {
                    alEventsActiveonScreen.add(alEventIDstoShow.get(i));
                }

                displayEventsonMap(alEventIDstoShow, canvas);

            }
        }

        Log.v("DEBUG TIMEWASTE", "irgendwo 1");
        // The transform is undone in reverse order so the overlays below work in plain screen
        // pixels.
        canvas.translate(-mapmanager.getItranslatex(), -mapmanager.getItranslatey());
        canvas.scale(1 / mapmanager.scalex, 1 / mapmanager.scaley);
        yearandselector.drawYearAndSelector(canvas, "en", ActualDate.value());

        if (mapdrawoptions.isBisactive()) {
            mapdrawoptions.draw(canvas);
        }

        // Year span shown by the year bar for the current era; for year 1500 berechne_year_range
        // gives 375.
        float fTimelineYearrange = berechne_year_range(ActualDate.getYear());


        // Year labels on the bar are 0.6 cm apart and the bar is 0.4 cm high, measured in pixels
        // per cm.
        float fJareszahlenabstaende = (WorldMapHelper.iPixelperCm * 0.6f);

        yearbar.setDimension(
                mapmanager.iScreenWidth, WorldMapHelper.iPixelperCm * 0.4f,
                fTimelineYearrange, fJareszahlenabstaende);

        yearbar.setYear(ActualDate.value());

        Log.v("DEBUG TIMEWASTE", "irgendwo 2");
        yearbar.draw(getHeight(), 100, false, canvas);
        // The pressed state of the time scale is cleared after each draw, so it shows for one
        // frame only.
        yearbar.setbTimescalapressed(false);


        drawYearLabelTop(canvas);

        if (mapmanager.isBlegend()) {
            maplegend.draw(canvas);
        }

        // Bottom buttons are hidden while the main menu or date selection is open. The calendar
        // button is drawn again in date selection mode so the user can close it.
        boolean buttonsanzeigen = true;
        if ((MainMenu.isBactive()) ||
                (yearandselector.isBdateselectionmode())) {
            buttonsanzeigen = false;
        }

        paintstatus.setAlpha(255);
        paintstatus.setAntiAlias(false);
        paintstatus.setTextAlign(Paint.Align.LEFT);
        if (buttonsanzeigen) {
            buttonMapnextevent.drawButton(canvas, paintbuttons);

            buttonMappreviousevent.drawButton(canvas, paintbuttons);

            if (AppProperties.getInstance().isBdebugversion()) {
            }

            buttonMapSwitchTimeline.drawButton(canvas, paintbuttons);
            buttonTimelineCalendar.drawButton(canvas, paintbuttons);
            buttonMapOptions.drawButton(canvas, paintbuttons);

            // The book button appears only when a country is selected or an event is active,
            // because ACTION_UP has nothing to open otherwise.
            if ((alSelectedObjects.size() > 0) || (iActiveEvent > 0)) {
                buttonBook.drawButton(canvas, paintbuttons);
            }
            buttonSearch.drawButton(canvas, paintbuttons);

        }

        Log.v("DEBUG TIMEWASTE", "irgendwo 3");

        if (yearandselector.isBdateselectionmode()) {
            buttonTimelineCalendar.drawButton(canvas, paintbuttons);
        }

        LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();

        if (AppProperties.getInstance().isBdebugversion()) {
            paintstatus.setColor(Color.BLACK);
            paintstatus.setTextSize(20);
            paintstatus.setTypeface(Typeface.DEFAULT);
            paintstatus.setTextAlign(Paint.Align.LEFT);
            String sTouchmode = "NOTHING";
            if (iTouchMode == TouchMode.MOVING) {
                sTouchmode = "MOVING";
            } else {
                if (iTouchMode == TouchMode.ZOOMING) {
                    sTouchmode = "ZOOMING";
                }
            }
            // Translation is rounded down to tens so the numbers don't flicker while panning.
            canvas.drawText("translate : " + (mapmanager.getItranslatex() / 10) * 10 + " "
                            + (mapmanager.getItranslatey() / 10)
                            * 10 + " : Scale : " + mapmanager.scalex + " TM:"
                            + sTouchmode, 10, 25, paintstatus);

            canvas.drawText("Screenpos : " + mapmanager.screenXMin + "/"
                    + mapmanager.screenXMax + " : " + mapmanager.iscreen_ymin
                    + "/" + mapmanager.iscreen_ymax + "\r\n und noch ein Text ...",
                    10, 50, paintstatus);


            String sAusgabe = "selected : ";
            for (int i = 0; i < alSelectedObjects.size(); i++) {
                sAusgabe += alSelectedObjects.get(i).sTheme + "("
                        + alSelectedObjects.get(i).getDateFrom().getYear() + "-"
                        + alSelectedObjects.get(i).getDateTo().getYear() + ")"
                        + alSelectedObjects.get(i).sID + ";";

            }

            canvas.drawText(sAusgabe, 10, 75, paintstatus);

            lend = SystemClock.elapsedRealtime();

            // Frames per second from the milliseconds spent since lstart; 1000 / 40 ms shows 25.
            canvas.drawText("framerate : " + 1000 / (lend - lstart) +
                            " lstart : " + lstart +
                            " lend : " + lend
                    , 10, 100, paintstatus);

            canvas.drawText("DEBUGTEXT : " + sDebugText, 10, 125, paintstatus);

            String sMemory = lrucachemanager.getMemoryStatus();
            long lactualLRUSize = lrucachemanager.lrucache.size() / 1024;
            long lmaxLRUSize = lrucachemanager.iMaxSize;
            String sLRUCacheSize = String.valueOf(lactualLRUSize) + "/" + lmaxLRUSize;

            Log.v("DEBUG MEMORY", sMemory);

            canvas.drawText("MEMORY : " + sMemory, 10, 145, paintstatus);
            canvas.drawText("LRU : " + sLRUCacheSize, 10, 165, paintstatus);

            // The cache is reduced once it is more than 90 percent full: with maximum 1000, size
            // 901 gives 10 * 901 / 9 = 1001 > 1000. This check sits inside the debug branch, so it
            // runs only in debug builds.
            if ((10 * lactualLRUSize) / 9 > lmaxLRUSize) {
                lrucachemanager.reduceCache();
            }

            paintstatus.setColor(Color.RED);
            canvas.drawText(sLoadStatus, mapmanager.iScreenWidth - (mapmanager.iScreenWidth / 2)
                    + (WorldMapHelper.iBreitekleinesDatumoben / 3 * 2), 20, paintstatus);
        }


        // The Loading notice shows while any of these lists holds work; the second priority world
        // list and the geo cache list are not part of this check, so their loading shows no
        // notice.
        if ((mapmanager.alLoadBorderslist.size() > 0) || (mapmanager.alLoadMaplist.size() > 0)
                || (mapmanager.alLoadTextlist.size() > 0) || (mapmanager.alLoadThemeCacheList.size() > 0)
                || (mapmanager.alLoadThemelist.size() > 0) || (mapmanager.alLoadWorldCacheList.size() > 0)
                || (mapmanager.alLoadWorldlist.size() > 0)) {
            paintstatus.setColor(Color.RED);
            paintstatus.setAlpha(100);
            paintstatus.setTextAlign(Paint.Align.CENTER);
            paintstatus.setTextSize(WorldMapHelper.fminimalTextSizeinPixel * 2.5f);
            // Text size of one centimetre in pixels; it replaces the size set on the line before.
            int fTextsize = (int) (WorldMapHelper.iPixelperCm * 1.0f);
            paintstatus.setTextSize(fTextsize);

            canvas.drawText("Loading", mapmanager.iScreenWidth / 2, mapmanager.iScreenHeight / 2,
                    paintstatus);
        }


        Log.v("DEBUG TIMEWASTE", "irgendwo 5");

        if (CityEdit.isBactive()) {
            CityEdit.drawMenu(canvas, null);
        }

        if (TextEdit.isBactive()) {
            TextEdit.drawMenu(canvas, null);
        }

        if (MainMenu.isBactive()) {
            // The menu font is read from the app's assets on every frame in which the main menu is
            // open.
            Typeface menutypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Old English.ttf");
            MainMenu.drawMenu(canvas, menutypeface);
        }

        Log.v("DEBUG TIMEWASTE", "fertig");

    }

    /**
     * Writes the current date centred on a yellow rounded box at the top of the screen. A negative
     * year is shown as its absolute value with the localised BC suffix, and month and day are put
     * in front only when they are not zero. Year -44, month 3, day 15 gives 15, the short name of
     * month 3 and 44 joined by dashes, then the BC text.
     */
    public void drawYearLabelTop(Canvas canvas) {
        paintstatus.setAntiAlias(true);
        paintstatus.setAlpha(180);
        paintstatus.setTextSize(WorldMapHelper.fTextsizeDatumanzeigeganzoben);
        int iRundung = (int) (WorldMapHelper.iPixelperCm * 0.1);
        paintstatus.setTextAlign(Paint.Align.CENTER);
        int iYearAnzeigeoben = ActualDate.getYear();
        String sDatumstring;
        String sBC = "";
        if (iYearAnzeigeoben < 0) {
            sDatumstring = String.valueOf(Math.abs(iYearAnzeigeoben));
            // The BC text comes from a string resource named bc_ plus the app language.
            sBC = " " + layouts.getStringResourceByName("bc_" + appprop.getsAppLanguage());
        } else {
            sDatumstring = String.valueOf(iYearAnzeigeoben);
        }

        int iMonthAnzeigeoben = ActualDate.getMonth();
        if (iMonthAnzeigeoben != 0) {
            String sMonthString = layouts.getMonthShort(iMonthAnzeigeoben);
            sDatumstring = sMonthString + "-" + sDatumstring;

            int iDay = ActualDate.getDay();
            if (iDay != 0) {
                sDatumstring = iDay + "-" + sDatumstring;
            }
        }
        sDatumstring = sDatumstring + sBC;

        paintstatus.setColor(Color.YELLOW);
        int iMitte = mapmanager.iScreenWidth / 2;
        // The box starts iRundung pixels above the top edge, so its upper corners are off screen
        // and only the lower ones show rounded.
        RectF rectf = new RectF(iMitte - (WorldMapHelper.iBreitekleinesDatumoben / 2), 0 - iRundung,
                iMitte + (WorldMapHelper.iBreitekleinesDatumoben / 2),
                WorldMapHelper.fTextsizeDatumanzeigeganzoben + iRundung);
        canvas.drawRoundRect(rectf, iRundung, iRundung, paintstatus);

        paintstatus.setColor(Color.BLACK);
        canvas.drawText(sDatumstring, iMitte, WorldMapHelper.fTextsizeDatumanzeigeganzoben,
                paintstatus);
    }

    /**
     * Called from onDraw on the UI thread. The flag is set before execute, so another draw
     * arriving before onPostExecute does not start a second loader.
     */
    public void startBackgroundLoading() {
        Log.v("DEBUG TIMEWASTE", "in startBackgroundLoading");
        if (!bLoadMapObjectsTaskrunning) {
            bLoadMapObjectsTaskrunning = true;
            loadmapobjectstask = new LoadMapObjectsTask(this);
            loadmapobjectstask.execute("starte World");
        }

    }

    /**
     * Hit tests the toolbar with the touch-down coordinates. The buttons are only marked pressed
     * here so they draw pressed at once; their actions fire in ACTION_UP. Map options toggles its
     * pressed state, while timeline switch and calendar only report the touch.
     */
    public boolean isToolbartouched() {
        boolean bButtongedruckt = false;

        if (buttonMapnextevent.istouched((int) startX, (int) startY)) {
            buttonMapnextevent.activate();
            bButtongedruckt = true;
            refresh_screen();
        }

        if (buttonMappreviousevent.istouched((int) startX, (int) startY)) {
            bButtongedruckt = true;
            buttonMappreviousevent.activate();
            refresh_screen();
        }

        if (buttonBook.istouched((int) startX, (int) startY)) {
            bButtongedruckt = true;
            buttonBook.activate();
            refresh_screen();
        }

        if (buttonSearch.istouched((int) startX, (int) startY)) {
            bButtongedruckt = true;
            buttonSearch.activate();
            refresh_screen();
        }

        // The jump-by-50 buttons exist only in debug builds, so they are tested only there.
        if (appprop.isBdebugversion()) {
            if (buttonMapnextevent2.istouched((int) startX, (int) startY)) {
                bButtongedruckt = true;
            }
            if (buttonMappreviousevent2.istouched((int) startX, (int) startY)) {
                bButtongedruckt = true;
            }
        }

        if (buttonMapOptions.istouched((int) startX, (int) startY)) {
            bButtongedruckt = true;
            if (buttonMapOptions.bactive) {
                buttonMapOptions.release();
            } else {
                buttonMapOptions.activate();
            }
            refresh_screen();
        }

        if (buttonMapSwitchTimeline.istouched((int) startX, (int) startY)) {
            bButtongedruckt = true;
        }

        if (buttonTimelineCalendar.istouched((int) startX, (int) startY)) {
            bButtongedruckt = true;
        }

        return bButtongedruckt;
    }

    /**
     * Plain int constants for iTouchMode; only equality comparisons use them.
     */
    public class TouchMode {
        public static final int NOTHING = 1;
        public static final int MOVING = 2;
        public static final int ZOOMING = 3;
    }


    /**
     * Background loader that reads the queued cache blocks from the database into the LRU cache in
     * a fixed priority: world continents, then country themes and their caches, then geo themes
     * and caches, then second priority world blocks. The world and theme cache lists are copied
     * under the mapmanager lock, loaded without it and then cleaned of the loaded entries under
     * the lock, so the UI thread may queue more while loading. Progress and completion run on the
     * UI thread and invalidate the view, so shapes appear as they arrive.
     */
    public class LoadMapObjectsTask extends AsyncTask<String, String, String> {

        View view;
        boolean workonloadlist = false;

        public LoadMapObjectsTask(View view) {
            this.view = view;
        }

        /**
         * Reads one world block by identifier, reports its byte size through ObjectSize, and hands
         * each path and pattern that has recorded actions to ChronicaBuffer.convertToAndroidPath
         * before any drawing uses them. Returns null when the database has no such block.
         */
        public WorldCache<Path> getWorldCachefromDb(String sIdentifier, MyLong ObjectSize) {
            WorldCache<Path> wc = null;
            Object o = DatabaseFunctions.getCachefromDb(sIdentifier, ObjectSize);
            if (o != null) {
                wc = (WorldCache<Path>) o;

                for (Cpath<Path> cpath : wc.getAlPathes()) {
                    CustomPath<Path> path = cpath.getPath();
                    CustomPath<Path> pathpattern = cpath.getPathpattern();
                    if (path.actions.size() > 0) {
                        ChronicaBuffer.convertToAndroidPath(path);
                    }
                    if (pathpattern.actions.size() > 0) {
                        ChronicaBuffer.convertToAndroidPath(pathpattern);
                    }
                }
            }

            return wc;
        }

        @Override
        protected String doInBackground(String... params) {
            Log.v("DEBUG TIMEWASTE", "in doInBackground");

            Log.v("DEBUG TIMEWASTE", "vor loadWorldObjects");
            // World continent blocks are loaded first and unconditionally.
            loadWorldObjects(mapmanager.alLoadWorldCacheList);

            Log.v("DEBUG PERFORMANCE", "load World ended...");

            Log.v("DEBUG TIMEWASTE", "vor loadCountryObjects");
            // Country work waits until the world list is empty; a world block queued by the UI
            // thread during the step above postpones the countries to a later run.
            if (mapmanager.alLoadWorldCacheList.size() == 0) {
                loadCountryObjects(mapmanager.alLoadThemelist, mapmanager.alLoadThemeCacheList);
            }

            Log.v("DEBUG TIMEWASTE", "vor loadThemeObjects");
            // Geo themes and caches load only once no country theme is waiting.
            if (mapmanager.alLoadThemelist.size() == 0) {

                Log.v("DEBUG PERFORMANCE", "start loadMapdefs (alLoadGeoThemelist) ...");
                loadThemeObjects(mapmanager.alLoadGeoThemelist);

                Log.v("DEBUG PERFORMANCE", "start loadMapdefs (alLoadGeoThemelist) ...");
                publishProgress("loadMapDefsForThemes finished");

                Log.v("DEBUG PERFORMANCE", "start ThemeCacheList (alLoadGeoCacheList) ...");
                loadThemeCache(mapmanager.alLoadGeoCacheList);

                Log.v("DEBUG PERFORMANCE", "start ThemeCacheList (alLoadGeoCacheList) ...");
                publishProgress("alLoadGeoCacheList finished");
            }

            // second priority world caches load only while nothing more urgent is queued
            Log.v("DEBUG TIMEWASTE", "vor loadWorldCache Prio 2");
            LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
            if ((mapmanager.alLoadWorldCacheList.size() == 0) &&
                    (mapmanager.alLoadThemeCacheList.size() == 0) &&
                    (mapmanager.alLoadThemelist.size() == 0)) {
                ArrayList<ThemeCacheIndex> alcacheloadedlist = new ArrayList<ThemeCacheIndex>();
                // The count is fixed at the start; blocks queued during the loop wait for a later
                // run.
                int iAnzahlzuLaden = mapmanager.alLoadWorldCacheList_Prio2.size();
                boolean bweiterladen = true;
                int iCounter = 0;
                for (int i = 0; ((i < iAnzahlzuLaden) && bweiterladen) ; i++) {
                    ThemeCacheIndex themecacheindex = mapmanager.alLoadWorldCacheList_Prio2.get(i);
                    boolean worldtodisplay = true;
                    String sIdentifier = themecacheindex.getIdentifier();

                    if (worldtodisplay) {
                        MyLong ObjectSizereturn = new MyLong();
                        WorldCache<Path> worldcache = getWorldCachefromDb(sIdentifier, ObjectSizereturn);

                        if (worldcache != null) {
                            // Each path is charged three times an equal share of the block size:
                            // 90000 bytes over 30 paths gives 3000 * 3 = 9000.
                            long ObjectSize = (ObjectSizereturn.getlValue() /
                                    worldcache.getAlPathes().size()) * 3;
                            for (int o = 0; o < worldcache.getAlPathes().size(); o++) {
                                if (worldcache.getAlPathes().get(o).getSID() != null) {
                                    lrucachemanager.put(worldcache.getAlPathes().get(o).getSID(),
                                            worldcache.getAlPathes().get(o), ObjectSize, "path");
                                }
                            }
                        }

                    }

                    alcacheloadedlist.add(themecacheindex);
                    publishProgress("Loading World Cache Prio 2 " + sIdentifier + " " + i + "/"
                            + iCounter);

                    iCounter = iCounter + 1;

                    // After each block the loop stops as soon as higher priority work is queued,
                    // so urgent blocks don't wait behind the remaining second priority ones.
                    if ((mapmanager.alLoadWorldCacheList.size() == 0) &&
                            (mapmanager.alLoadThemeCacheList.size() == 0) &&
                            (mapmanager.alLoadThemelist.size() == 0) ) {
                        bweiterladen = true;
                    } else {
                        bweiterladen = false;
                    }

                }

                // Only the blocks actually read are removed; the rest stay queued for the next
                // run.
                synchronized (mapmanager) {
                    for (int i = 0; i < alcacheloadedlist.size(); i++) {
                        mapmanager.alLoadWorldCacheList_Prio2.remove(alcacheloadedlist.get(i));
                    }
                }
            }



            if (mapmanager.alLoadMaplist.size() > 0) {
            }

            if (mapmanager.alLoadTextlist.size() > 0) {
            }

            // A final progress call makes the view redraw once more with all loaded blocks.
            publishProgress("finished Loading Maps ...");

            return "finished";

        }

        /**
         * Runs on the UI thread; it keeps the latest status text and redraws, so newly cached
         * objects appear while loading goes on.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            if ((progress.length > 0) && (progress[0] != null)) {
                sLoadStatus = progress[0];
            }
            view.invalidate();


        }

        /**
         * Clears the status and the running flag, and the redraw lets the next onDraw start a new
         * task if the lists were refilled meanwhile.
         */
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            sLoadStatus = "";

            view.invalidate();

            Log.v("BGTask onPostExecute ", " onPostExecute");
            bLoadMapObjectsTaskrunning = false;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Filters the queued themes by the current date and viewport, loads their object lists and
         * caches them under the theme prefix. The list is then cleared as a whole, so queued
         * themes that are no longer visible are dropped rather than kept; a later frame queues
         * them again if needed.
         */
        public void loadThemeObjects(ArrayList<Theme> loadThemeList) {
            if (loadThemeList.size() > 0) {

                ArrayList<Theme> themestodisplay = new ArrayList<Theme>();
                for (Theme theme : loadThemeList) {
                    boolean themetodisplay = theme_to_be_displayed(theme, ActualDate.value());
                    if (themetodisplay) {
                        themestodisplay.add(theme);
                    }
                }

                ArrayList<ThemeObjects> themeobjects = DatabaseFunctions.loadThemeObjects(themestodisplay);
                putThemeobjectstoCache(themeobjects, sThemeCacheIdentifier);
                loadThemeList.clear();
            }

        }

        /**
         * Stores each theme's objects under prefix plus theme name, with the size the objects
         * report for the cache's accounting.
         */
        public void putThemeobjectstoCache(ArrayList<ThemeObjects> themeobjectsArray,
                                           String themeCacheIdentifier) {
            for (ThemeObjects themeobjects : themeobjectsArray) {

                String sName = themeobjects.getsTheme();
                String sThemeIdentifier = themeCacheIdentifier + sName;

                LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
                lrucachemanager.put(sThemeIdentifier, themeobjects, themeobjects.getSize(),
                        "themeobject");
            }

        }

        /**
         * Copies the queued cache blocks under the lock, loads each block still visible at the
         * current date, applies any colour override to its paths and puts paths and texts into the
         * cache under their own ids. Afterwards every copied entry is removed from the queue,
         * including blocks skipped as not visible now.
         */
        public void loadThemeCache(ArrayList<ThemeCacheIndex> alThemeCacheList) {

            LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
            ArrayList<ThemeCacheIndex> altemploadthemecachelist =
                    new ArrayList<ThemeCacheIndex>();
            int i;
            synchronized (mapmanager) {
                for (i = 0; i < alThemeCacheList.size(); i++) {
                    ThemeCacheIndex index = alThemeCacheList.get(i);
                    altemploadthemecachelist.add(alThemeCacheList.get(i));
                }
            }


            int iThemeCaches = altemploadthemecachelist.size();

            if (altemploadthemecachelist.size() > 0) {
                int iAmountthemecachetoload = altemploadthemecachelist.size();
                for (i = 0; i < iAmountthemecachetoload; i++) {

                    ThemeCacheIndex themecacheindex = altemploadthemecachelist.get(i);
                    boolean themetodisplay = to_be_displayed(themecacheindex, ActualDate.value());
                    String sIdentifier = themecacheindex.getIdentifier();

                    if (themetodisplay) {


                        StopUhr su1 = new StopUhr();
                        su1.start();
                        MyLong CacheSize = new MyLong();
                        ThemeCache<Path> themecache = DatabaseFunctions.getThemeCachefromDb_externalized(
                                sIdentifier, CacheSize);
                        boolean bcorrectcolor = false;
                        // An empty string means no override; a match replaces the fill of every
                        // path in the block.
                        String sColorCorrection = doCorrectColors(sIdentifier);
                        if (!sColorCorrection.equals("")) {
                            bcorrectcolor = true;
                        }
                        int imili1 = su1.stop();
                        Log.v("Cache Loaded " + sIdentifier, String.valueOf(imili1) + " miliseconds");

                        if (themecache != null) {
                            // Paths and texts share the block size equally. For example, 60000
                            // bytes over 40 paths and 20 texts gives 1000 * 3 = 3000 per object.
                            // A block with neither puts nothing in the cache.
                            int iObjects = (themecache.getAlPathes() != null ? themecache.getAlPathes().size() : 0)
                                    + (themecache.getAlTexts() != null ? themecache.getAlTexts().size() : 0);
                            long ObjectSize = iObjects == 0 ? 0 : (CacheSize.getlValue() / iObjects) * 3;

                            if (themecache.getAlPathes() != null) {
                                for (int o = 0; o < themecache.getAlPathes().size(); o++) {
                                    if (themecache.getAlPathes().get(o).getSID() != null) {

                                        if (bcorrectcolor) {
                                            themecache.getAlPathes().get(o).setsFill(sColorCorrection);
                                        }

                                        lrucachemanager.put(themecache.getAlPathes().get(o).getSID(),
                                                themecache.getAlPathes().get(o),
                                                ObjectSize, "path");

                                        if (themecache.getAlPathes().get(o).getSID().contains(
                                                "path62845_i11_cl_path62806-2_i12_substrat_cl_kontinente_af-as-eu_mod_intersect")) {
                                            Log.v("DEBUG SPECIAL PATH",
                                                    themecache.getAlPathes().get(o).getSID() +
                                                            " closed : " + themecache.getAlPathes().get(o).bclosed);
                                        }
                                    }

                                }
                            }

                            if (themecache.getAlTexts() != null) {
                                for (int o = 0; o < themecache.getAlTexts().size(); o++) {
                                    if (themecache.getAlTexts().get(o).getsID() != null) {
                                        lrucachemanager.put(themecache.getAlTexts().get(o).getsID(),
                                                themecache.getAlTexts().get(o), ObjectSize, "text");
                                    }
                                }
                            }
                        }



                    }
                    // Progress goes out for every entry, also for skipped ones, so the status text
                    // keeps moving.
                    publishProgress("Loading " + iThemeCaches + " Theme Cache " + sIdentifier + " " + i + "/"
                            + iAmountthemecachetoload);
                }


            }

            // Removal by object, so entries queued by the UI thread during loading stay in the
            // list.
            synchronized (mapmanager) {
                for (i = 0; i < altemploadthemecachelist.size(); i++) {
                    alThemeCacheList.remove(altemploadthemecachelist.get(i));
                }
            }
        }

        /**
         * Both loops repeat until their list is empty, so themes or blocks queued by the UI thread
         * while loading are picked up in the same run.
         */
        public void loadCountryObjects(ArrayList<Theme> alLoadThemelist,
                                       ArrayList<ThemeCacheIndex> alLoadThemeCacheList) {

            Log.v("DEBUG PERFORMANCE", "start loadMapdefs (alLoadThemelist)...");
            Log.v("DEBUG TIMEWASTE", "start loadMapdefs (alLoadThemelist)...");
            while (alLoadThemelist.size() > 0) {
                loadThemeObjects(alLoadThemelist);
            }

            publishProgress("loadMapDefsForThemes finished");

            Log.v("DEBUG TIMEWASTE", "start loadThemeCache");

            while (alLoadThemeCacheList.size() > 0) {
                loadThemeCache(alLoadThemeCacheList);
            }
            Log.v("DEBUG PERFORMANCE", "end ThemeCacheList (alLoadThemeCacheList)...");
            Log.v("DEBUG TIMEWASTE", "alLoadThemeCacheList finished");
            publishProgress("alLoadThemeCacheList finished");


        }

        /**
         * Copies the queued world blocks under the lock, loads each one into the cache with an
         * equal share of its size per path, then removes exactly the copied blocks under the lock.
         */
        public void loadWorldObjects(ArrayList<ThemeCacheIndex> worldObjectsToLoad) {

            ArrayList<ThemeCacheIndex> temploadworldcachelist = new ArrayList<ThemeCacheIndex>();
            int i;
            synchronized (mapmanager) {
                for (i = 0; i < worldObjectsToLoad.size(); i++) {
                    temploadworldcachelist.add(worldObjectsToLoad.get(i));
                }
            }

            int counter = 0;
            if (temploadworldcachelist.size() > 0) {
                int amountworldcachetoload = temploadworldcachelist.size();
                for (ThemeCacheIndex themecacheindex : temploadworldcachelist) {

                    String sIdentifier = themecacheindex.getIdentifier();
                    MyLong ObjectSizereturn = new MyLong();
                    WorldCache<Path> worldcache = getWorldCachefromDb(sIdentifier, ObjectSizereturn);

                    if (worldcache != null) {
                        // Same share as in the second priority loop: block size divided by path
                        // count, times three.
                        long ObjectSize = (ObjectSizereturn.getlValue() /
                                worldcache.getAlPathes().size()) * 3;
                        for (int o = 0; o < worldcache.getAlPathes().size(); o++) {
                            if (worldcache.getAlPathes().get(o).getSID() != null) {
                                if (worldcache.getAlPathes().get(o).getSID().contains("seen")) {
                                    Log.v("SEECACHE Loaded", worldcache.getAlPathes().get(o).getSID());
                                }
                                LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
                                lrucachemanager.put(worldcache.getAlPathes().get(o).getSID(),
                                        worldcache.getAlPathes().get(o),
                                        ObjectSize, "path");
                            }
                        }
                    }

                    publishProgress("Loading World Cache " + sIdentifier + " " + counter + "/"
                            + amountworldcachetoload);
                    counter++;
                }

            }

            synchronized (mapmanager) {
                for (i = 0; i < temploadworldcachelist.size(); i++) {
                    worldObjectsToLoad.remove(temploadworldcachelist.get(i));
                }
            }
        }

    }

    /**
     * Background task that keeps stepping through events while next or previous is held. The pause
     * starts at 300 ms; while accelerating it drops by 20 per step down to a floor of 100, where
     * each step moves three events instead of one. After release it grows by 20 per step, and once
     * it exceeds 350 the task ends; from 100 that takes 13 steps.
     */
    public class Timescroller extends AsyncTask<Void, String, Void> {

        View view;
        boolean bbeschleunigen = true;
        boolean directionup = true;
        boolean brunning = true;
        int initialpause = 300;
        /**
         * Current sleep between steps in milliseconds, kept between iminpause and a little over
         * imaxpause.
         */
        int ipause = initialpause;
        int iminpause = 100;
        int imaxpause = 350;

        public Timescroller(View view) {
            this.view = view;
        }

        public boolean isBbeschleunigen() {
            return bbeschleunigen;
        }

        public void setBbeschleunigen(boolean bbeschleunigen) {
            this.bbeschleunigen = bbeschleunigen;
        }

        /**
         * Reversing the direction resets the pause to its start value; asking again for the same
         * direction only turns acceleration back on.
         */
        public void go_up() {
            if (!directionup) {
                ipause = initialpause;
                directionup = true;
            } else {
                this.bbeschleunigen = true;
            }
        }

        /**
         * Mirror of go_up for stepping backwards.
         */
        public void go_down() {
            if (directionup) {
                ipause = initialpause;
                directionup = false;
            } else {
                this.bbeschleunigen = true;
            }
        }

        public int getIpause() {
            return ipause;
        }

        public void setIpause(int ipause) {
            this.ipause = ipause;
        }

        // steps through the events; the pause shrinks while accelerating and the task ends once it grows past the maximum
        @Override
        protected Void doInBackground(Void... params) {
            // The loop ends only through brunning; the step taken in the last round still moves
            // the events.
            while (brunning) {
                SystemClock.sleep(ipause);
                if (bbeschleunigen) {
                    ipause = ipause - 20;
                } else {
                    ipause = ipause + 20;
                }

                // Once the pause passes the maximum, this round is the last, and clearing the flag
                // lets onLongPress start a fresh task.
                if (ipause > imaxpause) {
                    brunning = false;
                    bTimeScrollerTaskrunning = false;
                }

                // At the floor the pause is held at 100 ms and two extra steps are added, so a
                // fully accelerated scroll moves three events per round.
                if (ipause < iminpause) {
                    ipause = iminpause;
                    if (directionup) {
                        mapmanager.nextEvent();
                        mapmanager.nextEvent();
                    } else {
                        mapmanager.previousEvent();
                        mapmanager.previousEvent();
                    }
                }

                if (directionup) {
                    mapmanager.nextEvent();

                } else {
                    mapmanager.previousEvent();
                }
                publishProgress("ipause : " + ipause);

            }

            return null;
        }

        /**
         * Runs on the UI thread and shows the current pause in the debug text before redrawing.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            sDebugText = progress[0];
            this.view.invalidate();

        }

        protected void onProgressUpdate() {
            this.view.invalidate();
        }

    }

    /**
     * Handles down, up and move itself, then passes every event, handled or not, to the scale
     * detector and then to the gesture detector, whose return value becomes the result.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {


        boolean beventclicked = false;

        boolean bcoutryclicked = false;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {

                // Raw screen coordinates; the down hit tests use these, while ACTION_UP uses
                // view-relative getX and getY.
                startX = event.getRawX();
                startY = event.getRawY();

                // A touch on the year bar moves the date and counts as handled, so the map hit
                // tests below are skipped.
                boolean elementTouched = processYearBarTouches();



                // Map coordinates of the touch: map x = -translatex + screen x / scale. With
                // translate -1000, scale 2 and a touch at x 300 this gives 1000 + 150 = 1150.
                final int iEckx = -mapmanager.getItranslatex();
                final int iEcky = -mapmanager.getItranslatey();
                final int iMaxX = -mapmanager.getItranslatex() +
                        (int) (mapmanager.iScreenWidth / mapmanager.scalex);
                final int iMaxY = -mapmanager.getItranslatey() +
                        (int) (mapmanager.iScreenHeight / mapmanager.scaley);

                int iPointonMapX, iPointonMapY;

                iPointonMapX = (int) (iEckx + startX / mapmanager.scalex);
                iPointonMapY = (int) (iEcky + startY / mapmanager.scaley);

                boolean bDateselectionMode = yearandselector.isBdateselectionmode();
                boolean bMapOptions = mapdrawoptions.isBisactive();

                // A touch on an entry of the open layer options counts as handled, so the map
                // below is not hit tested; the toggle itself happens on ACTION_UP.
                if (mapdrawoptions.isBisactive()) {
                    String sWhattouched = mapdrawoptions.istouched((int) startX, (int) startY);
                    if (sWhattouched.equals("sites") || sWhattouched.equals("geo") ||
                            sWhattouched.equals("events") || sWhattouched.equals("texts") ||
                            sWhattouched.equals("editcities")) {
                        elementTouched = true;
                    }
                }

                // Text edit menu entries are checked only while the layer options are closed; move
                // switches to text move mode and closes the menu.
                if (appprop.isbEditTexts() && !bMapOptions) {
                    String sFunction = TextEdit.sgetFunction((int) startX, (int) startY);
                    if (sFunction.contains("move")) {
                        binTextMoveMode = true;
                        TextEdit.deactivateMenu();
                        refresh_screen();
                    }
                    if (sFunction.contains("groesser")) {
                    }
                    if (sFunction.contains("kleiner")) {
                    }

                }

                // In city edit mode the result of checkTouchedEditCity replaces whatever the
                // earlier checks set.
                if (appprop.isbEditCities()) {
                    elementTouched = checkTouchedEditCity(iPointonMapX, iPointonMapY);
                }

                if (!elementTouched) {
                    elementTouched = isToolbartouched();
                }

                // Map hit tests run only when nothing above took the touch and neither date
                // selection, main menu nor city edit menu is open. Events come first; a country is
                // tested only when no event label was hit.
                if (!elementTouched &&
                        !bDateselectionMode && !MainMenu.isBactive() && !CityEdit.isBactive()) {
                    beventclicked = false;
                    iDEBUGHilfeX1 = iPointonMapX;
                    iDEBUGHilfeY1 = iPointonMapY;

                    if (mapmanager.isBevents()) {
                        beventclicked = check_event_clicked(iPointonMapX, iPointonMapY);
                    }

                    Log.v("ontocuh Problem", "beventclicked : " + beventclicked);

                    // Missing every event clears the active event, and hitting one clears the
                    // country selection, so at most one of them is shown as selected.
                    if (!beventclicked) {
                        iActiveEvent = -1;
                    } else {
                        alSelectedObjects.clear();
                    }

                    if (!beventclicked) {

                        // The previous selection is passed on so a second touch on the same
                        // country can open it.
                        MapDef mapdeflastselected = null;
                        if ((alSelectedObjects != null) && (alSelectedObjects.size() > 0)) {
                            mapdeflastselected = alSelectedObjects.get(0);
                        }

                        bcoutryclicked = check_country_clicked(iPointonMapX, iPointonMapY, mapdeflastselected);
                    }
                }
                break;
            }
            // Button actions fire on release, using view-relative coordinates.
            case MotionEvent.ACTION_UP:
                Log.v("DEBUG TOUCH", "ACTION_UP : " + iTouchMode);

                // Releasing the finger stops acceleration; the running Timescroller then slows
                // down and ends by itself.
                if (bTimeScrollerTaskrunning) {
                    timescroller.setBbeschleunigen(false);
                }


                int iX = (int) event.getX();
                int iY = (int) event.getY();

                bmapmoving = false;


                if (MainMenu.isBactive()) {
                    String sFunction = MainMenu.sgetFunction(iX, iY);
                    processMainMenuFunction(sFunction);
                }

                // The timeline is opened at the current year, month and day.
                if (buttonMapSwitchTimeline.istouched(iX, iY)) {
                    List<Object> objects = new ArrayList<>();
                    objects.add(ActualDate.getYear());
                    objects.add(ActualDate.getMonth());
                    objects.add(ActualDate.getDay());
                    ((InteractActivity) context).interact("switchToTimeline", objects);
                }

                // The calendar button toggles date selection mode.
                if (buttonTimelineCalendar.istouched(iX, iY)) {
                    boolean bselectmode = yearandselector.isBdateselectionmode();
                    if (bselectmode) {
                        yearandselector.setBdateselectionmode(false);
                        refresh_screen();
                    } else {
                        yearandselector.setBdateselectionmode(true);
                        refresh_screen();
                    }

                }

                if (buttonMapnextevent.istouched(iX, iY)) {
                    this.next();
                }

                if (buttonMappreviousevent.istouched(iX, iY)) {
                    this.previous();
                }

                // The book button opens the active event when there is one, otherwise the theme of
                // the first selected country.
                if (buttonBook.istouched(iX, iY)) {

                    if (iActiveEvent > 0) {
                        Event etemp = HistoryData.getEvents().get(iActiveEvent);
                        List<Object> objects = new ArrayList<>();
                        objects.add(etemp);
                        ((InteractActivity) context).interact("Eventdoubleclicked_inWorldMap", objects);

                    } else {
                        if (alSelectedObjects.size() > 0) {
                            String sTheme = alSelectedObjects.get(0).sTheme;
                            List<Object> objects = new ArrayList<>();
                            objects.add(sTheme);
                            ((InteractActivity) context).interact("Countrydoubleclicked_inWorldMap", objects);
                        }

                    }

                    buttonBook.release();
                    refresh_screen();

                }

                if (buttonSearch.istouched(iX, iY)) {
                    buttonSearch.release();
                    ((InteractActivity) context).interact("showsearchdialog", null);

                }

                if (appprop.isBdebugversion()) {
                    if (buttonMapnextevent2.istouched(iX, iY)) {
                        for (int i = 0; i < 50; i++) {
                            mapmanager.nextEvent();
                        }
                        refresh_screen();
                    }
                }

                if (appprop.isBdebugversion()) {
                    if (buttonMappreviousevent2.istouched(iX, iY)) {
                        for (int i = 0; i < 50; i++) {
                            mapmanager.previousEvent();
                        }
                        refresh_screen();
                    }
                }

                if (buttonMapOptions.istouched(iX, iY)) {
                    if (mapdrawoptions.isBisactive()) {
                        mapdrawoptions.deactivate();
                    } else {
                        mapdrawoptions.activate();
                    }
                    refresh_screen();

                }

                boolean dateselectionmode = yearandselector.isBdateselectionmode();
                if (dateselectionmode) {

                    // Any date selector button clears the access history.
                    if (processDateSelectionButtons(iX, iY)) {
                        appprop.alAccessHistory.clear();
                    }

                }

                // Layer option toggles happen here on release, after the touch on the same entry
                // was marked on down.
                if (mapdrawoptions.isBisactive()) {
                    checkmapdrawoptions(iX, iY);
                }

                // Both branches reset the mode; after a pan or zoom one more redraw follows so the
                // frame is drawn again with anti-aliasing.
                if ((iTouchMode != TouchMode.MOVING) && (iTouchMode != TouchMode.ZOOMING)) {
                    Log.v("DEBUG TOUCH", "setze auf NOTHING");
                    iTouchMode = TouchMode.NOTHING;

                } else {

                    Log.v("DEBUG TOUCH", "setze auf NOTHING mit refresh");
                    iTouchMode = TouchMode.NOTHING;

                    refresh_screen();
                }
                break;

            case MotionEvent.ACTION_MOVE: {

                boolean bmoveallowed = true;
                if (MainMenu.isBactive()) {
                    bmoveallowed = false;
                }

                // Both flags are local to this call and start false, so only the main menu and the
                // small-move threshold below can block panning here.
                if ((beventclicked) || (bcoutryclicked)) {
                    bmoveallowed = false;
                }

                float x = event.getRawX();
                float y = event.getRawY();

                scrollByX = x - startX;
                scrollByY = y - startY;

                Log.v("DEBUG ACTION_MOVE", "scrollByX : " + scrollByX + " / scrollByY : " + scrollByY) ;

                // ignore small movements until the map is actually being dragged
                if (!bmapmoving) {
                    if ((Math.abs(scrollByX) < 15) && (Math.abs(scrollByY) < 15)) {
                        bmoveallowed = false;
                    }
                }

                Log.v("DEBUG TOUCH", "ACTION_MOVE bmoveallowed:"
                        + bmoveallowed + " scrollByX " + scrollByX + " scrollByY "
                        + scrollByY + "iTouchMode : " + iTouchMode);
                if (bmoveallowed) {
                    bmapmoving = true;

                    // During a pinch the move events don't pan the map.
                    if (iTouchMode != TouchMode.ZOOMING) {
                        iTouchMode = TouchMode.MOVING;

                        alSelectedObjects.clear();
                        iActiveEvent = -1;

                        // The start point follows the finger, so each move event adds only its own
                        // distance.
                        startX = x;
                        startY = y;

                        // The move is turned into map units by dividing by the scale and is kept
                        // only while the visible edge on that side is inside the limits tested
                        // here; otherwise that axis does not move.
                        if ((mapmanager.screenXMax < 5060) && (scrollByX < 0)) {
                            scrollByX = scrollByX / mapmanager.scalex;
                        } else {
                            if ((mapmanager.screenXMin > 0) && (scrollByX > 0)) {
                                scrollByX = scrollByX / mapmanager.scalex;
                            } else {
                                scrollByX = 0;
                            }
                        }
                        if ((mapmanager.iscreen_ymax < 5060) && (scrollByY < 0)) {
                            scrollByY = scrollByY / mapmanager.scaley;
                        } else {
                            if ((mapmanager.iscreen_ymax > 0) && (scrollByY > 0)) {
                                scrollByY = scrollByY / mapmanager.scaley;
                            } else {
                                scrollByY = 0;
                            }
                        }

                        // The translation changes by three times the converted move: a 20 pixel
                        // drag at scale 2 is 10 map units and moves the translation by 30.
                        mapmanager.setItranslatex((int) (mapmanager.getItranslatex() + scrollByX * 3));
                        mapmanager.setItranslatey((int) (mapmanager.getItranslatey() + scrollByY * 3));
                        // The stored centre is updated so zooming and bookmarks use the new
                        // position.
                        mapmanager.calculatecenter();

                        refresh_screen();
                        Log.v("DEBUG CACHELOAD", "refresh_screen");
                    }
                }
                break;
            }

        }
        // Both detectors see every event, also the ones handled above; that is how pinches and
        // long presses are recognised.
        mScaleDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Steps to the next event, sizes the events for the new year, releases the button pressed on
     * touch down and redraws.
     */
    public void next() {
        mapmanager.nextEvent();
        eventsonmapmanager.setEventbehaviour(
                ActualDate.getYear());
        buttonMapnextevent.release();
        refresh_screen();

    }

    /**
     * Mirror of next for the previous event.
     */
    public void previous() {
        mapmanager.previousEvent();
        eventsonmapmanager.setEventbehaviour(
                ActualDate.getYear());
        buttonMappreviousevent.release();
        refresh_screen();

    }

    /**
     * Runs the action of a main menu entry by its function name: contact opens a mail composer,
     * exit asks the activity to close, help, options, bookmark and info start their activities.
     * Names that match nothing do nothing.
     */
    public void processMainMenuFunction(String sFunction) {
        if (sFunction.equals("contact")) {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            String[] aEmailList = {"developer@mail.example"};

            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Hello Developer");
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            // The mail composer is started on the view's context with a fixed recipient, subject
            // and empty text.
            context.startActivity(emailIntent);

        }

        if ( sFunction.equals( "exit" ))
            {
            ((InteractActivity) context).interact("exitChronica", null);
            }

        if (sFunction.equals("help")) {
            Intent myIntent3 = new Intent(context, HelpActivity.class);
            ((Activity) context).startActivityForResult(myIntent3, 0);
        }

        if (sFunction.equals("options")) {
            // The entry is shown pressed while the options activity is started, then the menu is
            // closed and the entry released.
            MainMenu.setMenuPointTouch("options");
            this.invalidate();


            Intent myOptionsIntent = new Intent(context, OptionsActivity.class);
            ((Activity) context).startActivityForResult(myOptionsIntent, 1);
            MainMenu.deactivateMenu();
            MainMenu.setMenuPointunTouch("options");
        }

        if (sFunction.equals("bookmark")) {
            MainMenu.setMenuPointTouch("bookmark");
            this.invalidate();
            Intent myBookmarksIntent = new Intent(context, BookmarkActivity.class);
            // The bookmark screen gets the map centre, scale and date as strings, so it can store
            // and restore this exact view.
            myBookmarksIntent.putExtra("type", "worldmap");
            myBookmarksIntent.putExtra("posX", String.valueOf(mapmanager.getiXCenter()));
            myBookmarksIntent.putExtra("posY", String.valueOf(mapmanager.getiYCenter()));
            myBookmarksIntent.putExtra("scalemap", String.valueOf(mapmanager.scalex));
            myBookmarksIntent.putExtra("year", String.valueOf(ActualDate.getYear()));
            myBookmarksIntent.putExtra("month", String.valueOf(ActualDate.getMonth()));
            String sDatum = ActualDate.value().getDateLabelShort();
            myBookmarksIntent.putExtra("date", sDatum);

            ((Activity) context).startActivityForResult(myBookmarksIntent, 1);
            MainMenu.deactivateMenu();
            MainMenu.setMenuPointunTouch("bookmark");
        }

        if (sFunction.equals("info")) {
            Intent myIntent = new Intent(context, InfoActivity.class);
            ((Activity) context).startActivityForResult(myIntent, 1);
            MainMenu.deactivateMenu();
        }
    }

    /**
     * Turns the name of the touched date selector button into a step of one, ten, a hundred or a
     * thousand years forward or back. Each step repoints the event pointer and redraws. Returns
     * true for any button hit, also one whose name matches no step here.
     */
    public boolean processDateSelectionButtons(int iX, int iY) {
        boolean dateselectorbuttontouched = false;
        String sWhattouched = yearandselector.buttontouched(iX, iY);
        if (!sWhattouched.equals("")) {
            dateselectorbuttontouched = true;
        }

        int iAktuellesJahr = ActualDate.getYear();

        if (sWhattouched.equals("Milleniumplus")) {
            if (true) {
                ActualDate.value().add1000Year();
                mapmanager.setEventpointer();
                refresh_screen();
            }
        }

        if (sWhattouched.equals("Centuryplus")) {
            if (true) {
                ActualDate.value().add100Year();
                mapmanager.setEventpointer();
                refresh_screen();
            }
        }

        if (sWhattouched.equals("Decadeplus")) {
            if (true) {
                ActualDate.value().add10Year();
                mapmanager.setEventpointer();
                refresh_screen();
            }
        }

        if (sWhattouched.equals("Yearplus")) {
            if (true) {
                ActualDate.value().addYear();
                mapmanager.setEventpointer();
                refresh_screen();
            }
        }

        if (sWhattouched.equals("Milleniumminus")) {
            if (true) {
                ActualDate.value().minus1000Year();
                mapmanager.setEventpointer();
                refresh_screen();
            }
        }

        if (sWhattouched.equals("Centuryminus")) {
            if (true) {
                ActualDate.value().minus100Year();
                mapmanager.setEventpointer();
                refresh_screen();
            }
        }

        if (sWhattouched.equals("Decademinus")) {
            if (true) {
                ActualDate.value().minus10Year();
                mapmanager.setEventpointer();
                refresh_screen();
            }
        }

        if (sWhattouched.equals("Yearminus")) {
            if (true) {
                ActualDate.value().minusYear();
                mapmanager.setEventpointer();
                refresh_screen();
            }
        }

        return dateselectorbuttontouched;

    }


    /**
     * Toggles the layer named by the touched option and keeps the MapManager flag and the option
     * button's state in step, so the button shows what is drawn. Returns true if an entry was
     * handled.
     */
    public boolean checkmapdrawoptions(int iX, int iY) {

        boolean bbuttonetouched = false;

        String sWhattouched = mapdrawoptions.istouched(iX, iY);

        if (sWhattouched.equals("sites")) {

            if (!mapmanager.isBsites()) {
                mapmanager.setBsites(true);
                mapdrawoptions.bSites.bactive = true;
            } else {
                mapmanager.setBsites(false);
                mapdrawoptions.bSites.bactive = false;
            }

            refresh_screen();
            bbuttonetouched = true;
        }

        // The geo entry switches the river flag and the option button together.
        if (sWhattouched.equals("geo")) {

            if (!mapmanager.isBrivers()) {
                mapmanager.setBrivers(true);
                mapdrawoptions.bGeoObjects.bactive = true;
            } else {
                mapmanager.setBrivers(false);
                mapdrawoptions.bGeoObjects.bactive = false;
            }

            refresh_screen();
            bbuttonetouched = true;
        }

        if (sWhattouched.equals("events")) {
            if (!mapmanager.isBevents()) {
                mapmanager.setBevents(true);
                mapdrawoptions.bEvents.bactive = true;
            } else {
                mapmanager.setBevents(false);
                mapdrawoptions.bEvents.bactive = false;
            }
            refresh_screen();
            bbuttonetouched = true;
        }

        if (sWhattouched.equals("texts")) {
            if (!mapmanager.isBtexts()) {
                mapmanager.setBtexts(true);
                mapdrawoptions.bTexts.bactive = true;
            } else {
                mapmanager.setBtexts(false);
                mapdrawoptions.bTexts.bactive = false;
            }
            refresh_screen();
            bbuttonetouched = true;
        }

        // City editing can be switched only in debug builds; the menu is built the first time it
        // is needed.
        if (sWhattouched.equals("editcities") && AppProperties.getInstance().isBdebugversion()) {

            if (!mapdrawoptions.bEditCities.bactive) {
                appprop.setbEditCities(true);
                mapdrawoptions.bEditCities.bactive = true;
                if (CityEdit.alMenuPoint.size() == 0) {
                    init_CityEdit();
                }
            } else {
                appprop.setbEditCities(false);
                mapdrawoptions.bEditCities.bactive = false;
            }
            refresh_screen();
            bbuttonetouched = true;
        }

        return bbuttonetouched;
    }


    /**
     * Works in two modes. With the city menu open, a touch on an entry either exits, saves, mails
     * the corrections or sets the label side of the selected site and records it as a correction.
     * With the menu closed, the nearest site near the touch is selected and the menu opened.
     * Returns true only when a menu entry was hit.
     */
    public boolean checkTouchedEditCity(int iPointonMapX, int iPointonMapY) {
        boolean bButtongedruckt = false;

        if (CityEdit.isBactive()) {

            // Menu entries are tested with raw screen coordinates, site selection with map
            // coordinates.
            String sFunction = CityEdit.sgetFunction((int) startX, (int) startY);
            if (!sFunction.equals("")) {
                alSelectedObjects.clear();
                bButtongedruckt = true;
                // The debug text names the function and the site it is applied to.
                sDebugText = "Touch gechecked " + sFunction + " selected : "
                        + selectedSite.getsSitename();

                if (sFunction.equals("exit")) {
                    CityEdit.deactivateMenu();
                    refresh_screen();
                    return bButtongedruckt;
                }

                if (sFunction.equals("save")) {
                    saveCorrections();
                    CityEdit.deactivateMenu();
                    refresh_screen();
                    return bButtongedruckt;
                }

                if (sFunction.equals("mail")) {
                    CityEdit.deactivateMenu();
                    refresh_screen();
                    // The stored corrections are sent as text through the activity's sendEmail
                    // action.
                    String sTabletosend = DatabaseFunctions.getCorrectionasText();
                    List<Object> objects = new ArrayList<>();
                    objects.add(sTabletosend);
                    ((InteractActivity) context).interact("sendEmail", objects);
                    return bButtongedruckt;
                }

                bButtongedruckt = true;

                // A correction records the chosen label side for the selected site under the type
                // SiteLocation.
                Correction corr = new Correction();
                corr.setsType("SiteLocation");

                // label position code for the chosen direction
                String sValue;
                if (sFunction.equals("linksoben")) {
                    sValue = "lo";
                } else {
                    if (sFunction.equals("oben")) {
                        sValue = "o";
                    } else {
                        if (sFunction.equals("rechtsoben")) {
                            sValue = "ro";
                        } else {
                            if (sFunction.equals("links")) {
                                sValue = "ml";
                            } else {
                                if (sFunction.equals("linksoben")) {
                                    sValue = "m";
                                } else {
                                    if (sFunction.equals("rechts")) {
                                        sValue = "mr";
                                    } else {
                                        if (sFunction.equals("linksunten")) {
                                            sValue = "lu";
                                        } else {
                                            if (sFunction.equals("unten")) {
                                                sValue = "u";
                                            } else {
                                                if (sFunction.equals("rechtsunten")) {
                                                    sValue = "ru";
                                                } else {
                                                    sValue = "mr";
                                                }
                                            }
                                        }

                                    }
                                }

                            }
                        }

                    }
                }
                selectedSite.setsLabelPos(sValue);
                corr.setsValue(sValue);
                corr.setsObject(selectedSite.getsSitename());

                // Earlier corrections for the same site and type are removed first, so the list
                // holds one label position per site.
                ArrayList<Correction> alCorrectionstemp = new ArrayList<Correction>();
                for (int i = 0; i < mapmanager.alCorrections.size(); i++) {
                    Correction cloop = mapmanager.alCorrections.get(i);
                    if ((cloop.sObject.equals(corr.sObject)) && (cloop.sType.equals(corr.sType))) {
                        alCorrectionstemp.add(cloop);
                    }
                }
                for (int i = 0; i < alCorrectionstemp.size(); i++) {
                    mapmanager.alCorrections.remove(alCorrectionstemp.get(i));
                }

                mapmanager.alCorrections.add(corr);

                // The label layout of the site is recomputed at once for the new side, with the
                // text size for this screen.
                float fsize = WorldMapHelper.getSiteTextSize(layouts.getScreenInches());
                selectedSite.setLabelpositionProperties(fsize, new Paint(), false, new Rect());

                refresh_screen();
                return bButtongedruckt;
            }
        } else {

            // select the nearest visible site within reach of the touch
            double naechstertouch = 200;
            boolean bcitytouched = false;
            for (int i = 0; i < mapmanager.alMapSites.size(); i++) {

                Csite csite = mapmanager.alMapSites.get(i);
                float cfx = csite.getFx();
                float cfy = csite.getFy();
                boolean binDateRange;
                int iVon = csite.iYearfrom;
                int iBis = csite.iYearto;
                binDateRange = false;
                int iYear = ActualDate.getYear();
                // Only sites whose years lie strictly around the current year can be selected.
                if ((iYear > iVon) && (iYear < iBis)) {
                    binDateRange = true;
                }

                if (binDateRange) {
                    double dDistance = Math.sqrt((cfx - iPointonMapX) * (cfx - iPointonMapX)
                            + (cfy - iPointonMapY) * (cfy - iPointonMapY));

                    // A site must be closer than 15 map units, and a closer one replaces a farther
                    // one; with sites at distances 8 and 12 the one at 8 ends up selected.
                    if ((dDistance < 15) && (naechstertouch > dDistance)) {
                        naechstertouch = dDistance;
                        selectedSite = csite;
                        CityEdit.activateMenu();

                        bcitytouched = true;
                    }
                }

            }
            if (bcitytouched) {
                refresh_screen();
            }
        }

        return bButtongedruckt;
    }


    /**
     * Returning true tells GestureDetector to keep following this gesture, which long press
     * detection needs.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        startX = event.getRawX();
        startY = event.getRawY();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    /**
     * A long press on next or previous takes one step at once, then starts a Timescroller in that
     * direction, or turns acceleration back on in the one already running.
     */
    @Override
    public void onLongPress(MotionEvent e) {


        float fX = e.getRawX();
        float fY = e.getRawY();


        if (buttonMapnextevent.istouched((int) fX, (int) fY)) {


            mapmanager.nextEvent();
            if (!bTimeScrollerTaskrunning) {
                bTimeScrollerTaskrunning = true;
                timescroller = new Timescroller(this);
                timescroller.go_up();
                timescroller.execute();
            } else {
                timescroller.bbeschleunigen = true;
            }
        }

        if (buttonMappreviousevent.istouched((int) fX, (int) fY)) {


            mapmanager.previousEvent();

            if (!bTimeScrollerTaskrunning) {
                bTimeScrollerTaskrunning = true;
                timescroller = new Timescroller(this);
                timescroller.go_down();
                timescroller.execute();
            } else {
                timescroller.bbeschleunigen = true;
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Decides whether a map definition is shown in a year. Objects with any bound at 0 skip all
     * culling and show whenever they are in time. Islands of type 01 that are tiny next to the
     * screen are hidden: a screen 3000 units across and an island 40 units across give 75, above
     * 60. Other objects show when in time and either their x range or their y range reaches into
     * the visible rectangle.
     */
    public boolean graphicalObject_to_be_displayed(MapDef mapdef, int iYear) {
        boolean btodisplay = false;

        int ixsize = mapmanager.screenXMax - mapmanager.screenXMin;
        int iysize = mapmanager.iscreen_ymax - mapmanager.iscreen_ymin;
        int iscreensize = ixsize;
        if (iscreensize < iysize) {
            iscreensize = iysize;
        }

        float fobjectx_max = mapdef.fxmax;
        float fobjectx_min = mapdef.fxmin;
        float fobjecty_max = mapdef.fymax;
        float fobjecty_min = mapdef.fymin;
        boolean bnochFehlereventuellText;
        if ((fobjectx_max == 0) || (fobjectx_min == 0) || (fobjecty_max == 0) ||
                (fobjecty_min == 0)) {
            bnochFehlereventuellText = true;
        } else {
            bnochFehlereventuellText = false;
        }

        float fObjectsizex = fobjectx_max - fobjectx_min;
        float fObjectsizey = fobjecty_max - fobjecty_min;
        float fObjectsize = fObjectsizex;

        if (fObjectsizey > fObjectsize) {
            fObjectsize = fObjectsizey;
        }
        float fAnteil = (iscreensize / fObjectsize);
        boolean binsel = mapdef.sType.equals("01");
        boolean bzuklein;
        if ((fAnteil > 60.0) && binsel) {
            bzuklein = true;
        } else {
            bzuklein = false;
        }

        if ((bzuklein) && (!bnochFehlereventuellText)) {
        } else {
            int iYearFrom = mapdef.getDateFrom().getYear();
            int iYearTo = mapdef.getDateTo().getYear();

            boolean bintime;

            // Type 0 is always in time; otherwise the year must be after the start year and at
            // most the end year.
            if ((iYearFrom < iYear && iYearTo >= iYear) || (mapdef.sType.equals("0"))) {
                bintime = true;
            } else {
                bintime = false;
            }

            if (bintime) {
                if (bnochFehlereventuellText) {
                    btodisplay = true;
                } else {

                    boolean bcheck1, bcheck2;

                    // Overlap along one axis: either end of the object lies inside the screen
                    // range, or the object spans the whole range.
                    if (((fobjectx_min > mapmanager.screenXMin) &&
                            (fobjectx_min < mapmanager.screenXMax)) ||
                            ((fobjectx_max > mapmanager.screenXMin) &&
                                    (fobjectx_max < mapmanager.screenXMax)) ||
                            ((fobjectx_min <= mapmanager.screenXMin) &&
                                    (fobjectx_max >= mapmanager.screenXMax))) {
                        bcheck1 = true;
                    } else {
                        bcheck1 = false;
                    }

                    if (((fobjecty_min > mapmanager.iscreen_ymin) &&
                            (fobjecty_min < mapmanager.iscreen_ymax)) ||
                            ((fobjecty_max > mapmanager.iscreen_ymin) &&
                                    (fobjecty_max < mapmanager.iscreen_ymax)) ||
                            ((fobjecty_min <= mapmanager.iscreen_ymin) &&
                                    (fobjecty_max >= mapmanager.iscreen_ymax))) {
                        bcheck2 = true;
                    } else {
                        bcheck2 = false;
                    }

                    if ((bcheck1) || (bcheck2)) {
                        btodisplay = true;
                    }

                }
            }
        }
        return btodisplay;
    }

    /**
     * Tests a theme against a date and the viewport. Day ids give a window with the start included
     * and the end excluded; years 0 and 0, or -1 and -1, mean always in time. A box of all -1
     * shows everywhere, otherwise the box must overlap the visible rectangle, and x bounds both 0
     * also count as visible.
     */
    public boolean to_be_displayed(Theme theme, HistoryDate actualDate) {

        boolean btodisplay = false;


        HistoryDate themeDateFrom = theme.getDateFrom();
        HistoryDate themeDateTo = theme.getDateTo();

        int iyearfrom = themeDateFrom.getYear();
        int iyearto = themeDateTo.getYear();
        int iDateinDaysfrom = theme.getDateFrom().getDayId();
        int iDateinDaysto = theme.getDateTo().getDayId();
        int iDateinDays = actualDate.getDayId();

        boolean bintime;
        if ((iyearfrom == 0) && (iyearto == 0)) {
            bintime = true;
        } else {
            if ((iDateinDaysfrom <= iDateinDays) && (iDateinDaysto > iDateinDays)) {
                bintime = true;
            } else {
                bintime = false;
            }
        }

        if ((iyearfrom == -1) && (iyearto == -1)) {
            bintime = true;
        }


        // a bounding box of -1 means the theme is shown everywhere
        boolean immeranzeigen = false;
        if ((theme.getIxmin() == -1) &&
                (theme.getIxmax() == -1) &&
                (theme.getIymin() == -1) &&
                (theme.getIymax() == -1)) {
            immeranzeigen = true;
        }

        if (bintime) {

            int ixsize = mapmanager.screenXMax - mapmanager.screenXMin;
            int iysize = mapmanager.iscreen_ymax - mapmanager.iscreen_ymin;
            int iscreensize = ixsize;

            float fobjectx_max = theme.getIxmax();
            float fobjectx_min = theme.getIxmin();
            float fobjecty_max = theme.getIymax();
            float fobjecty_min = theme.getIymin();

            float fObjectsizex = fobjectx_max - fobjectx_min;
            float fObjectsizey = fobjecty_max - fobjecty_min;
            float fObjectsize = fObjectsizex;

            if (immeranzeigen) {
                btodisplay = true;
            } else {

                // Bounds are cut to whole map units before the overlap test.
                boolean check = intersection2( (int) fobjectx_min,
                        (int) fobjecty_min, (int) fobjectx_max,
                        (int) fobjecty_max, mapmanager.screenXMin, mapmanager.iscreen_ymin,
                        mapmanager.screenXMax, mapmanager.iscreen_ymax);

                if (check) {
                    btodisplay = true;
                }

                if (fobjectx_min == 0 && fobjectx_max == 0) {
                    btodisplay = true;
                }

            }

        }

        return btodisplay;
    }

    /**
     * Same test as to_be_displayed; every theme check in this view goes through one of the two.
     */
    public boolean theme_to_be_displayed(Theme theme, HistoryDate historyDate) {


        return to_be_displayed(theme, historyDate);

    }


    /**
     * A site shows only when the year is strictly between its start and end years and its point
     * lies strictly inside the visible rectangle.
     */
    public boolean issitevisible(Csite csite, int iYear) {

        boolean btodisplay = false;

        int ixsize = mapmanager.screenXMax - mapmanager.screenXMin;
        int iysize = mapmanager.iscreen_ymax - mapmanager.iscreen_ymin;
        int iscreensize = ixsize;


        boolean bintime = false;

        if (csite.getiYearfrom() < iYear && csite.getiYearto() > iYear) {
            bintime = true;
        }
        if (bintime) {

            if ((csite.fx > mapmanager.screenXMin) &&
                    (csite.fx < mapmanager.screenXMax) &&
                    (csite.fy > mapmanager.iscreen_ymin) &&
                    (csite.fy < mapmanager.iscreen_ymax)) {
                btodisplay = true;
            }

        }

        return btodisplay;
    }


    /**
     * Tests a definition against a date and the viewport: the day id window includes its start and
     * excludes its end, tiny islands of type 01 are skipped, and the rest must overlap the visible
     * rectangle. Example: a screen 1200 units wide and an island 10 units wide give 120 > 60, so
     * it is skipped.
     */
    public boolean mapdefVisible(MapDef mapdef, HistoryDate date) {

        boolean btodisplay = false;


        boolean bintime;

        int iDateinDays = date.getDayId();
        int iDaysfrom = mapdef.getDateFrom().getDayId();
        int iDaysto = mapdef.getDateTo().getDayId();

        if ((iDaysfrom <= iDateinDays) && ((iDaysto > iDateinDays))) {
            bintime = true;
        } else {
            bintime = false;
        }


        if (bintime) {

            int ixsize = mapmanager.screenXMax - mapmanager.screenXMin;
            int iysize = mapmanager.iscreen_ymax - mapmanager.iscreen_ymin;
            int iscreensize = ixsize;

            if (iscreensize < iysize) {
                iscreensize = iysize;
            }

            float fobjectx_max = mapdef.fxmax;
            float fobjectx_min = mapdef.fxmin;
            float fobjecty_max = mapdef.fymax;
            float fobjecty_min = mapdef.fymin;

            float fObjectsizex = fobjectx_max - fobjectx_min;
            float fObjectsizey = fobjecty_max - fobjecty_min;
            float fObjectsize = fObjectsizex;

            if (fObjectsizey > fObjectsize) {
                fObjectsize = fObjectsizey;
            }
            float fAnteil = (iscreensize / fObjectsize);
            boolean binsel = mapdef.sType.equals("01");
            // islands that are tiny compared to the screen are skipped
            boolean bzuklein = ((fAnteil > 60.0) && binsel);

            if ((!bzuklein) && (!btodisplay)) {
                btodisplay = intersection2( (int) fobjectx_min,
                        (int) fobjecty_min, (int) fobjectx_max, (int) fobjecty_max,
                        mapmanager.screenXMin, mapmanager.iscreen_ymin,
                        mapmanager.screenXMax, mapmanager.iscreen_ymax);

            }

        }

        return btodisplay;
    }


    // true when the rectangles (ix1,iy1)-(ix2,iy2) and (ix3,iy3)-(ix4,iy4) overlap
    private static boolean intersection2(
            int ix1, int iy1, int ix2, int iy2,
            int ix3, int iy3, int ix4, int iy4) {
        // Overlap must be strictly positive on both axes: boxes that only share an edge, such as
        // 0..10 and 10..20 on x, do not count.
        float xmin = Math.max(ix1, ix3);
        float xmax = Math.min(ix2, ix4);
        if (xmax > xmin) {
            float ymin = Math.max(iy1, iy3);
            float ymax = Math.min(iy2, iy4);
            if (ymax > ymin) {
                return true;
            }
        }
        return false;
    }


    /**
     * Writes every correction held in MapManager to the database, one call per entry; the list
     * itself stays as it is.
     */
    public void saveCorrections() {
        for (int i = 0; i < mapmanager.alCorrections.size(); i++) {
            Correction ctemp = mapmanager.alCorrections.get(i);
            DatabaseFunctions.saveCorrection(ctemp.sType, ctemp.sObject, ctemp.sValue, ctemp.sValue2);
        }

    }

    /**
     * Turns pinch gestures into zoom levels and resets the event layout once a pinch ends.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        float fscaleStart = 0;
        float fscaleEnd = 0;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            iTouchMode = TouchMode.ZOOMING;

            // The factor accumulates over the gesture and is kept between 1 and 9: 2.0 times 1.1
            // gives 2.2, while 8.5 times 1.2 would give 10.2 and is cut to 9.
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(1.0f,
                    Math.min(mScaleFactor, 9.0f));
            newZoom(mScaleFactor);

            return true;
        }

        /**
         * Applies the final zoom, sizes the events for the new scale, forgets every event label
         * position so they are placed again, and lays out the site labels anew before redrawing.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            newZoom(mScaleFactor);


            eventsonmapmanager.setEventbehaviour(mapmanager.scalex, ActualDate.getYear(),
                    WorldMapHelper.fminimalTextSizeEventTextinCM,
                    WorldMapHelper.fminimalPictureSizeEventinCM,
                    WorldMapHelper.fminimalAbstandEventText2LocationinCM);
            clearAllEventLabelPositions();

            fscaleEnd = mapmanager.scalex;
            WorldMapHelper.setAllSiteLabels(new Paint(), mapmanager.isBshowhistoricalnames());


            refresh_screen();

            super.onScaleEnd(detector);
        }
    }


    /**
     * Dropping every label position and both on-screen lists makes each visible event count as new
     * in the next frame, so all of them go through the conflict check again.
     */
    public void clearAllEventLabelPositions() {
        for (int i = 0; i < HistoryData.getEvents().size(); i++) {
            HistoryData.getEvents().get(i).setLabelposition(null);
        }
        alEventIDstoShow.clear();
        alEventsActiveonScreen.clear();
    }


    /**
     * Loads an event picture from the image folder at reduced resolution. A null or empty name
     * falls back to the na placeholder, whose extension depends on sImageExtension. Names outside
     * kategorien and gruppen sit in a subfolder named after their first two letters in lower case,
     * so Rome.jpg is looked up as ro/Rome.jpg. Returns null when the file is missing, memory is
     * short in save mode or decoding fails.
     */
    public Bitmap getEventBitmap_experiment(
            String sImage, float fSize, boolean bsavemode) {

        String naimage = "na.jpa";
        if (AppProperties.getInstance().sImageExtension.equals("")) {
            naimage = "na.jpg";
        }
        if (sImage == null) {
            sImage = naimage;
        }

        if (sImage.equals("")) {
            sImage = naimage;
        }

        if (!sImage.contains("kategorien") && !sImage.contains("gruppen")) {
            sImage = (sImage.substring(0, 2)).toLowerCase() + '/' + sImage;
        }

        boolean bimageexists = false;
        Bitmap bm = null;
        try {
            File fImage = new File(AppProperties.getInstance().getsImagesPath() + sImage);

            if (fImage.exists()) {
                bimageexists = true;
            } else {
                // If the file is missing, the name is passed through sWegmitunerwuenschtenZeichen
                // and tried once more.
                sImage = hbfunctions.sWegmitunerwuenschtenZeichen(sImage);
                fImage = new File(AppProperties.getInstance().getsImagesPath() + sImage);
                if (fImage.exists()) {
                    bimageexists = true;
                }
            }

            if (bimageexists) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                // The first pass reads only width and height, so the subsampling can be chosen
                // before any pixels are decoded.
                o.inJustDecodeBounds = true;
                FileInputStream fisBounds = new FileInputStream(fImage);
                BitmapFactory.decodeStream(fisBounds, null, o);
                fisBounds.close();

                final int REQUIRED_SIZE = (int) fSize;

                // largest power of two subsampling that keeps the image at least the requested size
                int scale = 1;
                // Example: a 1000 x 800 image with requested size 200 gives 500 and 400, so scale
                // 2; then 250 and 200, so scale 4; then 125 is below 200 and the loop stops,
                // decoding 250 x 200.
                while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                    scale *= 2;
                }

                // In save mode the decode is skipped when a square of the requested size at two
                // bytes per pixel would not fit in memory; bm then stays null.
                if (bsavemode &&
                        !checkBitmapFitsInMemory((int) fSize, (int) fSize, 2)) {

                } else {
                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                    o2.inSampleSize = scale;
                    FileInputStream fisImage = new FileInputStream(fImage);
                    bm = BitmapFactory.decodeStream(fisImage, null, o2);
                    fisImage.close();

                    if (bm == null) {
                        bm = null;
                        if (AppProperties.getInstance().getsAppType().equals("TEST")) {
                        }
                    }
                }

            }
        } catch (Exception e) {
            if (AppProperties.getInstance().getsAppType().equals("TEST")) {
            }

        }

        return bm;
    }



    /**
     * Estimates whether a bitmap of the given size fits: width times height times bytes per pixel,
     * plus the native heap already in use, plus a reserve of 4 MiB or 10 percent of the maximum
     * heap, whichever is larger, must stay below the maximum. For 1000 x 1000 at 2 bytes and a 256
     * MiB maximum the request is 2 MB and the reserve about 25.6 MiB.
     */
    public static boolean checkBitmapFitsInMemory(long bmpwidth, long bmpheight, int bmpdensity) {
        double newbmpheight = bmpheight;
        double newbmpwidth = bmpwidth;

        long reqsize = (long) (newbmpwidth * newbmpheight * bmpdensity);

        long allocNativeHeap = Debug.getNativeHeapAllocatedSize();

        final double heapPaddingSize = 4 * 1024 * 1024;
        final long heapPadding = (long) Math.max(heapPaddingSize, Runtime.getRuntime()
                .maxMemory() * 0.10);
        return reqsize + allocNativeHeap + heapPadding < Runtime.getRuntime().maxMemory();
    }

    /**
     * Only asks Android to redraw; onDraw runs later on the UI thread.
     */
    public void refresh_screen() {
        invalidate();
    }

    /**
     * Registers the colour overrides as changecolor corrections; each value is handed unchanged to
     * setsFill of the paths in a matching cache block.
     */
    public void initColorCorrections() {

        Correction cHungary = new Correction("changecolor", "kingdomungarn", "ee7682ff");
        alColorCorrections.add(cHungary);

        Correction cLithuanians = new Correction("changecolor", "lithuanians", "839c4aff");
        alColorCorrections.add(cLithuanians);

        Correction cUSA = new Correction("changecolor", "usa", "00dcfaff");
        alColorCorrections.add(cUSA);

    }


    /**
     * Returns the value of the first override whose object name starts the identifier, or an empty
     * string when none does. An identifier beginning with usa gets the usa value.
     */
    public String doCorrectColors(String sThemeName) {

        String sReturn = "";
        boolean bweiter = true;
        for (int i = 0; ((i < alColorCorrections.size()) && bweiter) ; i++)
            {
            String sObjectName = alColorCorrections.get( i ).sObject;
            if ( sThemeName.startsWith(sObjectName))
                {
                sReturn = alColorCorrections.get(i).getsValue();
                bweiter = false;
                }
            }


        return sReturn;

    }


    /**
     * Clears the pressed state of the navigation and calendar buttons; the debug buttons exist
     * only in debug builds.
     */
    public void deactivateWorldMapButtons() {
        buttonMapnextevent.release();
        buttonMappreviousevent.release();
        if (appprop.isBdebugversion()) {
            buttonMapnextevent2.release();
            buttonMappreviousevent2.release();
        }
        buttonTimelineCalendar.release();

    }

    /**
     * Draws the given events on the map. Events that are neither active nor on the current date
     * are drawn during the loop, each with its picture when it has one and the cache returns it.
     * The event on the current date and the active event are drawn after the loop, the active one
     * last, so both lie above the rest.
     */
    public void displayEventsonMap(ArrayList<Integer> alEventsActiveonScreen, Canvas canvas) {

        LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();

        Bitmap bMapScaled = null;

        // Only one actual and one active event are kept. Since the loop runs backwards, the entry
        // with the lowest list position wins when several events fall on the current date.
        int iActiveEventIndex = -1;
        int iActualEventIndex = -1;



        float fPictureSizeinPixel;
        // The picture size is cut to whole pixels and given to the cache before each picture
        // lookup.
        fPictureSizeinPixel = (int) EventsOnMapManager.getfPictureSize();


        // the actual and the active event are drawn last so they lie on top
        for (int i = (alEventsActiveonScreen.size() - 1); i >= 0; i--) {
            int iEventPos = alEventsActiveonScreen.get(i);
            Event event = HistoryData.getEvents().get(iEventPos);

            boolean bconflict = false;

            if (!bconflict) {


                boolean bpicture = false;
                if (event.isbShowPictureonMap()) {
                    bpicture = true;
                } else {
                    bpicture = false;
                }

                boolean bisactive = false;



                int iYearEvent = 0, iMonthEvent = 0, iDayEvent = 0;
                boolean bisactual = false;
                iYearEvent = event.getYear();
                // A month or day of 0 counts as 1, so an event dated only by year matches 1
                // January of that year.
                if (iYearEvent == ActualDate.getYear()) {
                    iMonthEvent = event.getMonth();
                    if (iMonthEvent == 0) {
                        iMonthEvent = 1;
                    }
                    if (iMonthEvent == ActualDate.getMonth()) {
                        iDayEvent = event.getDay();
                        if (iDayEvent == 0) {
                            iDayEvent = 1;
                        }
                        if (iDayEvent == ActualDate.getDay()) {
                            bisactual = true;
                        }
                    }
                }

                if (iEventPos == iActiveEvent) {
                    iActiveEventIndex = iActiveEvent;
                }


                else if (bisactual) {
                    iActualEventIndex = iEventPos;
                } else {

                    if (bpicture) {

                        lrucachemanager.setfPictureSizeinPixel(fPictureSizeinPixel);

                        bMapScaled = (Bitmap) lrucachemanager.getBitmap(
                                AppProperties.getInstance().sImagesPath, event.getsImage());

                        if (bMapScaled != null) {
                            this.eventsonmapmanager.draw_Event(
                                    canvas,
                                    HistoryData.getEvents().get(iEventPos),
                                    painteventrect, painteventtext, false,
                                    bMapScaled, mapmanager.scalex, bisactive, bisactual, bShowEventText,
                                    mapmanager.screenXMin, mapmanager.screenXMax, mapmanager.iscreen_ymin,
                                    mapmanager.iscreen_ymax);

                        } else {
                            this.eventsonmapmanager.draw_Event(
                                    canvas,
                                    HistoryData.getEvents().get(iEventPos),
                                    painteventrect, painteventtext, false,
                                    null, mapmanager.scalex, bisactive, bisactual, bShowEventText,
                                    mapmanager.screenXMin, mapmanager.screenXMax, mapmanager.iscreen_ymin,
                                    mapmanager.iscreen_ymax);
                        }


                    } else {
                        this.eventsonmapmanager.draw_Event(
                                canvas,
                                HistoryData.getEvents().get(iEventPos),
                                painteventrect, painteventtext, false, null,
                                mapmanager.scalex, bisactive, bisactual,
                                bShowEventText, mapmanager.screenXMin, mapmanager.screenXMax,
                                mapmanager.iscreen_ymin, mapmanager.iscreen_ymax);
                    }
                }

            }
        }

        if (iActualEventIndex != -1) {
            Event event = HistoryData.getEvents().get(iActualEventIndex);
            if (event.isbShowPictureonMap()) {
                bMapScaled = lrucachemanager.getBitmap(
                        AppProperties.getInstance().sImagesPath, event
                                .getsImage());
                this.eventsonmapmanager.draw_Event(
                        canvas,
                        event,
                        painteventrect, painteventtext, false, bMapScaled,
                        mapmanager.scalex, false, true, bShowEventText,
                        mapmanager.screenXMin, mapmanager.screenXMax,
                        mapmanager.iscreen_ymin,
                        mapmanager.iscreen_ymax);
            } else {
                this.eventsonmapmanager.draw_Event(
                        canvas,
                        event,
                        painteventrect, painteventtext, false, null,
                        mapmanager.scalex, false, true, bShowEventText,
                        mapmanager.screenXMin, mapmanager.screenXMax,
                        mapmanager.iscreen_ymin,
                        mapmanager.iscreen_ymax);
            }
        }

        // The active event is drawn with its picture, if the cache returns one, and with the
        // active flag set.
        if (iActiveEventIndex != -1) {
            Event e = HistoryData.getEvents().get(iActiveEvent);
            bMapScaled = lrucachemanager.getBitmap(AppProperties.getInstance().sImagesPath,
                    e.getsImage());
            this.eventsonmapmanager.draw_Event(
                    canvas,
                    e, painteventrect,
                    painteventtext, false, bMapScaled, mapmanager.scalex, true,
                    false, bShowEventText, mapmanager.screenXMin,
                    mapmanager.screenXMax,
                    mapmanager.iscreen_ymin, mapmanager.iscreen_ymax);
        }

    }



    /**
     * Returns an event picture scaled for the map, cached under the bitmap prefix plus the
     * original name. On a miss it loads a variant of the name: .jpg becomes .png (or .jpa becomes
     * .pna) and dashes become underscores, so battle-x.jpg is loaded as battle_x.png. A picture
     * smaller than the target is scaled up to a square of that size; a larger one is kept as
     * decoded.
     */
    public Bitmap getBitmapforMapEventsandCache(Event e,
                                                float PictureSizeinPixel, Bitmap bmtemp, Bitmap bMapScaled) {

        LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();

        String sImage = "";
        if (AppProperties.getInstance().sImageExtension.equals("jpa")) {
            sImage = e.getsImage().replace(".jpa", ".pna");
        } else
            sImage = e.getsImage().replace(".jpg", ".png");

        sImage = sImage.replace("-", "_");

        bMapScaled = (Bitmap) lrucachemanager.lrucache.get(sBitmapCacheIdentifier + e.getsImage());
        if (bMapScaled == null) {
            bmtemp = getEventBitmap_experiment(sImage, PictureSizeinPixel, false);

            if (bmtemp != null) {
                int irealBitmapSize = bmtemp.getHeight();
                if (irealBitmapSize < PictureSizeinPixel) {

                    bMapScaled = Bitmap.createScaledBitmap(bmtemp, (int) (PictureSizeinPixel),
                            (int) (PictureSizeinPixel), true);
                } else {
                    bMapScaled = bmtemp;
                }
                // The cache charge is the pixel count of the loaded picture, not of the scaled
                // one.
                long ObjectSize = bmtemp.getHeight() * bmtemp.getWidth();
                if (bMapScaled != null) {
                    lrucachemanager.put(sBitmapCacheIdentifier + e.getsImage(), bMapScaled, ObjectSize, "bitmap");
                }
            }

        } else {
            Log.v("DEBUG IMAGESIZE", "HOLE VOM CACHE");

        }

        return bMapScaled;
    }



    /**
     * Pushes apart labels that are too close. For each pair of labels not placed on a path and
     * closer than 2.5 times the scaled text size, the upper one gets -k and the lower one +k,
     * where k is half the growth of the scaled size over the first label's base size. Base size 10
     * scaled to 16 gives k = 3; labels 30 apart are below 40, so they get -3 and +3. A later pair
     * overwrites earlier values for the same label.
     */
    public void correctX_forTexts(ArrayList<Ctext> alTextstoShowperTheme, ArrayList<Float> alCorrectionsText_X) {

        for (int i = 0; i < alTextstoShowperTheme.size(); i++) {
            for (int o = 0; o < alTextstoShowperTheme.size(); o++) {
                if (o != i) {

                    Ctext ctext1 = (Ctext) alTextstoShowperTheme.get(i);
                    Ctext ctext2 = (Ctext) alTextstoShowperTheme.get(o);

                    boolean bTextOnPath;

                    if (ctext1.getPath() != null && ctext2.getPath() != null) {
                        bTextOnPath = true;
                    } else {
                        bTextOnPath = false;
                    }

                    if (!bTextOnPath) {

                        float fX1 = alTextstoShowperTheme.get(i).xcenter;
                        float fY1 = alTextstoShowperTheme.get(i).ycenter;
                        float fX2 = alTextstoShowperTheme.get(o).xcenter;
                        float fY2 = alTextstoShowperTheme.get(o).ycenter;


                        double dAbstandTexte = Math.sqrt(((fX1 - fX2) * (fX1 - fX2)) + ((fY1 - fY2) * (fY1 - fY2)));

                        // All pairs use the text size of the first label in the list, not their
                        // own.
                        float fcalculatedTextSize = ChronicaMap.calculateCountryTextSizeScaled(
                                mapmanager.scalex, alTextstoShowperTheme.get(0).getfTextsize(),
                                WorldMapHelper.fMinimalTextSizeCountrylabelsinCM);



                        float fAbstandFactor = 2.5f;

                        // texts too close to each other are pushed apart
                        if ((dAbstandTexte < (fcalculatedTextSize * fAbstandFactor))) {

                            if (true) {

                                float fKorrektur = ((fcalculatedTextSize - alTextstoShowperTheme.get(0).getfTextsize()) / 2);

                                if (fY1 < fY2) {

                                    alCorrectionsText_X.set(i, (-fKorrektur));
                                    alCorrectionsText_X.set(o, fKorrektur);
                                } else {
                                    alCorrectionsText_X.set(i, (fKorrektur));
                                    alCorrectionsText_X.set(o, (-fKorrektur));
                                }

                            }

                        }
                    }
                }

            }
        }
    }


    /**
     * Tests the touch against each shown event's label box, strictly inside its centre plus or
     * minus half width and height. For the first event in the list the box is moved to the screen
     * margin point when the event itself lies outside the visible rectangle. A first touch makes
     * an event active, and a second touch on the active one opens it.
     */
    public boolean check_event_clicked( int iPointonMapX, int iPointonMapY ) {

        boolean beventclicked = false;

        for (int i = 0; i < alEventsActiveonScreen.size(); i++) {
            int iEventCounter = alEventsActiveonScreen.get(i);

            Event etemp = HistoryData.getEvents().get(iEventCounter);
            boolean bactualeventoutofscreen = false;

            if ((i == 0)) {
                boolean bret = eventsonmapmanager.eventAnzeigen(
                        etemp, mapmanager.screenXMin,
                        mapmanager.screenXMax, mapmanager.iscreen_ymin,
                        mapmanager.iscreen_ymax);
                if (!bret) {
                    bactualeventoutofscreen = true;
                }
            }

            LabelPosition labelposition = (LabelPosition) etemp
                    .getLabelposition();
            if (labelposition != null) {
                float fKastenMitteX = labelposition.getfXKastenMitte();
                float fKastenMitteY = labelposition.getfYKastenMitte();

                if (bactualeventoutofscreen) {

                    MyPoint mp = eventsonmapmanager.getPointatMargin(etemp,
                            mapmanager.screenXMin,
                            mapmanager.screenXMax,
                            mapmanager.iscreen_ymin,
                            mapmanager.iscreen_ymax);
                    if (mp != null) {
                        fKastenMitteX = (int) mp.dX;
                        fKastenMitteY = (int) mp.dY;
                    }
                }

                float fLabelX1 = (fKastenMitteX - (labelposition.getfKastenWidth() / 2));
                float fLabelY1 = (fKastenMitteY - (labelposition.getfKastenHeight() / 2));
                float fLabelX2 = (fKastenMitteX + (labelposition.getfKastenWidth() / 2));
                float fLabelY2 = (float) (fKastenMitteY + (labelposition.getfKastenHeight() / 2));


                if (iPointonMapX > fLabelX1 &&
                        iPointonMapX < fLabelX2 &&
                        iPointonMapY > fLabelY1 &&
                        iPointonMapY < fLabelY2) {

                    // a second touch on the active event opens it
                    if (iActiveEvent == iEventCounter) {
                        iActiveEvent = iEventCounter;
                        List<Object> objects = new ArrayList<>();
                        objects.add(etemp);
                        ((InteractActivity) context).interact("Eventdoubleclicked_inWorldMap", objects);

                        beventclicked = true;

                        refresh_screen();
                    } else {
                        iActiveEvent = iEventCounter;
                        beventclicked = true;
                        if (bactualeventoutofscreen) {
                            // An active event that was touched at the margin brings the map to its
                            // location.
                            mapmanager.centerTo((int) etemp.getiEventPosX(), (int) etemp.getiEventPosY());
                        }


                        refresh_screen();
                    }

                }
            }

        }
        return beventclicked;
    }

    /**
     * Hit tests the touch against every visible, cached country shape of every visible theme by
     * intersecting regions. If several shapes are hit, the one with the smallest bounding box
     * wins. A second touch on the same theme opens it through the activity, a different theme
     * replaces the selection, and the chosen definition is added to the selection.
     */
    public boolean check_country_clicked ( int iPointonMapX, int iPointonMapY, MapDef mapdeflastselected ) {

        Log.v("ontocuh Problem", "untersuche Fl\u00ef\u00bf\u00bdche ");
        boolean bcoutryclicked = false;
        List<MapDef> countriesclicked = new ArrayList<MapDef>();
        LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
        for (int i = 0; i < mapmanager.alThemes.size(); i++) {
            Theme theme = mapmanager.alThemes.get(i);
            boolean themetodisplay = theme_to_be_displayed(theme, ActualDate.value());
            Object ObjectsforTheme = lrucachemanager.lrucache.get(sThemeCacheIdentifier
                    + theme.getThemeName());

            ThemeObjects themeobjects = null;
            if (ObjectsforTheme == null) {
            } else {
                themeobjects = (ThemeObjects) ObjectsforTheme;
                if (themeobjects.isempty()) {
                }
            }

            if (themetodisplay) {
                if (themeobjects != null) {
                    for (int o = 0; o < themeobjects.alMapDefs.size(); o++) {
                        MapDef mapdef = themeobjects.alMapDefs.get(o);

                        boolean bdisplay = mapdefVisible(mapdef, ActualDate.value());

                        if (bdisplay) {

                            Cpath<Path> cpath = (Cpath<Path>) lrucachemanager.lrucache
                                    .get(mapdef.sID);
                            if (cpath != null) {
                                Path p = cpath.getPath().androidpath;

                                // hit test: intersect the shape with a small circle around the touch point
                                Region r1 = new Region();
                                Region r2 = new Region();
                                // Shapes are clipped to 0..10000 before the test, so parts outside
                                // that range cannot be hit.
                                r1.setPath(p, new Region(0, 0, 10000, 10000));
                                Path ppoint = new Path();
                                // The touch becomes a circle of radius 1 in map units; Region.op
                                // returns true when the intersection is not empty.
                                ppoint.addCircle(iPointonMapX, iPointonMapY, 1, Path.Direction.CW);
                                r2.setPath(ppoint, new Region(0, 0, 10000, 10000));

                                if (r1.op(r2, Region.Op.INTERSECT))
                                    {
                                    System.out.println("Intersects");
                                    countriesclicked.add(mapdef);
                                    }

                            }
                        }

                    }
                }

            }
        }

        // with several hits the smallest bounding box wins
        MapDef mapdef = null;
        if (countriesclicked.size() == 1) {
            mapdef = countriesclicked.get(0);
        } else {
            if (countriesclicked.size() > 1) {
                float flaechengroesse = -1;
                for (MapDef flaeche : countriesclicked) {
                    // Boxes of 100 x 50 = 5000 and 20 x 20 = 400 give the second one.
                    float aktuelleflaeche = (flaeche.fxmax - flaeche.fxmin) * (flaeche.fymax - flaeche.fymin);
                    if ((aktuelleflaeche < flaechengroesse) || (flaechengroesse == -1)) {
                        flaechengroesse = aktuelleflaeche;
                        mapdef = flaeche;
                    }
                }
            }
        }

        if (mapdef != null) {

            if (mapdeflastselected != null) {
                if (mapdef.sTheme.equals(mapdeflastselected.sTheme)) {
                    List<Object> objects = new ArrayList<>();
                    objects.add( mapdeflastselected.sTheme );
                    ((InteractActivity) context).interact("Countrydoubleclicked_inWorldMap", objects);
                } else {
                    alSelectedObjects.clear();
                }
            }

            alSelectedObjects.add(mapdef);
            bcoutryclicked = true;
            sDebugText = "Size of " + mapdef.sID + " xmin:" + mapdef.fxmin + " xmax:" + mapdef.fxmax
                    + " ymin:" + mapdef.fymin + " ymax:" + mapdef.fymax;

        }

        // The view is redrawn whether or not a country was hit.
        refresh_screen();
        return bcoutryclicked;
    }

    /**
     * Keeps the themes that to_be_displayed accepts for the current date and viewport, in their
     * original order.
     */
    public ArrayList <Theme> themesToDisplay( ArrayList <Theme> allthemes )
        {
        ArrayList <Theme> themesToDisplay = new ArrayList<>();

        for (Theme theme : allthemes) {
            boolean themetodisplay = to_be_displayed(theme, ActualDate.value());
            if (themetodisplay) {
                themesToDisplay.add( theme );
            }
        }

        return  themesToDisplay;
        }

    // adds themes missing from the cache to themesToLoad and returns the cached ones
    public List <Theme> themesToLoad(List<Theme> visibleThemes, List<Theme> themesToLoad)
        {
        // Queued themes are appended without a duplicate check; loadThemeObjects clears the whole
        // list when it runs.
        LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
        ArrayList<Theme> alreadyLoadedThemes = new ArrayList<>();


        for (Theme theme : visibleThemes) {
            Object ObjectsforTheme = lrucachemanager.lrucache.get(sThemeCacheIdentifier
                    + theme.getThemeName());

            if (ObjectsforTheme == null) {
                themesToLoad.add(theme);
            } else
                alreadyLoadedThemes.add( theme );
        }

        return  alreadyLoadedThemes;
        }



    /**
     * Compares theme names exactly, with case; returns true if any queued cache block carries the
     * name.
     */
    public boolean isThemeinThemeCacheList( String sTheme, ArrayList<ThemeCacheIndex> alThemeCacheList )
        {
        boolean breturn = false;

        for (int i = 0; i < alThemeCacheList.size(); i++) {
            String sThemeTemp = alThemeCacheList.get(i).getThemeName();
            if (sThemeTemp.equals(sTheme)) {
                breturn = true;
            }
        }

        return breturn;
        }

        /**
         * Drawing pipeline for one layer: keep the visible themes, queue the uncached ones, and
         * for each cached theme whose name has no cache block waiting, draw its shapes, collect
         * its visible labels, or both. All collected labels are then drawn in one batch so they
         * can be spaced against each other.
         */
        public void draw_themes_and_cache(Canvas canvas, ArrayList<Theme> allthemes,
                                          ArrayList<Theme> themesToLoad,
                                          ArrayList<ThemeCacheIndex> themeCacheList,
                                          Paint paint, Paint painttexts, String shapetype,
                                          boolean bShapes, boolean bTexts) {


            LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();

            List <Theme> visibleThemes = themesToDisplay( allthemes );
            List <Theme> laodThemes = themesToLoad( visibleThemes, themesToLoad );
            ArrayList <MapDef> mapDefTexts = new ArrayList<MapDef>();

            for (Theme theme : laodThemes) {

                String sTheme = theme.getThemeName();

                boolean cacheLoadMarked = false;
                boolean themetodisplay = true ;

                // A theme with a cache block already waiting is skipped for this frame.
                boolean bisthemeinloadingfromcache = isThemeinThemeCacheList(sTheme, themeCacheList);

                if (themetodisplay && !bisthemeinloadingfromcache) {

                    Object ObjectsforTheme = lrucachemanager.lrucache.get(sThemeCacheIdentifier
                            + theme.getThemeName());
                    ThemeObjects themeobjects = null;
                    boolean themeobjectempy = false;
                    if (ObjectsforTheme == null) {
                        themeobjectempy = true;
                    } else {
                        themeobjects = (ThemeObjects) ObjectsforTheme;

                        if (themeobjects.isempty()) {
                            themeobjectempy = true;
                        }
                    }

                    if (!themeobjectempy) {
                        if (bShapes)
                            {
                            drawThemeShapes(themeobjects, lrucachemanager, shapetype, sTheme, canvas, paint, cacheLoadMarked, themeCacheList);
                            }
                        if (bTexts)
                            {
                            for ( MapDef mapdeftext : themeobjects.alMapTexts)
                                {
                                // Labels of a theme too small for the visible area are dropped;
                                // the test is the same for every label of the theme.
                                boolean textsizeok = textSizeOk(theme);

                                if ( textsizeok && mapdefVisible(mapdeftext, ActualDate.value()))
                                    {
                                    mapDefTexts.add( mapdeftext );
                                    }
                                }
                            }
                    }

                }
            }



            if (bTexts) {
                if (mapDefTexts.size() > 0)
                    {
                    drawAllThemeTexts(mapDefTexts, lrucachemanager, shapetype, themeCacheList, canvas, painttexts);
                    }
            }
        }


    /**
     * Looks up each label's text object in the cache and queues the cache block for any that is
     * missing. In the Geo pass river labels are left out. A single label is drawn unshifted;
     * several first go through correctX_forTexts. Every drawn label name goes into the legend when
     * it is on.
     */
    public void drawAllThemeTexts(List <MapDef> mapDefTexts, LRUCacheManager lrucachemanager, String shapetype,
                                  ArrayList<ThemeCacheIndex> themeCacheList, Canvas canvas, Paint ptexts)
        {
        ArrayList<Ctext> alTextstoShowperTheme = new ArrayList<>();


        for (MapDef mapdeftext : mapDefTexts) {
            String sTheme = mapdeftext.getsTheme();
            Object ocached = lrucachemanager.lrucache.get(mapdeftext.sID);
            if (ocached != null) {
                Ctext ctext = (Ctext) ocached;
                if (shapetype.equals("Geo"))
                    {
                    if (!sTheme.contains("river")) {
                        alTextstoShowperTheme.add(ctext);
                    }
                } else {
                    alTextstoShowperTheme.add(ctext);
                }

            } else {
                add2themecachelist(sTheme, themeCacheList, mapdeftext);
            }
        }

        int textcount = alTextstoShowperTheme.size();
        if (textcount == 1) {
            Ctext ctext = alTextstoShowperTheme.get(0);

            if (shapetype.equals("Geo"))
                {
                ChronicaMap.draw_text(canvas, ctext, ptexts, ActualDate.getYear(),
                        AppProperties.getInstance().isbEditTexts(),
                        mapmanager.scalex, 0, WorldMapHelper.fMinimalTextSizeCountrylabelsinCM,
                        false);
                }
                else {
                ChronicaMap.draw_text(canvas, ctext, ptexts, ActualDate.getYear(),
                        AppProperties.getInstance().isbEditTexts(),
                        mapmanager.scalex, 0, WorldMapHelper.fMinimalTextSizeCountrylabelsinCM,
                        false);
                }
        } else {

            // The shift list is reset to one zero per label so its indexes match the label list.
            alCorrectionsText_X.clear();
            for (int ix = 0; ix < textcount; ix++) {
                alCorrectionsText_X.add(0f);
            }

            correctX_forTexts(alTextstoShowperTheme, alCorrectionsText_X);

            for (int iTexts = 0; iTexts < alTextstoShowperTheme.size(); iTexts++) {
                Ctext ctext = alTextstoShowperTheme.get(iTexts);
                if (shapetype.equals("Geo"))
                    {
                    ChronicaMap.draw_text(canvas, ctext, ptexts, ActualDate.getYear(),
                            AppProperties.getInstance().isbEditTexts(), mapmanager.scalex,
                            alCorrectionsText_X.get(iTexts), WorldMapHelper.fMinimalTextSizeCountrylabelsinCM, false
                    );
                    }
                    else {
                    ChronicaMap.draw_text(canvas, ctext, ptexts, ActualDate.getYear(),
                            AppProperties.getInstance().isbEditTexts(), mapmanager.scalex,
                            alCorrectionsText_X.get(iTexts), WorldMapHelper.fMinimalTextSizeCountrylabelsinCM,
                            false);
                }
            }
        }


        if (mapmanager.isBlegend()) {
            for (int i = 0; i < alTextstoShowperTheme.size(); i++)
                maplegend.addLabel(alTextstoShowperTheme.get(i).sText, 255);
        }
    }



    // a theme's texts are shown only while the theme is not too small for the visible area
    public boolean textSizeOk( Theme theme )
        {
        // A theme must be at least one fifteenth of the visible width or height: a theme 200 wide
        // on a view 2500 wide gives 3000 > 2500 and passes, one 150 wide gives 2250 and then
        // depends on its height.
        float fMindestgroessenverhaeltnis = 15.0f;
        int width = theme.getIxmax() - theme.getIxmin();
        int height = theme.getIymax() - theme.getIymin();

        boolean sizeok = false;
        if ((width * fMindestgroessenverhaeltnis) > (mapmanager.screenXMax - mapmanager.screenXMin)) {
            sizeok = true;

        }
        if ((height * fMindestgroessenverhaeltnis) > (mapmanager.iscreen_ymax - mapmanager.iscreen_ymin)) {
            sizeok = true;
        }

        return sizeok;
        }


    /**
     * Draws the theme's visible definitions in list order and stops at the first one whose path is
     * missing from the cache, queueing its block once. Geo themes draw only rivers, closed ones in
     * sea colour and open ones as river lines. Overcountries draws closed shapes without fill and
     * open lines. Other themes draw closed filled shapes, except grossemauer and limes, which are
     * drawn as walls. Shapes of the first selected theme are drawn highlighted.
     */
    public void drawThemeShapes(ThemeObjects themeobjects, LRUCacheManager lrucachemanager, String shapetype,
                                String sTheme, Canvas canvas, Paint paint, boolean cacheLoadMarked, ArrayList<ThemeCacheIndex> themeCacheList)
        {
        boolean bweiteranzeigen = true;


        for (int o = 0; ((o < themeobjects.alMapDefs.size() && bweiteranzeigen)); o++) {
            MapDef mapdef = themeobjects.alMapDefs.get(o);

            boolean bdisplay = mapdefVisible(mapdef, ActualDate.value());

            if (bdisplay) {
                Object ocached = lrucachemanager.lrucache.get(mapdef.sID);
                if (ocached != null) {
                    Cpath cpath = (Cpath) ocached;
                    boolean bisselected = false;

                    if (alSelectedObjects != null) {
                        if (alSelectedObjects.size() > 0) {


                            String sThemeMapDef = mapdef.sTheme;
                            String sThemeSelected = alSelectedObjects.get(0).sTheme;
                            if (sThemeMapDef.equals(sThemeSelected)) {
                                bisselected = true;
                            }
                        }
                    }

                    if (shapetype.equals("Geo"))
                        {
                        if (sTheme.contains("river"))
                            {
                            if ( cpath.isBclosed() )
                                {
                                ChronicaMap.draw_river(canvas, cpath, paintsea);
                                }
                                else {
                                ChronicaMap.draw_river(canvas, cpath, paintriver);
                                }
                            }
                        }
                        else if (shapetype.equals("Overcountries")) {
                        if (cpath.getsFill().equals("none") && cpath.isBclosed()) {
                            ChronicaMap.draw_path(canvas, cpath, paint, mapdef,
                                    ActualDate.getYear(), mapmanager.scalex, bisselected,
                                    AppProperties.getInstance().isBdebugversion()
                            );
                        } else {
                            if (!cpath.isBclosed())
                                ChronicaMap.draw_line(canvas, cpath, paint, mapmanager.scalex);
                        }
                    }
                        else {
                        if (!(sTheme.equals("grossemauer") || sTheme.equals("limes"))) {
                            if (cpath.isBclosed()) {
                                if (!cpath.getsFill().equals("none"))
                                    {
                                    ChronicaMap.draw_path(canvas, cpath, paint, mapdef,
                                            ActualDate.getYear(), mapmanager.scalex, bisselected,
                                            AppProperties.getInstance().isBdebugversion());
                                    }
                            }
                        } else {
                            ChronicaMap.draw_wall(canvas, cpath, paintwalls);
                        }


                    }

                } else {

                    // a shape is missing from the cache: stop drawing this theme and queue its cache
                    bweiteranzeigen = false;

                    // cacheLoadMarked is a parameter copy, so the mark only prevents more queueing
                    // within this one call.
                    if (!cacheLoadMarked) {
                        cacheLoadMarked = add2themecachelist(sTheme, themeCacheList, mapdef);
                    }

                }
            }
        }

        }

    /**
     * Queues every cache block whose theme name matches without regard to case, whose box overlaps
     * the visible rectangle and whose years include the current year, or are 0 and 0. A block
     * already queued is not added again. Returns true when at least one block was added.
     */
    public boolean add2themecachelist(String sTheme, ArrayList<ThemeCacheIndex> alThemeCacheList, MapDef mapdef) {
        boolean bchacheloadmarked = false;

        for (int ithemecacheindex = 0; ithemecacheindex < mapmanager.alThemeCacheIndex
                .size(); ithemecacheindex++) {
            ThemeCacheIndex tci = mapmanager.alThemeCacheIndex.get(ithemecacheindex);

            String sThemeCacheName = tci.getThemeName().toLowerCase();
            String sThemeNameLowercase = sTheme.toLowerCase();

            if (sThemeCacheName.equals(sThemeNameLowercase)) {

                boolean binscreen = intersection2(tci.getIxmin(), tci.getIymin(),
                        tci.getIxmax(), tci.getIymax(), mapmanager.screenXMin,
                        mapmanager.iscreen_ymin, mapmanager.screenXMax,
                        mapmanager.iscreen_ymax);

                if (binscreen) {


                    // The load task removes from this list on its own thread; both hold this lock.
                    synchronized (mapmanager) {
                        if (!alThemeCacheList.contains(tci)) {
                            if ((tci.getYearFrom() <= ActualDate.getYear())
                                    && (tci.getYearTo() >= ActualDate.getYear())) {
                                alThemeCacheList.add(tci);
                                bchacheloadmarked = true;
                            } else
                            {
                                if ((tci.getYearFrom() == 0) && (tci.getYearTo() == 0)) {
                                    alThemeCacheList.add(tci);
                                    bchacheloadmarked = true;
                                }

                            }
                        }
                    }
                } else {
                }
            }
        }
        return bchacheloadmarked;
    }


    // interpolates the year range shown by the year bar within the era of the given year
    public int berechne_year_range(int iYear) {
        // The first era's values also serve years from 2100 on, since no branch below changes them
        // there.
        int iYearfrom = -10000;
        int iYearto = -2000;
        int irangefrom = 2000;
        int irangetoo = 1200;

        if (iYear < -2000) {
            iYearfrom = -10000;
            iYearto = -2000;
            irangefrom = 2000;
            irangetoo = 1200;
        } else if (iYear < 0) {
            iYearfrom = -2000;
            iYearto = 0;
            irangefrom = 1200;
            irangetoo = 800;
        } else if (iYear < 1000) {
            iYearfrom = 0;
            iYearto = 1000;
            irangefrom = 800;
            irangetoo = 500;
        } else if (iYear < 1800) {
            iYearfrom = 1000;
            iYearto = 1800;
            irangefrom = 500;
            irangetoo = 300;
        } else if (iYear < 2100) {
            iYearfrom = 1800;
            iYearto = 2100;
            irangefrom = 300;
            irangetoo = 50;
        }

        // Linear interpolation inside the era, with integer division: year 1500 lies in 1000..1800
        // with spans 500 to 300, so 500 * -200 / 800 + 500 = 375.
        return (iYear - iYearfrom) * (irangetoo - irangefrom) / (iYearto - iYearfrom) + irangefrom;

    }


    /**
     * Moves date and map to an event: the date becomes the event date, its latitude and longitude
     * become the target, and the view centres on the stored event position, or on one computed
     * from its coordinates when the stored one is 0. Finally the event pointer is placed from the
     * new date.
     */
    public void setMapforEvent(Event event) {
        String sYear = String.valueOf(event.getYear());

        ActualDate.setDate(event.getEventDate());

        this.mapmanager.setfLat(event.getFlat());
        this.mapmanager.setfLong(event.getFlong());

        Log.v("DEBUG SUCHE", event.getsEventTitle());

        MapManager mapmanager = MapManager.getInstance();

        mapmanager.setFtargetlocation_lat(mapmanager.getfLat());
        mapmanager.setFtargetlocation_long(mapmanager.getfLong());

        float fEventX = event.getiEventPosX();
        float fEventY = event.getiEventPosY();

        // A position of 0 on either axis counts as not yet computed.
        if (fEventX != 0 && fEventY != 0) {
            mapmanager.centerTo( (int) fEventX, (int) fEventY);
        } else {
            if (CalculateCoords4Event(event)) {
                fEventX = event.getiEventPosX();
                fEventY = event.getiEventPosY();
                if (fEventX != 0 && fEventY != 0) {
                    mapmanager.centerTo( (int) fEventX, (int) fEventY);
                }
            }
        }

        mapmanager.setEventpointer();

    }

    /**
     * 99999 on either value means no location, and then MapManager keeps its previous values.
     */
    private void setLatLong(Event event) {
        float loc_lat = event.getFlat();
        float Loc_long = event.getFlong();

        if (loc_lat != 99999.0f) {
            if (Loc_long != 99999.0f) {
                mapmanager.setfLat(loc_lat);
                mapmanager.setfLong(Loc_long);
            }
        }

    }

    /**
     * Coordinates are valid only when neither is 0 and neither is 99999.
     */
    public boolean validCoords(Event e) {
        if (e.getFlat() != 0 && e.getFlong() != 0
                && e.getFlat() != 99999.0f && e.getFlong() != 99999.0f) {
            return true;
        } else
            return false;

    }


    /**
     * Like the other setMapforEvent, but with invalid coordinates only the date changes, and the
     * event pointer is set straight to iPosition instead of being searched from the date.
     */
    public void setMapforEvent(Event event, int iPosition) {
        String sYear = String.valueOf(event.getYear());

        ActualDate.setDate(event.getEventDate());

        if (validCoords(event)) {
            setLatLong(event);

            MapManager mapmanager = MapManager.getInstance();

            mapmanager.setFtargetlocation_lat(mapmanager.getfLat());
            mapmanager.setFtargetlocation_long(mapmanager.getfLong());

            float fEventX = event.getiEventPosX();
            float fEventY = event.getiEventPosY();

            if (fEventX != 0 && fEventY != 0 && fEventX != 99999.0f && fEventY != 99999.0f) {
                mapmanager.centerTo((int) fEventX, (int) fEventY);
            } else {
                if (CalculateCoords4Event(event)) {
                    fEventX = event.getiEventPosX();
                    fEventY = event.getiEventPosY();
                    if (fEventX != 0 && fEventY != 0) {
                        mapmanager.centerTo((int) fEventX, (int) fEventY);
                    }
                }
            }

            mapmanager.setiActualEventpointer(iPosition);
        }

    }

    /**
     * Computes the map position of an event from its longitude and latitude through
     * ChronicaMap.getcoords and stores it on the event. A longitude or latitude of 0 counts as no
     * location and returns false without changing the event.
     */
    public boolean CalculateCoords4Event(Event e) {
        boolean breturn = false;

        float fEventLocationlon = e.getFlong();
        float fEventLocationLat = e.getFlat();

        if (fEventLocationlon != 0 && fEventLocationLat != 0) {

            final PointF pointpixel = ChronicaMap.getcoords(fEventLocationlon, fEventLocationLat);

            final float fEventposX = pointpixel.x;
            final float fEventposY = pointpixel.y;
            e.setiEventPosX(fEventposX);
            e.setiEventPosY(fEventposY);
            breturn = true;
        }
        return breturn;
    }

    /**
     * A touch on the year bar sets the year from the bar's day marker divided by 365, keeping
     * month and day; a marker of 730000 gives year 2000. The event pointer follows the new date.
     */
    public boolean processYearBarTouches()
        {

        boolean timebarpressed = yearbar.istouched((int) startX, (int) startY);
        if (timebarpressed) {

            ActualDate.setDate(yearbar.itimescaladatemarker / 365, ActualDate.getMonth(), ActualDate.getDay());

            mapmanager.setEventpointer();

            refresh_screen();
            return true;

        } else {
            return false;
        }

    }

}
