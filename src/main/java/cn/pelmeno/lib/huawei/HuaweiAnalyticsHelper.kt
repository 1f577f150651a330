/*
 * Sends Huawei HiAnalytics events only after the user has agreed to the privacy terms.
 * enableAnalytics and disableAnalytics configure the shared HiAnalytics instance, always with
 * push-token collection off, and cache it together with a flag. onEvent drops blank event ids,
 * enables collection on its first call if neither setup method has run, and converts the parameter
 * map into a Bundle before reporting.
 */
package cn.pelmeno.lib.huawei

import android.app.Application
import android.os.Bundle

import cn.pelmeno.app.MyApplication
import cn.pelmeno.lib.storage.SpUtils
import cn.pelmeno.lib.utils.logError

import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsInstance

object HuaweiAnalyticsHelper {
    private var analyticsInstance: HiAnalyticsInstance? = null
    private var analyticsEnabled = false

    /**
     * Clearing the flag lets a later enableAnalytics run past its guard and reconfigure the
     * instance.
     */
    fun disableAnalytics(application: Application) {
        val instance = HiAnalytics.getInstance(application)
        instance.setPushTokenCollectionEnabled(false)
        instance.setAnalyticsEnabled(false)
        instance.setRestrictionEnabled(true)
        analyticsInstance = instance
        analyticsEnabled = false
    }

    fun enableAnalytics(application: Application) {
        if (analyticsEnabled) return
        val instance = HiAnalytics.getInstance(application)
        instance.setPushTokenCollectionEnabled(false)
        instance.setAnalyticsEnabled(true)
        instance.setRestrictionEnabled(false)
        analyticsInstance = instance
        analyticsEnabled = true
    }

    fun onEvent(eventId: String?, params: Map<*, *>?) {
        if (eventId.isNullOrBlank()) return
        if (!SpUtils.isPrivacyAgreed()) return
        
        // Only true before either setup call; after disableAnalytics the cached instance stays
        // set, so events are handed to it without re-enabling collection.
        if (analyticsInstance == null) {
            enableAnalytics(MyApplication.mApp)
        }
        val instance = analyticsInstance
        if (instance == null) {
            logError("[HuaweiAnalytics] instance is null, eventId=$eventId")
            return
        }
        instance.onEvent(eventId, toBundle(params))
    }

    private fun toBundle(map: Map<*, *>?): Bundle {
        val bundle = Bundle()
        if (map == null) return bundle

        for ((key, value) in map) {
            // A non-String key fails this cast with ClassCastException; blank keys and null values
            // are skipped.
            val stringKey = key as String
            if (stringKey.isBlank() || value == null) continue
            // Integral types widen to Long and floating types to Double, while Booleans and
            // anything else are stored as text, e.g. mapOf("n" to 3, "ok" to true) gives Long 3
            // and String "true".
            when (value) {
                is String -> bundle.putString(stringKey, value)
                is Int -> bundle.putLong(stringKey, value.toLong())
                is Long -> bundle.putLong(stringKey, value)
                is Short -> bundle.putLong(stringKey, value.toLong())
                is Byte -> bundle.putLong(stringKey, value.toLong())
                is Double -> bundle.putDouble(stringKey, value)
                is Float -> bundle.putDouble(stringKey, value.toDouble())
                is Boolean -> bundle.putString(stringKey, value.toString())
                else -> bundle.putString(stringKey, value.toString())
            }
        }

        return bundle
    }
}
