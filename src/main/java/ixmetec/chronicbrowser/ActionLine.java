/*
 * A straight line segment to one end point. getX and getY return that point, the remaining
 * control-point getters return 0, and the type is LINE_TO.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;

/**
 * <h1>ActionLine</h1>
 * ActionLine implements PathAction and represents the lineTo action in paths.
 */
public class ActionLine implements Serializable, PathAction {

    /**
     * This fixed ID keeps serialized forms compatible.
     */
    static final long serialVersionUID = 1883927094081372507L;
    private float x, y;

    public ActionLine(float x, float y) {
        this.x = x;
        this.y = y;
    }
    /**
     * The no-argument constructor leaves the end point at 0, 0.
     */
    public ActionLine() {

    }
    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getX2() {
        return 0;
    }

    @Override
    public float getX3() {
        return 0;
    }

    @Override
    public float getY2() {
        return 0;
    }

    @Override
    public float getY3() {
        return 0;
    }

    @Override
    public PathActionType getType() {
        return PathActionType.LINE_TO;
    }

    @Override
    public float getY() {
        return y;
    }


}
