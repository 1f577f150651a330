/*
 * Connects a Flutter MethodChannel to native Android features such as the dialer, URL opening,
 * payment, sharing, install attribution, analytics, audio device checks and speech recognition.
 * onMethodCall picks a branch by method name, reads that branch's map arguments, calls a helper
 * and answers through the Result, either at once or later from a callback or coroutine. The host
 * Activity is held only weakly, and once it is gone every method outside the activity-less set is
 * refused. Location is pushed rather than returned: "nativeLocation" is answered immediately with
 * null, then the permission request and the location fix end in an outgoing "flutterLocation" call
 * on the stored channel. clearActivity is the teardown step; it drops the Activity and stops
 * location updates.
 */
package cn.pelmeno.flutter.channels

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import cn.pelmeno.app.MyApplication
import cn.pelmeno.app.wxapi.WeChatApi
import cn.pelmeno.feature.api.LaunchRepository
import cn.pelmeno.feature.event.FlutterRouteChannelInitedEvent
import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.lib.huawei.HuaweiAnalyticsHelper
import cn.pelmeno.lib.jigung.JPushUtils
import cn.pelmeno.lib.location.SystemLocationHelper
import cn.pelmeno.lib.openinstall.OpenInstallHelper
import cn.pelmeno.lib.pay.PayChannelHelper
import cn.pelmeno.lib.pay.PayResult
import cn.pelmeno.lib.trace.Trace
import cn.pelmeno.lib.update.AppUpdateInstaller
import cn.pelmeno.lib.utils.AppUtils
import cn.pelmeno.lib.utils.logError
import cn.pelmeno.lib.utils.showToast
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Receives calls as a MethodCallHandler and also sends calls back through the nativeChannel it is
 * given; those are normally the same channel, but the constructor only stores what it receives.
 */
class NativeMethodChannel(activity: Activity, nativeChannel: MethodChannel) :
    MethodChannel.MethodCallHandler {
    /**
     * Used only for outgoing invokeMethod calls (the location push); incoming calls arrive through
     * onMethodCall.
     */
    private val channel: MethodChannel = nativeChannel

    // 使用弱引用持有 Activity
    private val activityRef: WeakReference<Activity?> = WeakReference(activity)

    /** The helper of the last location request; its updates stop when the host goes. */
    private var locationHelper: SystemLocationHelper? = null

    /**
     * Gives no reply of its own: the outcome reaches Flutter through sendLocationToFlutter, as
     * null when permission is refused or as a map once a fix arrives.
     */
    private fun requestLocationAndReply() {
        // 申请定位权限
        applyPermissions { granted -> onLocationPermissionResult(this, granted) }
    }

    /**
     * 申请定位权限
     */
    private fun applyPermissions(callback: (Boolean) -> Unit) {
        // With the Activity already released, no dialog can be shown, so the request is reported
        // as refused and Flutter later receives a null location.
        val activity = getActivity()
        if (activity == null) {
            callback(false)
            return
        }

        // Only coarse location is requested, and XXPermissions reports the outcome once, split
        // into granted and denied lists.
        XXPermissions.with(activity)
            .permission(PermissionLists.getAccessCoarseLocationPermission())
            .request(object : OnPermissionCallback {
                override fun onResult(
                    grantedList: MutableList<IPermission>,
                    deniedList: MutableList<IPermission>
                ) {
                    // Any entry in the denied list counts as failure; with a single permission
                    // requested, this means the request was refused.
                    if (deniedList.isNotEmpty()) {
                        // 检查是否因为永久拒绝而失败
                        XXPermissions.isDoNotAskAgainPermissions(
                            activity,
                            deniedList
                        )

                        callback(false)
                    } else {
                        // 权限申请成功
                        callback(true)
                    }
                }
            })
    }

    /**
     * 获取 Activity（处理可能的空值）
     */
    private fun getActivity(): Activity? {
        // Returns null after clearActivity or once the Activity has been garbage-collected, so
        // every caller has to handle null.
        return activityRef.get()
    }

    /**
     * 请求定位
     */
    private fun requestLocation() {
        // Built on the application object, so the helper does not hold the Activity. The one it
        // replaces stops its updates.
        val helper = SystemLocationHelper(
            MyApplication.mApp
        )
        locationHelper?.stopLocating()
        // Kept so that the next request and clearActivity can stop this helper's updates.
        locationHelper = helper
        helper.setCallback(object : SystemLocationHelper.LocationCallback {
            // Values are turned into strings, so a null location or address arrives in Flutter as
            // the text "null" rather than as a missing key; for example, latitude 31.2 becomes
            // "31.2".
            override fun onSuccess(location: Location?, address: String?) {
                // 收集地址数据
                val locationData = mapOf(
                    "latitude" to location?.latitude.toString(),
                    "longitude" to location?.longitude.toString(),
                    "address" to address.toString()
                )
                logError("获取地址:" + Gson().toJson(locationData))
                sendLocationToFlutter(locationData)
            }

            // A failed fix sends the same null that a permission refusal sends, so Flutter sees
            // both outcomes the same way.
            override fun onError(errorMsg: String?) {
                logError("获取地址失败")
                sendLocationToFlutter(null)
            }
        })
        // Results come only through the callback set above, each one ending in a flutterLocation
        // push.
        helper.startLocating()
    }

    /**
     * Returns true when any output device is of a listed headphone, Bluetooth or USB type, or of a
     * type accepted by isHeadphoneType. For example, with only the built-in speaker present, `any`
     * is false and the answer falls to the two legacy AudioManager flags.
     */
    private fun isHeadphonesConnected(audioManager: AudioManager): Boolean {
        val outputs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        val deviceConnected = outputs.any { device ->
            when (device.type) {
                AudioDeviceInfo.TYPE_WIRED_HEADSET,
                AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
                AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
                AudioDeviceInfo.TYPE_USB_DEVICE,
                AudioDeviceInfo.TYPE_USB_HEADSET,
                -> true

                else -> isHeadphoneType(device.type)
            }
        }
        // Logs each output as "type:productName" together with the result of the device scan,
        // before the legacy flags are checked.
        logError(
            "isHeadphonesConnected outputs=${
                outputs.joinToString {
                    describeAudioDevice(
                        it
                    )
                }
            }, result=$deviceConnected"
        )
        // Fall back to the legacy wired headset / A2DP state checks
        return deviceConnected || audioManager.isWiredHeadsetOn || audioManager.isBluetoothA2dpOn
    }

    /**
     * Compares against device-type constants only on SDK levels at or above the checked version,
     * so older releases get false for these types.
     */
    private fun isHeadphoneType(type: Int): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && type == AudioDeviceInfo.TYPE_HEARING_AID) {
            return true
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && type == AudioDeviceInfo.TYPE_BLE_HEADSET
    }

    /**
     * 发送定位结果到 Flutter
     */
    fun sendLocationToFlutter(locationData: Map<String, String?>?) {
        // Sent without a result callback, so Flutter's reply is ignored; a null map means the
        // location is unavailable.
        channel.invokeMethod("flutterLocation", locationData)
    }

    /**
     * Reports ACTIVITY_UNAVAILABLE itself when the Activity is gone, so callers must return at
     * once on null to avoid a second reply on the same Result.
     */
    private fun requireActivity(result: MethodChannel.Result?): Activity? {
        val activity = getActivity()
        if (activity == null && result != null) {
            result.error(
                "ACTIVITY_UNAVAILABLE",
                "Activity is no longer available.",
                null
            )
        }
        return activity
    }

    /**
     * A Flutter Result takes one reply, so branches return right after each error. The Activity is
     * checked once here and again with requireActivity just before it is used.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val activity = getActivity()
        // These methods use the application object or no context at all, so they still run after
        // the Activity has been released.
        val activitylessMethods = setOf(
            "isInstallAlipay",
            "routeChanelInited",
            "trackAnalyticsEvent",
            "reportClientAttribution",
        )

        // 对于大多数方法，需要 Activity，但对于某些方法可以不需要
        if (activity == null && call.method !in activitylessMethods) {
            // Same error code and message as requireActivity, so Flutter sees one failure form
            // whichever check fires.
            result.error(
                "ACTIVITY_UNAVAILABLE",
                "Activity is no longer available.",
                null
            )
            return
        }

        // Names not matched below reach the else branch and get notImplemented.
        when (call.method) {
            "callPhone" -> {
                // ACTION_DIAL opens the dialer with a fixed number already filled in and does not
                // place the call; the reply is sent as soon as the dialer is started.
                val currentActivity = requireActivity(result) ?: return
                val intent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:4000000000")
                }
                currentActivity.startActivity(intent)
                result.success("call phone 4000000000")
            }

            "callPhoneWithNumber" -> {
                // Example: {"number": 123} is not a String, so `as?` yields null and the call is
                // rejected as INVALID_ARGUMENTS; a non-map argument gets the format error instead.
                val arguments = call.arguments
                if (arguments is Map<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    val args = arguments as Map<String, Any?>
                    val number = args["number"] as? String
                    if (number.isNullOrBlank()) {
                        result.error(
                            "INVALID_ARGUMENTS",
                            "Message argument is missing or not a string.",
                            null
                        )
                        return
                    }
                    // The arguments are checked before the Activity, so bad input gets
                    // INVALID_ARGUMENTS even when the Activity is gone.
                    val currentActivity = requireActivity(result) ?: return
                    val intent = Intent(Intent.ACTION_DIAL).apply {
                        data = Uri.parse("tel:$number")
                    }
                    currentActivity.startActivity(intent)
                    result.success("call phone $number")
                } else {
                    result.error(
                        "INVALID_ARGUMENTS",
                        "Arguments are not in the expected format.",
                        null
                    )
                }
            }

            "openCameraPermission" -> {
                // Replies 0 without waiting for any outcome from AppUtils.
                AppUtils.openCameraPermission()
                result.success(0)
            }

            "alertMsg" -> {
                val arguments = call.arguments
                if (arguments is Map<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    val args = arguments as Map<String, Any?>
                    // A missing or non-string alertMsg shows an empty toast, and the reply string
                    // is then the text "null".
                    val message = args["alertMsg"] as? String
                    (message ?: "").showToast()
                    result.success("${message}")
                } else {
                    result.error(
                        "INVALID_ARGUMENTS",
                        "Message argument is missing or not a string.",
                        null
                    )
                }
            }

            "isInstallAlipay" -> {
                // Uses the application object, which is why this method can be in the
                // activity-less set.
                val isAliPayInstalled =
                    AppUtils.isAlipayInstalled(MyApplication.mApp)
                logError("是否安装支付宝:$isAliPayInstalled")
                result.success(isAliPayInstalled)
            }

            "isInstallWX" -> {
                // Needs no Activity here, yet it is outside the activity-less set, so it fails
                // once the Activity is cleared.
                val isWXAppInstalled = WeChatApi.isWXAppInstalled
                result.success(isWXAppInstalled)
            }

            "pay" -> {
                // The Result is handed to PayChannelHelper, which gives the reply when payment
                // finishes.
                val map = call.arguments as Map<String, Any?>
                // 使用 PayChannelHelper 进行支付逻辑处理
                PayChannelHelper.startPay(map, result)
            }

            "nativeLocation" -> {
                // 立刻返回
                result.success(null)
                // 申请定位权限
                requestLocationAndReply()
            }

            "callUrl" -> {
                val arguments = call.arguments
                if (arguments is Map<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    val args = arguments as Map<String, Any?>
                    val message = args["url"] as? String
                    if (message.isNullOrBlank()) {
                        result.error(
                            "INVALID_ARGUMENTS",
                            "Message argument is missing or not a string.",
                            null
                        )
                        return
                    }
                    // Checked only after the URL has passed validation, in the same order as
                    // callPhoneWithNumber.
                    val currentActivity = requireActivity(result) ?: return

                    // 打开链接
                    AppUtils.openUrl(currentActivity, message)

                    // 返回成功的结果
                    result.success("callUrl:${message}")
                } else {
                    result.error(
                        "INVALID_ARGUMENTS",
                        "Arguments are not in the expected format.",
                        null
                    )
                }
            }

            "shareWebpageToFriendCircle" -> {
                // Missing or non-string text fields become empty strings. An empty url gets -1
                // without any share attempt; otherwise the status from WeChatApi's callback is
                // passed on unchanged.
                val map = call.arguments as Map<String, Any?>
                val url = map["url"] as? String ?: ""
                val title = map["title"] as? String ?: ""
                val desc = map["desc"] as? String ?: ""
                // Optional thumbnail; a Dart Uint8List sent through the standard codec arrives as
                // a ByteArray, and anything else becomes null.
                val imageBytes = map["imageBytes"] as? ByteArray

                logError("shareWebpageToMoments:url=$url,title=$title,desc=$desc")
                if (url.isEmpty()) {
                    result.success(-1)
                } else {
                    WeChatApi.shareWebpageToMoments(url, title, desc, imageBytes) {
                        replyShareWebpageMomentsResult(result, it)
                    }
                }
            }

            "shareWebpageToFriend" -> {
                // Same argument rules as the Moments branch: an empty url gets -1, and any other
                // status comes from WeChatApi.
                val map = call.arguments as Map<String, Any?>
                val url = map["url"] as? String ?: ""
                val title = map["title"] as? String ?: ""
                val desc = map["desc"] as? String ?: ""
                val imageBytes = map["imageBytes"] as? ByteArray

                logError("shareWebpageToFriend:url=$url,title=$title,desc=$desc")
                if (url.isEmpty()) {
                    result.success(-1)
                } else {
                    WeChatApi.shareWebpageToFriend(url, title, desc, imageBytes) {
                        replyShareWebpageFriendResult(result, it)
                    }
                }
            }

            "shareImageToMoments" -> {
                val map = call.arguments as Map<String, Any?>
                // A missing, non-string or empty imagePath gets -1; the file's existence is not
                // checked before sharing.
                val imagePath = map["imagePath"] as? String
                logError("shareImageToMoments:imagePath=$imagePath")
                if (imagePath.isNullOrEmpty()) {
                    result.success(-1)
                } else {
                    WeChatApi.shareImageToMoments(imagePath) {
                        replyShareImageMomentsResult(result, it)
                    }
                }
            }

            "shareImageToFriend" -> {
                val map = call.arguments as Map<String, Any?>
                val imagePath = map["imagePath"] as? String
                // elapsedRealtime is monotonic, so the duration later logged by
                // replyShareImageFriendResult is not affected by wall-clock changes.
                val startTime = SystemClock.elapsedRealtime()
                logError("[SharePerf] channel shareImageToFriend start path=$imagePath")
                imagePath?.let {
                    // Only logging happens here; runCatching keeps a file-access exception from
                    // stopping the share.
                    runCatching {
                        val file = File(it)
                        if (file.exists()) {
                            logError("[SharePerf] channel shareImageToFriend fileSize=${file.length()} bytes (${file.length() / 1024}KB)")
                        } else {
                            logError("[SharePerf] channel shareImageToFriend fileMissing path=$it")
                        }
                    }
                }
                if (imagePath.isNullOrEmpty()) {
                    result.success(-1)
                } else {
                    WeChatApi.shareImageToFriend(imagePath) {
                        replyShareImageFriendResult(startTime, result, it)
                    }
                }
            }

            "shareMiniProgramToFriend" -> {
                val map = call.arguments as Map<String, Any?>
                val miniProgramId = map["miniProgramId"] as? String
                val pagePath = map["pagePath"] as? String
                val webUrl = map["webUrl"] as? String
                val title = map["title"] as? String ?: ""
                val desc = map["desc"] as? String ?: ""
                val imageBytes = map["imageBytes"] as? ByteArray

                logError("shareMiniProgramToFriend:miniProgramId=$miniProgramId,pagePath=$pagePath,webUrl=$webUrl,title=$title,desc=$desc")
                // Both the id and the page path are required; a missing webUrl is passed on as an
                // empty string and does not block the share.
                if (miniProgramId.isNullOrEmpty() || pagePath.isNullOrEmpty()) {
                    result.success(-1)
                } else {
                    WeChatApi.shareMiniProgramToFriend(
                        miniProgramId,
                        pagePath,
                        webUrl ?: "",
                        title,
                        desc,
                        imageBytes
                    ) {
                        replyShareMiniProgramResult(result, it)
                    }
                }
            }

            "launchMiniProgram" -> {
                val map = call.arguments as Map<String, Any?>
                val miniProgramId = map["miniProgramId"] as? String
                val path = map["path"] as? String

                if (miniProgramId.isNullOrEmpty() || path.isNullOrEmpty()) {
                    result.success(-1)
                } else {
                    // The callback's PayResult is turned into an integer by replyPayResult: 0 for
                    // success, -2 for failure and -1 for cancel.
                    WeChatApi.launchMiniProgram("", miniProgramId, path, { rst ->
                        replyPayResult(result, rst)
                    })
                }
            }

            "callWX" -> {
                // 调用微信客服
                WeChatApi.wxCustomer()
                // Replies as soon as wxCustomer returns, without any result from the other app.
                result.success("微信客服")
            }

            "canInstallApk" -> {
                val currentActivity = requireActivity(result) ?: return
                // Replies with the Boolean from AppUpdateInstaller for the current Activity.
                result.success(AppUpdateInstaller.canInstallPackages(currentActivity))
            }

            "installApk" -> {
                // Non-map arguments give a null filePath, which is rejected as INVALID_ARGUMENTS.
                val args = call.arguments as? Map<String, Any?>
                val filePath = args?.get("filePath") as? String
                if (filePath.isNullOrBlank()) {
                    result.error("INVALID_ARGUMENTS", "filePath is required.", null)
                    return
                }
                // The path is validated before the Activity is checked, and the installer's return
                // value is sent back as the reply.
                val currentActivity = requireActivity(result) ?: return
                result.success(
                    AppUpdateInstaller.installUpdate(currentActivity, filePath)
                )
            }

            "callWXXET" -> {
                val arguments = call.arguments
                if (arguments is Map<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    val args = arguments as Map<String, Any?>
                    val xetId = args["xetId"] as? String
                    val path = args["path"] as? String

                    // activity is non-null here, because this method is outside the activity-less
                    // set and the guard above returned otherwise. A new API object is created on
                    // every call.
                    val api = WXAPIFactory.createWXAPI(activity!!, "YOUR_WECHAT_APP_ID")
                    // A missing app shows a toast and replies 0, the same code as a sent request,
                    // so Flutter cannot tell the two apart.
                    if (!api.isWXAppInstalled) {
                        "未安装微信".showToast()
                        result.success(0)
                        return
                    }

                    val req = WXLaunchMiniProgram.Req()
                    req.userName = xetId // 填小程序原始ID
                    req.path = path // 拉起小程序页面的路径
                    req.miniprogramType = 0 // 可选打开 开发版，体验版和正式版
                    // The reply below only means the request was handed to sendReq, not that the
                    // other app opened anything.
                    api.sendReq(req)

                    result.success(0)
                }
            }

            "getWakeUpData" -> {
                // Reads the values OpenInstallHelper already holds and replies synchronously,
                // unlike getOpenInstallData, which fetches them.
                val ret = mapOf(
                    "channel" to OpenInstallHelper.getChannelCode(),
                    "bindData" to OpenInstallHelper.getBindData()
                )
                result.success(ret)
            }

            "UMEventNormal" -> {
                val arguments = call.arguments
                if (arguments is Map<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    val args = arguments as Map<String, Any?>
                    // Non-map arguments skip reporting but still get a null reply; the event is
                    // stamped with the current time.
                    val eventId = args["eventId"] as? String
                    val attributes = args["attributes"] as? Map<String, String>
                    Trace.reportEvent(eventId, attributes, System.currentTimeMillis())
                }
                result.success(null)
            }

            "UMEventTime" -> {
                val map = call.arguments as Map<String, Any?>
                val id = map["eventId"] as? String
                val attributes = map["attributes"] as? Map<String, String?>
                // The standard codec sends Dart ints that fit in 32 bits as Integer, so a small
                // value such as 1000 fails the Long cast and the current time is used; epoch
                // milliseconds exceed 32 bits and arrive as Long.
                val millisecond = map["millisecond"] as? Long
                Trace.reportEvent(id, attributes, millisecond ?: System.currentTimeMillis())
                result.success(null)
            }

            "routeChanelInited" -> {
                logError("flutter调用原生的routeChanelInited")
                // Posts to the default EventBus with no context, which is why the method is in the
                // activity-less set.
                EventBus.getDefault().post(FlutterRouteChannelInitedEvent())
                result.success(true)
            }

            "getOpenInstallChannelCode" -> {
                result.success(OpenInstallHelper.getChannelCode())
            }

            "getOpenInstallData" -> {
                // The reply is deferred until fetchInstall calls back; a fetch error is answered
                // with null instead of a channel error.
                OpenInstallHelper.fetchInstall { installAppData, error ->
                    logError("[OpenInstall]getInstall : installAppData = ${installAppData}" + ",Error=${error}")
                    if (error != null) {
                        logError("[OpenInstall]installAppData:分享上报失败：${error}")
                        result.success(null)
                    } else {
                        val channelCode = installAppData?.channel
                        val bindData = installAppData?.data
                        logError("[OpenInstall]installAppData:channelCode=$channelCode,bindData=$bindData")
                        val ret = mapOf(
                            "channel" to channelCode,
                            "bindData" to bindData,
                        )
                        result.success(ret)
                    }
                }
            }

            "getJPushRegistrationID" -> {
                // A null registration id is answered as an empty string; only an exception turns
                // into JPUSH_ERROR.
                try {
                    val registrationId: String? = JPushUtils.registrationId
                    result.success(registrationId ?: "")
                } catch (e: Exception) {
                    logError("获取 JPush RegistrationID 失败: ${e.message}")
                    result.error("JPUSH_ERROR", "Failed to get RegistrationID: ${e.message}", null)
                }
            }

            "isHeadphonesConnected" -> {
                // Uses the Activity only to reach the audio service, then replies with the scan
                // from isHeadphonesConnected.
                val currentActivity = requireActivity(result) ?: return
                val audioManager =
                    currentActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                result.success(isHeadphonesConnected(audioManager))
            }

            "isUsbMicConnected" -> {
                // Scans input devices for the two USB types; any Throwable, including one from
                // getDevices, is answered with false.
                try {
                    // When this returns early, requireActivity has already replied with an error,
                    // so the catch below never adds a second reply for that case.
                    val currentActivity = requireActivity(result) ?: return
                    val audioManager =
                        currentActivity
                            .getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val devices =
                        audioManager.getDevices(
                            AudioManager.GET_DEVICES_INPUTS
                        )
                    var usbPluggedIn = false
                    for (device in devices) {
                        if (device.type == AudioDeviceInfo.TYPE_USB_DEVICE
                            || device.type == AudioDeviceInfo.TYPE_USB_HEADSET
                        ) {
                            usbPluggedIn = true
                            break
                        }
                    }
                    result.success(usbPluggedIn)
                } catch (e: Throwable) {
                    logError("isUsbMicConnected failed: " + e.message)
                    result.success(false)
                }
            }

            "cleanWakeUpData" -> {
                // Replies 0 once reset returns.
                OpenInstallHelper.reset()
                result.success(0)
            }

            "launchWechatSchemeOutsideTask" -> {
                val arguments = call.arguments
                if (arguments is Map<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    val args = arguments as Map<String, Any?>
                    val url = args["url"] as? String
                    if (url.isNullOrBlank()) {
                        result.error("INVALID_ARGUMENTS", "url is required.", null)
                        return
                    }
                    try {
                        // Uri.parse does not validate, so a malformed url only fails when
                        // startActivity finds no handler, and that failure is caught below as
                        // false.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                            addCategory(Intent.CATEGORY_BROWSABLE)
                            // NEW_TASK is required when starting from an application context;
                            // adding MULTIPLE_TASK opens a new task instead of bringing forward
                            // one the target already has.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                            // Restricting the intent to one package means startActivity throws if
                            // that app is absent, and the reply is then false.
                            setPackage("com.tencent.mm")
                        }
                        // Only the Activity's application context is used, yet a missing Activity
                        // still ends the call with ACTIVITY_UNAVAILABLE.
                        val context = requireActivity(result) ?: return
                        context.applicationContext.startActivity(intent)
                        result.success(true)
                    } catch (e: Exception) {
                        logError("launchWechatSchemeOutsideTask failed: ${e.message}")
                        result.success(false)
                    }
                } else {
                    result.error(
                        "INVALID_ARGUMENTS",
                        "Arguments are not in the expected format.",
                        null
                    )
                }
            }

            "trackAnalyticsEvent" -> {
                // Runs without an Activity; invalid input is rejected before HuaweiAnalyticsHelper
                // is called.
                val arguments = call.arguments
                if (arguments !is Map<*, *>) {
                    result.error(
                        "INVALID_ARGUMENTS",
                        "Arguments are not in the expected format.",
                        null
                    )
                    return
                }

                @Suppress("UNCHECKED_CAST")
                val args = arguments as Map<String, Any?>
                val eventId = args["eventId"] as? String
                if (eventId.isNullOrBlank()) {
                    result.error("INVALID_ARGUMENTS", "eventId is required.", null)
                    return
                }

                // Drops entries whose key is not a non-blank String or whose value is null.
                // Example: {"a":1,"":2,"b":null} becomes {"a":1}. Missing or non-map attributes
                // pass null.
                val eventValue = (args["attributes"] as? Map<*, *>)
                    ?.mapNotNull { entry ->
                        val key = entry.key as? String
                        val value = entry.value
                        if (key.isNullOrBlank() || value == null) {
                            null
                        } else {
                            key to value
                        }
                    }
                    ?.toMap()

                HuaweiAnalyticsHelper.onEvent(eventId, eventValue)
                result.success(true)
            }

            "reportClientAttribution" -> {
                val arguments = call.arguments
                if (arguments !is Map<*, *>) {
                    result.error(
                        "INVALID_ARGUMENTS",
                        "Arguments are not in the expected format.",
                        null
                    )
                    return
                }

                // Accepts any Number and truncates it, so 3, 3L and 3.7 all become 3; a missing or
                // non-numeric value is rejected.
                val actionType = (arguments["actionType"] as? Number)?.toInt()
                if (actionType == null) {
                    result.error("INVALID_ARGUMENTS", "actionType is required.", null)
                    return
                }

                // Uses the argument if it is non-blank, otherwise OpenInstall's channel code if
                // that is non-blank, otherwise null. Example: channelId "" with channel code "abc"
                // gives "abc".
                val channelId = (arguments["channelId"] as? String)
                    ?.takeIf { it.isNotBlank() }
                    ?: OpenInstallHelper.getChannelCode()?.takeIf { it.isNotBlank() }
                // Same fallback order for unionId, using the value from UserManager when the
                // argument is missing or blank.
                val unionId = (arguments["unionId"] as? String)
                    ?.takeIf { it.isNotBlank() }
                    ?: UserManager.getUnionIdOrEmpty().takeIf { it.isNotBlank() }

                // The network call runs on the IO dispatcher, and the reply is sent back on Main,
                // where the Flutter Result is meant to be answered.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val success = withContext(Dispatchers.IO) {
                            LaunchRepository().reportClientAttribution(
                                actionType,
                                channelId,
                                unionId,
                            )
                        }
                        result.success(success)
                    } catch (e: Exception) {
                        logError("reportClientAttribution failed: ${e.message}")
                        result.error("NETWORK_ERROR", e.message, null)
                    }
                }
            }

            "initAsrEngine" -> {
                // Speech handling lives in ChannelManager's handler; when none is registered, each
                // of the three speech methods replies false instead of an error.
                val speechHandler = ChannelManager.getSpeechRecognizerHandler()
                if (speechHandler != null) {
                    // 模型路径
                    val modelPath = "vosk-model-small-cn-0.22"
                    // The model is named by a fixed relative path; its loading is left to the
                    // speech handler.
                    logError("initAsrEngine: 开始初始化模型，路径: $modelPath")

                    // Initialisation runs in a coroutine on Main, and the reply waits for its
                    // outcome: true on success, INIT_ERROR when it returns false or throws.
                    CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val success = speechHandler.initAsrEngine(modelPath)
                            if (success) {
                                logError("initAsrEngine: 模型初始化成功")
                                result.success(true)
                            } else {
                                logError("initAsrEngine: 模型初始化失败")
                                result.error("INIT_ERROR", "模型初始化失败，请检查模型文件是否存在", null)
                            }
                        } catch (e: Exception) {
                            logError("initAsrEngine failed: ${e.message}")
                            result.error("INIT_ERROR", "初始化失败: ${e.message}", null)
                        }
                    }
                } else {
                    logError("initAsrEngine: SpeechRecognizerEventChannelHandler 未初始化")
                    result.success(false)
                }
            }

            "startSpeechRecognizer" -> {
                val speechHandler = ChannelManager.getSpeechRecognizerHandler()
                if (speechHandler != null) {
                    val arguments = call.arguments
                    // sessionId is optional; non-map arguments or a non-string value pass null to
                    // the handler.
                    val sessionId = if (arguments is Map<*, *>) {
                        @Suppress("UNCHECKED_CAST")
                        val args = arguments as Map<String, Any?>
                        args["sessionId"] as? String
                    } else {
                        null
                    }
                    // Replies with whatever the handler returns, without checking it.
                    val success = speechHandler.startSpeechRecognizer(sessionId)
                    result.success(success)
                } else {
                    logError("startSpeechRecognizer: SpeechRecognizerEventChannelHandler 未初始化")
                    result.success(false)
                }
            }

            "stopSpeechRecognizer" -> {
                val speechHandler = ChannelManager.getSpeechRecognizerHandler()
                if (speechHandler != null) {
                    val arguments = call.arguments
                    val sessionId = if (arguments is Map<*, *>) {
                        @Suppress("UNCHECKED_CAST")
                        val args = arguments as Map<String, Any?>
                        args["sessionId"] as? String
                    } else {
                        null
                    }
                    // Uses the same optional-sessionId rules as start, and the handler's return
                    // value is passed back unchanged.
                    val success = speechHandler.stopSpeechRecognizer(sessionId)
                    result.success(success)
                } else {
                    logError("stopSpeechRecognizer: SpeechRecognizerEventChannelHandler 未初始化")
                    result.success(false)
                }
            }

            else -> {
                // Lets Flutter raise MissingPluginException for method names this handler does not
                // know.
                result.notImplemented()
            }
        }
    }

    /**
     * 清理 Activity 引用
     */
    fun clearActivity() {
        // After this, Activity-dependent calls reply ACTIVITY_UNAVAILABLE and location requests
        // deliver null; location updates stop.
        activityRef.clear()
        locationHelper?.stopLocating()
    }

    /**
     * Helpers that turn callback outcomes into replies; each one takes the Result or the channel
     * it works on as a parameter.
     */
    companion object {
        /**
         * Refusal sends null at once, while a grant starts a fix whose outcome is pushed later by
         * requestLocation's callback.
         */
        private fun onLocationPermissionResult(channel: NativeMethodChannel, granted: Boolean) {
            if (granted) {
                // 权限已获得，开始定位
                channel.requestLocation()
            } else {
                // 权限被拒绝
                channel.sendLocationToFlutter(null)
            }
        }

        /**
         * Gives the numeric AudioDeviceInfo type, then the product name reported by the system.
         */
        private fun describeAudioDevice(device: AudioDeviceInfo): CharSequence {
            return "${device.type}:${device.productName}"
        }

        /**
         * Maps the three PayResult kinds to integer codes; every outcome is a success reply, so
         * Flutter checks the number and not an error.
         */
        private fun replyPayResult(result: MethodChannel.Result, rst: PayResult) {
            when (rst) {
                is PayResult.Success -> result.success(0)
                is PayResult.Failure -> result.success(-2)
                is PayResult.Cancel -> result.success(-1)
            }
        }

        /**
         * Like the three share helpers below, it passes WeChatApi's status on unchanged and does
         * not interpret it.
         */
        private fun replyShareMiniProgramResult(result: MethodChannel.Result, status: Int) {
            result.success(status)
        }

        private fun replyShareImageFriendResult(
            startTime: Long,
            result: MethodChannel.Result,
            status: Int,
        ) {
            // Example: a start of 10_000 ms and a callback at 10_350 ms log 350ms before the
            // status is returned.
            val duration = SystemClock.elapsedRealtime() - startTime
            logError("[SharePerf] channel shareImageToFriend callback ${duration}ms, result=$status")
            result.success(status)
        }

        private fun replyShareImageMomentsResult(result: MethodChannel.Result, status: Int) {
            result.success(status)
        }

        private fun replyShareWebpageMomentsResult(result: MethodChannel.Result, status: Int) {
            result.success(status)
        }

        private fun replyShareWebpageFriendResult(result: MethodChannel.Result, status: Int) {
            result.success(status)
        }
    }
}
