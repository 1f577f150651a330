/*
 * Drives the splash screen under Robolectric and checks what it reports to the backend and saves
 * at startup. Before each test, a local backend starts from stubs/backend, the app-open flag is
 * cleared and privacy consent is stored. idleUntil then pumps the main looper until the backend or
 * the application shows the expected effect. One test covers the app-open track record and the
 * attribution record, which must both carry the stored union id. Another covers the logged-out
 * start, which saves mini-program login settings behind a LoadingDialog and then opens
 * LoginActivity. A third sends a non-200 version reply through a MockWebServer and expects nothing
 * to be stored.
 */
package cn.pelmeno.feature.splash

import android.os.Looper
import backend.BackendServer
import cn.pelmeno.app.MyApplication
import cn.pelmeno.feature.login.v.LoginActivity
import cn.pelmeno.lib.storage.SpUtils
import cn.pelmeno.lib.view.LoadingDialog
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.nio.file.Path
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashReportsTest {
    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = BackendServer.start(Path.of("stubs/backend"))
        // Cleared so a value left from an earlier test cannot suppress the app-open report this
        // test waits for.
        MyApplication.hasReportedAppOpen = false
        SpUtils.agreeToPrivacy()
    }

    @After
    fun stop() {
        backend.stop()
        // Removes any default handler set while the test ran, so it does not carry into later
        // tests in the same JVM.
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    /**
     * Each of up to 200 rounds advances the main looper 50 ms and then sleeps 20 ms of real time
     * for background work. That allows about 10 s of looper time. The loop returns quietly if done
     * never turns true, and the assertions that follow then fail.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun appOpenIsReportedThenAttributedWithTheStoredUnionId() {
        // Both the track record and the attribution record must echo this id.
        SpUtils.putString("KEY_UNIONID", "union-42")

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Waiting on the attribution also covers the track record, and single() then requires
        // exactly one of each.
        idleUntil { backend.attributions.isNotEmpty() }

        val track = backend.trackRecords.single()
        assertEquals("user_marketing_scene_trigger", track["action"])
        assertEquals("1", track["trigger_scene"])
        assertEquals("union-42", track["unionId"])
        val attribution = backend.attributions.single()
        assertEquals(1, attribution["actionType"].asInt)
        assertEquals("union-42", attribution["unionId"].asString)
        assertEquals("android", attribution["platform"].asString)
    }

    @Test
    fun loggedOutStartStoresTheMiniProgramLoginSettingsBehindTheLoadingDialog() {
        MyApplication.isLaunched = true
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // getLatestDialog holds the last dialog shown.
        assertTrue(ShadowDialog.getLatestDialog() is LoadingDialog)

        // The login screen opening is the signal that the version reply has been handled.
        idleUntil { shadowOf(MyApplication.mApp).peekNextStartedActivity() != null }

        // These values must already be saved, and the dialog dismissed, by the time the next
        // activity has started.
        assertEquals(1, SpUtils.getInt("KEY_USE_MINI_PROGRAM_LOGIN"))
        assertEquals("gh_version_record", SpUtils.getString("KEY_APP_MINI_PROGRAM_ID"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(LoginActivity::class.java.name, shadowOf(MyApplication.mApp).nextStartedActivity.component?.className)
    }

    @Test
    fun aNon200VersionReplyStoresNothing() {
        // A separate server is used so the reply can carry status 500, which the shared stub does
        // not send.
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""{"status":500,"message":"busy","data":{"update":{"useMiniProgramLogin":1}}}"""))
        server.start()
        // The repository is expected to read this property to find its base URL.
        System.setProperty("pelmeno.api.baseUrl", server.url("/").toString())
        try {
            runBlocking { AppVersionRepository().checkAndGetLatestVersion() }
            // Confirming the request arrived shows that the 0 below comes from handling the reply,
            // not from a call that was never made.
            assertEquals("/sae-gateway/kkhc-bizcenter-app/appVersion/checkAndGetLatestVersion", server.takeRequest().path)
            // The reply's data carries 1, so reading 0 shows that the 500 status kept it from
            // being written.
            assertEquals(0, SpUtils.getInt("KEY_USE_MINI_PROGRAM_LOGIN"))
        } finally {
            server.shutdown()
        }
    }
}
