/*
 * Bridges a Flutter method channel to native toasts. A "showToast" call with a map argument shows
 * that map's "message" entry as a toast and replies with the message. Any non-map argument gets an
 * error reply. The activity is held only through a weak reference, which clearActivity clears.
 */
package cn.pelmeno.flutter.channels

import android.app.Activity

import cn.pelmeno.lib.utils.showToast

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.lang.ref.WeakReference

class AppCommunicatorChannel(activity: Activity) : MethodChannel.MethodCallHandler {

    private var activityRef = WeakReference(activity)

    fun clearActivity() {
        activityRef.clear()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "showToast" -> {
                val arguments = call.arguments
                // A map without a string "message" still passes this check, and the toast then
                // shows an empty string.
                if (arguments is Map<*, *>) {
                    val message = arguments["message"] as? String
                    (message ?: "").showToast()
                    result.success(message.toString())
                } else {
                    result.error("INVALID_ARGUMENTS", "Message argument is missing or not a string.", null)
                }
            }
        }
    }
}
