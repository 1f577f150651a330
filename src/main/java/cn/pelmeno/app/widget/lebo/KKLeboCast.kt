/*
 * Hosts the Lelink SDK's embedded browse/mirror UI inside a black FrameLayout and turns the SDK's
 * easy-cast and player callbacks into the small OnCastEventListener interface. Construction adds a
 * child container placed below the status bar. It then registers both SDK listeners and
 * initialises the SDK with appId, appSecret and a device TSN, handing it the container through
 * easyMirror. Events from either SDK listener pass through notifyCastEvent to the listener that
 * was set, until releaseView sets isReleased and detaches it. Global SDK teardown lives in the
 * companion and does not depend on any instance.
 */
package cn.pelmeno.app.widget.lebo

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

import androidx.annotation.Keep

import cn.pelmeno.lib.utils.logError

import com.hpplay.sdk.source.api.ILelinkPlayerListener
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.hpplay.sdk.source.easycast.IEasyCastListener
import com.hpplay.sdk.source.easycast.bean.EasyCastBean

/**
 * Construct only once appId and appSecret are known: the init block starts SDK initialisation at
 * once, and initLeboSDK is called from nowhere else.
 */
@Keep
class KKLeboCast @JvmOverloads constructor(context: Context, private val appId: String, private val appSecret: String, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Callbacks arrive from two SDK listeners, so onCastStarted, onCastStop and onCastCompletion
     * can each reach the listener more than once for one cast.
     */
    interface OnCastEventListener {
        fun onCastStarted()
        fun onCastLoading()
        fun onCastStop()
        fun onCastCompletion()
        fun onDismiss()
    }

    /**
     * Set once by releaseView and never cleared; notifyCastEvent checks it, so events stay blocked
     * even if a listener is set again later.
     */
    private var isReleased = false
    private var castEventListener: OnCastEventListener? = null

    /**
     * Handed to easyMirror during init, so it must exist before initLeboSDK runs; property
     * initialisers run in declaration order, which puts it ahead of the init block.
     */
    private val browseContainer = FrameLayout(context).apply {
        setBackgroundColor(Color.BLACK)
        // 避免内嵌浏览页被系统状态栏裁切
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        ).apply {
            // Zero when the dimen lookup fails, which leaves the container flush with the top.
            topMargin = statusBarHeightPx()
        }
    }

    companion object {
        /**
         * 释放 SDK 相关资源的单入口调用
         */
        fun releaseSdkSafely() {
            // Unbinding runs first; each later step has its own try, so one SDK exception cannot
            // skip the rest of the cleanup.
            unBindSdkSafely()

            try {
                LelinkSourceSDK.getInstance().dismissBrowserUI()
            } catch (e: Exception) {
                Log.e("KKLeboCast", "hpplay-: Dismiss browser UI error: ${e.message}")
            }

            try {
                LelinkSourceSDK.getInstance().stopBrowse()
            } catch (e: Exception) {
                Log.e("KKLeboCast", "hpplay-: Stop browse error: ${e.message}")
            }

            try {
                // Clearing both listeners drops the SDK's references to whichever instance's
                // mCastListener and mPlayerListener were registered last.
                LelinkSourceSDK.getInstance().setEasyCastListener(null)
            } catch (e: Exception) {
                Log.e("KKLeboCast", "hpplay-: Clear easy cast listener error: ${e.message}")
            }

            try {
                LelinkSourceSDK.getInstance().setPlayListener(null)
            } catch (e: Exception) {
                Log.e("KKLeboCast", "hpplay-: Clear play listener error: ${e.message}")
            }
        }

        fun unBindSdkSafely() {
            try {
                LelinkSourceSDK.getInstance().unBindSdk()
            } catch (e: Exception) {
                Log.e("KKLeboCast", "hpplay-: UnBindSdk error: ${e.message}")
            }
        }
    }

    // 沿 ContextWrapper 链向上查找所属的 Activity，找不到时返回 null。
    private fun findActivity(context: Context): Activity? {
        var current: Context? = context
        // The walk stops at the first context that is not a ContextWrapper, so reaching a plain
        // base context ends it with null.
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current
            }
            current = current.baseContext
        }
        return null
    }

    // 初始化乐播 SDK
    private fun initLeboSDK (appId: String, appSecret: String) {
        try {
            // When this check fails, no listeners are registered and the view stays an empty black
            // frame.
            if (!isContextAlive()) {
                logError("hpplay-: skip init, activity is destroyed")
                return
            }

            // The TSN is read, written back, then reused for setPermissionMode, so every call in
            // this method sees the same value.
            val tsn = DeviceManager.getInstance().getDeviceTSN(context)
            DeviceManager.getInstance().setDeviceTSN(tsn)

            logError("hpplay-: appId=${appId}, tsn=${tsn}")

            // 1. 设置全局监听
            val qpErrorCode = LelinkSourceSDK.getInstance().setEasyCastListener(mCastListener)
            // A non-zero result is only logged; initialisation carries on with the remaining
            // calls.
            if (qpErrorCode != 0) {
                logError("hpplay-: 此sdk包不支持该接入模式")
            }
            LelinkSourceSDK.getInstance().setPlayListener(mPlayerListener)

            // 2. 初始化 SDK 与鉴权权限
            LelinkSourceSDK.getInstance().apply {
                setSdkInitInfo(context, appId, appSecret)
                setPermissionMode(1, tsn)
                easyMirror(browseContainer)
                setOption(65540, DeviceManager.getInstance().getAuthListener())
            }
        } catch (e: Exception) {
            // An exception stops the sequence at the call that threw and is only logged, so the
            // later steps never run.
            Log.e("KKLeboCast", "hpplay-: Init SDK error: ${e.message}")
        }
    }

    // 判断宿主 Activity 是否仍然存活；没有 Activity 时视为存活。
    private fun isContextAlive(): Boolean {
        val activity = findActivity(context)
        return activity == null || (!activity.isFinishing && !activity.isDestroyed)
    }

    // 识别镜像投屏权限被拒绝的回调，这属于正常取消，不应当作失败上报给 Flutter。
    private fun isMirrorPermissionRejected(what: Int, extra: Int): Boolean {
        return what == 211000 && extra == 211002
    }

    // 在 View 已释放时，防止继续向 Flutter 侧抛出事件。
    private fun notifyCastEvent(action: (OnCastEventListener) -> Unit) {
        // The listener is also nulled on release; this flag covers the case where one is set again
        // afterwards.
        if (isReleased) return
        castEventListener?.let(action)
    }

    // 获取系统状态栏高度（像素），取不到时返回 0。
    private fun statusBarHeightPx(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the name is not found, hence the positive check.
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    // 监听投屏过程中的各种回调
    private val mCastListener: IEasyCastListener = object : IEasyCastListener {
        override fun onCastStart(lelinkServiceInfo: LelinkServiceInfo, easyCastBean: EasyCastBean) {
            logError("hpplay- IEasyCastListener.onCastStart")
            notifyCastEvent { it.onCastStarted() }
        }

        // Every position tick sends onCastStarted again, so the listener receives it repeatedly
        // while a cast runs.
        override fun onCastPositionUpdate(lelinkServiceInfo: LelinkServiceInfo, easyCastBean: EasyCastBean, duration: Long, position: Long) {
            logError("hpplay- IEasyCastListener.onCastPositionUpdate")
            notifyCastEvent { it.onCastStarted() }
        }

        override fun onCastStop(lelinkServiceInfo: LelinkServiceInfo, easyCastBean: EasyCastBean) {
            logError("hpplay- IEasyCastListener.onCastStop")
            notifyCastEvent { it.onCastStop() }
        }

        override fun onCastCompletion(lelinkServiceInfo: LelinkServiceInfo, easyCastBean: EasyCastBean) {
            notifyCastEvent { it.onCastCompletion() }
            logError("hpplay- IEasyCastListener.onCastCompletion")
        }

        override fun onCastLoading(lelinkServiceInfo: LelinkServiceInfo, easyCastBean: EasyCastBean) {
            logError("hpplay- IEasyCastListener.onCastLoading")
            notifyCastEvent { it.onCastLoading() }
        }

        // A pause produces no listener event.
        override fun onCastPause(lelinkServiceInfo: LelinkServiceInfo, easyCastBean: EasyCastBean) {
        }

        // Only logged; easy-cast errors raise no listener event, unlike the permission case in the
        // player's onError.
        override fun onCastError(lelinkServiceInfo: LelinkServiceInfo, easyCastBean: EasyCastBean, what: Int, extra: Int) {
            logError("hpplay- IEasyCastListener.onCastError $what / $extra")
        }

        override fun onDismiss() {
            logError("hpplay- IEasyCastListener.onDismiss")
            notifyCastEvent { it.onDismiss() }
        }

        // Each cast request gets a fresh bean with mirrored audio turned off.
        override fun onCast(lelinkServiceInfo: LelinkServiceInfo): EasyCastBean? {
            val easyCastBean = EasyCastBean()
            easyCastBean.mirrorAudioEnable = false
            logError("hpplay- IEasyCastListener.onCast")
            return easyCastBean
        }
    }

    // 播放器状态回调
    private val mPlayerListener : ILelinkPlayerListener = object : ILelinkPlayerListener {
        override fun onStop() {
            logError("hpplay- ILelinkPlayerListener.onStop")
            notifyCastEvent { it.onCastStop() }
        }

        override fun onStart() {
            logError("hpplay- ILelinkPlayerListener.onStart")
            notifyCastEvent { it.onCastStarted() }
        }

        override fun onPositionUpdate(duration: Long, position: Long) {
            logError("hpplay- ILelinkPlayerListener.onPositionUpdate $duration / $position")
        }

        override fun onInfo(what: Int, extra: Int) {
            logError("hpplay- ILelinkPlayerListener.onInfo $what / $extra")
        }

        // Player loading is only logged; onCastLoading reaches the listener only through the
        // easy-cast listener.
        override fun onLoading() {
            logError("hpplay- ILelinkPlayerListener.onLoading")
        }

        override fun onCompletion() {
            logError("hpplay- ILelinkPlayerListener.onCompletion")
            notifyCastEvent { it.onCastCompletion() }
        }

        override fun onPause() {
            logError("hpplay- ILelinkPlayerListener.onPause")
        }

        override fun onSeekComplete(position: Int) {
            logError("hpplay- ILelinkPlayerListener.onSeekComplete $position")
        }

        // Only the rejected-permission pair maps to onDismiss; every other error is logged and
        // dropped.
        override fun onError(what: Int, extra: Int) {
            logError("hpplay- ILelinkPlayerListener.onError $what / $extra")
            // 用户手动拒绝镜像投屏权限时也通过 onError 回调，
            // 这里按正常取消处理，避免把拒绝误判为投屏失败。
            if (isMirrorPermissionRejected(what, extra)) {
                logError("hpplay- mirror permission canceled by user, ignore as normal cancel")
                notifyCastEvent { it.onDismiss() }
            }
        }

        override fun onVolumeChanged(percent: Float) {
            logError("hpplay- ILelinkPlayerListener.onVolumeChanged $percent")
        }

        override fun onInfo(what: Int, extra: String) {
            logError("hpplay- ILelinkPlayerListener.onInfo $what / $extra")
        }
    }

    /**
     * Declared after both listener properties so they are initialised before initLeboSDK registers
     * them; moved above them, it would register null.
     */
    init {
        setBackgroundColor(Color.BLACK)
        addView(browseContainer)
        initLeboSDK(appId, appSecret)
    }

    /**
     * A second call returns at once. Only view-side state is cleared here; SDK listeners and the
     * SDK binding are left to the companion functions.
     */
    fun releaseView() {
        if (isReleased) return
        isReleased = true

        castEventListener = null

        try {
            removeAllViews()
        } catch (e: Exception) {
            Log.e("KKLeboCast", "hpplay-: Remove views error: ${e.message}")
        }
    }

    /**
     * Replaces any earlier listener; after releaseView it is stored but never called.
     */
    fun setOnCastEventListener(listener: OnCastEventListener) {
        castEventListener = listener
    }
}
