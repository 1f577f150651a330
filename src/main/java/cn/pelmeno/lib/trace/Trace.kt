/*
 * Sends analytics events to both Umeng (MobclickAgent) and Huawei Analytics, using the same event
 * ID and parameter map for each. General events go through reportEvent, which sends only after the
 * user has agreed to the privacy policy. Usage duration is sent directly and is gated instead on
 * the user having a non-empty union ID. The privacy flag is the only shared state and is cached on
 * the singleton.
 */
package cn.pelmeno.lib.trace

import android.text.TextUtils
import cn.pelmeno.app.MyApplication
import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.lib.huawei.HuaweiAnalyticsHelper
import cn.pelmeno.lib.storage.SpUtils
import cn.pelmeno.lib.utils.logError
import com.umeng.analytics.MobclickAgent

object Trace {
    /**
     * Stays false until SpUtils reports consent; once it is true it is not read from storage again
     * for the rest of the process.
     */
    private var privacyAgreed = false

    /**
     * 上报热点事件
     */
    fun reportEvent(eventId: String?, params: Map<String, Any?>?, timestamp: Long = System.currentTimeMillis()) {
        // Logging happens before the consent check, so events that are not sent still appear in
        // the log.
        logError("[UMengTrace]eventId=$eventId,$params,timestamp=$timestamp")
        if (!privacyAgreed) {
            privacyAgreed = SpUtils.isPrivacyAgreed()
        }
        logError("[UMengTrace]userAgreedPrivacy=$privacyAgreed")
        if (privacyAgreed) {
            // Both SDKs receive the same eventId and params; without consent nothing is sent and
            // the event is not kept for later.
            MobclickAgent.onEventObject(MyApplication.mApp, eventId, params)
            // 同步上报至华为分析
            HuaweiAnalyticsHelper.onEvent(eventId, params)
        }
    }

    /**
     * app打开
     */
    fun reportAppOpen() {
        // Goes through reportEvent, so it is subject to the consent gate, and uid may be an empty
        // string.
        reportEvent("app_open", mapOf("uid" to UserManager.getUnionIdOrEmpty()))
    }

    /**
     * 上报使用时长
     * @param duration 本次使用时长，单位秒
     */
    fun reportUsageDuration (duration: Long) {
        // accumulation carries the seconds as a string, so 125 becomes "125".
        val params = mapOf(
            "uid" to UserManager.getUnionIdOrEmpty(),
            "accumulation" to duration.toString()
        )
        logError("[UsageStats]$params")
        // This path checks the union ID rather than privacy consent; with an empty ID the params
        // are only logged and neither SDK is called.
        if (!TextUtils.isEmpty(UserManager.getUnionIdOrEmpty())) {
            MobclickAgent.onEventObject(MyApplication.mApp, "app_usage_duration", params)
            // 同步使用时长至华为分析
            HuaweiAnalyticsHelper.onEvent("app_usage_duration", params)
        }
    }

    /**
     * 上报登录事件
     * @param msg 上报的消息
     */
    fun reportLoginEvent(msg: String) {
        // Routed through reportEvent, so it is sent only after consent.
        reportEvent("login_event", mapOf("msg" to msg))
    }
}
