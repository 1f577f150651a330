/*
 * A set of started activities decides the transitions: foreground fires when the set was empty
 * before an add, background when a removal empties it. init registers the callbacks on the
 * application once; nothing is reported before it runs.
 */
package cn.pelmeno.lib.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import cn.pelmeno.app.MyApplication

/**
 * Tracks started activities: the first start brings the app to the foreground, the last stop
 * sends it to the background, and each listener hears of both. An activity started before init
 * is not counted, so its stop is ignored.
 */
object AppLifecycleManager : Application.ActivityLifecycleCallbacks {

    private val listeners = mutableListOf<AppLifecycleListener>()
    /**
     * A set, so a second start of the same activity is not counted twice.
     */
    private val startedActivities = mutableSetOf<Activity>()
    private var registered = false

    fun init() {
        if (registered) return
        registered = true
        MyApplication.mApp.registerActivityLifecycleCallbacks(this)
    }

    fun addListener(listener: AppLifecycleListener) {
        // Duplicates are refused, so a listener never hears an event twice.
        if (listener !in listeners) listeners.add(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        // Iterating a copy lets a listener add listeners during the callback without breaking the
        // loop.
        if (startedActivities.isEmpty()) listeners.toList().forEach { it.onForeground() }
        startedActivities.add(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedActivities.remove(activity) && startedActivities.isEmpty()) listeners.toList().forEach { it.onBackground() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
