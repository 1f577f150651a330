/*
 * Runs a phone-number plus SMS-code login screen. onViewCreated binds the top bar, the agreement
 * text, the two input views and the login button. Every click and text change goes to a private
 * companion helper that takes the fragment as an argument. Login is a chain of callbacks:
 * PhoneLoginVM.verifyCode, then queryAppPhoneUnionBanding, then either the bind-WeChat screen or
 * storing the user in UserManager and opening the Flutter home. The ViewModel is set in onCreate
 * and the views in onViewCreated, so the helpers only work once the view exists.
 */
package cn.pelmeno.feature.login.v

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import cn.pelmeno.app.R
import cn.pelmeno.feature.login.m.bean.AppPhoneUnionBandingResult
import cn.pelmeno.feature.login.vm.PhoneLoginVM
import cn.pelmeno.feature.router.PageManager
import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.lib.base.BaseFragment
import cn.pelmeno.lib.utils.Logger
import cn.pelmeno.lib.utils.NetworkUtils
import cn.pelmeno.lib.utils.logError
import cn.pelmeno.lib.utils.showToast
import cn.pelmeno.lib.view.PhoneNumView
import cn.pelmeno.lib.view.VerificationCodeView
import com.google.android.material.internal.TextWatcherAdapter

/**
 * 手机号登录页
 */
class PhoneLoginFragment : BaseFragment() {
    
    /**
     * These lateinit views are assigned only in onViewCreated; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cbAgreement: CheckBox
    private lateinit var tvAgreement: TextView
    private lateinit var phoneLoginBtn: View
    private lateinit var phoneLoginVM: PhoneLoginVM
    private lateinit var verificationCodeView: VerificationCodeView
    private lateinit var phoneNumView: PhoneNumView
    
    /**
     * The lazy lookup delays findNavController until the first navigation, when the fragment is
     * attached to its host; the controller is then cached for this fragment instance.
     */
    private val navControllerLazy = lazy { findNavController() }
    
    private val navController: NavController
        get() = navControllerLazy.value
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider(this) scopes the ViewModel to this fragment, so it outlives
        // configuration changes and exists before any callback uses it.
        phoneLoginVM = ViewModelProvider(this).get(PhoneLoginVM::class.java)
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With a null root the inflated view is not attached here; the fragment framework adds it
        // to the container.
        return inflater.inflate(R.layout.fragment_phone_login, null)
    }
    
    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        
        // 返回按钮
        val btnBack: View = rootView.findViewById(R.id.common_top_right_arrow)
        // Each listener passes the fragment to a companion helper instead of calling members
        // directly.
        btnBack.setOnClickListener { goBack(this) }
        
        // 标题
        val tvTitle: TextView = rootView.findViewById(R.id.common_top_title)
        tvTitle.text = "手机号登录"
        
        // 帮助按钮
        val btnHelp: TextView = rootView.findViewById(R.id.common_top_help)
        btnHelp.visibility = View.VISIBLE
        btnHelp.setOnClickListener { openHelp(this) }
        
        // 登录按钮
        phoneLoginBtn = rootView.findViewById(R.id.phone_login_btn)
        phoneLoginBtn.setOnClickListener { submitLogin(this) }
        
        // 协议勾选框
        cbAgreement = rootView.findViewById(R.id.cb_agreement)
        tvAgreement = rootView.findViewById(R.id.tv_agreement)
        setupAgreementText()
        
        // 手机号输入视图
        phoneNumView = rootView.findViewById(R.id.phoneNumView)
        // The phone field and the code field both feed onInputChanged, so the button state is
        // recomputed after each edit in either one.
        phoneNumView.addTextWatcher(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                onInputChanged(this@PhoneLoginFragment)
            }
        })
        
        // 验证码输入视图
        verificationCodeView = rootView.findViewById(R.id.verificationCodeView)
        verificationCodeView.addTextWatcher(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                onInputChanged(this@PhoneLoginFragment)
            }
        })
        // The get-code button starts the request flow, and a countdown follows only after a
        // successful send.
        verificationCodeView.setOnGetCodeClickListener { requestVerificationCode(this) }
        
        // 初始化按钮状态
        updateLoginButtonState()
    }
    
    /**
     * 设置用户协议和隐私政策文本（可点击链接）
     */
    private fun setupAgreementText() {
        // Span offsets are found with indexOf on this exact string, with length 4 for each phrase:
        // 用户协议 spans 8 to 12 and 隐私政策 spans 15 to 19. If a phrase is removed from the text,
        // indexOf gives -1 and setSpan fails.
        val agreementText = "我已阅读并同意《用户协议》和《隐私政策》"
        val spannableString = SpannableString(agreementText)
        
        // 用户协议点击事件
        val userAgreementClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The type string must match a branch in openWebPage's when exactly, or the click
                // does nothing.
                openAgreement(this@PhoneLoginFragment, "用户协议")
            }
            
            override fun updateDrawState(ds: TextPaint) {
                // super applies the default link look first, and then the underline and colour are
                // overridden.
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.phone_login_user_agreement_text_color)
            }
        }
        
        // 隐私政策点击事件
        val privacyPolicyClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openAgreement(this@PhoneLoginFragment, "隐私政策")
            }
            
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.phone_login_user_agreement_text_color)
            }
        }
        
        // 设置用户协议部分
        spannableString.setSpan(
            userAgreementClick,
            agreementText.indexOf("用户协议"),
            agreementText.indexOf("用户协议") + 4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        // 设置隐私政策部分
        spannableString.setSpan(
            privacyPolicyClick,
            agreementText.indexOf("隐私政策"),
            agreementText.indexOf("隐私政策") + 4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        tvAgreement.text = spannableString
        // LinkMovementMethod is what delivers taps to the ClickableSpans, and the transparent
        // highlight hides the pressed-link background.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvAgreement.highlightColor = resources.getColor(android.R.color.transparent)
    }
    
    /**
     * 更新登录按钮状态
     */
    private fun updateLoginButtonState() {
        // Only emptiness is checked here; length and format are not, so one typed character in
        // each field enables the button.
        val phoneNumber = phoneNumView.getPhoneNumber()
        val verificationCode = verificationCodeView.getVerificationCode()
        
        // 当手机号和验证码都不为空时，按钮可用
        if (phoneNumber.isNotEmpty() && verificationCode.isNotEmpty()) {
            phoneLoginBtn.isEnabled = true
        } else {
            phoneLoginBtn.isEnabled = false
        }
        
        // 手机号长度达到11位时通知验证码视图
        if (phoneNumber.length >= 11) {
            // This runs on every edit of either field, so once the phone has 11 or more
            // characters, each change also calls focusCodeInput again.
            verificationCodeView.focusCodeInput()
        }
    }
    
    /**
     * 打开Web页面
     */
    private fun openWebPage(type: String?) {
        // The type picks a URL, title and title flag; a null or unknown type yields an empty URL,
        // so the navigation below is skipped.
        val (url, title, showTitle) = when (type) {
            "用户协议" -> Triple(
                "https://h5.example/app/appAgreement.html",
                "用户协议",
                true
            )
            "隐私政策" -> Triple(
                "https://h5.example/app/appPrivacy.html",
                "隐私政策",
                true
            )
            "帮助" -> Triple(
                "https://h5.example/app/appAssist.html",
                "帮助",
                true
            )
            else -> Triple("", "", false)
        }
        
        if (url.isNotEmpty()) {
            val args = bundleOf(
                "EXTRA_URL" to url,
                "EXTRA_TITLE" to title,
                "EXTRA_SHOW_TITLE" to showTitle
            )
            // Opens the web page through the nav-graph action, passing URL, title and title flag
            // as arguments.
            navController.navigate(R.id.action_phoneLoginFragment_to_webviewFragment, args)
        }
    }
    
    /**
     * The helpers hold no state; each gets the fragment explicitly and can reach its private
     * members because a companion shares the class's private scope.
     */
    companion object {
        /**
         * 返回上一页
         */
        private fun goBack(fragment: PhoneLoginFragment) {
            fragment.navController.popBackStack()
        }
        
        /**
         * 打开帮助页面
         */
        private fun openHelp(fragment: PhoneLoginFragment) {
            fragment.openWebPage("帮助")
        }
        
        /**
         * 打开协议
         */
        private fun openAgreement(fragment: PhoneLoginFragment, type: String?) {
            fragment.openWebPage(type)
        }
        
        /**
         * 输入变化
         */
        private fun onInputChanged(fragment: PhoneLoginFragment) {
            fragment.updateLoginButtonState()
        }
        
        /**
         * 请求验证码
         */
        private fun requestVerificationCode(fragment: PhoneLoginFragment) {
            val phoneNumber = fragment.phoneNumView.getPhoneNumber()
            // The full number is only logged; only the country code and the bare phone number go
            // to the request.
            val fullNumber = fragment.phoneNumView.getFullNumberWithPlus()
            val countryNameCode = fragment.phoneNumView.getCountryNameCode()
            
            Logger.debug(msg = "手机号:phoneNumber=$phoneNumber,fullNumber=$fullNumber,countryNameCode=$countryNameCode")
            
            // Checks run in order, empty phone and then network; each failure shows a toast and
            // returns before any request is made.
            if (TextUtils.isEmpty(phoneNumber)) {
                showToast("请先输入手机号")
                return
            }
            
            if (!NetworkUtils.isNetworkAvailable()) {
                showToast("网络未连接")
                return
            }
            
            // 调用发送验证码接口
            fragment.phoneLoginVM.requestVerificationCode(countryNameCode, phoneNumber) { success ->
                onVerificationCodeSent(fragment, success)
            }
        }
        
        /**
         * 验证码发送结果回调
         */
        private fun onVerificationCodeSent(fragment: PhoneLoginFragment, success: Boolean) {
            // On failure nothing is shown here and the countdown does not start.
            if (success) {
                showToast("验证码发送成功")
                fragment.verificationCodeView.startCountdown()
            }
        }
        
        /**
         * 提交登录
         */
        private fun submitLogin(fragment: PhoneLoginFragment) {
            // Values are read at tap time, and validation goes phone, code, agreement box,
            // network; the first failed check shows its toast and stops. The agreement box is
            // checked only here, not in the enabled state.
            val phoneNumber = fragment.phoneNumView.getPhoneNumber()
            val countryNameCode = fragment.phoneNumView.getCountryNameCode()
            val verificationCodeValue = fragment.verificationCodeView.getVerificationCode()
            logError("手机号:$countryNameCode $phoneNumber")
            if (TextUtils.isEmpty(phoneNumber)) {
                showToast("手机号不能为空")
                return
            }
            
            if (TextUtils.isEmpty(verificationCodeValue)) {
                showToast("验证码不能为空")
                return
            }
            
            if (!fragment.cbAgreement.isChecked) {
                showToast("请先阅读并同意相关协议")
                return
            }
            
            if (!NetworkUtils.isNetworkAvailable()) {
                showToast("网络未连接")
                return
            }
            
            // 调用验证验证码接口
            fragment.phoneLoginVM.verifyCode(countryNameCode, phoneNumber, verificationCodeValue) { success ->
                handleVerificationResult(fragment, phoneNumber, success)
            }
        }
        
        /**
         * 处理验证结果
         */
        private fun handleVerificationResult(fragment: PhoneLoginFragment, phoneNumber: String, success: Boolean) {
            // A successful check starts a second request, and the phone number read at submit time
            // is passed along the chain.
            if (success) {
                // 验证成功，查询手机号是否已绑定unionId
                fragment.phoneLoginVM.queryAppPhoneUnionBanding(phoneNumber) { querySuccess, result ->
                    handleBindingResult(phoneNumber, fragment, querySuccess, result)
                }
            } else {
                showToast("验证码校验失败")
            }
        }
        
        /**
         * 处理绑定结果
         */
        private fun handleBindingResult(
            phoneNumber: String,
            fragment: PhoneLoginFragment,
            success: Boolean,
            result: AppPhoneUnionBandingResult?
        ) {
            // A null result is treated like a failed request and shows the same toast.
            if (success && result != null) {
                // Any flag other than 1, not just 0, counts as unbound and sends the user to
                // WeChat binding.
                if (result.bandingFlag != 1) {
                    // 未绑定，跳转到绑定微信页面
                    fragment.navigateToBindWechat(phoneNumber)
                } else {
                    // 已绑定，跳转到Flutter页面
                    UserManager.setPhone(phoneNumber)
                    // Phone, unionId and the bound flag are stored before the Flutter page opens,
                    // so they are in UserManager when it starts.
                    UserManager.setUnionId(result.unionId)
                    UserManager.setWechatBindPhone(true)
                    logError("手机绑定:已经绑定,phone=${UserManager.getPhone()},unionId=${UserManager.getUnionId()},wechatBindPhone=${UserManager.isWechatBindPhone()}")
                    fragment.navigateToFlutterHome()
                }
            } else {
                showToast("接口请求失败")
            }
        }
    }
    
    /**
     * 跳转到绑定微信页面
     */
    private fun navigateToBindWechat(phoneNumber: String) {
        // Only the bare number goes to the binding screen; the country code is not included.
        val args = bundleOf(
            "EXTRA_PHONE_NUM" to phoneNumber
        )
        navController.navigate(R.id.action_phoneLoginFragment_to_bindWechatFragment, args)
    }
    
    /**
     * 跳转到Flutter首页面
     */
    private fun navigateToFlutterHome() {
        logError("跳到flutter主界面")
        // The Flutter page is opened with isFinish set, and then the host activity is finished
        // too; if the fragment is detached, activity is null and the finish call is skipped.
        PageManager.openFlutter(
            isFinish = true
        )
        activity?.finish()
    }
}
