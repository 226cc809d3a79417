package ixmetec.chronicbrowser.worldmap;

import android.graphics.RectF;

/**
 * Where a site's label is drawn in one frame: the text anchor and the screen rectangle the label
 * takes, which later labels and symbols must keep clear of and taps are tested against.
 */
public class SiteLabelPosition {

    private final Site site;
    private final MapPoint mapPoint;
    private final RectF spaceUsed;

    public SiteLabelPosition(Site site, MapPoint mapPoint, RectF spaceUsed) {
        this.site = site;
        this.mapPoint = mapPoint;
        this.spaceUsed = spaceUsed;
    }

    public MapPoint getMapPoint() {
        return mapPoint;
    }

    public RectF getSpaceUsed() {
        return spaceUsed;
    }

    public boolean spaceAlreadyUsed(SiteLabelPosition other) {
        return RectF.intersects(spaceUsed, other.getSpaceUsed());
    }
}
