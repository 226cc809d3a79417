/*
 * Holds timeline display settings in static fields, so every instance and the static getters share
 * one set of values. The instance setters are package-private and cap the text size position at 2
 * and the phase size position at 4.
 */
package ixmetec.chronicbrowser.options;

import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;

public class TimelineOptions {

    /**
     * Defaults: NORMAL density, text size position 1 and phase size position 2.
     */
    static TIMELINEDENSITY timelineDensity = TIMELINEDENSITY.NORMAL;
    private static int textSizeTimeline = 1;
    private static int phaseSize = 2;

    public static int getTextSizeTimeline() {
        return textSizeTimeline;
    }

    public static int getPhaseSize() {
        return phaseSize;
    }

    void setPhaseSize(int phaseSize) {
        // Only the upper bound is enforced: 7 becomes 4, while 3 or -1 is stored as given. The
        // assignment writes the shared static field.
        this.phaseSize = phaseSize > 4 ? 4 : phaseSize;
    }

    void setTextSizeTimeline(int textSizeTimeline) {
        // 5 becomes 2; values up to 2, negatives included, are stored as given.
        this.textSizeTimeline = textSizeTimeline > 2 ? 2 : textSizeTimeline;
    }

    public static TIMELINEDENSITY getTimelineDensity() {
        return timelineDensity;
    }

    /**
     * Static, unlike the other setters, and stores the value without any check.
     */
    static void setTimelineDensity(TIMELINEDENSITY timelineDensity) {
        TimelineOptions.timelineDensity = timelineDensity;
    }
}
