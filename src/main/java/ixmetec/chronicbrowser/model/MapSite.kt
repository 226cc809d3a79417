/*
 * Wraps a map position as a MapEntity of type MAPPOSTITIONS. Only the position can be read and
 * replaced. Every other getter returns null or false, and every other setter, like copy, leaves
 * the object unchanged. So the constructor's title, wiki id, group name and clickable values are
 * stored but never returned.
 */
package ixmetec.chronicbrowser.model

import ixmetec.chronicbrowser.MapPosition
import ixmetec.chronicbrowser.historydate.HistoryDate
import ixmetec.chronicbrowser.timeline.HistoryEntityType

/**
 * Represents one Site on a Map.
 */

class MapSite(private var mapPosition: MapPosition,
              private var siteWikiId: String,
              private var siteTitle: String,
              private var siteGroupName: String,
              private var siteClickable: Boolean) : MapEntity {
    override fun getMapPosition(): MapPosition = mapPosition

    /**
     * This is the only state that callers can change through the interface.
     */
    override fun setMapPosition(mapPosition: MapPosition) { this.mapPosition = mapPosition }

    override fun getHistoryEntityType(): HistoryEntityType = HistoryEntityType.MAPPOSTITIONS

    override fun getTitle(): String? = null

    override fun setTitle(title: String) {}


    override fun copy(historyEntity: HistoryEntity) {

    }

    override fun getWikiId(): String? = null

    override fun setWikiId(wikiId: String) {

    }

    override fun getDate(): HistoryDate? = null

    override fun getGroupName(): String? = null

    override fun getImageName(): String? = null

    override fun isClickable(): Boolean = false
}
