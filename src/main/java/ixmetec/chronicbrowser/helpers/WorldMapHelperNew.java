/*
 * Keeps process-wide screen metrics and minimum label sizes for drawing the world map in static
 * fields, and converts map coordinates into view pixels. setFpixelperinch has to run before
 * setminimalSizesinPixel, because the pixel sizes set there are scaled by iPixelperCm, which stays
 * 0 until setFpixelperinch fills it. getScreenPos takes a point's offset from the map center,
 * scales it, and re-centers it on the view.
 */
package ixmetec.chronicbrowser.helpers;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.worldmap.MapPoint;
import ixmetec.library.Layouts;
import ixmetec.library.MobileSize;

public class WorldMapHelperNew {

    private static float finchpercm;
    private static float fpixelperinch;
    private static int iPixelperCm;
    private static float minimalTextSizeinPixel = 10f;
    private static float minimalTextSizeCountrylabelsinCM = 0.3f;
    private static float minimalTextSizeRoutelabelsinCM = 0.1f;
    private static float minimalTextSizeEventTextinCM = 0.15f;
    private static float minimalPictureSizeEventinCM = 0.5f;
    /**
     * Text size in pixels for the date display, 0.40 cm at the current density, set by
     * setminimalSizesinPixel.
     */
    private static float fTextsizeDatumanzeigeganzoben;
    /**
     * Pixel width of the date placeholder measured at fTextsizeDatumanzeigeganzoben.
     */
    private static int iBreitekleinesDatumoben;

    private WorldMapHelperNew() {
    }

    public static float getFinchpercm() {
        return finchpercm;
    }

    public static int getiBreitekleinesDatumoben() {
        return iBreitekleinesDatumoben;
    }

    public static int getiPixelperCm() {
        return iPixelperCm;
    }

    public static float getMinimalTextSizeCountrylabelsinCM() {
        return minimalTextSizeCountrylabelsinCM;
    }

    public static float getMinimalTextSizeRoutelabelsinCM() {
        return minimalTextSizeRoutelabelsinCM;
    }

    /**
     * At scale 1 or below this returns the minimum size. Above that it shrinks the minimum by 1.1
     * times the scale, then adds back a share that grows with the scale. Example: minimum 10,
     * scale 3, zoomlog 6 gives te = 10 / 3.3 ≈ 3.03 and a result of 3.03 + 3.03 * 2 * 0.15 ≈ 3.94,
     * while zoomlog 5 gives ≈ 3.33.
     */
    public static float getSiteTextSize(double zoomlog, float scalebuffer) {
        if (scalebuffer <= 1) {
            return minimalTextSizeinPixel;
        } else {
            float te = minimalTextSizeinPixel / (1.1f * scalebuffer);
            if (zoomlog < 5.5) {
                return te + te * (scalebuffer - 1) * .05f;
            } else {
                return te + te * (scalebuffer - 1) * .15f;
            }
        }
    }

    public static float getMinimalTextSizeinPixel() {
        return minimalTextSizeinPixel;
    }

    /**
     * Picks the label and picture minimums from the device size class, with a separate branch for
     * each of the two small classes and a shared branch for every larger device.
     */
    public static void setminimalSizesinPixel() {
        Layouts.getInstance();
        Log.v("CheckValue", "screenInches : " + Layouts.getScreenInches());
        MobileSize mobileSize = Layouts.getMobileSize();
        if (mobileSize == MobileSize.INCH_5_SMALLER) {
            minimalTextSizeinPixel = 0.15f * iPixelperCm;
            minimalTextSizeCountrylabelsinCM = 0.17f;
            minimalTextSizeEventTextinCM = 0.10f;
            minimalPictureSizeEventinCM = 1.2f;
        } else if (mobileSize == MobileSize.INCH_7_SMALLER) {
            minimalTextSizeinPixel = 0.12f * iPixelperCm;
            minimalTextSizeCountrylabelsinCM = 0.18f;
            minimalTextSizeEventTextinCM = 0.12f;
            minimalPictureSizeEventinCM = 1.7f;
        } else {
            minimalTextSizeinPixel = 0.16f * iPixelperCm;
            minimalTextSizeCountrylabelsinCM = 0.26f;
            minimalTextSizeEventTextinCM = 0.15f;
            minimalPictureSizeEventinCM = 2f;
        }
        Log.v("DEBUG PictureSize", "fminimalPictureSizeEventinCM : " + minimalPictureSizeEventinCM);

        fTextsizeDatumanzeigeganzoben = (float) (iPixelperCm * 0.40);
        Paint ptemp = new Paint();
        ptemp.setTextSize(fTextsizeDatumanzeigeganzoben);
        Rect b = new Rect();
        // Measures the first twelve characters of the placeholder, so the cached width follows the
        // text size set just above.
        ptemp.getTextBounds("- XX-XX-XXXX -", 0, 12, b);
        iBreitekleinesDatumoben = b.width();
    }

    public static void setFpixelperinch() {
        Layouts.getInstance();
        WorldMapHelperNew.fpixelperinch = Layouts.getfDensityDpi();
        // Inches per centimetre (1 / 2.54).
        finchpercm = 0.39370078f;

        // Adding 0.5 before the int cast rounds to the nearest pixel: 160 dpi gives 62.99 + 0.5,
        // so 63 px per cm.
        iPixelperCm = (int) ((fpixelperinch * finchpercm) + 0.5);

    }

    /**
     * Example: center (100, 50), point (90, 60), scale 2, view 800 by 400 gives fw = 10 * 2 = 20
     * and x = 400 - 20 = 380, and fh = -10 * 2 = -20 and y = 200 + 20 = 220.
     */
    public static FloatPoint getScreenPos(MapPoint mappoint, MapPosition mapposition, ViewSize viewsize) {
        float fw = mapposition.getCenterX() - mappoint.getX();
        float fh = mapposition.getCenterY() - mappoint.getY();

        fw *= mapposition.getScale();
        fh *= mapposition.getScale();

        fw = viewsize.getWidth() / 2 - fw;
        fh = viewsize.getHeight() / 2 - fh;

        return new FloatPoint(fw, fh);
    }

    public static void setAllSiteLabels() {
    }

    /**
     * A pair of (0, 0) or (99999, 99999) counts as no location, and every other pair is accepted.
     */
    public static boolean isValidLocation(float lat, float lon) {
        return !((lat == 0 && lon == 0)
                || (lat == 99999 && lon == 99999));
    }
}
