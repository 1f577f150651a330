/*
 * start builds each activity from the intent that led to it and hands it to runUntilNextActivity.
 * That method returns the next intent the app started, or null when none came. The loop stops on
 * null, on an intent without a component (another app), or on a class and data pair it has already
 * seen. save draws a view into a PNG whose number follows the order of the shots.
 */
package cn.pelmeno.start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.BackendServer
import cn.pelmeno.app.MyApplication
import cn.pelmeno.app.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.nio.file.Path
import java.time.Duration

/**
 * The start (not a test): runs the app as a phone's launcher would. Robolectric has created
 * MyApplication (onCreate); this starts the manifest's launcher activity, runs the main looper
 * (with its clock) until the app is idle, follows each activity the app starts, saves a PNG of
 * each screen under target/screens and prints the app's log lines. The backend stand-in runs on
 * this machine for the whole start. On the consent sheet it taps
 * the button named by -Dstart.consent (agree, the default, or refuse).
 *
 * Run: bash build/start.sh
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    /**
     * Emptied when the class is built, so target/screens holds only this run's files; shot numbers
     * them in order.
     */
    private val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }
    private var shot = 0

    @Test
    fun start() {
        ShadowLog.stream = System.out
        val backend = BackendServer.start(Path.of("stubs/backend"))
        val app = MyApplication.mApp
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var next: Intent? = launcher
        val seen = mutableSetOf<String>()
        while (next != null) {
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            println("[start] ${cls.simpleName} ${next.dataString ?: ""}")
            val activity = Robolectric.buildActivity(cls, next).setup().get()
            next = runUntilNextActivity(activity)
            if (next != null && next.component == null) { println("[start] leaves the app for ${next.action}"); break }
            // The key is class name plus data, so a second SplashActivity with no data gives the
            // same key, ending in null, and stops the run; screens that send each other back
            // cannot loop forever.
            if (next != null && !seen.add(next.component!!.className + next.dataString)) break
        }
        println("[start] done; screens in ${screens.absolutePath}")
        backend.stop()
    }

    /** Idles the main looper in steps, saving the screen and answering the consent sheet. */
    private fun runUntilNextActivity(activity: Activity): Intent? {
        val shadowApp = shadowOf(MyApplication.mApp)
        var answered = false
        // 60 rounds of 250 ms: up to 15 s of looper time per screen before it counts as the last
        // one.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            shadowApp.nextStartedActivity?.let { save(activity.window.decorView, activity); return it }
            val dialog: Dialog? = ShadowDialog.getLatestDialog()
            // The consent sheet is recognised by tvAgree and is answered only once; answered keeps
            // it from being tapped again.
            if (!answered && dialog != null && dialog.isShowing && dialog.findViewById<View>(R.id.tvAgree) != null) {
                save(activity.window.decorView, activity)
                save(dialog.window!!.decorView, activity, "consent")
                val choice = System.getProperty("start.consent", "agree")
                println("[start] consent sheet: tapping $choice")
                dialog.findViewById<TextView>(if (choice == "refuse") R.id.tvUnAgree else R.id.tvAgree)!!.performClick()
                answered = true
            }
            // An answer that finishes the activity ends this screen: the result is the next
            // started activity, or null, which ends the run.
            if (activity.isFinishing && answered) return shadowApp.nextStartedActivity
            Thread.sleep(20)
        }
        save(activity.window.decorView, activity)
        return null
    }

    private fun save(view: View, activity: Activity, suffix: String = "") {
        // Bitmap.createBitmap throws for a zero width or height, so a view that has not been laid
        // out is skipped.
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Gives names such as 03-SplashActivity-consent.png.
        val file = File(screens, "%02d-%s%s.png".format(++shot, activity.javaClass.simpleName, if (suffix.isEmpty()) "" else "-$suffix"))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] screen saved: ${file.path}")
    }
}
