package ixmetec.chronicbrowser;

import ixmetec.chronicbrowser.historydate.HistoryDateRange;

/**
 * One row of thememapcache without its blob: the cache identifier, the theme it belongs to, the
 * years it covers and its bounding box in map pixels. WorldMapNew queues these for
 * LoadMapObjectsTaskNew, which loads the blob by identifier.
 */
public class ThemeCacheIndex {

    private String identifier;
    private String themeName;
    private HistoryDateRange historyDateRange;
    private int minX, maxX, minY, maxY;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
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

    public int getMinX() {
        return minX;
    }

    public void setMinX(int minX) {
        this.minX = minX;
    }

    public int getMaxX() {
        return maxX;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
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
}
