/*
 * Decides where the app goes on launch. Nothing runs until a stored privacy agreement exists.
 * After that, it checks login, runs a version check only for logged-out users, and opens either
 * the Flutter page or the login page before finishing itself. Agreeing in the privacy dialog
 * stores consent, initialises third-party libraries and re-enters the same login-and-navigate
 * flow. Flags on MyApplication let the two-second hold and the app-open marketing report run only
 * while they are unset, and that report's callback chains a clientAttribution report.
 */
package cn.pelmeno.feature.splash

import android.os.Bundle

import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope

import cn.pelmeno.app.MyApplication
import cn.pelmeno.feature.api.LaunchRepository
import cn.pelmeno.feature.router.PageManager
import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.lib.base.BaseActivity
import cn.pelmeno.lib.channel.ChannelInfo
import cn.pelmeno.lib.openinstall.OpenInstallHelper
import cn.pelmeno.lib.sls.SlsReporter
import cn.pelmeno.lib.storage.SpUtils
import cn.pelmeno.lib.utils.Logger
import cn.pelmeno.lib.view.PrivacyPolicyBottomSheetDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : BaseActivity() {

    private val viewModel: SplashViewModel = SplashViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Without agreement nothing else runs here, and checkLoginAndNavigate is reached later
        // only from the dialog's agree callback.
        if (!SpUtils.isPrivacyAgreed()) {
            showPrivacyPolicyDialog()
            return
        }

        checkLoginAndNavigate()
    }


    /**
     * 检查登录状态并跳转
     */
    private fun checkLoginAndNavigate() {
        // 营销场景上报
        reportAppOpenScene()
        lifecycleScope.launch {
            val isLoggedIn = viewModel.isUserLoggedIn()
            if (!isLoggedIn) {
                // The finally hides the loading view even if checkAppVersion throws, but such an
                // exception still ends this coroutine before navigation.
                showLoading()
                try {
                    viewModel.checkAppVersion()
                } finally {
                    hideLoading()
                }
            }

            // The flag is set before the delay, so later splash launches while it stays true skip
            // the 2000 ms wait.
            if (!MyApplication.isLaunched) {
                // 设置 Application 的启动标记为 true
                MyApplication.isLaunched = true
                // 首次启动时启动页停留 2 秒
                delay(2000)
            }

            // 检查 Activity 是否已经销毁
            if (!isActive || isFinishing || isDestroyed) {
                // The delay and the version check suspend, so the Activity may be finishing by
                // now; returning skips opening a page from a dead screen.
                return@launch
            }

            if (isLoggedIn) {
                // The launching intent is passed on so the Flutter page receives what the splash
                // was started with.
                PageManager.openFlutter(this@SplashActivity, this@SplashActivity.intent)
            } else {
                PageManager.openLogin(this@SplashActivity)
            }
            // Both branches remove the splash, so back does not return to it.
            finish()
        }
    }

    /**
     * 营销场景上报：应用打开 trigger_scene=1
     */
    private fun reportAppOpenScene() {
        // 避免重复上报
        if (MyApplication.hasReportedAppOpen || !SpUtils.isPrivacyAgreed()) return
        // The flag is set before sending, so a repeat call is blocked even before the report's
        // callback arrives.
        MyApplication.hasReportedAppOpen = true
        Logger.error("SlsReporter", "触发营销场景上报 trigger_scene=1")
        // The callback ignores its argument, so clientAttribution is sent whatever value the
        // report hands back.
        SlsReporter.reportMarketingScene(triggerScene = 1) { _ ->
            try {
                reportClientAttributionAfterAppOpen()
            } catch (e: Exception) {
                Logger.error("SlsReporter", "营销场景上报后回传 clientAttribution 异常: ${e.message}")
            }
        }
    }

    /**
     * 营销场景上报后回传一条 clientAttribution 触点事件，actionType=1
     */
    private fun reportClientAttributionAfterAppOpen() {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Runs on IO; a blank channel code or union id becomes null rather than an
                    // empty string.
                    LaunchRepository().reportClientAttribution(
                        actionType = 1,
                        channelId = OpenInstallHelper.getChannelCode()?.takeIf { it.isNotBlank() },
                        unionId = UserManager.getUnionIdOrEmpty().takeIf { it.isNotBlank() }
                    )
                }
            } catch (e: Exception) {
                Logger.error("SlsReporter", "clientAttribution actionType=1 失败: ${e.message}")
            }
        }
    }


    private fun showPrivacyPolicyDialog() {
        // Refusing or pressing back finishes the Activity without storing consent, so the dialog
        // appears again on the next launch.
        PrivacyPolicyBottomSheetDialog(this, onAgreeClick = { dialog ->
            showLoading()
            SpUtils.agreeToPrivacy()
            // 初始化第三方SDK
            MyApplication.mApp.initThirdLib()
            // 特殊渠道下不视为用户已同意
            MyApplication.userAgree = !ChannelInfo.isSpecialChannel(this@SplashActivity)
            checkLoginAndNavigate()
        }, onUnAgreeClick = { it ->
            finish()
        }, onBackClick = { it ->
            finish()
        }).show()
    }

}
