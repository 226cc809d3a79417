/*
 * Static 2D geometry helpers working with the y axis pointing down, as the sign flips assume. They
 * cover distances between points, from a point to a line and from a point to a sampled path, and
 * hit testing of a path's region. They also measure angles clockwise from 12 o'clock and find
 * where a ray from a rectangle's centre crosses its border. For the border point,
 * getRelativePointOnRect combines getAngle, getRegion and getOpposite.
 */
package ixmetec.chronicbrowser.helpers;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.Region;

import ixmetec.chronicbrowser.Cpath;
import ixmetec.chronicbrowser.worldmap.MapPoint;

public class GeometryFunctions {


    private static double distance2points(FloatPoint p1, FloatPoint p2) {
        return Math.hypot(p1.getX() - p2.getX(), p1.getY() - p2.getY());
    }

    /**
     * Abstand von point zur Geraden durch start und end
     */
    public static float pointToLineDistance(FloatPoint start, FloatPoint end, FloatPoint point) {
        // Cross-product magnitude divided by the length of AB, e.g. start (0,0), end (4,0), point
        // (1,3) gives |4*-3 + 0| / 4 = 3; when start equals end the divisor is 0.
        float ABx = end.getX() - start.getX();
        float ABy = end.getY() - start.getY();
        float APx = point.getX() - start.getX();
        float APy = -(point.getY() - start.getY());
        return (float)(Math.abs(ABx * APy + ABy * APx) / Math.sqrt(ABy * ABy + ABx * ABx));
    }

    public static float len(FloatPoint p1, FloatPoint p2) {
        float dx = p1.getX() - p2.getX();
        float dy = p1.getY() - p2.getY();
        return (float)Math.abs(Math.sqrt(dx*dx + dy*dy));
    }

    /**
     * Turns the path and a radius-1 circle around the point into regions clipped to a 0..10000
     * square; a non-empty intersection counts as touched, so anything outside that square never
     * does.
     */
    public static boolean checkPathRegiotouched(Cpath<Path> gpath, MapPoint point) {
        if (gpath != null) {
            Path p = gpath.getPath().getAndroidpath();
            Region r1 = new Region();
            Region r2 = new Region();
            r1.setPath(p, new Region(0, 0, 10000, 10000));
            // kleiner Kreis um den Beruehrpunkt
            Path delp = new Path();
            delp.addCircle(point.getX(), point.getY(), 1, Path.Direction.CW);
            r2.setPath(delp, new Region(0, 0, 10000, 10000));
            if (r1.op(r2, Region.Op.INTERSECT)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Samples the path at equal arc-length steps no more than maxDist apart and keeps the smallest
     * distance, e.g. length 100 and maxDist 30 give 3 steps sampled at 0, 33.3 and 66.7.
     */
    public static double distancePathPoint (Path path, MapPoint point, double maxDist) {
        PathMeasure measure = new PathMeasure(path, false);
        double maxlength = measure.getLength();
        double difference;
        // A path shorter than maxDist gets one step, so only its start point is measured.
        if (maxlength < maxDist) {
            difference = maxlength;
        } else {
            difference = maxDist;
        }
        int n_steps = (int)(maxlength/difference);
        double length = maxlength/n_steps;
        FloatPoint mp = new FloatPoint(point.getX(), point.getY());

        // Returned as is when no sample is taken, e.g. for a path of length 0, where the step
        // count casts to 0.
        double dist = -1;
        for (int i = 0; i < n_steps; i++) {
            float[] pos = {0f, 0f};
            measure.getPosTan((float)(i*length), pos, null);
            double newdist = distance2points(new FloatPoint(pos[0], pos[1]), mp);
            if ((dist==-1) || (newdist < dist)) {
                dist = newdist;
            }
        }
        return dist;
    }

    public static FloatPoint getPointOnRect(Size size, int angle) {
        return getRelativePointOnRect(size, angle);
    }

    /**
     * Gives the border point relative to the rectangle's centre for an angle in degrees clockwise
     * from up. For a 200x100 size, dx 100 and dy 50 make the corner 63.43 degrees: 45 falls in
     * region 1 and gives (50,-50) on the top edge, and 90 falls in region 2 and gives (100,0).
     */
    public static FloatPoint getRelativePointOnRect(Size size, int angle) {
        float dx = half(size.getWidth());
        float dy = half(size.getHeight());
        // Angle from straight up to the top-right corner, used to decide which edge the ray hits.
        float corner = getAngle(Math.abs(dx), Math.abs(dy));
        int region = getRegion(angle, corner);
        FloatPoint point = null;
        if (region == 1) {
            if (angle <= corner) {
                point = new FloatPoint(getOpposite(angle, dy), -dy);
            } else {
                point = new FloatPoint(-getOpposite(360-angle, dy), -dy);
            }
        } else if (region == 2) {
            if (angle < 90) {
                point = new FloatPoint(dx, -getOpposite(90-angle, dx));
            } else {
                point = new FloatPoint(dx, getOpposite(angle-90, dx));
            }
        } else if (region == 3) {
            if (angle <= 180) {
                point = new FloatPoint(getOpposite(180-angle, dy), dy);
            } else {
                point = new FloatPoint(-getOpposite(angle-180, dy), dy);
            }
        } else if (region == 4) {
            if (angle < 270) {
                point = new FloatPoint(-dx, getOpposite(270-angle, dx));
            } else {
                point = new FloatPoint(-dx, -getOpposite(angle-270, dx));
            }
        }
        return point;
    }

    /**
     * Degrees whose tangent is far/near; with near 0 the float division gives infinity and the
     * result is 90.
     */
    public static float getAngle(float far, float near) {
        return (float)Math.toDegrees(Math.atan(far/near));
    }

    /**
     * Side opposite the angle in a right triangle, adjacent times tan; getAdjacent is the inverse
     * and divides by tan, so 0 degrees there gives infinity.
     */
    public static float getOpposite(float degrees, float adjacent) {
        double rads = Math.toRadians(degrees);
        return (float)(adjacent*Math.tan(rads));
    }

    public static float getAdjacent(float degrees, float opposite) {
        double rads = Math.toRadians(degrees);
        return (float)(opposite/Math.tan(rads));
    }

    public static float getArea(Rect rect) {
        return rect.width() * rect.height();
    }

    /**
     * Direction of closendpoint seen from anker, clockwise from 12 o'clock in 0..360: a point
     * straight above gives 0, one to the right gives 90.
     */
    public static double getAngle(FloatPoint anker, FloatPoint closendpoint) {
        double dx = anker.getX() - closendpoint.getX();
        double dy = anker.getY() - closendpoint.getY();
        dy = -dy;
        double inRads = Math.atan2(dy, dx);
        if (inRads < 0)
            inRads = Math.abs (inRads);
        else
            inRads = 2*Math.PI - inRads;
        //fuer ein start bei 12 uhr
        double goal = Math.toDegrees(inRads) - 90;
        if (goal < 0)
            goal = goal + 360;
        return goal;
    }

    /**
     * Maps an angle to the edge it hits: 1 top, 2 right, 3 bottom, 4 left; checks run in order, so
     * boundary angles go to the lower number. With corner 63.43, 100 gives 2, 200 gives 3 and 250
     * gives 4.
     */
    public static int getRegion(int degree, float corner) {
        if (degree <= corner || (degree >= 360-corner)) {
            return 1;
        }
        if (degree >= corner && degree <= 180-corner) {
            return 2;
        }
        if (degree >= 180-corner && degree <= 180+corner) {
            return 3;
        }
        return 4;
    }

    public static float half(float f) {
        return f / 2f;
    }

    /**
     * Divides as float so odd sizes keep the half, e.g. 101 gives 50.5.
     */
    public static float half(int i) {
        return i / 2f;
    }
}
