/*
 * Holds four float ratios for the timeline arranger, fixed at construction and read through plain
 * getters with no setters.
 */
package ixmetec.chronicbrowser.timelinearranger;

public class TimelineArrangerConfig {


    private float phaseToBigRatio;
    private float splittePhaseSizeRatio;
    private float eventOverlapRatio;
    private float eventSameGroupOverlapRatio;

    public TimelineArrangerConfig(float phaseToBigRatio, float splittePhaseSizeRatio, float eventOverlapRatio, float eventSameGroupOverlapRatio) {
        this.phaseToBigRatio = phaseToBigRatio;
        this.splittePhaseSizeRatio = splittePhaseSizeRatio;
        this.eventOverlapRatio = eventOverlapRatio;
        this.eventSameGroupOverlapRatio = eventSameGroupOverlapRatio;

        // Only eventOverlapRatio is range checked, inclusive of both ends: 0 and 1 pass, while 1.5
        // or -0.1 throw. The other three ratios are stored whatever their value, and the check
        // runs after all four fields are assigned.
        if (eventOverlapRatio < 0 || eventOverlapRatio > 1) {
            throw new IllegalArgumentException("wrong eventOverlapRatio ratio ! ");
        }
    }

    public float getEventSameGroupOverlapRatio() {
        return eventSameGroupOverlapRatio;
    }

    public float getSplittePhaseSizeRatio() {
        return splittePhaseSizeRatio;
    }

    public float getEventOverlapRatio() {
        return eventOverlapRatio;
    }

    public float getPhaseToBigRatio() {
        return phaseToBigRatio;
    }


}
