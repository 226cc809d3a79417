/*
 * Keeps one map position for a MapEntity and lets callers read it and replace it. Every instance
 * reports the fixed MAPPOSTITIONS type tag, so code that switches on HistoryEntityType routes it
 * along that branch.
 */
package ixmetec.chronicbrowser.model

import ixmetec.chronicbrowser.MapPosition
import ixmetec.chronicbrowser.historydate.HistoryDate
import ixmetec.chronicbrowser.timeline.HistoryEntityType

class MapLocation(
    private var mapPosition: MapPosition,
    private var wikiId: String,
    private var title: String,
    private var groupName: String,
    private var clickable: Boolean
) :
    MapEntity {
    /**
     * Returns the position most recently stored, either from the constructor or from
     * setMapPosition.
     */
    override fun getMapPosition(): MapPosition = mapPosition

    /**
     * Replaces the stored position outright, so the next getMapPosition call returns this value.
     */
    override fun setMapPosition(mapPosition: MapPosition) { this.mapPosition = mapPosition }

    override fun getDate(): HistoryDate? {
        return null
    }

    override fun getWikiId(): String? {
        return null
    }

    override fun getImageName(): String? {
        return null
    }

    override fun getTitle(): String? {
        return null
    }

    override fun getGroupName(): String? {
        return null
    }

    override fun isClickable(): Boolean {
        return false
    }

    override fun setWikiId(wikiId: String) {

    }

    override fun setTitle(title: String) {

    }

    override fun copy(historyEntity: HistoryEntity) {

    }

    /**
     * Fixed tag, so code switching on HistoryEntityType treats every instance as MAPPOSTITIONS.
     */
    override fun getHistoryEntityType(): HistoryEntityType {
        return HistoryEntityType.MAPPOSTITIONS
    }
}
