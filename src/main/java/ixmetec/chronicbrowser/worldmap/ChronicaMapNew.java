package ixmetec.chronicbrowser.worldmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.Cpath;
import ixmetec.chronicbrowser.Ctext;
import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.caching.LRUCacheManager;
import ixmetec.chronicbrowser.helpers.ConvertCoords;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.version.VersionService;

public class ChronicaMapNew {

    /**
     * Divides inches into centimetres; setFpixelperinch turns a per-inch density into a
     * per-centimetre one with it.
     */
    private static final float INCHDIVIDER = 2.54f;
    static Bitmap bitmapshader1; //for shader fills
    static Bitmap bitmapshader2; //for shader fills, not in use at the moment
    final static String sThemeCacheIdentifier = "_theme_";
    static Paint paintshader = new Paint(); //for shader fills
    static Matrix scaleMatrix = new Matrix();

    static ConvertCoords convertcoords = new ConvertCoords(1.0);
    static String sImagePath = "/sdcard/historybrowser/images/";
    static int iPixelperCm;
    float finchpercm;
    private static VersionService versionService;
    private static MapData mapData;
    private List<MyPoint> alPointsinCircle = new ArrayList<MyPoint>();


    /**
     * All static state (services, shader bitmaps, image path, pixels per cm) is replaced by each
     * new instance, so the most recent construction wins for every static drawing call.
     */
    ChronicaMapNew(float pixelperinchpar,
                   VersionService versionServiceInput,
                   MapData mapDataInput) {

        versionService = versionServiceInput;
        mapData = mapDataInput;


        setFpixelperinch(pixelperinchpar);

        // Only the first directory is checked; the second is taken without testing that it exists.
        if (!(new File(sImagePath).exists())) {
            sImagePath = "/mnt/extSdCard/historybrowser/images/";

        }

        bitmapshader1 = makeBitmap1();

        bitmapshader2 = makeBitmap2();

        calculatePointsinCircle();


    }

    /**
     * Draws a theme path. Closed paths are filled and open ones stroked; outside the demo range
     * everything is light grey, and b (selection) turns it green. The shared paint keeps the style
     * and colour set here.
     */
    public static void draw_path(Canvas canvas, Cpath<Path> cpath,
                                 Paint p, float zmul, boolean b) {


        int color = Color.BLACK;
        String sStroke = cpath.getsStroke();
        String sFill = cpath.getsFill();
        String sPattern = cpath.getsPattern();
        //TODO: check if transparent works in stroke and fill
        if (cpath.isBclosed()) {

            if (VersionService.isDemoVersion() && !VersionService.isInDemoRange()) {
                color = Color.LTGRAY;

            } else if (b) {
                color = Color.GREEN;
            } else {

                p.setStyle(Paint.Style.FILL);

                if (!sPattern.equals(""))
                    color = hex2Rgb(sStroke);
                else
                    color = hex2Rgb(sFill);
            }


        } else {
            p.setStyle(Paint.Style.STROKE);
            color = hex2Rgb(sStroke);
        }


        // setColor also resets alpha from the colour, so the 195 alpha has to be applied after it,
        // never before.
        p.setColor(color);

        p.setAlpha(195);


        Path path = cpath.getPath().androidpath;
        // A fill of "none" gives an outline 1.5/zmul wide, so its on-screen width stays the same
        // at any zoom, plus a faint fill at alpha 25.
        if (sFill.equals("none")) {
            p.setStyle(Paint.Style.STROKE);
            float width = p.getStrokeWidth();
            int opacity = p.getAlpha();
            p.setStrokeWidth(1.5f / zmul);
            // This resets alpha to the opaque colour's value for the outline; the saved opacity is
            // restored below because the paint is shared with later draws.
            p.setColor(color);
            canvas.drawPath(path, p);


            p.setStyle(Paint.Style.FILL);
            p.setAlpha(25);


            canvas.drawPath(path, p);
            p.setStrokeWidth(width);

            p.setAlpha(opacity);

        } else if (cpath.getsPattern().equals("")) {

            p.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path, p);
        } else {
            // Opacity is clamped to 100 but applied on the 0–255 alpha scale, so a pattern fill is
            // at most about 39% opaque.
            int iOpacity = cpath.getiOpacity();
            if (iOpacity > 100)
                iOpacity = 100;
            paintshader.setAlpha(iOpacity);

            canvas.drawPath(path, paintshader);
        }


    }

    /**
     * get the next change of the map, or the change before.
     *
     * @param alTheme
     * @param hdDao
     * @param bAfter
     * @param mp
     * @param screencoords
     * @return
     */
    public static MapDef getMapChange(List<Theme> alTheme,
                                      HistoryDate hdDao, boolean bAfter,
                                      MapPosition mp, ScreenCoords screencoords) {

        MapDef mdDao = null;

        HistoryDate hdSearchBefore = new HistoryDate(hdDao);
        HistoryDate hdSearchAfter = new HistoryDate(hdDao);

        int iYears2search = years2searchMapchange(hdDao.getYear());


        hdSearchBefore.addYears(-iYears2search);
        hdSearchAfter.addYears(iYears2search);


        //get only the themes which are visible in the actual display and filter inside the date context
        alTheme = themesToDisplay(alTheme, hdSearchBefore, hdSearchAfter, mp, screencoords);

        //get all the mapdifferences between the start and the end date.
        List<MapDef> alMapDefs = new ArrayList<MapDef>();
        for (Theme theme : alTheme) {

            ThemeObjects to = getThemeObjects(theme);
            if (to != null) {
                for (MapDef md : to.getAlMapDefs()) {
                    if (mapDefVisible(md, hdSearchBefore, hdSearchAfter, mp, screencoords)) {
                        HistoryDate hd = md.getDateFrom();
                        if (bAfter) {
                            if (hd.isGreaterThen(hdDao)) {
                                if (!containsDate(alMapDefs, hd))
                                    alMapDefs.add(md);
                            }
                        } else {
                            if (hd.isLessThen(hdDao)) {
                                if (!containsDate(alMapDefs, hd))
                                    alMapDefs.add(md);
                            }
                        }
                    }
                }


            }
        }


        if (alMapDefs.size() > 0) {
            // Sorted newest first, so for bAfter the last entry is the earliest change after
            // hdDao, otherwise the first is the latest change before it.
            Collections.sort(alMapDefs, (o1, o2) -> o2.getDateFrom().compareTo(o1.getDateFrom()));

            if (bAfter)
                mdDao = alMapDefs.get(alMapDefs.size() - 1);
            else
                mdDao = alMapDefs.get(0);
        }

        return mdDao;
    }

    /**
     * Returns null while the theme is not in the LRU cache, either never loaded or evicted. The
     * key must match the one used in themesToLoad.
     */
    public static ThemeObjects getThemeObjects(Theme t) {
        ThemeObjects dao = (ThemeObjects) LRUCacheManager.getInstance().lrucache.get(sThemeCacheIdentifier + t.getThemeName());
        if (dao == null)
            return null;
        return dao;
    }

    private static boolean containsDate(List<MapDef> alMapDefs, HistoryDate hd) {
        for (MapDef md : alMapDefs) {
            if (md.getDateFrom().compareTo(hd) == 0)
                return true;
        }
        return false;
    }

    /**
     * get a list of themes which meet the combination of display and date context
     *
     * @param alTheme
     * @param hdStart
     * @param hdEnd
     * @param mapPosition
     * @param screenCoords
     * @return
     */
    private static List<Theme> themesToDisplay(List<Theme> alTheme, HistoryDate hdStart,
                                               HistoryDate hdEnd, MapPosition mapPosition,
                                               ScreenCoords screenCoords) {

        List<Theme> toAnswer = new ArrayList<Theme>();

        for (Theme t : alTheme) {
            if (themeVisible(t, hdStart, hdEnd, mapPosition, screenCoords)) {
                toAnswer.add(t);
            }
        }

        return toAnswer;
    }

    /**
     * get the size of the object. The bigger of the width and height
     *
     * @param md
     * @return
     */
    private static float getObjectSize(MapDef md) {
        float fXmax = md.getFxmax();
        float fXmin = md.getFxmin();
        float fYmax = md.getFymax();
        float fYmin = md.getFymin();

        float fWidth = fXmax - fXmin;
        float fHeight = fYmax - fYmin;

        return fHeight > fWidth ? fHeight : fWidth;
    }

    /**
     * Check if the mapdefinition is in the visible part of the screen
     *
     * @param md
     * @param hdStart
     * @param hdEnd
     * @param mapPosition
     * @param screenCoords
     * @return
     */
    private static boolean mapDefVisible(MapDef md, HistoryDate hdStart,
                                         HistoryDate hdEnd, MapPosition mapPosition,
                                         ScreenCoords screenCoords) {

        int iHdStart = hdStart.getDayId();
        int iHdEnd = hdEnd.getDayId();


        int iHdMD_start = md.getDateFrom().getDayId();
        int iHdMD_End = md.getDateTo().getDayId();

        boolean bVisible;
        // The three tests together accept any inclusive overlap: start inside the window, end
        // inside it, or the definition spanning the whole window.
        bVisible = (iHdMD_start <= iHdEnd && iHdMD_start >= iHdStart);
        if (!bVisible)
            bVisible = (iHdMD_End <= iHdEnd && iHdMD_End >= iHdStart);
        if (!bVisible)
            bVisible = (iHdMD_start < iHdStart && iHdMD_End > iHdEnd);

        if (bVisible)
            return mapDefVisible(md, screenCoords);

        return false;

    }

    /**
     * fZoom is the larger screen side divided by the object size. An island smaller than 1/60 of
     * that side is hidden; one of zero size gives infinite zoom and is hidden as well, while other
     * definitions only need to intersect the screen.
     */
    static boolean mapDefVisible(MapDef md, ScreenCoords screenCoords) {
        int iWidth = screenCoords.getMaxX() - screenCoords.getMinX();
        int iHeight = screenCoords.getMaxY() - screenCoords.getMinY();

        int iShort = iWidth < iHeight ? iHeight : iWidth;
        float fSize = getObjectSize(md);

        float fZoom = iShort / fSize;

        //TODO: maybe the zoom factor is not right
        boolean bSizetoSmall = md.isIsland() && fZoom > 60;

        // Bounds are truncated to int before the overlap test.
        if (!bSizetoSmall)
            return intersection2((int) md.getFxmin(), (int) md.getFymin(), (int) md.getFxmax(), (int) md.getFymax(),
                    screenCoords);

        return false;

    }

    /**
     * Check if the theme is in the current part of the screen
     *
     * @param t
     * @param screenCoords
     * @return
     */
    private static boolean themeVisible(Theme t, ScreenCoords screenCoords) {
        int minVal = -1;
        // All four bounds at -1 mark a theme with no known extent, which is always treated as
        // visible.
        boolean bVisible = t.getMinX() == minVal && t.getMaxX() == minVal &&
                t.getMinY() == minVal && t.getMaxY() == minVal;


        float fmaxX = t.getMaxX();
        float fminX = t.getMinX();

        float fmaxY = t.getMaxY();
        float fminY = t.getMinY();

        if (bVisible)
            return true;

        if (intersection2((int) fminX, (int) fminY, (int) fmaxX, (int) fmaxY,
                screenCoords))
            return true;

        //in case that the coords are not correctly set we don't check at all.
        if (fminX == 0 && fmaxX == 0)
            return true;

        return false;
    }

    /**
     * check if the theme is visible in the date range and in the current part of the screen
     *
     * @param t
     * @param hdStart
     * @param hdEnd
     * @param mapPosition
     * @param screenCoords
     * @return
     */
    private static boolean themeVisible(Theme t, HistoryDate hdStart, HistoryDate hdEnd,
                                        MapPosition mapPosition, ScreenCoords screenCoords) {
        HistoryDate hdThemeStart = t.getDateFrom();
        HistoryDate hdThemeEnd = t.getDateTo();

        int iYearStart = hdThemeStart.getYear();
        int iYearEnd = hdThemeEnd.getYear();

        int iHdThemeStart = t.getDateFrom().getDayId();
        int iHdThemeEnd = t.getDateTo().getDayId();

        int iHdStart = hdStart.getDayId();
        int iHdEnd = hdEnd.getDayId();

        boolean bVisible = true;

        // Year 0 at both start and end skips the date test entirely; years of -1 at both ends also
        // count as visible, whatever the window.
        if (!(iYearStart == 0 && iYearEnd == 0)) {

            bVisible = (iHdThemeStart <= iHdEnd && iHdThemeStart >= iHdStart);
            if (!bVisible)
                bVisible = (iHdThemeEnd <= iHdEnd && iHdThemeEnd >= iHdStart);
            if (!bVisible)
                bVisible = (iHdThemeStart < iHdStart && iHdThemeEnd > iHdEnd);
        }

        int minVal = -1;
        bVisible = iYearStart == minVal && iYearEnd == minVal ||
                bVisible;


        if (bVisible)
            return themeVisible(t, screenCoords);

        return false;
    }

    /**
     * Closed paths are filled and open ones stroked; colour and width come from the caller's
     * paint.
     */
    static void drawRiver(Canvas canvas, Cpath<Path> cpath, Paint p) {
        if (cpath.isBclosed())
            p.setStyle(Paint.Style.FILL);
        else
            p.setStyle(Paint.Style.STROKE);

        canvas.drawPath(cpath.getPath().androidpath, p);
    }

    static void drawWall(Canvas canvas, Cpath<Path> cpath, Paint p) {
        if (cpath.isBclosed())
            p.setStyle(Paint.Style.FILL);
        else
            p.setStyle(Paint.Style.STROKE);

        canvas.drawPath(cpath.getPath().androidpath, p);
    }

    /**
     * The width scales with 1/zmul so it stays constant on screen, but the 1-on, 2-off dash
     * lengths do not. Width and path effect are restored afterwards, but style and colour are not.
     */
    static void draw_traderoute(Canvas canvas, Cpath<Path> cpath, Paint p, float zmul, boolean b) {


        float width = p.getStrokeWidth();
        PathEffect pe = p.getPathEffect();
        p.setStrokeWidth(2.5f / zmul);
        p.setStyle(Paint.Style.STROKE);
        int color = Color.LTGRAY;
        if (b)
            color = Color.GREEN;
        p.setColor(color);
        DashPathEffect dpe = new DashPathEffect(new float[]{1.0f, 2.0f}, 0.0f);
        p.setPathEffect(dpe);
        canvas.drawPath(cpath.getPath().androidpath, p);
        p.setStrokeWidth(width);
        p.setPathEffect(pe);
    }

    static void draw_line(Canvas canvas, Cpath<Path> cpath, Paint p, float zmul,
                          boolean bSelected) {

        float width = p.getStrokeWidth();

        p.setStrokeWidth(2.5f / zmul);

        int color = hex2Rgb(cpath.getsStroke());
        if (bSelected)
            color = Color.GREEN;
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        canvas.drawPath(cpath.getPath().androidpath, p);

        p.setStrokeWidth(width);

    }

    static void draw_union(Canvas canvas, Cpath<Path> cpath, Paint p, float zmul,
                           boolean bSelected) {

        float width = p.getStrokeWidth();
        p.setStrokeWidth(3.5f / zmul);
        int color = hex2Rgb(cpath.getsStroke());

        if (bSelected)
            color = Color.GREEN;
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        canvas.drawPath(cpath.getPath().androidpath, p);

        p.setStrokeWidth(width);

    }

    static void draw_line_with_arrow(Canvas canvas,
                                     Cpath<Path> cpath, Paint p,
                                     float zmul,
                                     final boolean bSelected,
                                     final float fArrowSize) {

        float width = p.getStrokeWidth();
        p.setStrokeWidth(3.0f / zmul);
        int color = hex2Rgb(cpath.getsStroke());

        if (VersionService.isDemoVersion() && !VersionService.isInDemoRange()) {
            color = Color.DKGRAY;

        } else if (bSelected)
            color = Color.GREEN;


        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        canvas.drawPath(cpath.getPath().androidpath, p);

        p.setStrokeWidth(width);

        Path l = cpath.getPath().androidpath;

        PathMeasure pm = new PathMeasure(l, false);

        //coordinates will be here
        float aCoordinates[] = {0f, 0f};
        float aCoordinates2[] = {0f, 0f};
        //get length of the path
        float distance = pm.getLength();
        //get coordinates of the point one arrow size before the end of the path
        pm.getPosTan(distance - (fArrowSize / zmul), aCoordinates, null);
        pm.getPosTan(distance, aCoordinates2, null);


        //create the arrow to the last point
        Path arrow = getArrow(
                new FloatPoint(aCoordinates[0], aCoordinates[1]),
                new FloatPoint(aCoordinates2[0], aCoordinates2[1]));
        //draw arrow
        p.setStyle(Paint.Style.FILL_AND_STROKE);

        canvas.drawPath(arrow, p);
    }


    /**
     * This function creates an arrow for the end point of the path.
     * <p/>
     * the tip of the arrow is the end point. the two base points lie on the line which is
     * perpendicular to the path at the path point.
     *
     * @param pathPoint
     * @param centerPoint
     * @return
     */
    public static Path getArrow(FloatPoint pathPoint, FloatPoint centerPoint) {

        Path arrow;
        float xDiff = centerPoint.getX() - pathPoint.getX();
        float yDiff = centerPoint.getY() - pathPoint.getY();

        //set distance of the base points to the middle line, which goes from the pathpoint to the
        //centerpoint
        float fVectorX = xDiff / 2.5f;
        float fVectorY = yDiff / 2.5f;

        //get the two points which are perpendicular to the line at the pathpoint.
        FloatPoint point2 = new FloatPoint();
        FloatPoint point3 = new FloatPoint();
        // (−vy, vx) and (vy, −vx) are the half-width vector turned by ±90°, which places both
        // points on the perpendicular through pathPoint.
        point2.set(pathPoint.getX() - fVectorY, pathPoint.getY() + fVectorX); //x and y coordinates
        point3.set(pathPoint.getX() + fVectorY, pathPoint.getY() - fVectorX); //x and y coordinates

        arrow = createArrowPath(centerPoint, point2, point3);
        return arrow;
    }

    /**
     * This creates a path which is the shape of an arrow. The shape is described by the three points as a triangle.
     *
     * @param point1
     * @param point2
     * @param point3
     * @return
     */
    private static Path createArrowPath(FloatPoint point1, FloatPoint point2, FloatPoint point3) {
        Path arrow = new Path();
        arrow.moveTo(point2.getX(), point2.getY());
        arrow.lineTo(point3.getX(), point3.getY());
        arrow.lineTo(point1.getX(), point1.getY());
        arrow.close();

        return arrow;
    }

    /**
     * Fills first and outlines in blue second, so the outline stays on top. The paint is left blue
     * and in stroke style.
     */
    static void draw_path(Canvas canvas, Cpath<Path> cpath, Paint p) {
        p.setColor(hex2Rgb(cpath.getsFill()));
        p.setStyle(Paint.Style.FILL);
        canvas.drawPath(cpath.getPath().androidpath, p);
        p.setColor(Color.BLUE);
        p.setStyle(Paint.Style.STROKE);
        canvas.drawPath(cpath.getPath().androidpath, p);
    }

    static void draw_world_path(Canvas canvas, Cpath<Path> cpath, Paint p) {
        p.setColor(hex2Rgb(cpath.getsFill()));
        p.setStyle(Paint.Style.FILL);
        canvas.drawPath(cpath.getPath().androidpath, p);
        p.setColor(Color.BLUE);
        // A width of 0 draws a hairline, one pixel wide whatever the canvas scale.
        p.setStrokeWidth(0);
        p.setStyle(Paint.Style.STROKE);
        canvas.drawPath(cpath.getPath().androidpath, p);
    }

    /**
     * This is the main routine, which draws a text.
     * if there is a path for the text (eg. for routes), then the text will be
     * drawn along this path.
     * <p/>
     * to scale the text in case of a zoom, we must use different approaches.
     * <p/>
     * in case of a path string we transform the path initially to the new size. in case of zooming
     * we must transform it back to original size and scale again
     * <p/>
     * for strings without path we scale the string always from the normal scale.
     * <p/>
     * we differentiate between countrylabels and routelabels. for routelabels as we have smaller
     * text sizes we must always scale them up or down.
     * relative factor 1 is the minimum for countrylabels
     *
     * @param canvas
     * @param ctext
     * @param p
     * @param bDrawAnchor
     * @param iZoom
     * @param yModifier
     */
    public static void drawText(Canvas canvas, Ctext<Path> ctext
            , Paint p, boolean bDrawAnchor, float iZoom, float yModifier) {

        Paint.Style style = Paint.Style.FILL;

        Path pDao = ctext.getPath();

        p.setStyle(style);
        int iOpacity = p.getAlpha();
        p.setColor(ctext.getiColor());

        p.setAlpha(iOpacity);


        float fMinimumCountrytextsize = WorldMapHelperNew.getMinimalTextSizeCountrylabelsinCM();
        float fMinimumRoutetextsize = WorldMapHelperNew.getMinimalTextSizeRoutelabelsinCM();


        float fOriginalTextsize = ctext.getfTextsize();
        float fTextsize = fOriginalTextsize;


        String sString = ctext.getsText();

        //demodate
        if (VersionService.isDemoVersion() && !VersionService.isInDemoRange())
            sString = "???";


        if (pDao != null && !pDao.isEmpty()) {

            fTextsize = calculateTextSizeScaled(iZoom, fOriginalTextsize,
                    fMinimumCountrytextsize);

            float fNecessaryFactor = fTextsize / fOriginalTextsize;

            // The label path is scaled in place, and ctext remembers the factor already applied (0
            // is treated as unscaled). The old factor must be undone before the new one is
            // applied; otherwise factors would multiply across redraws.
            float fActualScale = ctext.getActualScale();
            if (fActualScale == 0)
                fActualScale = 1;


            Path pScaled = ctext.getPath();
            if (fActualScale != fNecessaryFactor) {

                if (fActualScale != 1) {
                    //reset previous scale
                    ScalePathwithcentering(1 / fActualScale, pScaled);
                }

                // Scaling around the bounds centre keeps the label where it was while its length
                // changes.
                ScalePathwithcentering(fNecessaryFactor, pScaled);


                ctext.setActualScale(fNecessaryFactor);
            }

            //define shadow
            if (isRouteLabel(ctext)) {
                // The path is scaled using the country minimum, but the glyph size of a route
                // label uses the route minimum.
                fTextsize = calculateTextSizeScaled(iZoom, fOriginalTextsize,
                        fMinimumRoutetextsize);
                p.setShadowLayer(0, 0, 0, 0);
            } else {
                fTextsize = calculateTextSizeScaled(iZoom, fOriginalTextsize,
                        fMinimumCountrytextsize);

                p.setShadowLayer(1, 1, 1, Color.WHITE);
            }

            p.setTextSize(fTextsize);
            canvas.drawTextOnPath(sString, pScaled, 1, 0, p);
            if (bDrawAnchor) {
                float[] tCoord = getFirstPointOfPath(pScaled);
                Color color = new Color();
                // Red, keeping the paint's current alpha; the anchor circle has a radius of 10
                // canvas units.
                p.setColor(color.argb(p.getAlpha(),
                        color.red(Color.RED),
                        color.green(Color.RED),
                        color.blue(Color.RED)));
                p.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(tCoord[0], tCoord[1], 10, p);
            }
        } else {

            if (isRouteLabel(ctext)) {

                fTextsize = calculateTextSizeScaled(iZoom, fOriginalTextsize,
                        fMinimumRoutetextsize);
                p.setShadowLayer(0, 0, 0, 0);
            } else {

                fTextsize = calculateTextSizeScaled(iZoom, fOriginalTextsize,
                        fMinimumCountrytextsize);
                p.setShadowLayer(1, 1, 1, Color.WHITE);

            }


            p.setTextSize(fTextsize);
            float fCenterx = ctext.getXcenter();
            float fy = ctext.getY();
            p.setTextAlign(Paint.Align.CENTER);
            if (yModifier == 0) {

                canvas.drawText(sString, fCenterx, fy, p);
            } else {
                canvas.drawText(sString, fCenterx, fy + yModifier, p);
            }
            if (bDrawAnchor) {
                Color color = new Color();
                p.setColor(color.argb(p.getAlpha(),
                        color.red(Color.RED),
                        color.green(Color.RED),
                        color.blue(Color.RED)));
                p.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(fCenterx, fy, 10, p);
            }
        }

    }

    /**
     * translate the hex value to rgb value.
     *
     * @param sHex
     * @return
     */
    private static int hex2Rgb(String sHex) {

        int iColor;
        try {

            int r = Integer.valueOf(sHex.substring(0, 2), 16);
            int g = Integer.valueOf(sHex.substring(2, 4), 16);
            int b = Integer.valueOf(sHex.substring(4, 6), 16);

            Color color = new Color();
            iColor = color.rgb(r, g, b);

        } catch (Exception e) {

            int r = 10;
            int g = 10;
            int b = 10;

            Color color = new Color();
            iColor = color.rgb(r, g, b);
        }
        return iColor;
    }

    /**
     * convert a coordinate to pixel, based on mapcoords
     *
     * @param fx
     * @param fy
     * @return
     */
    public static MapPoint getcoords(float fx, float fy) {

        FloatPoint fpCoords = new FloatPoint(fx, fy);

        MapPoint mpPoint = convertcoords.fromCoordinatesToPixel(fpCoords);
        return mpPoint;
    }

    /**
     * create the bitmap which is necessary for the path filling.
     *
     * @return
     */
    private static Bitmap makeBitmap1() {
        Bitmap bmpAnswer;
        bmpAnswer = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(bmpAnswer);
        canvas.drawColor(Color.RED);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(2, 2, 8, 8, paint);

        return bmpAnswer;
    }

    /**
     * create a bitmap with a semi-transparent green circle.
     *
     * @return
     */
    private static Bitmap makeBitmap2() {
        Bitmap bmpAnswer;
        // 64×64 green circle of radius 27 with alpha 204, about 80% opacity.
        bmpAnswer = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmpAnswer);

        int x = 64;
        int y = 64;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GREEN);
        paint.setAlpha(204);
        canvas.drawCircle(x / 2, y / 2, (x / 2) - 5, paint);

        return bmpAnswer;
    }

    private class MyPoint {
        double dX;
        double dY;
    }

    /**
     * Adds every theme not yet in the cache to the caller's alThemeToLoad and returns those
     * already cached. Both lists keep the input order.
     */
    static List<Theme> themesToLoad(List<Theme> alTheme, List<Theme> alThemeToLoad) {
        LRUCacheManager lruc = LRUCacheManager.getInstance();
        List<Theme> alThemeLoaded = new ArrayList<Theme>();

        for (Theme t : alTheme) {

            Object teoDao = lruc.lrucache.get(sThemeCacheIdentifier + t.getThemeName());
            if (teoDao == null) {
                alThemeToLoad.add(t);
            } else {
                alThemeLoaded.add(t);
            }
        }

        return alThemeLoaded;
    }

    private static float[] getFirstPointOfPath(Path pathDao) {

        PathMeasure pm = new PathMeasure(pathDao, false);

        //coordinates will be here
        float aCoordinates[] = {0f, 0f};

        pm.getPosTan(0, aCoordinates, null);
        return aCoordinates;
    }

    /**
     * scale a path and center the path around the midpoint.
     *
     * @param fFactor
     * @param pathDao
     */
    private static void ScalePathwithcentering(float fFactor, Path pathDao) {
        RectF bounds = new RectF();
        pathDao.computeBounds(bounds, true);
        scaleMatrix.setScale(fFactor, fFactor, bounds.centerX(), bounds.centerY());
        pathDao.transform(scaleMatrix);

    }

    /**
     * A label counts as a route label only if its colour is not black and its size is below 6.
     */
    private static boolean isRouteLabel(Ctext ctext) {

        boolean b1 = ctext.getiColor() != Color.BLACK;
        boolean b2 = ctext.getfTextsize() < 6;

        return b1 && b2;
    }

    /**
     * calculate the scaled size for the text.
     * To keep the text always equally readable the text size is raised as soon as the zoomed
     * original size falls below a specific minimum size.
     *
     * @param iZoom             Current zoom factor
     * @param fOriginalTextsize original fontsize
     * @param fMinTextsize      minimum fontsize in cm
     * @return
     */
    static float calculateTextSizeScaled(float iZoom, float fOriginalTextsize,
                                         float fMinTextsize) {

        float fTextsize = fOriginalTextsize;

        //minimum text size
        float fTmpMinTextsize = fMinTextsize;
        //calculate zoom factor for the original text size
        float fTmpOriginalSize = iZoom * (fOriginalTextsize / iPixelperCm);


        if (fTmpMinTextsize > fTmpOriginalSize)
            fTextsize = fMinTextsize * iPixelperCm / iZoom;
        return fTextsize;
    }

    /**
     * check if the two rectangles intersect
     *
     * @param istart_1x1 Left side pos of rectangle 1
     * @param istart_1y1 Top pos of rectangle 1
     * @param iend_1x1   Right side pos of rectangle 1
     * @param iend_1y1   Bottom pos of rectangle 1
     * @param coords     Rectangle 2
     * @return
     */
    public static boolean intersection2(float istart_1x1, float istart_1y1, float iend_1x1,
                                        float iend_1y1, ScreenCoords coords) {

        return intersection2(istart_1x1, istart_1y1, iend_1x1, iend_1y1,
                coords.getMinX(), coords.getMinY(), coords.getMaxX(), coords.getMaxY());
    }

    /**
     * check if the two rectangles intersect
     *
     * @param istart_1x1 Left side pos of rectangle 1
     * @param istart_1y1 Top pos of rectangle 1
     * @param iend_1x1   Right side pos of rectangle 1
     * @param iend_1y1   Bottom pos of rectangle 1
     * @param istart_2x2 Left side pos of rectangle 2
     * @param istart_2y2 Top pos of rectangle 2
     * @param iend_2x2   Right side pos of rectangle 2
     * @param iend_2y2   Bottom pos of rectangle 2
     * @return
     */
    public static boolean intersection2(float istart_1x1, float istart_1y1, float iend_1x1,
                                        float iend_1y1, float istart_2x2, float istart_2y2, float iend_2x2,
                                        float iend_2y2) {

        float group1start_x = istart_1x1;
        float group1end_x = iend_1x1;
        float group2start_x = istart_2x2;
        float group2end_x = iend_2x2;

        float group1start_y = istart_1y1;
        float group1end_y = iend_1y1;
        float group2start_y = istart_2y2;
        float group2end_y = iend_2y2;

        // Now see if ranges intersect on each axis
        float group3start_x = Math.max(group1start_x, group2start_x);
        float group3end_x = Math.min(group1end_x, group2end_x);
        if (group3end_x <= group3start_x)
            return false;

        float group3start_y = Math.max(group1start_y, group2start_y);

        float group3end_y = Math.min(group1end_y, group2end_y);

        if (group3end_y > group3start_y) {

            return true;
        }

        return false;

    }

    /**
     * Example: 160 px per inch × 1/2.54 = 62.99, rounded to 63 px per cm. The result is stored in
     * a static field shared by all instances.
     */
    public void setFpixelperinch(float fpixelperinch) {
        finchpercm = 1 / INCHDIVIDER;

        double dPerCenti = finchpercm * fpixelperinch;

        iPixelperCm = (int) (dPerCenti + 0.5);

    }

    private void calculatePointsinCircle() {

        //fill list with points on the unit circle in 10 degree steps.
        alPointsinCircle.clear();
        int iDegreestep = 10;
        for (float f = 0; f < 360; f += iDegreestep) {
            int iRadius = 1000;
            double dAngle = (f / 360) * 2 * Math.PI;
            double dX = Math.sin(dAngle);
            double dY = -Math.cos(dAngle);
            dX = Math.round(dX * iRadius);
            dY = Math.round(dY * iRadius);
            MyPoint mp = new MyPoint();
            mp.dX = dX / iRadius;
            mp.dY = dY / iRadius;
            alPointsinCircle.add(mp);
        }
    }

    /**
     * Map changes are sparser further back in time, so the window widens: 100 years before −5000,
     * 80 before −3000, 50 before −1000, 20 before −500, 10 before year 0, and 1 from year 0 on.
     */
    private static int years2searchMapchange(int iYear) {

        int iAnswer;
        if (iYear < -5000) iAnswer = 100;
        else if (iYear < -3000) iAnswer = 80;
        else if (iYear < -1000) iAnswer = 50;
        else if (iYear < -500) iAnswer = 20;
        else if (iYear < 0) iAnswer = 10;
        else iAnswer = 1;

        return iAnswer;
    }
}
