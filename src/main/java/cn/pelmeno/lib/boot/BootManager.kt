/*
 * Keeps an in-memory list of boot listeners and calls each one, in the order they were added, when
 * notifyBoot runs.
 */
package cn.pelmeno.lib.boot

import cn.pelmeno.lib.utils.logError

object BootManager {

    private val listeners = mutableListOf<BootListener>()

    // 在这里初始化的
    init {
        // This no-op listener is registered on first use, so the list always holds at least one
        // entry.
        addListener(object : BootListener {
            override fun onBoot() {
                // 默认的空监听器
            }
        })
    }

    /**
     * 通知接受到了boot回调
     */
    fun notifyBoot() {
        logError("设备重启")
        listeners.forEach { it.onBoot() }
    }

    /**
     * 添加监听boot广播的方法
     */
    fun addListener(l: BootListener) {
        listeners.add(l)
    }

}
