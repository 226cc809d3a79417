/*
 * Draws historical sites onto a map canvas. For each frame, drawSites filters the list by the
 * current year and the screen bounds. drawSite then converts each site's map point to screen
 * coordinates and draws a symbol and, where allowed, a name label. Labels are placed greedily in
 * list order: each placed rectangle goes into siteLabelPositions, and later labels that would
 * overlap one are moved or dropped, while later symbols inside one are skipped. That map holds
 * only the current pass, but the label side each site chose is stored on the site and reused next
 * frame. One shared Paint is restyled per site, so later steps depend on what earlier ones set.
 */
package ixmetec.chronicbrowser.worldmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.RandomEnumFinder;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.update.OnlineChecker;
import ixmetec.chronicbrowser.version.VersionService;

public class SiteDrawer {

    /**
     * Divides the text size to get the symbol size; it is also the map scale above which labels
     * are drawn as underlined links when online.
     */
    public static final int SITE_LINK_SCALE = 8;
    /**
     * Base pixel size for the camp icon and for label margins; callers multiply it by the site
     * scale factor.
     */
    private float symbolSize = 25;
    private VersionService versionService;
    private float siteDefaultTextSize;
    private MapPosition mapPosition;
    private ViewSize viewSize;
    /**
     * Label rectangles placed in the current drawSites pass, keyed by site name; a later site with
     * the same name replaces the entry.
     */
    private Map<String, SiteLabelPosition> siteLabelPositions = new HashMap<>();
    /**
     * Shared by every site drawn; its alpha of 90 survives colour changes because getSiteColor
     * reuses the current alpha.
     */
    private Paint paintLabels = getPaintLabels();
    Drawable camp;
    private final int linkColor;
    /**
     * Read once at construction, so later connectivity changes do not alter the link styling.
     */
    private final boolean isOnline;

    public SiteDrawer(VersionService versionService, Resources resources, MapPosition mapPosition, ViewSize viewSize, Context context) {
        this.versionService = versionService;
        siteDefaultTextSize = resources.getDimension(R.dimen.site_default_text_size);
        this.mapPosition = mapPosition;
        this.viewSize = viewSize;
        linkColor = context.getResources().getColor(R.color.text_link_color_online);

        camp = AppCompatResources.getDrawable(context, R.drawable.ic_camp);
        isOnline = OnlineChecker.isOnline();
    }

    /**
     * Returns null both when no label has been placed in this pass and when the named site got no
     * label.
     */
    public SiteLabelPosition getSiteLabelPosition(String siteName) {
        if (siteLabelPositions.isEmpty())
            return null;
        return siteLabelPositions.get(siteName);
    }

    private Paint getPaintLabels() {
        Paint paintLabels = new Paint();
        paintLabels.setColor(Color.BLACK);
        paintLabels.setAlpha(90);
        paintLabels.setStyle(Paint.Style.FILL_AND_STROKE);
        paintLabels.setAntiAlias(true);
        return paintLabels;
    }

    /**
     * Builds dark grey with the paint's current alpha, so setting it keeps the label transparency;
     * alpha 90 gives a translucent DKGRAY.
     */
    private static int getSiteColor(Paint paintLabels) {
        Color colorInstance = new Color();
        return colorInstance.argb(paintLabels.getAlpha(), Color.red(Color.DKGRAY), colorInstance.green(Color.DKGRAY), colorInstance.blue(Color.DKGRAY));
    }

    /**
     * A sitesLoaded value of 2 or 3 turns anti-aliasing off for this pass, and any other value
     * turns it on. The placement map is cleared here and filled in list order, so earlier sites
     * get first claim on label space.
     */
    public void drawSites(List<Site> sites, Canvas canvas, boolean complete, ScreenCoords screenCoords, int sitesLoaded) {
        if (sitesLoaded == 3 || sitesLoaded == 2) {
            paintLabels.setAntiAlias(false);
        } else {
            paintLabels.setAntiAlias(true);
        }
        siteLabelPositions.clear();
        for (Site site : sites) {
            // Capitals are always labelled; other sites are labelled only once the map scale
            // reaches their visibility scale. For example, visibility 4 is labelled at scale 5,
            // but at scale 3 only its symbol is drawn.
            boolean kz = site.isCapital() || (site.getVisibilityScale() <= mapPosition.getScale());
            if (shouldDrawSite(screenCoords, site)) {
                drawSite(canvas, site, complete, kz, mapPosition.getScale());
            }
        }
    }

    private boolean shouldDrawSite(ScreenCoords screenCoords, Site site) {
        boolean siteVisible = isSiteVisible(site, HistoryState.getYear(), screenCoords);
        boolean hasSiteLocation = hasSiteLocation(site);
        return siteVisible && hasSiteLocation;
    }

    /**
     * The symbol is drawn before the label, so the space check only sees labels of earlier sites.
     * The label is still attempted even when the symbol was skipped.
     */
    public void drawSite(Canvas canvas, Site site, boolean complete, boolean kz, float mapScale) {
        int oldAlpha = paintLabels.getAlpha();
        int siteColor = getSiteColor(paintLabels);
        paintLabels.setColor(siteColor);
        FloatPoint mapPointDisplay1 = WorldMapHelperNew.getScreenPos(site.getMapPoint(), mapPosition, viewSize);
        paintLabels.setStyle(Paint.Style.FILL_AND_STROKE);
        drawSymbol(canvas, site, oldAlpha, mapPointDisplay1, mapScale);
        if (kz) {
            drawSiteLabel(canvas, paintLabels, site, complete, mapScale, mapPointDisplay1);
        }
    }

    private void drawSymbol(Canvas canvas, Site site, int oldAlpha, FloatPoint mapPointDisplay1, float mapScale) {
        float siteScaleFactor = ScaleHelper.getNewScaledSiteFactor(mapScale);

        // Radius for dots and half-edge base for capitals: a text size of 40 with factor 1 gives
        // 40 * 1 / 8 = 5 pixels.
        float size = siteDefaultTextSize * siteScaleFactor / SITE_LINK_SCALE;
        // A symbol whose centre falls inside a label rectangle already placed in this pass is not
        // drawn.
        if (!hasSpaceForSymbol(mapPointDisplay1)) {
            return;
        }
        if (site.isCapital()) {
            drawCapitalSymbol(canvas, paintLabels, oldAlpha, mapPointDisplay1, size);
        } else if (site.isKZ()) {

            drawCamp(canvas, mapPointDisplay1, siteScaleFactor);

        } else {
            drawSiteSymbol(canvas, paintLabels, mapPointDisplay1, size);
        }
    }

    private boolean hasSpaceForSymbol(FloatPoint mapPointDisplay1) {
        for (SiteLabelPosition lp : siteLabelPositions.values()) {
            if (lp.getSpaceUsed().contains(mapPointDisplay1.getX(), mapPointDisplay1.getY())) {
                return false;
            }
        }
        return true;
    }


    /**
     * Excludes a site if either coordinate is 0 or 99999; one such axis is enough.
     */
    private boolean hasSiteLocation(Site site) {
        return !(site.getMapPoint().getX() == 0 || site.getMapPoint().getY() == 0)
                && !(site.getMapPoint().getX() == 99999 || site.getMapPoint().getY() == 99999);
    }

    public boolean isSiteVisible(Site nextSite, int year, ScreenCoords screenCoords) {
        // Both year bounds are exclusive, so a site is hidden in its first and last year. The
        // screen test likewise excludes the edges and truncates coordinates to int.
        boolean inYearRange = nextSite.getYearFrom() < year && nextSite.getYearTo() > year;
        if (inYearRange) {
            int siteX = (int) nextSite.getMapPoint().getX();
            int siteY = (int) nextSite.getMapPoint().getY();
            return siteX > screenCoords.getMinX() && siteX < screenCoords.getMaxX() && siteY > screenCoords.getMinY() && siteY < screenCoords.getMaxY();
        } else {
            return false;
        }
    }

    private void drawSiteLabel(Canvas canvas, Paint paintLabels, Site currentSite, boolean complete,
                               float mapScale, FloatPoint mapPointDisplay1) {
        Site siteRect = currentSite;
        String strSiteName = getDisplayedName(siteRect, complete);
        paintLabels.setTextSize(siteDefaultTextSize * ScaleHelper.getNewScaledSiteFactor(mapScale));
        // Null means every label side overlaps an earlier label, and then no text is drawn for
        // this site.
        SiteLabelPosition lp = findSpaceForLabel(currentSite, mapPointDisplay1, ScaleHelper.getNewScaledSiteFactor(mapScale));
        if (lp != null) {
            paintLabels.setStyle(Paint.Style.FILL_AND_STROKE);
            paintLabels.setTextAlign(Paint.Align.CENTER);

            MapPoint labelPos = lp.getMapPoint();
            siteLabelPositions.put(currentSite.getSiteName(), lp);

            // setFlags replaces all flags, so the anti-aliasing bit is carried over. The selected
            // site is matched by reference, not by name.
            int antiAliasFlag = paintLabels.getFlags() & Paint.ANTI_ALIAS_FLAG;
            int siteAlpha = paintLabels.getAlpha();
            if (mapPosition.getScale() > SITE_LINK_SCALE && isOnline) {
                paintLabels.setFlags(Paint.UNDERLINE_TEXT_FLAG | antiAliasFlag);
                if (HistoryState.getCurrentOrSelected() == currentSite) {
                    paintLabels.setColor(Color.GREEN);
                } else {
                    paintLabels.setColor(linkColor);
                }
            } else {
                paintLabels.setFlags(Paint.LINEAR_TEXT_FLAG | antiAliasFlag);
            }
            canvas.drawText(
                    strSiteName,
                    labelPos.getX(),
                    labelPos.getY(),
                    paintLabels);
            // The link colours are opaque; the site alpha is set back for the sites drawn next.
            paintLabels.setAlpha(siteAlpha);
        }
    }

    /**
     * A site gets a random side on first use and keeps it on the site object, so its label stays
     * put across frames unless blocked.
     */
    private SiteLabelPosition findSpaceForLabel(Site currentSite, FloatPoint mapPointDisplay, float scaleText) {
        if (currentSite.getLabelPosType() == null) {
            currentSite.setLabelPosType(getRandomLabelPosType());
        }
        SiteLabelPosition labelPos = getSiteLabelPosition(currentSite, mapPointDisplay, scaleText);
        if (!spaceAlreadyUsed(labelPos)) {
            return labelPos;
        } else {
            return findOtherSpaceForSite(currentSite, mapPointDisplay, scaleText);
        }
    }


    private LabelPosType getRandomLabelPosType() {
        return RandomEnumFinder.randomEnum(LabelPosType.class);
    }

    /**
     * Tries each other side once, in getNextLabelPosType order, and the first free side stays
     * stored on the site. If all are taken, the original side is restored and null is returned.
     */
    private SiteLabelPosition findOtherSpaceForSite(Site currentSite, FloatPoint mapPointDisplay, float scaleText) {
        LabelPosType labelPosTypeOrig = currentSite.getLabelPosType();
        for (int i = 1; i < LabelPosType.values().length; i++) {
            LabelPosType labelPosNext = LabelPosType.Companion.getNextLabelPosType(currentSite.getLabelPosType());
            currentSite.setLabelPosType(labelPosNext);
            SiteLabelPosition labelPos = getSiteLabelPosition(currentSite, mapPointDisplay, scaleText);
            if (!spaceAlreadyUsed(labelPos)) {
                return labelPos;
            }
        }
        currentSite.setLabelPosType(labelPosTypeOrig);
        return null;
    }


    private SiteLabelPosition getSiteLabelPosition(Site currentSite, FloatPoint mapPointDisplay, float scaleText) {
        MapPoint mapPointLabel = getLabelPos(currentSite, mapPointDisplay, scaleText);
        RectF rect = getLabelSpaceRect(currentSite, mapPointLabel, scaleText);
        return new SiteLabelPosition(currentSite, mapPointLabel, rect);
    }

    private boolean spaceAlreadyUsed(SiteLabelPosition labelPos) {
        for (SiteLabelPosition lp : siteLabelPositions.values()) {
            boolean spaceAlreadyUsed = lp.spaceAlreadyUsed(labelPos);
            if (spaceAlreadyUsed) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text sits on its baseline at labelPos, so the rectangle spans the full text height above
     * that point and only the padding below it. Width 60, height 20 and scale 1 give x-32 to x+32
     * and y-22 to y+2.
     */
    private RectF getLabelSpaceRect(Site currentSite, MapPoint labelPos, float mapScale) {
        float scaleAndMagnify = 1;
        float siteNameWidth = currentSite.getTextSizePixel().getWidth() * scaleAndMagnify * mapScale;
        float siteNameHeight = currentSite.getTextSizePixel().getHeight() * scaleAndMagnify * mapScale;
        float additionalOffset = 2 * mapScale;
        return new RectF(labelPos.getX() - siteNameWidth / 2 - additionalOffset,
                labelPos.getY() - siteNameHeight / 2 * 2 - additionalOffset,
                labelPos.getX() + siteNameWidth / 2 + additionalOffset,
                labelPos.getY() + additionalOffset);
    }

    /**
     * Returns 25 for Kz sites, otherwise 25 / 2 * 1.3 = 16.25.
     */
    private float getMargin(Site currentSite) {
        if (currentSite.getSiteType() == SiteType.Kz) {
            return symbolSize;
        } else {
            return symbolSize / 2 * 1.3f;
        }
    }

    private MapPoint getLabelPos(Site currentSite, FloatPoint mapPointDisplay, float mapScale) {
        float margin = getMargin(currentSite);
        LabelPosType labelPosType = currentSite.getLabelPosType();
        TextSizePixel textSizePixel = currentSite.getTextSizePixel();
        float labelPosY = getLabelPosY(mapPointDisplay, labelPosType, textSizePixel.getHeight() * mapScale);
        // Half of text width plus margin, scaled, then multiplied by the side's width factor to
        // offset the centred label; width 40 with margin 16.25 at scale 1 gives 28.125.
        float additionalWidth = ((textSizePixel.getWidth() + margin) / 2) * mapScale;
        float labelPosX = mapPointDisplay.getX() + labelPosType.getWidth() * additionalWidth;
        return new MapPoint(labelPosX, labelPosY);
    }

    private float getLabelPosY(FloatPoint mapPointDisplay1, LabelPosType labelPosType, float siteNameHeight) {
        // Starts half a text height below the point, shifted by the side's height factor. Bottom
        // gets another half height and Top is lifted by four sixths; a height of 30 lifts Top by
        // 20.
        float labelPosY = mapPointDisplay1.getY() + siteNameHeight / 2 + labelPosType.getHeight() * siteNameHeight / 2;
        if (labelPosType == LabelPosType.Bottom) {
            labelPosY += siteNameHeight / 2;
        }
        if (labelPosType == LabelPosType.Top) {
            labelPosY -= siteNameHeight / 6 * 4;
        }
        return labelPosY;
    }

    private void drawSiteSymbol(Canvas canvas, Paint paintLabels, FloatPoint mapPointDisplay1, float mapScale) {
        canvas.drawCircle(mapPointDisplay1.getX(), mapPointDisplay1.getY(), mapScale, paintLabels);
    }

    private void drawCamp(Canvas canvas, FloatPoint mapPoint, float mapScale) {
        // Half the icon edge: factor 2 gives 25 pixels, so the icon is 50 pixels square, centred
        // on the site.
        int size = (int) (symbolSize * mapScale / 2);
        camp.setBounds((int) (mapPoint.getX() - size), (int) (mapPoint.getY() - size),
                (int) (mapPoint.getX() + size), (int) (mapPoint.getY() + size));
        camp.setAlpha(100);
        camp.draw(canvas);
    }

    private void drawCapitalSymbol(Canvas canvas, Paint paintLabels, int oldAlpha, FloatPoint mapPointDisplay1, float mapScale) {
        // Restores the alpha read before the site colour was set, then draws a square whose half
        // edge is 1.5 times the given size.
        paintLabels.setAlpha(oldAlpha);
        float squareHalf = mapScale * 1.5f;
        RectF rectf = new RectF(mapPointDisplay1.getX() - squareHalf, mapPointDisplay1.getY() - squareHalf,
                mapPointDisplay1.getX() + squareHalf, mapPointDisplay1.getY() + squareHalf);
        canvas.drawRect(rectf, paintLabels);
    }

    /**
     * A null or empty name gives ???. Otherwise the demo limit hides the name, and complete mode
     * prefers a non-empty historic name. Underscores become spaces, so New_York becomes New York.
     */
    public String getDisplayedName(Site currentSite, boolean complete) {
        String siteNameRect = currentSite.getSiteName();
        if (siteNameRect == null || siteNameRect.isEmpty()) {
            return "???";
        }
        if (VersionService.getIsoutOfDemoContent()) {
            siteNameRect = "???";
        } else if (complete && !currentSite.getHistorycName().equals("")) {
            siteNameRect = currentSite.getHistorycName();
        }
        return siteNameRect.replace("_", " ");
    }
}
