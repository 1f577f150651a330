/*
 * Writes log lines to both Logcat and a date-named text file in the app cache's log directory, all
 * gated on the enabled flag. Each level method follows the same pattern and hands off to
 * appendToFile, which is synchronized so that lines from different threads do not interleave.
 * appendToFile also starts the file over once a new line would push it past 2 MB. The directory
 * and file are resolved lazily on first use and then fixed for the process, and the top-level
 * logError helpers all route to error with the default tag.
 */
package cn.pelmeno.lib.utils

import android.util.Log
import cn.pelmeno.app.MyApplication
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object Logger {
    /**
     * Every level method checks this first and produces no output at all, not even to Logcat,
     * while it is false.
     */
    private val enabled = false

    /** 最大文件大小 2MB */
    private const val MAX_FILE_SIZE = 2 * 1024 * 1024L

    /**
     * lazy is synchronized by default, so the directory is created only once even when first use
     * happens concurrently.
     */
    private val logDirLazy: File by lazy { createLogDir() }
    /**
     * The date is taken once, at first use, so a process that runs past midnight keeps writing to
     * the earlier day's file.
     */
    private val logFileLazy: File by lazy { createLogFileName() }

    private fun getLogDir(): File {
        return logDirLazy
    }

    private fun getLogFile(): File {
        return logFileLazy
    }

    private fun createLogDir(): File {
        val base = MyApplication.mApp.cacheDir
        val dir = File(base, "log")
        // The result of mkdirs is not checked; if creation fails, createNewFile in appendToFile
        // throws and the error is caught there.
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    private fun createLogFileName(): File {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return File(getLogDir(), "kkhc_android_${sdf.format(Date())}.txt")
    }

    /**
     * A null msg is skipped entirely; a null tag is written to the file as "pelmeno".
     */
    fun error(tag: String? = "pelmeno", msg: String?) {
        if (enabled) {
            if (msg != null) {
                Log.e(tag, msg)
                appendToFile("E", tag, msg)
            }
        }
    }

    fun debug(tag: String? = "pelmeno", msg: String?) {
        if (enabled) {
            if (msg != null) {
                Log.d(tag, msg)
                appendToFile("D", tag, msg)
            }
        }
    }

    fun log(tag: String? = "pelmeno", msg: String?) = debug(tag, msg)

    /**
     * Unlike the other levels, info has no default tag, so callers must pass one.
     */
    fun info(tag: String?, msg: String?) {
        if (enabled) {
            if (msg != null) {
                Log.i(tag, msg)
                appendToFile("I", tag, msg)
            }
        }
    }

    fun verbose(tag: String? = "pelmeno", msg: String?) {
        if (enabled) {
            if (msg != null) {
                Log.v(tag, msg)
                appendToFile("V", tag, msg)
            }
        }
    }

    /**
     * Synchronized so that the size check, the delete and the append run as one step for each
     * line.
     */
    @Synchronized
    private fun appendToFile(level: String, tag: String?, msg: String?) {
        try {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date())
            val line = "$time $level/${tag ?: "pelmeno"}: $msg\n"
            val bytes = line.toByteArray()

            // The file is deleted, not archived: a 2,097,000-byte file receiving a 200-byte line
            // would exceed 2,097,152, so it is deleted and the line starts a new file.
            if (getLogFile().exists() && getLogFile().length() + bytes.size > MAX_FILE_SIZE) {
                getLogFile().delete()
            }

            if (!getLogFile().exists()) {
                getLogFile().createNewFile()
            }

            // Append mode keeps earlier lines, and use closes the stream after every line.
            FileOutputStream(getLogFile(), true).use {
                it.write(bytes)
                it.flush()
            }
        } catch (e: Throwable) {
            // Any failure is swallowed here after a Logcat line, so callers of the level methods
            // see no exception.
            Log.e("pelmeno", "appendLog error: ${e.message}")
        }
    }

    /**
     * 获取日志文件用于导出，若不存在或为空则返回 null
     */
    fun getExportLogFile(): File? {
        return try {
            // Returns the same file that appendToFile writes, which holds only the lines written
            // since it was last deleted at the size limit.
            if (getLogFile().exists() && getLogFile().length() > 0) getLogFile() else null
        } catch (e: Throwable) {
            Log.e("pelmeno", "getLogFileForExport error: ${e.message}")
            null
        }
    }
}

/**
 * 全局的自定义日志记录打印实现
 * @param msg 日志内容
 */
fun logError(msg: String?) {
    // Every top-level helper ends up in Logger.error with the default tag.
    logErrorWithDefaultTag(msg)
}

fun loge(msg: String?) = logError(msg)

/**
 * The JvmName prevents a JVM signature clash with logError(String?), because the receiver compiles
 * to the same single String parameter.
 */
@JvmName("logErrorOf")
fun String?.logError() = logError(this)

/**
 * 全局的自定义日志记录打印实现
 * @param msg 日志内容
 */
fun logErrorWithDefaultTag(msg: String?) {
    Logger.error(msg = msg)
}
