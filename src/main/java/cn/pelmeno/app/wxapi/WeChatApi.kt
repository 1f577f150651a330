/*
 * Wraps the WeChat open SDK for login, app payment, mini-program launch, sharing and
 * customer-service chat, and routes the SDK's answers back to the callers that asked. Each send
 * method stores its callback in a field or map first and then hands a request to the shared
 * IWXAPI. WeChat later returns to an entry activity, which passes its intent to handleIntent; the
 * SDK then calls onReq, onResp or onPayResp. These branch on the response type, invoke and clear
 * the matching callback, and finish the activity. init must run first, since every request goes
 * through mWxApi.
 */
package cn.pelmeno.app.wxapi

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils

import cn.pelmeno.app.MyApplication
import cn.pelmeno.feature.event.CloseLoginEnterMainEvent
import cn.pelmeno.feature.login.m.bean.LoginAndGetUserInfoV2Result
import cn.pelmeno.feature.splash.SplashActivity
import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.lib.pay.PayResult
import cn.pelmeno.lib.utils.Logger
import cn.pelmeno.lib.utils.MiniProgramReturnPayloadDecoder
import cn.pelmeno.lib.utils.SchemeUtils
import cn.pelmeno.lib.utils.logError
import cn.pelmeno.lib.utils.showToast

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object WeChatApi {
    /**
     * Stays null until init runs; every caller uses a safe call, so before init requests are
     * dropped silently and isWXAppInstalled reports false.
     */
    private var mWxApi: IWXAPI? = null
    const val WX_APP_ID = "YOUR_WX_APP_ID"
    private lateinit var mApp: Application
    /**
     * A single slot, so only one login can be pending: a second sendReq replaces the first
     * callback. Every SENDAUTH branch in onResp clears it.
     */
    private var mLoginCallback: ((code: String) -> Unit)? = null
    /**
     * Keyed by prepayId so a PayResp can find its caller; an entry is removed only when a result
     * with code OK, COMM or USER_CANCEL arrives.
     */
    private val mapPayCallback = mutableMapOf<String, (result: PayResult) -> Unit>()
    /**
     * Holds at most one entry, because launchMiniProgram always writes the same key; a new launch
     * replaces any earlier callback.
     */
    private val miniPayCallback = mutableMapOf<String, (result: PayResult) -> Unit>()

    /** 小程序 [WXLaunchMiniProgram] 返回 [loginLoad] 解密成功后的明文 JSON */
    private var miniProgramLoginJsonCallback: ((String) -> Unit)? = null

    /**
     * One slot shared by every share method; the latest share that passes a callback replaces an
     * earlier one, and any share result clears it.
     */
    private var shareCallback: ((status: Int) -> Unit)? = null

    /**
     * 初始化
     */
    fun init(app: Application) {
        mApp = app
        // Every other method reads mWxApi, so this has to run before any request is sent.
        mWxApi = WXAPIFactory.createWXAPI(app, WX_APP_ID, true)
        // 注册到微信
        mWxApi?.registerApp(WX_APP_ID)
    }

    /**
     * 发送登录请求到微信终端，等待微信返回onResp
     */
    fun sendReq(callback: (code: String) -> Unit) {
        // The callback is stored before sending so onResp can find it; if mWxApi is null it stays
        // stored but no request goes out.
        mLoginCallback = callback
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo" // 应用授权作用域：获取用户个人信息
        // The state is fixed, and onResp never compares it with the state WeChat returns.
        req.state = "wechat_login_demo" // 用于保持请求和回调的状态
        mWxApi?.sendReq(req)
    }

    fun handleIntent(intent: Intent, activity: IWXAPIEventHandler) {
        // The SDK parses the entry activity's intent and calls that handler's onReq or onResp.
        mWxApi?.handleIntent(intent, activity)
    }

    fun sendPayReq(
        partnerId: String,
        prepayId: String,
        nonceStr: String,
        timeStamp: String,
        sign: String,
        callback: ((result: PayResult) -> Unit)?
    ) {
        // A null callback registers nothing, and reusing a prepayId replaces the earlier callback
        // under that key.
        callback?.let { mapPayCallback[prepayId] = it }
        val payReq = PayReq()
        payReq.appId = WX_APP_ID
        payReq.partnerId = partnerId
        payReq.prepayId = prepayId
        payReq.packageValue = "Sign=WXPay"
        payReq.nonceStr = nonceStr
        payReq.timeStamp = timeStamp
        payReq.sign = sign
        mWxApi?.sendReq(payReq)
    }

    fun launchMiniProgram(
        orderId: String,
        miniProgramId: String,
        path: String,
        callback: ((result: PayResult) -> Unit)?,
        loginPayloadCallback: ((String) -> Unit)? = null,
    ) {
        // WeChat returns from one mini program at a time and its answer carries no order id, so
        // the callback is kept under the key onResp reads.
        callback?.let { miniPayCallback[""] = it }
        // Assigned even when null, so a launch without a login callback cancels any earlier login
        // wait, and onResp then treats the return as a pay result.
        miniProgramLoginJsonCallback = loginPayloadCallback
        val req = WXLaunchMiniProgram.Req()
        req.userName = miniProgramId // 填小程序原始id
        req.path = path
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 正式版

        mWxApi?.sendReq(req)
    }

    /**
     * 返回好友分享结果
     * @param errCode 0代表分享成功
     */
    private fun onShareCallback(errCode: Int, transaction: String) {
        // Maps the WeChat code to the caller's status: OK gives 1, user cancel gives -2, and any
        // other code gives 0.
        when (errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                //用户分享成功
                shareCallback?.invoke(1)
            }

            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                //用户取消分享
                shareCallback?.invoke(-2)
            }

            else -> {
                //分享失败
                shareCallback?.invoke(0)
            }
        }
        // A result answers one share only, so a later share made without a callback reports to
        // none.
        shareCallback = null
    }

    /**
     * 获取是否安装微信
     */
    val isWXAppInstalled: Boolean
        get() = if (mWxApi != null) {
            mWxApi!!.isWXAppInstalled
        } else false

    fun wxCustomer() {
        // Nothing happens when WeChat is installed but its reported API level is below the
        // threshold; the toast appears only when WeChat is missing.
        if (isWXAppInstalled) {
            // 微信客服需要的最低 SDK 版本
            if ((mWxApi?.wxAppSupportAPI ?: 0) >= 671090490) {
                val req = WXOpenCustomerServiceChat.Req()
                req.corpId = "YOUR_CORP_ID" // 企业ID
                req.url =
                    "https://work.weixin.qq.com/kfid/YOUR_KF_ID" // 客户联系URL
                mWxApi?.sendReq(req)
            }
        } else {
            showToast("请安装微信")
        }
    }

    /**
     * 微信回调会回调这里来，处理请求
     */
    fun onReq(req: BaseReq?, activity: Activity) {
        Logger.log(
            msg = "WXEntryActivity:处理微信 请求"
        )
        // Only show-message requests are handled; any other request leaves the entry activity
        // open.
        if (req?.type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            if (req is ShowMessageFromWX.Req) {
                val extInfo = req.message.messageExt
                logError("WXEntryActivity:extInfo=$extInfo")
                // messageExt may be null, and orEmpty turns that into an empty string. A parsed
                // payload opens its own target, and a null result falls back to SplashActivity;
                // either way the entry activity finishes.
                val payload = SchemeUtils.parsePayload(extInfo.orEmpty())
                if (payload != null) {
                    val intent = SchemeUtils.buildIntent(payload)
                    activity.startActivity(intent)
                    activity.finish()
                } else {
                    val intent = Intent()
                    intent.setClass(
                        activity,
                        SplashActivity::class.java,
                    )
                    activity.startActivity(intent)
                    activity.finish()
                }
            }
        }
    }

    /**
     * 自己写代码,处理回调
     */
    fun onResp(resp: BaseResp, activity: Activity) {
        Logger.log(
            msg = "WXEntryActivity:处理微信 返回的响应,type=${resp.type}"
        )
        // Each branch finishes the entry activity once its response has been handled.
        if (resp.type == ConstantsAPI.COMMAND_SENDAUTH) {
            // 发送登录请求的回调
            val sendAuthResp = resp as SendAuth.Resp
            when (sendAuthResp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    // 用户同意
                    val code = sendAuthResp.code
                    // TextUtils.isEmpty treats both null and "" as empty, so a missing code shows
                    // a toast and the callback is not invoked.
                    if (!TextUtils.isEmpty(code)) {
                        mLoginCallback?.invoke(code)
                    } else {
                        showToast("微信码获取失败")
                    }
                    // Cleared in every branch, so an old callback can never receive a later
                    // login's code.
                    mLoginCallback = null
                    activity.finish()
                }

                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    // 用户取消
                    showToast("用户取消登录")
                    mLoginCallback = null
                    activity.finish()
                }

                BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                    // 用户拒绝
                    showToast("用户拒绝登录")
                    mLoginCallback = null
                    activity.finish()
                }

                else -> {
                    showToast("授权失败(errCode=${sendAuthResp.errCode})")
                    mLoginCallback = null
                    activity.finish()
                }
            }
        } else if (resp.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            //分享给好友结果
            logError("分享给好友结果:,errCode=${resp.errCode}")
            onShareCallback(resp.errCode, resp.transaction)
            activity.finish()
        }  else if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // A pay result can arrive here or through onPayResp, and both use the same prepayId
            // lookup.
            logError("支付:onPayFinish,errCode=${resp.errCode}")
            if (resp is PayResp) {
                // Any other error code invokes no callback and leaves the map entry in place.
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        onPayCallback(resp.prepayId, PayResult.Success())
                    }

                    BaseResp.ErrCode.ERR_COMM -> {
                        onPayCallback(resp.prepayId, PayResult.Failure())
                    }

                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        onPayCallback(resp.prepayId, PayResult.Cancel())
                    }
                }
            }
            activity.finish()
        } else if (resp.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            val launchResp = resp as WXLaunchMiniProgram.Resp
            // A null extMsg becomes "", which falls through to the Failure branch below.
            val extMsg = launchResp.extMsg ?: ""
            logError("微信小程序返回值:extraData=$extMsg")
            // Only a launch that waits for a login payload reads one; a pay return is never one.
            val decrypted = if (miniProgramLoginJsonCallback != null) MiniProgramReturnPayloadDecoder.decodePayload(extMsg) else null
            // For example, decoded JSON that carries both unionId and phoneNumber is stored and
            // then passed to the callback. If applying it fails, the callback is not invoked, but
            // it is still cleared.
            if (decrypted != null) {
                logError("小程序 loginLoad 解密成功")
                if (applyMiniProgramLoginPayload(decrypted)) {
                    miniProgramLoginJsonCallback?.invoke(decrypted)
                }
                miniProgramLoginJsonCallback = null
                activity.finish()
                return
            }
            // A login launch whose return has loginLoad= but cannot be decoded ends here, so no
            // pay callback fires for it.
            if (extMsg.contains("loginLoad=") && miniProgramLoginJsonCallback != null) {
                logError("小程序 loginLoad 解密失败 extMsg=$extMsg")
                miniProgramLoginJsonCallback = null
                activity.finish()
                return
            }
            when {
                // Cancel is checked before success, so a message containing both counts as Cancel;
                // "success" alone gives Success, and "" gives Failure.
                extMsg.contains("cancel") -> {
                    // The empty key matches the one launchMiniProgram stores under.
                    onMiniProgramPayCallback("", PayResult.Cancel())
                }
                extMsg.contains("success") -> {
                    onMiniProgramPayCallback("", PayResult.Success())
                }
                else -> {
                    onMiniProgramPayCallback("", PayResult.Failure())
                }
            }
            activity.finish()
        } else {
            // Unhandled response types show their numeric type in a toast.
            showToast("微信返回:${resp.type}")
            activity.finish()
        }
    }

    /**
     * 处理微信支付回调
     */
    fun onPayResp(resp: BaseResp, activity: Activity) {
        Logger.log(
            msg = "WXPayEntryActivity:处理微信 返回的响应,type=${resp.type}"
        )
        // A response that is not a PayResp only finishes the activity.
        if (resp is PayResp) {
            logError("支付:onPayResp,resp=${resp.prepayId},${resp.errCode}")
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    onPayCallback(resp.prepayId, PayResult.Success());
                }

                BaseResp.ErrCode.ERR_COMM -> {
                    onPayCallback(resp.prepayId, PayResult.Failure());
                }

                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    onPayCallback(resp.prepayId, PayResult.Cancel());
                }
            }
        }
        activity.finish()
    }

    /**
     * Called with the response's prepayId; if no callback was registered for it, the result is
     * dropped.
     */
    private fun onPayCallback(outTradeNo: String, payResult: PayResult) {
        // Each payment answers once, so its callback is taken out of the map.
        val callback = mapPayCallback.remove(outTradeNo)
        callback?.invoke(payResult)
    }

    private fun onMiniProgramPayCallback(outTradeNo: String, payResult: PayResult) {
        val callback = miniPayCallback.remove(outTradeNo)
        callback?.invoke(payResult)
    }

    @Throws(IOException::class)
    fun shareMiniProgramToFriend(
        miniProgramId: String,
        pagePath: String,
        webUrl: String,
        title: String,
        desc: String,
        imageBytes: ByteArray?,
        callback: ((status: Int) -> Unit)?,
    ) {
        // When mWxApi is null, nothing is sent and the callback is not stored.
        mWxApi?.let {
            WxShareUtil.shareMiniProgramToFriend(
                MyApplication.mApp,
                it,
                miniProgramId,
                pagePath,
                webUrl,
                title,
                desc,
                imageBytes,
            )
            // The callback is stored only after WxShareUtil returns, so if it throws IOException,
            // nothing is stored. A null callback leaves any earlier pending callback in place.
            if (callback != null) {
                shareCallback = callback
            }
        }
    }

    @Throws(IOException::class)
    fun shareWebpageToFriend(
        url: String,
        title: String,
        desc: String,
        imageBytes: ByteArray?,
        callback: ((status: Int) -> Unit)?,
    ) {
        mWxApi?.let {
            WxShareUtil.shareWebpageToFriend(
                MyApplication.mApp,
                it,
                url,
                title,
                desc,
                imageBytes,
            )
            if (callback != null) {
                shareCallback = callback
            }
        }
    }

    @Throws(IOException::class)
    fun shareWebpageToMoments(
        url: String,
        title: String,
        desc: String,
        imageBytes: ByteArray?,
        callback: ((status: Int) -> Unit)?,
    ) {
        mWxApi?.let {
            WxShareUtil.shareWebpageToMoments(
                MyApplication.mApp,
                it,
                url,
                title,
                desc,
                imageBytes,
            )
            if (callback != null) {
                shareCallback = callback
            }
        }
    }

    fun shareImageToFriend(imagePath: String?, callback: ((status: Int) -> Unit)?) {
        // t0 is used only to log how long dispatching to WxShareUtil took.
        val t0 = SystemClock.elapsedRealtime()
        logError("[SharePerf] WeChatApi.shareImageToFriend start path=$imagePath")
        mWxApi?.let {
            WxShareUtil.shareImageToFriend(MyApplication.mApp, it, imagePath)
            logError("[SharePerf] WeChatApi.shareImageToFriend dispatched ${SystemClock.elapsedRealtime() - t0}ms")
            if (callback != null) {
                shareCallback = callback
            }
        } ?: logError("[SharePerf] WeChatApi.shareImageToFriend abort, wxApi=null")
    }


    fun shareImageToMoments(imagePath: String?, callback: ((status: Int) -> Unit)?) {
        // Unlike shareImageToFriend, a null mWxApi here is not logged.
        mWxApi?.let {
            WxShareUtil.shareImageToMoments(MyApplication.mApp, it, imagePath)
            if (callback != null) {
                shareCallback = callback
            }
        }
    }

    /**
     * 从明文 JSON 写入本地用户信息，并通知登录页跳转（成功才返回 true）。
     */
    private fun applyMiniProgramLoginPayload(jsonPlain: String): Boolean {
        // Malformed JSON throws inside the try, so the user sees the failure toast and the method
        // returns false with nothing stored.
        return try {
            val json = JSONObject(jsonPlain)
            val unionId = json.optString("unionId", "").trim()
            val phone = json.optString("phoneNumber", "").trim()
            // Both fields are trimmed, so a whitespace-only value counts as missing; for example,
            // {"unionId":" ","phoneNumber":"x"} returns false without touching UserManager.
            if (unionId.isEmpty() || phone.isEmpty()) {
                logError("[WeChatApi] 小程序登录 loginLoad 缺少 unionId 或 phoneNumber")
                showToast("登录信息不完整")
                return false
            }
            // User data is written before the event is posted, so a subscriber that reads
            // UserManager while handling the event sees the new values.
            UserManager.setUnionId(unionId)
            UserManager.setPhone(phone)
            // 标记为已绑定手机号
            UserManager.setWechatBindPhone(true)
            // Only the phone and unionId fields carry values; every other field is null or 0.
            val loginResult = LoginAndGetUserInfoV2Result(null, null, null, 0, null, null, null, phone, null, null, unionId, null)
            EventBus.getDefault().post(CloseLoginEnterMainEvent(loginResult))
            true
        } catch (e: Exception) {
            logError("[WeChatApi] 解析小程序登录 payload 失败: ${e.message}")
            showToast("登录失败")
            false
        }
    }
}
