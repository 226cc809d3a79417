/*
 * Drawing steps are appended in call order to a plain list of PathAction objects, so the whole
 * path can be serialized and read back. Move, quad and cubic steps share PointAction, which is
 * told apart by its type. Lines and closes use their own step classes. The transient androidpath
 * is not written out, so it is null after reading until it is rebuilt.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A path kept as a serializable list of steps. ChronicaBuffer.convertToAndroidPath turns the steps
 * into androidpath (a T, in practice android.graphics.Path) and clears them.
 */
public class CustomPath<T> implements Serializable {

    /**
     * Must stay 1 so that paths serialized earlier can still be read; field changes must stay
     * compatible with them.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The list order is the drawing order, and the list is public, so any caller can change or
     * clear it.
     */
    public List<PathAction> actions = new ArrayList<>();
    /** Not serialized: it is rebuilt from the steps after reading. */
    public transient T androidpath;

    /**
     * Returns null until androidpath has been set, for example right after deserialization.
     */
    public T getAndroidpath() {
        return androidpath;
    }

    public void moveTo(float x, float y) {
        actions.add(new PointAction(PathAction.PathActionType.MOVE_TO, x, y, 0, 0, 0, 0));
    }

    public void lineTo(float x, float y) {
        actions.add(new ActionLine(x, y));
    }

    /**
     * The control point goes into x and y, and the end point into x2 and y2.
     */
    public void quadTo(float x1, float y1, float x2, float y2) {
        actions.add(new PointAction(PathAction.PathActionType.QUAD_TO, x1, y1, x2, y2, 0, 0));
    }

    public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        actions.add(new PointAction(PathAction.PathActionType.CUBE_TO, x1, y1, x2, y2, x3, y3));
    }

    public void close() {
        actions.add(new ActionClose());
    }

    /**
     * Move, quad and cubic steps; lines and closes use ActionLine and ActionClose.
     */
    private static class PointAction implements PathAction, Serializable {
        private static final long serialVersionUID = 1L;
        private final PathActionType type;
        private final float x, y, x2, y2, x3, y3;

        /**
         * Callers pass 0 for the coordinates that a step type does not use.
         */
        PointAction(PathActionType type, float x, float y, float x2, float y2, float x3, float y3) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.x2 = x2;
            this.y2 = y2;
            this.x3 = x3;
            this.y3 = y3;
        }

        @Override
        public PathActionType getType() {
            return type;
        }

        @Override
        public float getX() {
            return x;
        }

        @Override
        public float getY() {
            return y;
        }

        @Override
        public float getX2() {
            return x2;
        }

        @Override
        public float getY2() {
            return y2;
        }

        @Override
        public float getX3() {
            return x3;
        }

        @Override
        public float getY3() {
            return y3;
        }
    }
}
