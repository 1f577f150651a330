/*
 * Drives the login screen's WeChat login and phone binding, and works out the user's country from
 * an IP. loginAndGetUserInfo chains a login call and a binding query, fills UserManager, then
 * hands navigation to EventBus events. The two bind methods check a code where needed, call the
 * bind endpoint and update UserManager. Results reach the UI through a bind-state StateFlow and
 * through LiveData for bind result, loading and view events. getCountryByIp falls back to a second
 * IP lookup and reports through a callback.
 */
package cn.pelmeno.feature.login.vm

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.pelmeno.feature.event.CloseLoginEnterMainEvent
import cn.pelmeno.feature.event.EnterBindPhonePageEvent
import cn.pelmeno.feature.login.m.repo.LoginRepository
import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.lib.base.BaseViewModel
import cn.pelmeno.lib.trace.Trace
import cn.pelmeno.lib.utils.logError
import cn.pelmeno.lib.utils.logErrorWithDefaultTag
import cn.pelmeno.lib.utils.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.greenrobot.eventbus.EventBus

class LoginViewModel : BaseViewModel() {

    // 登录业务处理类
    private val repository = LoginRepository()

    // 绑定状态
    private val mutableBindState = MutableStateFlow(false)
    /**
     * Read-only view of the bind flag. It starts false, and as a StateFlow it ignores an
     * assignment equal to the current value, so collectors only see changes.
     */
    private val bindState: StateFlow<Boolean> = mutableBindState

    // 绑定结果
    private val mutableBindResult = MutableLiveData<Boolean>()
    /**
     * Unlike bindState this LiveData has no initial value. It holds true or false once a login or
     * domestic bind attempt settles, and null again after clearBindResult.
     */
    private val bindResult: LiveData<Boolean> = mutableBindResult

    // 页面事件
    private val mutableViewEvent = MutableLiveData<ViewEvent>()
    private val viewEvent: LiveData<ViewEvent> = mutableViewEvent

    // 显示loading，状态：开始/结束
    private val mutableLoading = MutableLiveData<Boolean>()
    /**
     * True while a bind request is running. Both bind methods reset it in a finally block, so an
     * exception cannot leave it stuck at true.
     */
    private val loading: LiveData<Boolean> = mutableLoading

    private fun setLoading(show: Boolean) {
        // Setting value rather than calling postValue needs the main thread. Every caller here
        // runs either before launch or inside viewModelScope, which dispatches on the main thread.
        mutableLoading.value = show
    }

    // 设置绑定状态
    private fun setBindState(v: Boolean) {
        mutableBindState.value = v
    }

    // 设置绑定结果
    private fun setBindResult(success: Boolean) {
        mutableBindResult.value = success
    }

    /**
     * 获取用户信息
     */
    fun loginAndGetUserInfo(code: String) {
        // Each exit from this coroutine leaves a trace: bindResult is set to false on every
        // failure path and to true only when the user must go to the bind page. The bound path
        // ends with an EventBus event and does not set bindResult.
        viewModelScope.launch {
            try {
                // 添加60秒超时
                val response = withTimeoutOrNull(60000L) {
                    repository.loginAndGetUserInfoV2(code)
                }
                
                // 检查是否超时
                if (response == null) {
                    val errorMsg = "[LoginViewModel]登录请求超时（60秒）"
                    logError(errorMsg)
                    Trace.reportLoginEvent(errorMsg)
                    showToast("登录请求超时，请检查网络连接后重试")
                    setBindResult(false)
                    return@launch
                }
                
                logError(response.toString())

                // 检查599网络连接失败状态码
                if (!response.isSuccessful && response.code() == 599) {
                    // The error body is read into a local once, so the log line, the trace and the
                    // toast all show the same text.
                    val errorBodyString = response.errorBody()?.string()
                    val errorMsg = "[LoginViewModel]网络连接失败(599): $errorBodyString"
                    logError(errorMsg)
                    Trace.reportLoginEvent(errorMsg)
                    showToast("网络连接失败(599): $errorBodyString")
                    setBindResult(false)
                    return@launch
                }

                logError("[LoginViewModel]rsp:${response.body()?.data}")

                // Any other non-2xx code ends here. 599 has already been handled above, and only
                // that case shows the error body text.
                if (!response.isSuccessful) {
                    showToast("获取用户信息失败:errorCode = ${response.code()},msg = ${response.message()}")
                    val errorMsg = "[LoginViewModel]获取用户信息失败:errorCode = ${response.code()},msg = ${response.message()}"
                    logError(errorMsg)
                    Trace.reportLoginEvent(errorMsg)
                    setBindResult(false)
                    return@launch
                }

                if (response.body()?.data == null) {
                    Trace.reportLoginEvent("[LoginViewModel]rsp:$response")
                    logError("[LoginViewModel]响应数据为空")
                    setBindResult(false)
                    return@launch
                }

                // 使用安全的方式处理 data
                val userInfo = response.body()?.data
                if (userInfo == null) {
                    val errorMsg = "[LoginViewModel]rsp.body()?.data 为 null，let 块未执行"
                    logError(errorMsg)
                    Trace.reportLoginEvent(errorMsg)
                    setBindResult(false)
                    return@launch
                }
                
                val msg = "<微信登录->获取用户信息> : phone=${userInfo.phone},unionid=${userInfo.unionid},openid=${userInfo.openid}"
                logError(msg)

                // The unionId is stored before the binding query, so UserManager already holds it
                // when the user is sent to the bind page.
                UserManager.setUnionId(userInfo.unionid)
                val openId = userInfo.openid

                // 手机号或unionid为空时上报
                if (TextUtils.isEmpty(userInfo.phone) || TextUtils.isEmpty(userInfo.unionid)) {
                    val warningMsg = "[LoginViewModel]手机号(或unionid)为空:rsp:$response"
                    Trace.reportLoginEvent(warningMsg)
                }

                // 查询手机号与unionid是否绑定
                val bandingRsp = withTimeoutOrNull(60000L){
                    repository.queryAppPhoneUnionBanding(userInfo.phone, userInfo.unionid)
                }
                
                // 检查超时
                if (bandingRsp == null) {
                    val errorMsg = "[LoginViewModel]查询绑定状态请求超时（60秒）"
                    logError(errorMsg)
                    Trace.reportLoginEvent(errorMsg)
                    showToast("查询状态超时，请检查网络连接后重试")
                    setBindResult(false)
                    return@launch
                }

                // A non-2xx binding response goes to the else branch at the end, which shows the
                // code and message.
                if (bandingRsp.isSuccessful) {
                    logError("<查询手机号与unionid是否绑定>:${bandingRsp.message()}")
                    
                    // 检查响应数据
                    val bandingData = bandingRsp.body()?.data
                    if (bandingData == null) {
                        val errorMsg = "[LoginViewModel]查询绑定状态响应数据为空"
                        logError(errorMsg)
                        Trace.reportLoginEvent(errorMsg)
                        showToast("登录失败，请重试")
                        setBindResult(false)
                        return@launch
                    }
                    
                    // Only a bandingFlag of exactly 1 counts as bound. For example, 0 or any other
                    // number sends the user to the bind page, carrying the appPhone from the
                    // binding response.
                    if (bandingData.bandingFlag != 1) {
                        // 未绑定手机号
                        logError("[LoginViewModel]未绑定手机号,则进入手机号绑定页面")
                        mutableBindState.value = false
                        // A true bindResult here means the query finished and the flow moves on to
                        // binding. bindState stays false because no binding exists yet.
                        setBindResult(true)
                        EventBus.getDefault().post(EnterBindPhonePageEvent(bandingData.appPhone))
                        return@launch
                    }

                    // 已绑定，进入首页
                    logError("<查询手机号与unionid是否绑定>:已绑定,则进入首页")

                    // The profile fields come from the login response, but the phone comes from
                    // the binding response's appPhone.
                    UserManager.run {
                        // 更新全局数据
                        setUserId(userInfo.userId)
                        setNickname(userInfo.nickname)
                        setSex(userInfo.sex)
                        setHeadImgUrl(userInfo.headimgurl)

                        setPhone(bandingData.appPhone)
                        setUnionId(userInfo.unionid)

                        setWechatBindPhone(true)
                        setOpenId(openId)
                    }
                    // UserManager is filled before bindState changes and before the event is
                    // posted, so anything reacting to either one reads the new user data.
                    mutableBindState.value = true

                    // 关闭登录页，进入首页
                    EventBus.getDefault().post(CloseLoginEnterMainEvent(userInfo))
                } else {
                    val errorMsg = "[LoginViewModel]查询绑定失败:errorCode = ${bandingRsp.code()},msg = ${bandingRsp.message()}"
                    logError(errorMsg)
                    showToast("绑定失败:errorCode = ${bandingRsp.code()},msg = ${bandingRsp.message()}")
                    Trace.reportLoginEvent(errorMsg)
                    setBindResult(false)
                }
            } catch (e: Exception) {
                val errorMsg = "[LoginViewModel]登录异常: ${e.message}"
                showToast("登录异常: ${e.message}")
                logErrorWithDefaultTag("$errorMsg, stackTrace: ${e.stackTraceToString()}")
                Trace.reportLoginEvent(errorMsg)
                setBindResult(false)
            }
        }
    }

    // 海外用户绑定手机号，获取到unionId直接绑定
    fun bindAbroadPhoneUnionId(phone: String, unionId: String) {
        // Abroad users skip code verification. Only bindState changes on success, and bindResult
        // is left untouched, unlike the domestic path.
        logError("[LoginViewModel]海外用户直接绑定:phone:$phone,unionId=$unionId")
        setLoading(true)
        viewModelScope.launch {
            try {
                // The request runs on Dispatchers.IO. withContext then resumes on the main thread,
                // so the LiveData setters below are called on the right thread.
                val rsp = withContext(Dispatchers.IO) { repository.bandAppPhoneUnionId(phone, unionId, true) }
                // Success needs a 2xx response and a data value of exactly true. A false or null
                // data value falls through to the checks below.
                if (rsp.isSuccessful && rsp.body()?.data == true) {
                    // 绑定成功
                    UserManager.run {
                        setPhone(phone)
                        setWechatBindPhone(true)
                    }
                    logError("[LoginViewModel]海外用户绑定成功")
                    setBindState(true)
                } else if (rsp.body()?.status == 1000) {
                    // 手机号被绑定
                    showToast("手机号已被绑定，如需帮助请联系客服。")
                } else {
                    // 绑定失败
                    val msg = "[LoginViewModel]海外用户绑定失败:${rsp.code()},${rsp.message()}"
                    logErrorWithDefaultTag(msg)
                    showToast("手机号绑定失败")
                }
            } catch (e: Exception) {
                val errorMsg = "[LoginViewModel]bindAbroadPhoneUnionId exception: ${e.message}"
                logErrorWithDefaultTag("$errorMsg, stackTrace: ${e.stackTraceToString()}")
                showToast("网络异常，请稍后重试")
            } finally {
                // Runs after success, failure and caught exceptions alike, so the loading
                // indicator is always cleared once the coroutine finishes.
                setLoading(false)
            }
        }
    }

    fun getLoading() = loading
    /**
     * Resetting to null gives observers an empty value to treat as nothing pending. A LiveData
     * hands its latest value to each new observer, so a stale true would otherwise come back after
     * re-subscription.
     */
    fun clearLoading() { mutableLoading.value = null }

    fun getBindState() = bindState

    fun postViewEvent(e: ViewEvent) {
        // Setting value means each new event replaces the last one. Two events posted in the same
        // main-thread turn can reach an observer as only the second.
        mutableViewEvent.value = e
    }

    fun getViewEvent() = viewEvent

    fun getBindResult() = bindResult
    /**
     * Observers get null after this call and must treat it as no result.
     */
    fun clearBindResult() { mutableBindResult.value = null }

    /**
     * 获取验证码
     */
    fun getVerficationCode(country: String, fullNumber: String) {
        // The outcome is reported only through view events. An HTTP failure and an exception both
        // map to VERIFICATION_CODE_SEND_FAILURE.
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) { repository.getVerificationCode(country, fullNumber) }
                if (response.isSuccessful) {
                    postViewEvent(ViewEvent.VERIFICATION_CODE_SEND_SUCCESS)
                } else {
                    logError("[LoginViewModel]getVerficationCode:${response.message()}")
                    postViewEvent(ViewEvent.VERIFICATION_CODE_SEND_FAILURE)
                }
            } catch (e: Exception) {
                val errorMsg = "[LoginViewModel]getVerficationCode exception: ${e.message}"
                logErrorWithDefaultTag("$errorMsg, stackTrace: ${e.stackTraceToString()}")
                postViewEvent(ViewEvent.VERIFICATION_CODE_SEND_FAILURE)
            }
        }
    }

    /**
     * 校验并绑定手机号获取到的unionID
     * @param phone 待绑定的手机号
     * @param code 验证码
     * @param unionId 刚微信授权登录拿到的unionId
     */
    fun verifyCodeAndBindPhoneUnionId(country: String, phone: String, code: String, unionId: String) {
        logError("[LoginViewModel]国内用户校验与绑定:phone:$phone,***,unionId=$unionId")
        setLoading(true)
        viewModelScope.launch {
            try {
                // The bind request is sent only after the code check passes, so a wrong code never
                // reaches the bind endpoint.
                val verificationCodeRsp = withContext(Dispatchers.IO) { repository.verifyCode(country, phone, code) }
                val codeVerificationRsp = verificationCodeRsp.body()
                // Both a 2xx response and a body status of 200 are needed. A 2xx response with a
                // different status or a null body counts as a failed check.
                if (verificationCodeRsp.isSuccessful && codeVerificationRsp?.status == 200) {
                    logError("[LoginViewModel]验证码校验成功")
                    val rsp = withContext(Dispatchers.IO) { repository.bandAppPhoneUnionId(phone, unionId, false) }
                    if (rsp.isSuccessful && rsp.body()?.data == true) {
                        // 绑定成功
                        UserManager.run {
                            setPhone(phone)
                            setWechatBindPhone(true)
                        }
                        logError("[LoginViewModel]绑定成功")
                        setBindState(true)
                        // This path sets both bindState and bindResult, while the abroad path sets
                        // only bindState.
                        setBindResult(true)
                    } else if (rsp.body()?.status == 1000) {
                        // 手机号被绑定
                        showToast("手机号已被绑定，如需帮助请联系客服。")
                    } else {
                        // 绑定失败
                        val msg = "[LoginViewModel]${rsp.code()},${rsp.message()}"
                        logErrorWithDefaultTag(msg)
                        showToast("手机号绑定失败")
                    }
                } else {
                    //校验验证码失败
                    showToast("验证码校验失败")
                }
            } catch (e: Exception) {
                val errorMsg = "[LoginViewModel]verifyCodeAndBindPhoneUnionId exception: ${e.message}"
                logErrorWithDefaultTag("$errorMsg, stackTrace: ${e.stackTraceToString()}")
                showToast("网络异常，请稍后重试")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * 根据IP获取国家代码，获取失败时调用备用IP接口
     */
    fun getCountryByIp(ip: String? = null, callback: (success: Boolean, countryCode: String?, isAbroad: Boolean?) -> Unit) {
        // The success flag tells which other argument is filled. The primary lookup gives
        // countryCode with isAbroad null, the fallback gives isAbroad with countryCode null, and
        // failure gives both as null.
        viewModelScope.launch {
            try {
                // Any failure here goes to the fallback: a non-2xx response, a null body, a status
                // other than 200, or an exception.
                val response = repository.getCountryByIp(ip)
                if (!response.isSuccessful) {
                    logError("[LoginViewModel]HTTP请求失败: code=${response.code()}, message=${response.message()}，尝试备用接口")
                    tryFallbackIpService(ip, callback)
                    return@launch
                }
                // The inner try keeps body-handling errors apart from request errors, but both
                // send the flow to the fallback service.
                try {
                    val apiResponse = response.body()
                    if (apiResponse == null) {
                        logError("[LoginViewModel]响应体为空，尝试备用接口")
                        tryFallbackIpService(ip, callback)
                        return@launch
                    }
                    // 检查响应状态
                    if (apiResponse.status == 200) {
                        val countryCode = apiResponse.message
                        logError("[LoginViewModel]获取国家代码成功: $countryCode")
                        // 回调异常单独捕获
                        try {
                            callback(true, countryCode, null)
                        } catch (e: Exception) {
                            logErrorWithDefaultTag("[LoginViewModel]回调执行异常: ${e.message}")
                        }
                    } else {
                        // If the message is null, a fixed text is used for the log line. The value
                        // is not passed to the callback.
                        val errorMsg = apiResponse.message ?: "获取国家代码失败"
                        logError("[LoginViewModel]获取国家代码失败: status=${apiResponse.status}, message=$errorMsg")
                        tryFallbackIpService(ip, callback)
                    }
                } catch (e: Exception) {
                    logErrorWithDefaultTag("[LoginViewModel]响应体解析失败: ${e.message}，尝试备用接口")
                    tryFallbackIpService(ip, callback)
                }
            } catch (e: Exception) {
                logErrorWithDefaultTag("[LoginViewModel]获取国家代码异常: ${e.message}，尝试备用接口")
                tryFallbackIpService(ip, callback)
            }
        }
    }

    /**
     * 尝试使用备用IP服务判断是否为海外IP
     */
    private suspend fun tryFallbackIpService(ip: String?, callback: (success: Boolean, countryCode: String?, isAbroad: Boolean?) -> Unit) {
        // Each path through this function ends in exactly one callback call, and every callback
        // call is wrapped so it cannot throw back into getCountryByIp.
        try {
            logError("[LoginViewModel]开始调用备用IP接口")
            val fallbackResponse = repository.getIpInfoFromPconline(ip)
            if (!fallbackResponse.isSuccessful) {
                logError("[LoginViewModel]备用接口HTTP请求失败: code=${fallbackResponse.code()}, message=${fallbackResponse.message()}")
                // 回调异常单独捕获
                try {
                    callback(false, null, null)
                } catch (e: Exception) {
                    logErrorWithDefaultTag("[LoginViewModel]回调执行异常: ${e.message}")
                }
                return
            }
            try {
                val fallbackBody = fallbackResponse.body()
                if (fallbackBody != null) {
                    // 判断是否是国内：proCode = 999999 表示不是国内
                    val isAbroad = fallbackBody.proCode == 999999
                    logError("[LoginViewModel]备用接口返回: proCode=${fallbackBody.proCode}, isAbroad=$isAbroad")
                    try {
                        callback(true, null, isAbroad)
                    } catch (e: Exception) {
                        logErrorWithDefaultTag("[LoginViewModel]回调执行异常: ${e.message}")
                    }
                } else {
                    logError("[LoginViewModel]备用接口响应体为空")
                    try {
                        callback(false, null, null)
                    } catch (e: Exception) {
                        logErrorWithDefaultTag("[LoginViewModel]回调执行异常: ${e.message}")
                    }
                }
            } catch (e: Exception) {
                logErrorWithDefaultTag("[LoginViewModel]备用接口响应体解析失败: ${e.message}")
                try {
                    callback(false, null, null)
                } catch (e: Exception) {
                    logErrorWithDefaultTag("[LoginViewModel]回调执行异常: ${e.message}")
                }
            }
        } catch (e: Exception) {
            // Catches request failures from the fallback call itself and reports them to the
            // callback as a plain failure with no data.
            logErrorWithDefaultTag("[LoginViewModel]备用接口调用异常: ${e.message}")
            try {
                callback(false, null, null)
            } catch (e: Exception) {
                logErrorWithDefaultTag("[LoginViewModel]回调执行异常: ${e.message}")
            }
        }
    }
}
