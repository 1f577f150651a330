/*
 * Binds a phone number to the current account's union id, picking by UserManager.isAbroad()
 * between an overseas path (phone plus union id) and a domestic path (country code, phone, SMS
 * code and union id). Input from PhoneNumView and VerificationCodeView passes the checks in
 * submitBindPhone and then goes to a LoginViewModel call. Results come back on three streams: a
 * bind-state flow that opens the Flutter page and finishes the activity on success, view events
 * that start the code countdown, and a loading LiveData that shows or dismisses one shared
 * LoadingDialog. The views are lateinit and assigned in onViewCreated, so every handler depends on
 * that having run first.
 */
package cn.pelmeno.feature.login.v

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

import cn.pelmeno.feature.login.vm.LoginViewModel
import cn.pelmeno.feature.login.vm.ViewEvent
import cn.pelmeno.feature.router.PageManager
import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.lib.base.BaseFragment
import cn.pelmeno.lib.utils.Logger
import cn.pelmeno.lib.utils.logError
import cn.pelmeno.lib.utils.NetworkUtils
import cn.pelmeno.lib.utils.showToast
import cn.pelmeno.lib.view.LoadingDialog
import cn.pelmeno.lib.view.PhoneNumView
import cn.pelmeno.lib.view.VerificationCodeView

import com.google.android.material.internal.TextWatcherAdapter

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * 绑定手机号Fragment
 */
class BindPhoneFragment : BaseFragment() {

    /**
     * Scoped to this fragment through ViewModelProvider(this) and assigned in onCreate, so it
     * exists before onViewCreated subscribes to its streams.
     */
    private lateinit var loginViewModel: LoginViewModel
    /**
     * One dialog reused across loading toggles; it is rebuilt when it is stale and cleared in
     * onDestroyView.
     */
    private var loadingDialog: LoadingDialog? = null
    
    // 公共View组件
    private lateinit var phoneNumView: PhoneNumView
    private lateinit var verificationCodeView: VerificationCodeView
    /**
     * Its visibility is always switched together with verificationCodeView, by user region.
     */
    private lateinit var tvVerificationCode: TextView  // 验证码提示文字
    
    /**
     * Lazy, so the NavController is only looked up on the first back press, when the fragment is
     * attached.
     */
    private val navController: NavController by lazy { findNavController() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(cn.pelmeno.app.R.layout.fragment_bind_phone, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 观察绑定手机号成功状态
        viewLifecycleOwner.lifecycleScope.launch {
            // Collected in the view lifecycle scope, so collection stops with the view; only a
            // true value acts, and false is ignored.
            loginViewModel.getBindState().collect { success ->
                if (success) {
                    logError("微信与手机号绑定成功")
                    // clearTask = true together with finishing the activity leaves no way back
                    // into the login flow after a successful bind.
                    PageManager.openFlutter(clearTask = true)
                    activity?.finish()
                }
            }
        }

        lifecycleScope.launch {
            // The observer is tied to viewLifecycleOwner, so events stop arriving once the view is
            // destroyed.
            loginViewModel.getViewEvent().observe(viewLifecycleOwner) { event -> onViewEvent(event) }
        }

        // Each true or false toggles the shared dialog; a null value falls through both branches
        // of onLoadingChanged.
        loginViewModel.getLoading().observe(viewLifecycleOwner) { isLoading -> onLoadingChanged(isLoading) }

        // 返回按钮
        view.findViewById<View>(cn.pelmeno.app.R.id.common_top_right_arrow).setOnClickListener {
            navigateBack()
        }

        // 标题
        view.findViewById<TextView>(cn.pelmeno.app.R.id.common_top_title).text = "登录"
        
        // 底部按钮
        view.findViewById<TextView>(cn.pelmeno.app.R.id.common_bottom_tv).text = "手机号绑定"
        view.findViewById<ImageView>(cn.pelmeno.app.R.id.common_bottom_iv).setImageResource(cn.pelmeno.app.R.mipmap.phone)
        
        // 绑定按钮点击事件
        view.findViewById<View>(cn.pelmeno.app.R.id.common_bottom_btn).setOnClickListener {
            bindPhone()
        }

        // 初始化手机号View
        phoneNumView = view.findViewById(cn.pelmeno.app.R.id.phoneNumView)
        // Every edit to the number re-checks whether focus should jump to the code input.
        phoneNumView.addTextWatcher(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                onPhoneInputChanged()
            }
        })
        
        // 初始化验证码提示TextView
        tvVerificationCode = view.findViewById(cn.pelmeno.app.R.id.tv_verification_code)
        
        // 初始化验证码View
        verificationCodeView = view.findViewById(cn.pelmeno.app.R.id.verificationCodeView)
        verificationCodeView.setOnGetCodeClickListener {
            onGetCodeClick()
        }
        
        // 根据用户类型（国内/海外）控制验证码相关视图的显示/隐藏
        updateVerificationCodeVisibility()
    }

    /**
     * 根据用户类型（国内/海外）更新验证码相关视图的显示状态
     * - 海外用户：隐藏验证码提示TextView和验证码输入框
     * - 国内用户：显示验证码提示TextView和验证码输入框
     */
    private fun updateVerificationCodeVisibility() {
        val isAbroadUser = UserManager.isAbroad()
        
        // INVISIBLE rather than GONE keeps the space reserved, so the layout does not shift
        // between regions.
        if (isAbroadUser) {
            logError("[BindPhoneFragment]海外用户，隐藏验证码相关视图")
            tvVerificationCode.visibility = View.INVISIBLE
            verificationCodeView.visibility = View.INVISIBLE
        } else {
            logError("[BindPhoneFragment]国内用户，显示验证码相关视图")
            tvVerificationCode.visibility = View.VISIBLE
            verificationCodeView.visibility = View.VISIBLE
        }
    }

    private fun onPhoneInputChanged() {
        refreshGetCodeState()
    }

    private fun refreshGetCodeState() {
        val phoneNumber = phoneNumView.getPhoneNumber()
        // With the code field visible (domestic users), 11 entered characters move focus to the
        // code input and 10 do not; this fires again on each edit while the length stays at 11 or
        // more.
        if (phoneNumber.length >= 11 && verificationCodeView.visibility == View.VISIBLE) {
            verificationCodeView.focusCodeInput()
        }
    }

    private fun onViewEvent(event: ViewEvent) {
        when (event) {
            is ViewEvent.VERIFICATION_CODE_SEND_FAILURE -> {
                // 发送失败时此处不做处理
            }

            is ViewEvent.VERIFICATION_CODE_SEND_SUCCESS -> {
                // The countdown starts only on success, so after a failure the get-code button
                // stays ready to tap again.
                showToast("验证码发送成功")
                verificationCodeView.startCountdown()
            }
        }
    }
    
    private fun onGetCodeClick() {
        sendVerificationCode()
    }

    private fun onLoadingChanged(isLoading: Boolean?) {
        // LiveData can deliver while the fragment is not attached; this guard keeps the dialog
        // code from running without an activity.
        if (!isAdded || activity == null) return
        if (isLoading == true) {
            showLoadingDialog()
        } else if (isLoading == false) {
            dismissLoadingDialog()
            // clearLoading is called only after an explicit false, once the dialog has been
            // dismissed.
            loginViewModel.clearLoading()
        }
    }

    private fun navigateBack() {
        navController.popBackStack()
    }

    private fun bindPhone() {
        submitBindPhone()
    }

    private fun submitBindPhone() {
        val phoneNumber = phoneNumView.getPhoneNumber()
        // Only emptiness is checked here; the length is not validated before binding.
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("手机号不能为空")
            return
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showToast("网络未连接")
            return
        }
        
        // 区分海外用户和国内用户
        val isAbroadUser = UserManager.isAbroad()
        
        // The same region test drives updateVerificationCodeVisibility, so the form the user sees
        // matches the fields that are required here.
        if (isAbroadUser) {
            // 海外用户：phoneNum + unionId
            bindOverseasPhone(phoneNumber)
        } else {
            // 国内用户：countryNameCode + phoneNum + 验证码 + unionId
            bindDomesticPhone(phoneNumber)
        }
    }


    /**
     * 海外用户绑定手机号
     * 参数：phoneNum + unionId
     */
    private fun bindOverseasPhone(phoneNumber: String) {
        logError("[BindPhoneFragment]海外用户绑定手机号: $phoneNumber")
        // A null union id is turned into an empty string, so one isEmpty check covers both cases.
        val unionId = UserManager.getUnionId() ?: ""
        if (TextUtils.isEmpty(unionId)) {
            showToast("UnionId为空，无法绑定")
            return
        }
        loginViewModel.bindAbroadPhoneUnionId(phoneNumber, unionId)
    }

    /**
     * 国内用户绑定手机号
     * 参数：countryNameCode + phoneNum + 验证码 + unionId
     */
    private fun bindDomesticPhone(phoneNumber: String) {
        logError("[BindPhoneFragment]国内用户绑定手机号: $phoneNumber")
        val countryNameCode = phoneNumView.getCountryNameCode()
        val verificationCode = verificationCodeView.getVerificationCode()
        
        // The code is checked before the union id, so a missing code is reported first.
        if (TextUtils.isEmpty(verificationCode)) {
            showToast("验证码不能为空")
            return
        }
        
        val unionId = UserManager.getUnionId() ?: ""
        if (TextUtils.isEmpty(unionId)) {
            showToast("UnionId为空，无法绑定")
            return
        }
        
        // One ViewModel request both verifies the code and binds; success comes back through
        // getBindState.
        loginViewModel.verifyCodeAndBindPhoneUnionId(countryNameCode, phoneNumber, verificationCode, unionId)
    }

    /**
     * 发送验证码
     */
    private fun sendVerificationCode() {
        // 海外用户不需要验证码
        if (UserManager.isAbroad()) {
            // Matches the hidden code views: overseas users never request a code, even if the
            // listener fires.
            logError("[BindPhoneFragment]海外用户不需要验证码")
            return
        }
        
        val phoneNumber = phoneNumView.getPhoneNumber()
        val fullNumberWithPlus = phoneNumView.getFullNumberWithPlus()
        val countryNameCode = phoneNumView.getCountryNameCode()
        
        Logger.log(msg = "手机号:phoneNumber=$phoneNumber,fullNumber=$fullNumberWithPlus,countryNameCode=$countryNameCode")
        
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("请先输入手机号")
            return
        }
        
        if (!NetworkUtils.isNetworkAvailable()) {
            showToast("网络未连接")
            return
        }
        
        // Success comes back as VERIFICATION_CODE_SEND_SUCCESS in onViewEvent, which starts the
        // countdown.
        loginViewModel.getVerficationCode(countryNameCode, phoneNumber)
    }

    private fun showLoadingDialog() {
        val activity = activity ?: return
        // A dialog that exists but is not showing is discarded, so a new one is built against the
        // current activity.
        if (loadingDialog != null && !loadingDialog!!.isShowing) {
            loadingDialog = null
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(activity)
        }
        // Skips the show if the dialog is already visible, so repeated true values do not stack
        // dialogs.
        if (!loadingDialog!!.isShowing) {
            try {
                loadingDialog!!.show()
            } catch (t: Exception) {
                logError("showLoadingDialog error: ${t.message}")
                loadingDialog = null
                loadingDialog = LoadingDialog(activity)
                loadingDialog?.show()
            }
        }
    }

    private fun dismissLoadingDialog() {
        // The safe call makes this do nothing when no dialog has been created.
        loadingDialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses the dialog and drops the reference so it does not outlive the view; the next
        // true value creates a new one.
        dismissLoadingDialog()
        loadingDialog = null
    }
}
