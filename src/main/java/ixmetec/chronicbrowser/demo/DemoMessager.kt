/*
 * Warns through one red Snackbar, built once at construction, that the date being shown lies
 * outside the demo range. showDemoMessageIfNeeded reads the current or selected date from
 * HistoryState and falls back to the plain date if there is none. It then asks VersionService
 * whether a demo version is running and whether the date is in range. showDemoMessage shows the
 * bar unless the Snackbar callback has marked it as already visible.
 */
package ixmetec.chronicbrowser.demo

import android.content.Context
import android.graphics.Color
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar

import ixmetec.chronicbrowser.AppProperties
import ixmetec.chronicbrowser.R
import ixmetec.chronicbrowser.helpers.GooglePlayCaller
import ixmetec.chronicbrowser.helpers.ResourceHelper
import ixmetec.chronicbrowser.historydate.HistoryState
import ixmetec.chronicbrowser.version.VersionService

/**
 * Shows demo messages to inform about content outside the demo range
 */

class DemoMessager(context: Context, private val coordinatorLayout: CoordinatorLayout, private val appProperties: AppProperties) {
    private var mySnackbar: Snackbar
    /**
     * Set in onShown and cleared in onDismissed by the callback; it stays false until the first
     * showDemoMessage call registers that callback.
     */
    private var isShown = false

    /**
     * Time to show the demo message in milliseconds
     */
    private val veryLongTime: Int = 7000


    init {
        // The message text is looked up by a resource name built from the onlydemocontent_ prefix
        // plus the app language.
        val message =
                ResourceHelper.getStringResourceByName(context, "onlydemocontent_" + appProperties.appLanguage)
        mySnackbar = Snackbar.make(coordinatorLayout, message, veryLongTime)

        mySnackbar.view.setBackgroundColor(Color.RED)
        mySnackbar.setActionTextColor(Color.WHITE)

        // The action opens the store; any exception from that call is reported in a second
        // Snackbar and does not propagate.
        mySnackbar.setAction("GOOGLE PLAY") {
            try {
                GooglePlayCaller.callGoogleplayApp(context, VersionService.appType, false)
            } catch (ex: Exception) {
                val snackbar = Snackbar.make(coordinatorLayout, "Could not connect Google Play!", veryLongTime)
                snackbar.show()
            }
        }

        // The !! makes construction throw if the Snackbar view has no snackbar_text child.
        val textView = mySnackbar.view.findViewById<TextView>(R.id.snackbar_text)!!
        textView.maxLines = 5  // show multiple line

    }

    private fun getFullPackageName(messager: DemoMessager): String {
        val packageName = messager.appProperties.getsPackageName()
        return if (VersionService.isTestVersion()) packageName.replace("_test", "") else packageName
    }

    /**
     * Show message when content outside the demo range is shown
     */
    fun showDemoMessageIfNeeded() {
        val extendedHistoryDate = HistoryState.getCurrentOrSelected()

        if (extendedHistoryDate == null) {
            // Without a current or selected date, a year of 0 is skipped, so only a nonzero year
            // outside the demo range shows the message.
            HistoryState.getDate()?.let { if (it.year != 0 && VersionService.isDemoVersion && !VersionService.isYearInDemoRange(it.year)) showDemoMessage() }

        } else {
            if (VersionService.isDemoVersion && !VersionService.isInDemoRange(extendedHistoryDate)
            )
                showDemoMessage()

        }
    }

    private fun showDemoMessage() {
        if (!isShown) {
            mySnackbar.show()
        }

        // Registered on each call, replacing the earlier callback; it keeps isShown in step with
        // whether the bar is visible.
        mySnackbar.setCallback(object : Snackbar.Callback() {
            override fun onDismissed(snackbar: Snackbar?, event: Int) {
                isShown = false
            }

            override fun onShown(snackbar: Snackbar?) {
                isShown = true
            }
        })
    }
}
