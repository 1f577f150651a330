/*
 * Fetches the device OAID through DeviceIdentifier only after privacy consent is recorded in
 * SpUtils, and keeps the first valid value in memory. getOaid is the single fetch path: it
 * registers once, tries up to three times, and publishes a CountDownLatch in an AtomicReference so
 * concurrent callers wait for the first fetcher instead of fetching again. startPrefetch runs the
 * same path once on the network executor. Results are read back through getCachedOaid, so an
 * invalid or unconsented value comes out as an empty string.
 */
package cn.pelmeno.lib.utils

import cn.pelmeno.app.MyApplication
import cn.pelmeno.lib.storage.SpUtils
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * OAID 包装器（单例）。
 *
 * - [startPrefetch] 可任意线程调用，内部投递后台线程预热。
 * - [getOaid] 为阻塞调用，首次执行会注册并拉取 OAID。
 * - 除 [isValidOaid] 外，各方法仅在已同意隐私政策后生效；未同意时取值方法返回空字符串。
 */
object OaidHelper {

    /**
     * Written only by fetchOaidWithRetry after the value passes isValidOaid; volatile so waiters
     * see it once the latch opens.
     */
    @Volatile
    private var cachedOaid: String? = null

    @Volatile
    private var registered: Boolean = false

    /** 预热 + 拉取：仅首次 [startPrefetch] 投递一次后台任务；[getOaid] 首调在本线程同步拉取 */
    private val prefetchStarted = AtomicBoolean(false)

    /** 与其它线程并发访问 [getOaid] 时等待首次拉取结束 */
    private val fetchLatch = AtomicReference<CountDownLatch?>(null)

    /** 最长等待「单次 getOaid（已含内部重试）」的总时长，避免把调用线程无限挂住 */
    private const val OAID_AWAIT_TIMEOUT_S = 8L

    /** 内部重试次数（含失败后短暂退避）；仅执行 getOaid，不重复注册 */
    private const val OAID_INNER_MAX_RETRIES = 3

    private const val OAID_RETRY_BACKOFF_MS = 400L

    private const val TAG = "OaidHelper"

    /** 后台预热任务：与 [getOaid] 同一套拉取逻辑 */
    private fun prefetchTask() {
        getOaid()
    }

    /**
     * 拉取 OAID（阻塞）。
     * - 仅在已同意隐私政策后生效。
     * - 命中缓存直接返回（不等待）。
     * - 首次拉取到的有效 OAID 缓存于内存。
     * - 首个调用方在当前线程同步拉取（含内部重试，见 [fetchOaidWithRetry]）；并发的其它调用方
     *   至多等待 [OAID_AWAIT_TIMEOUT_S] 秒后读取缓存。
     */
    fun getOaid(): String {
        if (!SpUtils.isPrivacyAgreed()) return ""
        getCachedOaid().takeIf { it.isNotEmpty() }?.let { return it }

        // A fetch is already running: wait at most 8 seconds, then return the cache, which is
        // still empty if that fetch failed or has not finished.
        fetchLatch.get()?.let { latch ->
            latch.await(OAID_AWAIT_TIMEOUT_S, TimeUnit.SECONDS)
            return getCachedOaid()
        }

        val latch = CountDownLatch(1)
        // Another thread set its latch between the check above and here; wait on that latch rather
        // than fetching twice.
        if (!fetchLatch.compareAndSet(null, latch)) {
            fetchLatch.get()?.await(OAID_AWAIT_TIMEOUT_S, TimeUnit.SECONDS)
            return getCachedOaid()
        }

        return try {
            fetchOaidWithRetry()
        } finally {
            latch.countDown()
            // Clearing only this caller's own latch lets a later call start a fresh fetch after a
            // failed one.
            fetchLatch.compareAndSet(latch, null)
        }
    }

    /** 仅读缓存，不触发拉取；未同意隐私/无缓存/无效返回空串 */
    fun getCachedOaid(): String {
        if (!SpUtils.isPrivacyAgreed()) return ""
        return cachedOaid?.takeIf { it.isNotEmpty() && isValidOaid(it) } ?: ""
    }

    /**
     * 判断 OAID 是否为有效用户级标识（排除 null / 空 / 全零 / 格式异常）。
     */
    fun isValidOaid(oaid: String?): Boolean {
        if (oaid.isNullOrBlank()) return false
        val normalized = oaid.replace("-", "").lowercase()
        // Hyphens are dropped and case ignored, so a value made only of zeros and hyphens is
        // rejected.
        return normalized.isNotEmpty() && normalized.any { it != '0' }
    }

    /**
     * 在同意隐私政策后，于后台线程预获取并缓存 OAID。
     * - 仅投递**一个**后台任务、仅执行**一次**注册；与 [getOaid] 共用拉取逻辑，避免重复 [DeviceIdentifier.getOAID]。
     * - 已有缓存则直接返回。
     */
    fun startPrefetch() {
        if (!SpUtils.isPrivacyAgreed()) return
        if (getCachedOaid().isNotEmpty()) return
        // Only the first caller queues a task; later getOaid calls still fetch when nothing was
        // cached.
        if (prefetchStarted.compareAndSet(false, true)) {
            AppExecutors.getInstance().networkExecutor.execute { prefetchTask() }
        }
    }

    /** 同意隐私政策后注册设备标识（仅一次） */
    fun registerDevice() {
        if (!SpUtils.isPrivacyAgreed() || registered) return
        synchronized(this@OaidHelper) {
            if (!registered) {
                DeviceIdentifier.register(MyApplication.mApp)
                registered = true
                Logger.info(TAG, "DeviceIdentifier registered")
            }
        }
    }

    /** 注册后按次数重试拉取 OAID，成功则写入缓存；全部失败返回空串 */
    private fun fetchOaidWithRetry(): String {
        registerDevice()
        for (attempt in 0 until OAID_INNER_MAX_RETRIES) {
            // Between attempts the loop sleeps 400 ms, so three failed attempts spend at least 800
            // ms asleep.
            if (attempt > 0) {
                try {
                    Thread.sleep(OAID_RETRY_BACKOFF_MS)
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag and stops retrying.
                    Thread.currentThread().interrupt()
                    return getCachedOaid()
                }
            }
            try {
                val oaid = DeviceIdentifier.getOAID(MyApplication.mApp).orEmpty()
                if (isValidOaid(oaid)) {
                    cachedOaid = oaid
                    Logger.info(TAG, "OAID fetched on attempt ${attempt + 1}")
                    return oaid
                }
            } catch (e: Exception) {
                Logger.error(TAG, "DeviceIdentifier.getOAID attempt ${attempt + 1} failed: ${e.message}")
            }
        }
        Logger.error(TAG, "OAID unavailable or invalid after $OAID_INNER_MAX_RETRIES attempts")
        return ""
    }
}
