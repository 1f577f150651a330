/*
 * Installs itself as the process-wide default uncaught exception handler. For each crash it
 * appends a text report to a per-day file in a "log" folder under the app cache, then passes the
 * exception on to the handler that was installed before. init must run first: it records the
 * previous handler and registers this object. buildReport collects device data, app version,
 * memory figures and the stack trace, and saveCrashLog writes the result.
 */
package cn.pelmeno.lib.crash

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Debug
import cn.pelmeno.app.MyApplication
import cn.pelmeno.lib.utils.Logger
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CrashHandler : Thread.UncaughtExceptionHandler {

    /**
     * This stays null until init runs, and also if no default handler existed, in which case
     * forwarding is skipped.
     */
    private var previousHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * The folder is created on first access by saveCrashLog, not when the object is constructed.
     */
    private val logDir: File by lazy { createLogDir() }

    /**
     * 构建异常报告内容
     */
    private fun buildReport(
        throwable: Throwable?,
        type: String,
        timeStr: String
    ): String {
        val sb = StringBuilder()

        // 报告头部信息
        sb.append("=".repeat(80)).append("\n")
        sb.append("时间: $timeStr\n")
        sb.append("类型: $type\n")
        sb.append("=".repeat(80)).append("\n\n")

        // 设备信息
        sb.append("【设备信息】\n")
        sb.append("设备型号: ${Build.MODEL}\n")
        sb.append("Android版本: ${Build.VERSION.RELEASE}\n")
        sb.append("SDK版本: ${Build.VERSION.SDK_INT}\n")
        sb.append("制造商: ${Build.MANUFACTURER}\n")
        sb.append("品牌: ${Build.BRAND}\n")

        // 应用信息
        try {
            // If the package lookup fails, only the version lines are replaced by a failure note,
            // and the rest of the report still builds.
            val packageInfo = MyApplication.mApp.packageManager
                .getPackageInfo(MyApplication.mApp.packageName, 0)
            sb.append("应用版本: ${packageInfo.versionName}\n")
            // longVersionCode exists from API 28 (P) onward, so older releases read the deprecated
            // int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                sb.append("版本号: ${packageInfo.longVersionCode}\n")
            } else {
                @Suppress("DEPRECATION")
                sb.append("版本号: ${packageInfo.versionCode}\n")
            }
        } catch (e: Exception) {
            sb.append("应用版本: 获取失败\n")
        }

        // 内存信息
        try {
            val activityManager = MyApplication.mApp.getSystemService(
                Context.ACTIVITY_SERVICE
            ) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            // The byte counts are divided twice by 1024 to give whole megabytes, so 3221225472
            // bytes becomes 3072MB.
            val totalMem = memoryInfo.totalMem / 1024 / 1024
            val availMem = memoryInfo.availMem / 1024 / 1024
            sb.append("总内存: ${totalMem}MB\n")
            sb.append("可用内存: ${availMem}MB\n")
            sb.append("低内存: ${memoryInfo.lowMemory}\n")

            // 进程内存
            val pid = android.os.Process.myPid()
            val memInfos: Array<Debug.MemoryInfo> = activityManager.getProcessMemoryInfo(intArrayOf(pid))
            if (memInfos.isNotEmpty()) {
                // totalPss is in kilobytes, so one division gives MB, truncated: 153600 KB becomes
                // 150MB.
                val procMem = memInfos[0].totalPss / 1024
                sb.append("进程内存: ${procMem}MB\n")
            }
        } catch (e: Exception) {
            sb.append("内存信息: 获取失败\n")
        }

        // 异常信息
        if (throwable != null) {
            sb.append("\n【异常信息】\n")
            sb.append("异常类型: ${throwable.javaClass.name}\n")
            sb.append("异常消息: ${throwable.message ?: "无"}\n")

            sb.append("\n【堆栈信息】\n")
            // Printing into a StringWriter captures the whole trace, including causes, as text.
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            throwable.printStackTrace(pw)
            sb.append(sw.toString())
        }

        sb.append("\n")
        sb.append("=".repeat(80)).append("\n\n")

        return sb.toString()
    }

    /**
     * 创建日志目录
     */
    private fun createLogDir(): File {
        val baseDir = MyApplication.mApp.cacheDir
        val logDirectory = File(baseDir, "log")
        if (!logDirectory.exists()) {
            logDirectory.mkdirs()
        }
        return logDirectory
    }

    /**
     * 保存异常信息到文件
     */
    private fun saveCrashLog(throwable: Throwable?, type: String) {
        try {
            // The date-only pattern names the file, so every crash on one day shares a file, while
            // the millisecond timestamp goes inside each report.
            val dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
            val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())

            val now = Date()
            val dateStr = dateFormat.format(now)
            val timeStr = timeFormat.format(now)

            val fileName = "crash_$dateStr.txt"
            val logFile = File(logDir, fileName)

            val content = buildReport(throwable, type, timeStr)

            // Append mode (true) keeps the earlier reports of the same day.
            FileWriter(logFile, true).use { writer ->
                writer.append(content)
                writer.flush()
            }

            Logger.info("CrashHandler", "Crash log saved: ${logFile.absolutePath}")
        } catch (e: Exception) {
            // Any failure while saving is logged and swallowed, so the caller can still forward
            // the crash.
            Logger.error("CrashHandler", "Failed to save crash log: ${e.message}")
        }
    }

    /**
     * 初始化崩溃处理器
     */
    fun init() {
        // The current handler is captured before it is replaced, so the earlier handler still
        // receives each crash after logging.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
        Logger.info("CrashHandler", "CrashHandler initialized")
    }

    /**
     * 捕获未处理的异常
     */
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // The log is written first, because the previous handler may end the process and nothing
        // after it would run.
        try {
            // 保存异常日志
            saveCrashLog(throwable, "CRASH")

            // 调用之前的处理器
            previousHandler?.uncaughtException(thread, throwable)
        } catch (e: Exception) {
            // saveCrashLog already catches Exception, so this branch is reached when the previous
            // handler throws.
            Logger.error("CrashHandler", "Error in uncaughtException handler: ${e.message}")
            // 即使出错也要调用之前的处理器
            previousHandler?.uncaughtException(thread, throwable)
        }
    }

}
