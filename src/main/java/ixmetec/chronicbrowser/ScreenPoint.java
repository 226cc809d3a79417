package ixmetec.chronicbrowser;

/**
 * A point on the screen in whole pixels.
 */
public class ScreenPoint {
    private final int x;
    private final int y;

    public ScreenPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * The point moved by dx and dy.
     */
    public ScreenPoint getNext(int dx, int dy) {
        return new ScreenPoint(x + dx, y + dy);
    }

    /**
     * The middle of the line between the two points, rounded down.
     */
    public static ScreenPoint getCenterOf(ScreenPoint p1, ScreenPoint p2) {
        return new ScreenPoint((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }
}
