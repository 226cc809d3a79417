package ixmetec.chronicbrowser.helpers;

/**
 * A point with float coordinates, in screen pixels or map units depending on the caller.
 */
public class FloatPoint {

    private float x;
    private float y;

    public FloatPoint() {
    }

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** A new point: this one moved by other. */
    public FloatPoint plus(FloatPoint other) {
        return new FloatPoint(x + other.x, y + other.y);
    }
}
