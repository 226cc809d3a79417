/*
 * A bookmark at a point on the timeline, keeping the entity's type and wiki id and the vertical
 * timeline position passed in by the caller.
 */
package ixmetec.chronicbrowser.bookmark;

import ixmetec.chronicbrowser.model.TimelineEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public class TimelineBookmark extends Bookmark {
    private HistoryEntityType historyEntityType;
    private String wikiId;
    private float timelinePositionY;

    public TimelineBookmark(TimelineEntity timelineEntity, float yPos) {
        super(timelineEntity.getDate(), timelineEntity.getTitle());
        this.historyEntityType = timelineEntity.getHistoryEntityType();
        this.wikiId = timelineEntity.getWikiId();
        this.timelinePositionY = yPos;
        super.bookmarkType = BookmarkType.TIMELINE;
    }

    public HistoryEntityType getHistoryEntityType() {
        return historyEntityType;
    }

    public String getWikiId() {
        return wikiId;
    }

    public float getTimelinePositionY() {
        return timelinePositionY;
    }

    /**
     * Only the wiki id is checked, so a null entity type still counts as valid, unlike
     * TextBookmark.
     */
    @Override
    public boolean isValid() {
        return wikiId != null;
    } // allow missing title

    @Override
    public BookmarkType getBookmarkType() {
        return bookmarkType;
    }
}
