package ixmetec.chronicbrowser.worldmap;

/**
 * Site symbols and labels are drawn in screen pixels, so they do not grow with the map. This factor
 * lets them grow a little as the map is zoomed in: 1 up to scale 1, then 5% per further scale
 * unit, e.g. 1.4 at scale 9.
 */
public class ScaleHelper {

    private ScaleHelper() {
    }

    public static float getNewScaledSiteFactor(float mapScale) {
        if (mapScale <= 1)
            return 1f;
        return 1f + (mapScale - 1f) * 0.05f;
    }
}
