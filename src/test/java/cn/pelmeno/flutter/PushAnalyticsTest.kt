/*
 * Drives the app's push receiver, its Flutter host and its analytics helpers end to end against
 * the loopback backend. logIn starts that backend, stores a logged-in user and sets up the
 * third-party SDKs before each test, and stop shuts the server down afterwards. Tests that need
 * Dart first open FlutterEntryActivity through openHost. They then read the calls the app has
 * posted from dart.sent and invoke the app's methods with dart.native, checking result, errorCode
 * or answered. Asynchronous work is awaited with idleUntil, which moves the main looper's clock
 * forward between checks.
 */
package cn.pelmeno.flutter

import android.content.Intent
import android.net.Uri
import android.os.Looper
import backend.BackendServer
import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import cn.pelmeno.app.MyApplication
import cn.pelmeno.feature.login.v.LoginActivity
import cn.pelmeno.feature.splash.SplashActivity
import cn.pelmeno.lib.base.AppLifecycleManager
import cn.pelmeno.lib.huawei.HuaweiAnalyticsHelper
import cn.pelmeno.lib.jigung.PushMessageReceiver
import cn.pelmeno.lib.openinstall.OpenInstallHelper
import cn.pelmeno.lib.storage.SpUtils
import cn.pelmeno.lib.utils.HashUtils
import com.fm.openinstall.OpenInstall
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.huawei.hms.analytics.HiAnalytics
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.nio.file.Path
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PushAnalyticsTest {
    /**
     * A getter rather than a stored value, so every read gets the Application that Robolectric
     * created for the running test.
     */
    private val app get() = MyApplication.mApp
    private lateinit var backend: BackendServer
    private lateinit var controller: ActivityController<FlutterEntryActivity>
    /**
     * Goes through controller, so it works only after openHost has run, and it always names the
     * engine of the latest host; reading it earlier fails because controller is lateinit.
     */
    private val dart: DartExecutor get() = controller.get().flutterEngine.dartExecutor
    private val analytics get() = HiAnalytics.getInstance(app)

    @Before
    fun logIn() {
        // start() takes a free loopback port and sets the system properties that point the app at
        // this server; stop() releases the port after each test.
        backend = BackendServer.start(Path.of("stubs/backend"))
        storeLoggedInUser()
        app.initThirdLib()
        // OpenInstallHelper is process-wide; earlier tests may have left a pending link in it.
        OpenInstallHelper.reset()
    }

    @After
    fun stop() {
        backend.stop()
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    private fun openHost(intent: Intent = Intent()) {
        controller = Robolectric.buildActivity(FlutterEntryActivity::class.java, intent.setClass(app, FlutterEntryActivity::class.java)).setup()
    }

    private fun idleUntil(done: () -> Boolean) {
        // Up to 100 rounds of 50 ms looper time plus 20 ms of real sleep: at most 5 s on the
        // looper's clock and about 2 s of waiting. Running out of time is not an error here, so
        // the next assertion reports the failure, and idleUntil { false } is simply the full wait.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun pushReceiverSetsTheAliasResumesPushAndOpensTappedNotifications() {
        val receiver = PushMessageReceiver()
        receiver.onConnected(app, true)
        idleUntil { JPushInterface.getAlias() != null }
        // The alias is set asynchronously after the connection, and it is the MD5 of the logged-in
        // unionId rather than the raw value.
        assertEquals(HashUtils.md5("union-7"), JPushInterface.getAlias())

        JPushInterface.stopPush(app)
        receiver.onCommandResult(app, CmdMessage(2003, 1, "stopped"))
        // The command result that follows stopPush makes the receiver resume push, so push ends up
        // running.
        assertFalse(JPushInterface.isPushStopped(app))

        receiver.onNotifyMessageOpened(app, NotificationMessage("m1", "上课了", """{"path":"live/room"}"""))
        val opened = shadowOf(app).nextStartedActivity
        // A tapped notification starts SplashActivity and carries the whole message under
        // JMessageExtra, so its path goes through the app's normal start.
        assertEquals(SplashActivity::class.java.name, opened.component?.className)
        assertTrue(opened.getStringExtra("JMessageExtra")!!.contains("live/room"))
    }

    @Test
    fun classReminderReachesDartOnThePushChannel() {
        openHost()
        assertTrue(dart.listen("cn.pelmeno.app/push_event", null))
        PushMessageReceiver().onMessage(app, CustomMessage("m2",
            """{"action":"class_remind","data":[{"id":"r1","liveId":"l1","title":"数学","subtitle":"第一课","showTime":"09:50","contentTime":"10:00"}]}""", null))
        idleUntil { dart.sent.any { it.method == "event" } }
        // single also proves that the first reminder was sent only once; each element of data
        // becomes one event map with fields such as id and title.
        val event = dart.sent.single { it.method == "event" }.arguments as Map<*, *>
        assertEquals("r1", event["id"])
        assertEquals("数学", event["title"])

        // Dart listening again after a cancel gets the later reminders.
        dart.cancel("cn.pelmeno.app/push_event", null)
        assertTrue(dart.listen("cn.pelmeno.app/push_event", null))
        PushMessageReceiver().onMessage(app, CustomMessage("m4",
            """{"action":"class_remind","data":[{"id":"r4","liveId":"l4","title":"英语"}]}""", null))
        idleUntil { dart.sent.count { it.method == "event" } == 2 }
        assertEquals("r4", (dart.sent.last { it.method == "event" }.arguments as Map<*, *>)["id"])

        // Once the host has closed, a reminder is dropped, not sent to the destroyed engine.
        val closed = dart
        // closed keeps the engine that was read before teardown, so the final count is taken on
        // that engine and not through controller after destroy.
        controller.pause().stop().destroy()
        PushMessageReceiver().onMessage(app, CustomMessage("m3",
            """{"action":"class_remind","data":[{"id":"r2","liveId":"l2","title":"语文"}]}""", null))
        idleUntil { false }
        assertEquals(2, closed.sent.count { it.method == "event" })
    }

    @Test
    fun wakeUpLinkReachesDartAndTheAttributionCallsAnswer() {
        openHost()
        // newIntent delivers the wake-up link to the running host, and the uri inside the encoded
        // bindData is what Dart receives in sendIntent.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("buj8jf://wakeup?channelCode=ch1&bindData=" +
            Uri.encode("""{"uri":"kkhuacaiapp://openapp/live"}"""))))
        assertTrue(dart.sent.any { it.method == "sendIntent" && (it.arguments as Map<*, *>)["uri"] == "kkhuacaiapp://openapp/live" })
        assertEquals("ch1", (dart.native("getWakeUpData").result as Map<*, *>)["channel"])
        assertEquals("ch1", dart.native("getOpenInstallChannelCode").result)
        assertNull(dart.native("getOpenInstallData").result)
        assertEquals(0, dart.native("cleanWakeUpData").result)
        assertNull((dart.native("getWakeUpData").result as Map<*, *>)["bindData"])

        // Without actionType the device refuses the call with INVALID_ARGUMENTS; the single
        // attribution record checked below shows that this call never reached the backend.
        assertEquals("INVALID_ARGUMENTS", dart.native("reportClientAttribution", mapOf("unionId" to "u")).errorCode)
        val report = dart.native("reportClientAttribution", mapOf("actionType" to 3))
        idleUntil { report.answered }
        assertEquals(true, report.result)
        assertEquals("ch1", backend.attributions.single()["channelId"].asString)
        assertEquals(true, dart.native("routeChanelInited").result)
    }

    @Test
    fun analyticsEventsGoToTheSdksWithBlankKeysAndNullsDropped() {
        openHost()
        assertTrue(dart.native("UMEventNormal", mapOf("eventId" to "course_open", "attributes" to mapOf("id" to "7"))).answered)
        assertEquals("course_open", analytics.events.last().first)
        assertTrue(dart.native("UMEventTime", mapOf("eventId" to "course_time", "attributes" to mapOf("id" to "7"), "millisecond" to 1L)).answered)
        assertEquals("course_time", analytics.events.last().first)
        // A blank key and a null value are dropped before the event reaches the SDK, which leaves
        // only a in the Bundle.
        assertEquals(true, dart.native("trackAnalyticsEvent", mapOf("eventId" to "tap", "attributes" to mapOf("a" to 1, " " to 2, "n" to null))).result)
        val bundle = analytics.events.last().second
        assertEquals(setOf("a"), bundle.keySet())
        assertEquals(JPushInterface.getRegistrationID(app), dart.native("getJPushRegistrationID").result)

        SpUtils.remove("KEY_AGREE_AGREEMENT")
        val before = analytics.events.size
        HuaweiAnalyticsHelper.onEvent("late", mapOf("k" to "v"))
        assertEquals(before, analytics.events.size)
    }

    @Test
    fun usageTimeIsReportedWhenTheAppGoesToTheBackground() {
        // Each test has a new Application, while AppLifecycleManager registers once per process and
        // still holds the earlier tests' activities.
        app.registerActivityLifecycleCallbacks(AppLifecycleManager)
        (AppLifecycleManager::class.java.getDeclaredField("startedActivities").apply { isAccessible = true }
            .get(AppLifecycleManager) as MutableSet<*>).clear()
        MyApplication.isLaunched = true
        SpUtils.remove("KEY_UNIONID")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup()
        // Five seconds of looper clock pass while LoginActivity is in the foreground, and the
        // duration reported at stop must be at least 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        SpUtils.putString("KEY_UNIONID", "union-7")
        activity.pause().stop()
        val usage = analytics.events.last { it.first == "app_usage_duration" }.second
        assertTrue(usage.getString("accumulation")!!.toLong() >= 5)
    }

    @Test
    fun consentSetsUpTheSdksWithTheAppsValues() {
        assertTrue(JCollectionAuth.getAuth())
        assertTrue(DeviceIdentifier.isRegistered())
        assertTrue(analytics.analyticsEnabled)
        assertEquals("", OpenInstall.getConfiguration().oaid)
    }
}
