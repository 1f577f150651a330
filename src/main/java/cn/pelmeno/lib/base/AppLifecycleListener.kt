/*
 * Callbacks AppLifecycleManager sends when the app enters or leaves the foreground.
 */
package cn.pelmeno.lib.base

/**
 * The app as a whole entering and leaving the foreground.
 */
interface AppLifecycleListener {
    fun onForeground()

    fun onBackground()
}
