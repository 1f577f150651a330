package cn.pelmeno.lib.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import cn.pelmeno.app.MyApplication

/**
 * Counts started activities: the first start brings the app to the foreground, the last stop
 * sends it to the background, and each listener hears of both.
 */
object AppLifecycleManager : Application.ActivityLifecycleCallbacks {

    private val listeners = mutableListOf<AppLifecycleListener>()
    private var startedActivities = 0
    private var registered = false

    fun init() {
        if (registered) return
        registered = true
        MyApplication.mApp.registerActivityLifecycleCallbacks(this)
    }

    fun addListener(listener: AppLifecycleListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        if (startedActivities++ == 0) listeners.toList().forEach { it.onForeground() }
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedActivities > 0 && --startedActivities == 0) listeners.toList().forEach { it.onBackground() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
