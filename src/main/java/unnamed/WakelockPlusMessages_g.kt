/*
 * wrapError turns a throwable into a three-item list: code, message and details for
 * WakelockPlusFlutterError, otherwise class name, toString, and cause plus stack trace.
 */
package unnamed

import android.util.Log

private fun wrapError(exception: Throwable): List<Any?> {
    if (exception is WakelockPlusFlutterError) {
        return listOf(
            exception.code,
            exception.message,
            exception.details)
    }
    return listOf(
        exception.javaClass.simpleName,
        exception.toString(),
        "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
}
