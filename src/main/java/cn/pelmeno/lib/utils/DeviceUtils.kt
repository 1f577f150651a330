/*
 * Gathers device details for other code. Brand and model come from Build, the OAID from
 * OaidHelper's cache, and the channel ID from ChannelInfo using the application context.
 * getOaidOrPushId combines the two identifier sources, falling back from one to the other.
 */
package cn.pelmeno.lib.utils

import android.os.Build
import cn.pelmeno.app.MyApplication
import cn.pelmeno.lib.channel.ChannelInfo
import cn.pelmeno.lib.jigung.JPushUtils

/**
 * 设备信息
 */
object DeviceUtils {
    private var cachedDeviceId: String? = null
    private var cachedAppId: String? = null

    /**
     * 获取设备品牌（去除首尾空白）
     */
    fun getBrand(): String = Build.BRAND.orEmpty().trim()

    /**
     * 获取设备型号
     * 示例：Redmi K30 Pro / Pixel 6
     */
    fun getModel(): String = Build.MODEL

    /**
     * 获取设备 OAID
     */
    fun getOaid(): String = OaidHelper.getCachedOaid()


    /**
     * 获取渠道id
     */
    fun getChannelId(): String = ChannelInfo.getChannelId(MyApplication.mApp).toString()

    /**
     * 安全获取设备标识
     * 优先获取 OAID，失败时兜底获取极光推送 ID
     */
    fun getOaidOrPushId(): String {
        val oaid = getOaid()
        // A blank OAID, whether empty or only whitespace, falls through to the JPush device ID.
        if (oaid.isNotBlank()) return oaid
        return JPushUtils.deviceId
    }

    /**
     * These return the stored values unchanged, null included.
     */
    fun getCachedDeviceId(): String? = cachedDeviceId
    fun getCachedAppId(): String? = cachedAppId
}
