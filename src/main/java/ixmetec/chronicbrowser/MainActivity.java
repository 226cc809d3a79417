/*
 * Runs the app's one screen, from start-up checks to every user action on the history views.
 * onCreate sets up properties, language, services and an uncaught-exception handler, then
 * loadModule chooses between downloading content, showing a dialog, or loading the local database.
 * When loading reports back through loadDataFinished, initGui inflates the layout and wires the
 * gallery, chronology list, timeline, world map, text viewer, toolbar and bookmarks dialog;
 * building the options menu then restores the last saved view. After that, callbacks from those
 * components mostly change the static HistoryState (current object, selected object, date), then
 * refresh the toolbar and the ViewFlipper child. Bookmarks capture the visible view for back
 * navigation, the access history and the saved last state, and rebuild it later.
 */
package ixmetec.chronicbrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import ixmetec.chronicbrowser.bookmark.AccessHistoryService;
import ixmetec.chronicbrowser.bookmark.Bookmark;
import ixmetec.chronicbrowser.bookmark.BookmarkService;
import ixmetec.chronicbrowser.bookmark.BookmarkType;
import ixmetec.chronicbrowser.bookmark.BookmarksDialog;
import ixmetec.chronicbrowser.bookmark.ChronologyBookmark;
import ixmetec.chronicbrowser.bookmark.TextBookmark;
import ixmetec.chronicbrowser.bookmark.TimelineBookmark;
import ixmetec.chronicbrowser.bookmark.WorldmapBookmark;
import ixmetec.chronicbrowser.buttons.ButtonActions;
import ixmetec.chronicbrowser.buttons.ButtonManager;
import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.chronology.ChronogyView;
import ixmetec.chronicbrowser.chronology.ChronologyViewAdapter;
import ixmetec.chronicbrowser.database.DataLoaderService;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.database.DatabaseService;
import ixmetec.chronicbrowser.database.UpdateDBService;
import ixmetec.chronicbrowser.datepicker.datepicker.DateChangable;
import ixmetec.chronicbrowser.datepicker.datepicker.DatePickerDialog;
import ixmetec.chronicbrowser.demo.DemoMessager;
import ixmetec.chronicbrowser.download.DownloadDialogService;
import ixmetec.chronicbrowser.download.DownloadStateManager;
import ixmetec.chronicbrowser.downloadDialog.IDownloadDialogPostProcess;
import ixmetec.chronicbrowser.gallery.GalleryView;
import ixmetec.chronicbrowser.gallery.GalleryViewAdapter;
import ixmetec.chronicbrowser.gallery.SummaryLabelCreater;
import ixmetec.chronicbrowser.helpers.DialogService;
import ixmetec.chronicbrowser.helpers.EmailHelper;
import ixmetec.chronicbrowser.helpers.ExceptionReporterService;
import ixmetec.chronicbrowser.helpers.FileSystemService;
import ixmetec.chronicbrowser.helpers.FontManager;
import ixmetec.chronicbrowser.helpers.HistoryDataService;
import ixmetec.chronicbrowser.helpers.LanguageHelper;
import ixmetec.chronicbrowser.helpers.LanguageService;
import ixmetec.chronicbrowser.helpers.LastStateService;
import ixmetec.chronicbrowser.helpers.PreferenceService;
import ixmetec.chronicbrowser.helpers.QuickTextViewerService;
import ixmetec.chronicbrowser.helpers.ScreenHelper;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.info.InfoDialog;
import ixmetec.chronicbrowser.languageDialog.TestVersionStartDialog;
import ixmetec.chronicbrowser.languageDialog.iTestStartDialogPostProcess;
import ixmetec.chronicbrowser.menuoptions.MenuOptionDisplayer;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.HistoryGroup;
import ixmetec.chronicbrowser.model.MapEntity;
import ixmetec.chronicbrowser.model.TimelineEntity;
import ixmetec.chronicbrowser.options.MapOptionDialog;
import ixmetec.chronicbrowser.options.OptionDialogPostProcess;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.options.TextViewerOptionDialog;
import ixmetec.chronicbrowser.options.TimelineOptionDialog;
import ixmetec.chronicbrowser.options.TimelineOptions;
import ixmetec.chronicbrowser.textviewer.TextViewerController;
import ixmetec.chronicbrowser.textviewer.TextViewerProps;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextFunctions;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.timeline.TimelineViewNew;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.chronicbrowser.timelinearranger.TimelineArrangerService;
import ixmetec.chronicbrowser.toolbar.ArrayAdapterSearchView;
import ixmetec.chronicbrowser.toolbar.ToolbarController;
import ixmetec.chronicbrowser.update.OnlineChecker;
import ixmetec.chronicbrowser.update.UpdateCheckerService;
import ixmetec.chronicbrowser.update.UpdateContentService;
import ixmetec.chronicbrowser.update.UpdateResult;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.viewstate.ViewState;
import ixmetec.chronicbrowser.viewstate.ViewType;
import ixmetec.chronicbrowser.worldmap.MapData;
import ixmetec.chronicbrowser.worldmap.WorldMapNew;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;
import ixmetec.library.Layouts;

/**
 * One object receives the callbacks of the views, dialogs, download and license services, so each
 * of these components talks to the others only through this activity and HistoryState.
 */
public class MainActivity extends AppCompatActivity implements InteractActivityNew, QuickTextViewerInterface,
        ArrangeActivity, LoadDataActivity, SiproActivity, OptionDialogPostProcess,
        iTestStartDialogPostProcess, IDownloadDialogPostProcess, ButtonActions, Serializable, DateChangable,
        IViewSwitcher {

    /**
     * Factor for one map zoom step: zooming in multiplies the scale by it and zooming out divides
     * by it, so from scale 2.0 one step in gives 2.2 and one step out gives about 1.82.
     */
    public static final float ZOOM_STEP = 1.1f;
    private static final String TAG = "MainActivity";
    private static final String TAG_MAIN_ACTIVITY = "MainActivity";
    private static MainActivity main = new MainActivity();
    private Tracker googleTracker;
    private AppProperties appprop;
    private ViewFlipper historyViewFlipper;
    private GalleryView galleryView;
    private int galleryHeight;
    private ChronicaApplication chronicaApplication;
    private Layouts layouts;
    /**
     * Holds the view type on screen; switchViewFlipper keeps it in step with the ViewFlipper
     * child, whose index is the ViewType ordinal.
     */
    private ViewState viewState = new ViewState();
    /**
     * Set only by loadDataFinished; onConfigurationChanged rebuilds the GUI only when it is true,
     * so no views are built before data exists.
     */
    private boolean dataLoaded = false;
    private PreferenceService preferenceService;
    private VersionService versionService;
    private MainActivityHelperClass mainHelper;
    private OnlineChecker onlineChecker;
    private DownloadDialogService downloadDialogService;
    private TimelineViewNew timelineNew;
    private WorldMapNew worldMapNew;
    private MapData mapData;
    private OptionHandler optionHandler;
    private FontManager fontManager;
    private QuickTextViewerService quickTextViewerService;
    private ChronogyView chronologyView;
    private CoordinatorLayout coordinatorLayout;
    private DialogService dialogService;
    private AccessHistoryService accessHistoryService;
    private BookmarksDialog bookmarksDialog;
    private LastStateService lastStateService;
    private TextViewerController textViewerController;
    private MenuItem searchItem;
    private ArrayAdapterSearchView searchView;
    private ToolbarController toolbarController;
    private DemoMessager demoMessager;

    /**
     * Background scroll tasks for the map and the timeline. handleTimeScroller swaps in a new
     * instance whenever the old one is pending or finished, because an AsyncTask can be executed
     * only once.
     */
    private TimescrollerMap timescrollerMap;
    private TimescrollerTimeline timescrollerTimeline;


    public static MainActivity getMain() {
        return main;
    }


    /**
     * Order matters here. appprop must exist before setLanguage resets it for the app type and
     * language. assignServices must run before the tracker message and the exception reporter,
     * which use googleTracker and dialogService. Test builds show their start dialog, whose
     * postProcessWithChooser calls loadModule later; other builds call loadModule directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chronicaApplication = ChronicaApplication.getInstance();
        initAppProperties();
        setLanguage();
        assignServices();
        sendGoogleTrackerStartMessage();
        initExceptionReporter();
        setStrictMode();
        removeTitleBar();
        optionHandler = ChronicaApplication.getOptionHandler();

        // Stores the running version code as a preference string before any content check runs.
        PreferenceService.setPreferenceValue("appversioncode",
                String.valueOf(versionService.getVersionCode(this)));
        mainHelper = new MainActivityHelperClass(this);
        // Replaces the dialogService taken from the application in assignServices with one built
        // for this activity; the exception reporter installed above keeps the reference it was
        // given earlier.
        initDialogService();

        if (VersionService.isTestVersion())
            new TestVersionStartDialog(this, this, appprop).showDialog();
        else
            loadModule();
    }

    private void initDialogService() {
        dialogService = new DialogService(this, appprop, preferenceService,
                versionService, googleTracker, lastStateService);
    }

    /**
     * Saves the current view as the last state before the base call, so loadLastState can restore
     * it later. The GUI is rebuilt only after data has loaded, because initGui needs the loaded
     * history data.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Bookmark bookmark = getCurrentViewAsBookmark();

        lastStateService.saveLastState(bookmark);
        super.onConfigurationChanged(newConfig);
        if (dataLoaded)
            initGui();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * Marks the start of a new tracker session under a fixed screen name.
     */
    private void sendGoogleTrackerStartMessage() {
        googleTracker.setScreenName("START CHRONICA");
        googleTracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
    }

    /**
     * Builds every view component on a fresh layout; setContentView must come first because each
     * init step below looks its view up by id. One WikiTextFunctions instance is shared by the
     * quick text viewer, the chronology and the text viewer. The timescroller tasks are recreated,
     * so each GUI build starts with unstarted tasks.
     */
    public void initGui() {
        // On devices ScreenHelper reports as portrait-only, the orientation is locked before the
        // content is set.
        if (ScreenHelper.portraitOnly(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.mainview);
        WikiTextFunctions wikiTextFunctions = new WikiTextFunctions();
        initQuickTextViewer(wikiTextFunctions);
        initToolbar();
        initGallery(ImageFetcher.getInstance(appprop));
        initChronology(wikiTextFunctions);
        initButtons();
        initTimeline();
        initWorldMap();
        initTextViewer(wikiTextFunctions);
        initDialogs();
        initDemoMessager();
        historyViewFlipper = (ViewFlipper) findViewById(R.id.history_view_flipper);

        quickTextViewerService.initQuickTextViewer();

        timescrollerMap = new TimescrollerMap(this);
        timescrollerTimeline = new TimescrollerTimeline(this);
    }


    /**
     * The quick text viewer gets the text viewer options and the date formatter, so quick texts
     * use the same formatting as the full text viewer.
     */
    private void initQuickTextViewer(WikiTextFunctions wikiTextFunctions) {
        quickTextViewerService = new QuickTextViewerService(this, versionService, this,
                appprop, ChronicaApplication.getInstance().getDateFormatterService(),
                OptionHandler.getTextviewerOptions(), wikiTextFunctions, getResources());
        quickTextViewerService.initQuickTextViewer();
    }

    /**
     * The demo messager needs the coordinator layout of the current content view, so it is created
     * after setContentView.
     */
    private void initDemoMessager() {
        coordinatorLayout = findViewById(R.id.coordinatorlayout);
        demoMessager = new DemoMessager(this, coordinatorLayout, appprop);
    }


    /**
     * The toolbar controller gets the access history and the database functions; updateToolbar
     * later feeds it the current date and view state.
     */
    private void initToolbar() {
        toolbarController = new ToolbarController(
                this,
                this,
                appprop,
                ChronicaApplication.getInstance().getDateFormatterService(),
                accessHistoryService,
                chronicaApplication.getDatabaseFunctions()
        );
    }

    private void initTextViewer(WikiTextFunctions wikiTextFunctions) {
        textViewerController = new TextViewerController(this,
                this.getResources(),
                OptionHandler.getTextviewerOptions(),
                fontManager,
                accessHistoryService,
                wikiTextFunctions);
    }

    /**
     * The bookmarks dialog stores bookmarks through a BookmarkService backed by the preference
     * service, and it shares the access history with the toolbar and text viewer.
     */
    private void initDialogs() {
        bookmarksDialog = new BookmarksDialog(this,
                new BookmarkService(preferenceService, appprop),
                appprop,
                ChronicaApplication.getInstance().getDateFormatterService(),
                accessHistoryService
        );
    }

    /**
     * Called after most state changes. The demo message check runs first, then the toolbar shows
     * the date from getCurrentDate together with the active view type.
     */
    @Override
    public void updateToolbar() {
        demoMessager.showDemoMessageIfNeeded();
        toolbarController.update(getCurrentDate(), viewState);
    }

    /**
     * Uses the date of the current or selected entity, so the toolbar matches what is highlighted;
     * the plain HistoryState date is used only when no entity is current or selected.
     */
    private HistoryDate getCurrentDate() {
        HistoryEntity currentEntity = HistoryState.getCurrentOrSelected();
        return currentEntity != null ? currentEntity.getDate() : HistoryState.getDate();
    }

    private void initTimeline() {
        timelineNew = findViewById(R.id.timelineview);

    }

    /**
     * The map is set up only in builds with a map. It starts at scale 2.8, MapData gets the
     * display density for its measurements, the map is centered on the configured latitude and
     * longitude, and it is drawn in a software layer.
     */
    private void initWorldMap() {
        worldMapNew = findViewById(R.id.worldmapview);
        if (VersionService.hasMap()) {
            mapData = MapData.getInstance();
            worldMapNew.setScale(2.8f);
            mapData.setPixelPerInch(Layouts.getfDensityDpi());
            worldMapNew.centerToLatLong(appprop.getLaltidude(), appprop.getLongidude());
            worldMapNew.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Only the constructor is called and no reference is kept; the manager gets this activity and
     * the version service.
     */
    private void initButtons() {
        new ButtonManager(this, this,
                versionService, getApplicationContext().getResources()
        );
    }


    /**
     * A horizontal list of the HistoryData events. The gallery height comes from a dimension
     * resource and is passed to the adapter. The adapter is also told whether the summary table
     * exists, which decides how summary labels can be built.
     */
    private void initGallery(ImageFetcher imageFetcher) {
        galleryView = (GalleryView) findViewById(R.id.recyclerview);
        galleryView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        galleryHeight = (int) getResources().getDimension(R.dimen.gallery_view_height);

        GalleryViewAdapter galleryViewAdapter = new GalleryViewAdapter(
                this,
                HistoryData.getEvents(),
                appprop,
                galleryHeight,
                new SummaryLabelCreater(
                        chronicaApplication.getDatabaseFunctions(),
                        appprop.getAppLanguage(),
                        ChronicaApplication.getInstance().getDateFormatterService()
                ),
                ChronicaApplication.getInstance().getDataLoaderService().summaryTableExist(),
                imageFetcher
        );

        galleryView.setAdapter(galleryViewAdapter);

        // After a fling, LinearSnapHelper settles the item nearest the list center into the
        // center.
        LinearSnapHelper helper = new LinearSnapHelper(); // Horizontal
        helper.attachToRecyclerView(galleryView);

    }

    /**
     * The chronology list shows HistoryData's chronology events, using the same text viewer
     * options, fonts and access history as the text viewer.
     */
    private void initChronology(WikiTextFunctions wikiTextFunctions) {
        chronologyView = findViewById(R.id.chronologyview);
        chronologyView.setLayoutManager(getDeviceDependingLayout());
        ChronologyViewAdapter chronologyViewAdapter = new ChronologyViewAdapter(
                this,
                HistoryData.getChronologyEvents(),
                appprop,
                chronicaApplication.getDatabaseFunctions(),
                OptionHandler.getTextviewerOptions(),
                fontManager,
                accessHistoryService,
                versionService,
                wikiTextFunctions,
                getResources()
        );
        chronologyView.setAdapter(chronologyViewAdapter);
    }

    /**
     * The column count comes from an integer resource that can vary by device configuration. A
     * value of 3 or 2 gives a vertical staggered grid with that many columns; 1 or any other value
     * gives a plain vertical list, so for example 4 also ends up as a single list.
     */
    private RecyclerView.LayoutManager getDeviceDependingLayout() {
        switch (getResources().getInteger(R.integer.chronology_horizontal_view_count)) {
            case 3:
                return new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            case 2:
                return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            case 1:
            default:
                return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        }
    }

    /**
     * Copies the source type saved in preferences into the shared AppProperties; loadModule later
     * branches on it.
     */
    private void initAppProperties() {
        appprop = AppProperties.getInstance();
        SourceType sourcetype = ChronicaApplication.getInstance().getPreferenceService().getSourceType();
        appprop.setSourceType(sourcetype);
    }

    /**
     * supportRequestWindowFeature must run before content is set, and that happens only later in
     * initGui.
     */
    private void removeTitleBar() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * permitAll turns off StrictMode checks for this thread. Without it the default policy throws
     * on network access from the main thread, and newOnlineVersionAvailable opens a URL connection
     * from loadModule on that thread.
     */
    private void setStrictMode() {
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Needs appprop from initAppProperties: the download dialog service and the Layouts singleton
     * are built from it, the latter with the app language.
     */
    private void assignServices() {
        googleTracker = chronicaApplication.getGoogleanalyticstracker();
        preferenceService = chronicaApplication.getPreferenceService();

        versionService = chronicaApplication.getVersionService();
        dialogService = chronicaApplication.getDialogService();
        accessHistoryService = ChronicaApplication.getAccessHistoryService();
        downloadDialogService = new DownloadDialogService(this, appprop);
        lastStateService = chronicaApplication.getLastStateService();


        layouts = Layouts.getInstance(this, getWindowManager().getDefaultDisplay(),
                getResources(), getPackageName(), appprop.getAppLanguage());

        fontManager = new FontManager(this);
    }


    /**
     * The app language is worked out from the app type and the current properties, then the
     * properties are reset for that type and language.
     */
    private void setLanguage() {
        AppType appType = VersionService.getAppType();
        String appLanguage = LanguageService.evalAppLanguage(appType, appprop);
        appprop.resetProperties(appType, appLanguage);
    }

    /**
     * Installs a process-wide handler for uncaught exceptions, built with the tracker, the dialog
     * service and the version service.
     */
    private void initExceptionReporter() {
        Thread.UncaughtExceptionHandler errorHandler =
                new ExceptionReporterService().getError(this, appprop, dialogService, googleTracker, versionService);
        Thread.setDefaultUncaughtExceptionHandler(errorHandler);
    }

    /**
     * After a language is chosen, the properties and date formatter are switched to it, then the
     * normal start continues through loadModule.
     */
    @Override
    public void languageDialogPostProcess(String language) {
        appprop.resetProperties(VersionService.getAppType(), language);
        ChronicaApplication.getInstance().getDateFormatterService().setLanguage(language);
        loadModule();
    }

    /**
     * Start path for test builds. The version string "Production Test", in any letter case,
     * selects the test app type; any other value selects the production type. The sipro and
     * arranger flags are copied from the dialog. If wipedata is set, stored data is wiped before
     * loadModule runs.
     */
    @Override
    public void postProcessWithChooser(String language, String version, boolean sipro, boolean arranger, boolean wipedata) {
        LanguageHelper.setSimulatedDeviceLanguage(language);

        if (version.equalsIgnoreCase("Production Test")) {
            AppType appType = VersionService.getTestVersionAppType();
            appprop.resetProperties(appType, language);
        } else {
            AppType appType = VersionService.getProductionVersionAppType();
            appprop.resetProperties(appType, language);
        }
        appprop.setBsipro(sipro);
        appprop.setTimelineArranger(arranger);
        ChronicaApplication.getInstance().getDateFormatterService().setLanguage(language);

        if (wipedata)
            WipeDataService.wipeData(appprop);

        loadModule();
    }

    private void wipeData() {
        new File(appprop.getHistoryBrowserPath() + appprop.getVersionenFile()).delete();

        new File(appprop.getDatabasePath() + appprop.getDatabaseName()).delete();

        File imagesfolder = new File(appprop.getImagesPath());
        FileSystemService.deleteDirectory(imagesfolder);

        ChronicaApplication.getInstance().getPreferenceService().saveSourceType(SourceType.UNDEFINED);
    }


    /**
     * Decides the start path and always returns true. Online with the ONLINE source: if a database
     * exists it downloads fresh content when the server file is newer, otherwise it loads; with no
     * database it shows the update dialog. Online with another source: if content needs a newer
     * app and no version file exists, the newer-version dialog appears; otherwise it updates if
     * the checker asks, or else loads an existing database or shows the newer-version dialog.
     * Offline: see the branch below.
     */
    public boolean loadModule() {
        SourceType sourceType = appprop.getSourceType();

        onlineChecker = new OnlineChecker(this);
        googleTracker.send(new HitBuilders.EventBuilder()
                .setCategory("LoadModule")
                .setAction("start")
                .setLabel("start LoadModule " + VersionService.getAppType().getBuildType())
                .build());
        Log.d("Debug Start : ", "vor Check Updates");

        // True only when a version file exists and the database is writable; it is passed to the
        // update checker.
        boolean isValidonSdCard = false;

        if (VersionService.doesVersionFileExist(appprop))
            isValidonSdCard = DatabaseService.checkIsDbWriteable(appprop);

        boolean isDbExistant = DatabaseService.isDatabaseValid(appprop);

        // The update check runs only when online; the operations it returns drive both the update
        // dialog and the offline download.
        if (OnlineChecker.isOnline()) {
            UpdateResult updateresult =
                    new UpdateCheckerService().checkforUpdates(versionService.getVersionCode(this),
                            isValidonSdCard, appprop);
            List<String> operations = updateresult.getOperations();


            if (sourceType == SourceType.ONLINE) {
                if (isDbExistant) {
                    if (this.newOnlineVersionAvailable()) {
                        this.downloadNewOnlineVersion();
                    } else {
                        startAppWithData();
                    }
                } else {
                    showUpdateDialog(operations);
                }
            } else {
                boolean isNoVersionFileExists = !VersionService.doesVersionFileExist(appprop);
                if (isContentForNewerAppversionAvailable(updateresult) && isNoVersionFileExists) {
                    showNewerVersionDialog();
                } else {
                    if (updateresult.shouldUpdateContent()) {
                        showUpdateDialog(operations);
                    } else {
                        if (isDbExistant) {
                            startAppWithData();
                        } else {
                            showNewerVersionDialog();
                        }
                    }
                }
            }

        } else {
            // The must-be-online dialog does not stop the flow; execution goes on to the
            // version-file check below.
            if (sourceType == SourceType.ONLINE) {
                dialogService.showMustBeOnlineDialog();
            }

            if (VersionService.doesVersionFileExist(appprop)) {
                startAppWithData();
            } else {
                // With no version file, DownloadStateManager tells whether an earlier download was
                // cut off, and that picks the message key. The OK button of either alert ends the
                // process.
                if (!new DownloadStateManager(appprop.getHistoryBrowserPath()).isWasinterrupted()) {
                    simpleAlertBox("erststart_");
                } else {
                    simpleAlertBox("downloadinterrupted_notonline_");
                }
            }
        }

        return true;
    }

    /**
     * Wipes the local data, recreates the storage directories and starts the online download;
     * downloadFinished later validates the new database before any data is loaded.
     */
    private void downloadNewOnlineVersion() {
        WipeDataService.wipeData(appprop);
        MainActivityHelperClass.createDirsonSdCard();
        this.downloadContentOnline();
    }

    /**
     * Compares the stored last online update time with the Last-Modified time of the online zip.
     * For example, stored 1000 ms and server 2000 ms returns true. A missing stored date or a
     * ParseException means a download is needed. If the server sends no Last-Modified header,
     * getLastModified returns 0, so any stored date counts as newer and the result is false.
     */
    private boolean newOnlineVersionAvailable() {
        try {
            Date lastonlineupdate = preferenceService.getLastOnlineUpdateDate();
            if (lastonlineupdate == null)
                return true;
            String onlineUrl = UpdateContentService.getOnlineZipURL(appprop);
            URL url = new URL(onlineUrl);
            URLConnection urlConnection = url.openConnection();
            long lastModified = urlConnection.getLastModified();
            // Only HTTP connections have disconnect; the header read above has already made the
            // request.
            if (urlConnection instanceof HttpURLConnection)
                ((HttpURLConnection) urlConnection).disconnect();
            Date lastModifiedDate = new Date(lastModified);

            return lastonlineupdate.getTime() < lastModifiedDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The server could not be asked, so the data already here is kept.
        return false;
    }


    /**
     * If the sipro flag is set and this is not a demo build, the license check runs first and
     * licenceCheckfinished opens the dialog afterwards. Otherwise the dialog opens at once and is
     * told whether a version file exists.
     */
    private void showUpdateDialog(List<String> stringOperation) {
        if (appprop.isBsipro() && !VersionService.isDemoVersion())
            licenseCheck(stringOperation);
        else
            downloadDialogService.showUpdateDialog(VersionService.doesVersionFileExist(appprop), stringOperation);
    }

    /**
     * For example, a minimal app version of 120 with a running version code of 118 returns true,
     * meaning the content needs a newer app.
     */
    private boolean isContentForNewerAppversionAvailable(UpdateResult updateresult) {
        return updateresult.getMinimalAppVersion() > versionService.getVersionCode(this);
    }


    /**
     * The message resource name is the key plus the app language, so "erststart_" with language
     * "en" looks up "erststart_en". OK ends the process, so the app never goes on without data.
     */
    private void simpleAlertBox(String lngtextname) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(MainActivity.this);
        alertbox.setMessage(MainActivityHelperClass.getStringResourceByName(lngtextname + appprop.getAppLanguage()));
        alertbox.setNeutralButton("Ok", (dialog, which) -> finishAndKill());
        alertbox.show();
    }

    /**
     * killProcess after finish ends the process at once, so the activity cannot be restarted in
     * the same process without running onCreate again.
     */
    private void finishAndKill() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void showNewerVersionDialog() {
        String packagename = appprop.getsPackageName();

        if (VersionService.isTestVersion())
            packagename.replace("_test", "");
        dialogService.showNewestVersionDialog();
    }


    /**
     * Both values passed to Sipro.CheckLicense are derived from the package name by helper
     * methods; the result comes back through licenceCheckfinished. Any exception becomes an error
     * dialog with the localized error text, the exception text and at most five stack frames, so a
     * trace of 12 frames shows only its first 5.
     */
    private void licenseCheck(List<String> operations) {
        try {
            String S1 = getApplicationContext().getPackageName();
            String S2 = getApplicationContext().getPackageName();

            byte[] salt = MainActivityHelperClass.getSalt(S1);
            String publickeyBase64 = MainActivityHelperClass.getB64(S2);

            Sipro.CheckLicense("S", this, this,
                    VersionService.doesVersionFileExist(appprop),
                    operations, salt, publickeyBase64);
        } catch (Exception e) {
            String dialogtxt =
                    MainActivityHelperClass.getStringResourceByName("sipro_error_" + appprop.getAppLanguage()) +
                            "\n\n" + e.toString() + "\n";
            int count = e.getStackTrace().length;
            if (count > 5)
                count = 5;
            for (int i = 0; i < count; i++) {
                dialogtxt += e.getStackTrace()[i] + "\n";
            }

            mainHelper.showErrorDialogBox(dialogtxt);

        }
    }

    /**
     * prepareServices runs first so the database services it initializes exist before loadData
     * asks the application for its data loader.
     */
    private void startAppWithData() {
        prepareServices();
        loadData();
    }

    /**
     * The map event manager is built from the current map options and passed on when the
     * application sets up its database services.
     */
    private void prepareServices() {
        MapEventManager mapEventManager = new MapEventManager(getResources(),
                optionHandler.getMapOptions());
        chronicaApplication.initDatabaseServices(this, appprop, mapEventManager);
    }

    /**
     * Loads the history data, then the data preloaded for performance, both through the
     * application's shared loader.
     */
    private void loadData() {
        DataLoaderService dataLoaderService = chronicaApplication.getDataLoaderService();
        dataLoaderService.loadHistoryData();
        dataLoaderService.loadDataForPrePerformance();
    }

    /**
     * Runs after an option dialog closes. The timeline gets the new options and cached bitmaps are
     * dropped so they are drawn again with them. The timeline is then rebuilt at the configured
     * density, and the visible view is refreshed.
     */
    @Override
    public void optionDialogPostProcess() {
        timelineNew.setTimelineProperties(optionHandler.getTimelineOptions());
        BitmapCacher.getInstance().clearBitmapCache();
        optionHandler.getTimelineOptions();
        TIMELINEDENSITY density = TimelineOptions.getTimelineDensity();
        timelineNew.rebuild(density);
        refreshViews();

    }

    /**
     * How each result string is handled: "Error" and any unknown value show the license error
     * alert. "Allow" records a passed check only for code 256, then opens the update dialog.
     * "Deny" records a failed license only for code 561, then shows the not-licensed alert.
     * "ApplicationError" still opens the update dialog.
     */
    @Override
    public void licenceCheckfinished(String result, Integer errorcode, Boolean versionexists, List<String> operations) {
        LicenceResultMarkerService licenceResultMarkerService = new LicenceResultMarkerService(this,
                preferenceService, appprop);

        if (result.equals("Error")) {
            mainHelper.showAlertErrorLicenseCheck(errorcode);
        } else if (result.equals("Allow")) {
            if (errorcode == 256) {
                licenceResultMarkerService.markLicenseCheckedAndOk();

            }
            downloadDialogService.showUpdateDialog(versionexists, operations);
        } else if (result.equals("Deny")) {
            if (errorcode == 561) {
                licenceResultMarkerService.markLicenceNotOk();
            }
            mainHelper.showAlertNotLicensed(String.valueOf(errorcode));
        } else if (result.equals("ApplicationError")) {
            downloadDialogService.showUpdateDialog(versionexists, operations);
        } else
            mainHelper.showAlertErrorLicenseCheck(errorcode);
    }

    /**
     * The flag is set before the GUI is built, so a configuration change from now on triggers a
     * rebuild.
     */
    @Override
    public void loadDataFinished() {
        dataLoaded = true;
        loadDataFinishedActions();
    }

    /**
     * Loads data only when checkDbBeforeFirstConnection accepts the downloaded database.
     */
    @Override
    public void downloadFinished() {
        if (checkDbBeforeFirstConnection())
            startAppWithData();
    }

    /**
     * An invalid downloaded database is wiped, and the dialog's OK ends the process; no data is
     * loaded then. Returns whether the database is valid.
     */
    private boolean checkDbBeforeFirstConnection() {
        if (!DatabaseService.validateDb(appprop)) {
            WipeDataService.wipeData(appprop);
            AlertDialog.Builder alertbox = new AlertDialog.Builder(MainActivity.this);
            alertbox.setMessage(MainActivityHelperClass.getStringResourceByName("nodataexists_" + appprop.getAppLanguage()));
            alertbox.setNeutralButton("Ok", (dialog, which) -> finishAndKill());
            alertbox.show();
            return false;
        }
        return true;
    }

    /**
     * The GUI is built first so the toolbar exists before updateToolbar runs; the bitmap cache is
     * cleared in between so images are drawn fresh for the new views.
     */
    private void loadDataFinishedActions() {
        initGui();
        BitmapCacher.getInstance().clearBitmapCache();
        updateToolbar();
    }

    /**
     * Uses the configured start year, with 0 passed for both month and day.
     */
    private HistoryDate getDefaultStartDate() {
        return HistoryDate.from(AppProperties.getInstance().getiStartYear(), 0, 0);
    }

    /**
     * If the saved bookmark is missing or unusable, the timeline opens at the default start date.
     * A bookmark that throws while it is being shown falls back to the same default view.
     */
    private void loadLastState(DatabaseFunctions databaseFunctions) {
        Bookmark bookmark = lastStateService.loadLastState();
        if (!isValidBookmark(bookmark, databaseFunctions)) {
            HistoryState.setDate(getDefaultStartDate());
            switchTo(ViewType.TIMELINE);
        } else {
            try {
                showViewFromBookmark(bookmark);
            } catch (Exception e) {
                showDefaultView();
            }
        }
    }

    /**
     * A null or invalid bookmark is rejected. A world map bookmark also needs the map tables in
     * the database, so a WORLDMAP bookmark with no map tables is rejected too.
     */
    private boolean isValidBookmark(Bookmark bookmark, DatabaseFunctions databaseFunctions) {

        if (bookmark == null || !bookmark.isValid())
            return false;

        if (bookmark.getBookmarkType().equals(BookmarkType.WORLDMAP)) {
            if (!databaseFunctions.mapTablesExists())
                return false;
        }

        return true;
    }

    private void showDefaultView() {
        HistoryState.setDate(getDefaultStartDate());
        switchTo(ViewType.TIMELINE);
    }

    /**
     * The direction is +1 for down and -1 for up. The changed groups are written to the database
     * and the timeline cache is cleared, so the next draw uses the new order.
     */
    @Override
    public void shiftHistoryGroupDown(String historyGroupName) {
        List<HistoryGroup> groups = TimelineArrangerService.changeOrder(historyGroupName, 1, this);
        updateGroups(groups);
        ChronicaApplication.getInstance().getDataLoaderService().clearTimelineCache();
    }

    public void shiftHistoryGroupUp(String historyGroupName) {
        List<HistoryGroup> groups = TimelineArrangerService.changeOrder(historyGroupName, -1, this);
        updateGroups(groups);
        ChronicaApplication.getInstance().getDataLoaderService().clearTimelineCache();
    }

    @Override
    public void shiftHistoryGroupToVisualGroupDown(String historyGroupName) {
        List<HistoryGroup> groups = TimelineArrangerService.changeVisualGroupOrder(historyGroupName, 1, this);
        updateGroups(groups);
        ChronicaApplication.getInstance().getDataLoaderService().clearTimelineCache();
    }

    @Override
    public void shiftHistoryGroupToVisualGroupUp(String historyGroupName) {
        List<HistoryGroup> groups = TimelineArrangerService.changeVisualGroupOrder(historyGroupName, -1, this);
        updateGroups(groups);
        ChronicaApplication.getInstance().getDataLoaderService().clearTimelineCache();
    }

    /**
     * Builds a plain-text email with one SQL update per history group, holding its display order
     * and visual group. Single quotes in names are doubled so they stay valid SQL literals. The
     * table suffix is empty for language "de" and the language code otherwise, so "en" gives
     * wikigroups_en and "de" gives wikigroups_.
     */
    @Override
    public void sendGroupsChangedReport() {
        Intent emailintent = new Intent(Intent.ACTION_SEND);

        String[] appemailaddress = new String[1];
        appemailaddress[0] = "reports@mail.example";
        emailintent.putExtra(Intent.EXTRA_EMAIL, appemailaddress);
        emailintent.putExtra(Intent.EXTRA_SUBJECT, "changed Groups Report " + appprop.getAppLanguage());

        emailintent.setType("text/plain");

        String text = "";

        for (HistoryGroup group : HistoryData.getHistoryGroups()) {
            String appendLanguage = appprop.getAppLanguage().equals("de") ? "" : appprop.getAppLanguage();
            text += "update wikigroups_"
                    + appendLanguage
                    + " set displayorder = " + group.getDisplayOrder()
                    + ", visualgroup = '" + group.getVisualGroupName().replace("'", "''")
                    + "' where groupname = '" + group.getHistoryGroupName().replace("'", "''") + "';\n\r";

        }
        emailintent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(emailintent);

    }

    /**
     * Writes each group's display order and visual group name, keyed by the group name.
     */
    private void updateGroups(List<HistoryGroup> groups) {
        for (HistoryGroup g : groups) {
            String id = g.getHistoryGroupName();
            chronicaApplication.getDatabaseFunctions().updateHistoryGroupOrder(id,
                    g.getDisplayOrder(),
                    g.getVisualGroupName());
        }
    }

    public void hideQuickTextViewer() {
        quickTextViewerService.hideQuickTextViewer();
    }

    @Override
    public void quickSearchClicked() {
        hideQuickTextViewer();
    }

    @Override
    public void showWikiQuickText(HistoryEntity historyEntity, MotionEvent event) {
        demoMessager.showDemoMessageIfNeeded();

        quickTextViewerService.showWikiQuickText(historyEntity, event);
    }

    @Override
    public void showSummaryQuickText(HistoryEntity historyEntity) {
        quickTextViewerService.showSummaryText(historyEntity);
    }

    /**
     * The text is stored even when it is empty. An empty text ends the loading state and hides the
     * viewer, so no empty viewer stays on screen.
     */
    @Override
    public void receiveWikitextForQuickTextViewer(WikiText wikiText) {
        quickTextViewerService.setWikiTextForViewerState(wikiText);
        if (!wikiText.isEmpty())
            quickTextViewerService.updateQuickTextViewer(wikiText);
        else {
            setQuickTextViewerLoading(false);
            hideQuickTextViewer();
        }
    }

    @Override
    public void setQuickTextViewerLoading(boolean isLoading) {
        quickTextViewerService.setQuickTextViewerLoading(isLoading);
    }

    @Override
    public boolean isVisible() {
        return quickTextViewerService.isVisible();
    }

    /**
     * The current view is pushed onto the access history before switching, so back navigation
     * returns to it.
     */
    @Override
    public void showCurrentSelectedEntityInTextviewer() {
        toolbarController.focusOnTab(ViewType.TEXTVIEWER);
        accessHistoryService.rememberView(getCurrentViewAsBookmark());
        switchTo(ViewType.TEXTVIEWER);
    }

    @Override
    public void galleryRight(int speedX) {
        galleryView.flingFast(-speedX);
    }

    @Override
    public void galleryLeft(int speedX) {
        galleryView.flingFast(-speedX);
    }

    /**
     * The child index is the ViewType ordinal, so this relies on the flipper's children being laid
     * out in enum order; refreshViews reads the index back with the same mapping.
     */
    public void switchViewFlipper(ViewType viewType) {
        viewState.setViewType(viewType);
        historyViewFlipper.setDisplayedChild(viewState.getViewType().ordinal());
    }

    @Override
    public void invalidate() {
        refreshViews();
    }

    /**
     * Choosing a plain date clears both the current and the selected entity, so the toolbar then
     * shows this date instead of an entity's date.
     */
    @Override
    public void setDate(HistoryDate historyDate) {
        HistoryState.setCurrentObject(null);
        HistoryState.setSelectedObject(null);
        HistoryState.setDate(historyDate);
        updateToolbar();
        refreshViews();
    }

    @Override
    public void setTimelineEventFromGallery(Event event) {
        setCurrentHistoryEntity(event);
        timelineNew.invalidate();
    }

    /**
     * Sets only the current entity and clears the selection; setSelectedHistoryEntity below sets
     * both to the same entity.
     */
    @Override
    public void setCurrentHistoryEntity(HistoryEntity historyEntity) {
        HistoryState.setCurrentObject(historyEntity);
        HistoryState.setSelectedObject(null);
        setDate(historyEntity);
    }

    public void setSelectedHistoryEntity(HistoryEntity historyEntity) {
        HistoryState.setSelectedObject(historyEntity);
        HistoryState.setCurrentObject(historyEntity);
        setDate(historyEntity);
    }


    /**
     * A null entity, or one without a date, leaves the date, the toolbar and the demo message
     * untouched.
     */
    private void setDate(HistoryEntity historyEntity) {
        if (historyEntity != null && historyEntity.getDate() != null) {
            HistoryState.setDate(historyEntity.getDate());
            updateToolbar();
            demoMessager.showDemoMessageIfNeeded();
        }

    }

    /**
     * Only the chronology list is refreshed; HistoryState is left as it is.
     */
    @Override
    public void refreshChronology() {
        chronologyView.refresh();
    }


    @Override
    public void setTimelineDate(HistoryDate historyDate) {
        setDate(historyDate);
        updateToolbar();
    }

    @Override
    public void eventClickedOnMap() {
        updateToolbar();
        switchToTextviewer();
    }

    /**
     * Runs the switch again for the visible child, so the timeline or the chronology recenters on
     * the current state; for any other child only the world map is invalidated.
     */
    private void refreshViews() {
        int childPos = historyViewFlipper.getDisplayedChild();

        if (childPos == ViewType.TIMELINE.ordinal()) {
            switchToTimeline();
        } else if (childPos == ViewType.CHRONOLOGY.ordinal()) {
            switchToChronology();
        } else
            worldMapNew.invalidate();
    }

    /**
     * Only in builds where VersionService.isWWII is true are existing data wiped first. The
     * download runs with resume mode off; downloadDialogPostProcessResume passes true instead.
     */
    @Override
    public void downloadDialogPostProcessStartOffline(List<String> operations) {
        googleTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UpdateDialog")
                .setAction("start")
                .setLabel("start Button im UpdateDialog")
                .build());

        if (VersionService.isWWII())
            WipeDataService.wipeData(appprop);

        MainActivityHelperClass.createDirsonSdCard();
        downloadContentOffline(operations, false);
    }

    @Override
    public void downloadDialogPostProcessStartOnline() {
        googleTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UpdateDialog")
                .setAction("start")
                .setLabel("start Button im UpdateDialog")
                .build());

        MainActivityHelperClass.createDirsonSdCard();
        downloadContentOnline();
    }

    private void downloadContentOnline() {
        UpdateDBService updateDBService = new UpdateDBService(appprop, this);
        UpdateContentService contentservice = new UpdateContentService(this, updateDBService, appprop);
        contentservice.doUpdatesOnline();
    }

    private void downloadContentOffline(List<String> operations, boolean isResumemode) {
        UpdateDBService updateDBService = new UpdateDBService(appprop, this);
        UpdateContentService contentservice = new UpdateContentService(this, updateDBService, appprop);
        contentservice.doUpdatesOffline(operations, isResumemode);
    }


    /**
     * Exits the whole VM, so cancelling the download dialog leaves no activity behind.
     */
    @Override
    public void downloadDialogPostProcessCancel() {
        System.exit(0);
    }

    /**
     * After another language is picked in the download dialog, the properties are reset and the
     * whole start decision runs again.
     */
    @Override
    public void downloadDialogPostChooseLanguage(String language) {
        appprop.resetProperties(VersionService.getAppType(), language);
        loadModule();
    }

    @Override
    public void downloadDialogPostProcessResume(List<String> operations) {
        googleTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UpdateDialog")
                .setAction("start")
                .setLabel("start Button im UpdateDialog")
                .build());

        MainActivityHelperClass.createDirsonSdCard();
        downloadContentOffline(operations, true);

    }


    /**
     * searchItem is set only in onCreateOptionsMenu, so this needs the menu to exist. Collapsing
     * the search action view closes any open search while the gallery moves on.
     */
    @Override
    public void nextTimelineEvent() {
        HistoryState.setSelectedObject(null);
        galleryView.nextEvent();
        searchItem.collapseActionView();
    }

    @Override
    public void previousTimelineEvent() {
        HistoryState.setSelectedObject(null);
        galleryView.previousEvent();
        searchItem.collapseActionView();
    }


    /**
     * Jumps the gallery by count events without changing the selection.
     */
    @Override
    public void jumpNextTimelineEvent(int count) {
        galleryView.jumpNextEvent(count);
    }

    @Override
    public void jumpPreviousTimelineEvent(int count) {
        galleryView.jumpPreviousEvent(count);
    }

    /**
     * If the current or selected entity is an event, it becomes the current object so the map
     * shows it. The map is invalidated after the flipper brings it to the front.
     */
    private void switchToMap() {
        HistoryEntity currentHistoryEntity = HistoryState.getCurrentOrSelected();
        if (currentHistoryEntity != null && currentHistoryEntity.getHistoryEntityType() == HistoryEntityType.EVENT)
            HistoryState.setCurrentObject(currentHistoryEntity);
        worldMapNew.showCurrentHistoryEntity();
        switchViewFlipper(ViewType.WORLDMAP);
        worldMapNew.invalidate();
    }

    /**
     * The gallery centers on the entity chosen by getHistoryEntityForCenteringTimeline. The
     * timeline focuses a row only when the current or selected entity is a timeline entity.
     */
    private void switchToTimeline() {
        HistoryEntity centerhistoryEntity = getHistoryEntityForCenteringTimeline();
        galleryView.centerHistoryEntity(centerhistoryEntity);
        switchViewFlipper(ViewType.TIMELINE);

        if (HistoryState.getCurrentOrSelected() instanceof TimelineEntity) {
            timelineNew.focusRow((TimelineEntity) HistoryState.getCurrentOrSelected());
        }
        timelineNew.invalidate();
    }

    /**
     * An event centers on itself. A summary event centers on the overview closest to the
     * HistoryState date. Anything else, or no entity, centers on the event closest to that date.
     */
    private HistoryEntity getHistoryEntityForCenteringTimeline() {
        HistoryEntity currentorselectedhistoryentity = HistoryState.getCurrentOrSelected();
        HistoryEntity centerhistoryEntity;
        if (currentorselectedhistoryentity != null && HistoryEntityType.isEvent(currentorselectedhistoryentity))
            centerhistoryEntity = currentorselectedhistoryentity;
        else if (currentorselectedhistoryentity != null && HistoryEntityType.isSummaryevent(currentorselectedhistoryentity)) {
            centerhistoryEntity = HistoryDataService.getClosestEvent(HistoryData.getOverviewsOnly(), HistoryState.getHistoryDate());
        } else
            centerhistoryEntity = HistoryDataService.getClosestEvent(HistoryData.getEvents(), HistoryState.getHistoryDate());
        return centerhistoryEntity;
    }

    private void switchToChronology() {
        chronologyView.centerHistoryEntity(HistoryState.getCurrentOrSelected());
        switchViewFlipper(ViewType.CHRONOLOGY);
    }

    /**
     * The previous selection is read before setSelectedItem overwrites it, which makes the check
     * below work. A second tap on the already selected item opens it in the text viewer; a first
     * tap shows its quick text.
     */
    @Override
    public void galleryItemClicked(int position) {
        Event event = HistoryData.getEvent(position);
        galleryView.centerHistoryEntity(event);
        Integer selectedItem = galleryView.getSelectedItem();
        galleryView.setSelectedItem(position);
        HistoryState.setSelectedObject(event);

        if (selectedItem != null && selectedItem == position) {
            showCurrentSelectedEntityInTextviewer();
        } else {
            quickTextViewerService.showWikiQuickText(event, 80);
        }
    }

    /**
     * Touching the timeline clears the selection and stops any gallery scrolling in progress.
     */
    @Override
    public void timelineTouchDown() {
        HistoryState.setSelectedObject(null);
        galleryView.stopScroll();

    }

    @Override
    public float getTimelinePositionY() {
        return timelineNew.getTimelinePositionY();
    }

    /**
     * Each bookmark type focuses its toolbar tab, restores the entity and date, shows its flipper
     * child, then restores its own position: timeline Y, map position, text Y and section, or
     * chronology centering. Any failure is wrapped and rethrown so callers such as loadLastState
     * and onBackPressed can fall back. The toolbar is updated only on success.
     */
    @Override
    public void showViewFromBookmark(Bookmark bookmark) throws Exception {

        try {
            if (bookmark instanceof TimelineBookmark) {
                toolbarController.focusOnTab(ViewType.TIMELINE);
                TimelineBookmark departureBookmark = (TimelineBookmark) bookmark;
                // If no entity is found, the selection call does nothing, and reading its date on
                // the next step throws; the catch below rethrows that.
                TimelineEntity historyEntity = (TimelineEntity) HistoryData.getHistoryEntity(departureBookmark.getWikiId(), departureBookmark.getHistoryEntityType());
                setSelectedHistoryEntity(historyEntity);

                HistoryState.setDate(historyEntity.getDate());
                switchViewFlipper(ViewType.TIMELINE);
                galleryView.centerHistoryEntity(historyEntity);
                timelineNew.setTimelinePositionY(departureBookmark.getTimelinePositionY());
            } else if (bookmark instanceof WorldmapBookmark) {
                toolbarController.focusOnTab(ViewType.WORLDMAP);
                WorldmapBookmark departureBookmark = (WorldmapBookmark) bookmark;

                MapEntity currentEntity = (MapEntity) HistoryData.getHistoryEntity(departureBookmark.getWikiId(), departureBookmark.getHistoryEntityType());
                if (currentEntity != null) {
                    HistoryState.setCurrentObject(currentEntity);
                    HistoryState.setDate(currentEntity.getDate());
                } else
                    HistoryState.setDate(departureBookmark.getHistoryDate());
                switchViewFlipper(ViewType.WORLDMAP);
                // An empty wiki id restores only the saved date and map position. Otherwise the
                // event with that id is selected if it exists, and then the position is restored.
                if (departureBookmark.getWikiId().isEmpty()) {
                    HistoryState.setDate(departureBookmark.getHistoryDate());
                    worldMapNew.setMapPosition(departureBookmark.getMapPosition());
                    worldMapNew.invalidate();
                } else {
                    Event event = HistoryData.getEvent(departureBookmark.getWikiId());
                    if (event != null)
                        setSelectedHistoryEntity(event);
                    worldMapNew.setMapPosition(departureBookmark.getMapPosition());
                    worldMapNew.invalidate();
                }

            } else if (bookmark instanceof TextBookmark) {
                toolbarController.focusOnTab(ViewType.TEXTVIEWER);
                TextBookmark departureBookmark = (TextBookmark) bookmark;

                HistoryEntity historyEntity = HistoryData.getHistoryEntity(departureBookmark.getWikiId(), departureBookmark.getHistoryEntityType());
                if (historyEntity != null)
                    setSelectedHistoryEntity(historyEntity);
                switchViewFlipper(ViewType.TEXTVIEWER);
                textViewerController.setTextPosY(departureBookmark.getTextPosY());
                textViewerController.showText(historyEntity, departureBookmark.getSection());
            } else if (bookmark instanceof ChronologyBookmark) {
                toolbarController.focusOnTab(ViewType.CHRONOLOGY);
                ChronologyBookmark departureBookmark = (ChronologyBookmark) bookmark;
                HistoryEntity historyEntity = HistoryData.getHistoryEntity(departureBookmark.getWikiId(), departureBookmark.getHistoryEntityType());
                setSelectedHistoryEntity(historyEntity);
                switchViewFlipper(ViewType.CHRONOLOGY);
                chronologyView.centerHistoryEntity(historyEntity);
            }
        } catch (Exception e) {
            throw new Exception(e);
        }
        updateToolbar();
    }


    @Override
    public MapPosition getMapPosition() {
        return worldMapNew.getMapPosition();
    }

    /**
     * Returns an empty string when nothing on the map is focused; otherwise MapData maps the
     * focused theme to its wiki id.
     */
    @Override
    public String getFocusedWikiIdOnMap() {
        MapDef focusedMapDef = worldMapNew.getFocusedMapDef();
        if (focusedMapDef == null)
            return "";
        else
            return mapData.getWikiIdFromTheme(focusedMapDef.getsTheme());
    }


    @Override
    public TextViewerProps getTextViewerProps() {
        return textViewerController.getTextViewerProps();
    }

    /**
     * Only recenters the chronology list; HistoryState is not changed.
     */
    @Override
    public void chronologyLinkSelected(HistoryEntity chronologyEntity) {
        chronologyView.centerHistoryEntity(chronologyEntity);

    }

    /**
     * Reads the current object only, not the selection. Returns null when the view has nothing to
     * bookmark, for example a timeline with no timeline entity current, or a map whose current
     * object is not a map entity. Any exception is logged and also gives null. Map ids have
     * underscores turned into spaces, so "A_B" becomes "A B".
     */
    @Override
    public Bookmark getCurrentViewAsBookmark() {
        try {
            HistoryEntity currentHistoryEntity;

            if (viewState.isTimeline()) {
                currentHistoryEntity = HistoryState.getCurrentObject();

                if (currentHistoryEntity instanceof TimelineEntity)
                    return new TimelineBookmark((TimelineEntity) currentHistoryEntity, getTimelinePositionY());
            } else if (viewState.isMap()) {
                String wikiIdfromMap = getFocusedWikiIdOnMap();
                wikiIdfromMap = wikiIdfromMap.replace("_", " ");

                currentHistoryEntity = HistoryState.getCurrentObject();
                if (currentHistoryEntity == null)
                    return new WorldmapBookmark(HistoryState.getDate(), wikiIdfromMap, getMapPosition(), wikiIdfromMap);
                else if (currentHistoryEntity instanceof MapEntity)
                    return new WorldmapBookmark((MapEntity) currentHistoryEntity, getMapPosition(), wikiIdfromMap);
            } else if (viewState.isTextviewer()) {
                TextViewerProps textViewerProps = getTextViewerProps();
                return new TextBookmark(textViewerProps.getHistoryEntity(),
                        textViewerProps.getPosY(), textViewerProps.getSection());
            } else if (viewState.isChronology()) {
                currentHistoryEntity = HistoryState.getCurrentObject();
                return new ChronologyBookmark(currentHistoryEntity);
            }
            return null;
        } catch (Exception e) {
            Log.e("Error create Bookmark", e.getMessage());
        }
        return null;
    }

    /**
     * Switches to the text viewer first so the text shown is the current entity's, then reloads
     * it.
     */
    @Override
    public void refreshTextViewerText() {
        switchToTextviewer();
        textViewerController.refreshText();
    }

    /**
     * Map themes switch straight to the map and return. Summary events switch to the chronology,
     * and the switch below then recenters it. For other entities the view type decides: the
     * timeline refreshes, the map shows the entity only if it is an event, and the text viewer
     * opens it and records the access history.
     */
    @Override
    public void quickSearchItemClicked(HistoryEntity historyEntity) {
        HistoryState.setDate(historyEntity.getDate());
        setCurrentHistoryEntity(historyEntity);
        closeSearchView();

        if (HistoryEntityType.isMapthem(historyEntity)) {
            switchTo(ViewType.WORLDMAP);
            return;
        } else if (HistoryEntityType.isSummaryevent(historyEntity)) {
            switchTo(ViewType.CHRONOLOGY);
        }

        switch (viewState.getViewType()) {
            case TIMELINE:
                refreshViews();
                break;
            case WORLDMAP:
                if (HistoryEntityType.isEvent(historyEntity))
                    worldMapNew.showCurrentHistoryEntity();
                break;
            case TEXTVIEWER:
                showCurrentSelectedEntityInTextviewer();
                break;
            case CHRONOLOGY:
                switchToChronology();
                break;
        }
    }

    /**
     * The map redraw is posted to the UI thread through invalidateOnUiThread; the selection is
     * cleared before the map moves to the next date.
     */
    @Override
    public void nextWorldMapEvent() {
        HistoryState.setSelectedObject(null);
        worldMapNew.nextDate();
        invalidateOnUiThread();
        updateToolbar();
    }


    @Override
    public void previousWorldMapEvent() {
        HistoryState.setSelectedObject(null);
        worldMapNew.previousDate();
        invalidateOnUiThread();
        updateToolbar();
    }

    private void invalidateOnUiThread() {
        this.runOnUiThread(() -> {
            worldMapNew.invalidate();
        });
    }

    /**
     * Clears the selection, then starts the map scroller backward or speeds up the one already
     * running.
     */
    public void movePreviousWorldMapEvents() {
        HistoryState.setSelectedObject(null);
        handleTimeScroller(false);
    }


    public void moveNextWorldMapEvents() {
        HistoryState.setSelectedObject(null);
        handleTimeScroller(true);
    }

    /**
     * Same as the map variants, but drives the timeline scroller task.
     */
    public void movePreviousTimelineEvents() {
        HistoryState.setSelectedObject(null);
        handleTimeScrollerTimeline(false);
    }

    public void moveNextTimelineEvents() {
        HistoryState.setSelectedObject(null);
        handleTimeScrollerTimeline(true);
    }


    /**
     * A running task only gets its accellerate flag set, so repeated presses speed it up instead
     * of starting a second task. A pending or finished task is replaced because an AsyncTask runs
     * only once. The new task runs on the thread pool executor, so it does not wait behind other
     * AsyncTasks on the default serial executor.
     */
    private void handleTimeScroller(boolean next) {

        if (timescrollerMap.getStatus() != AsyncTask.Status.FINISHED
                && timescrollerMap.getStatus() != AsyncTask.Status.PENDING)
            timescrollerMap.accellerate = true;
        else {
            timescrollerMap = new TimescrollerMap(MainActivity.this);
            timescrollerMap.setRunning(true);
            if (next)
                timescrollerMap.moveNext();
            else
                timescrollerMap.movePrevious();


            timescrollerMap.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void handleTimeScrollerTimeline(boolean next) {

        if (timescrollerTimeline.getStatus() != AsyncTask.Status.FINISHED
                && timescrollerTimeline.getStatus() != AsyncTask.Status.PENDING)
            timescrollerTimeline.accellerate = true;
        else {
            timescrollerTimeline = new TimescrollerTimeline(MainActivity.this);
            timescrollerTimeline.setRunning(true);
            if (next)
                timescrollerTimeline.moveNext();
            else
                timescrollerTimeline.movePrevious();


            timescrollerTimeline.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Stops the current map task and also clears its acceleration flag.
     */
    public void stopScrollingWorldMapEvents() {
        timescrollerMap.stop();
        timescrollerMap.setAccellerate(false);
    }

    public void stopScrollingTimelineEvents() {
        timescrollerTimeline.stop();
        timescrollerTimeline.setAccellerate(false);
    }


    @Override
    public void search() {
        hideQuickTextViewer();
        showsearchdialog();
    }


    @Override
    public void showCalendar() {
        hideQuickTextViewer();
        new DatePickerDialog(this,
                appprop).show();
    }

    public void openContact() {
        EmailHelper.startEmailWithSolvappsAdress(this);
    }


    /**
     * A scale above 12 is clamped to 12 with no redraw; otherwise it grows by ZOOM_STEP. For
     * example, 11.5 becomes 12.65, and the next press sets it back to 12.
     */
    @Override
    public void mapZoomIn() {
        if (this.worldMapNew.getMapPosition().getScale() > 12f) {
            this.worldMapNew.getMapPosition().setScale(12f);
        } else {
            this.worldMapNew.getMapPosition().setScale(this.worldMapNew.getMapPosition().getScale() * ZOOM_STEP);
            this.worldMapNew.invalidate();
        }
    }

    /**
     * A scale below 1 is reset to 1; otherwise it is divided by ZOOM_STEP. For example, 1.05
     * becomes about 0.95, and the next press resets it to 1.
     */
    @Override
    public void mapZoomOut() {
        if (this.worldMapNew.getMapPosition().getScale() < 1.00f) {
            this.worldMapNew.getMapPosition().setScale(1.00f);
        } else {
            this.worldMapNew.getMapPosition().setScale(this.worldMapNew.getMapPosition().getScale() / ZOOM_STEP);
            this.worldMapNew.invalidate();
        }
    }


    @Override
    public void chronicUp() {
        chronologyView.previousEvent();
    }

    @Override
    public void chronicDown() {
        chronologyView.nextEvent();
    }

    /**
     * Clears the selection and scrolls the timeline by 80. Messages to the Handler redraw the
     * timeline; the Handler is bound to the looper of the calling thread.
     */
    @Override
    public void timelineUp() {
        HistoryState.setSelectedObject(null);
        this.timelineNew.timelinescrollup(80, new Handler() {
            public void handleMessage(android.os.Message msg) {
                MainActivity.this.timelineNew.invalidate();
            }
        });
    }

    @Override
    public void timelineDown() {
        HistoryState.setSelectedObject(null);
        this.timelineNew.timelinescrolldown(80, new Handler() {
            public void handleMessage(android.os.Message msg) {
                MainActivity.this.timelineNew.invalidate();
            }
        });
    }

    /**
     * The request code is the ordinal of SEARCH_ACTIVITY, which onActivityResult compares against.
     */
    void showsearchdialog() {
        Intent showsearch = new Intent(this, SearchActivity.class);
        startActivityForResult(showsearch, ActivityRequestCodes.SEARCH_ACTIVITY.ordinal());
    }


    /**
     * If both the request and result codes are 0, the method returns early. For the search
     * activity, the result code picks the action: show the event named by the "wikiid" extra on
     * the map, or switch to the timeline and center the gallery on that event.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,
                resultCode, data);
        if ((requestCode == 0 && resultCode == 0))
            return;

        if (requestCode == ActivityRequestCodes.SEARCH_ACTIVITY.ordinal()) {
            if (resultCode == ActivityResultType.SHOW_EVENT_ON_MAP.ordinal()) {
                HistoryState.setCurrentObject(HistoryData.getEvent(data.getExtras().getString("wikiid")));
                worldMapNew.showCurrentHistoryEntity();
            }
            if (resultCode == ActivityResultType.SHOW_EVENT_IN_TIMELINE.ordinal()) {
                Event showevent = HistoryData.getEvent(data.getExtras().getString("wikiid"));
                switchViewFlipper(ViewType.TIMELINE);
                galleryView.centerHistoryEntity(showevent);

            }
        }
    }


    /**
     * searchItem and searchView are assigned here, and event navigation and back handling depend
     * on them. The listener returns false, so key events keep their default handling. The last
     * saved view is restored only after the menu is built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        searchItem = menu.findItem(R.id.app_bar_search);

        searchView = ArrayAdapterSearchView.getSearchView(searchItem,
                this);
        SearchView searchViewMenu = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchViewMenu.setMaxWidth(getMaxSearchWidth());

        searchViewMenu.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                return false;
            }
        });

        MenuOptionDisplayer.setTitles(this, menu, appprop);

        loadLastState(chronicaApplication.getDatabaseFunctions());
        return true;
    }

    /**
     * Portrait-only devices let the search field use the full screen width; others cap it with a
     * dimension resource.
     */
    private int getMaxSearchWidth() {
        if (ScreenHelper.portraitOnly(this))
            return ScreenHelper.getScreenWidth(this);
        else
            return (int) getResources().getDimension(R.dimen.toolbar_search_max_width);
    }


    /**
     * The quick text viewer is hidden before any menu action. Settings open by view: the map gets
     * map options, the text viewer and chronology get text viewer options, and the timeline or any
     * other view gets timeline options. Exit hands the current view bookmark to
     * dialogService.exitChronica.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        hideQuickTextViewer();
        switch (item.getItemId()) {
            case R.id.app_bar_search:
                toolbarController.hideDateField();
                return true;

            case R.id.app_bar_calendar:
                showCalendar();
                return true;

            case R.id.app_bar_bookmark:
                bookmarksDialog.show();
                return true;
            case R.id.app_bar_menuitem_contact:
                openContact();
                return true;

            case R.id.app_bar_menuitem_settings:
                if (ViewType.TIMELINE == viewState.getViewType())
                    showTimelineSettings();
                else if (ViewType.WORLDMAP == viewState.getViewType())
                    showMapSettings();
                else if (ViewType.TEXTVIEWER == viewState.getViewType())
                    showTextViewerOptionDialog();
                else if (ViewType.CHRONOLOGY == viewState.getViewType())
                    showTextViewerOptionDialog();

                else
                    showTimelineSettings();
                return true;
            case R.id.app_bar_menuitem_info:
                try {
                    showAbout();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.app_bar_exit:
                dialogService.exitChronica(getCurrentViewAsBookmark());
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Switches first, then shows the current or selected entity's text; with no entity the text
     * viewer keeps whatever it showed before.
     */
    public void switchToTextviewer() {
        switchViewFlipper(ViewType.TEXTVIEWER);
        HistoryEntity historyentity = HistoryState.getCurrentOrSelected();
        if (historyentity != null)
            textViewerController.showText(historyentity);
    }


    private void showTimelineSettings() {
        new TimelineOptionDialog(this, optionHandler).showDialog();
    }

    private void showMapSettings() {
        new MapOptionDialog(this, this, optionHandler).showDialog();
    }

    private void showTextViewerOptionDialog() {
        new TextViewerOptionDialog(this, optionHandler, fontManager, this, this.getResources()).showDialog(viewState);
    }

    /**
     * Before the menu exists, searchView is null and back exits the VM. An open search is closed
     * first. Otherwise the last access-history bookmark is shown and only then removed, so if
     * showing it fails it stays in the history and the exit dialog appears. With no history, back
     * shows the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (searchView == null)
            System.exit(0);

        if (!searchView.isIconified()) {
            closeSearchView();
            invalidate();
        } else if (accessHistoryService.hasHistory()) {
            try {
                showViewFromBookmark(accessHistoryService.getLast());
                accessHistoryService.removeLast();
            } catch (Exception e) {
                dialogService.exitChronica(getCurrentViewAsBookmark());
            }
        } else
            dialogService.exitChronica(getCurrentViewAsBookmark());
    }

    /**
     * Clearing the query without submitting it, then iconifying, collapses the search field.
     */
    private void closeSearchView() {
        searchView.setQuery("", false);
        searchView.setIconified(true);
    }

    /**
     * The toolbar is updated after the switch, when switchViewFlipper has set the new view type.
     */
    @Override
    public void switchTo(ViewType viewType) {
        hideQuickTextViewer();
        toolbarController.focusOnTab(viewType);

        switch (viewType) {
            case WORLDMAP:
                switchToMap();
                break;
            case TIMELINE:
                switchToTimeline();
                break;
            case TEXTVIEWER:
                switchToTextviewer();
                break;
            case CHRONOLOGY:
                switchToChronology();
                break;
        }
        toolbarController.update(getCurrentDate(), viewState);

    }


    public void showAbout() throws PackageManager.NameNotFoundException {
        new InfoDialog(this, appprop).show();
    }


    @Override
    public void timelineScrollUp(float centerYfromTimeline) {

    }


    @Override
    public void timelineScrollDown(float centerYfromTimeline) {
    }

    @Override
    public void galleryOnFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    }


    @Override
    public void openHelp() {

    }


    @Override
    public void showSearchDialog() {

    }

    /**
     * Gives callers this activity as their Android context.
     */
    @Override
    public Context getContext() {
        return this;
    }


    @Override
    public void showArticleActualGalleryIndex() {

    }

    @Override
    public void showPurchaseAlertBox() {

    }


    @Override
    public void rearrangeTimeline() {

    }

    /**
     * Fixed false: this activity reports no loading state through this interface.
     */
    @Override
    public boolean isLoading() {
        return false;
    }


    @Override
    public void setToNearestYear(HistoryDate historyDate) {
    }


}
