/*
 * Checks the Flutter host activity's channels by calling them as Dart would. This covers deep-link
 * routing, user and logout, toasts, device info, the dialer, URLs and settings, APK install and
 * audio devices. A few receivers and a message codec are tested too. Each test stores a logged-in
 * user and an open id. open() then builds FlutterEntryActivity and advances the main looper 100
 * ms, so startup messages reach dart.sent. Forwarded links are read back as the uri of each
 * sendIntent message. Toasts are read from the latest shadow toast's content view, and started
 * activities come off the application shadow's queue in launch order.
 */
package cn.pelmeno.flutter

import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import cn.pelmeno.app.MyApplication
import cn.pelmeno.app.R
import cn.pelmeno.feature.login.v.LoginActivity
import cn.pelmeno.feature.router.PageManager
import cn.pelmeno.feature.splash.SplashActivity
import cn.pelmeno.lib.boot.BootListener
import cn.pelmeno.lib.boot.BootManager
import cn.pelmeno.lib.boot.BootReceiver
import cn.pelmeno.lib.openinstall.OpenInstallHelper
import cn.pelmeno.lib.storage.SpUtils
import cn.pelmeno.lib.update.AppUpdateCleanupReceiver
import cn.pelmeno.lib.update.AppUpdateInstallReceiver
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.StandardMessageCodec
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FlutterHostTest {
    private val app get() = MyApplication.mApp
    private lateinit var controller: ActivityController<FlutterEntryActivity>
    private val host get() = controller.get()
    private val dart: DartExecutor get() = host.flutterEngine.dartExecutor

    @Before
    fun logIn() {
        storeLoggedInUser()
        // getOpenId must return this value.
        SpUtils.putString("KEY_OPENID", "open-7")
    }

    @After
    fun reset() {
        Thread.setDefaultUncaughtExceptionHandler(null)
        // A link kept for after login lives as long as the process.
        OpenInstallHelper.setPendingIntent(null)
    }

    private fun open(intent: Intent = Intent()) {
        // setClass replaces any component on the given intent, so an intent queued for another
        // launch still opens FlutterEntryActivity.
        controller = Robolectric.buildActivity(FlutterEntryActivity::class.java, intent.setClass(app, FlutterEntryActivity::class.java)).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /**
     * Collects the uri argument of every sendIntent message the host has sent so far, in order.
     */
    private fun sentIntents() = dart.sent.filter { it.method == "sendIntent" }.map { (it.arguments as Map<*, *>)["uri"] as String }

    /**
     * Null if no toast was shown or its view lacks the content text view.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_content)?.text?.toString()

    @Test
    fun hostRegistersItsChannelsAndSendsPathAndPushLinksToDart() {
        // The path and id extras must come back as a link for that path with the extras in its
        // params.
        open(Intent().putExtra("path", "course/detail").putExtra("id", "7"))
        // The channel name is the assertion message, so a failure names the channel that has no
        // handler.
        listOf("cn.pelmeno.app/user_channel", "cn.pelmeno.app/app_communicate", "com.pelmeno.app/speech_recognizer",
            "cn.pelmeno.app/device_info_channel", "cn.pelmeno.app/native_method_channel", "cn.pelmeno.lebo_cast/android_lebo")
            .forEach { assertTrue(it, dart.hasHandler(it)) }
        assertTrue(sentIntents().single().startsWith("exampleapp://links.example/course/detail?params="))

        val push = """{"n_extras":{"path":"live/room","params":{"roomId":"9"}}}"""
        // A push payload in JMessageExtra is turned into a link from n_extras' path and params.
        controller.newIntent(Intent().putExtra("JMessageExtra", push))
        assertTrue(sentIntents().last().startsWith("exampleapp://links.example/live/room?params="))
    }

    @Test
    fun loginSuccessLinkReachesDartOnceTheRouteChannelIsReady() {
        // LoginActivity opens main this way on CloseLoginEnterMainEvent.
        PageManager.openMain(clearTop = true)
        // Opens the host with the intent openMain just queued.
        open(shadowOf(app).nextStartedActivity)
        // Nothing may be sent before Dart reports its route channel is ready.
        assertEquals(emptyList<String>(), sentIntents())
        dart.native("routeChanelInited")
        // Hosts left open by earlier tests hear the event too and send their own links.
        assertEquals(listOf("""kkhuacaiapp://deeplink.example/isUserLogin?params={"isUserLogin":"true"}"""), sentIntents().filter { "isUserLogin" in it })
    }

    @Test
    fun loggedOutHostKeepsTheLinkAndOpensTheSplash() {
        // Without a union id the host treats the user as logged out.
        SpUtils.remove("KEY_UNIONID")
        open(Intent(Intent.ACTION_VIEW, Uri.parse("kkhuacaiapp://openapp/course")))
        assertEquals("kkhuacaiapp://openapp/course", OpenInstallHelper.getPendingIntent()?.dataString)
        // Drains every queued start, since the splash may not be the first one.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(SplashActivity::class.java.name in started)
        assertTrue(host.isFinishing)
    }

    @Test
    fun userChannelAnswersAndLogsOut() {
        open()
        val user = "cn.pelmeno.app/user_channel"
        assertEquals("open-7", dart.call(user, "getOpenId", null).result)
        assertEquals("union-7", dart.call(user, "getUnionId", null).result)
        assertEquals(false, dart.call(user, "isGuest", null).result)
        // An alias is set so the logout can be seen clearing it.
        JPushInterface.setAlias(app, 1000, "alias")

        assertEquals(true, dart.call(user, "logout", null).result)
        // Lets work that logout queued on the main looper run before its effects are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(JPushInterface.getAlias())
        assertTrue(host.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun toastsShowTheTextAndRejectBadArguments() {
        open()
        assertEquals("hi", dart.call("cn.pelmeno.app/app_communicate", "showToast", mapOf("message" to "hi")).result)
        assertEquals("hi", toast())
        // A bare string instead of a map with a message key is rejected.
        assertEquals("INVALID_ARGUMENTS", dart.call("cn.pelmeno.app/app_communicate", "showToast", "hi").errorCode)
        assertEquals("alert", dart.native("alertMsg", mapOf("alertMsg" to "alert")).result)
        assertEquals("alert", toast())
        // A number in place of the map gets the same error as the string case above.
        assertEquals("INVALID_ARGUMENTS", dart.native("alertMsg", 3).errorCode)
    }

    @Test
    fun deviceInfoAnswers() {
        open()
        val info = "cn.pelmeno.app/device_info_channel"
        assertEquals("1.0.0", dart.call(info, "getVersion", null).result)
        assertEquals("1", dart.call(info, "getPlatform", null).result)
        assertTrue(dart.call(info, "getDeviceId", null).result is String)
    }

    @Test
    fun dialerOpensWithTheNumber() {
        open()
        // With no arguments, the call dials a fixed number.
        dart.native("callPhone")
        assertEquals("tel:4000000000", shadowOf(app).nextStartedActivity.dataString)
        dart.native("callPhoneWithNumber", mapOf("number" to "10086"))
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:10086", dial.dataString)
        // A blank number is rejected and nothing is dialled.
        assertEquals("INVALID_ARGUMENTS", dart.native("callPhoneWithNumber", mapOf("number" to " ")).errorCode)
    }

    @Test
    fun urlsAppsAndSettingsOpen() {
        open()
        // The reply echoes the URL with a callUrl: prefix, and the URL is opened as the intent's
        // data.
        assertEquals("callUrl:https://h5.example/a", dart.native("callUrl", mapOf("url" to "https://h5.example/a")).result)
        assertEquals("https://h5.example/a", shadowOf(app).nextStartedActivity.dataString)
        assertEquals(true, dart.native("launchWechatSchemeOutsideTask", mapOf("url" to "weixin://dl/business")).result)
        assertEquals("com.tencent.mm", shadowOf(app).nextStartedActivity.`package`)
        // The call answers 0 and opens this app's details page in system settings.
        assertEquals(0, dart.native("openCameraPermission").result)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun updateInstallAnswersByFileAndPermission() {
        open()
        // The answer turns true only after setCanRequestPackageInstalls below.
        assertEquals(false, dart.native("canInstallApk").result)
        // The install answer depends on two checks, as the next lines show. A missing file gives
        // not_found. An existing file without install permission gives permission_required. Once
        // installs are allowed, the answer is installing.
        assertEquals("not_found", dart.native("installApk", mapOf("filePath" to "/nope.apk")).result)
        // The file lives in cacheDir/apk_update, whose removal the cleanup receiver check below
        // relies on.
        val apk = File(app.cacheDir, "apk_update/app.apk").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(16)) }
        assertEquals("permission_required", dart.native("installApk", mapOf("filePath" to apk.path)).result)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        assertEquals("installing", dart.native("installApk", mapOf("filePath" to apk.path)).result)
        assertEquals("INVALID_ARGUMENTS", dart.native("installApk", null).errorCode)

        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // A pending-user-action status makes the receiver start the intent carried in
        // EXTRA_INTENT.
        AppUpdateInstallReceiver().onReceive(app, Intent()
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirm))
        assertEquals(confirm.action, shadowOf(app).nextStartedActivity.action)
        // After the package is replaced, the whole apk_update directory must be gone.
        AppUpdateCleanupReceiver().onReceive(app, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        assertFalse(apk.parentFile!!.exists())
    }

    @Test
    fun audioDevicesAnswerFromTheAudioManager() {
        open()
        // No audio devices are added to the shadow audio manager, so both checks answer false.
        assertEquals(false, dart.native("isHeadphonesConnected").result)
        assertEquals(false, dart.native("isUsbMicConnected").result)
    }

    @Test
    fun bootNotifiesTheListeners() {
        var booted = 0
        BootManager.addListener(object : BootListener {
            override fun onBoot() { booted++ }
        })
        // Only ACTION_BOOT_COMPLETED reaches the listeners, so the screen-on broadcast leaves the
        // count at 1.
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        BootReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        assertEquals(1, booted)
    }

    @Test
    fun wakelockCodecWritesAndReadsItsMessages() {
        // The codec is loaded by class name, and its constructor is made accessible first.
        val codec = Class.forName("unnamed.WakelockPlusMessagesPigeonCodec").getDeclaredConstructor()
            .apply { isAccessible = true }.newInstance() as StandardMessageCodec
        val messages = listOf(unnamed.ToggleMessage(true), unnamed.IsEnabledMessage(false), mapOf("k" to 1L))
        // Two custom message objects and a plain map must survive an encode and decode round trip
        // unchanged.
        assertEquals(messages, codec.decodeMessage(codec.encodeMessage(messages)))
    }
}
