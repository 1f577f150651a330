package cn.pelmeno.lib.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import cn.pelmeno.app.MyApplication

object NetworkUtils {

    /** Whether the active network reaches the internet. */
    fun isNetworkAvailable(): Boolean {
        val cm = MyApplication.mApp.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
