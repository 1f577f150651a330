/*
 * Application entry point that stores itself in a global field, installs crash handling and local
 * storage on every start, and starts the analytics, push and error-reporting SDKs only when the
 * stored privacy consent is set. Without consent those SDKs stay off and one analytics library is
 * disabled. initThirdLib is public, so other code can run it once consent is given.
 */
package cn.pelmeno.app

import android.app.Application
import cn.pelmeno.app.wxapi.WeChatApi
import cn.pelmeno.lib.base.AppLifecycleManager
import cn.pelmeno.lib.bugly.BuglyManager
import cn.pelmeno.lib.crash.CrashHandler
import cn.pelmeno.lib.huawei.HuaweiAnalyticsHelper
import cn.pelmeno.lib.jigung.JPushUtils
import cn.pelmeno.lib.openinstall.OpenInstallHelper
import cn.pelmeno.lib.storage.SpUtils
import cn.pelmeno.lib.trace.AppUsageStatsManager
import cn.pelmeno.lib.utils.OaidHelper
import cn.pelmeno.lib.utils.logError
import cn.pelmeno.lib.youmeng.UmengInitHelper
import com.tencent.mmkv.MMKV
import dagger.hilt.android.HiltAndroidApp
import ksp.load.LoaderLauncher

@HiltAndroidApp(Application::class)
class MyApplication : Hilt_MyApplication() {


    companion object {
        @JvmStatic
        lateinit var mApp: MyApplication
            private set

        // 用户是够同意过隐私弹窗
        var userAgree = false

        /**
         * These flags live only in memory, so every new process starts them at false.
         */
        var hasReportedAppOpen = false

        var hasUploadedLogs = false

        var isLaunched = false
    }

    override fun onCreate() {
        super.onCreate()
        // mApp is assigned before any initializer runs, so it is already set while they execute.
        mApp = this
        CrashHandler.init()
        initLib()
        // 用户已同意隐私政策时才初始化三方库
        if (SpUtils.isPrivacyAgreed()) {
            initThirdLib()
        } else {
            HuaweiAnalyticsHelper.disableAnalytics(this)
        }

    }

    private fun initLib() {
        // SpUtils is initialized here, which must happen before onCreate checks the privacy
        // consent through it.
        SpUtils.init(this)
        MMKV.initialize(this)
        launchTestCaseLoader()
    }



    fun initThirdLib() {
        logError("flutter:android:intent 初始化三方库 App initThirdLib")
        // 初始化开启统计和消息
        OaidHelper.registerDevice()
        OaidHelper.startPrefetch()
        AppLifecycleManager.init()
        JPushUtils.initPush()

        UmengInitHelper.initAnalytics(this)

        HuaweiAnalyticsHelper.enableAnalytics(this)

        WeChatApi.init(this)

        BuglyManager.init()

        AppUsageStatsManager.register()

        OpenInstallHelper.initSdk(this)


    }




    override fun onLowMemory() {
        super.onLowMemory()
        logError("onLowMemory")
    }



    private fun launchTestCaseLoader() {
        LoaderLauncher.launcher()
    }
}
