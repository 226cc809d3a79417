/*
 * Holds one world-map site: geographic coordinates, a pixel map point, symbol type, label
 * placement, year range, visibility scale and measured label size, and presents it to the history
 * browser through MapEntity. Sites are ranked against each other by importance, and the title
 * prefers the historic name over the plain site name.
 */
package ixmetec.chronicbrowser.worldmap

import java.util.Comparator

import ixmetec.chronicbrowser.MapPosition
import ixmetec.chronicbrowser.historydate.HistoryDate
import ixmetec.chronicbrowser.model.HistoryEntity
import ixmetec.chronicbrowser.model.MapEntity
import ixmetec.chronicbrowser.timeline.HistoryEntityType

/**
 * Site = a specific symbol (e.g. a capital) on a place in the world map
 */
class Site : Comparator<Site>, MapEntity {
    var flat = 0f
    var flong = 0f
    /**
     * The instance itself is fixed; setMapPoint overwrites its coordinates in place.
     */
    val mapPoint = MapPoint()
    var historycName = ""
    var siteWikiId = ""
    override fun getWikiId(): String = siteWikiId

    override fun setWikiId(wikiId: String) {
        siteWikiId = wikiId
    }
    var siteType: SiteType? = null
    var textSizePixel: TextSizePixel? = null
    var importance = 0
    var labelPosType: LabelPosType? = null
    var yearFrom = 0
    var yearTo = 0
    /**
     * Default used until a creator assigns the visibility value.
     */
    var visibilityScale = 2f
    var siteName = ""

    fun setMapPoint(x: Float, y: Float) {
        mapPoint.x = x
        mapPoint.y = y
    }

    val isCapital: Boolean
        get() = siteType == SiteType.Capital

    val isKZ: Boolean
        get() = siteType == SiteType.Kz

    /**
     * Compares only the two arguments, ignoring the receiver; ascending importance, e.g. a capital
     * (10) against a city (3) gives +1.
     */
    override fun compare(o1: Site, o2: Site): Int {

        if (o1.importance < o2.importance)
            return -1
        return if (o1.importance > o2.importance)
            +1
        else
            0
    }

    override fun getTitle(): String = if (historycName.isEmpty()) siteName else historycName

    /**
     * A null title leaves the existing historic name unchanged.
     */
    override fun setTitle(title: String?) {
        if (title != null) {
            historycName = title
        }
    }

    /**
     * Float pixel coordinates are truncated toward zero and paired with a fixed scale of 1.0.
     */
    override fun getMapPosition(): MapPosition = MapPosition(mapPoint.x.toInt(), mapPoint.y.toInt(), 1.0f)

    override fun setMapPosition(mapPosition: MapPosition) {}

    override fun getGroupName(): String = ""

    override fun copy(historyEntity: HistoryEntity) {}
    override fun getDate(): HistoryDate? = null

    override fun isClickable(): Boolean = true

    override fun getHistoryEntityType(): HistoryEntityType {
        return HistoryEntityType.MAPSITE
    }

    override fun getImageName(): String = ""
}
