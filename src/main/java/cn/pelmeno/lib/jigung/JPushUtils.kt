/*
 * Wraps the JPush SDK around the application context. The device and registration IDs are getters
 * that query the SDK on every read, and initPush performs setup.
 */
package cn.pelmeno.lib.jigung

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.helper.JCoreHelper
import cn.pelmeno.app.MyApplication
import cn.pelmeno.lib.utils.logError

object JPushUtils {
    val deviceId: String
        get() = JCoreHelper.getDeviceId(MyApplication.mApp)
    val registrationId: String?
        get() = JPushInterface.getRegistrationID(MyApplication.mApp)

    /**
     * 极光推送初始化
     */
    fun initPush() {
        // Grants the SDK's collection authorization before JPushInterface.init runs.
        JCollectionAuth.setAuth(MyApplication.mApp, true)
        JPushInterface.init(MyApplication.mApp)
        JPushInterface.setDebugMode(false)
        logError("上课提醒:RegistrationID=${registrationId}")
    }
}
