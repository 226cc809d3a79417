package ixmetec.chronicbrowser;

/**
 * One step of a CustomPath. Unused coordinates of a step are 0.
 */
public interface PathAction {

    enum PathActionType {
        MOVE_TO, LINE_TO, QUAD_TO, CUBE_TO, CLOSE
    }

    PathActionType getType();

    float getX();

    float getY();

    float getX2();

    float getY2();

    float getX3();

    float getY3();
}
