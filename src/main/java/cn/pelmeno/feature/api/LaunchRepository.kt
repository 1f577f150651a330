/*
 * Reports app launch attribution to the server and returns whether it succeeded.
 * reportClientAttribution collects the brand, app version and OAID or push id from device helpers.
 * It sends these through the Retrofit LaunchService as a body and headers.
 */
package cn.pelmeno.feature.api

import cn.pelmeno.feature.api.bean.ClientAttributionParam
import cn.pelmeno.lib.net.NetworkConfig
import cn.pelmeno.lib.utils.DeviceUtils
import cn.pelmeno.lib.utils.PackageUtils
import cn.pelmeno.lib.utils.logError

class LaunchRepository {

  private val launchService = NetworkConfig.createService(LaunchService::class.java)

  /**
   * 启动上报
   */
  suspend fun reportClientAttribution(
      actionType: Int,
      channelId: String?,
      unionId: String?,
  ): Boolean {
    // A null or blank brand becomes null, and Retrofit leaves a header with a null value out of
    // the request.
    val brand = DeviceUtils.getBrand().takeIf { it.isNullOrBlank().not() }
    val appVersion = PackageUtils.appVersionName.orEmpty()
    val params = ClientAttributionParam(
        actionType = actionType,
        channelId = channelId,
        oaid = DeviceUtils.getOaidOrPushId(),
        unionId = unionId,
    )
    logError(
        "LaunchRepository reportClientAttribution params=$params, headers=platform=android, brand=$brand, AppVersion=$appVersion"
    )
    val response = launchService.clientAttribution(
        params = params,
        platform = "android",
        brand = brand,
        appVersion = appVersion,
    )
    val body = response.body()
    // Success needs both a 2xx HTTP code and a body status of 200, so HTTP 200 with status 500, or
    // a missing body, returns false.
    val success = response.isSuccessful && body?.status == 200
    if (success.not()) {
      logError(
          "LaunchRepository reportClientAttribution failed: http=${response.code()}, status=${body?.status}, message=${body?.message}"
      )
    }
    return success
  }

}
