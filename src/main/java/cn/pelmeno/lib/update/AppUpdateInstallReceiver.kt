/*
 * Handles the status broadcast that PackageInstaller sends back through the PendingIntent that
 * AppUpdateInstaller passes to session.commit. A pending-user-action status launches the system
 * confirmation screen. Success needs no action, and every other status is logged as a failure.
 */
package cn.pelmeno.lib.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log

/**
 * PackageInstaller 安装结果回调。
 * 当需要用户确认安装（STATUS_PENDING_USER_ACTION）时，
 * 通过此 BroadcastReceiver 拉起系统安装确认界面。
 */
class AppUpdateInstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        intent ?: return
        // If the status extra is missing, the value is -1, which matches no named status and falls
        // into the failure branch.
        when (val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // The untyped getParcelableExtra is deprecated from API 33 but works on every
                // level, hence the suppression.
                @Suppress("DEPRECATION")
                val confirmIntent = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                if (confirmIntent != null) {
                    // A receiver's context is not an Activity, so starting an activity from it
                    // requires NEW_TASK.
                    confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(confirmIntent)
                }
            }
            PackageInstaller.STATUS_SUCCESS -> {
                // 安装成功，无需额外操作
            }
            else -> {
                val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                // The failure is only logged here; the earlier caller of installUpdate has already
                // received "installing".
                Log.w("AppUpdateInstall", "Install failed: status=$status, message=$message")
            }
        }
    }
}
