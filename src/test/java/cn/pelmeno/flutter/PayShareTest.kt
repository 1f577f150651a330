/*
 * Tests the host's payment, mini-program, customer-service and share methods, and how messages
 * from WeChat reopen the app. Setup stores a logged-in user, calls WeChatApp.install and
 * app.initThirdLib, and opens FlutterEntryActivity. A call that waits on another app stays
 * unanswered until something completes it. That is either WeChatApp.answer sending a response to
 * the named entry activity, or a return link arriving through newIntent. The tests then check the
 * integer code the channel answered with.
 */
package cn.pelmeno.flutter

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import cn.pelmeno.app.MyApplication
import cn.pelmeno.app.R
import cn.pelmeno.app.wxapi.WXEntryActivity
import cn.pelmeno.app.wxapi.WXPayEntryActivity
import cn.pelmeno.feature.splash.SplashActivity
import cn.pelmeno.testing.WeChatApp
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelpay.PayResp
import io.flutter.embedding.engine.dart.DartExecutor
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PayShareTest {
    private val app get() = MyApplication.mApp
    private lateinit var controller: ActivityController<FlutterEntryActivity>
    private val dart: DartExecutor get() = controller.get().flutterEngine.dartExecutor

    @Before
    fun open() {
        storeLoggedInUser()
        WeChatApp.install()
        app.initThirdLib()
        controller = Robolectric.buildActivity(FlutterEntryActivity::class.java).setup()
    }

    @After
    fun reset() = Thread.setDefaultUncaughtExceptionHandler(null)

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    fun wechatPayAnswersFromThePayResp() {
        // payType 4 carries the WeChat pay fields. The reply stays open until a PayResp arrives.
        val reply = dart.native("pay", mapOf("payType" to 4, "extra" to mapOf("prepayid" to "wx42", "partnerid" to "p", "noncestr" to "n", "timestamp" to "1", "sign" to "s", "package" to "Sign=WXPay")))
        assertFalse(reply.answered)
        WeChatApp.answer(WXPayEntryActivity::class.java, PayResp().apply { prepayId = "wx42"; errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        // A user cancel maps to -1.
        assertEquals(-1, reply.result)
        // An unknown payType is answered -3 at once.
        assertEquals(-3, dart.native("pay", mapOf("payType" to 9)).result)
    }

    @Test
    fun alipayMiniProgramPayAnswersFromTheReturnLink() {
        // payType 5 opens the given alipays link. Its answer waits for the app's return link.
        val reply = dart.native("pay", mapOf("payType" to 5, "extra" to mapOf("path" to "alipays://platformapi/startapp?appId=1")))
        assertEquals("alipays://platformapi/startapp?appId=1", shadowOf(app).nextStartedActivity.dataString)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("kkhuacaiapp://backfromalipay?code=success")))
        // code=success in the return link completes the pending pay with 0.
        assertEquals(0, reply.result)
        assertEquals(false, dart.native("isInstallAlipay").result)
        // WeChat reports installed and Alipay does not.
        assertEquals(true, dart.native("isInstallWX").result)
    }

    @Test
    fun wechatMiniProgramPayAnswersFromItsReturn() {
        // payType 6 waits for the mini-program's return, and an extMsg of "pay success" maps to 0.
        val reply = dart.native("pay", mapOf("payType" to 6, "extra" to mapOf("orderId" to "o-1", "userName" to "gh_pay", "path" to "pages/pay")))
        WeChatApp.answer(WXEntryActivity::class.java, WXLaunchMiniProgram.Resp().apply { extMsg = "pay success" })
        assertEquals(0, reply.result)
    }

    @Test
    fun alipayPayAnswersFromPayTaskResult() {
        val reply = dart.native("pay", mapOf("payType" to 2, "extra" to mapOf("path" to "app_id=1&biz_content=%7B%7D&sign=x")))
        // Up to 100 rounds of 100 ms looper time plus a 50 ms sleep, stopping once a reply
        // arrives.
        repeat(100) { if (!reply.answered) { idle(); Thread.sleep(50) } }
        // With no Alipay app and no network the SDK reports a failure, which the channel answers -2.
        assertEquals(-2, reply.result)
        // payType 3 with empty extra fails with -2 without waiting.
        assertEquals(-2, dart.native("pay", mapOf("payType" to 3, "extra" to emptyMap<String, Any>())).result)
    }

    @Test
    fun miniProgramsAndCustomerServiceLaunch() {
        // Without a path, the launch answers -1 at once.
        assertEquals(-1, dart.native("launchMiniProgram", mapOf("miniProgramId" to "gh_1")).result)
        val reply = dart.native("launchMiniProgram", mapOf("miniProgramId" to "gh_1", "path" to "pages/index"))
        // An extMsg of "cancel" maps to -1.
        WeChatApp.answer(WXEntryActivity::class.java, WXLaunchMiniProgram.Resp().apply { extMsg = "cancel" })
        assertEquals(-1, reply.result)
        assertEquals("微信客服", dart.native("callWX").result)
        // callWXXET answers 0 without waiting for a response.
        assertEquals(0, dart.native("callWXXET", mapOf("xetId" to "gh_x", "path" to "p")).result)
    }

    @Test
    fun sharesAnswerFromWechat() {
        // An empty URL is refused with -1 before anything is sent.
        assertEquals(-1, dart.native("shareWebpageToFriend", mapOf("url" to "")).result)
        val web = dart.native("shareWebpageToFriend", mapOf("url" to "https://h5.example/s", "title" to "t", "desc" to "d"))
        // The response's transaction must match the share kind: ERR_OK on a webpage share maps to
        // 1.
        WeChatApp.answer(WXEntryActivity::class.java, SendMessageToWX.Resp().apply { transaction = "webpage"; errCode = BaseResp.ErrCode.ERR_OK })
        assertEquals(1, web.result)

        // Writes an 8 by 8 PNG to the cache so the image share has a real file to send.
        val image = File(app.cacheDir, "share.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val pic = dart.native("shareImageToMoments", mapOf("imagePath" to image.path))
        // A user cancel on an image share maps to -2.
        WeChatApp.answer(WXEntryActivity::class.java, SendMessageToWX.Resp().apply { transaction = "img"; errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals(-2, pic.result)
        // Given only pagePath, the mini-program share is refused with -1.
        assertEquals(-1, dart.native("shareMiniProgramToFriend", mapOf("pagePath" to "p")).result)
    }

    @Test
    fun messagesFromWechatOpenTheApp() {
        // messageExt carries a JSON path, and the opened FlutterEntryActivity's data must contain
        // that path.
        val fromWx = ShowMessageFromWX.Req().apply { message = WXMediaMessage().apply { messageExt = """{"path":"course/detail","id":"7"}""" } }
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().onReq(fromWx)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(FlutterEntryActivity::class.java.name, opened.component?.className)
        assertTrue(opened.dataString!!.contains("course/detail"))

        // With no messageExt, the app opens at the splash screen.
        val bare = ShowMessageFromWX.Req().apply { message = WXMediaMessage() }
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().onReq(bare)
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
