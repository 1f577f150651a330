/*
 * Clears the cached update APK directory through AppUpdateInstaller.clearUpdateCache when the
 * device finishes booting or when this app has been replaced by a new version; any other action,
 * or a null intent, is ignored.
 */
package cn.pelmeno.lib.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 清理应用更新时留下的缓存文件。
 *
 * 在 MY_PACKAGE_REPLACED / BOOT_COMPLETED 时删除 cache 目录下的 apk_update 目录。
 */
class AppUpdateCleanupReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                // The deletion runs synchronously inside onReceive.
                AppUpdateInstaller.clearUpdateCache(context.cacheDir)
            }
        }
    }
}
