/*
 * A path segment that closes the current subpath. It carries no coordinates, so every coordinate
 * getter returns 0, and only the CLOSE type matters when the path is replayed.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;

/**
 * <h1>ActionClose</h1>
 * ActionClose implements PathAction and represents the close action in paths.
 */
public class ActionClose implements Serializable, PathAction {

    /**
     * This ID is fixed so that instances serialized earlier still deserialize.
     */
    static final long serialVersionUID = -5190970908285687538L;


    @Override
    public float getX() {
        return 0;
    }

    @Override
    public float getY() {
        return 0;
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
        return PathActionType.CLOSE;
    }


}
