/*
 * A bookmark of a world map view: the map centre and scale, an extra map info string, and the wiki
 * id, which also serves as the title passed to Bookmark.
 */
package ixmetec.chronicbrowser.bookmark;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.MapEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public class WorldmapBookmark extends Bookmark {

    private MapPosition mapPosition;
    private String mapInfo;
    private String wikiId;

    private HistoryEntityType historyEntityType;


    public WorldmapBookmark(MapEntity mapEntity, MapPosition mapPosition, String mapInfo) {
        super(mapEntity.getDate(), mapEntity.getWikiId());
        this.wikiId = mapEntity.getWikiId();
        this.mapInfo = mapInfo;
        // Copies the position into a new MapPosition, so later changes to the caller's object do
        // not move the bookmark.
        this.mapPosition = new MapPosition(mapPosition.getCenterX(), mapPosition.getCenterY(),
                mapPosition.getScale());
        this.historyEntityType = mapEntity.getHistoryEntityType();
        super.bookmarkType = BookmarkType.WORLDMAP;
    }


    /**
     * This variant takes no entity, so the entity type stays null; isValid does not check it.
     */
    public WorldmapBookmark(HistoryDate date, String wikiId, MapPosition mapPosition, String mapInfo) {
        super(date, wikiId);
        this.wikiId = wikiId;
        this.mapPosition = new MapPosition(mapPosition.getCenterX(), mapPosition.getCenterY(),
                mapPosition.getScale());
        this.mapInfo = mapInfo;
        super.bookmarkType = BookmarkType.WORLDMAP;
    }

    public String getWikiId() {
        return wikiId;
    }

    public MapPosition getMapPosition() {
        return mapPosition;
    }

    public HistoryEntityType getHistoryEntityType() {
        return historyEntityType;
    }

    public String getMapInfo() {
        return mapInfo;
    }

    @Override
    public boolean isValid() {
        // Scale is a boxed value, and null, zero or a negative value fails; e.g. scale 0 makes the
        // bookmark invalid, and it is dropped on load.
        return wikiId != null && mapPosition != null && mapPosition.getScale() != null
                && mapPosition.getScale() > 0 && getHistoryDate() != null;

    } // allow missing title, but a valid date is required


    @Override
    public BookmarkType getBookmarkType() {
        return bookmarkType;
    }
}
