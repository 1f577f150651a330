/*
 * Small launchers on platform intents: view a link, open this app's settings page, and test
 * whether any installed app answers the alipays scheme.
 */
package cn.pelmeno.lib.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import cn.pelmeno.app.MyApplication

object AppUtils {

    /** Opens a link in the app that handles it (a browser for web pages). */
    fun openUrl(activity: Activity, url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            // When no app handles the link, startActivity throws; the failure is only logged.
            logError("openUrl failed: $url, ${e.message}")
        }
    }

    /** Opens this app's settings page, where the camera permission is switched on. */
    fun openCameraPermission() {
        // The package URI targets this app's own page; NEW_TASK is required because the start
        // comes from the application context, not an activity.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", MyApplication.mApp.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        MyApplication.mApp.startActivity(intent)
    }

    fun isAlipayInstalled(context: Context): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"))
        // A null resolution means no installed activity handles the scheme.
        return intent.resolveActivity(context.packageManager) != null
    }
}
