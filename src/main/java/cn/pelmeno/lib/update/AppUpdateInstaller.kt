/*
 * Installs a downloaded APK over the running app through a PackageInstaller session and manages
 * the cached download directory. installUpdate first checks that the file exists and that install
 * permission is granted, sending the user to system settings if it is not. It then hands off to
 * installApk, which streams the file into a session and commits it. Commit is asynchronous and the
 * result arrives later at AppUpdateInstallReceiver, so the returned string only says whether the
 * request reached the system.
 */
package cn.pelmeno.lib.update

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import java.io.File

object AppUpdateInstaller {

    /** Check whether the app has the runtime permission to install packages. */
    fun canInstallPackages(activity: Activity): Boolean {
        // Before API 26 there is no per-app install permission to query, so true is returned.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.packageManager.canRequestPackageInstalls()
        } else true
    }

    /**
     * Delete the cached apk_update dir; safe to call when nothing is cached.
     */
    fun clearUpdateCache(baseDir: File?) {
        if (baseDir == null) return
        // Deletes the directory and everything inside it when present; a null baseDir or a missing
        // directory is a no-op, so the boot and package-replaced broadcasts can call this
        // repeatedly.
        baseDir.resolve("apk_update")?.takeIf { it.exists() }?.deleteRecursively()
    }

    /**
     * Trigger install of the given apk. Returns one of:
     *  - "installing"         : install session committed
     *  - "permission_required": caller must obtain install-unknown-apps permission first
     *  - "not_found"          : apk file does not exist
     *  - "install_failed"     : PackageInstaller threw
     */
    fun installUpdate(activity: Activity, apkFilePath: String): String {
        val apkFile = File(apkFilePath)
        // Checked first, so a missing file never opens the permission screen.
        if (!apkFile.exists()) return "not_found"

        // Without permission, this opens the settings page for this package and returns without
        // installing; the caller must call again after the user grants it.
        if (!canInstallPackages(activity)) {
            val intent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${activity.packageName}")
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
            return "permission_required"
        }

        try {
            // Any exception from installApk, including an IOException while copying, becomes
            // "install_failed", and by this point the session has already been abandoned.
            return installApk(activity, apkFile)
        } catch (e: Exception) {
            Log.e("AppUpdateInstaller", "PackageInstaller failed: ${e.message}", e)
            return "install_failed"
        }
    }

    /**
     * 用 PackageInstaller 安装 APK。
     */
    private fun installApk(activity: Activity, apkFile: File): String {
        val packageInstaller = activity.packageManager.packageInstaller
        // Full install mode replaces the whole app, so a single APK is written as base.apk.
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)

        val sessionId = packageInstaller.createSession(params)
        val session = packageInstaller.openSession(sessionId)
        try {
            // 把 APK 字节流写入 session
            apkFile.inputStream().use { input ->
                val output = session.openWrite("base.apk", 0, -1)
                try {
                    // openWrite with offset 0 and length -1 declares the size as unknown, so the
                    // file is copied until its end.
                    input.copyTo(output)
                    output.flush()
                    // fsync forces the bytes to storage before commit, so the installer reads the
                    // complete APK.
                    session.fsync(output)
                } finally {
                    // The stream is closed even if copying fails, before the outer catch abandons
                    // the session.
                    output.close()
                }
            }

            // 提交安装会话，PendingIntent 用于接收安装结果
            val intent = Intent(activity, AppUpdateInstallReceiver::class.java)
            // From API 31 a PendingIntent must declare its mutability; it is made mutable so the
            // system can fill in the status and confirmation extras.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    PendingIntent.FLAG_MUTABLE else 0)
            // Using sessionId as the request code keeps each session's PendingIntent distinct, so
            // FLAG_UPDATE_CURRENT does not overwrite the intent of another session.
            val pendingIntent = PendingIntent.getBroadcast(activity, sessionId, intent, flags)
            session.commit(pendingIntent.intentSender)
        } catch (e: Exception) {
            // A session that failed is abandoned, so its partly written data does not stay.
            session.abandon()
            // Rethrown so that installUpdate returns "install_failed".
            throw e
        } finally {
            // Runs on both paths and releases this handle; a committed session carries on in the
            // system.
            session.close()
        }
        // Means committed, not installed; the outcome is delivered to AppUpdateInstallReceiver.
        return "installing"
    }
}
