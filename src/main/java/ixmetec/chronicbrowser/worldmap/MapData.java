package ixmetec.chronicbrowser.worldmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.ThemeCacheIndex;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.model.WikiReference;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEvent;

/**
 * The map's data and state, shared by the loader (DataLoaderService), the view (WorldMapNew) and
 * its background loader (LoadMapObjectsTaskNew): themes, geo themes, sites, world objects, rivers,
 * corrections, wiki references, map events, the theme cache index, and the lists of themes and
 * cache blocks that the view has asked the background loader to load.
 */
public class MapData {

    private static final MapData instance = new MapData();
    private static final List<Theme> themes = new ArrayList<>();

    private final List<Theme> alGeoThemes = new ArrayList<>();
    private final List<Site> mapSites = new ArrayList<>();
    private final List<Correction> corrections = new ArrayList<>();
    private final List<Correction> colorCorrections = new ArrayList<>();
    private final List<MapDef> worldObjects = new ArrayList<>();
    private final List<MapDef> geoRivers = new ArrayList<>();
    private final List<WikiReference> wikireferences = new ArrayList<>();
    private final List<ThemeCacheIndex> themeCacheIndex = new ArrayList<>();
    private List<MapEvent> mapEvents = new ArrayList<>();
    private final Map<Event, Integer> mapEventIndex = new HashMap<>();

    // The view adds to these load lists on the UI thread while LoadMapObjectsTaskNew removes from
    // them on its own, so each is synchronized.
    private final List<Theme> loadThemelist = Collections.synchronizedList(new ArrayList<>());
    private final List<Theme> loadGeoThemelist = Collections.synchronizedList(new ArrayList<>());
    private final List<ThemeCacheIndex> loadThemeCacheList = Collections.synchronizedList(new ArrayList<>());
    private final List<ThemeCacheIndex> loadGeoCacheList = Collections.synchronizedList(new ArrayList<>());
    private final List<ThemeCacheIndex> loadWorldCacheList = Collections.synchronizedList(new ArrayList<>());
    private final List<ThemeCacheIndex> loadWorldCacheList_Prio2 = Collections.synchronizedList(new ArrayList<>());
    private final List<MapDef> loadMaplist = new ArrayList<>();
    private final List<MapDef> loadTextlist = new ArrayList<>();
    private final List<MapDef> loadWorldlist = new ArrayList<>();
    private final List<MapDef> loadBorderslist = new ArrayList<>();

    private boolean cacheOk = true;
    private boolean historicalNames = true;
    private boolean blegend = false;
    private boolean bLoadMapObjectsTaskrunning = false;
    private String loadStatus = "";
    private float pixelPerInch;
    private float fLat;
    private float fLong;
    private float targetLocationLat;
    private float targetLocationLong;

    private MapData() {
    }

    public static MapData getInstance() {
        return instance;
    }

    public static List<Theme> getThemes() {
        return themes;
    }

    /** The theme of that name, or null. */
    public static Theme getTheme(String themeName) {
        for (Theme theme : themes) {
            if (theme.getThemeName().equals(themeName))
                return theme;
        }
        return null;
    }

    /**
     * The first theme with that wiki id, or null. Underscores and spaces count as the same, since
     * bookmarks and links give the id with spaces.
     */
    public static Theme getThemeByWikiid(String wikiid) {
        String wanted = wikiid.replace("_", " ");
        for (Theme theme : themes) {
            if (theme.getWikiId() != null && theme.getWikiId().replace("_", " ").equals(wanted))
                return theme;
        }
        return null;
    }

    public static Site getFirstSiteByWikiId(String wikiid) {
        for (Site site : instance.mapSites) {
            if (site.getWikiId().equals(wikiid))
                return site;
        }
        return null;
    }

    /**
     * The event of the map event at index, which is clamped into the list, so a step past either
     * end gives the first or last event.
     */
    public static Event getEvent(int index) {
        List<MapEvent> events = instance.mapEvents;
        int i = Math.max(0, Math.min(index, events.size() - 1));
        return events.get(i).getEvent();
    }

    /** Index of the event in the map events; -1 if it has none. */
    public static int getEventIndex(Event event) {
        Integer index = instance.mapEventIndex.get(event);
        return index == null ? -1 : index;
    }

    /** Coordinates of 0 or 99999 count as missing. */
    public static boolean validCoords(Event e) {
        return validCoords(e.getFlat(), e.getFlong());
    }

    public static boolean validCoords(float lat, float lon) {
        return lat != 0 && lon != 0 && lat != 99999.0f && lon != 99999.0f;
    }

    public List<Site> getMapSites() {
        return mapSites;
    }

    public List<Correction> getCorrections() {
        return corrections;
    }

    public List<MapDef> getWorldObjects() {
        return worldObjects;
    }

    public List<MapDef> getGeoRivers() {
        return geoRivers;
    }

    public List<Theme> getAlGeoThemes() {
        return alGeoThemes;
    }

    public List<WikiReference> getWikireferences() {
        return wikireferences;
    }

    /** The wiki id referenced for the theme, or "" if there is none. */
    public String getWikiIdFromTheme(String themeName) {
        for (WikiReference reference : wikireferences) {
            if (reference.getTheme().equals(themeName))
                return reference.getWikiId();
        }
        return "";
    }

    public List<MapEvent> getMapEvents() {
        return mapEvents;
    }

    /** Also indexes the events, so an event finds its map event. */
    public void setMapEvents(List<MapEvent> mapEvents) {
        this.mapEvents = mapEvents;
        mapEventIndex.clear();
        for (int i = 0; i < mapEvents.size(); i++)
            mapEventIndex.put(mapEvents.get(i).getEvent(), i);
    }

    public Map<Event, Integer> getMapEventIndex() {
        return mapEventIndex;
    }

    public boolean isCacheOk() {
        return cacheOk;
    }

    public List<ThemeCacheIndex> getThemeCacheIndex() {
        return themeCacheIndex;
    }

    public List<Theme> getLoadThemelist() {
        return loadThemelist;
    }

    public List<Theme> getLoadGeoThemelist() {
        return loadGeoThemelist;
    }

    public List<ThemeCacheIndex> getLoadThemeCacheList() {
        return loadThemeCacheList;
    }

    public List<ThemeCacheIndex> getLoadGeoCacheList() {
        return loadGeoCacheList;
    }

    public List<ThemeCacheIndex> getLoadWorldCacheList() {
        return loadWorldCacheList;
    }

    public List<ThemeCacheIndex> getLoadWorldCacheList_Prio2() {
        return loadWorldCacheList_Prio2;
    }

    public List<MapDef> getLoadMaplist() {
        return loadMaplist;
    }

    public List<MapDef> getLoadTextlist() {
        return loadTextlist;
    }

    public List<MapDef> getLoadWorldlist() {
        return loadWorldlist;
    }

    public List<MapDef> getLoadBorderslist() {
        return loadBorderslist;
    }

    public boolean themeToBeDisplayed(Theme theme, HistoryDate date, ScreenCoords screenCoords) {
        return toBeDisplayed(theme, date, screenCoords);
    }

    public boolean toBeDisplayed(Theme theme, HistoryDate date, ScreenCoords screenCoords) {
        return toBeDisplayed(theme.getDateFrom(), theme.getDateTo(), theme.getMinX(), theme.getMinY(),
                theme.getMaxX(), theme.getMaxY(), date, screenCoords);
    }

    public boolean toBeDisplayed(ThemeCacheIndex index, HistoryDate date, ScreenCoords screenCoords) {
        return toBeDisplayed(index.getHistoryDateRange().getDateFrom(), index.getHistoryDateRange().getDateTo(),
                index.getMinX(), index.getMinY(), index.getMaxX(), index.getMaxY(), date, screenCoords);
    }

    /**
     * In time when the day lies in [from, to), or when both years are 0 or both -1. On screen when
     * the box intersects the screen, or when it is -1 on all sides or 0 on both x sides.
     */
    private boolean toBeDisplayed(HistoryDate from, HistoryDate to, int minX, int minY, int maxX, int maxY,
                                  HistoryDate date, ScreenCoords screenCoords) {
        int yearFrom = from.getYear();
        int yearTo = to.getYear();
        boolean inTime = (yearFrom == 0 && yearTo == 0) || (yearFrom == -1 && yearTo == -1)
                || (from.getDayId() <= date.getDayId() && to.getDayId() > date.getDayId());
        if (!inTime)
            return false;
        if (minX == -1 && maxX == -1 && minY == -1 && maxY == -1)
            return true;
        if (minX == 0 && maxX == 0)
            return true;
        return ChronicaMapNew.intersection2(minX, minY, maxX, maxY, screenCoords);
    }

    public void initColorCorrections() {
        colorCorrections.clear();
        colorCorrections.add(new Correction("changecolor", "kingdomungarn", "ee7682ff"));
        colorCorrections.add(new Correction("changecolor", "lithuanians", "839c4aff"));
        colorCorrections.add(new Correction("changecolor", "usa", "00dcfaff"));
    }

    /**
     * The fill colour for a cache identifier: the first colour correction whose object prefixes
     * the identifier, or "" to keep the stored colour.
     */
    public String doCorrectColors(String identifier) {
        for (Correction correction : colorCorrections) {
            if (identifier.startsWith(correction.getsObject()))
                return correction.getsValue();
        }
        return "";
    }

    public boolean isHistoricalNames() {
        return historicalNames;
    }

    public boolean isBlegend() {
        return blegend;
    }

    public void setPixelPerInch(float pixelPerInch) {
        this.pixelPerInch = pixelPerInch;
    }

    public boolean isbLoadMapObjectsTaskrunning() {
        return bLoadMapObjectsTaskrunning;
    }

    public void setbLoadMapObjectsTaskrunning(boolean bLoadMapObjectsTaskrunning) {
        this.bLoadMapObjectsTaskrunning = bLoadMapObjectsTaskrunning;
    }

    public void setLoadStatus(String loadStatus) {
        this.loadStatus = loadStatus;
    }

    /** Takes the event's latitude and longitude unless either is 99999 (unknown). */
    public void setLatLong(Event event) {
        if (event.getFlat() != 99999.0f && event.getFlong() != 99999.0f) {
            fLat = event.getFlat();
            fLong = event.getFlong();
        }
    }

    public float getfLat() {
        return fLat;
    }

    public float getfLong() {
        return fLong;
    }

    public void setTargetLocationLat(float targetLocationLat) {
        this.targetLocationLat = targetLocationLat;
    }

    public void setTargetLocationLong(float targetLocationLong) {
        this.targetLocationLong = targetLocationLong;
    }
}
