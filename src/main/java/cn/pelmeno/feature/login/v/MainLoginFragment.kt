/*
 * Plays a looping background video, wires the WeChat, phone, guest, help and agreement entries,
 * and mirrors the view model's loading flag into the host activity's dialog. WeChat login runs
 * only with the agreement box checked, through either the mini program or the SDK's auth request,
 * whose code LoginViewModel turns into a login. Help and agreement taps navigate to
 * WebviewFragment with a URL, title and title-bar flag, and each view creation also stores the
 * abroad answer of the IP lookup in UserManager.
 */
package cn.pelmeno.feature.login.v

import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import cn.pelmeno.app.R
import cn.pelmeno.app.databinding.FragmentMainLoginBinding
import cn.pelmeno.app.wxapi.WeChatApi
import cn.pelmeno.feature.login.vm.LoginViewModel
import cn.pelmeno.feature.router.PageManager
import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.lib.base.BaseActivity
import cn.pelmeno.lib.base.BaseFragment
import cn.pelmeno.lib.storage.SpUtils
import cn.pelmeno.lib.utils.Logger
import cn.pelmeno.lib.utils.showToast

/**
 * 登录首页: WeChat login (through the mini program when the version check asked for it), the way
 * to phone login, the guest entry, help and the agreements. On open it asks where
 * the user is (LoginViewModel.getCountryByIp) and keeps the answer as the abroad flag the binding
 * pages read.
 */
class MainLoginFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no view hierarchy
     * outside that span; code reads it through a local val.
     */
    private var binding: FragmentMainLoginBinding? = null
    private lateinit var loginViewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentMainLoginBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        // Plays the raw resource through an android.resource URI built from the package name and
        // the resource id.
        binding.videoView.setVideoURI(Uri.parse("android.resource://${view.context.packageName}/${R.raw.background_video}"))
        binding.videoView.setOnPreparedListener { it.isLooping = true; it.start() }
        setupAgreementText(binding)
        binding.mainLoginHelp.setOnClickListener { openWebPage("帮助") }
        binding.mainLoginPhone.setOnClickListener {
            findNavController().navigate(R.id.action_mainLoginFragment_to_phoneLoginFragment)
        }
        binding.mainLoginWeixinParent.setOnClickListener { loginWithWechat(binding) }
        binding.mainLoginGuest.setOnClickListener {
            // A guest is marked by the placeholder unionId and stays logged out.
            UserManager.setUnionId("UNION_ID_PLACEHOLDER")
            PageManager.openFlutter(requireActivity(), isFinish = true)
        }
        // The dialog lives on BaseActivity; under any other host the flag is ignored, and a null
        // value hides the dialog.
        loginViewModel.getLoading().observe(viewLifecycleOwner) { show ->
            val host = activity as? BaseActivity ?: return@observe
            if (show == true) host.showLoading() else host.hideLoading()
        }
        // The server's isAbroad answer wins; without it the user counts as abroad unless the code
        // is CN in any case, so (true, "US", null) stores true. A failed lookup leaves the stored
        // flag as it was.
        loginViewModel.getCountryByIp { success, countryCode, isAbroad ->
            if (success) UserManager.setAbroad(isAbroad ?: !countryCode.equals("CN", ignoreCase = true))
        }
    }

    private fun loginWithWechat(binding: FragmentMainLoginBinding) {
        // Neither login route starts until the agreement box is checked.
        if (!binding.cbAgreement.isChecked) {
            showToast("请先阅读并同意相关协议")
            return
        }
        // Only the stored value 1 picks the mini-program route; any other value uses the SDK's
        // auth request.
        if (SpUtils.getInt("KEY_USE_MINI_PROGRAM_LOGIN") == 1) {
            // The mini program's home page (empty path) logs in; its answer ends in CloseLoginEnterMainEvent.
            WeChatApi.launchMiniProgram("", SpUtils.getString("KEY_APP_MINI_PROGRAM_ID").orEmpty(), "", null) {
                Logger.log(msg = "小程序登录成功")
            }
        } else {
            // The auth code WeChat returns goes straight to loginAndGetUserInfo.
            WeChatApi.sendReq { code -> loginViewModel.loginAndGetUserInfo(code) }
        }
    }

    private fun setupAgreementText(binding: FragmentMainLoginBinding) {
        val text = "我已阅读并同意《用户协议》和《隐私政策》"
        val spannable = SpannableString(text)
        // Each title appears once in the text, so indexOf gives the span's start, and start plus
        // the title's length gives its end.
        for (type in listOf("用户协议", "隐私政策")) {
            val span = object : ClickableSpan() {
                override fun onClick(widget: View) = openWebPage(type)

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.color = resources.getColor(R.color.main_login_user_agreement_text_color)
                }
            }
            spannable.setSpan(span, text.indexOf(type), text.indexOf(type) + type.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.tvAgreement.text = spannable
        // Without LinkMovementMethod the TextView ignores taps on its ClickableSpans.
        binding.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun openWebPage(type: String) {
        // Only the two agreement titles have their own page; every other type, help included,
        // opens the assist page.
        val url = when (type) {
            "用户协议" -> "https://h5.example/app/appAgreement.html"
            "隐私政策" -> "https://h5.example/app/appPrivacy.html"
            else -> "https://h5.example/app/appAssist.html"
        }
        // These are the keys WebviewFragment reads; the type doubles as the page title.
        val args = bundleOf("EXTRA_URL" to url, "EXTRA_TITLE" to type, "EXTRA_SHOW_TITLE" to true)
        findNavController().navigate(R.id.action_mainLoginFragment_to_webviewFragment, args)
    }

    override fun onDestroyView() {
        // Dropping the binding lets the destroyed views be collected while the fragment itself
        // stays on the back stack.
        binding = null
        super.onDestroyView()
    }
}
