package ixmetec.chronicbrowser.worldmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.HostActivity;
import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.SampleContent;
import ixmetec.chronicbrowser.SpecialCorrections;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.database.DataLoaderService;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.database.DatabaseService;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEvent;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;
import ixmetec.library.Layouts;

/**
 * The world map on the sample content, stubs/content/historydb.sql and mapdb.sql, in a map
 * app type: the data loader fills MapData, the map draws the shapes of the year with the site and
 * an event, and a tap on the event asks for its quick text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldMapTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    private ChronicaApplication app;
    private HostActivity host;
    private AppProperties appprop;
    private DatabaseService databaseService;

    @Before
    public void setUp() throws Exception {
        app = ChronicaApplication.getInstance();
        VersionService.setAppType(AppType.MAP_DEMO);
        appprop = AppProperties.getInstance();
        appprop.resetProperties(AppType.MAP_DEMO, "en");
        appprop.setHistoryBrowserPath(root.getRoot().getPath() + "/");
        appprop.setDatabasePath(root.newFolder("db").getPath() + "/");
        SampleContent.install("mapdb.sql");
        SampleContent.offline();

        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // As MainActivity.initGui does before the map draws
        Layouts.getInstance(host, host.getWindowManager().getDefaultDisplay(), host.getResources(), host.getPackageName(), "en");
        ImageFetcher.getInstance(appprop);
        databaseService = new DatabaseService(appprop);
        DataLoaderService loader = new DataLoaderService(host, databaseService, appprop, app.getVersionService(),
                host.getResources(), new MapEventManager(host.getResources(), ChronicaApplication.getOptionHandler().getMapOptions()));
        loader.loadHistoryData();
        SampleContent.waitUntil(() -> host.loaded);
    }

    @Test
    public void mapShowsTheYearsShapesSiteAndEventAndATapOnTheEventAsksForItsQuickText() throws Exception {
        MapData mapData = MapData.getInstance();
        assertEquals("Kingdom_of_France", MapData.getTheme("francia").getWikiId());
        assertEquals("Paris", mapData.getMapSites().get(0).getSiteName());
        MapEvent mapEvent = null;
        for (MapEvent candidate : mapData.getMapEvents())
            if (candidate.getEvent().getWikiId().equals("Peace of Westphalia"))
                mapEvent = candidate;
        Event event = mapEvent.getEvent();

        HistoryState.setDate(event.getEventDate());
        HistoryState.setCurrentObject(event);
        WorldMapNew map = new WorldMapNew(host, ChronicaApplication.getOptionHandler(), app.getVersionService(),
                new DatabaseFunctions(host, databaseService, appprop), ChronicaApplication.getOptionHandler().getMapOptions(), null);
        map.layout(0, 0, 600, 600);
        map.setMapPosition(new MapPosition(2560, 1750, 2f));
        Bitmap bitmap = draw(map, mapData);

        // 1648: francia_north (1600-1700) and francia_south (1600-1800) are drawn, francia_east
        // (1700-1800) is not; map x 2410..2710 and y 1600..1900 fill the view at scale 2.
        assertReddish(bitmap.getPixel(screenX(2470), screenY(1680)));
        assertReddish(bitmap.getPixel(screenX(2550), screenY(1800)));
        assertNotReddish(bitmap.getPixel(screenX(2680), screenY(1750)));

        // The capital's square at Paris is darker than the shape around it.
        MapPoint paris = mapData.getMapSites().get(0).getMapPoint();
        int site = bitmap.getPixel(screenX(paris.getX()), screenY(paris.getY()));
        assertTrue(Color.red(site) < Color.red(bitmap.getPixel(screenX(2470), screenY(1680))));

        // The event's label was drawn (Muenster lies in francia_north); a tap in it asks for the
        // event's quick text.
        Rect label = mapEvent.getEventLabel().getScreenLabelRect();
        assertNotNull(label);
        long now = SystemClock.uptimeMillis();
        map.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, label.centerX(), label.centerY(), 0));
        map.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, label.centerX(), label.centerY(), 0));
        assertEquals(event, host.quickTextEntity);
    }

    @Test
    public void sovietRussiasGdrLabelEndsInOctober1949() {
        MapDef label = new MapDef();
        label.setsID("text91836-1_i16");
        label.getDateTo().setDate(1991, 12, 1);
        ThemeObjects themeObjects = new ThemeObjects();
        themeObjects.getAlMapTexts().add(label);

        SpecialCorrections.specialTextDataCorrections("sovietrussia", themeObjects);

        assertEquals(1949, label.getDateTo().getYear());
        assertEquals(10, label.getDateTo().getMonth());
    }

    /** Draws until the background loader has nothing left to load, then once more. */
    private Bitmap draw(WorldMapNew map, MapData mapData) throws InterruptedException {
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        for (int round = 0; round < 10; round++) {
            map.draw(new Canvas(bitmap));
            for (int i = 0; i < 300 && mapData.isbLoadMapObjectsTaskrunning(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        map.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int screenX(float mapX) {
        return (int) ((mapX - 2410) * 2);
    }

    private static int screenY(float mapY) {
        return (int) ((mapY - 1600) * 2);
    }

    private static void assertReddish(int pixel) {
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 150 && Color.green(pixel) < 120 && Color.blue(pixel) < 120);
    }

    private static void assertNotReddish(int pixel) {
        assertNotEquals(Integer.toHexString(pixel), true, Color.red(pixel) > 150 && Color.green(pixel) < 120 && Color.blue(pixel) < 120);
    }
}
