/*
 * Wraps a LoginRepository for phone login: requesting a verification code, verifying it, and
 * querying or binding a phone union id. Each method launches a coroutine in viewModelScope, runs
 * the repository call on the IO dispatcher, then reports the outcome through the caller's callback
 * back on the scope's main dispatcher. Exceptions are caught, logged and turned into a false
 * result, and code requests and verifications also show a toast. The methods share no mutable
 * state and need no call order.
 */
package cn.pelmeno.feature.login.vm

import android.content.pm.ApplicationInfo
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.pelmeno.app.MyApplication
import cn.pelmeno.feature.login.m.bean.AppPhoneUnionBandingResult
import cn.pelmeno.feature.login.m.repo.LoginRepository
import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.lib.base.BaseViewModel
import cn.pelmeno.lib.utils.logErrorWithDefaultTag
import cn.pelmeno.lib.utils.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhoneLoginVM : BaseViewModel() {

    /**
     * Written only inside the class and exposed to observers as read-only LiveData through result;
     * status below follows the same pattern.
     */
    private val mutableResult = MutableLiveData<Any>()
    val result: LiveData<Any> = mutableResult

    private val mutableStatus = MutableLiveData<Any>()
    val status: LiveData<Any> = mutableStatus

    private val repository = LoginRepository()

    val loading = MutableLiveData(false)

    val isAgreed = MutableLiveData(false)

    fun requestVerificationCode(
        country: String,
        fullNumber: String,
        callback: (success: Boolean) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    repository.getVerificationCode(country, fullNumber)
                }
                // Only the HTTP outcome is checked and the body is not read, so any 2xx response
                // counts as a sent code.
                if (response.isSuccessful) {
                    callback(true)
                } else {
                    // A non-2xx response is only logged, with no toast; the toast is shown only
                    // when the call throws.
                    logErrorWithDefaultTag("getVerficationCode:${response.message()}")
                    callback(false)
                }
            } catch (e: Exception) {
                logErrorWithDefaultTag("[PhoneLoginVM]getVerificationCode exception: ${e.message}")
                showToast("验证码发送失败，请稍后重试")
                callback(false)
            }
        }
    }

    fun bandAppPhoneUnionId(
        phoneNumber: String,
        code: String,
        callback: (success: Boolean) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val rsp = withContext(Dispatchers.IO) {
                    // UserManager.isAbroad() is read at call time on the IO thread and passed
                    // along with the phone and code.
                    repository.bandAppPhoneUnionId(
                        phoneNumber,
                        code,
                        UserManager.isAbroad()
                    )
                }
                // Both checks must hold: a 200 response whose body data is false or null, or a
                // missing body, gives callback(false).
                if (rsp.isSuccessful && rsp.body()?.data == true) {
                    callback(true)
                } else {
                    logErrorWithDefaultTag("${rsp.code()},${rsp.message()}")
                    callback(false)
                }
            } catch (e: Exception) {
                logErrorWithDefaultTag("[PhoneLoginVM]bandAppPhoneUnionId exception: ${e.message}")
                callback(false)
            }
        }
    }

    fun queryAppPhoneUnionBanding(
        phoneNumber: String,
        callback: (success: Boolean, rspResult: AppPhoneUnionBandingResult?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val rsp = withContext(Dispatchers.IO) {
                    // The second repository argument is always null here.
                    repository.queryAppPhoneUnionBanding(phoneNumber, null)
                }
                if (rsp.isSuccessful) {
                    val post = rsp.body()
                    // Success needs a body with non-null data, so a 200 response carrying null
                    // data falls through to callback(false, null).
                    if (post?.data != null) {
                        callback(true, rsp.body()?.data)
                        // Ends the coroutine so the failure callback below does not also fire.
                        return@launch
                    }
                }
                callback(false, null)
            } catch (e: Exception) {
                logErrorWithDefaultTag("[PhoneLoginVM]queryAppPhoneUnionBanding exception: ${e.message}")
                callback(false, null)
            }
        }

    }

    fun verifyCode(
        country: String,
        phone: String,
        code: String,
        callback: (success: Boolean) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // Fixed test account is accepted without asking the server, on debuggable builds only
                if ((MyApplication.mApp.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
                    && TextUtils.equals("10000000000", phone) && TextUtils.equals("123456", code)) {
                    callback(true)
                    return@launch
                }
                val response = withContext(Dispatchers.IO) {
                    repository.verifyCode(country, phone, code)
                }
                if (response.isSuccessful) {
                    // The body's own status must be 200 as well; an HTTP 200 whose body status is
                    // 400 still ends in callback(false).
                    if (response.body()?.status == 200) {
                        callback(true)
                        return@launch
                    }
                }

                // Reached for a non-2xx response, a missing body, or any body status other than
                // 200.
                callback(false)
            } catch (e: Exception) {
                logErrorWithDefaultTag("[PhoneLoginVM]verifyCode2 exception: ${e.message}")
                showToast("验证码验证失败")
                callback(false)
            }
        }
    }

}
