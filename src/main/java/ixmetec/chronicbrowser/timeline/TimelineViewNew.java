/*
 * Renders a vertically scrollable history timeline and turns touches into selection, scrolling and
 * gallery navigation. Each frame draws, in order, a background, grid lines, phases as rows, event
 * icons, a year bar, the highlighted selection, a watermark year and an optional loading text.
 * While drawing, onDraw rebuilds the displayObjects hit-test list, which onSingleTapUp then
 * searches through getActiveDisplayedObject, so a tap is resolved against the last drawn frame.
 * Horizontal placement comes from timelinePositionHelper and the date held in HistoryState. The
 * vertical offset timelinePositionY is shared by onTouchEvent, the two scroll threads and
 * focusRow. Event thumbnails are read from a BitmapCacher that a BitmapLoader fills, and the
 * loader calls bitmapLoaded when it is done so the view redraws.
 */
package ixmetec.chronicbrowser.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.PhasePrecision;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.bitmaploader.BitmapLoadedHandler;
import ixmetec.chronicbrowser.bitmaploader.BitmapLoader;
import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.caching.CACHECONTENT;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.helpers.VisualDateRange;
import ixmetec.chronicbrowser.helpers.VisualDateRangeType;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.images.WebImageType;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.TimelineEntity;
import ixmetec.chronicbrowser.model.WikipediaEntity;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.options.TimelineOptions;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.chronicbrowser.timeline.timelinegrid.TimelineGridCalculator;
import ixmetec.chronicbrowser.timeline.timelinegrid.TimelineGridDrawer;
import ixmetec.chronicbrowser.timeline.timelinegrid.TimelineGridLine;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.timeline.timelineposition.ZoomHandler;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.library.Layouts;

/**
 * Timeline View
 *
 */
public class TimelineViewNew extends View implements GestureDetector.OnGestureListener, BitmapLoadedHandler {
    /**
     * Amount by which each step of the scroll threads shrinks; for example steps = 10 moves the
     * timeline by 10, 7, 4 and 1 pixels, 22 in total, before the loop ends.
     */
    public static final int SCROLLREDUCER = 3;
    static AppProperties appprop = AppProperties.getInstance();
    /**
     * Object picked by the latest tap; it is drawn highlighted and on top of the others, and a
     * large drag clears it.
     */
    DisplayedObject activeObject = null;
    /**
     * Active object of the previous tap; a second tap on the same wiki id counts as a double
     * click, and its event hit area is twice as large.
     */
    DisplayedObject lastselectedObject = null;
    ZoomHandler zoomhandler = ZoomHandler.getInstance();
    /**
     * Raw screen coordinates of the previous touch sample; onTouchEvent measures each delta from
     * here and then moves the baseline, so the deltas are per move event and not measured from the
     * first touch.
     */
    float startX = 0;
    float startY = 0;
    /**
     * Guard that lets only one scroll thread run at a time; it is volatile because worker threads
     * set and clear it while the UI thread reads it.
     */
    volatile boolean bscrollingupdown = false;
    float scrollByX = 0;
    float scrollByY = 0;
    float flingByY = 0;
    Bitmap bmna = null;
    Context context;
    OptionHandler optionHandler;
    TimelinePositionHelper timelinePositionHelper;
    /**
     * Vertical offset added below the year bar to every row; negative values move the content up,
     * a downward drag clamps it to yearBarHeight / 10, and the scroll-up thread stops at 0.
     */
    private float timelinePositionY = 0f;
    private Paint paint4event = new Paint();
    private Paint paintstatus = new Paint();
    /**
     * Highest display row of any phase inside the visible date range, recomputed in every onDraw;
     * the scroll limits in onTouchEvent and timelinescrolldown depend on it.
     */
    private int maxbalken = 0;
    // Opacity in percent used when drawing
    private int iPercentVisible = 100;
    private boolean timescalapressed = false;
    private InteractActivityNew interactivity;
    private QuickTextViewerInterface quickTextViewerInterface;
    private DateFormatterService dateFormatterService;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Pinch zoom factor that ScaleListener multiplies up and keeps between 1 and 9.
     */
    private float mScaleFactor = 1.f;
    Layouts layouts;
    private ViewSize viewSize;
    private TimelineYearBarNew timelineYearbar;
    ChronicaApplication chronicaApplication;
    private TimelineGridDrawer timelineGridDrawer;
    private List<TimelineGridLine> timelineGridLines;
    private PhaseDrawer phaseDrawer;
    private WatermarkYear watermarkYear;
    private Bitmap notavailable = null;
    /**
     * Hit-test list of what the last frame drew; onDraw clears it and the drawing helpers append
     * to it in drawing order.
     */
    List<DisplayedObject> displayObjects;
    private Paint paint;
    private float yearBarHeight;
    private float galleryHeight;
    private BitmapCacher bitmapCacher;
    /**
     * Same cache category that bitmapLoader writes into, so the lookups in drawEvent and
     * getMissingCacheImageWikiIds find the loaded thumbnails.
     */
    private CACHECONTENT cacheType;
    private BitmapLoader bitmapLoader;

    /**
     * Leaves every field of this class at its default; the drawing and touch code needs the
     * collaborators that the six-argument constructor assigns.
     */
    public TimelineViewNew(Context context) {
        super(context);
    }

    public TimelineViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Casts the context to both InteractActivityNew and QuickTextViewerInterface, so the hosting
     * context must implement both or construction throws ClassCastException. The grid lines are
     * generated once here from the current position helper.
     */
    public TimelineViewNew(Context context, OptionHandler optionHandler,
                           TimelinePositionHelper timelinePositionHelper, VersionService versionService,
                           DateFormatterService dateFormatterService,
                           AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.optionHandler = optionHandler;
        this.timelinePositionHelper = timelinePositionHelper;
        interactivity = (InteractActivityNew) context;
        this.quickTextViewerInterface = (QuickTextViewerInterface) context;
        this.dateFormatterService = dateFormatterService;
        gestureDetector = new GestureDetector(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        layouts = Layouts.getInstance();
        viewSize = new ViewSize(0, 0);
        this.timelineYearbar = new TimelineYearBarNew(timelinePositionHelper, dateFormatterService, getResources(), viewSize);
        chronicaApplication = (ChronicaApplication) context.getApplicationContext();
        this.paintstatus.setAlpha(255);
        this.paintstatus.setAntiAlias(false);
        this.timelineGridDrawer = new TimelineGridDrawer(timelinePositionHelper, viewSize);
        this.timelineGridLines = new TimelineGridCalculator(timelinePositionHelper, appprop).generate();
        this.phaseDrawer = new PhaseDrawer(timelinePositionHelper, layouts, getResources());
        this.watermarkYear = new WatermarkYear(optionHandler, versionService, dateFormatterService);
        this.displayObjects = new ArrayList<>();
        this.paint = new Paint();
        this.yearBarHeight = getResources().getDimension(R.dimen.year_bar_height);
        this.galleryHeight = getResources().getDimension(R.dimen.gallery_view_height);
        // Starts the rows just below the year bar; this is the same value that onTouchEvent uses
        // as the upper limit for downward drags.
        this.timelinePositionY = yearBarHeight / 10f;
        this.bitmapCacher = BitmapCacher.getInstance();
        cacheType = CACHECONTENT.TIMELINEEVENTS;
        // The view is passed to the loader as its BitmapLoadedHandler, so finished loads come back
        // through bitmapLoaded.
        bitmapLoader = new BitmapLoader(this, bitmapCacher, CACHECONTENT.TIMELINEEVENTS, true);
    }

    /**
     * Constructor used for layout inflation; it takes the option handler and services from the
     * application singletons and builds a new TimelinePositionHelper from the stored zoom markers
     * and the density option.
     */
    public TimelineViewNew(Context context, AttributeSet attrs) {
        this(context,
                ChronicaApplication.getOptionHandler(),
                new TimelinePositionHelper(ZoomHandler.loadZoomMarkers(appprop), TimelineOptions.getTimelineDensity()),
                ChronicaApplication.getInstance().getVersionService(),
                ChronicaApplication.getInstance().getDateFormatterService(),
                attrs);
    }

    /**
     * Returns null if there is no GroupName, this could be null if the phase does have parts without a
     * historygroup
     */
    public static String getCorrectHistoryGroup(DisplayedObject displayedObject) {
        // An event takes the group of the phase it refers to, and the result is null when the
        // event has no phase id or when HistoryData has no phase with that id; any other entity
        // returns its own group name.
        HistoryEntity historyEntity = displayedObject.getTimelineEntity();
        String group;
        if (historyEntity instanceof Event) {
            String phaseId = ((Event) historyEntity).getPhase();
            if (phaseId == null) {
                return null;
            }
            Phase phase = HistoryData.getPhase(phaseId);
            if (phase == null) {
                return null;
            }
            group = phase.getGroupName();
        } else {
            group = historyEntity.getGroupName();
        }
        return group;
    }

    /**
     * Rebuilds the zoom markers for the new density and recalculates the year bar labels from
     * them; the grid lines built in the constructor are left as they are.
     */
    public void rebuild(TIMELINEDENSITY newtype) {
        this.timelinePositionHelper.rebuildTimelineZoommarkers(newtype);
        timelineYearbar.recalculateLabels(timelinePositionHelper);
    }

    private TimelinePositionHelper getTimelinePositionHelper() {
        return timelinePositionHelper;
    }

    public float getTimelinePositionY() {
        return timelinePositionY;
    }

    public void setTimelinePositionY(float timeLineScrollYPosition) {
        this.timelinePositionY = timeLineScrollYPosition;
    }

    public int getMaxbalken() {
        return maxbalken;
    }

    public void setMaxbalken(int maxbalken) {
        this.maxbalken = maxbalken;
    }

    public boolean isBscrollingupdown() {
        return bscrollingupdown;
    }

    public void setBscrollingupdown(boolean bscrollingupdown) {
        this.bscrollingupdown = bscrollingupdown;
    }

    public boolean isTimescalapressed() {
        return timescalapressed;
    }

    public void setTimescalapressed(boolean timescalapressed) {
        this.timescalapressed = timescalapressed;
    }

    /**
     * Returns the visibility percentage; onDraw divides it by 100 to get the alpha factor, so 50
     * draws normal event icons at alpha 110 instead of 220.
     */
    public int getiAlpha() {
        return iPercentVisible;
    }

    public void setiAlpha(int iPercentVisible) {
        this.iPercentVisible = iPercentVisible;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
     */

    public boolean onDown(MotionEvent e0) {
        // Records the drag baseline; a touch inside the year bar only marks the date under the
        // finger and skips the activity's touch-down callback. Returning true keeps
        // GestureDetector delivering the rest of the gesture.
        startX = e0.getRawX();
        startY = e0.getRawY();
        if (handleYearBarTouched((int) e0.getX(), (int) e0.getY())) {
            return true;
        }
        interactivity.timelineTouchDown();
        invalidate();
        return true;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Forwards mostly horizontal flings to the gallery. Every fling, horizontal ones included,
        // also scrolls the timeline vertically by its Y velocity divided by 50.
        Log.d("onFling", "started");
        if (velocityX >= 0) {
            // Only a mainly horizontal fling (|velocityY| < |velocityX|) goes to the gallery.
            if (velocityY < velocityX && (velocityY * -1) < velocityX) {
                sendGalleryOnFlingRequest(e1, e2, velocityX, velocityY);
            }
        } else {
            // The same test mirrored for leftward flings: velocityY > velocityX together with
            // -velocityY > velocityX means |velocityY| < -velocityX; for example velocityX = -800
            // passes with velocityY = 300 and fails with velocityY = -900.
            if (velocityY > velocityX && (velocityY * -1) > velocityX) {
                sendGalleryOnFlingRequest(e1, e2, velocityX, velocityY);
            }
        }

        // For example a downward fling at 1500 px/s gives 30 and calls timelineScrollUp; zero or
        // negative values call timelineScrollDown with the signed value.
        this.flingByY = velocityY / 50f;
        if (flingByY > 0) {
            List<Integer> parms = new ArrayList<Integer>();
            parms.add((int) flingByY);
            interactivity.timelineScrollUp(this.flingByY);
        } else {
            List<Integer> parms = new ArrayList<Integer>();
            parms.add((int) flingByY * -1);
            interactivity.timelineScrollDown(this.flingByY);
        }
        return true;
    }

    /**
     * Passes the fling unchanged to the activity's galleryOnFling.
     */
    private void sendGalleryOnFlingRequest(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
        List<Object> parms = new ArrayList<Object>();
        parms.add(e1);
        parms.add(e2);
        parms.add(velocityX);
        parms.add(velocityY);
        interactivity.galleryOnFling(e1, e2, velocityX, velocityY);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.GestureDetector.OnGestureListener#onLongPress(android.view
     * .MotionEvent)
     */

    public void onLongPress(MotionEvent e) {
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.GestureDetector.OnGestureListener#onScroll(android.view.
     * MotionEvent, android.view.MotionEvent, float, float)
     */

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Returning false leaves dragging to the ACTION_MOVE handling in onTouchEvent.
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.GestureDetector.OnGestureListener#onShowPress(android.view
     * .MotionEvent)
     */

    public void onShowPress(MotionEvent e) {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view
     * .MotionEvent)
     */

    public boolean onSingleTapUp(MotionEvent e0) {
        // A tap in the year bar sets the timeline date. Otherwise the hit is looked up in the
        // objects from the last frame: a miss clears the selection, a second tap on the same wiki
        // id opens the text viewer, and any other hit shows the quick text. lastselectedObject is
        // updated at the end, to null after a miss, so a miss breaks a double-click pair.
        int docX = (int) e0.getX();
        int docY = (int) e0.getY();

        if (handleYearBarPressed(docX, docY)) {
            hideQuickTextViewer();
            return true;
        }

        // getActiveDisplayedObject assigns activeObject itself as well.
        activeObject = getActiveDisplayedObject(docX, docY);
        if (activeObject != null) {
            HistoryState.setSelectedObject(activeObject.getTimelineEntity());
        }
        if (activeObject != null) {
            if (VersionService.isTestVersion()) {
                debugInfo(activeObject.getTimelineEntity());
            }
        }
        if (activeObject == null) {
            hideQuickTextViewer();
            HistoryState.setSelectedObject(null);
            invalidate();
        } else if (lastAndActiveNotNull()) {
            // The comparison uses the wiki id because displayObjects is rebuilt each frame, so the
            // same entity gets a new DisplayedObject on every draw.
            if (activeObject.getsWikiID().equals(lastselectedObject.getsWikiID())) {
                doubleClicked(activeObject);
            } else {
                // When the quick text is already open, tapping another object only closes it. The
                // early return skips the update of lastselectedObject, so the next tap on the new
                // object shows its quick text and does not count as a double click.
                if (quickTextViewerInterface.isVisible()) {
                    quickTextViewerInterface.hideQuickTextViewer();
                    return true;
                }

                if (activeObject != null) {
                    showQuickViewer(activeObject.getTimelineEntity(), e0);
                }
                invalidate();
            }
        } else {
            if (activeObject != null) {
                showQuickViewer(activeObject.getTimelineEntity(), e0);
                invalidate();
            }
        }
        lastselectedObject = activeObject;
        return true;
    }

    private boolean lastAndActiveNotNull() {
        return lastselectedObject != null && activeObject != null;
    }

    /**
     * Shows nothing when quick text is switched off in the options; in ONLINE source mode the
     * entity is wrapped with WikipediaEntity.from before it is shown.
     */
    private void showQuickViewer(HistoryEntity historyEntity, MotionEvent e0) {
        if (!OptionHandler.isShowQuicktext()) {
            return;
        }
        if (appprop.getSourceType() == SourceType.ONLINE) {
            quickTextViewerInterface.showWikiQuickText(WikipediaEntity.from(historyEntity), e0);
        } else {
            quickTextViewerInterface.showWikiQuickText(historyEntity, e0);
        }
    }

    private void debugInfo(HistoryEntity historyEntity) {
        Log.d("TimelineObject info : ", historyEntity.toString());
    }

    private void hideQuickTextViewer() {
        quickTextViewerInterface.hideQuickTextViewer();
    }

    /**
     * Converts the view x to a timeline pixel by adding the left edge of the current screen
     * bounds, then to a date; for example a tap at x = 200 with bounds starting at 5000 looks up
     * pixel 5200.
     */
    private boolean handleYearBarPressed(int docX, int docY) {
        int xscrollpos = timelinePositionHelper.getScreenBounds(HistoryState.getDate(), viewSize.getWidth()).getFrom();
        if (isYearBarPressed(docY)) {
            HistoryDate date = timelinePositionHelper.getHistoryDate(docX + xscrollpos);
            interactivity.setTimelineDate(date);
            return true;
        }
        return false;
    }

    /**
     * Same hit test as handleYearBarPressed, but on touch-down it only marks the date in the year
     * bar; the date itself changes on tap-up.
     */
    private boolean handleYearBarTouched(int docX, int docY) {
        int xscrollpos = timelinePositionHelper.getScreenBounds(HistoryState.getDate(), viewSize.getWidth()).getFrom();
        if (isYearBarPressed(docY)) {
            HistoryDate date = timelinePositionHelper.getHistoryDate(docX + xscrollpos);
            timelineYearbar.setDateSelected(date);
            return true;
        }
        return false;
    }

    /**
     * The hit zone reaches 10% below the year bar; for example a bar 60 px high accepts y up to
     * 66.
     */
    private boolean isYearBarPressed(int docY) {
        return docY <= yearBarHeight + yearBarHeight * 0.1;
    }

    /**
     * Only ACTION_MOVE is handled here; every event, move events included, is then passed to the
     * scale detector and the gesture detector.
     */
    public boolean onTouchEvent(MotionEvent e0) {
        if (e0.getAction() == MotionEvent.ACTION_MOVE) {
            float actX = e0.getRawX();
            float actY = e0.getRawY();
            this.scrollByX = actX - startX;
            this.scrollByY = actY - startY;

            hideQuickTextViewer();
            HistoryState.setSelectedObject(null);
            // Mostly vertical movement: ignore the horizontal part
            if ((Math.abs(this.scrollByY) > Math.abs(this.scrollByX) * 2)) {
                this.scrollByX = 0;
            }
            // A horizontal delta of more than 25 px in one move event drives the gallery, with the
            // signed delta passed to galleryLeft when positive and to galleryRight when negative.
            if (this.scrollByX > 25 || this.scrollByX < -25) {
                if (scrollByX > 0) {
                    List<Integer> parms = new ArrayList<Integer>();
                    parms.add(100);
                    interactivity.galleryLeft((int) scrollByX);
                }
                if (scrollByX < 0) {
                    List<Integer> parms = new ArrayList<Integer>();
                    parms.add(100);
                    interactivity.galleryRight((int) scrollByX);
                }
            }
            // Dragging down moves the content only while the offset has not passed yearBarHeight,
            // and the result is clamped to yearBarHeight / 10. The int cast drops the fractional
            // part of the offset.
            if (this.scrollByY > 1 && !timelineTopReached()) {
                this.timelinePositionY = (int) (this.timelinePositionY + scrollByY);
                if (this.timelinePositionY > (yearBarHeight / 10f)) {
                    this.timelinePositionY = yearBarHeight / 10f;
                }
                invalidate();
            }
            // Dragging up scrolls only when the rows are taller than the view, and stops at the
            // lower limit. For example, with a height of 1000, a bar of 60, maxbalken = 30 and a
            // base phase height of 40, 60 + 31 * 40 = 1300 exceeds 1000, and the limit is 1000 -
            // (60 + 35 * 40) = -460. These limits use the unscaled layouts phase height.
            if (this.scrollByY < -1) {
                int imidscrollpos = (int) (viewSize.getHeight() - (yearBarHeight + (maxbalken + 5) * layouts.getPhaseHeight()));
                if (yearBarHeight + (maxbalken + 1) * layouts.getPhaseHeight() > viewSize.getHeight()) {
                    this.timelinePositionY = (int) (this.timelinePositionY + scrollByY);
                    if (this.timelinePositionY < imidscrollpos)
                        this.timelinePositionY = imidscrollpos;
                }
            }
            startX = actX;
            startY = actY;
            // A jump of more than 30 px in one move event clears the selection, so the tap-up that
            // follows is not counted as a second tap on the same object.
            if (scrollByY > 30 || scrollByX > 30 || scrollByY < -30 || scrollByX < -30) {
                this.activeObject = null;
                this.lastselectedObject = null;

            }
            invalidate();
        }
        scaleDetector.onTouchEvent(e0);
        return gestureDetector.onTouchEvent(e0);
    }

    /**
     * True once the offset exceeds yearBarHeight; after a downward drag the clamp in onTouchEvent
     * keeps it at yearBarHeight / 10 or below.
     */
    private boolean timelineTopReached() {
        return timelinePositionY > yearBarHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // viewSize supplies the width and height used by the scroll limits, hit tests, screen
        // bounds and drawing helpers.
        viewSize.set(w, h);
    }

    /**
     * Later layers are drawn over earlier ones, so the selected phase and the selected event label
     * sit above all rows, and the year bar covers rows scrolled beneath it. displayObjects is
     * cleared first and then filled by the phase drawer, drawEvents and drawSelectedObject, while
     * maxbalken is recomputed from the visible phases.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.RED);
        canvas.drawPaint(paint);
        float fAlpha = iPercentVisible / 100f;
        displayObjects.clear();
        setPaintStyle();
        drawBackground(canvas);
        FromToPixel screenBounds = timelinePositionHelper.getScreenBounds(HistoryState.getDate(), viewSize.getWidth());
        //the maximum number of rows shown in timeline.
        this.maxbalken = 0;
        this.timelineGridDrawer.drawBackGroundLines(canvas, screenBounds, timelineGridLines);
        PhaseVisibleInfo phaseVisibleInfo = phaseVisibleOnScreen(HistoryData.getPhases(), screenBounds);
        setMaxbalken(phaseVisibleInfo.getMaxPhasesInDaterange());
        float phaseHeight = getTimelinePhaseHeight();
        List<DisplayedObject> displayedObjects = phaseDrawer.drawPhases(canvas, fAlpha, screenBounds, phaseVisibleInfo, activeObject, timelinePositionY, phaseHeight);
        displayObjects.addAll(displayedObjects);
        phaseDrawer.drawPhaseTitles(canvas, fAlpha, screenBounds, phaseVisibleInfo, activeObject, phaseHeight, timelinePositionY);
        drawEvents(canvas, fAlpha, screenBounds, true);
        drawYearBar(canvas, fAlpha);
        drawSelectedObject(canvas, fAlpha, screenBounds);
        //Draws the current year as a watermark.
        watermarkYear.drawSoloYear(canvas, appprop.getAppLanguage(), HistoryState.getDate(), viewSize);
        // Cleared after every frame.
        this.timescalapressed = false;
        if (interactivity.isLoading()) {
            loadingText(canvas);
        }
    }

    private void setPaintStyle() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (VersionService.isWWII()) {
            paint.setTypeface(layouts.getTfww2());
        }
    }

    /**
     * Fills the canvas gray in night reading mode and light green otherwise, which paints over the
     * red fill above.
     */
    private void drawBackground(Canvas canvas) {
        if (layouts.isBnightreadingmode()) {
            paint.setColor(Color.rgb(164, 164, 164));
        } else {
            paint.setColor(Color.rgb(231, 252, 237));
        }
        canvas.drawPaint(paint);
    }

    /**
     * Redraws the active phase with the highlight after the events, so it lies on top, and appends
     * it to displayObjects again. It then draws the from and to date labels. For an event only the
     * date label is drawn here, because drawEvents already drew the event itself last.
     */
    private void drawSelectedObject(Canvas canvas, float fAlpha, FromToPixel screenBounds) {
        float phaseHeight = getTimelinePhaseHeight();
        if (activeObject != null) {
            TimelineEntity activeTimelineEntity = activeObject.getTimelineEntity();
            if (activeObject.getHistoryEntityType() == HistoryEntityType.PHASE) {

                Phase phase = (Phase) activeTimelineEntity;
                DisplayedObject displayedObject = phaseDrawer.drawPhase(canvas, phase, true, phaseHeight, screenBounds, timelinePositionY);
                displayObjects.add(displayedObject);
                phaseDrawer.drawPhaseText(canvas, phase, true, phaseHeight, screenBounds, timelinePositionY);
                drawYearLabelsFromSelectedPhase(canvas, fAlpha, screenBounds, phase);
            } else if (activeObject.getHistoryEntityType() == HistoryEntityType.EVENT) {
                Event event = (Event) activeTimelineEntity;
                drawYearLabelsFromSelectedEvent(canvas, fAlpha, screenBounds, event);
            }
        }
    }

    /**
     * Phase size options 0 to 4 scale the base height by 0.6, 0.8, 1, 1.2 and 1.5; for example a
     * base of 50 with option 3 gives 60, and any other value keeps the base.
     */
    private float getTimelinePhaseHeight() {
        float phaseHeight = layouts.getPhaseHeight();
        int phaseSize = optionHandler.getTimelineOptions().getPhaseSize();
        switch (phaseSize) {
            case 0:
                phaseHeight *= 0.6f;
                break;
            case 1:
                phaseHeight *= 0.8f;
                break;
            case 2:
                phaseHeight *= 1;
                break;
            case 3:
                phaseHeight *= 1.2f;
                break;
            case 4:
                phaseHeight *= 1.5f;
                break;
            default:
                phaseHeight = layouts.getPhaseHeight();
        }
        return phaseHeight;
    }

    /**
     * Draws the phase id of an active event, or the group name of an active phase, as small text
     * at (10, 100).
     */
    private void showDebugInfo(Canvas canvas) {
        if (activeObject != null) {
            String wikiId = activeObject.getsWikiID();
            if (activeObject.getHistoryEntityType() == HistoryEntityType.EVENT) {
                Event event = getEvent(wikiId);
                if (event != null) {
                    String group = event.getPhase();
                    Paint paint = new Paint();
                    paint.setTextSize(10f);
                    canvas.drawText("Phase : " + group, 10, 100, paint);
                }
            } else if (activeObject.getHistoryEntityType() == HistoryEntityType.PHASE) {
                String groupName = getPhase(wikiId).getGroupName();
                Paint paint = new Paint();
                paint.setTextSize(10f);
                canvas.drawText("TimelineGroup : " + groupName, 10, 100, paint);
            }
        }
    }

    /**
     * Both x values are converted to view coordinates by subtracting the screen's left edge. A
     * label counts as exact unless the precision marks that side as not exact. When the end year
     * is infinite, or not before the current real-world year, a "?" label replaces the end date.
     */
    private void drawYearLabelsFromSelectedPhase(Canvas canvas, float fAlpha,
                                                 FromToPixel edges, Phase phase) {
        if (phase != null) {
            HistoryDate dateTo = phase.getDateTo();
            HistoryDate dateFrom = phase.getDateFrom();
            int x1 = timelinePositionHelper.getX(dateFrom)
                    - edges.getFrom();
            int x2 = timelinePositionHelper.getX(dateTo)
                    - edges.getFrom();
            int yFrom = activeObject.getY1() - 10;
            int yTo;
            // A phase narrower than two centimetres puts the end label at the phase's bottom y2,
            // so the two labels do not overlap; a wider phase puts both labels at y1 - 10.
            if ((x2 - x1) < this.labelMarginOnPhase())
                yTo = activeObject.getY2();
            else
                yTo = yFrom;
            boolean fromDateIsMax = phase.getPhaseprecision() != PhasePrecision.BOTH_NOT_EXACT &&
                    phase.getPhaseprecision() != PhasePrecision.LEFT_NOT_EXACT;
            boolean toDateIsMax = phase.getPhaseprecision() != PhasePrecision.BOTH_NOT_EXACT &&
                    phase.getPhaseprecision() != PhasePrecision.RIGHT_NOT_EXACT;
            int bgColor = Color.rgb(238, 221, 130);
            SmallDateBoxService.drawYearLabel(dateFrom,dateFormatterService, x1, yFrom, canvas, bgColor, fromDateIsMax, this.yearBarHeight / 2f,getWidth(),fAlpha);
            if (dateTo.getYear() != HistoryDate.INFINITE_YEAR && dateTo.getYear() < HistoryDate.REAL_WORLD_CURRENT_YEAR) {
                SmallDateBoxService.drawYearLabel(dateTo, dateFormatterService, x2, yTo, canvas, bgColor, toDateIsMax, this.yearBarHeight / 2f,getWidth(),fAlpha);
            } else {
                this.drawTextLabel("?", (x2), yTo, canvas, bgColor, fAlpha);
            }
        }
    }

    /**
     * Two centimetres in pixels; for example 64 px per cm gives 128.
     */
    private int labelMarginOnPhase() {
        return Layouts.getPixelPerCm() * 2;
    }


    /**
     * Centers the event's date label vertically in the year bar at the event's x. The
     * fromDateIsMax flag is false only when the event's precision equals 2.
     */
    private void drawYearLabelsFromSelectedEvent(Canvas canvas, float fAlpha,
                                                 FromToPixel screenbounds, Event event) {
        if (event != null) {
            int timelinePositionInDays = event.getEventDate().getDayId();
            int x1 = timelinePositionHelper.getX(event.getEventDate()) - screenbounds.getFrom();
            boolean fromDateIsMax = event.getPrecision() != 2;
            SmallDateBoxService.drawYearLabel(event.getEventDate(),dateFormatterService, x1, this.yearBarHeight / 2f, canvas, Layouts.getYearLabelColor(), fromDateIsMax, this.yearBarHeight / 2f, getWidth(),fAlpha);
        }
    }

    private void drawYearBar(Canvas canvas, float fAlpha) {
        timelineYearbar.setDimension(viewSize.getWidth(), yearBarHeight,
                layouts.getTimelineYearRange(), layouts.getYearMargins());
        timelineYearbar.draw(fAlpha, canvas);
    }

    /**
     * First collects the events that are on screen and queues missing thumbnails, then draws those
     * with a display row above 0. The selected event is held back and drawn last so it lies on top
     * of the others. Returns that event, or null; a false flag draws nothing.
     */
    private Event drawEvents(Canvas canvas, float fAlpha,
                             FromToPixel screenbounds, boolean bJahresleiste) {
        Event activeEvent = null;
        if (bJahresleiste) {
            List<Event> lievents = HistoryData.getEventsIntimeline();
            int ibreite = (int) (Layouts.EVENT_PHASE_SIZE_RATIO * getTimelinePhaseHeight());
            int iActiveWidth = (int) (layouts.getEventSizeSelected());

            // The placeholder bitmap is fetched once, at the size of a normal event, and stands in
            // for clickable events whose thumbnail is not cached yet.
            if (notavailable == null) {
                notavailable = ImageFetcher.getInstance().getBitmap("na", ibreite, true, WebImageType.NORMAL);
            }
            int xscrollpos = screenbounds.getFrom();
            List<Event> eventsToLoad = new ArrayList<>();
            for (Event historyEvent : lievents) {
                FloatPoint floatPoint = getEventPos(screenbounds, historyEvent, ibreite);
                float yPos = floatPoint.getY();
                if (isInscreen(screenbounds, iActiveWidth, xscrollpos, historyEvent, yPos)) {
                    eventsToLoad.add(historyEvent);
                }
            }

            // Only one batch is loaded at a time. Events that come into view during a load are
            // queued on a later frame, for instance the redraw that bitmapLoaded triggers.
            if (bitmapLoader.finished()) {
                List<String> ids = getMissingCacheImageWikiIds(eventsToLoad);
                if (ids.size() > 0) {
                    bitmapLoader.loadBitmaps(ids, 3, ibreite, WebImageType.SMALL);
                }
            }


            for (Event dispevent : eventsToLoad) {
                int row = dispevent.getDisplayRow();
                String sWikiIDofEvent = dispevent.getWikiId();
                if (row > 0) {
                    if (activeObject != null) {
                        String sWikiidActiveObject = activeObject.getsWikiID();
                        // Dont draw the selected event now because it must be on top of all others
                        boolean selected = activeObject.getHistoryEntityType() == HistoryEntityType.EVENT && sWikiidActiveObject.equals(sWikiIDofEvent);
                        if (!selected) {
                            drawEvent(canvas, dispevent, false, screenbounds, fAlpha);
                        } else {
                            activeEvent = dispevent;
                        }
                    } else {
                        drawEvent(canvas, dispevent, false, screenbounds, fAlpha);
                    }
                }
            }
            if (activeEvent != null) {
                drawEvent(canvas, activeEvent, true, screenbounds, fAlpha);
            }
        }
        return activeEvent;
    }

    /**
     * Returns the wiki ids of the given events that have no bitmap in the timeline event cache, in
     * list order.
     */
    private List<String> getMissingCacheImageWikiIds(List<Event> eventsToLoad) {
        List<String> results = new ArrayList<>();
        for (Event event : eventsToLoad) {
            String wikiId = event.getWikiId();
            if (!bitmapCacher.contains(cacheType, wikiId)) {
                results.add(wikiId);
            }
        }
        return results;
    }

    /**
     * We are using two list for visible phases, first
     * vector of normal (or main phases) and second for splitted phases
     */
    private PhaseVisibleInfo phaseVisibleOnScreen(List<Phase> allPhases, FromToPixel screenbounds) {
        // maxPhasesInDaterange counts every phase that is horizontally in range, including those
        // scrolled vertically off screen, so the scroll limits cover all rows of the current date
        // range. A phase is added for drawing only if it is also vertically visible, and split
        // phases are kept in their own list.
        PhaseVisibleInfo phaseVisibleInfo = new PhaseVisibleInfo();
        phaseVisibleInfo.setMaxPhasesInDaterange(0);
        float phaseHeight = this.getTimelinePhaseHeight();
        float yPosTimelinePositionY = yearBarHeight + timelinePositionY;
        for (Phase phase : allPhases) {
            boolean foundVisualDateRange = false;
            // Row top = yearBarHeight + timelinePositionY + row * phaseHeight; for example a bar
            // of 60, an offset of -100, row 5 and a height of 40 give a span from 160 to 200.
            float yPos = yPosTimelinePositionY + (phase.getDisplayRow() * phaseHeight);
            int y1 = (int) yPos;
            int y2 = (int) (yPos + phaseHeight);
            List<VisualDateRange> visibleVisualDateRanges = phase.getTimelineLayout().getVisualDateRangesAsList();
            for (VisualDateRange visibleVisualDateRange : visibleVisualDateRanges) {
                if (phaseVisibleOnScreen(visibleVisualDateRange, phase, screenbounds)) {
                    if (phaseVisibleInfo.getMaxPhasesInDaterange() < phase.getDisplayRow()) {
                        phaseVisibleInfo.setMaxPhasesInDaterange(phase.getDisplayRow());
                    }
                    foundVisualDateRange = true;
                }
            }
            if (foundVisualDateRange) {
                boolean yvisible = (y2 >= 0 && y1 <= viewSize.getHeight());
                if (yvisible) {
                    if (phase.getTimelineLayout().isSplitted()) {
                        phaseVisibleInfo.addSplittedPhase(phase);
                    } else {
                        phaseVisibleInfo.addPhase(phase);
                    }
                }
            }
        }
        return phaseVisibleInfo;
    }

    /**
     * The horizontal span is the union of the phase dates and the visual range's maximal date
     * range. It is visible if its start lies inside the screen, its end lies inside, or it covers
     * the whole screen; for example a screen from 1000 to 2000 and a span from 500 to 2500 match
     * the third case.
     */
    private boolean phaseVisibleOnScreen(VisualDateRange maxdaterange, Phase phase, FromToPixel screenbounds) {
        HistoryDate drdatefrom = maxdaterange.getMaxDateRange().getDateFrom();
        HistoryDate from = phase.getDateFrom().isLessThen(drdatefrom) ? phase.getDateFrom() : drdatefrom;
        int x1 = timelinePositionHelper.getX(from);
        HistoryDate drdateto = maxdaterange.getMaxDateRange().getDateTo();
        HistoryDate dateTo = phase.getDateTo().isGreaterThen(drdateto) ? phase.getDateTo() : drdateto;
        int x2 = timelinePositionHelper.getX(dateTo);
        int fromPixel = screenbounds.getFrom();
        int toPixel = screenbounds.getTo();
        return (((x1 >= fromPixel && x1 < toPixel) ||
                ((x2 > fromPixel && x2 <= toPixel))
                || (x1 <= fromPixel && x2 >= toPixel)));
    }

    /**
     * Draws a translucent red "Loading" centered horizontally, one gallery height above the view's
     * vertical center, with a text size of one centimetre.
     */
    private void loadingText(Canvas canvas) {
        this.paintstatus.setColor(Color.RED);
        paintstatus.setAlpha(100);
        paintstatus.setTextAlign(Paint.Align.CENTER);
        this.paintstatus.setTextSize(WorldMapHelperNew.getiPixelperCm() * 1);
        canvas.drawText("Loading", viewSize.getHalfWidth(), viewSize.getHalfHeight() - galleryHeight, this.paintstatus);
    }

    /**
     * Centers the icon on the bottom edge of its row, because row + 1 is used; for example a bar
     * of 60, an offset of 0, row 2, a height of 40 and ibreite = 30 give y = 60 + 120 - 15 = 165.
     * x is relative to the screen's left edge.
     */
    private FloatPoint getEventPos(FromToPixel screenbounds, Event event, float ibreite) {
        int iYRow = event.getDisplayRow() + 1;
        int xscrollpos = screenbounds.getFrom();
        int xPos = timelinePositionHelper.getX(event.getEventDate()) - xscrollpos;
        float yPos = yearBarHeight + timelinePositionY + iYRow * getTimelinePhaseHeight() - ibreite / 2;
        return new FloatPoint(xPos, yPos);
    }

    /**
     * A selected clickable event is drawn at the larger selected size, using the normal image from
     * ImageFetcher and a yellow title box. An unselected one uses the cached thumbnail or the
     * placeholder. Non-clickable events get a gray "?" square. Each drawn event registers its
     * center in displayObjects.
     */
    public void drawEvent(Canvas canvas, Event event, boolean selectedEvent, FromToPixel screenbounds, float fAlpha) {
        ImageFetcher imageFetcher = ImageFetcher.getInstance();
        BitmapCacher bitmapCacher = BitmapCacher.getInstance();
        boolean imageAvailable = event.isClickable();
        int ibreite = (int) (Layouts.EVENT_PHASE_SIZE_RATIO * getTimelinePhaseHeight());
        int iActiveWidth = (int) (layouts.getEventSizeSelected());
        FloatPoint floatPoint = getEventPos(screenbounds, event, ibreite);
        float xPos = floatPoint.getX();
        float yPos = floatPoint.getY();
        // The clickable flag also chooses the image name: the event's wiki id when true, a fixed
        // name otherwise.
        String imagename = getImageWikiName(event, imageAvailable);
        paint4event.setColor(Color.rgb(110, 44, 70));
        paint4event.setAlpha((int) (220 * fAlpha));
        paint4event.setAntiAlias(true);
        paint4event.setStyle(Paint.Style.FILL_AND_STROKE);
        if (selectedEvent) {
            if (event.isClickable()) {
                String labelOfEvent = getEventLabelText(event);
                Bitmap image = imageFetcher.getBitmap(imagename, iActiveWidth, true, WebImageType.NORMAL);
                boolean bitmapLoaded = image != null;
                float left = xPos - iActiveWidth / 2;
                float top = yPos - iActiveWidth / 2;
                paint4event.setColor(Color.YELLOW);
                int iTextsize = (int) (1 + layouts.getPhaseTextSize());
                paint4event.setTextSize(iTextsize);
                paint4event.setTextAlign(Paint.Align.CENTER);
                paint4event.setStyle(Paint.Style.FILL_AND_STROKE);
                float halfWidthOfText = (paint4event.measureText(labelOfEvent) / 2f);
                paint4event.setStyle(Paint.Style.FILL_AND_STROKE);
                if (VersionService.isWWII()) {
                    paint4event.setTypeface((Typeface.create(layouts.getTfww2(), Typeface.BOLD)));
                }
                // An icon in the lower half of the view puts its label box above the icon, and one
                // in the upper half puts it below, so the label stays toward the middle of the
                // view.
                if ((viewSize.getHeight() / 2) < yPos) {
                    RectF r = new RectF(((int) (xPos - halfWidthOfText) - 10), top - 40,
                            (int) (xPos + (halfWidthOfText)) + 10, top - 3);
                    paint4event.setAlpha((int) (fAlpha * 220));
                    canvas.drawRoundRect(r, 10, 10, paint4event);
                    paint4event.setColor(Color.BLACK);
                    canvas.drawText(labelOfEvent, xPos, top - 20 + iTextsize / 2 - 3, paint4event);
                } else {
                    RectF r = new RectF(((int) (xPos - halfWidthOfText) - 10), yPos + iActiveWidth / 2 + 3,
                            (int) (xPos + (halfWidthOfText)) + 10, yPos + iActiveWidth / 2 + 40);
                    paint4event.setAlpha((int) (fAlpha * 220));
                    canvas.drawRoundRect(r, 10, 10, paint4event);
                    paint4event.setColor(Color.BLACK);
                    canvas.drawText(labelOfEvent, xPos, yPos + iActiveWidth / 2 + 20 + iTextsize / 2 - 1, paint4event);
                }
                if (bitmapLoaded) {
                    if (selectedEvent)
                        paint4event.setAlpha((int) (fAlpha * 255));
                    else
                        paint4event.setAlpha((int) (fAlpha * 220));
                    canvas.drawBitmap(image, left, top, paint4event);
                }
            } else {
                drawUnknownEvent(canvas, fAlpha, iActiveWidth, xPos, yPos);
            }
            // Only the center is stored, with -1 for x2 and y2, because getActiveDisplayedObject
            // tests events by their distance from the center alone.
            DisplayedObject displayObjectEvent = new DisplayedObject(HistoryEntityType.EVENT, (int) xPos, (int) yPos, -1, -1, event);
            displayObjects.add(displayObjectEvent);
        } else {
            if (event.isClickable()) {
                int halfwidth = ibreite / 2;
                float left = xPos - halfwidth;
                float top = yPos - halfwidth;
                Bitmap bitmap = null;
                if (bitmapCacher.contains(cacheType, imagename)) {
                    bitmap = bitmapCacher.getBitmap(cacheType, imagename);
                } else {
                    bitmap = notavailable;
                }
                boolean bitmapLoaded = bitmap != null;

                // When both the cached bitmap and the placeholder are null, nothing is drawn and
                // the event cannot be tapped in this frame.
                if (bitmapLoaded) {
                    if (selectedEvent) {
                        paint4event.setAlpha((int) (fAlpha * 255));
                    } else {
                        paint4event.setAlpha((int) (fAlpha * 220));
                    }
                    canvas.drawBitmap(bitmap, left, top, paint4event);

                    DisplayedObject displayObjectEvent = new DisplayedObject(HistoryEntityType.EVENT, (int) xPos, (int) yPos, -1, -1, event);
                    displayObjects.add(displayObjectEvent);
                }
            } else {
                drawUnknownEvent(canvas, fAlpha, ibreite, xPos, yPos);
                DisplayedObject displayObjectEvent = new DisplayedObject(HistoryEntityType.EVENT, (int) xPos, (int) yPos, -1, -1, event);
                displayObjects.add(displayObjectEvent);
            }
        }
    }

    /**
     * Draws a gray rounded square with a 10% corner radius and a white "?" in it; for example
     * ibreite = 30 gives a half width of 15, a text size of 20 and a baseline at yPos + 7 through
     * integer division.
     */
    private void drawUnknownEvent(Canvas canvas, float fAlpha, int ibreite, float xPos, float yPos) {
        int halfwidth = ibreite / 2;
        float left = xPos - halfwidth;
        float top = yPos - halfwidth;
        float right = xPos + halfwidth;
        float bottom = yPos + halfwidth;
        RectF rect = new RectF(left, top, right, bottom);
        paint4event.setColor(Color.GRAY);
        paint4event.setAlpha((int) (fAlpha * 170));
        float corner = ibreite * 0.1f;
        canvas.drawRoundRect(rect, corner, corner, paint4event);
        paint4event.setColor(Color.WHITE);
        paint4event.setTextSize(ibreite / 3 * 2);
        paint4event.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("?", xPos, yPos + ibreite / 4, paint4event);
    }

    /**
     * Horizontal visibility uses the pixel range of the event's EVENTNORMAL visual date range;
     * vertical visibility allows a margin of iActiveWidth above and below the icon's y.
     */
    private boolean isInscreen(FromToPixel screenbounds, int iActiveWidth, int xscrollpos, Event event, float yPos) {
        screenbounds.getTo();
        VisualDateRange visualDateRange = event.getTimelineLayout().get(VisualDateRangeType.EVENTNORMAL);
        FromToPixel eventBounds = timelinePositionHelper.getPixelRange(visualDateRange.getMaxDateRange());
        boolean inscreenH = eventBounds.overlaps(screenbounds);
        boolean inscreenV = (yPos + iActiveWidth) >= 0 && (yPos - iActiveWidth) <= viewSize.getHeight();
        return inscreenH && inscreenV;
    }

    /**
     * Non-clickable events are labeled "?" instead of their title.
     */
    private String getEventLabelText(Event event) {
        String sTitle;
        sTitle = event.getTitle();
        if (!event.isClickable()) {
            sTitle = "?";
        }
        return sTitle;
    }

    private String getImageWikiName(Event event, boolean imageAvailable) {
        String imagename;
        if (imageAvailable) {
            imagename = event.getWikiId();
        } else {
            imagename = "unknown.pna";
        }
        return imagename;
    }

    /**
     * Loads a drawable by resource name and scales it to a square of the timeline button size
     * times the factor.
     */
    private Bitmap getBitMapResource(String ressoucename, Resources resource, float iSizeFactor) {
        Bitmap btgif = Bitmap.createBitmap(BitmapFactory.decodeResource(resource, getResources()
                .getIdentifier(ressoucename, "drawable",
                        context.getPackageName())));
        int ibuttonsize = (int) (layouts.getTimeLineButtonsSizeinPixel() * iSizeFactor);
        return Bitmap.createScaledBitmap(btgif, ibuttonsize,
                ibuttonsize, true);
    }

    /**
     * Events are tested first, and phases only when no event is hit. An event matches when the tap
     * lies within plus or minus widthNorm of its center on both axes, and this uses the unscaled
     * layouts phase height. Among several matches, a later one replaces the current one only if it
     * is no farther on either axis.
     */
    public DisplayedObject getActiveDisplayedObject(int x, int y) {
        activeObject = null;
        float widthNorm = (Layouts.EVENT_PHASE_SIZE_RATIO * layouts.getPhaseHeight()) / 2;
        int dx = 999;
        int dy = 999;
        for (DisplayedObject displayObject : displayObjects) {
            if (displayObject.getHistoryEntityType() == HistoryEntityType.EVENT) {
                float iWidthNorm = widthNorm;
                // The previously selected event gets twice the reach, so it is easier to hit again
                // for a double click.
                if (lastselectedObject != null) {
                    if (displayObject.getsWikiID().equals(lastselectedObject.getsWikiID())) {
                        iWidthNorm *= 2;
                    }
                }
                // For example with widthNorm = 15, a tap at (100, 100) hits a center at (110, 95)
                // but not one at (116, 100).
                if ((x + iWidthNorm) > displayObject.getX1()
                        && (x - iWidthNorm) < displayObject.getX1()) {
                    if ((y + iWidthNorm) > displayObject.getY1()
                            && ((y - iWidthNorm) < displayObject.getY1())) {
                        if ((Math.abs(displayObject.getX1() - x) <= dx) &&
                                (Math.abs(displayObject.getY1() - y) <= dy)) {
                            activeObject = displayObject;
                            dx = Math.abs(displayObject.getX1() - x);
                            dy = Math.abs(displayObject.getY1() - y);
                        }
                    }
                }
            }
        }
        // Phase rectangles are tested with strict bounds. A non-split phase replaces any earlier
        // match, while a split phase is taken only if nothing has been chosen yet, so a regular
        // phase wins over a split one that overlaps it.
        if (activeObject == null) {
            for (DisplayedObject displayObject : displayObjects) {
                if (displayObject.getHistoryEntityType() == HistoryEntityType.PHASE) {
                    if ((x > displayObject.getX1() && y > displayObject.getY1()) && (x < displayObject.getX2() && y < displayObject.getY2())) {
                        boolean isSplitted = displayObject.getTimelineEntity().getTimelineLayout().isSplitted();
                        if (activeObject == null && isSplitted) {
                            activeObject = displayObject;

                        } else if (!isSplitted) {
                            activeObject = displayObject;

                        }


                    }
                }
            }
        }
        return activeObject;
    }

    /**
     * Sets the entity as the selected object and asks the activity to open it in the text viewer.
     */
    private void doubleClicked(DisplayedObject activeObject) {
        HistoryState.setSelectedObject(activeObject.getTimelineEntity());
        interactivity.showCurrentSelectedEntityInTextviewer();
    }

    /**
     * The box is as tall as the year bar and 1.3 times the text's half width wide on each side,
     * and it is moved so it stays inside the view's width. A black rounded rectangle is drawn
     * first, then the given color inset by 1 px, which leaves a black border, and then the
     * centered text.
     */
    private void drawTextLabel(String sOberschrift, float center, float yCenter, Canvas canvas, int color, float fAlpha) {
        Paint paint4treuter = new Paint();
        paint4treuter.setAntiAlias(true);

        paint4treuter.setColor(Color.BLACK);
        int iAlpha = (int) (240 * (double) fAlpha);
        paint4treuter.setAlpha(iAlpha);
        paint4treuter.setTextSize(Layouts.getfJahresZahlTextGroesse());
        float fWidthhalbeJahreShowen = (int) paint4treuter.measureText(sOberschrift) / 2 * 1.3f;
        float xposlinks = center;
        // Keep the label inside the view horizontally
        if (xposlinks - fWidthhalbeJahreShowen < 0)
            xposlinks = fWidthhalbeJahreShowen;
        float fViewWidth = viewSize.getWidth();
        if (xposlinks + fWidthhalbeJahreShowen > fViewWidth)
            xposlinks = fViewWidth - fWidthhalbeJahreShowen;
        float fHalfHeight = yearBarHeight / 2;
        RectF roundedRect;
        roundedRect = new RectF(xposlinks
                - fWidthhalbeJahreShowen, yCenter
                - fHalfHeight, xposlinks
                + fWidthhalbeJahreShowen, yCenter
                + fHalfHeight);
        canvas.drawRoundRect(roundedRect, 10, 10, paint4treuter);
        paint4treuter.setColor(color);
        paint4treuter.setAlpha(iAlpha);
        roundedRect = new RectF(xposlinks
                - (fWidthhalbeJahreShowen - 1),
                yCenter + 1 - fHalfHeight, xposlinks
                + (fWidthhalbeJahreShowen - 1),
                yCenter + fHalfHeight - 1);
        canvas.drawRoundRect(roundedRect, 10, 10, paint4treuter);
        paint4treuter.setColor(Color.BLACK);
        paint4treuter.setTextAlign(Paint.Align.CENTER);
        paint4treuter.setAlpha((int) (220 * (double) fAlpha));
        paint4treuter.setTextSize(Layouts.getfJahresZahlTextGroesse());
        canvas.drawText(sOberschrift, xposlinks, yCenter + 2, paint4treuter);
    }

    /**
     * Linear search of all events by wiki id; if several match, the last one is returned, and null
     * if none does.
     */
    private Event getEvent(String BildName) {
        List<Event> lievents = HistoryData.getEvents();
        Event sevent = null;
        for (int i = 0; i < lievents.size(); i++) {
            if (lievents.get(i).getWikiId().equals(BildName))
                sevent = lievents.get(i);
        }
        return sevent;
    }

    /**
     * Linear search of the phases by wiki id; if several match, the last one is returned, and null
     * if none does.
     */
    private Phase getPhase(String WikiID) {
        Phase sPhase = null;
        for (int iPos = 0; iPos < HistoryData.getPhaseSize(); iPos++) {
            if (HistoryData.getPhase(iPos).getWikiId().equals(WikiID))
                sPhase = HistoryData.getPhases().get(iPos);
        }
        return sPhase;
    }

    /**
     * Scrolls the timeline down in decreasing steps until the lower limit is reached
     */
    public void timelinescrolldown(final int steps, final Handler UpdateTimeline) {
        // Runs on a worker thread that moves the offset up by a shrinking step every 30 ms until
        // the steps run out or the lower limit is passed. A call made while another scroll is
        // running does nothing.
        int iheight = viewSize.getHeight();
        int imaxbalken = getMaxbalken();
        // The limit is computed once, before the thread starts; for example a height of 1000, a
        // bar of 60, maxbalken = 30 and a phase height of 40 give 1000 - 1460 + 20 = -440.
        final int igrenze = (int) (iheight - (yearBarHeight + (imaxbalken + 5f) * getTimelinePhaseHeight()) + getTimelinePhaseHeight() / 2f);
        if (!isBscrollingupdown()) {
            setBscrollingupdown(true);
            new Thread() {
                @Override
                public void run() {
                    int is = steps;
                    while (is > 0 && timelinePositionY > igrenze) {

                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        timelinePositionY = timelinePositionY - is;

                        // View.invalidate must be called on the UI thread, so the worker posts a
                        // message to the handler instead.
                        invalidateTimeline(UpdateTimeline);
                        is = is - SCROLLREDUCER;
                    }
                    setBscrollingupdown(false);
                }
            }.start();
        }
    }

    /**
     * Moves the offset back down toward 0 on a worker thread with shrinking steps every 30 ms. It
     * runs only while the offset is at most 0 and clamps the last step, so for example -20 with
     * steps = 12 becomes -8 and then 0.
     */
    public void timelinescrollup(final int steps, final Handler UpdateTimeline) {
        Log.v("timelinescrollup", "started ....");
        if (!isBscrollingupdown()) {
            setBscrollingupdown(true);
            new Thread() {
                @Override
                public void run() {
                    int is = steps;
                    while (is > 0 && getTimelinePositionY() <= 0) {
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        float neuerwert = timelinePositionY + is;
                        if (neuerwert >= 0) {
                            neuerwert = 0;
                            is = 0;
                        }
                        setTimelinePositionY(neuerwert);
                        invalidateTimeline(UpdateTimeline);
                        is = is - SCROLLREDUCER;
                    }
                    Log.v("timelinescrollup", "getTimelineScrollYPosition() = " + getTimelinePositionY());
                    setBscrollingupdown(false);
                }
            }.start();
        }
    }

    /**
     * Sends an empty message; the handler decides how to react to it.
     */
    public void invalidateTimeline(Handler UpdateTimeline) {
        Message message = new Message();
        UpdateTimeline.sendMessage(message);
    }

    /**
     * Set the timeline properties according to screen resoultion and density
     * and device (Screen) size group
     */
    public void setTimelineProperties(TimelineOptions topt) {
        // Derives pixels per centimetre from the screen dpi using 0.3937 inches per centimetre,
        // sets the year text size and margins, switches night reading mode off and applies the
        // text scale. It then stores a base width in the zoom handler, scaled by screen size, the
        // phase size option and the WWII variant.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        double inchesdisplay = Layouts.getScreenInches();
        double ddensity = 0.39370078f * Layouts.getfDensityDpi();

        this.layouts.setfJahresZahlTextGroesse(this.yearBarHeight / 1.7f);
        this.layouts.setYearMargins(0.6f * (int) (ddensity + 0.5));
        this.layouts.setBnightreadingmode(false);


        setTextScalePhase(String.valueOf(topt.getTextSizeTimeline()));
        int ibalkenbasisbreite;
        // Screens under 5 inches use 0.47 of the rounded pixels per centimetre, up to 7.1 inches
        // use 0.5, and larger ones 0.53; for example 420 dpi gives 165 px per cm, so a 6-inch
        // screen gets 82.
        if (inchesdisplay < 5.0) {
            ibalkenbasisbreite = (int) (((int) (ddensity + 0.5)) * 0.47);
        } else {
            if (inchesdisplay <= 7.1) {
                ibalkenbasisbreite = (int) (((int) (ddensity + 0.5)) * 0.5);
            } else {
                ibalkenbasisbreite = (int) (((int) (ddensity + 0.5)) * 0.53);

            }
        }

        // Options 0, 1, 3 and 4 scale the base width by 0.55, 0.75, 1.25 and 1.55, and other
        // values leave it unchanged; continuing the example, option 1 turns 82 into 61.
        String sphasesize = String.valueOf(topt.getPhaseSize());
        if (!sphasesize.equals("")) {
            if (sphasesize.equals("0")) {
                ibalkenbasisbreite = (int) (ibalkenbasisbreite * 0.55);
            }
            if (sphasesize.equals("1")) {
                ibalkenbasisbreite = (int) (ibalkenbasisbreite * 0.75);
            }
            if (sphasesize.equals("3")) {
                ibalkenbasisbreite = (int) (ibalkenbasisbreite * 1.25);
            }
            if (sphasesize.equals("4")) {
                ibalkenbasisbreite = (int) (ibalkenbasisbreite * 1.55);
            }
        }
        if (VersionService.isWWII()) {
            ibalkenbasisbreite = (int) (ibalkenbasisbreite * 1.2f);
        }
        zoomhandler.setFbalkenbasisbreite(ibalkenbasisbreite);
    }

    /**
     * "0" selects the minimum text scale, "2" the maximum, and any other string, empty included,
     * the normal scale.
     */
    private void setTextScalePhase(String string) {
        if (string.equals("")) {
            layouts.setTextScalePhase(Layouts.TEXTSCALEPHASE_NORMAL);
        } else if (string.equals("0")) {
            layouts.setTextScalePhase(Layouts.TEXTSCALEPHASE_MIN);
        } else if (string.equals("1")) {
            layouts.setTextScalePhase(Layouts.TEXTSCALEPHASE_NORMAL);
        } else if (string.equals("2")) {
            layouts.setTextScalePhase(Layouts.TEXTSCALEPHASE_MAX);
        } else {
            layouts.setTextScalePhase(Layouts.TEXTSCALEPHASE_NORMAL);
        }
    }


    /**
     * Scrolls vertically so that the row of the given entity is shown in the middle of the view.
     */
    public void focusRow(TimelineEntity timelineEntity) {
        float phaseHeight = getTimelinePhaseHeight();
        // This is the number of rows that fit in the view, and rowToFocus is half of it; for
        // example a height of 1000 and a phase height of 40 give 25 rows, so the focus row is
        // 12.5. Row 20 then gives an offset of -40 * 7.5 = -300, and rows up to 12.5 reset the
        // offset to 0. The method does not redraw.
        float halfScreenHeight = viewSize.getHeight() / phaseHeight;
        float displayRow = timelineEntity.getDisplayRow();
        float heightOfPhaseToDraw = displayRow;
        float rowToFocus = halfScreenHeight / 2f;
        if (heightOfPhaseToDraw > rowToFocus) {
            this.timelinePositionY = -phaseHeight * (heightOfPhaseToDraw - rowToFocus);
        } else {
            this.timelinePositionY = 0;
        }
    }

    /**
     * Called by the BitmapLoader when a batch is done; the redraw shows the newly cached
     * thumbnails and may queue the next batch in drawEvents.
     */
    @Override
    public void bitmapLoaded() {
        this.invalidate();
    }

    /**
     * Multiplies the stored factor by each pinch step and clamps the product to the range 1 to 9;
     * for example 8 times 1.5 gives 12, which becomes 9.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 9.0f));
            return true;
        }
    }


}
