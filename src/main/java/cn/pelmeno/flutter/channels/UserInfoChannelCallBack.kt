/*
 * Answers Flutter method-channel calls about the current user. Three queries return values read
 * straight from UserManager. "logout" replies true at once and then, on the main looper, removes
 * the push alias, finishes the activity and calls UserManager.logout. The activity is held weakly
 * and can be dropped with releaseActivity, after which logout still runs but finishes nothing.
 */
package cn.pelmeno.flutter.channels

import android.app.Activity
import android.os.Handler
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import cn.pelmeno.app.MyApplication
import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.lib.utils.logError
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference

class UserInfoChannelCallBack(activity: Activity) : MethodChannel.MethodCallHandler {

    /**
     * Held weakly so this handler does not keep the activity alive; get() returns null after
     * collection or releaseActivity.
     */
    private val activityRef = WeakReference<Activity>(activity)

    private fun performLogout() {
        // Alias removal failures are only logged, so the finish and logout steps still run.
        try {
            JPushInterface.deleteAlias(
                MyApplication.mApp, 1001
            )
        } catch (e: Exception) {
            logError("deleteAlias:$e")
        }
        activityRef.get()?.finish()
        UserManager.logout()
    }

    fun releaseActivity() {
        activityRef.clear()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "logout" -> {
                // The result is sent before the posted work, so Flutter gets its answer even
                // though logout runs on a later main-loop turn.
                result.success(true)
                Handler(Looper.getMainLooper()).post {
                    performLogout()
                }
            }
            "getOpenId" -> {
                result.success(UserManager.getOpenId())
            }
            "getUnionId" -> {
                result.success(UserManager.getUnionIdOrEmpty())
            }
            "isGuest" -> {
                result.success(UserManager.isDefaultUnionId())
            }
            else -> result.notImplemented()
        }
    }

}
