package ixmetec.chronicbrowser.timeline.density;

public class TimelineDensityHelper {

    /**
     * The density whose index is given, the inverse of TIMELINEDENSITY.getIndex. An unknown index
     * gives NORMAL.
     */
    public static TIMELINEDENSITY getTimelineDensity(int index) {
        for (TIMELINEDENSITY density : TIMELINEDENSITY.values()) {
            if (density.getIndex() == index) {
                return density;
            }
        }
        return TIMELINEDENSITY.NORMAL;
    }
}
