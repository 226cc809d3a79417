/*
 * Four density levels, each pairing an index with a line-distance factor; TimelinePositionHelper
 * multiplies each zoom marker's max zoom by value(), so a larger factor yields fewer pixels per
 * year.
 */
package ixmetec.chronicbrowser.timeline.density;

public enum TIMELINEDENSITY {
    VERYDENSE  (0,1.5f),    //factor for line distance in pixel
    DENSE      (1,1.25f),
    NORMAL     (2,1.0f),
    LOW        (3,0.75f);

    private float value;
    private int index;

    // ------------------------------------------------------------------------
    TIMELINEDENSITY ( int index,float value) {
    // ------------------------------------------------------------------------
        this.value = value;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public float value() {
        return this.value;
    }

}
