/*
 * Turns a history entity into a Wikipedia reference item that holds a wiki URL, a capitalised
 * title and a date. It reports the WIKIPEDIAREFERENCE entity type and returns null or false from
 * the group, image and clickable queries. The from() factory takes the URL id from
 * WikiTextForOnlineService and the title and date from the source entity.
 */
package ixmetec.chronicbrowser.model;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.textviewer.WikiTextForOnlineService;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public class WikipediaEntity implements HistoryEntityWithWikiUrl {
    private String wikiUrl;
    private String title;
    private HistoryDate historyDate;

    public WikipediaEntity(String wikiUrl, String title, HistoryDate historyDate) {
        this.wikiUrl = wikiUrl;
        // The title is capitalised once, here; a null or empty title is kept as given because
        // capitalizeString catches the exception.
        this.title = capitalizeString(title);
        this.historyDate = historyDate;
    }

    /**
     * Builds the reference from any history entity; the wiki id comes from
     * WikiTextForOnlineService, not from the entity's own fields.
     */
    public static WikipediaEntity from(HistoryEntity historyEntity) {
        var url = WikiTextForOnlineService.getWikiUrlId(historyEntity);
        return new WikipediaEntity(url, historyEntity.getTitle(), historyEntity.getDate());
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public HistoryEntityType getHistoryEntityType() {
        return HistoryEntityType.WIKIPEDIAREFERENCE;
    }

    @Override
    public HistoryDate getDate() {
        return null;
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public String getGroupName() {
        return null;
    }

    @Override
    public String getImageName() {
        return null;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    /**
     * Uppercases only the first character and leaves the rest alone, so "rome" becomes "Rome" and
     * "eU" becomes "EU"; a null or too-short string throws inside the try and is returned
     * unchanged.
     */
    public static String capitalizeString(String userName) {
        try {
            userName = userName.substring(0, 1).toUpperCase() + userName.substring(1);
        } catch (Exception ignored) {
        }
        return userName;
    }

    /**
     * The wiki id and the wiki URL are the same stored value, so setWikiUrl changes what both
     * getters return.
     */
    @Override
    public String getWikiId() {
        return wikiUrl;
    }

    @Override
    public void setWikiId(String wikiId) {

    }

    @Override
    public String getWikiUrl() {
        return wikiUrl;
    }

    @Override
    public void setWikiUrl(String wikiurl) {
        this.wikiUrl = wikiurl;
    }

    public HistoryDate getHistoryDate() {
        return historyDate;
    }

    public void setHistoryDate(HistoryDate historyDate) {
        this.historyDate = historyDate;
    }

    @Override
    public void copy(HistoryEntity historyEntity) {

    }
}
