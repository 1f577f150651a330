/*
 * Reports connectivity from the deprecated ConnectivityManager.activeNetworkInfo.
 */
package cn.pelmeno.lib.utils

import android.content.Context
import android.net.ConnectivityManager
import cn.pelmeno.app.MyApplication

object NetworkUtils {

    /** Whether a network is connected. */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val cm = MyApplication.mApp.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network yields null, which counts as not connected.
        return cm.activeNetworkInfo?.isConnected == true
    }
}
