/*
 * Reads the app's version name and code from PackageManager on every access, returns fixed
 * fallback values when the lookup throws, and joins both into a display string.
 */
package cn.pelmeno.lib.utils

import androidx.annotation.Keep
import cn.pelmeno.app.MyApplication

/**
 * 包信息工具
 */
@Keep
object PackageUtils {

    val appVersionName: String?
        get() {
            // Any Throwable from the lookup returns the fixed fallback below.
            return try {
                MyApplication.mApp.let { app ->
                    app.packageManager.getPackageInfo(app.packageName, 0).versionName
                }
            } catch (e: Throwable) {
                "2.1.17"
            }
        }

    val appVersionCode: Int
        get() {
            return try {
                MyApplication.mApp.let { app ->
                    app.packageManager.getPackageInfo(app.packageName, 0).versionCode
                }
            } catch (e: Throwable) {
                193
            }
        }

    /** 版本展示文本，格式：版本:名称(版本号) */
    val appInfo: String
        get() = "版本:$appVersionName($appVersionCode)"
}
