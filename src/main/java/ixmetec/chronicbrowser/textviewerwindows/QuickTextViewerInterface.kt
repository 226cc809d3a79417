/*
 * Defines what a quick text popup must do: show wiki or summary text for an entity, hide, report
 * visibility, show loading state and accept loaded text.
 */
package ixmetec.chronicbrowser.textviewerwindows

import android.view.MotionEvent

import ixmetec.chronicbrowser.model.HistoryEntity
import ixmetec.chronicbrowser.textviewer.WikiText

interface QuickTextViewerInterface {

    fun showWikiQuickText(entity: HistoryEntity, event: MotionEvent? = null)
    fun hideQuickTextViewer()
    fun isVisible(): Boolean
    fun showSummaryQuickText(historyEntity: HistoryEntity)
    fun setQuickTextViewerLoading(b: Boolean)
    fun receiveWikitextForQuickTextViewer(wikiText: WikiText)
}
