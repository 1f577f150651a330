/*
 * Thin data layer for the login flow. Each suspend method packs its arguments into a request bean
 * and forwards it to a LoginService that NetworkConfig creates once. The Retrofit Response comes
 * back untouched: no method checks status codes or unwraps ApiResponse, so callers must read
 * isSuccessful and the body themselves. The methods keep no state between calls, so any order,
 * such as sending a code before verifying it, is up to the caller.
 */
package cn.pelmeno.feature.login.m.repo

import cn.pelmeno.feature.login.m.bean.AppPhoneUnionBandingParam
import cn.pelmeno.feature.login.m.bean.AppPhoneUnionBandingResult
import cn.pelmeno.feature.login.m.bean.BandAppPhoneUnionIdParam
import cn.pelmeno.feature.login.m.bean.GetVerificationCodeParam
import cn.pelmeno.feature.login.m.bean.GetVerificationCodeResult
import cn.pelmeno.feature.login.m.bean.LoginAndGetUserInfoV2Param
import cn.pelmeno.feature.login.m.bean.LoginAndGetUserInfoV2Result
import cn.pelmeno.feature.login.m.bean.PconlineIpInfoResult
import cn.pelmeno.lib.net.ApiResponse
import cn.pelmeno.lib.net.NetworkConfig
import retrofit2.Response

class LoginRepository {
    /**
     * Built once per repository instance, and every method below goes through this one proxy.
     */
    private val loginService: LoginService = NetworkConfig.createService(LoginService::class.java)

    suspend fun getVerificationCode(
        country: String,
        phoneNum: String,
    ): Response<ApiResponse<GetVerificationCodeResult>> {
        var param = GetVerificationCodeParam(
            phone = phoneNum,
            country = country,
        )
        return loginService.getVerificationCode(param)
    }

    suspend fun verifyCode(
        country: String,
        phone: String,
        code: String,
    ): Response<ApiResponse<GetVerificationCodeResult>> {
        // Reuses the send-code bean with code filled in, so the verify request carries phone,
        // country and code together.
        var param = GetVerificationCodeParam(
            phone = phone,
            country = country,
            code = code,
        )
        return loginService.verifyCode(param)
    }

    suspend fun loginAndGetUserInfoV2(
        code: String,
    ): Response<ApiResponse<LoginAndGetUserInfoV2Result>> {
        var param = LoginAndGetUserInfoV2Param(code = code)
        return loginService.loginAndGetUserInfoV2(param)
    }


    suspend fun queryAppPhoneUnionBanding(
        appPhone: String?,
        unionId: String?,
    ): Response<ApiResponse<AppPhoneUnionBandingResult>> {
        var request = AppPhoneUnionBandingParam(
            appPhone = appPhone,
            unionId = unionId,
        )
        return loginService.queryAppPhoneUnionBanding(request)
    }

    suspend fun bandAppPhoneUnionId(
        phone: String,
        unionId: String,
        isAbroad: Boolean,
    ): Response<ApiResponse<Boolean>> {
        // The arguments are positional, so their order must match the parameter order of the
        // bean's constructor.
        var request = BandAppPhoneUnionIdParam(
            phone,
            unionId,
            isAbroad,
        )
        return loginService.bandAppPhoneUnionId(request)
    }

    suspend fun getCountryByIp(
        ip: String? = null,
    ): Response<ApiResponse<String>> {
        return loginService.getCountryByIp(ip)
    }

    suspend fun getIpInfoFromPconline(
        ip: String? = null,
    ): Response<PconlineIpInfoResult> {
        // This is an absolute URL sent through @Url, so it bypasses the NetworkConfig base URL. The
        // lookup service is a setting: the system property "pelmeno.ipLookup.url", when set.
        val service = System.getProperty("pelmeno.ipLookup.url") ?: "https://whois.pconline.com.cn/ipJson.jsp"
        var url = "$service?ip=&json=true"
        if (ip?.isNotEmpty() == true) {
            url = "$service?ip=$ip&json=true"
        }
        return loginService.getIpInfoFromPconline(url)
    }
}
