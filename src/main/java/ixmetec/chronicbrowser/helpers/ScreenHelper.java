package ixmetec.chronicbrowser.helpers;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size and orientation of the device.
 */
public class ScreenHelper {

    /**
     * Smallest screen width, in dp, from which a device counts as a tablet.
     */
    private static final int TABLET_MIN_WIDTH_DP = 600;

    /**
     * Phones, whose smallest width is below 600 dp, are held in portrait; tablets may rotate.
     */
    public static boolean portraitOnly(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < TABLET_MIN_WIDTH_DP;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Width in pixels in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height in pixels in the current orientation.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
