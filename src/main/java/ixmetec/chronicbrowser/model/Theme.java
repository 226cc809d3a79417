/*
 * Represents a map area with a bounding box, a date range and a wiki id, usable wherever a
 * HistoryEntity or MapEntity is expected. Its title and wiki URL both come from the wiki id, and
 * its map position is the center of the bounding box. Group name, image name and click flag are
 * fixed values.
 */
package ixmetec.chronicbrowser.model;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

/**
 * Theme von der Landkarte hat Name, xmin, xmax, ymin, y.max, Anfangs und Endjahr
 */

public class Theme implements MapEntity, HistoryEntityWithWikiUrl {

    private String     themeName     = "";

    /**
     * Left null by both constructors, so getYearFrom, getYearTo, getDateFrom, getDateTo and
     * getDate throw until it is set.
     */
    private HistoryDateRange    historyDateRange;
    private int                 maxX;
    private int                 maxY;
    private int                 minX;
    private int                 minY;

    private HistoryEntityType historyEntityType=HistoryEntityType.MAPTHEME;

    private String wikiId;


    public Theme(){

    }
    public Theme(String themeName, String wikiId){
        this.themeName =themeName;
        this.wikiId=wikiId;
    }

    public HistoryDateRange getHistoryDateRange() {
        return historyDateRange;
    }

    public void setHistoryDateRange(HistoryDateRange historyDateRange) {
        this.historyDateRange = historyDateRange;
    }

    public int getYearFrom() {
        return historyDateRange.getDateFrom().getYear();
    }

    public int getYearTo() {
        return historyDateRange.getDateTo().getYear();
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public int getMaxX() {
        return maxX;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public int getMinX() {
        return minX;
    }

    public void setMinX(int minX) {
        this.minX = minX;
    }

    public int getMinY() {
        return minY;
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public HistoryDate getDateTo() {
        return historyDateRange.getDateTo().getDate();
    }

    public HistoryDate getDateFrom() {
        return historyDateRange.getDateFrom().getDate();
    }

    @Override
    public String getWikiId() {
        return wikiId;
    }

    @Override
    public void setWikiId(String wikiId) {
        this.wikiId=wikiId;
    }

    @Override
    public String getTitle() {
        // Turns underscores into spaces and cuts everything from the first '#'; e.g.
        // "Holy_Roman_Empire#Reform" gives "Holy Roman Empire". Checking '#' on wikiId but cutting
        // on title works because replace keeps every character's position.
        String title=wikiId.replace("_", " " );
        if(wikiId.contains("#")){
            title=title.substring(0,title.indexOf("#"));
        }
        return title;
    }

    @Override
    public HistoryEntityType getHistoryEntityType() {
        return historyEntityType;
    }


    @Override
    public String toString() {
        return "Theme{" +
                "themeName='" + themeName + '\'' +
                ", historyDateRange=" + historyDateRange +
                ", ixmin=" + minX +
                ", ixmax=" + maxX +
                ", iymin=" + minY +
                ", iymax=" + maxY +
                '}';
    }

    @Override
    public void copy(HistoryEntity historyEntity) {
        // Because of the cast, passing a HistoryEntity that is not a Theme throws
        // ClassCastException.
        copy((Theme)historyEntity);
    }

    public void copy(Theme t){
        this.historyEntityType=t.getHistoryEntityType();
        this.wikiId=t.getWikiId();
         this.maxX=t.getMaxX();
          this.maxY=t.getMaxY();
          this.minX=t.getMinX();
            this.minY=t.getMinY();
            // The range is wrapped in a new HistoryDateRange built from the source's range, so
            // this theme does not hold the same range object as the source.
            this.historyDateRange=new HistoryDateRange(t.getHistoryDateRange());
            this.themeName=t.getThemeName();
    }

    @Override
    public HistoryDate getDate() {
        // The start of the range serves as the theme's single date.
        return getDateFrom();
    }

    @Override
    public MapPosition getMapPosition() {
        // The position is recomputed on each call from the bounds, with integer division
        // truncating; e.g. minX 10 and maxX 21 give x 15.
        return new MapPosition((maxX+minX)/2, (maxY+minY)/2,null     );
    }

    @Override
    public void setMapPosition(MapPosition mapPosition) {
    }

    @Override
    public String getWikiUrl() {
        // The wiki id itself serves as the URL.
        return getWikiId();
    }

    @Override
    public void setWikiUrl(String url) {
    }

    @Override
    public String getGroupName() {
        return "";
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public String getImageName() {
        return "";
    }

    @Override
    public boolean isClickable() {
        return true;
    }
}
