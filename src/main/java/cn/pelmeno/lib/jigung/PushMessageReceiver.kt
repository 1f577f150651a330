/*
 * Receives JPush callbacks and reacts to some of them. Alias results and push-status queries are
 * logged, and a stopped push service is resumed. A live connection triggers alias registration on
 * a background scope, and class-reminder custom messages are forwarded to Flutter. Notification
 * arrival and click callbacks only call the base class and log. Alias results are told apart by
 * sequence number, 1000 for set and 1001 for delete, so these numbers must match the sequence
 * passed when the alias operations are requested.
 */
package cn.pelmeno.lib.jigung

import android.content.Context

import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.flutter.channels.ChannelManager
import cn.pelmeno.lib.db.entry.UserCourseRemindEntry
import cn.pelmeno.lib.jigung.bean.BasePushBean
import cn.pelmeno.lib.jigung.bean.ClassRemindBean
import cn.pelmeno.lib.utils.JsonUtil
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import cn.pelmeno.app.MyApplication
import cn.pelmeno.feature.api.NoticeRepository
import cn.pelmeno.lib.utils.AppExecutors
import cn.pelmeno.lib.utils.logError
import cn.pelmeno.lib.utils.toCoroutineScope

import kotlinx.coroutines.launch

// 自定义广播
class PushMessageReceiver : JPushMessageReceiver() {
    override fun onAliasOperatorResult(context: Context?, message: JPushMessage?) {
        // A null message or any other sequence number is ignored without logging.
        if (message != null && message.sequence == 1000) {
            // 设置别名
            if (message.errorCode == 0) {
                logError("别名设置成功")
            } else {
                logError("别名设置失败，错误码: ${message.errorCode}")
            }
        } else if (message != null && message.sequence == 1001) {
            // 删除别名
            if (message.errorCode == 0) {
                logError("别名删除成功")
            } else {
                logError("别名删除失败，错误码: ${message.errorCode}")
            }
        }
    }


    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {
        try {
            // Only command 2003 is handled; a null message or any other command falls through
            // silently.
            if (cmdMessage != null && cmdMessage.cmd == 2003) {
                val errorCode = cmdMessage.errorCode
                if (errorCode == 0) {
                    logError("推送服务未停止")
                } else if (errorCode == 1) {
                    logError("推送服务已停止")
                    // A stopped push service is restarted at once, so the device keeps receiving
                    // pushes.
                    JPushInterface.resumePush(MyApplication.mApp)
                } else {
                    logError("获取推送状态失败，错误码: " + errorCode + ", 错误信息: " + cmdMessage.msg)
                }
            }
        } catch (e: Exception) {
            logError("onCommandResult$e")
        }
    }

    /**
     * 长连接状态回调。
     * @param context  Context
     * @param isConnected 是否有连接
     */
    override fun onConnected(context: Context?, isConnected: Boolean) {
        super.onConnected(context, isConnected)
        logError("PUSH-TAG[onConnected]长连接: isConnected=${isConnected},RegistrationID=${JPushUtils.registrationId}")
        // Alias setting runs on every reconnect, not only the first. It is launched on a scope
        // built from the disk executor rather than run inline in the callback.
        if (isConnected) {
            //保存别名
            AppExecutors.getInstance().diskExecutor.toCoroutineScope().launch {
                NoticeRepository().setAlias()
            }
        }
    }

    /**
     * 自定义消息到达回调。
     *
     * @param context  Context
     * @param customMessage 自定义消息
     */
    override fun onMessage(context: Context, customMessage: CustomMessage) {
        logError("PUSH-TAG[onMessage]推送: " + customMessage)
        // 上课提醒: each item goes to Flutter through the push event channel.
        val bean = JsonUtil.getInstance().fromJson(customMessage.message, BasePushBean::class.java)
        (bean as? ClassRemindBean)?.data?.forEach { item ->
            ChannelManager.pushEventHandler?.sendCourseRemind(UserCourseRemindEntry(
                item.id.orEmpty(), UserManager.getUnionIdOrEmpty(), item.liveId.orEmpty(), item.title.orEmpty(),
                item.subtitle.orEmpty(), item.showTime.orEmpty(), item.contentTime.orEmpty()))
        }
    }

    /**
     * 通知到达回调
     */
    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        // The base implementation runs first; after that, the whole message, its extras and its
        // content are logged on separate lines.
        super.onNotifyMessageArrived(context, message)
        logError("PUSH-TAG[onNotifyMessageArrived]推送: " + message)
        logError("PUSH-TAG[onNotifyMessageArrived]推送:notificationExtras= " + message?.notificationExtras)
        logError("PUSH-TAG[onNotifyMessageArrived]推送:notificationContent= " + message?.notificationContent)
    }

    /**
     * 通知点击回调
     */
    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageOpened(context, message)
        logError("PUSH-TAG[推送:]onNotifyMessageOpened " + message)
    }

    /**
     * PUSH_TAG holds the same prefix that this receiver's log messages write inline.
     */
    companion object {
        const val PUSH_TAG = "PUSH-TAG"
    }

}
