/*
 * Classifies history entities by kind and tests an entity's kind against one constant at a time.
 * Each companion check returns false for a null entity and otherwise compares historyEntityType
 * with its own constant. The @JvmStatic helpers can be called from Java as plain static methods.
 */
package ixmetec.chronicbrowser.timeline

import ixmetec.chronicbrowser.model.HistoryEntity

enum class HistoryEntityType {
    EVENT,
    PHASE,
    MAPTHEME,
    MAPPOSTITIONS,
    MAPSITE,
    SUMMARYEVENT,
    WIKIPEDIAREFERENCE,
    /**
     * WIKIPEDIAREFERENCE and DUMMY have no check below, so callers must compare historyEntityType
     * directly for them.
     */
    DUMMY;

    companion object {
        @JvmStatic
        private fun notNull(historyEntity: HistoryEntity?): Boolean {
            return historyEntity != null
        }

        @JvmStatic
        fun isEvent(historyEntity: HistoryEntity?): Boolean {
            if (notNull(historyEntity)) {
                // The !! cannot throw here, because notNull has just excluded null.
                if (historyEntity!!.historyEntityType == EVENT) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isMapLocation(historyEntity: HistoryEntity?): Boolean {
            if (notNull(historyEntity)) {
                // isMapLocation matches MAPPOSTITIONS, not MAPSITE.
                if (historyEntity!!.historyEntityType == MAPPOSTITIONS) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isMapSite(historyEntity: HistoryEntity?): Boolean {
            if (notNull(historyEntity)) {
                if (historyEntity!!.historyEntityType == MAPSITE) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isMapthem(historyEntity: HistoryEntity?): Boolean {
            if (notNull(historyEntity)) {
                if (historyEntity!!.historyEntityType == MAPTHEME) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isPhase(historyEntity: HistoryEntity?): Boolean {
            if (notNull(historyEntity)) {
                if (historyEntity!!.historyEntityType == PHASE) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isSummaryevent(historyEntity: HistoryEntity?): Boolean {
            if (notNull(historyEntity)) {
                if (historyEntity!!.historyEntityType == SUMMARYEVENT) {
                    return true
                }
            }
            return false
        }
    }
}
