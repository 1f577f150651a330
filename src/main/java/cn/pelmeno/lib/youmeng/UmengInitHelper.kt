/*
 * Starts Umeng analytics with the app key read from manifest metadata and the channel name from
 * ChannelInfo, calling preInit before init.
 */
package cn.pelmeno.lib.youmeng

import android.app.Application
import android.content.pm.PackageManager
import cn.pelmeno.lib.channel.ChannelInfo
import com.umeng.commonsdk.UMConfigure

/**
 * Umeng analytics set-up, after privacy consent: the app key from the manifest's UMENG_APPKEY,
 * the channel from ChannelInfo.
 */
object UmengInitHelper {

    fun initAnalytics(app: Application) {
        // Without metadata the key falls back to empty instead of throwing.
        val appKey = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_APPKEY").orEmpty()
        val channel = ChannelInfo.getChannelName(app)
        UMConfigure.preInit(app, appKey, channel)
        // Registers the device as a phone.
        UMConfigure.init(app, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "")
    }
}
