/*
 * Shows a short CustomToast on the application context, callable as a String extension or as a
 * plain function.
 */
package cn.pelmeno.lib.utils

import android.widget.Toast
import cn.pelmeno.app.MyApplication

fun String.showToast() {
        // Every toast text is also written to the error log.
        this.logError()
        CustomToast.show(MyApplication.mApp, this, Toast.LENGTH_SHORT)
}

/**
 * Both forms compile to a static showToast(String); the JVM name keeps them apart.
 */
@JvmName("showToastOf")
fun showToast(msg: String) = msg.showToast()
