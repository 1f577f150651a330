/*
 * Wraps a KKLeboCast as a Flutter platform view and relays its five cast events to Dart as
 * MethodChannel calls posted onto the main looper. Creation params supply appId and appSecret for
 * the inner view. dispose marks the view disposed, drops pending posts and releases the inner
 * view, after which notifyFlutter sends nothing.
 */
package cn.pelmeno.app.widget.lebo

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class KKLeboCastView(context: Context, id: Int, creationParams: Map<String, Any?>?, messenger: BinaryMessenger) : PlatformView {

    private val leboCast: KKLeboCast
    /**
     * Every instance uses this same fixed channel name.
     */
    private val channel = MethodChannel(messenger, "cn.pelmeno.lebo_cast/android_lebo")
    /**
     * invokeMethod is posted through here because Flutter channel calls must run on the platform
     * main thread, whatever thread delivered the SDK callback.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var isDisposed = false

    init {
        // A missing or non-string value becomes an empty string and is passed on to the SDK
        // unchanged.
        val appId = creationParams?.get("appId") as? String ?: ""
        val appSecret = creationParams?.get("appSecret") as? String ?: ""
        leboCast = KKLeboCast(context, appId, appSecret)
        leboCast.setOnCastEventListener(object : KKLeboCast.OnCastEventListener {
            override fun onCastStarted() {
                Log.d("KKLeboCast", "onCastStarted thread: ${Thread.currentThread().name}")
                notifyFlutter("onCastStarted")
            }

            override fun onCastLoading() {
                 notifyFlutter("onCastLoading")
            }

            override fun onCastStop() {
                notifyFlutter("onCastStop")
            }

            override fun onCastCompletion() {
                notifyFlutter("onCastCompletion")
            }

            override fun onDismiss() {
                notifyFlutter("onDismiss")
            }
        })
    }

    override fun getView(): KKLeboCast = leboCast

    /**
     * isDisposed is set before the queue is cleared, so any notify racing with dispose is turned
     * away either before posting or inside the posted block.
     */
    override fun dispose() {
        try {
            // 1. 标记已销毁，避免后续 MethodChannel 回调继续执行
            isDisposed = true

            // 2. 清除回调
            mainHandler.removeCallbacksAndMessages(null)

            // 3. 释放视图
            leboCast.releaseView()

        } catch (e: Exception) {
            Log.e("KKLeboCastView", "Dispose error: ${e.message}")
        }
    }

    private fun notifyFlutter(method: String) {
        // 如果 disposed 为 true，直接拦截，不发送消息回 Flutter
        if (isDisposed) return

        mainHandler.post {
            // 二次检查，确保在切换线程的间隙没被销毁
            if (!isDisposed) {
                // No arguments are sent; Dart receives only the method name.
                channel.invokeMethod(method, null)
            }
        }
    }
}
