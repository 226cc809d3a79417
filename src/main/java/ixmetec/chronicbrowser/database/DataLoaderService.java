/*
 * Loads the app's history data into the shared static HistoryData and MapData stores on a
 * background thread, while a progress dialog on the calling thread shows status. loadHistoryData
 * either restores events and phases from the timeline cache or queries the SQLite tables and
 * arranges and caches the timeline. It then loads map tables when the version has a map, merges
 * stored and web summary events, and builds the sorted chronology. All progress, title, background
 * and finish signals travel as Bundle messages through loadHandler, which updates the dialog and
 * finally hands control back to LoadDataActivity.
 */
package ixmetec.chronicbrowser.database;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.json.JSONException;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.LoadDataActivity;
import ixmetec.chronicbrowser.LoadProgressDialog;
import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.ThemeCacheIndex;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.caching.LRUCacheManager;
import ixmetec.chronicbrowser.caching.TimelineCacheService;
import ixmetec.chronicbrowser.helpers.ConvertCoords;
import ixmetec.chronicbrowser.helpers.DbToPhaseTransformer;
import ixmetec.chronicbrowser.helpers.EventSpaceCalculator;
import ixmetec.chronicbrowser.helpers.FileHelper;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.HistoryDataService;
import ixmetec.chronicbrowser.helpers.MarkUseCacheService;
import ixmetec.chronicbrowser.helpers.MessageHandlerHelper;
import ixmetec.chronicbrowser.helpers.MyRgbColor;
import ixmetec.chronicbrowser.helpers.PhaseSpaceCalculator;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.helpers.ValidationService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventType;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.HistoryGroup;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.SummaryEvent;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.model.WikiReference;
import ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE;
import ixmetec.chronicbrowser.summaryeventsfetcher.SummaryEventFetcher;
import ixmetec.chronicbrowser.timeline.VisualGroup;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.timeline.timelineposition.ZoomHandler;
import ixmetec.chronicbrowser.timelinearranger.TimelineArrangerService;
import ixmetec.chronicbrowser.update.OnlineChecker;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.worldmap.ChronicaMapNew;
import ixmetec.chronicbrowser.worldmap.Correction;
import ixmetec.chronicbrowser.worldmap.MapData;
import ixmetec.chronicbrowser.worldmap.MapPoint;
import ixmetec.chronicbrowser.worldmap.Site;
import ixmetec.chronicbrowser.worldmap.SiteCreator;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;

/**
 * The context passed in must be an Activity, and a LoadDataActivity for the finish step, because
 * the handler and the abort checks cast it. Most loaders replace the contents of the shared
 * MapData and HistoryData lists.
 */
public class DataLoaderService {

    final public static String SUMMARYEVENTS_TABLE = "summaryevents";
    private static final String HISTORY_EVENTS = "historyevents";
    /**
     * These two counts bound the background image names picked during event loading. Normal
     * versions use offsets 0..19; the WWII version uses 20 plus 0..14, so 20..34.
     */
    static int iAnzahlHintergrundbilderDialog = 20;
    static int iAnzahlHintergrundbilderDialogWW2 = 15;

    /**
     * Builds the chronology from real events plus all summary events, sorted ascending by date.
     * The comparator returns 0 for equal dates, -1 when isLessThen holds and 1 otherwise. The
     * sorted list is appended to the existing chronology list, which is not cleared here.
     */
    public static void setChronologyEvents() {
        List<HistoryEntity> hlReturn = new ArrayList<>();

        // get all real events
        for(Event about : HistoryData.getEvents()){
            if (about.isRealEvent()) {
                hlReturn.add(about);
            }
        }

        // get all SummaryEvents
        for(SummaryEvent about : HistoryData.getSummaryEvents()){
            hlReturn.add(about);
        }

        // do sorting
        Collections.sort(hlReturn, (about1, about2) -> {
            HistoryDate d1 = about1.getDate();
            HistoryDate d2 = about2.getDate();
            if (d1.equals(d2)) return 0;
            if (d1.isLessThen(d2)) return -1;
            return 1;
        });

        // Ergebnis kopieren
        HistoryData.getChronologyEvents().addAll(hlReturn);
    }

    /**
     * Handler fuer den Anzeige-Dialog
     */
    @SuppressLint("HandlerLeak")
    private final Handler loadHandler = new Handler() {
        // The keys are checked in a fixed order and each match returns. A background change wins
        // over the wrong-cache status, which wins over small text and then over a title change.
        // Any other status becomes dialog text, except "finish". Because the Handler is built
        // without a Looper, it runs on the thread that constructed this service, so the dialog is
        // touched only there.
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String status = bundle.getString("status");
            String newBackground = bundle.getString("changebackground");
            String titleText = bundle.getString("TitleText");
            String smallText = bundle.getString("SmallText");
            if (status == null) status = "";
            if (newBackground == null) newBackground = "";
            if (titleText == null) titleText = "";
            if (smallText == null) smallText = "";
            // Background messages carry no other key, so returning early here drops nothing.
            if (!newBackground.equals("")) {
                progressDialog.setImage(newBackground);
                return;
            }
            if (status.equals("wrongcache")) {
                showWrongCacheDialog();
                return;
            }
            if (!smallText.equals("")) {
                progressDialog.setSmallText(Html.fromHtml(smallText));
                return;
            }
            if (status.equals("setTitle")) {
                progressDialog.setTitelText(Html.fromHtml(titleText));
                return;
            }
            // Status strings are rendered as HTML, so progress text such as "25 %" and loader
            // labels both pass through Html.fromHtml.
            if (!status.equals("finish")) {
                progressDialog.setText(Html.fromHtml(status));
            } else {

                Log.v("check nomedia files ", " start");
                // The media-file check on the images folder under the browser path runs on the
                // handler thread before the activity is told that loading is done.
                FileHelper.checkMediaFIles(new File(appprop.getHistoryBrowserPath() + "/images"));
                Log.v("check nomedia files ", " end");
                ((LoadDataActivity) context).loadDataFinished();

                // The dialog is dismissed only after loadDataFinished returns, so the activity's
                // follow-up runs while the dialog is still up.
                progressDialog.dismiss();
            }
        }
    };
    public static final String LOAD_HISTORY_DATA = "loadHistoryData";
    /**
     * Created in loadHistoryData. The loaders read its transfer flag and hand it to the summary
     * events loader, so loadHistoryData must run before any of them.
     */
    LoadProgressDialog progressDialog;
    private TimelineCacheService timelineCacheService;
    private DatabaseService databaseService;
    private Context context;
    private AppProperties appprop;
    private VersionService versionService;
    private Resources resources;
    private MapData mapData;
    private MapEventManager mapEventManager;
    private TimelinePositionHelper timelinePositionHelper;
    private DatabaseFunctions databaseFunctions;
    private TimelineArrangerService timelineArrangerService;
    private ChronicaApplication chronicaApplication;
    private ConvertCoords convertCoords;
    private SummaryEventsLoader summaryEventsLoader;
    private SiteCreator siteCreator;
    /**
     * Wires the timeline position helper into both space calculators and the arranger, so all
     * three share the same zoom markers and NORMAL density.
     */
    public DataLoaderService(Context context, DatabaseService databaseService, AppProperties appProperties, VersionService versionService, Resources resources, MapEventManager mapEventManager) {
        this.appprop = appProperties;
        this.versionService = versionService;
        this.resources = resources;
        this.mapEventManager = mapEventManager;
        convertCoords = new ConvertCoords(1d);
        this.databaseService = databaseService;
        this.databaseFunctions = new DatabaseFunctions(context, databaseService, appProperties);
        this.mapData = MapData.getInstance();
        this.context = context;
        this.chronicaApplication = (ChronicaApplication) context.getApplicationContext();
        this.timelinePositionHelper = new TimelinePositionHelper(ZoomHandler.loadZoomMarkers(appProperties), TIMELINEDENSITY.NORMAL);
        this.timelineArrangerService = new TimelineArrangerService(new PhaseSpaceCalculator(timelinePositionHelper, appProperties.getTimelineArrangerConfig()), new EventSpaceCalculator(timelinePositionHelper, appProperties.getTimelineArrangerConfig()), timelinePositionHelper);
        this.summaryEventsLoader = new SummaryEventsLoader(context, appProperties);
        this.siteCreator = new SiteCreator(resources);
    }

    // load history data, sites and themes
    public void loadHistoryData() {

        // Reports the screen name "LOAD EVENTS" to the tracker held by the application object.
        chronicaApplication.getGoogleanalyticstracker().setScreenName("LOAD EVENTS");

        progressDialog = new LoadProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // All database work runs on this thread. It talks to the UI only through loadHandler
        // messages, apart from the direct abort path in getEventsFromSql.
        Thread loadthread = new Thread() {
            public void run() {
                boolean bCacheLoaded = false;

                // Events, timeline events and phases are cleared first, so a reload never mixes
                // new rows with old ones.
                HistoryData.clearEventsInTimeline();
                HistoryData.clearEvents();
                HistoryData.clearPhases();

                Message msg = new Message();
                Bundle b = new Bundle();
                // Picks the first dialog background. The WWII version uses 27 plus 0..15, giving
                // names "progress__27" to "progress__42"; other versions use "progress__0" to
                // "progress__26".
                if (VersionService.isWWII()) {
                    b.putString("changebackground", "progress__" + (new Random().nextInt(16) + 27));
                } else {
                    b.putString("changebackground", "progress__" + new Random().nextInt(27));
                }
                msg.setData(b);
                loadHandler.sendMessage(msg);

                // The cache service gets the same handler, so it can post its own progress or
                // wrong-cache messages to the dialog.
                timelineCacheService = new TimelineCacheService(context, loadHandler, appprop, databaseService);

                // Writability is checked once. It decides both whether loadCache may save and
                // whether freshly arranged data is written to the cache later.
                boolean bCanSaveCache = databaseService.isWriteable();

                // Groups are loaded after a cache restore because arranging, the only other step
                // that loads them, is skipped when the cache succeeds.
                if (MarkUseCacheService.canCacheBeLoaded()) {
                    bCacheLoaded = timelineCacheService.loadCache(false, bCanSaveCache);

                    loadGroups();
                }

                // ZoomHandler is initialised and its markers reloaded from the app properties
                // before either path uses the timeline.
                ZoomHandler.getInstance();
                ZoomHandler.loadZoomMarkers(appprop);

                // This is the fallback when no cache was allowed or loadCache returned false. It
                // reads the tables, arranges the timeline, and, if the database is writable,
                // stores events, timeline events and phases in the cache.
                if (!bCacheLoaded) {
                    sendTitleChange("warten_");
                    loadHistoryDataFromDb();

                    // The mark call is made both before arranging and after caching, so it is set
                    // even when the database is read-only.
                    MarkUseCacheService.markReadyForLoadCache();
                    sendTitleChange("kalkulieren_");
                    arrangeTimeline(loadHandler);

                    if (bCanSaveCache) {
                        Log.v("loadHistoryData", "cacheEventsPhases");
                        timelineCacheService.cacheEventsPhases(HistoryData.getEvents(), HistoryData.getEventsIntimeline(), HistoryData.getPhases());
                        MarkUseCacheService.markReadyForLoadCache();
                    }
                }
                // Map data is loaded after events on both paths, because createMapEvents reads
                // HistoryData.getEvents().
                if (VersionService.hasMap())
                    loadMapData(loadHandler);

                sendTitleChange("warten_");
                loadSummaryEvents();

                // Must follow loadSummaryEvents, because the chronology merges the summary events
                // it stores.
                setChronologyEvents();

                // When validation fails, the cache table is deleted and the dialog is told
                // "wrongcache", which asks the user to restart. The next start then rebuilds from
                // the tables.
                boolean cacheDataValid = HistoryData.validateEvents();
                Log.v("loadHistoryData", "cacheDataValid : " + cacheDataValid);

                if (cacheDataValid) {
                    LRUCacheManager.getInstance().setMemoryLimit();
                    Log.v("DataLoaderService", "cache ok finished.");
                    ValidationService validationService = new ValidationService(timelinePositionHelper, appprop.getTimelineArrangerConfig());
                    validationService.validateData();
                    sendStatus("finish");
                } else {
                    clearTimelineCache();
                    sendStatus("wrongcache");
                }
            }
        };
        loadthread.start();
    }

    /**
     * Status strings are sent under the key "status". The handler treats "finish", "wrongcache"
     * and "setTitle" as commands and shows any other value as text.
     */
    private void sendStatus(String status) {
        MessageHandlerHelper.sendMessagetoHandler(loadHandler, status, "status");
    }

    private void sendTitleChange(String text) {
        Message msg = new Message();
        Bundle b = new Bundle();
        // The title comes from a string resource named by the prefix plus the app language. If the
        // language were "en", "warten_" would resolve "warten_en".
        b.putString("TitleText", ResourceHelper.getStringResourceByName(context, text + appprop.getAppLanguage()));
        b.putString("status", "setTitle");
        msg.setData(b);
        loadHandler.sendMessage(msg);
    }

    /**
     * Runs the wikitext count query on the read connection. Nothing from the result is stored by
     * this method.
     */
    public void loadDataForPrePerformance() {
        DatabaseFunctions.getWikitextCount(DatabaseService.getConnectionRead());
    }

    /**
     * Groups are reloaded before arranging, because the arranger lays out events by history and
     * visual group.
     */
    public void arrangeTimeline(Handler loadHandler) {
        Log.v("DataLoaderService", "arrangeTimeline");
        loadGroups();
        timelineArrangerService.arrangeTimeLine(loadHandler);
        Log.v("DataLoaderService", "arrangeTimeline finished.");
    }

    /**
     * Deletes the cache table through the service created in loadHistoryData, so it needs that
     * method to have run first.
     */
    public void clearTimelineCache() {
        timelineCacheService.deleteCacheTable();
    }

    private List<HistoryGroup> loadHistoryGroups() {
        List<HistoryGroup> historyGroups = new ArrayList<>();
        SQLiteDatabase dbRead = DatabaseService.getConnectionRead();
        // The LEFT JOIN keeps history groups that have no visual group row. For those,
        // displayOrder and sortorder read as null and getInt gives 0 for null columns in SQLite.
        Cursor cursor = dbRead.rawQuery("select groupname, hg.visualgroup, displayOrder, sortorder from historygroups hg LEFT JOIN visualgroups vg on hg.visualgroup = vg.visualgroup;", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            historyGroups.add(new HistoryGroup(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
        }
        cursor.close();
        return historyGroups;
    }

    /**
     * Reads every visual group with its sort order. The rows come back in table order, and this
     * method does no sorting of its own.
     */
    private List<VisualGroup> loadVisualGroups() {
        List<VisualGroup> visualGroups = new ArrayList<>();
        SQLiteDatabase dbRead = DatabaseService.getConnectionRead();
        Cursor cursor = dbRead.rawQuery("select visualGroup, sortorder from visualgroups;", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            visualGroups.add(new VisualGroup(cursor.getString(0), cursor.getInt(1)));
        }
        cursor.close();

        return visualGroups;
    }

    /**
     * The order matters: events must be set before loadEventsInTimeline, which derives the
     * timeline list from HistoryData.getEvents().
     */
    private void loadHistoryDataFromDb() {
        Log.v("DataLoaderService : ", "loadHistoryDataFromDb");

        loadGroups();
        loadEvents();
        loadPhases();
        loadEventsInTimeline();
        Log.v("DataLoaderService : ", "loadHistoryDataFromDb fertig !");

    }

    /**
     * Both group lists replace the previous ones in HistoryData rather than being merged.
     */
    private void loadGroups() {
        HistoryData.setHistoryGroups(loadHistoryGroups());
        HistoryData.setVisualGroups(loadVisualGroups());
    }

    /**
     * Hole Historie Daten aus Datenbank
     */
    private void loadEvents() {

        // Widens the configured year range by 30 years on each side. The SQL uses strict
        // comparisons, so for 1000..2000 it keeps derived years 971 to 2029.
        List<Event> events = getEventsfromDBTimeline(appprop.getiYearfrom() - 30, appprop.getiYearto() + 30, loadHandler);

        List<Event> bigMarkersEvents = new ArrayList<>();
        Log.d("DEBUG_SETIMAGE", "start");
        for (Event about : events) {
            if (about.isOverview()) {
                bigMarkersEvents.add(about);
            }
        }
        Log.d("DEBUG_SETIMAGE", "end");

        // Replaces the shared event list with the rows that passed dateCorrections.
        HistoryData.setEvents(events);
    }

    /**
     * Starts with the stored summary events. On API 24 and later, when online, any stored events
     * inside the web batch's date range are swapped for the web batch. Any exception on that path
     * is logged, and the stored list is kept as it stood.
     */
    private void loadSummaryEvents() {
        List<SummaryEvent> summaryEventsFromDB = summaryEventsLoader.getSummaryEventsfromDB(progressDialog);
        Log.i("SummaryEventsCount", "" + summaryEventsFromDB.size());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                if (canSummaryEventsBeFetchedFromWeb()) {
                    List<SummaryEvent> summaryEventsFromWiki = loadSummaryEventsFromWiki();
                    // If the fetch returned null, deleteEventsInRange hands the stored list back
                    // untouched. The following addAll then throws into the catch below.
                    summaryEventsFromDB = deleteEventsInRange(summaryEventsFromDB, summaryEventsFromWiki);
                    summaryEventsFromDB.addAll(summaryEventsFromWiki);
                }
            } catch (Exception e) {
                Log.e("Summaryevents", "could not be fetched.", e);
            }
        }

        HistoryData.setSummaryEvents(summaryEventsFromDB);
    }

    /**
     * Returns the stored list unchanged when either list is null or empty, or on API levels before
     * 24. Otherwise it drops stored events whose date lies between the earliest and latest web
     * date, bounds included. With web events from year 10 to 20, a stored event in year 15 or 20
     * is dropped and one in year 21 kept.
     */
    public List<SummaryEvent> deleteEventsInRange(List<SummaryEvent> summaryEventsDb, List<SummaryEvent> summaryEventsWeb) {
        if (summaryEventsDb != null && !summaryEventsDb.isEmpty() && summaryEventsWeb != null && !summaryEventsWeb.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Both bounds come from HistoryDate.compareTo, the same ordering isDateInRange uses,
            // so the filter and the bounds agree.
            HistoryDate minDate = summaryEventsWeb.stream()
                    .map(SummaryEvent::getDate)
                    .min(HistoryDate::compareTo)
                    .orElse(null);

            HistoryDate maxDate = summaryEventsWeb.stream()
                    .map(SummaryEvent::getDate)
                    .max(HistoryDate::compareTo)
                    .orElse(null);

            if (minDate != null && maxDate != null) {
                // Remove summaryEventsDb entries that fall within the date range
                summaryEventsDb = summaryEventsDb.stream()
                        .filter(event -> !isDateInRange(event.getDate(), minDate, maxDate))
                        .collect(Collectors.toList());
            }
        }

        return summaryEventsDb;
    }

    /**
     * Inclusive on both ends, because compareTo results of 0 count as inside.
     */
    private boolean isDateInRange(HistoryDate date, HistoryDate minDate, HistoryDate maxDate) {
        return date.compareTo(minDate) >= 0 && date.compareTo(maxDate) <= 0;
    }

    private List<SummaryEvent> loadSummaryEventsFromWiki() {
        // The fetcher language is the app language upper-cased. A language code without a matching
        // LANGUAGE constant makes valueOf throw IllegalArgumentException, which the caller's catch
        // logs.
        SummaryEventFetcher summaryEventFetcher = new SummaryEventFetcher(LANGUAGE.valueOf(appprop.getAppLanguage().toUpperCase()));
        try {
            // Only the current real-world year is fetched. IO and JSON errors are printed, and the
            // method then returns null.
            return summaryEventFetcher.getSummaryEventsForYear(HistoryDate.REAL_WORLD_CURRENT_YEAR);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requires both network access and API 24 or later, the same level the stream code in
     * deleteEventsInRange needs.
     */
    public static boolean canSummaryEventsBeFetchedFromWeb() {
        return OnlineChecker.isOnline() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Delegates the date filtering to HistoryData, using the same string bounds.
     */
    public List<SummaryEvent> getSummaryEvents(String minDate, String maxDate) {
        return HistoryData.getSummaryEvents(minDate, maxDate);
    }

    private void loadPhases() {
        // Debug builds load phases only when the isBloadphases flag is set; release builds always
        // load them. When skipped, the phase list keeps whatever it held, which loadHistoryData
        // cleared.
        if (appprop.isDebugVersion()) {
            if (appprop.isBloadphases()) HistoryData.setAlPhases(getPhasesfromDB());
        } else {
            HistoryData.setAlPhases(getPhasesfromDB());
        }
    }

    /**
     * Hole History Data Daten aus der Datenbank in die Timeline
     */
    private void loadEventsInTimeline() {
        // HistoryDataService derives the timeline list from the event list already set by
        // loadEvents.
        HistoryData.setEventsinTimeline(new HistoryDataService().getEventsInTimeline(HistoryData.getEvents()));
    }

    private List<Event> getEventsfromDBTimeline(int yearfrom, int yearto, Handler loadHandler) {
        // The year column is computed from the stored year and rowid with integer division. For
        // rowid 7 that is year - 1 + 3, so year + 2, and the range filter applies to this derived
        // value.
        String sql = createUnionSqlStatement(yearfrom, yearto, " (year-(rowid/5)+(rowid/2)) ", hasLatLongFields());
        return getEventsFromSql(loadHandler, sql);
    }

    private String createUnionSqlStatement(int yearfrom, int yearto, String year, boolean hasLatLongFields) {
        String sql;
        // Overview rows come from summaryevents when that table exists, otherwise from
        // historydata. Both selects line up column for column with the historyevents select, so
        // createEventFromCursor can read positions 7 to 9 the same way for either source.
        sql = (summaryTableExist() ? getSqlSummaryData() : getSqlHistoryData()) + " union" + getSqlHistoryEvents(yearfrom, yearto, year, hasLatLongFields);
        Log.v("createUnion_sql", sql);
        return sql;
    }

    private String getSqlHistoryEvents(int yearfrom, int yearto, String year, boolean hasLatLongFields) {
        String sql;
        // The literal 1 at position 7 marks rows as real events; the overview selects put 2 there.
        // The outer select fixes the column order the union needs.
        sql = (" select wikiid,wikiurl,title,image,year,month,day,1,display,phase,category,grouptext, precision" + getLatLong(hasLatLongFields) + ",rowid ");
        sql = sql + (" from (" + getSqlHistoryEventsSubquery(year, hasLatLongFields)+" ) ");
        // Rows with an empty wikiid are excluded, and both year bounds are exclusive.
        sql = sql + (" where  year<" + yearto + " and year>" + yearfrom + " and wikiid!=''");
        // In SQLite this ORDER BY sorts the whole union, not just the historyevents part. UNION
        // also removes rows that are identical in every column.
        sql = sql + " order by year,month,day,wikiid asc;";
        return sql;
    }

    private String getSqlHistoryEventsSubquery(String year, boolean hasLatLongFields) {
        String sql;
        sql = " select wikiid,title,image,  ";
        sql += year;
        // Empty month or day strings become 0, so the later integer reads and setDate get 0 rather
        // than text.
        sql += " year,case when month='' then 0 else month end month,case when day='' then 0 else day end day,1,display,phase,category,grouptext,precision, wikiurl" + getLatLong(hasLatLongFields) + ",rowid";
        sql += (" from historyevents ");
        return sql;
    }

    private int getCount(Cursor cursor) {
        cursor.moveToLast();        // needed because count-method does not really work, so we set
        cursor.moveToFirst();       // the cursor to last and bevore to first
        return cursor.getCount();
    }

    /**
     * Walks every row, keeping events that pass dateCorrections, and posts progress as it goes. It
     * runs on the loader thread while the handler updates the dialog.
     */
    private List<Event> getEventsFromSql(Handler loadHandler, String sql) {
        List<Event> hlReturn = new ArrayList<>();
        SQLiteDatabase dbr;
        dbr = DatabaseService.getConnectionRead();
        Cursor cursor = dbr.rawQuery(sql, null);
        // countRows is the divisor for the percentage. An empty result gives 0, but the loop body
        // never runs then, so no division happens.
        int countRows = getCount(cursor);
        int counter = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Event newEvent = createEventFromCursor(cursor);
            // dateCorrections starts from true and only ever turns a row invalid. Rejected rows
            // still advance the counter, so the percentage keeps tracking cursor position.
            if (dateCorrections(newEvent, true))
                hlReturn.add(newEvent);

            counter++;
            // Every 2000 rows the dialog background changes to a random image in the ranges set by
            // the two static counts.
            if (counter % 2000 == 0) {
                Message msg = new Message();
                Bundle b = new Bundle();
                if (VersionService.isWWII()) {
                    b.putString("changebackground", "progress__" + (iAnzahlHintergrundbilderDialog + new Random().nextInt(iAnzahlHintergrundbilderDialogWW2)));
                } else {
                    b.putString("changebackground", "progress__" + new Random().nextInt(iAnzahlHintergrundbilderDialog));
                }
                msg.setData(b);
                loadHandler.sendMessage(msg);
            }
            if(counter%5 == 0) {
                Message msg = new Message();
                Bundle b = new Bundle();
                // Sent every 5 rows. At row 500 of 2000 the status reads "25 %", because the float
                // ratio is scaled and then truncated to int.
                b.putString("status", String.valueOf((int)(((float)counter/(float)countRows)*100f)+" %"));
                msg.setData(b);
                loadHandler.sendMessage(msg);
            }
            // When the dialog's isBtransef flag reads false, the loop finishes the activity and
            // kills the process from the loader thread, without waiting for the handler.
            if (!progressDialog.isBtransef()) {
                ((Activity) context).finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            cursor.moveToNext();
        }
        cursor.close();
        return hlReturn;
    }

    /**
     * Looks columns up by name. With a union, SQLite names the result columns after the first
     * select, which is why the overview selects alias every column.
     */
    private String getString(Cursor cursor, String identifier) {
        return cursor.getString(cursor.getColumnIndex(identifier));
    }

    private void loadMapData(Handler loadHandler) {

        // Without the map tables nothing here runs and the map stores keep their previous
        // contents.
        if (!databaseFunctions.mapTablesExists())
            return;

        databaseFunctions.setLoadHandler(loadHandler);
        loadCorrections();              // Lade Kartenkorrekturen
        loadThemes(mapData);                     // Lade Kartenthemen
        loadSites();                    // Lade Kartenorte
        loadMapWikireferences();
        // Map events are built here, after themes and sites and before world and river objects,
        // from the event list already in HistoryData.
        createMapEvents();
        loadWorldObjects();             // Lade Weltobjekte
        loadRiverObjects();             // Lade Flussdaten
        // The theme cache index is loaded only when MapData reports its cache as usable.
        if (mapData.isCacheOk())
            loadThemeCacheIndex();

    }

    private void createMapEvents() {
        MessageHandlerHelper.sendMessagetoHandler(this.loadHandler, "create map events ...", "status");
        // Replaces the map event list with what the manager derives from the current events.
        mapData.setMapEvents(mapEventManager.getMapEvents(HistoryData.getEvents()));
    }

    /**
     * Lade Phasen aus der Datenbank
     */
    private List<Phase> getPhasesfromDB() {

        List<Phase> hlReturn = new ArrayList<>();
        SQLiteDatabase dbr = DatabaseService.getConnectionRead();
        String sql;
        // Lists each phase group once, ordered by descending derived span. The left join supplies
        // the group colour and leaves 0 for groups without a historygroups row.
        sql = " select grouptext, colorr ,colorg ,colorb from   ( select grouptext from historyphases group by grouptext order by (year_to-(rowid/5)+(rowid/2)) - (year-(rowid/5)+(rowid/2)) desc ) a  left outer join historygroups on  a.grouptext=historygroups.groupname     ";

        Cursor cursor = dbr.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int iR, iG, iB;
            double dMin = 1., dMax = 50.;

            String sPhase = cursor.getString(0);

            iR = cursor.getInt(1);
            iG = cursor.getInt(2);
            iB = cursor.getInt(3);

            String sql_subsql;
            sql_subsql = " SELECT grouptext, (year-(rowid/5)+(rowid/2))  year,month,day, (year_to-(rowid/5)+(rowid/2))  year_to,month_to,day_to,title,image,precision,wikiid,category,image,wikiurl FROM historyphases ";
            // Single quotes are doubled so a group name containing an apostrophe stays a valid SQL
            // string literal.
            sql_subsql = sql_subsql + " where grouptext = '" + sPhase.replace("'", "''") + "' ";
            // Within a group, phases are ordered longest derived span first, then by wikiid
            // descending.
            sql_subsql = sql_subsql + " order by ( (year_to-(rowid/5)+(rowid/2))  -  (year-(rowid/5)+(rowid/2)) ) desc,wikiid desc ";
            Cursor cursor_sub = dbr.rawQuery(sql_subsql, null);
            cursor_sub.moveToFirst();
            while (!cursor_sub.isAfterLast()) {
                /**
                 * Zufallsfarbe, wenn Farbe in Datenbank nicht definiert ist
                 */
                if (iR == 0 && iG == 0 && iB == 0) {
                    // Each channel becomes 151..200, since Math.random()*50+1 truncates to 1..50
                    // before 150 is added. The new value is no longer 0,0,0, so every later phase
                    // of the group reuses this colour.
                    iR = (int) (Math.random() * (dMax - dMin + 1) + dMin) + 150;
                    iG = (int) (Math.random() * (dMax - dMin + 1) + dMin) + 150;
                    iB = (int) (Math.random() * (dMax - dMin + 1) + dMin) + 150;
                }
                // Column positions in the subquery are what getPhase reads, so the two SQL strings
                // and getPhase must change together.
                Phase phase = getPhase(sPhase, new MyRgbColor(iR, iG, iB).invoke(), cursor_sub);
                int iTempYearFrom = phase.getDateFrom().getYear();    // Startjahr der Phase
                int iTempYearTo = phase.getDateTo().getYear();        // Endjahr der Phase
                // Demo builds keep only phases that overlap 1600..1800 clickable. A phase from
                // 1500 to 1650 stays clickable, while one ending in 1590 does not.
                if (VersionService.isDemoVersion() && (iTempYearTo < 1600 || iTempYearFrom > 1800)) {  // Phase wird in der Demoversion deaktiviert
                    phase.setBclickable(false);
                }
                hlReturn.add(phase);
                cursor_sub.moveToNext();
            }
            cursor_sub.close();
            cursor.moveToNext();
        }
        cursor.close();
        return hlReturn;
    }

    /**
     * Builds a phase from the current subquery row. Empty date parts become "0" before parsing;
     * non-numeric text makes Integer.valueOf throw NumberFormatException and ends the load thread.
     */
    private Phase getPhase(String sPhase, MyRgbColor rgb, Cursor cursor) {
        Phase phase = new Phase();
        int iR, iG, iB;
        String sTitle, sPicture, sPrecision;
        String sWikiId;
        String sCategory;
        String sImage;
        String sWikiUrl;

        String temp_ifrom = cursor.getString(1);
        String temp_imonthfrom = cursor.getString(2);
        String temp_idayfrom = cursor.getString(3);

        String temp_iTo = cursor.getString(4);
        String temp_iMonthTo = cursor.getString(5);
        String temp_iDayTo = cursor.getString(6);

        sTitle = cursor.getString(7);     // TBD: wikititle?
        sPicture = cursor.getString(8);
        sPrecision = cursor.getString(9);
        sWikiId = cursor.getString(10);
        sCategory = cursor.getString(11);
        // Column 12 is the second image column of the subquery, and it is the value set as the
        // phase image.
        sImage = cursor.getString(11 + 1);
        sWikiUrl = cursor.getString(13);

        if (temp_ifrom.equals("")) temp_ifrom = "0";
        if (temp_imonthfrom.equals("")) temp_imonthfrom = "0";
        if (temp_idayfrom.equals("")) temp_idayfrom = "0";
        phase.getDateFrom().setDate(Integer.valueOf(temp_ifrom), Integer.valueOf(temp_imonthfrom), Integer.valueOf(temp_idayfrom));

        if (temp_iTo.equals("")) temp_iTo = "0";
        if (temp_iMonthTo.equals("")) temp_iMonthTo = "0";
        if (temp_iDayTo.equals("")) temp_iDayTo = "0";
        phase.getDateTo().setDate(Integer.valueOf(temp_iTo), Integer.valueOf(temp_iMonthTo), Integer.valueOf(temp_iDayTo));
        phase.setTitle(sTitle);
        phase.setWikiId(sWikiId);
        phase.setWikiUrl(sWikiUrl);
        phase.setsCategory(sCategory);
        phase.setGroupName(sPhase);

        iR = rgb.getIsr();
        iG = rgb.getIsg();
        iB = rgb.getIsb();

        new Color();
        phase.setColor(Color.rgb(iR, iG, iB));

        phase.setImage(sImage);

        // The precision string is converted to the phase's precision value by
        // DbToPhaseTransformer.
        phase.setPhaseprecision(DbToPhaseTransformer.getPhasePrecision(sPrecision));
        return phase;
    }

    /**
     * Tests for a "lat" column in historyevents. When it is missing, getLatLong supplies zero
     * placeholders, so the columns read by name still exist.
     */
    private boolean hasLatLongFields() {
        return DatabaseFunctions.fieldexists(DatabaseFunctions.getFieldsofTable(HISTORY_EVENTS, DatabaseService.getConnectionRead()), "lat");
    }

    public boolean summaryTableExist() {
        return DatabaseFunctions.tableexists(DataLoaderService.SUMMARYEVENTS_TABLE, DatabaseService.getConnectionRead());
    }

    /**
     * This fallback overview source puts 2 at position 7 and 0 at position 8, giving OVERVIEW
     * events with display value 0 and no location.
     */
    private String getSqlHistoryData() {
        return " select wikiid,wikiid wikiurl, eventtitle title,image,year,case when month='' then 0 else month end month,case when day='' then 0 else day end day,2,0,'' phase,'' category,'' grouptext,'' precision, 0 lat, 0 long, '' locationprecision,0 rowid from historydata";
    }

    private String getSqlSummaryData() {
        // Years before 1888 yield one row per wikiid and year, with month and day 0. Years 1888 to
        // 2199 yield one row per wikiid and month, and month 0 becomes 1 there.
        return "select distinct wikiid wikiid,wikiid wikiurl,wikiid title,'' image,wikiyear year,0 month,0 day,2,0,'' phase,'' category,'' grouptext,'' precision, 0 lat, 0 long, '' locationprecision,0 rowid from summaryevents where year < 1888 group by wikiid, wikiyear " +
                "union select distinct wikiid wikiid,wikiid wikiurl,wikiid title,'' imgage,year,case when month=0 then 1 else month end month,0 day,2,0,'' phase,'' category,'' grouptext,'' precision, 0 lat, 0 long, '' locationprecision,0 rowid from summaryevents where year >= 1888 and year < 2200 group by wikiid, month";
    }

    /**
     * Selects only rows whose category is 'Events'. Nothing in this class calls it.
     */
    private String getSqlSummaryEventData() {
        return " select year, month, day, wikiId, exact,text, category, rowid rowid from summaryevents where category = 'Events';";
    }

    /**
     * Maps one union row to an Event. Nulls in category, group, image, precision and phase become
     * empty strings first, so the later equals calls cannot hit null.
     */
    private Event createEventFromCursor(Cursor cursor2) {
        Event newEvent = new Event();
        boolean isRealEvent;

        newEvent.setWikiId(getString(cursor2, "wikiid"));
        newEvent.setWikiUrl(getString(cursor2, "wikiurl"));

        // Underscores in the title become spaces before the title is stored.
        newEvent.setTitle(getString(cursor2, "title").replace("_", " "));
        String sImage = getString(cursor2, "image");
        int year = getInt(cursor2, "year");
        int month = getInt(cursor2, "month");
        int day = getInt(cursor2, "day");
        String category = getString(cursor2, "category");
        String group = getString(cursor2, "grouptext");
        String precision = getString(cursor2, "precision");

        // Location columns are read only in map-enabled versions. The Event's coordinates and
        // rowid are otherwise not set here.
        if (VersionService.hasMap()) {
            float flat = cursor2.getFloat(cursor2.getColumnIndex("lat"));
            float flong = cursor2.getFloat(cursor2.getColumnIndex("long"));
            String sLocationPrecision = getString(cursor2, "locationprecision");
            if (sLocationPrecision == null) sLocationPrecision = "";

            newEvent.setFlat(flat);
            newEvent.setFlong(flong);
            newEvent.setsLocationPrecision(sLocationPrecision);
            newEvent.setRowid(cursor2.getLong(cursor2.getColumnIndex("rowid")));
        }


        // Kategorie: leerer String statt null
        if (category == null) {
            category = "";
        }
        // GruppenText: leerer String statt null
        if (group == null) {
            group = "";
        }
        // Kein Bild vorhanden
        if (sImage == null) {
            sImage = "";
        }
        newEvent.setCategory(category);
        newEvent.setGroupName(group);

        if (precision == null) {
            precision = "";
        }
        // Only the exact value "ungenau" sets precision 2; every other value, including empty,
        // sets 1.
        if (precision.equals("ungenau")) {
            newEvent.setPrecision(2);
        } else {
            newEvent.setPrecision(1);
        }

        // A missing image name ("" or "0") goes to imageCorrections, which sets an image only for
        // two specific wiki ids. Other events keep no image.
        if (sImage.equals("") || sImage.equals("0")) {          // Bildname festlegen
            imageCorrections(getString(cursor2, "wikiid"), newEvent);
        } else {
            newEvent.setImage(sImage);
        }
        // Months above 12 are reset to 0. Negative months are passed through to setDate.
        if (month > 12) {               // Falls die Daten falsch sind, Ersatz mit Default
            month = 0;
        }
        newEvent.getEventDate().setDate(year, month, day);           // Setze das Ereignisdatum

        // Position 7 holds 1 for historyevents rows and 2 for overview rows, so only the former
        // become REALEVENT.
        isRealEvent = cursor2.getInt(7) == 1;
        newEvent.setEventType(isRealEvent ? EventType.REALEVENT : EventType.OVERVIEW);
        // Position 8 is the display column for real events and the literal 0 for overview rows.
        newEvent.setDisplayed(cursor2.getInt(8));       // sichtbar oder unsichtbar?

        String sPhase_ = cursor2.getString(9);
        if (sPhase_ == null) {
            sPhase_ = "";
        }
        newEvent.setPhase(sPhase_);

        // Any non-empty phase name marks the event to show its picture on the map.
        if (!sPhase_.equals("")) {                  // Bild auf der Karte anzeigen
            newEvent.setShowPictureOnMap(true);
        }

        // Ereignis wird in der Demoversion deaktiviert
        if (VersionService.isDemoVersion() && (newEvent.getYear() < 1600 || newEvent.getYear() > 1800)) {
            newEvent.setClickable(false);
        } else {
            newEvent.setClickable(true);
        }

        // Coordinates of 0,0 or 99999,99999 both mean no location, giving the position -1,-1. Any
        // other pair is projected to pixels with the converter built at scale 1.
        if ((newEvent.getFlat() == 0 && newEvent.getFlong() == 0) || (newEvent.getFlat() == 99999f && newEvent.getFlong() == 99999f)) {
            newEvent.setPosition( new MapPoint(-1f, -1f));
        } else {
            MapPoint tmpPoint;

            FloatPoint fpoint = new FloatPoint(newEvent.getFlong(), newEvent.getFlat());

            tmpPoint = convertCoords.fromCoordinatesToPixel(fpoint);
            newEvent.setPosition(tmpPoint);
        }
        return newEvent;
    }

    /**
     * Reads an int by column name, so the union aliases must match the names passed in.
     */
    private int getInt(Cursor cursor, String year1) {
        return cursor.getInt(cursor.getColumnIndex(year1));
    }

    /**
     * Returns the incoming flag unless a year-0 event's title matches one of four patterns, which
     * always yields false. Two of those cases also rewrite the date, but the event is still
     * excluded by getEventsFromSql.
     */
    private boolean dateCorrections(Event newEvent, boolean bvalid) {
        int year = newEvent.getYear();

        if (newEvent.getTitle().contains("Ludwig") && year == 0) {
            bvalid = false;
        }
        if (newEvent.getTitle().contains("Nikephoros") && year == 0) {
            newEvent.getEventDate().setDate(757, newEvent.getMonth(), newEvent.getDay());  // Korrektur des Ereignisdatums
            bvalid = false;
        }
        if (newEvent.getTitle().startsWith("Theudebert") && year == 0) {
            bvalid = false;
        }
        if (newEvent.getTitle().startsWith("Weberaufstand") && year == 0) {
            newEvent.getEventDate().setDate(1844, 6, 4);
            bvalid = false;
        }
        return bvalid;
    }

    /**
     * Lade Liste der Korrekturen
     */
    public void loadCorrections() {
        // The status text reads "Loading Sites ..." while corrections load, the same text
        // loadSites sends later.
        Message msgstatus = new Message();
        Bundle b2 = new Bundle();
        b2.putString("status", "Loading Sites ...");
        msgstatus.setData(b2);
        loadHandler.sendMessage(msgstatus);

        SQLiteDatabase dbRead;

        // The list is cleared even when the corrections table is missing, so stale corrections
        // never survive a reload.
        mapData.getCorrections().clear();
        if (DatabaseFunctions.tableexists("chronica_corrections", DatabaseService.getConnectionRead())) {
            Cursor cursor = null;
            try {
                dbRead = DatabaseService.getConnectionRead();
                cursor = dbRead.rawQuery("select type, object,correction1,correction2 from chronica_corrections;", null);
            } catch (SQLiteException e) {
                Log.v("SQLite Excetion", e.getMessage());
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String s_type = cursor.getString(0);
                String s_object = cursor.getString(1);
                String s_correction1 = cursor.getString(2);
                String s_correction2 = cursor.getString(3);
                Correction correction = new Correction();
                correction.setsObject(s_object);
                correction.setsType(s_type);
                correction.setsValue(s_correction1);
                correction.setsValue2(s_correction2);
                mapData.getCorrections().add(correction);

                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Replaces the world object list with one MapDef per chronica_world row. Each one spans years
     * -999999 to 999999, so it matches any date.
     */
    public void loadWorldObjects() {
        Message msgstatus = new Message();
        Bundle b2 = new Bundle();
        b2.putString("status", "Loading World Objects ...");
        msgstatus.setData(b2);
        loadHandler.sendMessage(msgstatus);

        SQLiteDatabase dbRead;

        mapData.getWorldObjects().clear();

        Cursor cursor = null;
        try {
            dbRead = DatabaseService.getConnectionRead();
            cursor = dbRead.rawQuery("Select filename,name,xmin,ymin,xmax,ymax,rowid from chronica_world ", null);
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            String sfilename = cursor.getString(0);
            String sname = cursor.getString(1);
            float fxmin = cursor.getFloat(2);
            float fymin = cursor.getFloat(3);
            float fxmax = cursor.getFloat(4);
            float fymax = cursor.getFloat(5);
            long lrowid = cursor.getLong(6);
            MapDef mapDef = new MapDef();

            mapDef.setsID(sname);
            mapDef.getDateFrom().setDate(Integer.valueOf("-999999"), Integer.valueOf("1"), Integer.valueOf("1"));
            mapDef.getDateTo().setDate(Integer.valueOf("999999"), Integer.valueOf("1"), Integer.valueOf("1"));
            mapDef.setFxmin(fxmin);
            mapDef.setFxmax(fxmax);
            mapDef.setFymin(fymin);
            mapDef.setFymax(fymax);
            mapDef.lRowid = lrowid;
            // Names containing "insel" get type "01"; all others get "0".
            if (sname.contains("insel"))
                mapDef.setsType("01");
            else
                mapDef.setsType("0");

            mapData.getWorldObjects().add(mapDef);
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Deserialises each river blob as a ThemeObjects and appends its MapDefs to the river list.
     * This list is not cleared here, unlike the other map lists.
     */
    public void loadRiverObjects() {
        Cursor cursor = null;
        try {
            cursor = DatabaseService.getConnectionRead().rawQuery("Select identifier,theme,cache from mapdefcache where theme like '%rivers%' ", null);
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
        }
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            byte[] b = null;
            try {
                // A blob read that throws leaves b null, so the row is skipped instead of ending
                // the loop.
                b = cursor.getBlob(2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (b != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(b);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    // Stream and class errors are printed and that row contributes nothing. A
                    // non-ThemeObjects payload would throw ClassCastException, which none of these
                    // catches handle.
                    ThemeObjects rec = (ThemeObjects) ois.readObject();
                    mapData.getGeoRivers().addAll(rec.getAlMapDefs());
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Unlike the other loaders, a query failure is logged and rethrown, so the load thread stops
     * at themes.
     */
    public void loadThemes(MapData mapData) {
        Message msgstatus = new Message();
        Bundle b2 = new Bundle();
        b2.putString("status", "Loading Themes ...");
        msgstatus.setData(b2);
        loadHandler.sendMessage(msgstatus);

        Cursor themeCursor = null;

        try {
            themeCursor = DatabaseService.getConnectionRead().rawQuery("Select theme,yearfrom,yearto,xmin,xmax,ymin,ymax,monthfrom,monthto,dayfrom,dayto,wikireference from chronica_themes left join chronica_mapwikireference ON chronica_themes.theme = chronica_mapwikireference.name", null);
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
            throw e;
        }

        themeCursor.moveToFirst();
        while (!themeCursor.isAfterLast()) {
            Theme theme = getNewTheme(themeCursor);
            String themeName = theme.getThemeName();

            // Theme names "rivers" and "meere" go to the geo theme list of the given MapData;
            // every other theme goes to the static theme list.
            if (themeName.equals("rivers") || themeName.equals("meere")) {
                mapData.getAlGeoThemes().add(theme);
            } else {
                MapData.getThemes().add(theme);
            }
            themeCursor.moveToNext();
        }
        themeCursor.close();
    }

    /**
     * Column positions follow the select in loadThemes. The wikireference from the left join may
     * be null and is used as both wiki id and wiki URL.
     */
    private Theme getNewTheme(Cursor themeCursor) {
        String themeName = themeCursor.getString(0);
        int yearFrom = themeCursor.getInt(1);
        int yearTo = themeCursor.getInt(2);
        int xMin = themeCursor.getInt(3);
        int xMax = themeCursor.getInt(4);
        int yMin = themeCursor.getInt(5);
        int yMax = themeCursor.getInt(6);

        int monthFrom = themeCursor.getInt(7);
        int monthTo = themeCursor.getInt(8);
        int dayFrom = themeCursor.getInt(9);
        int dayTo = themeCursor.getInt(10);
        String wikiId = themeCursor.getString(11);

        Theme theme = new Theme();
        theme.setThemeName(themeName);
        theme.setWikiId(wikiId);
        theme.setWikiUrl(wikiId);
        // End years at or beyond the marked-infinite threshold become INFINITE_YEAR, so open-ended
        // themes extend to the end of the timeline.
        theme.setHistoryDateRange(new HistoryDateRange(new HistoryDate(yearFrom, monthFrom, dayFrom), new HistoryDate(yearTo < HistoryDate.MAPDEFS_MARKED_AS_INFINITE_YEAR ? yearTo : HistoryDate.INFINITE_YEAR, monthTo, dayTo)));

        theme.setMinX(xMin);
        theme.setMaxX(xMax);
        theme.setMinY(yMin);
        theme.setMaxY(yMax);
        return theme;
    }

    /**
     * Lade Wikireferenzen fuer die Kartenthemen
     */
    public void loadMapWikireferences() {
        // Replaces the wiki reference list with one name-to-wikiid pair per
        // chronica_mapwikireference row.
        MessageHandlerHelper.sendMessagetoHandler(this.loadHandler, "Loading Wikireferences ...", "status");
        SQLiteDatabase dbRead;

        mapData.getWikireferences().clear();


        Cursor cursor = null;
        try {
            dbRead = DatabaseService.getConnectionRead();
            cursor = dbRead.rawQuery("select name, wikireference from chronica_mapwikireference;", null);
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String theme = cursor.getString(0);
            String wikiId = cursor.getString(1);
            mapData.getWikireferences().add(new WikiReference(theme, wikiId));

            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Lade Kartenorte
     */
    public void loadSites() {
        // Sites are read first, then the shared list is cleared and refilled in sorted order.
        MessageHandlerHelper.sendMessagetoHandler(this.loadHandler, "Loading Sites ...", "status");

        List<Site> alSites = getSitesFromDb();

        mapData.getMapSites().clear();

        // Ascending importance, so lower importance values come first in the map site list. Ties
        // keep table order because the sort is stable.
        Collections.sort(alSites, (about1, about2) -> {
            int i1 = about1.getImportance();
            int i2 = about2.getImportance();
            if (i1 < i2) return -1;
            if (i1 > i2) return 1;
            return 0;
        });
        for (Site site : alSites) {
            mapData.getMapSites().add(site);
        }
    }

    /**
     * Column positions follow the select. Columns 6 and 9 are read but not passed to createSite.
     */
    private List<Site> getSitesFromDb() {
        Cursor cursor = null;
        try {
            cursor = DatabaseService.getConnectionRead().rawQuery("Select sitename,yearfrom,yearto,symbol,long,lat,visibility_in_texts,visibility,wikiid,type,historicname,labelpos from chronica_sites;", null);
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
        }
        List<Site> sites = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String s_sitename = cursor.getString(0);
            int i_yearfrom = cursor.getInt(1);
            int i_yearto = cursor.getInt(2);
            // End years after 2010 become INFINITE_YEAR, so a site ending in 2011 is shown
            // indefinitely.
            if (i_yearto > 2010) {
                i_yearto = HistoryDate.INFINITE_YEAR;
            }
            String sImage = cursor.getString(3);
            float flong_ = cursor.getFloat(4);
            float flat_ = cursor.getFloat(5);

            // Pixel coordinates come from ChronicaMapNew.getcoords. The raw longitude and latitude
            // are passed to createSite as well.
            MapPoint p = ChronicaMapNew.getcoords(flong_, flat_);

            cursor.getFloat(6);
            float iVisibility = cursor.getFloat(7);
            String swikiId = cursor.getString(8);
            cursor.getColumnName(9);
            String historicName = cursor.getString(10);
            String labelPos = cursor.getString(11);
            sites.add(siteCreator.createSite(s_sitename, i_yearfrom, i_yearto, sImage, flong_, flat_, p, iVisibility, historicName, labelPos, swikiId));
            cursor.moveToNext();
        }
        cursor.close();
        return sites;
    }

    /**
     * Lade Kartenthemen-Index
     */
    private void loadThemeCacheIndex() {
        // Each row becomes an index entry whose range runs from 1 January of the start year to 30
        // December of the end year.
        Message msgstatus = new Message();
        Bundle b2 = new Bundle();
        b2.putString("status", "Preparing ...");
        msgstatus.setData(b2);
        loadHandler.sendMessage(msgstatus);

        // The index is cleared before the query, so on a query error it stays empty.
        mapData.getThemeCacheIndex().clear();

        // Any SQLite error is logged and ends the loop; entries added before the error stay in the
        // index.
        try {
            Cursor themeCursor = DatabaseService.getConnectionRead().rawQuery("select identifier,theme,year,year_to,xmin,xmax,ymin,ymax from thememapcache ", null);
            themeCursor.moveToFirst();

            while (!themeCursor.isAfterLast()) {
                String identifier = themeCursor.getString(0);
                String themeName = themeCursor.getString(1);
                int yearFrom = themeCursor.getInt(2);
                int yearTo = themeCursor.getInt(3);
                // Uses the same infinite-year threshold as getNewTheme, so cached theme ranges
                // line up with their themes.
                if (yearTo >= HistoryDate.MAPDEFS_MARKED_AS_INFINITE_YEAR) {
                    yearTo = HistoryDate.INFINITE_YEAR;
                }
                int xMin = themeCursor.getInt(4);
                int ximax = themeCursor.getInt(5);
                int ymin = themeCursor.getInt(6);
                int ymax = themeCursor.getInt(7);
                ThemeCacheIndex themeCacheIndex = new ThemeCacheIndex();
                themeCacheIndex.setIdentifier(identifier);
                themeCacheIndex.setThemeName(themeName);
                themeCacheIndex.setHistoryDateRange(new HistoryDateRange(new HistoryDate(yearFrom, 1, 1), new HistoryDate(yearTo, 12, 30)));
                themeCacheIndex.setMinX(xMin);
                themeCacheIndex.setMaxX(ximax);
                themeCacheIndex.setMinY(ymin);
                themeCacheIndex.setMaxY(ymax);
                mapData.getThemeCacheIndex().add(themeCacheIndex);
                themeCursor.moveToNext();
            }
            themeCursor.close();
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
        }
    }

    /**
     * Returns true only when one of the two named wiki ids received an image name; for any other
     * id nothing changes.
     */
    private boolean imageCorrections(String iswikiId, Event newEvent) {
        boolean bcorrection = false;
        if (iswikiId.equals("Antonio Vivaldi")) {
            newEvent.setImage("antonio vivaldi.jpa");      // Antonio Vivaldi missing
            bcorrection = true;
        } else if (iswikiId.equals("The Iron Bridge")) {
            newEvent.setImage("the iron bridge.jpa");      // The Iron Bridge missing
            bcorrection = true;
        }

        return bcorrection;
    }

    /**
     * Shown after clearTimelineCache has dropped the cache, so pressing Ok finishes the activity
     * and kills the process, and the next start rebuilds the data from the tables.
     */
    private void showWrongCacheDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage("Please restart the App.");
        alertDialog.setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        alertDialog.show();
    }

    /**
     * Both branches yield the same three column names, so createEventFromCursor finds lat, long
     * and locationprecision either way.
     */
    private String getLatLong(boolean hasLatLongFields) {
        String geo = "";
        if (hasLatLongFields) {
            geo = ",lat,long,locationprecision";
        } else {
            geo = ",0 lat, 0 long, '' locationprecision";
        }
        return geo;
    }

}
