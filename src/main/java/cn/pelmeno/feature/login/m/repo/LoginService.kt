/*
 * Declares the Retrofit endpoints for login: sending and checking codes, logging in, binding a
 * phone to a union id, and looking up a country or IP details. Each suspend function returns
 * Response, so an HTTP error status comes back as a Response rather than an exception, while
 * network failures still throw.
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
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Implemented at runtime by the proxy from NetworkConfig. The last function takes a full URL and
 * returns a raw body without the ApiResponse wrapper.
 */
interface LoginService {
    /**
     * The paths start with a slash, so Retrofit resolves them from the host root of the base URL
     * and ignores any path the base URL has.
     */
    @POST("/endpoint/live/send/message")
    suspend fun getVerificationCode(
        @Body param: GetVerificationCodeParam,
    ): Response<ApiResponse<GetVerificationCodeResult>>

    @POST("/endpoint/live/verify/code")
    suspend fun verifyCode(
        @Body param: GetVerificationCodeParam,
    ): Response<ApiResponse<GetVerificationCodeResult>>

    @POST("/endpoint/app/loginAndGetUserInfoV2")
    suspend fun loginAndGetUserInfoV2(
        @Body code: LoginAndGetUserInfoV2Param,
    ): Response<ApiResponse<LoginAndGetUserInfoV2Result>>

    @POST("/sae-gateway/kkhc-bizcenter-app/auth/queryAppPhoneUnionBanding")
    suspend fun queryAppPhoneUnionBanding(
        @Body request: AppPhoneUnionBandingParam,
    ): Response<ApiResponse<AppPhoneUnionBandingResult>>

    @POST("/sae-gateway/kkhc-bizcenter-app/auth/bandAppPhoneUnionId")
    suspend fun bandAppPhoneUnionId(
        @Body request: BandAppPhoneUnionIdParam,
    ): Response<ApiResponse<Boolean>>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null ip sends no ip
     * parameter at all.
     */
    @GET("/sae-gateway/kkhc-bizcenter-app/auth/getCountryByIp")
    suspend fun getCountryByIp(
        @Query("ip")
        ip: String? = null,
    ): Response<ApiResponse<String>>

    /**
     * Fetches IP info from the full URL given.
     */
    @GET
    suspend fun getIpInfoFromPconline(
        @Url
        url: String,
    ): Response<PconlineIpInfoResult>
}
