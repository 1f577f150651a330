/*
 * Binds a WeChat sign-in to a phone number and reports failures through bindResult.
 * loginAndGetUserInfo first exchanges the authorization code for the WeChat profile, then asks the
 * server whether that unionid is tied to the phone. Both requests run on the IO dispatcher, while
 * handling of their results stays in viewModelScope. Only a confirmed bind stores the profile in
 * UserManager and posts CloseLoginEnterMainEvent. Every other path sets bindResult to false, so
 * observers only ever receive false or null.
 */
package cn.pelmeno.feature.login.vm

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.pelmeno.feature.event.CloseLoginEnterMainEvent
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
import org.greenrobot.eventbus.EventBus

class BindWechatVm : BaseViewModel() {
    private val repository = LoginRepository()

    /**
     * Nullable so resetBindResult can clear a consumed false, because LiveData would otherwise
     * redeliver the last value to a new observer.
     */
    private val mutableBindResult: MutableLiveData<Boolean?> = MutableLiveData()
    val bindResult: LiveData<Boolean?> = mutableBindResult

    fun resetBindResult() {
        mutableBindResult.value = null
    }

    fun loginAndGetUserInfo(code: String, phoneNum: String) {
        viewModelScope.launch {
            try {
                // Code after withContext resumes in viewModelScope on the main dispatcher, which
                // is why the LiveData value is set directly.
                val response = withContext(Dispatchers.IO) {
                    repository.loginAndGetUserInfoV2(code)
                }
                if (response.isSuccessful) {
                    if (response.body()?.data == null) {
                        Trace.reportLoginEvent("[BindWechatVm]rsp.body()?.data==null," + response)
                    }
                    val rsp = response.body()
                    val wechatUserInfo = rsp?.data
                    // A successful HTTP status with a missing body or data still counts as
                    // failure, after the trace above records the raw response.
                    if (rsp == null || wechatUserInfo == null) {
                        mutableBindResult.value = false
                        return@launch
                    }
                    val unionid = wechatUserInfo.unionid
                    val openId = wechatUserInfo.openid
                    // isEmpty is also true for null, so the !! in the binding query below relies
                    // on this check.
                    if (TextUtils.isEmpty(unionid)) {
                        logError("unionid 空")

                        Trace.reportLoginEvent("[BindWechatVm]unionid 空")

                        mutableBindResult.value = false
                        return@launch
                    }
                    //查询是否绑定手机号
                    val bandingRsp = withContext(Dispatchers.IO) {
                        repository.bandAppPhoneUnionId(phoneNum, unionid!!, UserManager.isAbroad())
                    }
                    // Bound only when the call succeeded and data is exactly true; false or null
                    // data falls through to the checks below.
                    if (bandingRsp.isSuccessful && bandingRsp.body()?.data == true) {

                        logError("bandingRst.data:" + bandingRsp.message())
                        UserManager.setUserId(wechatUserInfo.userId)
                        UserManager.setNickname(wechatUserInfo.nickname)
                        UserManager.setSex(wechatUserInfo.sex)
                        UserManager.setHeadImgUrl(wechatUserInfo.headimgurl)
                        UserManager.setPhone(phoneNum)
                        UserManager.setUnionId(wechatUserInfo.unionid)
                        UserManager.setWechatBindPhone(true)
                        UserManager.setOpenId(openId)
                        logError("已绑定,则进入首页:phone=${UserManager.getPhone()},unionId=${UserManager.getUnionId()},wechatBindPhone=${UserManager.isWechatBindPhone()}")
                        //关闭登录页面,进入首页
                        EventBus.getDefault().post(CloseLoginEnterMainEvent(wechatUserInfo))
                    } else if (bandingRsp.body()?.status == 1000) {//重复错误
                        // Reached when the body carries status 1000; a non-2xx Retrofit response
                        // has a null body, so it goes to the final else instead.
                        showToast("用户已绑定手机号，如需帮助请联系客服。")
                        mutableBindResult.value = false
                    } else {
                        logError("登录失败:resp=${bandingRsp},bandingRsp.isSuccessful ==${bandingRsp.isSuccessful},errorCode = ${bandingRsp.code()},msg = ${bandingRsp.message()},body=${bandingRsp.body()},data=${bandingRsp.body()?.data}")
                        showToast("登录失败:resp=${bandingRsp}, bandingRsp.isSuccessful=${bandingRsp.isSuccessful},errorCode = ${bandingRsp.code()},msg = ${bandingRsp.message()},body=${bandingRsp.body()},data=${bandingRsp.body()?.data}")

                        logError("绑定失败")

                        logError("查询绑定失败:errorCode = ${bandingRsp.code()},msg = ${bandingRsp.message()}")

                        Trace.reportLoginEvent("[BindWechatVm]查询绑定失败:errorCode = ${bandingRsp.code()},msg = ${bandingRsp.message()}")

                        mutableBindResult.value = false
                    }
                } else {
                    // The profile request itself failed, so no binding query is made.
                    logErrorWithDefaultTag("获取用户信息失败:errorCode = ${response.code()},msg = ${response.message()}")
                    Trace.reportLoginEvent("[BindWechatVm]获取用户信息失败:errorCode = ${response.code()},msg = ${response.message()}")
                    mutableBindResult.value = false
                }
            } catch (exception: Exception) {
                // 处理异常情况
                logErrorWithDefaultTag("[BindWechatVm]loginAndGetUserInfo exception: ${exception.message}, stackTrace: ${exception.stackTraceToString()}")
                Trace.reportLoginEvent("[BindWechatVm]loginAndGetUserInfo exception: ${exception.message}")
                // Any exception from either request ends here as a failed bind with a network
                // hint.
                showToast("绑定失败，请检查网络连接后重试")
                mutableBindResult.value = false
            }
        }
    }
}
