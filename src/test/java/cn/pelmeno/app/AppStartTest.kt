/*
 * Robolectric tests of start-up. Without consent analytics stays off. The splash's privacy dialog
 * either stores consent and starts the SDKs and login, or closes the splash on refusal or back,
 * and its two links start view intents. A stored login goes to the Flutter host, and CrashHandler
 * writes a crash file and passes the throwable on.
 */
package cn.pelmeno.app

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.widget.TextView
import cn.pelmeno.feature.login.v.LoginActivity
import cn.pelmeno.feature.splash.SplashActivity
import cn.pelmeno.flutter.FlutterEntryActivity
import cn.pelmeno.lib.crash.CrashHandler
import cn.pelmeno.lib.storage.SpUtils
import cn.pelmeno.lib.view.PrivacyPolicyBottomSheetDialog
import cn.jpush.android.api.JPushInterface
import com.fm.openinstall.OpenInstall
import com.huawei.hms.analytics.HiAnalytics
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * A getter, so each access reads the current test's application.
     */
    private val app get() = MyApplication.mApp

    /** Each test's MyApplication.onCreate installs CrashHandler again; it must not chain to itself. */
    @After
    fun resetCrashHandler() = Thread.setDefaultUncaughtExceptionHandler(null)

    /** Runs the main looper (with its clock) until an activity is started or the time is up. */
    private fun nextStartedActivity(): Intent? {
        val shadowApp = shadowOf(app)
        // Up to 100 rounds of 100 ms on the looper's clock, about 10 s of virtual time; the 20 ms
        // real sleep lets background threads post their results.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Returns from the function on the first started intent.
            shadowApp.nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun startWithoutConsentSwitchesHuaweiAnalyticsOff() {
        val analytics = HiAnalytics.getInstance(app)
        // Before consent the app switches collection off and restriction on.
        assertFalse(analytics.analyticsEnabled)
        assertTrue(analytics.restrictionEnabled)
        assertFalse(SpUtils.isPrivacyAgreed())
    }

    @Test
    fun agreeingStoresConsentSetsUpTheSdksAndOpensLogin() {
        // setup runs create, start and resume, so the splash's consent dialog is already showing.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyPolicyBottomSheetDialog
        assertTrue(dialog.isShowing)

        dialog.findViewById<TextView>(R.id.tvAgree)!!.performClick()

        assertTrue(SpUtils.isPrivacyAgreed())
        // A registration ID proves push was initialized after the click.
        assertTrue(JPushInterface.getRegistrationID(app).isNotEmpty())
        assertTrue(HiAnalytics.getInstance(app).analyticsEnabled)
        assertNotNull(OpenInstall.getConfiguration())
        // Login starts after queued work, so the helper drives the looper until it appears.
        assertEquals(LoginActivity::class.java.name, nextStartedActivity()?.component?.className)
        assertTrue(splash.isFinishing)
        assertTrue(UMConfigure.getInitStatus())
    }

    @Test
    fun refusingOrBackClosesTheSplash() {
        val refused = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Tapping the refuse button finishes the splash.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvUnAgree)!!.performClick()
        assertTrue(refused.isFinishing)

        val backed = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        // Back arrives as a key-up event on the dialog.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(backed.isFinishing)
        // Neither path stores consent.
        assertFalse(SpUtils.isPrivacyAgreed())
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvHello)!!
        val spans = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        assertEquals(2, spans.size)
        spans.forEach { it.onClick(text) }
        val shadowApp = shadowOf(app)
        // Each click starts one view intent; collecting both in a set makes their order
        // irrelevant.
        val opened = setOf(shadowApp.nextStartedActivity.dataString, shadowApp.nextStartedActivity.dataString)
        assertEquals(setOf("https://docs.example/app/appAgreement.html", "https://docs.example/app/appPrivacy.html"), opened)
    }

    @Test
    fun loggedInUserGoesToTheFlutterHost() {
        // With consent and this stored user state the splash skips login.
        SpUtils.agreeToPrivacy()
        SpUtils.putString("KEY_PHONE", "13800000000")
        SpUtils.putString("KEY_UNIONID", "union-1")
        SpUtils.putBoolean("KEY_WECHAT_BIND_PHONE", true)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        assertEquals(FlutterEntryActivity::class.java.name, nextStartedActivity()?.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun crashIsAppendedToTheDayFileAndHandedOn() {
        var handedOn: Throwable? = null
        // Installed before CrashHandler.init, so this is the earlier handler the crash must reach.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn = e }
        CrashHandler.init()
        val crash = IllegalStateException("boom")

        CrashHandler.uncaughtException(Thread.currentThread(), crash)

        // Crash files sit in cache/log with a crash_ prefix; one call yields exactly one file.
        val files = File(app.cacheDir, "log").listFiles { f -> f.name.startsWith("crash_") }!!
        assertEquals(1, files.size)
        assertTrue(files[0].readText().contains("java.lang.IllegalStateException"))
        // The same throwable object reaches the earlier handler.
        assertSame(crash, handedOn)
    }
}
