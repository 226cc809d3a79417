/*
 * Builds and holds the zoom anchor points for the timeline: a static list of Zoommarker entries,
 * each pinning a date to a minimum zoom, a maximum zoom and a grid step. Which list is built
 * depends on the app variant reported by VersionService and, for the WWII variant, on the app
 * language. Each loader clears the shared list and refills it, so every caller gets the same list
 * object and the last load replaces earlier contents. A single instance keeps the current zoom
 * step and base bar width, from which the width of a year's bar is derived.
 */
package ixmetec.chronicbrowser.timeline.timelineposition;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.historydate.DateStep;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.version.VersionService;

/** this class controls all the things relative to zoom */
public class ZoomHandler {

    /**
     * Created eagerly when the class loads; with the private constructor below, getInstance always
     * returns this one object.
     */
    private static ZoomHandler zoomhandler = new ZoomHandler();

    /** base tape width */
    float fbalkenbasisbreite = 30;
    // in portrait we have only 60% of screen
    float fportraitcorrection = 0.6f;

    /** landscape or portrait */
    String sOrientation = "landscape";
    // this 8 zoom steps
    private int maxStep = 8;
    /** this is the current zoom step */
    private int zoomStep = 1;

    /** the individual zooms */
    static List<Zoommarker> zoommarkers = new ArrayList<>();

    private float timelineYearRange = 400;

    private ZoomHandler() {
    }

    public static ZoomHandler getInstance() {
        return zoomhandler;
    }


    /**
     * Entry point for production markers: the language from AppProperties only matters for the
     * WWII variant, where it selects the English or German list.
     */
    public static List<Zoommarker> loadZoomMarkers(AppProperties appProperties) {
        return getIndividualZoomMarkers(appProperties.getAppLanguage());
    }

    /**
     * Year-only marker with an explicit grid step. With four arguments, calls such as
     * addZm(-20000, 1, 17 * 1000, DateStep.YEARS_5000) resolve here: year -20000, min zoom 1, max
     * zoom 17000, grid of 5000 years.
     */
    private static void addZm(int lYear, int minz, float maxz, DateStep dayGridStep) {
        Zoommarker zm = new Zoommarker(new HistoryDate(lYear), minz, maxz, dayGridStep);
        zoommarkers.add(zm);
    }

    /**
     * Three-argument form used by the unittest loaders; it sets a one-year grid itself, unlike
     * Zoommarker's own three-argument constructor, which uses a ten-year grid.
     */
    private static void addZm(int lYear, int minz, float maxz) {
        Zoommarker zm = new Zoommarker(new HistoryDate(lYear), minz, maxz, DateStep.YEARS_1);
        zoommarkers.add(zm);
    }

    /**
     * Five-argument form; the second value is a month, and the date is pinned to day 1. For
     * example addZm(1939, 8, 1, 2, DateStep.MONTH_1) is day 1 of month 8 of 1939, min zoom 1, max
     * zoom 2, monthly grid.
     */
    private static void addZm(int lYear, int lMonth, int minz, float maxz, DateStep dayGridStep) {
        Zoommarker zm = new Zoommarker(new HistoryDate(lYear, lMonth, 1), minz, maxz, dayGridStep);
        zoommarkers.add(zm);
    }

    private static List<Zoommarker> getIndividualZoomMarkers(String lang) {
        // Timeline and atlas are checked first and share one list regardless of language; the lang
        // comparisons run only when the WWII check passes.
        if (VersionService.isTimeline() || VersionService.isAtlas()) {
            zoommarkers.clear();
            addZoommarkersForHistory();
            return zoommarkers;
        } else if (VersionService.isWWII() && lang.equals("en")) {
            zoommarkers.clear();
            addZoommarkersForWWIIEN();
            return zoommarkers;
        } else if (VersionService.isWWII() && lang.equals("de")) {
            zoommarkers.clear();
            addZoommarkersForWWIIDE();
            return zoommarkers;
        } else {
            // No marker list matches this build and language, so loading fails here instead of
            // returning an empty list.
            throw new IllegalStateException("Zoomhandler cant find zoommarkers for : " + VersionService.getAppType().getBuildType());
        }

    }

    /**
     * Markers are in ascending date order; before 1930 the year grid is five years, then it
     * narrows to one year and later to single months for the densest stretch, widening again to
     * four months, one year and five years after 1945.
     */
    private static void addZoommarkersForWWIIEN() {
        addZm(1000, 1, 100, 105, DateStep.YEARS_5);
        addZm(1900, 1, 100, 105, DateStep.YEARS_5);
        addZm(1919, 1, 100, 105, DateStep.YEARS_5);
        addZm(1925, 1, 80, 105, DateStep.YEARS_5);
        addZm(1927, 1, 60, 105, DateStep.YEARS_5);
        addZm(1930, 1, 30, 105, DateStep.YEARS_1);
        addZm(1935, 1, 1, 12, DateStep.YEARS_1);
        addZm(1938, 1, 1, 8, DateStep.MONTH_4);
        addZm(1939, 1, 1, 2, DateStep.MONTH_1);
        addZm(1939, 8, 1, 2, DateStep.MONTH_1);
        addZm(1939, 9, 1, 0.5f, DateStep.MONTH_1);
        addZm(1939, 12, 1, 2, DateStep.MONTH_1);
        addZm(1940, 4, 1, 2, DateStep.MONTH_1);
        addZm(1940, 5, 1, 0.5f, DateStep.MONTH_1);
        addZm(1940, 7, 1, 0.5f, DateStep.MONTH_1);
        addZm(1940, 8, 1, 1f, DateStep.MONTH_1);
        addZm(1940, 10, 1, 1.5f, DateStep.MONTH_1);
        addZm(1941, 1, 10, 1.5f, DateStep.MONTH_1);
        addZm(1942, 4, 1, 0.7f, DateStep.MONTH_1);
        addZm(1942, 7, 1, 0.7f, DateStep.MONTH_1);
        addZm(1943, 1, 1, 0.7f, DateStep.MONTH_1);
        addZm(1943, 2, 1, 1f, DateStep.MONTH_1);
        addZm(1943, 4, 1, 2f, DateStep.MONTH_1);
        addZm(1944, 2, 1, 2f, DateStep.MONTH_1);
        addZm(1944, 7, 1, 0.3f, DateStep.MONTH_1);
        addZm(1944, 9, 1, 0.7f, DateStep.MONTH_1);
        addZm(1945, 2, 1, 0.4f, DateStep.MONTH_1);
        addZm(1945, 5, 1, 0.2f, DateStep.MONTH_1);
        addZm(1945, 6, 1, 0.2f, DateStep.MONTH_1);
        addZm(1946, 1, 1, 3f, DateStep.MONTH_4);
        addZm(1950, 1, 1, 12, DateStep.YEARS_1);
        addZm(2030, 1, 1, 50, DateStep.YEARS_5);
    }

    /**
     * Same dates, zooms and grid steps as the English list except the maximum zooms for the 1944
     * and 1945 entries from month 7 of 1944 onward.
     */
    private static void addZoommarkersForWWIIDE() {
        addZm(1000, 1, 100, 105, DateStep.YEARS_5);
        addZm(1900, 1, 100, 105, DateStep.YEARS_5);
        addZm(1919, 1, 100, 105, DateStep.YEARS_5);
        addZm(1925, 1, 80, 105, DateStep.YEARS_5);
        addZm(1927, 1, 60, 105, DateStep.YEARS_5);
        addZm(1930, 1, 30, 105, DateStep.YEARS_1);
        addZm(1935, 1, 1, 12, DateStep.YEARS_1);
        addZm(1938, 1, 1, 8, DateStep.MONTH_4);
        addZm(1939, 1, 1, 2, DateStep.MONTH_1);
        addZm(1939, 8, 1, 2, DateStep.MONTH_1);
        addZm(1939, 9, 1, 0.5f, DateStep.MONTH_1);
        addZm(1939, 12, 1, 2, DateStep.MONTH_1);
        addZm(1940, 4, 1, 2, DateStep.MONTH_1);
        addZm(1940, 5, 1, 0.5f, DateStep.MONTH_1);
        addZm(1940, 7, 1, 0.5f, DateStep.MONTH_1);
        addZm(1940, 8, 1, 1f, DateStep.MONTH_1);
        addZm(1940, 10, 1, 1.5f, DateStep.MONTH_1);
        addZm(1941, 1, 10, 1.5f, DateStep.MONTH_1);
        addZm(1942, 4, 1, 0.7f, DateStep.MONTH_1);
        addZm(1942, 7, 1, 0.7f, DateStep.MONTH_1);
        addZm(1943, 1, 1, 0.7f, DateStep.MONTH_1);
        addZm(1943, 2, 1, 1f, DateStep.MONTH_1);
        addZm(1943, 4, 1, 2f, DateStep.MONTH_1);
        addZm(1944, 2, 1, 2f, DateStep.MONTH_1);
        addZm(1944, 7, 1, 0.5f, DateStep.MONTH_1);
        addZm(1944, 9, 1, 0.7f, DateStep.MONTH_1);
        addZm(1945, 2, 1, 0.7f, DateStep.MONTH_1);
        addZm(1945, 5, 1, 0.7f, DateStep.MONTH_1);
        addZm(1945, 6, 1, 0.7f, DateStep.MONTH_1);
        addZm(1946, 1, 1, 3f, DateStep.MONTH_4);
        addZm(1950, 1, 1, 12, DateStep.YEARS_1);
        addZm(2030, 1, 1, 50, DateStep.YEARS_5);
    }



    /**
     * Mixes both overloads: entries with three numbers before the DateStep are year-only with min
     * zoom 1, while the last four carry a month of 1 and a min zoom, so addZm(1920, 1, 90, 105,
     * ...) means month 1 of 1920, min zoom 90, max zoom 105.
     */
    private static void addZoommarkersForHistory() {
        addZm(-20000, 1, 17 * 1000, DateStep.YEARS_5000);
        addZm(-5000, 1, 9 * 1000, DateStep.YEARS_1000);


        addZm(-4000, 1, 2900, DateStep.YEARS_100);

        addZm(-1000, 1, 900, DateStep.YEARS_50);
        addZm(-600, 1, 350, DateStep.YEARS_50);
        addZm(-300, 1, 300, DateStep.YEARS_10);
        addZm(-100, 1, 250, DateStep.YEARS_10);
        addZm(-10, 1, 180, DateStep.YEARS_10);
        addZm(50, 1, 180, DateStep.YEARS_10);
        addZm(200, 1, 230, DateStep.YEARS_10);
        addZm(900, 1, 320, DateStep.YEARS_10);
        addZm(1300, 1, 240, DateStep.YEARS_10);
        addZm(1500, 1, 160, DateStep.YEARS_10);
        addZm(1800, 1, 130, DateStep.YEARS_10);
        addZm(1900, 1, 105, DateStep.YEARS_5);
        addZm(1920, 1, 90, 105, DateStep.YEARS_5);
        addZm(1970, 1, 76, 105, DateStep.YEARS_5);
        addZm(2018, 1, 65, 105, DateStep.YEARS_5);
        addZm(2500, 1, 56, 105, DateStep.YEARS_5);
    }

    // *************************************************************************
    // methods to do unittst
    /**
     * only used for unittests
     */
    public static List<Zoommarker> loadZoomMarkersForUnittests() {
        // Clearing first keeps repeated calls from appending a second copy of the markers to the
        // shared list.
        zoommarkers.clear();
        addZm(-20000, 1, 17 * 1000);
        addZm(-5000, 1, 7000);
        addZm(-4000, 1, 2400);
        addZm(-1000, 1, 900);

        addZm(-600, 1, 350);
        addZm(-300, 1, 260);
        addZm(101, 1, 290);
        addZm(900, 1, 320);
        addZm(1300, 1, 240);
        addZm(1500, 1, 160);
        addZm(1800, 1, 130);
        addZm(1900, 1, 105);
        addZm(1920, 1, 86);
        addZm(1970, 1, 68);
        addZm(2018, 1, 56);
        addZm(2500, 1, 56);


        return zoommarkers;
    }


    /**
     * Smallest useful set: two markers, 1900 with max zoom 500 and 2000 with max zoom 2, replacing
     * whatever list was loaded before.
     */
    public static List<Zoommarker> loadZoomMarkersForUnittests2() {
        zoommarkers.clear();
        addZm(1900, 1, 500);
        addZm(2000, 1, 2);
        return zoommarkers;
    }







    /**
     * @return zoomstep
     */
    public int getZoomStep() {
        return zoomStep;
    }


    /**
     * @return the maxStep
     */
    public int getMaxStep() {
        return maxStep;
    }

    /**
     * @param fbalkenbasisbreite the fbalkenbasisbreite to set
     */
    public void setFbalkenbasisbreite(float fbalkenbasisbreite) {
        this.fbalkenbasisbreite = fbalkenbasisbreite;
    }

    /**
     * @param fportraitcorrection the fportraitcorrection to set
     */
    public void setFportraitcorrection(float fportraitcorrection) {
        this.fportraitcorrection = fportraitcorrection;
    }

    /**
     * @param sOrientation the sOrientation to set
     */
    public void setsOrientation(String sOrientation) {
        this.sOrientation = sOrientation;
    }

    private void calculateZooms(HistoryDate histDate, int zm_loop, Zoommarker currentMarker) {
        Zoommarker prevMarker = zoommarkers.get(zm_loop - 1);
        double lCurrDateZoomFactor = currentMarker.getHistoryDate().getDayId();
        double lPrevDateZoomFactor = prevMarker.getHistoryDate().getDayId();
        double lGivenDateZoomFactor = histDate.getDayId();
        double lDateZoomRange = lCurrDateZoomFactor - lPrevDateZoomFactor;
        double lDateOfsetFromPrevDate = lGivenDateZoomFactor - prevMarker.getHistoryDate().getDayId();
    }




    public float getTimelineYearRange() {
        return timelineYearRange;
    }

    /**
     * get the display width of Bar for a full year . this depends on the zoom step.
     *
     * @return bar width
     */
    public float getbalkenbreite() {
        // Grows by 4 per zoom step on top of the base width; with the default base of 30, step 1
        // gives 34 and step 8, the value of maxStep, gives 62.
        return fbalkenbasisbreite + zoomStep * 4;
    }



}// end of ZoomHandler
