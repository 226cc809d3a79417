package ixmetec.chronicbrowser.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import ixmetec.chronicbrowser.version.AppType

/**
 * Opens the Google Play page of an app.
 */
object GooglePlayCaller {
    /**
     * The Play page is started before finishing and killing the process, so the intent is handed
     * off before this app goes away.
     */
    @JvmStatic
    fun callGoogleplayApp(context: Context, sURL: String?, killApp: Boolean) {
        callGooglePlayApp(context, sURL)
        if (killApp) {
            (context as Activity).finish()
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    private fun callGooglePlayApp(context: Context, sURL: String?) {
        val viewIntent = Intent("android.intent.action.VIEW", Uri.parse(sURL))
        context.startActivity(viewIntent)
    }

    @JvmStatic
    fun callGoogleplayApp(context: Context, appType: AppType, killApp: Boolean) {
        // Falls back to appType itself when there is no full version type; the id becomes
        // "ixmetec." plus the package suffix.
        val pakageNamePostfix = (appType.getFullVersionAppType() ?: appType).getPackagesSuffix()
        val sURL = "market://details?id=ixmetec.$pakageNamePostfix"
        callGoogleplayApp(context, sURL, killApp)
    }

    fun callGoogleplayApp(context: Context, appType: AppType) {
        callGoogleplayApp(context, appType, false)
    }
}
