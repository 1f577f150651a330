/*
 * Exercises the Flutter host's device channels by acting as Dart through the engine's
 * DartExecutor: location, speech recognition and the cast platform view. Each test opens
 * FlutterEntryActivity with a stored logged-in user and calls native methods. It then reads
 * dart.sent, which the tests treat as the messages the host pushed back to Dart, filtered by
 * method name. Robolectric shadows provide the location fixes, microphone samples and permission
 * grants. idleUntil pumps the main looper until the expected message or reply shows up.
 */
package cn.pelmeno.flutter

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.media.AudioRecord
import android.os.Looper
import cn.pelmeno.app.MyApplication
import cn.pelmeno.app.widget.lebo.KKLeboCastView
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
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
import org.robolectric.shadows.ShadowAudioRecord
import java.nio.ByteBuffer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeviceChannelsTest {
    private val app get() = MyApplication.mApp
    private lateinit var controller: ActivityController<FlutterEntryActivity>
    /**
     * A getter, so it always follows the activity held by the current controller.
     */
    private val dart: DartExecutor get() = controller.get().flutterEngine.dartExecutor
    /**
     * Event channel name, used by the speech test to subscribe to recognition events.
     */
    private val speech = "com.pelmeno.app/speech_recognizer"

    @Before
    fun open() {
        storeLoggedInUser()
        controller = Robolectric.buildActivity(FlutterEntryActivity::class.java).setup()
    }

    @After
    fun reset() = Thread.setDefaultUncaughtExceptionHandler(null)

    /**
     * Up to 150 rounds of 50 ms looper time plus a 20 ms real sleep, which is about 7.5 s of
     * looper time. The loop ends silently if done never holds.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * Matches on method name across every channel.
     */
    private fun sent(method: String) = dart.sent.filter { it.method == method }

    @Test
    fun locationReachesDartOrNullWhenDenied() {
        // Without location permission, the call answers null at once. The denial then reaches Dart
        // as a flutterLocation message with null arguments.
        assertNull(dart.native("nativeLocation").result)
        idleUntil { sent("flutterLocation").isNotEmpty() }
        assertNull(sent("flutterLocation").single().arguments)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        // Both providers are enabled and given the same fix, so either one the host reads yields
        // 39.9 and 116.4.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 39.9; longitude = 116.4; time = System.currentTimeMillis() }
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        dart.native("nativeLocation")
        // A count of 2 means one message from the denied request and one from this request.
        idleUntil { sent("flutterLocation").size == 2 }
        val located = sent("flutterLocation").last().arguments as Map<*, *>
        // Coordinates are expected as strings, not doubles.
        assertEquals("39.9", located["latitude"])
        assertEquals("116.4", located["longitude"])

        // A second request replaces the first one's updates, and closing the host stops them.
        dart.native("nativeLocation")
        idleUntil { sent("flutterLocation").size == 3 }
        // Only one listener is left after the second request.
        assertEquals(1, shadowOf(lm).locationUpdateListeners.size)
        controller.pause().stop().destroy()
        assertTrue(shadowOf(lm).locationUpdateListeners.isEmpty())
    }

    @Test
    fun speechStreamsResultsAfterInitAndRefusesBefore() {
        // True means the event channel accepted a listener, so later "error" and "event" messages
        // have somewhere to go.
        assertTrue(dart.listen(speech, null))
        // Starting before initAsrEngine answers false and sends an error whose text begins with
        // NOT_INITIALIZED.
        assertEquals(false, dart.native("startSpeechRecognizer").result)
        idleUntil { sent("error").isNotEmpty() }
        assertTrue((sent("error").single().arguments as String).startsWith("NOT_INITIALIZED"))

        val init = dart.native("initAsrEngine")
        // Initialisation answers asynchronously, so the test polls until a reply arrives.
        idleUntil { init.answered }
        assertEquals(true, init.result)

        // A microphone that hears one second of speech, then quiet.
        var samples = 0
        ShadowAudioRecord.setSourceProvider { object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                // samples counts across every read, so the change to silence happens once, after
                // 16000 samples in total. For example, reads of 1600 samples give ten loud reads
                // and then only zeros. The 10 ms sleep paces reads like a live microphone.
                for (i in 0 until size) data[offset + i] = if (samples++ < 16000) 4000 else 0
                Thread.sleep(10)
                return size
            }
        } }
        // Granted only now, so the earlier refusal could only come from the missing
        // initialisation.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        assertEquals(true, dart.native("startSpeechRecognizer").result)
        // Waits for the first final result, which should come after the audio turns quiet.
        idleUntil { sent("event").any { (it.arguments as Map<*, *>)["isFinal"] == true } }
        val results = sent("event").map { it.arguments as Map<*, *> }.filter { it["type"] == "result" }
        // At least one partial result must come before the final one.
        assertTrue(results.any { it["isFinal"] == false })
        assertTrue(results.first { it["isFinal"] == true }["text"].toString().startsWith("utterance 1"))
        assertEquals(true, dart.native("stopSpeechRecognizer").result)
    }

    @Test
    fun castViewReportsTheSdksEventsAndReleases() {
        val engine = controller.get().flutterEngine
        // The cast view is created with view id 1 and appId and appSecret creation parameters.
        val view = engine.platformViewsController.createView(controller.get(), "KKLeboCast", 1, mapOf("appId" to "1", "appSecret" to "s"))
        assertTrue(view is KKLeboCastView)
        // Runs work queued on the main looper during creation before the binding is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(LelinkSourceSDK.getInstance().isBound)

        val tv = LelinkServiceInfo("客厅电视")
        // These three SDK calls must produce exactly the four callbacks below, in this order.
        LelinkSourceSDK.getInstance().castTo(tv)
        LelinkSourceSDK.getInstance().endCast(tv, true)
        LelinkSourceSDK.getInstance().dismissBrowserUI()
        shadowOf(Looper.getMainLooper()).idle()
        val lebo = dart.sent.filter { it.channel == "cn.pelmeno.lebo_cast/android_lebo" }.map { it.method }
        assertEquals(listOf("onCastLoading", "onCastStarted", "onCastCompletion", "onDismiss"), lebo)

        // unBindSdk must leave the SDK unbound, and lebodispose must still receive a reply.
        dart.call("cn.pelmeno.lebo_cast/android_lebo", "unBindSdk", null)
        assertFalse(LelinkSourceSDK.getInstance().isBound)
        assertTrue(dart.call("cn.pelmeno.lebo_cast/android_lebo", "lebodispose", null).answered)
    }
}
