/*
 * Declares the Retrofit POST endpoint for launch attribution, with the parameters sent as a JSON
 * body and platform, brand and app version sent as headers.
 */
package cn.pelmeno.feature.api

import cn.pelmeno.feature.api.bean.ClientAttributionParam
import cn.pelmeno.lib.net.ApiResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface LaunchService {

  @POST("/sae-gateway/kkhc-bizcenter-app/launch/clientAttribution")
  suspend fun clientAttribution(
      @Body params: ClientAttributionParam,
      @Header("platform") platform: String,
      @Header("brand") brand: String?,
      @Header("AppVersion") appVersion: String,
  ): Response<ApiResponse<Any?>>

}
