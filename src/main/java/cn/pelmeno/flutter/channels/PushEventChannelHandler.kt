/*
 * Streams course reminders to Flutter over an event channel. onListen stores the sink and starts a
 * fresh main-thread coroutine scope, while onCancel drops the sink and cancels that scope.
 * sendCourseRemind posts each reminder as a map of strings on that scope, so it reaches Flutter
 * only while a listener is attached.
 */
package cn.pelmeno.flutter.channels

import cn.pelmeno.lib.db.entry.UserCourseRemindEntry
import cn.pelmeno.lib.utils.logError

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

//推送事件监听
class PushEventChannelHandler : EventChannel.StreamHandler {
    private var eventSink: EventSink? = null
    /**
     * Cancelled by onCancel and made anew by onListen, so a stream listened to again gets the
     * later reminders.
     */
    private var scope: CoroutineScope = MainScope()

    companion object {}

    override fun onListen(arguments: Any?, events: EventSink?) {
        eventSink = events
        scope = MainScope()
        logError("上课提醒:onListen")
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
        scope.cancel()
    }

    fun sendCourseRemind(entry: UserCourseRemindEntry) {
        scope.launch {
            val data = mapOf(
                "id" to entry.recordId.toString(),
                "title" to entry.title.toString(),
                "subtitle" to entry.subtitle.toString(),
                "showTime" to entry.showTime.toString(),
                "contentTime" to entry.contentTime.toString(),
                "liveId" to entry.liveId.toString(),
            )
            // MainScope runs this on the main thread. If onCancel has already nulled the sink,
            // nothing is sent.
            eventSink?.success(data)
        }
    }
}
