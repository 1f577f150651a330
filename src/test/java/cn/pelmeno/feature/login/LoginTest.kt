/*
 * Robolectric tests of the login flows against a local BackendServer started from stubs/backend.
 * They cover WeChat login with and without a bound phone, cancelled auth, mini-program login,
 * guest entry, phone login with its checks, WeChat binding and its refusal, abroad binding without
 * a code, the country picker, the web pages and the abroad lookup. Each test starts the backend,
 * stores consent, initializes the third-party libraries and opens LoginActivity; WeChat's answers
 * are injected through WeChatApp. Requests finish on other threads, so steps wait with idle until
 * a condition holds.
 */
package cn.pelmeno.feature.login

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import backend.BackendServer
import cn.pelmeno.app.MyApplication
import cn.pelmeno.app.R
import cn.pelmeno.app.wxapi.WXEntryActivity
import cn.pelmeno.feature.login.v.LoginActivity
import cn.pelmeno.feature.login.vm.LoginViewModel
import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.flutter.FlutterEntryActivity
import cn.pelmeno.lib.storage.SpUtils
import cn.pelmeno.lib.view.PhoneNumView
import cn.pelmeno.testing.WeChatApp
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder
import java.nio.file.Path
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Started fresh for each test and stopped in close, so SMS codes it records never carry over
     * between tests.
     */
    private lateinit var backend: BackendServer
    private lateinit var activity: LoginActivity
    /**
     * Getters, so after openLogin replaces activity they follow the new screen.
     */
    private val nav: NavController
        get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
    /**
     * The navigation host's primary fragment is the page currently shown.
     */
    private val page: Fragment
        get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    @Before
    fun open() {
        backend = BackendServer.start(Path.of("stubs/backend"))
        // Consent is stored before the libraries start and before LoginActivity opens.
        SpUtils.agreeToPrivacy()
        MyApplication.mApp.initThirdLib()
        openLogin()
    }

    private fun openLogin(): LoginActivity {
        // setup runs create, start and resume; idle then lets the first page and its IP lookup
        // settle.
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idle()
        return activity
    }

    @After
    fun close() {
        backend.stop()
        // Start-up installs a crash handler; resetting it keeps the next test from chaining onto
        // this one's.
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    private fun idle(done: () -> Boolean = { false }) {
        // At most 60 rounds of 50 ms of looper time, with a 20 ms real sleep for background
        // threads; done ends the wait early, and the default waits the full 3 s of looper time.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * Looks only inside the page now on screen.
     */
    private fun <T : View> find(id: Int): T = page.requireView().findViewById(id)

    private fun lastToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_content)?.text?.toString()

    /** WeChat answering the app's auth request: its SendAuth response reaches WXEntryActivity. */
    private fun wechatAnswers(code: String?, errCode: Int = BaseResp.ErrCode.ERR_OK) {
        WeChatApp.answer(WXEntryActivity::class.java, SendAuth.Resp().apply { this.code = code; this.errCode = errCode })
    }

    /** The agreement checked, then the WeChat button. */
    private fun tapWechatLogin() {
        // Checking the box first gets past the agreement check.
        find<CheckBox>(R.id.cb_agreement).isChecked = true
        find<View>(R.id.main_login_weixin_parent).performClick()
    }

    /** A WeChat login whose user has no phone yet: it ends on the bind-phone page. */
    private fun wechatLoginToBindPhone(code: String) {
        tapWechatLogin()
        wechatAnswers(code)
        idle { nav.currentDestination?.id == R.id.bindPhoneFragment }
    }

    private fun typePhoneAndCode(phone: String, fetchCode: Boolean = true) {
        find<EditText>(R.id.etPhone).setText(phone)
        if (fetchCode) {
            find<TextView>(R.id.tvGetCode).performClick()
            // Waits until the backend holds a code for this +86 number, then until the button
            // shows a countdown ending in "s", and only then types the backend's code.
            idle { backend.smsCodeFor("+86", phone) != null }
            idle { find<TextView>(R.id.tvGetCode).text.endsWith("s") }
            find<EditText>(R.id.etVerficationCode).setText(backend.smsCodeFor("+86", phone))
        }
    }

    @Test
    fun wechatLoginOfAnUnboundUserOpensBindPhone() {
        // With the box unchecked no request starts; only the toast shows.
        find<View>(R.id.main_login_weixin_parent).performClick()
        assertEquals("请先阅读并同意相关协议", lastToast())

        wechatLoginToBindPhone("alice.1")

        assertEquals(R.id.bindPhoneFragment, nav.currentDestination?.id)
        // The login stored the unionId the backend assigned.
        assertTrue(UserManager.getUnionIdOrEmpty().startsWith("union-"))
    }

    @Test
    fun wechatLoginOfABoundUserEntersMain() {
        wechatLoginToBindPhone("bob.1")
        // Domestic: the code is fetched and verified before the binding.
        typePhoneAndCode("13900000001")
        find<View>(R.id.common_bottom_btn).performClick()
        idle { activity.isFinishing }
        // Binding finished the activity and started the Flutter host.
        assertEquals(FlutterEntryActivity::class.java.name, shadowOf(MyApplication.mApp).nextStartedActivity.component?.className)

        // A fresh login screen; the same WeChat user now has a phone, so this login finishes
        // without the bind page.
        val again = openLogin()
        tapWechatLogin()
        wechatAnswers("bob.2")
        idle { again.isFinishing }

        assertTrue(again.isFinishing)
        // The bound phone is stored locally.
        assertEquals("13900000001", SpUtils.getString("KEY_PHONE"))
        assertTrue(UserManager.isLoggedIn())
    }

    @Test
    fun cancelledWechatAuthLeavesTheLoginPage() {
        tapWechatLogin()
        // A cancelled auth carries no code.
        wechatAnswers(null, BaseResp.ErrCode.ERR_USER_CANCEL)
        idle()
        assertEquals("用户取消登录", lastToast())
        // The toast shows and navigation stays on the first page.
        assertEquals(R.id.mainLoginFragment, nav.currentDestination?.id)
    }

    @Test
    fun wechatLoginThroughTheMiniProgramEntersMain() {
        // What the version check stores when the version record asks for the mini-program login.
        SpUtils.putInt("KEY_USE_MINI_PROGRAM_LOGIN", 1)
        SpUtils.putString("KEY_APP_MINI_PROGRAM_ID", "gh_login")
        tapWechatLogin()

        // The mini program returns its login payload: XOR with the shared secret, Base64, URL-encoded.
        val key = "YOUR_XOR_SECRET".toByteArray()
        val plain = """{"unionId":"union-mp","phoneNumber":"13500000005"}""".toByteArray()
        // Byte i of the JSON is XORed with key byte i mod the key length, so the key repeats over
        // longer input; the result is then Base64-encoded.
        val payload = java.util.Base64.getEncoder().encodeToString(ByteArray(plain.size) { (plain[it].toInt() xor key[it % key.size].toInt()).toByte() })
        // URL encoding protects the Base64 characters +, / and = inside extMsg, where the payload
        // follows the loginLoad= prefix.
        WeChatApp.answer(WXEntryActivity::class.java, WXLaunchMiniProgram.Resp().apply { extMsg = "loginLoad=" + URLEncoder.encode(payload, "UTF-8") })
        idle { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertTrue(UserManager.isLoggedIn())
        // The unionId comes from the decoded payload.
        assertEquals("union-mp", UserManager.getUnionIdOrEmpty())
    }

    @Test
    fun guestEntersMainLoggedOut() {
        find<View>(R.id.main_login_guest).performClick()
        // The guest tap starts the Flutter host at once, without waiting on the looper.
        val main = shadowOf(MyApplication.mApp).nextStartedActivity
        assertEquals(FlutterEntryActivity::class.java.name, main.component?.className)
        assertTrue(activity.isFinishing)
        // The guest unionId leaves the user logged out.
        assertFalse(UserManager.isLoggedIn())

        // Built from the started intent, the host answers isGuest true on the user channel.
        val host = Robolectric.buildActivity(FlutterEntryActivity::class.java, main).setup().get()
        assertEquals(true, host.flutterEngine.dartExecutor.call("cn.pelmeno.app/user_channel", "isGuest", null).result)
    }

    @Test
    fun chosenCountryCodeGoesWithTheSmsRequest() {
        find<View>(R.id.main_login_phone).performClick()
        idle()
        // Opens the country dialog on the phone page.
        find<View>(R.id.click_consumer_rly).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val search = dialog.findViewById<EditText>(R.id.search_edt)
        val list = dialog.findViewById<ListView>(R.id.country_dialog_lv)
        // No name, ISO code or phone code matches, so the no-result text shows.
        search.setText("nowhere")
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.no_result_tv).visibility)
        // The plus is stripped and 44 matches exactly one phone code.
        search.setText("+44")
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.no_result_tv).visibility)
        assertEquals(1, list.adapter.count)
        // Clicking the row selects it and closes the dialog.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)

        assertFalse(dialog.isShowing)
        assertEquals("+44", find<TextView>(R.id.selected_country_tv).text.toString())
        find<EditText>(R.id.etPhone).setText("7700900123")
        find<TextView>(R.id.tvGetCode).performClick()
        // The backend records the code under the chosen "+44".
        idle { backend.smsCodeFor("+44", "7700900123") != null }
        assertNotNull(backend.smsCodeFor("+44", "7700900123"))
    }

    @Test
    fun phoneLoginChecksItsInputsThenBindsWechatThenEntersMain() {
        find<View>(R.id.main_login_phone).performClick()
        idle()
        assertEquals(R.id.phoneLoginFragment, nav.currentDestination?.id)

        // Forcing the button on reaches the input checks; an empty phone is refused first.
        find<TextView>(R.id.phone_login_btn).apply { isEnabled = true; performClick() }
        assertEquals("手机号不能为空", lastToast())
        find<EditText>(R.id.etPhone).setText("13700000002")
        // With a phone but no code, the code check fails next.
        find<TextView>(R.id.phone_login_btn).apply { isEnabled = true; performClick() }
        assertEquals("验证码不能为空", lastToast())

        // The fixed test account is no pass on a build that is not debuggable: the server checks it.
        find<CheckBox>(R.id.cb_agreement).isChecked = true
        find<EditText>(R.id.etPhone).setText("10000000000")
        find<EditText>(R.id.etVerficationCode).setText("123456")
        find<TextView>(R.id.phone_login_btn).performClick()
        // The failure toast comes from the server's reply, so the test waits for it.
        idle { lastToast() == "验证码校验失败" }
        assertEquals("验证码校验失败", lastToast())
        assertEquals(R.id.phoneLoginFragment, nav.currentDestination?.id)
        // Unchecked again so the agreement check can be seen below.
        find<CheckBox>(R.id.cb_agreement).isChecked = false

        typePhoneAndCode("13700000002")
        // The code request reported success.
        assertEquals("验证码发送成功", lastToast())
        find<TextView>(R.id.phone_login_btn).performClick()
        // Filled inputs still stop at the agreement check.
        assertEquals("请先阅读并同意相关协议", lastToast())

        find<CheckBox>(R.id.cb_agreement).isChecked = true
        find<TextView>(R.id.phone_login_btn).performClick()
        // A phone user without WeChat is sent on to bind one.
        idle { nav.currentDestination?.id == R.id.bindWechatFragment }
        assertEquals(R.id.bindWechatFragment, nav.currentDestination?.id)

        // WeChat installed; its answer binds this phone to the WeChat user.
        WeChatApp.install()
        find<View>(R.id.common_bottom_btn).performClick()
        // A cancelled auth must leave no dialog on screen, the loading one included.
        wechatAnswers(null, BaseResp.ErrCode.ERR_USER_CANCEL)
        idle()
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        find<View>(R.id.common_bottom_btn).performClick()
        wechatAnswers("carol.1")
        idle { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // The phone bound to WeChat is stored.
        assertEquals("13700000002", SpUtils.getString("KEY_PHONE"))
    }

    @Test
    fun bindingAPhoneThatIsAlreadyBoundIsRefused() {
        wechatLoginToBindPhone("dave.1")
        typePhoneAndCode("13600000003")
        find<View>(R.id.common_bottom_btn).performClick()
        idle { activity.isFinishing }

        // A phone login of the bound number enters main.
        openLogin()
        find<View>(R.id.main_login_phone).performClick()
        idle()
        typePhoneAndCode("13600000003")
        find<CheckBox>(R.id.cb_agreement).isChecked = true
        find<TextView>(R.id.phone_login_btn).performClick()
        idle { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // Drains every queued started intent, since earlier steps also started activities; the
        // Flutter host must be among them.
        val started = generateSequence { shadowOf(MyApplication.mApp).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(FlutterEntryActivity::class.java.name in started)

        // Another phone login for the same number, now binding another WeChat user: status 1000.
        val again = openLogin()
        // Goes straight to the bind page with the phone as argument, skipping the code steps.
        nav.navigate(R.id.action_mainLoginFragment_to_phoneLoginFragment)
        idle()
        nav.navigate(R.id.action_phoneLoginFragment_to_bindWechatFragment, android.os.Bundle().apply { putString("EXTRA_PHONE_NUM", "13600000003") })
        idle()
        WeChatApp.install()
        find<View>(R.id.common_bottom_btn).performClick()
        wechatAnswers("erin.1")
        // Waits for the refusal toast, which mentions binding.
        idle { lastToast()?.contains("绑定") == true }

        // The refusal keeps the login screen open.
        assertFalse(again.isFinishing)
        assertTrue(lastToast()!!.contains("绑定"))
    }

    @Test
    fun abroadUserBindsAPhoneWithoutACode() {
        wechatLoginToBindPhone("frank.1")
        // Set after the bind page opened; popping and navigating again rebuilds the page so it
        // reads the new flag.
        UserManager.setAbroad(true)
        nav.popBackStack()
        nav.navigate(R.id.action_mainLoginFragment_to_bindPhoneFragment)
        idle()
        // Abroad, the code field is hidden but keeps its space in the layout.
        assertEquals(View.INVISIBLE, find<View>(R.id.verificationCodeView).visibility)

        // The number goes in with its own country code, and no code is fetched.
        typePhoneAndCode("+1 5550100", fetchCode = false)
        find<View>(R.id.common_bottom_btn).performClick()
        idle { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun helpAndAgreementsOpenTheWebPage() {
        val agreement = find<TextView>(R.id.tv_agreement)
        (agreement.text as Spanned).getSpans(0, agreement.text.length, ClickableSpan::class.java).first().onClick(agreement)
        idle()
        assertEquals(R.id.webviewFragment, nav.currentDestination?.id)
        assertEquals("https://h5.example/app/appAgreement.html", shadowOf(find<WebView>(R.id.webview)).lastLoadedUrl)
        assertEquals("用户协议", find<TextView>(R.id.common_top_title).text.toString())

        nav.popBackStack()
        idle()
        // Help opens the assist page, as any non-agreement type does.
        find<View>(R.id.main_login_help).performClick()
        idle()
        assertEquals("https://h5.example/app/appAssist.html", shadowOf(find<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun phoneInputGivesNumberCodeAndFullNumber() {
        val view = PhoneNumView(activity)
        // Spaces inside and around the number are removed.
        view.findViewById<EditText>(R.id.etPhone).setText(" 138 0000 0000 ")
        assertEquals("13800000000", view.getPhoneNumber())
        assertEquals("+86", view.getCountryNameCode())
        // The full number is the +86 code followed by the cleaned digits.
        assertEquals("+8613800000000", view.getFullNumberWithPlus())
    }

    @Test
    fun abroadDetectionAnswersFromTheServerOrTheFallback() {
        // The login page asked on open: loopback is placed in China.
        assertFalse(UserManager.isAbroad())
        val vm = LoginViewModel()
        var primary: Triple<Boolean, String?, Boolean?>? = null
        vm.getCountryByIp("8.8.8.8") { ok, code, abroad -> primary = Triple(ok, code, abroad) }
        var fallback: Triple<Boolean, String?, Boolean?>? = null
        vm.getCountryByIp("9.9.9.9") { ok, code, abroad -> fallback = Triple(ok, code, abroad) }
        idle { primary != null && fallback != null }

        // One answer gives only a country code, the other only the abroad flag; MainLoginFragment
        // handles both shapes.
        assertEquals(Triple(true, "US", null), primary)
        assertEquals(Triple(true, null, true), fallback)
    }
}
