/*
 * Starts Alipay payments in two ways and reports each outcome to the caller as a PayResult. pay
 * runs the SDK's PayTask against a weakly held activity: the blocking call goes to the IO
 * dispatcher, and the callback runs back on the main executor. payWithUri instead opens an
 * external VIEW intent and stores its callback. Later, handlePayReturn reads the returned URI,
 * invokes that stored callback once and clears it. setActivity must run before pay or
 * clearActivity, because refActivity is lateinit.
 */
package cn.pelmeno.lib.alipay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import cn.pelmeno.app.MyApplication
import cn.pelmeno.lib.pay.PayResult
import cn.pelmeno.lib.utils.AppExecutors
import cn.pelmeno.lib.utils.logError
import cn.pelmeno.lib.utils.toCoroutineScope

import com.alipay.sdk.app.AlipayApi
import com.alipay.sdk.app.PayTask

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AlipayAPI {

    /**
     * Set after the first registration, so later calls to pay skip registering the app again.
     */
    private var sdkInitialized = false
    /**
     * Held weakly so this singleton does not keep a finished activity alive.
     */
    private lateinit var refActivity: WeakReference<Activity>
    /**
     * Callback for the URI flow only. It waits across the round trip to the external app until
     * handlePayReturn consumes it.
     */
    private var payCallback: ((PayResult) -> Unit)? = null

    private fun initSdk() {
        if (!sdkInitialized) {
            AlipayApi.registerApp(MyApplication.mApp, "")
            sdkInitialized = true
        }
    }

    fun setActivity(activity: Activity) {
        refActivity = WeakReference(activity)
    }

    fun clearActivity() {
        refActivity.clear()
    }

    /**
     * Returns true once handlePayReturn has delivered a result, or when payWithUri was given a
     * null callback.
     */
    fun isCallbackCleared(): Boolean {
        return payCallback == null
    }

    fun payWithUri(uri: String, callback: ((PayResult) -> Unit)?) {
        payCallback = callback
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // NEW_TASK is needed because the intent is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        MyApplication.mApp.startActivity(intent)
    }

    /**
     * For example, code=success gives Success and code=cancel gives Cancel. Any other value, or a
     * missing parameter, gives Failure.
     */
    fun handlePayReturn(uri: Uri) {
        val code = uri.getQueryParameter("code")
        val result = when {
            TextUtils.equals(code, "cancel") -> PayResult.Cancel()
            TextUtils.equals(code, "success") -> PayResult.Success()
            else -> PayResult.Failure()
        }
        payCallback?.invoke(result)
        // Clearing the callback means a repeated return URI finds nothing to invoke.
        payCallback = null
    }

    fun pay(orderInfo: String, callback: ((PayResult) -> Unit)?) {
        initSdk()
        // The coroutine starts on the main executor, so the callback is delivered there after the
        // IO work finishes.
        val scope = AppExecutors.getInstance().mainExecutor.toCoroutineScope()
        scope.launch {
            val activity = refActivity.get()
            // If the activity was collected or cleared, this reports Failure without calling the
            // SDK.
            if (activity == null) {
                callback?.invoke(PayResult.Failure())
                return@launch
            }
            val payResult = withContext(Dispatchers.IO) {
                val payTask = PayTask(activity)
                val result: Map<String, String> = payTask.payV2(orderInfo, true)
                val resultStatus = result.get("resultStatus")
                logError("支付宝结果:resultStatus=$resultStatus,memo=${result.get("memo")},result=${result.get("result")},externalSdkData=${result.get("externalSdkData")}")
                // Status "9000" becomes Success and "6001" becomes Cancel. Any other status, or a
                // missing one, becomes Failure.
                when (resultStatus) {
                    "9000" -> PayResult.Success()
                    "6001" -> PayResult.Cancel()
                    else -> PayResult.Failure()
                }
            }
            callback?.invoke(payResult)
        }
    }

    fun payWithExtra(extra: Map<String, Any?>?, callback: ((PayResult) -> Unit)?) {
        // A missing, non-String or empty "path" value fails at once, so the !! below only ever
        // sees a non-empty string.
        val orderInfo = extra?.get("path") as? String
        if (TextUtils.isEmpty(orderInfo)) {
            callback?.invoke(PayResult.Failure())
            return
        }
        pay(orderInfo!!, callback)
    }
}
