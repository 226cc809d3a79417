/*
 * Holds integer center coordinates and an optional scale, and serves as a MapEntity tagged with
 * the MAPPOSTITIONS type. Most entity accessors return fixed values (empty strings, a null date,
 * not clickable), while getMapPosition returns the object itself. Being Serializable, the whole
 * position can be stored or passed on as one value.
 */
package ixmetec.chronicbrowser

import java.io.Serializable

import ixmetec.chronicbrowser.historydate.HistoryDate
import ixmetec.chronicbrowser.model.HistoryEntity
import ixmetec.chronicbrowser.model.MapEntity
import ixmetec.chronicbrowser.timeline.HistoryEntityType

class MapPosition : Serializable, MapEntity {

    var centerX: Int = 0
    var centerY: Int = 0
    /**
     * Nullable: the no-argument constructor sets 1.0f, while the other constructor stores whatever
     * is passed, null included.
     */
    var scale: Float?

    constructor() {
        this.centerX = 0
        this.centerY = 0
        this.scale = 1.0f
    }

    constructor(centerX: Int, centerY: Int, scale: Float?) {
        this.centerX = centerX
        this.centerY = centerY
        this.scale = scale
    }

    /**
     * Truncates toward zero, so set(12.9f, -3.7f) stores 12 and -3, and scale is left unchanged.
     */
    operator fun set(x: Float, y: Float) {
        this.centerX = x.toInt()
        this.centerY = y.toInt()
    }

    override fun getHistoryEntityType(): HistoryEntityType {
        return HistoryEntityType.MAPPOSTITIONS
    }

    override fun toString(): String {
        return "MapPosition{" +
                "centerX=" + centerX +
                ", centerY=" + centerY +
                ", scale=" + scale +
                '}'
    }

    override fun copy(historyEntity: HistoryEntity) {

    }

    override fun getDate(): HistoryDate? {
        return null
    }

    override fun getGroupName(): String {
        return ""
    }

    override fun getTitle(): String {
        return ""
    }


    override fun setTitle(title: String) {

    }

    override fun getWikiId(): String {
        return ""
    }

    override fun setWikiId(wikiId: String) {

    }

    override fun getMapPosition(): MapPosition {
        // The position is its own map position, so callers get this same instance back.
        return this
    }

    override fun setMapPosition(mapPosition: MapPosition) {

    }

    override fun isClickable(): Boolean {
        return false
    }

    override fun getImageName(): String {
        return ""
    }
}
