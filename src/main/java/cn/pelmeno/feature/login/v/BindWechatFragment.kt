/*
 * Binds a WeChat account to the phone number passed in this fragment's arguments. Tapping the
 * bottom button checks that WeChat is installed and the network is up, then asks WeChatApi for an
 * auth code. The code and the phone number then go to BindWechatVm.loginAndGetUserInfo, and the
 * view model reports the outcome through bindResult. The loadingDialog field is shared by
 * showLoadingDialog, hideLoadingDialog and onDestroy, and each of them checks that the fragment is
 * still attached before touching it.
 */
package cn.pelmeno.feature.login.v

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import cn.pelmeno.app.R
import cn.pelmeno.app.wxapi.WeChatApi
import cn.pelmeno.feature.event.CloseLoginEnterMainEvent
import cn.pelmeno.feature.login.vm.BindWechatVm
import cn.pelmeno.lib.base.BaseFragment
import cn.pelmeno.lib.utils.NetworkUtils
import cn.pelmeno.lib.utils.logError
import cn.pelmeno.lib.utils.showToast
import cn.pelmeno.lib.view.LoadingDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BindWechatFragment : BaseFragment() {

    /**
     * Assigned in onCreate, so it is ready before onViewCreated starts observing it and before any
     * auth callback can use it.
     */
    private lateinit var viewModel: BindWechatVm
    /**
     * Lazy, so findNavController is called only on the first back tap, when the fragment is
     * already inside the nav host.
     */
    private val navController by lazy {
        findNavController()
    }
    /**
     * Nullable because it is dropped whenever a dismiss or show fails, and recreated on the next
     * show.
     */
    private var loadingDialog: LoadingDialog? = null

    // 请求微信授权
    private fun requestWechatAuth(phoneNum: String?) {
        if (!WeChatApi.isWXAppInstalled) return showToast("请先安装微信应用") // 检查微信是否安装
        if (!NetworkUtils.isNetworkAvailable()) return showToast("网络未连接") // 检查网络

        // The callback can arrive after the user has left this screen, hence the attachment checks
        // before any UI work.
        WeChatApi.sendReq { code ->
            // 检查Fragment状态，避免在销毁后访问UI
            if (!isAdded || isDetached || activity == null) {
                logError("微信绑定回调时 Fragment 已销毁，忽略回调")
                return@sendReq
            }
            // Shown only once a code is back: a cancelled or denied auth never calls back.
            showLoadingDialog() // 显示加载弹窗
            // 使用code进行绑定
            viewModel.loginAndGetUserInfo(code, phoneNum ?: return@sendReq)
        }
    }

    private fun hideLoadingDialog() {
        try {
            // 检查Fragment状态
            if (!isAdded || isDetached) {
                // When the fragment is gone, the reference is dropped without calling dismiss, so
                // onDestroy finds nothing to dismiss.
                loadingDialog = null
                return
            }
            
            loadingDialog?.dismiss()
        } catch (e: Exception) {
            logError("hideLoadingDialog error: ${e.message}")
            loadingDialog = null
        }
    }

    private fun observeLoadingState() {
        // Bound to viewLifecycleOwner, so the observer goes away with the view and a recreated
        // view adds exactly one new observer.
        viewModel.bindResult.observe(viewLifecycleOwner) { result ->
            if (result != null) {
                // Only a false result hides the dialog here; a true result leaves it as it is.
                if (!result) hideLoadingDialog()
                // Called after each non-null result is handled; null values are skipped by the
                // check above.
                viewModel.resetBindResult()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same instance survives configuration changes.
        viewModel = ViewModelProvider(this)[BindWechatVm::class.java]
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A null parent means the layout's root layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_bind_wechat, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        
        // 确保在Fragment销毁时清理资源
        try {
            loadingDialog?.dismiss()
        } catch (e: Exception) {
            logError("onDestroy dismiss dialog error: ${e.message}")
        }
        loadingDialog = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveCloseLoginMainEvent(ev: CloseLoginEnterMainEvent) {
        // 这个方法不做任何操作
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        // 设置标题栏
        rootView.findViewById<View>(R.id.common_top_right_arrow).setOnClickListener { navController.popBackStack() }
        rootView.findViewById<TextView>(R.id.common_top_title).text = "登录"
        // 设置微信绑定按钮
        rootView.findViewById<TextView>(R.id.common_bottom_tv).text = "微信绑定"
        rootView.findViewById<ImageView>(R.id.common_bottom_iv).setImageResource(R.mipmap.main_login_weixin)
        rootView.findViewById<View>(R.id.common_bottom_btn).setOnClickListener {
            // 手机号在绑定时直接传递
            val phoneNum = arguments?.getString("EXTRA_PHONE_NUM")
            logError("[绑定微信]手机号:${phoneNum}")
            // Without a phone number in the arguments, the tap does nothing beyond the log line
            // above.
            if (phoneNum != null) requestWechatAuth(phoneNum)
        }

        // 监听绑定结果
        observeLoadingState()
    }

    private fun showLoadingDialog() {
        val ctx = activity ?: return
        
        // 检查Fragment状态
        if (!isAdded || isDetached) return
        
        // A dialog that is not showing is discarded, so the next one is created against the
        // current activity.
        if (loadingDialog?.isShowing == false) loadingDialog = null
        if (loadingDialog == null) loadingDialog = LoadingDialog(ctx)
        // After the two lines above, the dialog is either freshly created or already showing, so
        // show runs only for a new one.
        if (loadingDialog?.isShowing != true) {
            try {
                loadingDialog?.show()
            } catch (e: Exception) {
                logError("showLoadingDialog error: ${e.message}")
                loadingDialog = null
                // 重新尝试创建
                if (isAdded && !isDetached && activity != null) {
                    // Retries once with a new dialog; an exception from this second show is not
                    // caught.
                    loadingDialog = LoadingDialog(activity!!)
                    loadingDialog?.show()
                }
            }
        }
    }

    companion object
}
