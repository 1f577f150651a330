/*
 * Callback contract that BootManager invokes on every registered listener once boot completes.
 */
package cn.pelmeno.lib.boot

/**
 * 定义监听Boot广播的方法
 */
interface BootListener {
    fun onBoot()
}
