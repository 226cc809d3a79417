/*
 * Loads and saves the app's option groups through ChronicaPreferences. The loaded values live in
 * static fields, so every OptionHandler instance and the static accessors share one state. The
 * constructor reads map, timeline and general options from string preferences, then builds Gson
 * instances and reads the text viewer options, which are stored as JSON. Booleans are stored as
 * the strings TRUE and FALSE and enum choices as integer positions or ordinals. Dialogs edit the
 * objects the getters return and then call the matching save method, which writes that group back
 * under fixed keys.
 */
package ixmetec.chronicbrowser.options;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

import ixmetec.chronicbrowser.helpers.HBFunctions;
import ixmetec.chronicbrowser.timeline.density.TimelineDensityHelper;
import ixmetec.library.ChronicaPreferences;

public class OptionHandler implements IOptionHandler, Serializable {

    public  static final String SETTINGS_TEXTVIEWER_TAG = "SETTINGS_TEXTVIEWER";

    /**
     * Loaded by loadGeneralOptions and written by saveGeneralOptions; the defaults are quicktext
     * on and watermark off.
     */
    static boolean showQuicktext = true;
    static boolean showWaterMark = false;
    private static double screenInches;
    /**
     * The map and timeline objects are created once and reloaded in place by each new handler; the
     * text viewer options object is replaced in the constructor.
     */
    private static MapOptions mapOptions = new MapOptions();
    private static TimelineOptions timelineOptions = new TimelineOptions();
    private static TextViewerOptions textviewerOptions= new TextViewerOptions();

    ChronicaPreferences chronicaPreferences;
    private Gson gsonWriter;
    private Gson gsonReader;

    public OptionHandler(ChronicaPreferences chronicaPreferences, double screenInches) {
        OptionHandler.screenInches = screenInches;
        this.chronicaPreferences = chronicaPreferences;
        loadMapOptions();
        loadTimelineOptions();
        loadGeneralOptions();
        var gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(OptionsSize5.class, OptionsSize5.getTypeAdapter());
        // The reader must exist before loadTextViewerOptions runs, because that method parses with
        // it; it reads OptionsSize5 values by name without regard to case, while the plain writer
        // writes enum names.
        gsonReader = gsonBuilder.create();
        gsonWriter = new Gson();
        textviewerOptions = loadTextViewerOptions();

    }

    public static boolean isShowQuicktext() {
        return showQuicktext;
    }

    public static void setShowQuicktext(boolean showQuicktext) {
        OptionHandler.showQuicktext = showQuicktext;
    }

    public static boolean isShowWaterMark() {
        return showWaterMark;
    }

    /**
     * An instance method that writes the static flag, so the change is seen through
     * isShowWaterMark and every handler.
     */
    public void setShowWaterMark(boolean showWaterMark) {
        OptionHandler.showWaterMark = showWaterMark;
    }

    public static TextViewerOptions getTextviewerOptions() {
        return textviewerOptions;
    }


    @Override
    public MapOptions getMapOptions() {
        return mapOptions;
    }

    @Override
    public void saveMapOptions() {
        // Each value is its own string preference, and the keys must match the ones loadMapOptions
        // reads.
        ChronicaPreferences.setPreferenceValue("mapoptionShowEvents", convertBoolean2String(mapOptions.isShowEvents()));
        ChronicaPreferences.setPreferenceValue("mapoptionShowGeo", convertBoolean2String(mapOptions.isShowGeo()));
        ChronicaPreferences.setPreferenceValue("mapoptionShowCities", convertBoolean2String(mapOptions.isShowCities()));
        ChronicaPreferences.setPreferenceValue("mapoptionShowRoutes", convertBoolean2String(mapOptions.isShowRoutes()));
        ChronicaPreferences.setPreferenceValue("mapoptionShowTexts", convertBoolean2String(mapOptions.isShowTexts()));
        // The event amount is stored as its spinner position and the text size as its OptionsSize
        // ordinal, e.g. LARGE is saved as "2".
        ChronicaPreferences.setPreferenceValue("mapamountofEvents", String.valueOf(MapOptions.getAmountEvents(mapOptions.getAmoutEvents())));
        ChronicaPreferences.setPreferenceValue("mapEventsTextSize", String.valueOf(mapOptions.getEventLabelTextSize().ordinal()));
    }

    @Override
    public void saveGeneralOptions() {
        ChronicaPreferences.setPreferenceValue("watermark", convertBoolean2String(showWaterMark));
        ChronicaPreferences.setPreferenceValue("quicktext", convertBoolean2String(showQuicktext));
    }

    @Override
    public void saveTimelineOptions() {
        ChronicaPreferences.setPreferenceValue("textsizetimeline", String.valueOf(TimelineOptions.getTextSizeTimeline()));
        ChronicaPreferences.setPreferenceValue("phasesize", String.valueOf(TimelineOptions.getPhaseSize()));
        // Density is saved as its index and restored through
        // TimelineDensityHelper.getTimelineDensity.
        ChronicaPreferences.setPreferenceValue("timelinedensity", String.valueOf(TimelineOptions.getTimelineDensity().getIndex()));
    }

    @Override
    public void saveTextviewerOptions() {
        // The whole text viewer options object is stored as a single JSON string under
        // SETTINGS_TEXTVIEWER_TAG.
        ChronicaPreferences.setPreferenceValue(SETTINGS_TEXTVIEWER_TAG, gsonWriter.toJson(textviewerOptions));
    }

    @Override
    public TimelineOptions getTimelineOptions() {
        return timelineOptions;
    }

    /**
     * Only the exact string TRUE gives true; an empty string gives the default, and any other
     * text, including lowercase "true", gives false.
     */
    public boolean convertString2Boolean(String aString, boolean defaultValue) {
        if (aString.equals("")) {
            return defaultValue;
        }

        if (aString.equals("TRUE")) {
            return true;
        } else {
            return false;
        }

    }

    private String getDefaultTextSize() {
        // Screens of 7 inches or more get size "3" and smaller ones get "2"; e.g. 10.1 gives "3"
        // and 5.5 gives "2".
        if (screenInches >= 7.0) {
            return "3";
        } else {
            return "2";
        }
    }

    private void loadGeneralOptions() {
        ChronicaPreferences.getPreferenceValue("textsize", "2");
        // Missing keys fall back to FALSE and TRUE, which match the field defaults.
        String watermarkString = ChronicaPreferences.getPreferenceValue("watermark", "FALSE");
        String quicktextString = ChronicaPreferences.getPreferenceValue("quicktext", "TRUE");


        showWaterMark = convertString2Boolean(watermarkString, false);
        showQuicktext = convertString2Boolean(quicktextString, true);
    }
    private TextViewerOptions loadTextViewerOptions(){
        try {
            var json = ChronicaPreferences.getPreferenceValue(SETTINGS_TEXTVIEWER_TAG);
            // No stored JSON gives fresh defaults; a parse failure is caught below and also gives
            // defaults, so the constructor still completes.
            if(json.isEmpty()){
                return new TextViewerOptions();
            }
            return gsonReader.fromJson(json, TextViewerOptions.class);
        }
        catch (Exception e){
        }
        return new TextViewerOptions();

    }

    private void loadTimelineOptions() {
        String textsizetimelineString = ChronicaPreferences.getPreferenceValue("textsizetimeline", "1");
        String phasesizeString = ChronicaPreferences.getPreferenceValue("phasesize", "2");
        String timelinedensityString = ChronicaPreferences.getPreferenceValue("timelinedensity", "2");


        // A non-numeric stored value falls back to the second argument, e.g. a phasesize of "x"
        // gives 2.
        timelineOptions.setPhaseSize(getIntegerFromString(phasesizeString, "2", 4));
        timelineOptions.setTextSizeTimeline(getIntegerFromString(textsizetimelineString, "1", 2));
        // The stored density index is turned back into a density by TimelineDensityHelper; the
        // default is "2".
        TimelineOptions.setTimelineDensity(TimelineDensityHelper.getTimelineDensity(Integer.valueOf(timelinedensityString)));
    }

    private void loadMapOptions() {
        String mapoptionShowEvents = ChronicaPreferences.getPreferenceValue("mapoptionShowEvents");
        String mapoptionShowGeo = ChronicaPreferences.getPreferenceValue("mapoptionShowGeo");
        String mapoptionShowCities = ChronicaPreferences.getPreferenceValue("mapoptionShowCities");
        String mapoptionShowRoutes = ChronicaPreferences.getPreferenceValue("mapoptionShowRoutes");
        String mapoptionShowTexts = ChronicaPreferences.getPreferenceValue("mapoptionShowTexts");

        // An empty stored value turns each map layer on by default.
        mapOptions.setShowEvents(convertString2Boolean(mapoptionShowEvents, true));
        mapOptions.setShowGeo(convertString2Boolean(mapoptionShowGeo, true));
        mapOptions.setShowCities(convertString2Boolean(mapoptionShowCities, true));
        mapOptions.setShowRoutes(convertString2Boolean(mapoptionShowRoutes, true));
        mapOptions.setShowTexts(convertString2Boolean(mapoptionShowTexts, true));

        String prefValue = ChronicaPreferences.getPreferenceValue("mapamountofEvents", "2");
        int position = Integer.valueOf(prefValue);
        mapOptions.setAmoutEvents(MapOptions.getEnumAmountEvents(position));

        String eventLabelTextSizeValue = ChronicaPreferences.getPreferenceValue("mapEventsTextSize", "1");
        int eventLabelTextSize = Integer.valueOf(eventLabelTextSizeValue);
        // The stored ordinal indexes OptionsSize directly; the default "1" gives NORMAL.
        mapOptions.setEventLabelTextSize(OptionsSize.values()[eventLabelTextSize]);

    }

    /**
     * Parses the string if it is numeric, otherwise the default string if that is numeric,
     * otherwise returns 0; e.g. ("abc", "2") gives 2 and ("abc", "x") gives 0.
     */
    private Integer getIntegerFromString(String string,String defaultString, int defaultConstant) {
        if(HBFunctions.isNumeric(string)){
            return Integer.valueOf(string);
        }
        if(HBFunctions.isNumeric(defaultString)){
            return Integer.valueOf(defaultString);
        }
        return 0;

    }

    /**
     * The inverse of convertString2Boolean, producing the exact TRUE or FALSE strings it accepts.
     */
    public String convertBoolean2String(boolean aBoolean) {
        if (aBoolean == true) return "TRUE";
        else return "FALSE";
    }

    private class EntityIdentifier {
        private String textSizeTextViewer;

        public String getTextSizeTextViewer() {
            return textSizeTextViewer;
        }

        public void setTextSizeTextViewer(String textSizetextviewer) {
            this.textSizeTextViewer = textSizetextviewer;
        }
    }

}
