/*
 * Retrofit version-check endpoint. It returns the raw Response, so callers can read the HTTP code
 * before unwrapping the ApiResponse.
 */
package cn.pelmeno.feature.splash

import cn.pelmeno.lib.net.ApiResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AppVersionService {
    @POST("/sae-gateway/kkhc-bizcenter-app/appVersion/checkAndGetLatestVersion")
    suspend fun checkAndGetLatestVersion(@Body body: CheckAndGetLatestVersionRequest): Response<ApiResponse<CheckAndGetLatestVersionData>>
}
