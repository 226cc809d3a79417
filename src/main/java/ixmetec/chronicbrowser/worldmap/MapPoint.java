package ixmetec.chronicbrowser.worldmap;

import java.io.Serializable;

/**
 * A point in map pixels (see ConvertCoords). Events carry one, so it is serialized with them.
 */
public class MapPoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private float x;
    private float y;

    public MapPoint() {
    }

    public MapPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "MapPoint{" + x + ", " + y + "}";
    }
}
