/*
 * Measures how long the app stays in the foreground on each visit. Once registered with
 * AppLifecycleManager, onForeground stamps a monotonic start time, and onBackground subtracts it,
 * adds the span to a running total and passes it to reportDuration, which forwards whole seconds
 * to Trace. The start time and the total are process-wide state held on this singleton. A correct
 * span depends on onForeground having run before each onBackground.
 */
package cn.pelmeno.lib.trace

import android.os.SystemClock
import cn.pelmeno.lib.base.AppLifecycleListener
import cn.pelmeno.lib.base.AppLifecycleManager
import cn.pelmeno.lib.utils.logError

/**
 * 应用使用时长统计器。
 *
 * 通过 [AppLifecycleManager] 监听进入/退出前台事件，统计用户每次使用的时长。
 * 在进入后台时将本次时长上报。
 */
object AppUsageStatsManager : AppLifecycleListener {

    /** 本次进入前台的时间戳（elapsedRealtime） */
    private var foregroundStartTime: Long = 0L

    /** 当天累计时长（ms） */
    private var dailyTotalMillis: Long = 0L

    /**
     * 上报单次使用时长。
     */
    private fun reportDuration(duration: Long) {
        // Zero or negative spans are dropped here, while still in milliseconds and before
        // conversion.
        if (duration <= 0) return
        // Integer division truncates, so 1999 ms is reported as 1 s, and 999 ms passes the check
        // above but is reported as 0 s.
        Trace.reportUsageDuration(duration / 1000)
    }

    // ======================== AppLifecycleListener 回调 ========================

    override fun onForeground() {
        // elapsedRealtime is monotonic and counts deep sleep, so changing the wall clock while in
        // the foreground does not skew the span.
        foregroundStartTime = SystemClock.elapsedRealtime()
        logError("[UsageStats]应用进入前台，开始计时")
    }

    override fun onBackground() {
        val duration = SystemClock.elapsedRealtime() - foregroundStartTime
        // Only positive spans feed the total, which is kept in milliseconds and shown in seconds
        // in the log below.
        if (duration > 0) dailyTotalMillis += duration
        reportDuration(duration)
        logError("[UsageStats]应用进入后台，本次时长：${duration}ms，当天累计：${dailyTotalMillis / 1000}s")
    }

    /**
     * 注册到生命周期分发器。
     */
    fun register() {
        // Until this is called neither callback fires, so nothing is measured.
        AppLifecycleManager.addListener(this)
    }
}
