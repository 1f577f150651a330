/*
 * Forwards the system boot-completed broadcast to BootManager and ignores broadcasts with any
 * other action.
 */
package cn.pelmeno.lib.boot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.pelmeno.lib.utils.logError

/**
 * @Description 接收开机自启广播的类
 * 需要在mainfest中注册这个类
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        // The action check stops other intents delivered to this receiver from triggering boot
        // listeners.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            logError("收到系统重启的回调")
            BootManager.notifyBoot()
        }
    }

}
