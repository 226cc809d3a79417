/*
 * Stores app-wide settings as strings through ChronicaPreferences. These cover the last view and
 * date, the last world map position, the source type, the last online update time, and a fixed
 * value under a package-based key. Most reads and writes call ChronicaPreferences' static methods.
 * The constructor also stores a ChronicaPreferences instance in a static field shared by all
 * instances. clear and getChronicapreferences use that field, so they depend on a
 * PreferenceService having been constructed.
 */
package ixmetec.chronicbrowser.helpers;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.viewstate.ViewType;
import ixmetec.chronicbrowser.worldmap.MapData;
import ixmetec.library.ChronicaPreferences;

public class PreferenceService {
    private static ChronicaPreferences chronicapreferences;

    public static final String SOURCETYPE = "sourcetype";
    public static final String LAST_ONLINE_UPDATE = "lastOnlineUpdate";
    /**
     * Minute precision, so seconds are lost when saving and reading back the last online update.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    private AppProperties appProperties;
    public static ChronicaPreferences getChronicapreferences() {
        return chronicapreferences;
    }

    public PreferenceService(AppProperties appProperties) {
        this.appProperties = appProperties;

        chronicapreferences = new ChronicaPreferences(ChronicaApplication.getInstance(), VersionService.getAppType());
        Log.v("PreferenceService", "init");
    }

    public static void setPreferenceValue(String name, String value){
        ChronicaPreferences.setPreferenceValue(name, value);
    }

    public static String getPreferenceValue(String preferenceValue) {
        return ChronicaPreferences.getPreferenceValue(preferenceValue);
    }

    /**
     * The world map view saves the date plus the map centre and scale. The timeline view saves
     * only the date. Other view types save nothing.
     */
    public void savePreferences(ViewType activeview, MapPosition mapPosition) {
        int year = HistoryState.getYear();
        int month = HistoryState.getMonth();
        boolean v = false;
        if (activeview == ViewType.WORLDMAP) {
            saveDate(activeview, chronicapreferences, year, month);

            MapData.getInstance();
            saveLastMapPosition(chronicapreferences, mapPosition.getCenterX(), mapPosition.getCenterY(), mapPosition.getScale());
        } else if (activeview == ViewType.TIMELINE) {

            // In demo builds a year outside 1600..1800 is saved as 1700, month 1; for example,
            // 1550 becomes 1700/1.
            if (year < 1600 || year > 1800)
                v = true;
            // Check if we have a valid date for the demo
            if (VersionService.isDemoVersion() && v) {
                year = 1700;
                month = 1;
            }

            saveDate(activeview, chronicapreferences, year, month);
        }
    }

    private void saveDate(ViewType activeview, ChronicaPreferences chapm, int year, int month) {
        ChronicaPreferences.setPreferenceValue("lastyear", String.valueOf(year));
        ChronicaPreferences.setPreferenceValue("lastmonth", String.valueOf(month));
        ChronicaPreferences.setPreferenceValue("lastview", activeview.getStringValue());
    }

    private void saveLastMapPosition(ChronicaPreferences chapm, int mapx, int mapy, float scale) {
        ChronicaPreferences.setPreferenceValue("lastmapX", String.valueOf(mapx));
        ChronicaPreferences.setPreferenceValue("lastmapY", String.valueOf(mapy));
        ChronicaPreferences.setPreferenceValue("lastmapScale", String.valueOf(scale));

    }

    public MapPosition loadLastMapPosition() {
        MapPosition mp = null;
        String mapX = ChronicaPreferences.getPreferenceValue("lastmapX", "");
        String mapY = ChronicaPreferences.getPreferenceValue("lastmapY", "");
        String mapS = ChronicaPreferences.getPreferenceValue("lastmapScale", "");

        // Returns null unless all three stored strings pass HBFunctions.isNumeric, for example
        // when nothing has been saved yet.
        if (HBFunctions.isNumeric(mapX) && HBFunctions.isNumeric(mapY) && HBFunctions.isNumeric(mapS)) {
            int mapx = Integer.valueOf(mapX);
            int mapy = Integer.valueOf(mapY);
            float scale = Float.valueOf(mapS);
            mp = new MapPosition(mapx, mapy, scale);
        }
        return mp;
    }

    public ViewType getLastViewType() {
        String vals = ChronicaPreferences.getPreferenceValue("lastview");
        return ViewType.getViewMode(vals);
    }

    public HistoryDate getStartDatefromPreferences() {
            HistoryDate History = null;
        try {
            String y = ChronicaPreferences.getPreferenceValue("lastyear");
            String m = ChronicaPreferences.getPreferenceValue("lastmonth");
            // An empty or "0" year means no stored date and gives null. An empty month becomes 0;
            // for example, year "1750" with month "" gives HistoryDate.from(1750, 0, 0).
            if (!y.equals("") && !y.equals("0")) {
                String month = m.equals("") ? "0" : m;
                History = HistoryDate.from(Integer.parseInt(y), Integer.parseInt(month), 0);
            }
        } catch (Exception ex) {
            // Do nothing
        }
        return History;
    }

    public void licenseCheckedAndNotOk(){
        String packagename = appProperties.getsPackageName();
        // Key is the package name plus "_Sipro"; any existing value is removed, then the fixed
        // value is written.
        String name = packagename + "_Sipro";
        String value = String.valueOf(1791589631);
        removeAndAddValue(name, value);
    }

    public void removeAndAddValue(String name, String value){
        ChronicaPreferences.removePreferenceValue(name);
        ChronicaPreferences.setPreferenceValue(name, value);
    }

    public SourceType getSourceType(){
        String prefValue = PreferenceService.getPreferenceValue(PreferenceService.SOURCETYPE);
        if (prefValue == null || prefValue.isEmpty()){
            return SourceType.UNDEFINED;
        } else {
            // saveSourceType stores name(), so a saved value maps back here. A string that names
            // no constant makes valueOf throw IllegalArgumentException.
            return SourceType.valueOf(prefValue);
        }
    }

    public void saveSourceType(SourceType sourceType){
        ChronicaPreferences.setPreferenceValue(PreferenceService.SOURCETYPE, sourceType.name());
    }

    public void clear(String preference){
        chronicapreferences.clear(preference);
    }

    public void saveLastOnlineUpdateDate(Date date) {
        ChronicaPreferences.setPreferenceValue(LAST_ONLINE_UPDATE, SIMPLE_DATE_FORMAT.format(date));
    }

    public Date getLastOnlineUpdateDate() throws ParseException {
        String prefValue = PreferenceService.getPreferenceValue(PreferenceService.LAST_ONLINE_UPDATE);
        // Returns null when no date has been saved; a stored string in another format makes parse
        // throw ParseException to the caller.
        if (prefValue == null || prefValue.isEmpty()){
            return null;
        } else {
            return SIMPLE_DATE_FORMAT.parse(prefValue);
        }
    }
}
