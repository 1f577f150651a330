package cn.pelmeno.feature.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import cn.pelmeno.app.MyApplication
import cn.pelmeno.feature.login.v.LoginActivity
import cn.pelmeno.feature.splash.SplashActivity
import cn.pelmeno.flutter.FlutterEntryActivity
import cn.pelmeno.lib.openinstall.OpenInstallHelper
import cn.pelmeno.lib.trace.Trace
import cn.pelmeno.lib.utils.logError
import org.json.JSONObject

object PageManager {

    /**
     * 跳转到 Flutter 容器。
     *
     * @param context            发起跳转的 Context。
     * @param sourceIntent       来源 Intent，若非 null 则透传其 extras 和 data。
     * @param loginSuccessForSls 为 true 时附带登录成功的回传 URI。
     * @param clearTask          为 true 时 Flutter 容器在新的任务中打开，清除原有页面。
     * @param isFinish           为 true 时结束发起跳转的 Activity。
     */
    fun openFlutter(
        context: Context = MyApplication.mApp,
        sourceIntent: Intent? = null,
        loginSuccessForSls: Boolean = false,
        clearTask: Boolean = false,
        isFinish: Boolean = false
    ) {
        // Pending install data is applied first, so data from sourceIntent, set below, replaces
        // it.
        val intent = Intent(MyApplication.mApp, FlutterEntryActivity::class.java)
        val pending = OpenInstallHelper.getPendingIntent()
        if (pending != null) {
            intent.data = pending.data
        }
        if (loginSuccessForSls) {
            // Source extras are added after this, so a same-named key in them overwrites this URI.
            intent.putExtra(
                "login_success_send_intent_uri",
                buildLoginSuccessUri()
            )
        }
        // 透传来源 Intent：extras + data
        sourceIntent?.let { src ->
            src.extras?.let { intent.putExtras(it) }
            src.data?.let { intent.data = it }
        }
        // 从非 Activity 的 context 调用时，必须加 NEW_TASK
        if (context !is Activity) {
            logError("goto flutter,new task")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        context.startActivity(intent)
        Trace.reportAppOpen()
        if (isFinish) {
            (context as? Activity)?.finish()
        }
    }

    /** The main screen after a login: the Flutter host with the login-success link; clearTop leaves it alone in its task. */
    fun openMain(clearTop: Boolean = false) = openFlutter(loginSuccessForSls = true, clearTask = clearTop)

    private fun buildLoginSuccessUri(): String {
        val params = JSONObject()
            .put("isUserLogin", "true")
            .toString()
        return "kkhuacaiapp://deeplink.example/isUserLogin?params=$params"
    }

    /**
     * Same NEW_TASK rule as openFlutter: the default application context is not an Activity.
     */
    fun openLogin(context: Context = MyApplication.mApp) {
        val intent = Intent(MyApplication.mApp, LoginActivity::class.java)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /** After logout: the login screen, from the application context. */
    fun navigateToLogin() = openLogin()

    fun openSplash() {
        // Always starts from the application context, so NEW_TASK is required every time.
        val intent = Intent(MyApplication.mApp, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        MyApplication.mApp.startActivity(intent)
    }

}
