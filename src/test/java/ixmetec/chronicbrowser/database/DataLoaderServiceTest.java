/*
 * Builds the database file from SQL, runs the loader through a HostActivity and then checks what
 * HistoryData holds. The checks cover parsed dates, phases, groups, summaries and the timeline
 * placement of each entity. The first load leaves a cache table, and a later test empties the
 * source tables to prove that the next load reads from that cache. The validity checks of
 * DatabaseService and DatabaseFunctions are run against no file, a truncated file, the full
 * content and content missing a table.
 */
package ixmetec.chronicbrowser.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.HostActivity;
import ixmetec.chronicbrowser.SampleContent;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.TimelineEntity;
import ixmetec.library.Layouts;

/**
 * DataLoaderService.loadHistoryData on a database built from the sample content
 * stubs/content/historydb.sql, at the path AppProperties gives.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderServiceTest {

    private AppProperties appProperties;
    private File databaseFile;

    @Before
    public void setUp() {
        appProperties = AppProperties.getInstance();
        // This is the same path that SampleContent.install writes: the configured directory joined
        // with the database name.
        databaseFile = new File(appProperties.getDatabasePath() + appProperties.getDatabaseName());
        databaseFile.getParentFile().mkdirs();
        // Deleting the file here means each test starts without a database unless it installs one.
        databaseFile.delete();
        // offline, so no summary events are fetched from the wiki
        SampleContent.offline();
    }

    /**
     * Starts the loader as MainActivity does (screen layouts first, then the services of
     * ChronicaApplication.initDatabaseServices) and waits for its "finish".
     */
    private DatabaseService load() throws InterruptedException {
        // The HostActivity supplies the context and display, as well as the loaded flag that is
        // waited on below.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Layouts.getInstance(activity, activity.getWindowManager().getDefaultDisplay(),
                activity.getResources(), activity.getPackageName(), appProperties.getAppLanguage());
        ChronicaApplication application = (ChronicaApplication) RuntimeEnvironment.getApplication();
        DatabaseService databaseService = new DatabaseService(appProperties);
        DataLoaderService dataLoaderService = new DataLoaderService(activity, databaseService, appProperties,
                application.getVersionService(), application.getResources(), null);
        dataLoaderService.loadHistoryData();
        dataLoaderService.loadDataForPrePerformance();
        // waitUntil idles the main looper until the activity's loaded flag turns true, failing
        // after 30 s.
        SampleContent.waitUntil(() -> activity.loaded);
        return databaseService;
    }

    /**
     * When the loader produced no event with this id, the test fails with the id as its message,
     * which shows which row is missing.
     */
    private static Event event(String wikiId) {
        Event event = HistoryData.getEvent(wikiId);
        assertNotNull(wikiId, event);
        return event;
    }

    @Test
    public void loadsAndArrangesTheTimelineFromTheDatabase() throws Exception {
        SampleContent.install();
        DatabaseService databaseService = load();

        // 15 events and one overview per summarised year (1648, 1750, 1789, 1815)
        assertEquals(19, HistoryData.getEvents().size());
        Event bastille = event("Storming of the Bastille");
        assertEquals(1789, bastille.getYear());
        assertEquals(7, bastille.getMonth());
        assertEquals(14, bastille.getDay());
        assertTrue(bastille.isRealEvent());
        assertEquals("Defenestrations of Prague", event("Defenestrations of Prague").getTitle());
        assertEquals(1618, event("Defenestrations of Prague").getYear());
        // This event is stored without a month, so its month reads 0 and its precision 2.
        assertEquals(0, event("Encyclopédie").getMonth());
        assertEquals(2, event("Encyclopédie").getPrecision());
        // Events outside the demo range are still loaded, but they are not clickable.
        assertFalse("outside the demo range", event("Fall of Constantinople").isClickable());
        assertTrue(event("1789").isOverview());

        Phase war = HistoryData.getPhase("Thirty Years' War");
        assertEquals(3, HistoryData.getPhases().size());
        assertEquals(1618, war.getDateFrom().getYear());
        assertEquals(1648, war.getDateTo().getYear());
        assertEquals(10, war.getDateTo().getMonth());
        assertEquals(3, HistoryData.getHistoryGroups().size());
        assertEquals(1, HistoryData.getHistoryGroupByName("Music").getVisualGroupOrder());
        assertEquals(9, HistoryData.getSummaryEvents().size());
        assertTrue(HistoryData.getChronologyEvents().contains(bastille));

        // everything with a phase link is on the timeline, Sidereus Nuncius ('') is not
        assertEquals(14, HistoryData.getEventsIntimeline().size());
        for (TimelineEntity entity : HistoryData.getEventsIntimeline()) {
            assertArranged(entity);
        }
        for (TimelineEntity entity : HistoryData.getPhases()) {
            assertArranged(entity);
        }

        assertTrue(databaseService.isWriteable());
        // The cache table must exist after a load, since nextStartLoadsTheTimelineFromTheCache
        // depends on it.
        assertTrue(DatabaseFunctions.tableexists("eventphasecache", DatabaseService.getConnectionRead()));
    }

    private static void assertArranged(TimelineEntity entity) {
        // A placed entity has a non-negative display row and at least one visual date range in its
        // layout.
        assertTrue(entity.getTitle() + " has a row", entity.getDisplayRow() >= 0);
        assertFalse(entity.getTitle() + " has a layout", entity.getTimelineLayout().getVisualDateRangesAsList().isEmpty());
    }

    @Test
    public void nextStartLoadsTheTimelineFromTheCache() throws Exception {
        SampleContent.install();
        load();
        // Emptying historyevents and historyphases directly in the file leaves only the cache, so
        // the second load can succeed only from it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("delete from historyevents");
        db.execSQL("delete from historyphases");
        db.close();

        load();

        // The same counts as after the first load, plus a phase with a layout, show that the cache
        // restores the timeline.
        assertEquals(19, HistoryData.getEvents().size());
        assertEquals(1789, event("Storming of the Bastille").getYear());
        assertEquals(14, HistoryData.getEventsIntimeline().size());
        assertEquals(3, HistoryData.getPhases().size());
        assertArranged(HistoryData.getPhase("Baroque music"));
    }

    @Test
    public void onlyADatabaseWithTheTimelineTablesIsValid() throws Exception {
        // setUp deleted the file, so all three checks report false.
        assertFalse(DatabaseService.isDatabaseValid(appProperties));
        assertFalse(DatabaseService.validateDb(appProperties));
        assertFalse(DatabaseService.checkIsDbWriteable(appProperties));

        try (FileOutputStream out = new FileOutputStream(databaseFile)) {
            // A file of plain text stands for an interrupted download: it exists but is not a
            // SQLite database.
            out.write("cut short download".getBytes(StandardCharsets.UTF_8));
        }
        assertFalse(DatabaseFunctions.checkValidDataBase(appProperties));
        assertFalse(DatabaseService.validateDb(appProperties));
        // The checks only report a bad file and leave it in place.
        assertTrue("a check deletes nothing", databaseFile.exists());

        databaseFile.delete();
        SampleContent.install();
        assertTrue(DatabaseService.isDatabaseValid(appProperties));
        assertTrue(DatabaseService.validateDb(appProperties));
        assertTrue(DatabaseService.checkIsDbWriteable(appProperties));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Dropping one timeline table is enough to make isDatabaseValid fail, even though the file
        // still opens.
        db.execSQL("drop table historyphases");
        db.close();
        assertFalse(DatabaseService.isDatabaseValid(appProperties));
    }
}
