/*
 * Hosts the Flutter UI on an engine of its own and connects the native side to it.
 * provideFlutterEngine builds a fresh engine that runs the default Dart entrypoint.
 * configureFlutterEngine registers the method and event channels and hands several handlers to
 * ChannelManager. cleanUpFlutterEngine detaches those handlers and nulls the fields, so nothing
 * keeps the activity alive once the engine is destroyed with it. Intents from launch and from
 * onNewIntent go through processIntent, which turns push extras into a deep link on intent.data
 * and routes it by login state. When Flutter reports that its route channel is ready,
 * onFlutterRouteChannelInited replays any stored post-login link and processes the launch intent
 * again.
 */
package cn.pelmeno.flutter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.lifecycleScope

import cn.pelmeno.app.widget.lebo.KKLeboCast
import cn.pelmeno.app.widget.lebo.KKLeboCastFactory
import cn.pelmeno.feature.api.NoticeRepository
import cn.pelmeno.feature.event.FlutterRouteChannelInitedEvent
import cn.pelmeno.feature.router.PageManager
import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.flutter.channels.AppCommunicatorChannel
import cn.pelmeno.flutter.channels.ChannelManager
import cn.pelmeno.flutter.channels.DeviceInfoChannelCallBack
import cn.pelmeno.flutter.channels.NativeMethodChannel
import cn.pelmeno.flutter.channels.PushEventChannelHandler
import cn.pelmeno.flutter.channels.SpeechRecognizerEventChannelHandler
import cn.pelmeno.flutter.channels.UserInfoChannelCallBack
import cn.pelmeno.lib.alipay.AlipayAPI
import cn.pelmeno.lib.flow.FloatingWindowManager
import cn.pelmeno.lib.openinstall.OpenInstallHelper
import cn.pelmeno.lib.utils.logError
import cn.pelmeno.lib.utils.showToast

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class FlutterEntryActivity : FlutterFragmentActivity()
{
    /**
     * These channels and handlers are kept in fields only so cleanUpFlutterEngine can detach them.
     * Each one is null before configureFlutterEngine runs and again after cleanup.
     */
    private var userChannel: MethodChannel? = null
    private var appCommunicateChannel: MethodChannel? = null
    private var deviceInfoChannel: MethodChannel? = null
    private var leboChannel: MethodChannel? = null
    private var speechRecognizerChannel: EventChannel? = null

    private var nativeMethodHandler: NativeMethodChannel? = null
    private var userInfoCallBack: UserInfoChannelCallBack? = null
    private var appCommunicatorCallBack: AppCommunicatorChannel? = null
    private var speechRecognizerHandler: SpeechRecognizerEventChannelHandler? = null

    /**
     * This channel is built without apply because NativeMethodChannel needs the channel instance
     * before it can become that channel's handler.
     */
    private var nativeChannel: MethodChannel? = null


    /**
     * Each activity gets a new engine. If creation throws, the error is logged, a toast is posted
     * to the UI thread, and null is returned.
     */
    override fun provideFlutterEngine(context: Context): FlutterEngine?
    {
        return try
        {

            // The engine gets the application context rather than this activity. The default
            // entrypoint starts the Dart main() immediately.
            val engine = FlutterEngine(context.applicationContext).apply()
            {
                dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            }
            logError("FlutterEngine: 创建新引擎成功")
            engine
        }
        catch (t: Exception)
        {
            logError("FlutterEngine:创建异常:${Log.getStackTraceString(t)}")
            runOnUiThread {
                showInitFailedToast()
            }
            null
        }
    }

    /**
     * This pairs with the per-activity engine above: the engine is destroyed along with this
     * activity, so the channel handlers released in cleanUpFlutterEngine do not outlive it.
     */
    override fun shouldDestroyEngineWithHost(): Boolean
    {
        return true
    }

    /**
     * 注册 EventBus；非 OpenInstall 启动时在后台调用 NoticeRepository.setAlias()；
     * 把当前 Activity 交给 AlipayAPI。
     */
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // Alias registration is skipped for OpenInstall launches. It runs on the IO dispatcher
        // inside lifecycleScope, so it is cancelled if the activity is destroyed.
        if (!OpenInstallHelper.isOpenInstallIntent(intent))
        {
            lifecycleScope.launch(Dispatchers.IO)
            {
                NoticeRepository().setAlias()
            }
        }
        // 处理支付宝小程序回调（独立于 OpenInstall 逻辑）
        AlipayAPI.setActivity(this)
        // The window appears only if the permission is already granted. The result of a permission
        // request comes back through onActivityResult, which forwards it to FloatingWindowManager.
        showFlowWindow()
    }

    fun showFlowWindow()
    {
        FloatingWindowManager.showFloatingWindowIfPermitted(this)
    }

    override fun onDestroy()
    {
        // Unregistering happens before super.onDestroy, so no later FlutterRouteChannelInitedEvent
        // reaches a destroyed activity.
        EventBus.getDefault().unregister(this)
        AlipayAPI.clearActivity()
        logError("FlutterEntryActivity: onDestroy")
        super.onDestroy()
    }

    override fun onResume()
    {
        super.onResume()
        AlipayAPI.isCallbackCleared()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded, whatever its requestCode, and FloatingWindowManager picks out
        // its own.
        FloatingWindowManager.onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * Each channel name must match the string used on the Dart side exactly. processIntent runs
     * last, so the launch intent is routed only after every channel and the ChannelManager
     * references are in place.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine)
    {
        super.configureFlutterEngine(flutterEngine)
        //用户信息
        userInfoCallBack = UserInfoChannelCallBack(this)
        userChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "cn.pelmeno.app/user_channel").apply()
        {
            setMethodCallHandler(userInfoCallBack)
        }

        //分享信息
        appCommunicatorCallBack = AppCommunicatorChannel(this)
        appCommunicateChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "cn.pelmeno.app/app_communicate").apply()
        {
            setMethodCallHandler(appCommunicatorCallBack)
        }

        //语音识别
        speechRecognizerHandler = SpeechRecognizerEventChannelHandler(applicationContext)
        // This channel's name uses a different prefix from the other channels, and the Dart side
        // must use this exact string.
        speechRecognizerChannel = EventChannel(flutterEngine.dartExecutor.binaryMessenger, "com.pelmeno.app/speech_recognizer").apply()
        {
            setStreamHandler(speechRecognizerHandler)
        }
        // ChannelManager keeps the handler so other native code can reach the recognizer stream.
        // clearSpeechRecognizerHandler removes it during cleanup.
        speechRecognizerHandler?.let()
        {
            ChannelManager.setSpeechRecognizerHandler(it)
        }

        //设备信息
        deviceInfoChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "cn.pelmeno.app/device_info_channel").apply()
        {
            setMethodCallHandler(DeviceInfoChannelCallBack())
        }

        //原生
        nativeChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "cn.pelmeno.app/native_method_channel")
        // The handler gets the channel so it can call back into Dart. The !! depends on the
        // assignment just above.
        nativeMethodHandler = NativeMethodChannel(this, nativeChannel!!)
        nativeChannel?.setMethodCallHandler(nativeMethodHandler)
        ChannelManager.setNativeChannel(nativeChannel!!)

        //乐播
        leboChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "cn.pelmeno.lebo_cast/android_lebo").apply()
        {
            // Calls are routed to handleLeboCall, which understands only "unBindSdk" and
            // "lebodispose".
            setMethodCallHandler()
            { call, result ->
                handleLeboCall(call, result)
            }
        }

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "cn.pelmeno.app/")
        //推送事件（上课提醒）
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, "cn.pelmeno.app/push_event")
            .setStreamHandler(PushEventChannelHandler().also { ChannelManager.pushEventHandler = it })
        // The Dart side must request platform views with the viewType "KKLeboCast". The factory
        // gets the messenger so each view can open its own channels.
        flutterEngine.platformViewsController.registry.registerViewFactory("KKLeboCast", KKLeboCastFactory(flutterEngine.dartExecutor.binaryMessenger))
        processIntent(intent)
    }

    /**
     * Teardown runs in a fixed order. First the handlers are detached so Dart can no longer reach
     * them, then the handler objects drop their activity references, then the static
     * ChannelManager references are cleared, and finally the fields are nulled. super runs last,
     * while the engine is still usable.
     */
    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine)
    {
        // 清除 flutter sound 插件静态持有引用
        FlutterSoundLeakCleaner.cleanUp()

        // 清除所有 MethodChannel handler
        userChannel?.setMethodCallHandler(null)
        appCommunicateChannel?.setMethodCallHandler(null)
        deviceInfoChannel?.setMethodCallHandler(null)
        nativeChannel?.setMethodCallHandler(null)
        leboChannel?.setMethodCallHandler(null)

        // 清除 EventChannel handler
        speechRecognizerChannel?.setStreamHandler(null)

        // 清除持有 Activity 的 Handler（防止泄漏 Activity）
        nativeMethodHandler?.clearActivity()
        // releaseActivity and the clearActivity calls drop the activity references the handlers
        // were given in configureFlutterEngine.
        userInfoCallBack?.releaseActivity()
        appCommunicatorCallBack?.clearActivity()
        speechRecognizerHandler?.release()
        ChannelManager.clearNativeChannel()
        ChannelManager.clearSpeechRecognizerHandler()
        ChannelManager.pushEventHandler = null

        nativeMethodHandler = null
        userInfoCallBack = null
        appCommunicatorCallBack = null
        speechRecognizerHandler = null

        nativeChannel = null
        leboChannel = null
        userChannel = null
        appCommunicateChannel = null
        deviceInfoChannel = null
        speechRecognizerChannel = null

        super.cleanUpFlutterEngine(flutterEngine)
    }

    /**
     * The new intent is processed directly, but getIntent() still returns the launch intent. That
     * is the intent onFlutterRouteChannelInited and handleLoginSuccessIntent read later.
     */
    override fun onNewIntent(intent: Intent)
    {
        super.onNewIntent(intent)
        // 处理应用内直接启动/推送通知等场景
        processIntent(intent)

    }

    /**
     * Flutter 完成初始化并触发 FlutterRouteChannelInitedEvent 后执行。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFlutterRouteChannelInited(e: FlutterRouteChannelInitedEvent)
    {
        // Here intent means getIntent(), the launch intent. When logged in, the stored post-login
        // URI is replayed first. On first install the intent goes to the OpenInstall fetch instead
        // of processIntent; otherwise processIntent routes it. When logged out, processIntent
        // stores the intent and opens the splash page.
        val isLoggedIn = UserManager.isLoggedIn()
        logError("flutter:android:intent ----- Android收到Flutter:RouteChannelInitedEvent,isLoggedIn=$isLoggedIn")
        // 登录成功后，Flutter 已初始化完成，现在可以安全发送 Intent
        if (isLoggedIn)
        {
            handleLoginSuccessIntent()
            // 已登录：处理 Intent
            // 首次安装：优先处理 OpenInstall
            if (OpenInstallHelper.isFirstInstall())
            {
                OpenInstallHelper.markNotFirstInstall()
                OpenInstallHelper.fetchInstallData(intent)
                return
            }

            processIntent(intent)
        }
        else
        {
            // 未登录：由 processIntent 暂存 Intent 并跳转启动页
            processIntent(intent)
        }
    }

    /**
     * 处理登录成功后补发的本地 Intent（如推送跳转落地页）。
     */
    private fun handleLoginSuccessIntent()
    {
        // The extra is read from the activity's current intent. It is removed after sending, so a
        // repeated route-ready event does not send the URI again.
        val sendIntentUri = getIntent()?.getStringExtra("login_success_send_intent_uri")
        if (sendIntentUri.isNullOrBlank()) return
        logError("flutter:android:intent 登录成功 sendIntent uri=$sendIntentUri")
        ChannelManager.sendIntent(sendIntentUri)
        // 防止重复处理
        getIntent()?.removeExtra("login_success_send_intent_uri")
    }

    /**
     * 统一的 Intent 解析（冷启动 & onNewIntent 共用）。
     *
     * - 优先从 `path` 字段（其次从 JMessageExtra 的 n_extras）构造 deep link 写回 intent.data
     * - 已登录：支付宝回调交给 AlipayAPI，其余交给 OpenInstallHelper
     * - 未登录：先保存到 OpenInstallHelper 的 pending Intent，再打开启动页
     */
    private fun processIntent(intent: Intent?)
    {
        // Every extra is logged, then finalPath and finalParams are derived and intent.data is
        // rewritten, and only then is the intent dispatched. An intent without a path but with
        // existing data is still dispatched as it is.
        val uri = intent?.data
        logError("flutter:android:intent ##### FlutterEntryActivity intent=$intent,uri=$uri")
        intent?.extras?.let()
        {
            bundle ->
            bundle.keySet().forEach()
            {
                key ->
                println("flutter:android:intent [$key] = ${intent.extras?.get(key)}")
            }
        }
// 1. 构建路径与参数
        var finalPath: String?
        var finalParams: String? = null

// 优先尝试从顶层 path 字段获取
        val topPath = intent?.extras?.get("path")?.toString()
        // A top-level "path" takes precedence over JMessageExtra. It is read with
        // get().toString(), so a path stored as a non-String value is accepted too.
        if (!topPath.isNullOrEmpty())
        {
            finalPath = topPath
        }
        else
        {
            // 降级：从 JMessageExtra 获取
            var extra = intent?.extras?.getString("JMessageExtra")

            // Bundle.getString returns null when the value is not a String, so the raw value's
            // toString() is tried next.
            if (extra == null)
            {
                extra = intent?.extras?.get("JMessageExtra")?.toString()
            }

            if (!extra.isNullOrEmpty())
            {
                try
                {
                    val jExtra = JSONObject(extra)
                    val nExtras = jExtra.optJSONObject("n_extras")

                    if (nExtras != null)
                    {
                        // "params" may be a nested object or a string holding JSON. A string that
                        // fails to parse gives null, so the path can still be taken from n_extras.
                        // For example, n_extras {"params":"{\"path\":\"a\"}"} gives paramsObj
                        // {"path":"a"}.
                        val paramsObj = nExtras.optJSONObject("params") ?: try
                        {
                            val p = nExtras.optString("params")
                            if (p.isNotEmpty()) JSONObject(p) else null
                        }
                        catch (e: Exception)
                        {
                            null
                        }

                        // optString returns "" for a missing key, so takeIf turns empty into null.
                        // The n_extras path wins over params.path, and if both are empty finalPath
                        // is null.
                        finalPath = nExtras.optString("path").takeIf { it.isNotEmpty() } ?: paramsObj?.optString("path")?.takeIf { it.isNotEmpty() }
                        finalParams = paramsObj?.toString()
                    }
                    else
                    {
                        finalPath = null
                    }
                }
                catch (e: Exception)
                {
                    logError("flutter:android:intent 解析 JMessageExtra 失败: ${e.message}")
                    finalPath = null
                }
            }
            else
            {
                finalPath = null
            }
        }

// 2. 构建并分发
        if (!finalPath.isNullOrEmpty())
        {
            // 如果 finalParams 为空，将 Intent 的 extras 转换为 JSON 字符串作为 params
            if (finalParams == null)
            {
                val paramsJson = JSONObject()
                intent?.extras?.keySet()?.forEach()
                { key ->
                    val value = intent.extras?.get(key)
                    when (value)
                    {
                        is String -> paramsJson.put(key, value)
                        is Int -> paramsJson.put(key, value)
                        is Long -> paramsJson.put(key, value)
                        is Boolean -> paramsJson.put(key, value)
                        is Double -> paramsJson.put(key, value)
                        is Float -> paramsJson.put(key, value)
                        else -> paramsJson.put(key, value?.toString() ?: "")
                    }

                }
                finalParams = paramsJson.toString()

            }
            // The path is inserted as it is, while params are URL-encoded as UTF-8. For example,
            // params {"id":5} become %7B%22id%22%3A5%7D.
            val uriString = "exampleapp://links.example/$finalPath?params=${URLEncoder.encode(finalParams, "UTF-8")}"
            // Writing into intent.data means the dispatch below, and later readers of the same
            // intent, see the built link.
            intent?.data = Uri.parse(uriString)

            logError("flutter:android:intent 构建 uri = $uriString")
        }

        // 检查用户是否已登录
        val isLoggedIn = UserManager.isLoggedIn()
        // Only intents that carry data are dispatched. An intent with neither a path nor data is
        // only logged.
        if (intent != null && intent.data != null)
        {
            logError("[FlutterEntryActivity]收到 uri = ${intent.data} ,isLoggedIn=$isLoggedIn,mNativeChannel=$nativeChannel")
            if (isLoggedIn)
            {
                // 已登录：支付宝回调单独处理，其余交给 OpenInstall
                if (TextUtils.equals(intent.data?.host, "backfromalipay"))
                {
                    logError("支付宝小程序回调:uri=${intent.data}")
                    AlipayAPI.handlePayReturn(intent.data!!)
                }
                else
                {
                    if (OpenInstallHelper.isFirstInstall())
                    {
                        // The flag is cleared before fetching, so every later intent takes the
                        // handleLaunchIntent path.
                        OpenInstallHelper.markNotFirstInstall()
                        OpenInstallHelper.fetchInstallData(intent)
                    }
                    else
                    {
                        OpenInstallHelper.handleLaunchIntent(intent)
                    }
                }
            }
            else
            {
                // 未登录：保存到 pending，等登录成功后处理
                OpenInstallHelper.setPendingIntent(intent)
                PageManager.openSplash()
                // Finishing the activity also destroys its engine, because
                // shouldDestroyEngineWithHost returns true. The pending intent is replayed after
                // login.
                finish()
            }
        }
    }


    /**
     * 初始化失败时提醒用户重启应用
     */
    private fun showInitFailedToast()
    {
        showToast("应用初始化失败，请重启应用")
    }

    /**
     * Android 乐播投屏服务
     */
    private fun handleLeboCall(call: MethodCall, result: MethodChannel.Result)
    {
        // Each branch replies exactly once. An exception becomes error code "ERROR" with its
        // message, so the Dart call always completes.
        try
        {
            when (call.method)
            {
                "unBindSdk" ->
                {
                    KKLeboCast.unBindSdkSafely()
                    result.success(null)
                }
                "lebodispose" ->
                {
                    KKLeboCast.releaseSdkSafely()
                    result.success(null)
                }
                else ->
                {
                    result.notImplemented()
                }
            }
        }
        catch (e: Exception)
        {
            result.error("ERROR", e.message, null)
        }
    }


}
