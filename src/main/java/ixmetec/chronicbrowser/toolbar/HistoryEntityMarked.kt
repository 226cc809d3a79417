/*
 * Pairs a history entity with a marked flag that can be changed; the entity itself stays fixed.
 */
package ixmetec.chronicbrowser.toolbar

import ixmetec.chronicbrowser.model.HistoryEntity

class HistoryEntityMarked(historyEntity: HistoryEntity, marked: Boolean) {
    val historyEntity: HistoryEntity
    var marked: Boolean

    init {
        this.historyEntity = historyEntity
        this.marked = marked
    }
}
