/*
 * Resolves the APK's distribution channel in three steps: the Walle channel block written into the
 * installed APK file, then the UMENG_CHANNEL manifest meta-data, and finally the default "common".
 * Channel names map to numeric ids, and any unknown name falls back to the id of "common", which
 * is 1.
 */
package cn.pelmeno.lib.channel

import android.content.Context
import android.content.pm.PackageManager
import com.meituan.android.walle.ChannelReader
import java.io.File

object ChannelInfo {

    private val channelIds = mapOf(
        "common" to 1,
        "ios" to 2,
        "ohos" to 3,
        "xiaomi" to 4,
        "oppo" to 5,
        "vivo" to 6,
        "huawei_android" to 7,
        "honor" to 8,
        "yingyongbao" to 9,
        "baidu" to 10,
    )

    /**
     * 下面是几个常用的获取方法
     */

    fun getChannelId(context: Context): Int {
        val channelName = getChannelName(context)
        // For example, a name such as "samsung" is not in the map, so getValue("common") returns
        // 1.
        return channelIds[channelName] ?: channelIds.getValue("common")
    }

    fun getChannelName(context: Context): String {
        val apkPath = context.applicationInfo?.sourceDir
        val channelInfo = apkPath?.let {
            val apkFile = File(it)
            ChannelReader.get(apkFile)
        }
        val baseChannel = channelInfo?.channel
        // A missing sourceDir, a missing Walle block or a blank channel all fall through to the
        // manifest lookup.
        return if (baseChannel.isNullOrBlank()) {
            readChannelFromMeta(context)
        } else {
            baseChannel
        }
    }

    /**
     * 是否特殊渠道
     */
    fun isSpecialChannel(context: Context): Boolean {
        // In channelIds, ids 5, 7 and 8 are oppo, huawei_android and honor.
        val specialChannelIds = setOf(5, 7, 8)
        val channelId = getChannelId(context)
        return channelId in specialChannelIds
    }

    /**
     * 工具方法,通过AndroidManifest文件中读取渠道名
     * 默认common
     */
    private fun readChannelFromMeta(context: Context): String {
        return try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val channel = appInfo.metaData?.getString("UMENG_CHANNEL").orEmpty()
            // Missing meta-data, a blank value and any exception during lookup all yield "common".
            if (channel.isBlank()) "common" else channel
        } catch (_: Exception) {
            "common"
        }
    }

}
