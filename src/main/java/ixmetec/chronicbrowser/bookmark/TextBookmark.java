/*
 * A bookmark into an entity's text view, recording the entity type and wiki id plus the vertical
 * position and section number given by the caller.
 */
package ixmetec.chronicbrowser.bookmark;

import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public class TextBookmark extends Bookmark {

    private HistoryEntityType historyEntityType;
    private String wikiId;
    private int textPosY;
    private int section;

    public TextBookmark(HistoryEntity HistoryEntity, int posY, int section) {
        super(HistoryEntity.getDate(), HistoryEntity.getTitle());
        this.historyEntityType = HistoryEntity.getHistoryEntityType();
        this.wikiId = HistoryEntity.getWikiId();
        this.textPosY = posY;
        this.section = section;
        super.bookmarkType = BookmarkType.TEXT;
    }

    public String getWikiId() {
        return wikiId;
    }

    public HistoryEntityType getHistoryEntityType() {
        return historyEntityType;
    }

    public int getTextPosY() {
        return textPosY;
    }

    public int getSection() {
        return section;
    }

    /**
     * These predicates only compare the stored entity type, so all of them are false when it is
     * null.
     */
    public boolean isPhase() {
        return this.historyEntityType == HistoryEntityType.PHASE;
    }

    public boolean isMapTheme() {
        return this.historyEntityType == HistoryEntityType.MAPTHEME;
    }

    public boolean isWikipediaReference() {
        return this.historyEntityType == HistoryEntityType.WIKIPEDIAREFERENCE;
    }

    public boolean isSite() {
        return this.historyEntityType == HistoryEntityType.MAPSITE;
    }

    public boolean isEvent() {
        return this.historyEntityType == HistoryEntityType.EVENT;
    }

    /**
     * Both the type and the wiki id must be present; a bookmark restored from JSON that lacks
     * either is dropped when BookmarkService loads.
     */
    @Override
    public boolean isValid() {
        return historyEntityType != null && wikiId != null;
    }

    @Override
    public BookmarkType getBookmarkType() {
        return bookmarkType;
    }
}
