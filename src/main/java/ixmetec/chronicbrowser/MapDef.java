package ixmetec.chronicbrowser;

import java.io.Serializable;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.MapEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

/**
 * One shape, border or label of a map theme: its id in the path cache, the theme it belongs to,
 * its wiki article, its bounding box in map pixels and the dates between which it is shown.
 * Type "01" marks an island, type "0" a permanent world object.
 */
public class MapDef implements MapEntity, Serializable {

    private static final long serialVersionUID = 1L;

    public long lRowid;
    public boolean bispermanentloaded;

    private String sID = "";
    private String sTheme = "";
    private String sWiki = "";
    private String sType = "";
    private float fxmin, fxmax, fymin, fymax;
    private final HistoryDate dateFrom = new HistoryDate();
    private final HistoryDate dateTo = new HistoryDate();

    public String getsID() {
        return sID;
    }

    public void setsID(String sID) {
        this.sID = sID;
    }

    public String getsTheme() {
        return sTheme;
    }

    public void setsTheme(String sTheme) {
        this.sTheme = sTheme;
    }

    public String getsWiki() {
        return sWiki;
    }

    public void setsWiki(String sWiki) {
        this.sWiki = sWiki;
    }

    public void setsType(String sType) {
        this.sType = sType;
    }

    public boolean isIsland() {
        return "01".equals(sType);
    }

    /** Changed in place through setDate. */
    public HistoryDate getDateFrom() {
        return dateFrom;
    }

    public HistoryDate getDateTo() {
        return dateTo;
    }

    public float getFxmin() {
        return fxmin;
    }

    public void setFxmin(float fxmin) {
        this.fxmin = fxmin;
    }

    public float getFxmax() {
        return fxmax;
    }

    public void setFxmax(float fxmax) {
        this.fxmax = fxmax;
    }

    public float getFymin() {
        return fymin;
    }

    public void setFymin(float fymin) {
        this.fymin = fymin;
    }

    public float getFymax() {
        return fymax;
    }

    public void setFymax(float fymax) {
        this.fymax = fymax;
    }

    /** A map shape is dated by the day it appears. */
    @Override
    public HistoryDate getDate() {
        return dateFrom;
    }

    @Override
    public String getTitle() {
        return sWiki.replace("_", " ");
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public String getWikiId() {
        return sWiki;
    }

    @Override
    public void setWikiId(String wikiId) {
        this.sWiki = wikiId;
    }

    @Override
    public String getImageName() {
        return "";
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public String getGroupName() {
        return "";
    }

    @Override
    public HistoryEntityType getHistoryEntityType() {
        return HistoryEntityType.MAPTHEME;
    }

    /** Ignored: nothing copies map shapes. */
    @Override
    public void copy(HistoryEntity historyEntity) {
    }

    /** The centre of the bounding box. */
    @Override
    public MapPosition getMapPosition() {
        return new MapPosition((int) ((fxmin + fxmax) / 2), (int) ((fymin + fymax) / 2), null);
    }

    /** Ignored: the position follows from the bounding box. */
    @Override
    public void setMapPosition(MapPosition mapPosition) {
    }
}
