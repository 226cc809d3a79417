/*
 * Keeps device-dependent sizes for drawing the world map in static fields. setFpixelperinch turns
 * display density into pixels per centimetre. setminimalSizesinPixel picks minimum text and
 * picture sizes for the MobileSize and measures a date label's width. The getters hand those
 * values to the map code. getSiteTextSize derives a text size from the current MapManager scale
 * and a zoom level, compactCountryLabelForTitle joins label lines into one title, and
 * isValidLocation filters coordinate pairs.
 */
package ixmetec.chronicbrowser.helpers;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.worldmap.MapManager;
import ixmetec.library.Layouts;
import ixmetec.library.MobileSize;

public class WorldMapHelper {
    private static float fpixelperinch;
    private static float finchpercm;
    private static int iPixelperCm;
    private static int iBreitekleinesDatumoben;
    /**
     * Starts at 10 px so getSiteTextSize has a value before setup; setminimalSizesinPixel replaces
     * it with a size scaled by iPixelperCm.
     */
    private static float minimalTextSizeinPixel = 10;
    private static float minimalPictureSizeEventinCM = 0.5f;
    private static float minimalTextSizeEventTextinCM = 0.15f;
    private static float minimalTextSizeCountrylabelsinCM = 0.3f;
    private static float minimalTextSizeRoutelabelsinCM = 0.1f;
    private static float minimalTextSizeinPixelforCountrylabels = 10;
    private static float fTextsizeDatumanzeigeganzoben;

    private WorldMapHelper() {

    }

    public static float getFpixelperinch() {
        return fpixelperinch;
    }
    public static float getFinchpercm() {
        return finchpercm;
    }

    public static float getfTextsizeDatumanzeigeganzoben() {
        return fTextsizeDatumanzeigeganzoben;
    }

    public static int getiBreitekleinesDatumoben() {
        return iBreitekleinesDatumoben;
    }

    public static int getiPixelperCm() {
        return iPixelperCm;
    }

    public static float getMinimalTextSizeEventTextinCM() {
        return minimalTextSizeEventTextinCM;
    }

     public static float getMinimalPictureSizeEventinCM() {
        return minimalPictureSizeEventinCM;
    }

    public static float getMinimalTextSizeCountrylabelsinCM() {
        return minimalTextSizeCountrylabelsinCM;
    }

    public static float getMinimalTextSizeRoutelabelsinCM() {
        return minimalTextSizeRoutelabelsinCM;
    }

    /**
     * At a scale of 1 or less the minimum pixel size is returned unchanged. Above that, a base of
     * minimum / (1.1 * scale) is raised by (scale - 1) times 5% below zoom 5.5 and by 15% from 5.5
     * up. Example: minimum 10, scale 2, base 10 / 2.2 = 4.55; zoom 3 gives 4.77, zoom 6 gives
     * 5.23.
     */
    public static float getSiteTextSize(double zoomlevel) {
        MapManager mapManager = MapManager.getInstance();

        float valueToReturn;
        if (mapManager.getScalex() <= 1)
            valueToReturn = minimalTextSizeinPixel;
        else {
            float textSizeForScale1 = minimalTextSizeinPixel / (1.1f * mapManager.getScalex());
            float factorForTextSizeForScale1 = (mapManager.getScalex() - 1f);
            float valForTextSize;
            if (zoomlevel < 5.5f)
                valForTextSize = textSizeForScale1 + (textSizeForScale1 * factorForTextSizeForScale1 * 0.05f);
            else
                valForTextSize = textSizeForScale1 + (textSizeForScale1 * factorForTextSizeForScale1 * 0.15f);

            valueToReturn = valForTextSize;
        }

        return valueToReturn;
    }

    /**
     * Any MobileSize other than the two small ones, null included, takes the last branch.
     */
    public static void setminimalSizesinPixel() {
        Layouts layouts = Layouts.getInstance();

        Log.v("CheckValue","screenInches : " + Layouts.getScreenInches());

        MobileSize mobileSize = layouts.getMobileSize();
        // Values ending in CM are centimetres; pixel values are centimetres times iPixelperCm, which
        // setFpixelperinch sets. At 60 px/cm, small screens get 0.15 * 60 = 9 px.
        if (mobileSize == MobileSize.INCH_5_SMALLER) {
            minimalTextSizeinPixel = 0.15f * iPixelperCm;
            minimalTextSizeCountrylabelsinCM = 0.17f;
            minimalTextSizeinPixelforCountrylabels = minimalTextSizeCountrylabelsinCM * iPixelperCm;
            minimalTextSizeEventTextinCM = 0.1f;
            minimalPictureSizeEventinCM = 1.2f;
        } else if (mobileSize == MobileSize.INCH_7_SMALLER) {
            minimalTextSizeinPixel = 0.12f * iPixelperCm;
            minimalTextSizeCountrylabelsinCM = 0.18f;
            minimalTextSizeinPixelforCountrylabels = minimalTextSizeCountrylabelsinCM * iPixelperCm;
            minimalTextSizeEventTextinCM = 0.12f;
            minimalPictureSizeEventinCM = 1.7f;
        } else {
            minimalTextSizeinPixel = 0.16f * iPixelperCm;
            minimalTextSizeCountrylabelsinCM = 0.26f;
            minimalTextSizeinPixelforCountrylabels = minimalTextSizeCountrylabelsinCM * iPixelperCm;
            minimalTextSizeEventTextinCM = 0.15f;
            minimalPictureSizeEventinCM = 2f;
        }

        // Text size is 0.4 cm in pixels, e.g. 63 px/cm gives 25.2.
        fTextsizeDatumanzeigeganzoben = (float) (iPixelperCm * 0.4);

        Paint paintDatum = new Paint();
        paintDatum.setTextSize(fTextsizeDatumanzeigeganzoben);

        Rect bounds = new Rect();
        // Measures characters 0 to 12, "- XX-XX-XXXX" without the trailing " -", and that width
        // becomes iBreitekleinesDatumoben.
        paintDatum.getTextBounds("- XX-XX-XXXX -",0,12, bounds);

        int width = bounds.width();
        bounds.height();

        iBreitekleinesDatumoben=width;
    }

    /**
     * Must run before setminimalSizesinPixel, whose pixel sizes scale with iPixelperCm.
     */
    public static void setFpixelperinch() {
        fpixelperinch = Layouts.getfDensityDpi();
        // Inches per centimetre, 1 / 2.54.
        finchpercm = 0.39370078f;

        // + 0.5 rounds to the nearest pixel: 160 dpi * 0.3937 = 62.99 gives 63.
        iPixelperCm = (int) ((fpixelperinch * finchpercm) + 0.5);
    }

    /**
     * Each label is split at its longest run of 2 to 10 spaces, and every piece loses its own
     * spaces. A label with no such run is only trimmed, unless its first space is at index 1; then
     * all its spaces are removed. Example: "New York   City" becomes "NewYork City" and "A B"
     * becomes "AB". Results are joined by single spaces.
     */
    public static String compactCountryLabelForTitle(List<String> labels) {
        String result = "";
        for (String label : labels) {
            String wordSeparator = findWordSeparator(label);
            if (wordSeparator.isEmpty() && label.indexOf(" ") != 1)
                result += label.trim() + " ";
            else {
                if (label.indexOf(wordSeparator) != -1 && !wordSeparator.isEmpty()) {
                    List<String> words = Arrays.asList(label.split(wordSeparator));
                    for (String word : words) {
                        result += word.replace(" ", "") + " ";
                    }
                } else result += label.replace(" ", "").trim() + " ";
            }
        }
        return result.trim();
    }


    private static String findWordSeparator(String label) {

        // Counting down from 10 lets the longest run win; a single space is never a separator.
        for (int i=10;i>1;i--) {
            String whitespaceInRow = getSpaces(i);
            if (label.contains(whitespaceInRow))
                return whitespaceInRow;
        }
        return "";
    }

    private static String getSpaces(int length) {
        return String.format("%1$" + length + "s", "");
    }


    /**
     * Rejects only the exact pairs (0, 0) and (99999, 99999); a pair with one zero, such as (0,
     * 12.5), passes.
     */
    public static boolean isValidLocation(float latitude, float longitude){
        return  (latitude != 0 || longitude != 0) &&
                (latitude != 99999 || longitude != 99999);
    }


}
