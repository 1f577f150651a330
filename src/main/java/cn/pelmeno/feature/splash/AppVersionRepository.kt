/*
 * Asks the backend for the latest app version, sending the user's union id, channel, app version
 * name and CPU bitness, and stores the mini-program login settings from the reply in SpUtils. The
 * Retrofit service is created once per repository instance through NetworkConfig.
 * checkAndGetLatestVersion must be called from a coroutine, and it logs exceptions instead of
 * throwing them.
 */
package cn.pelmeno.feature.splash

import android.os.Build
import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.lib.net.NetworkConfig
import cn.pelmeno.lib.storage.SpUtils
import cn.pelmeno.lib.utils.DeviceUtils
import cn.pelmeno.lib.utils.PackageUtils
import cn.pelmeno.lib.utils.logError

class AppVersionRepository {

    private val service: AppVersionService = NetworkConfig.createService(AppVersionService::class.java)

    companion object

    // 获取设备的 ABI 位数
    private fun getAbiBitness(): Int? {
        // A device listing both "arm64-v8a" and "armeabi-v7a" reports 64. A device with neither
        // known pair returns null, and that null is sent in the request.
        val abis = Build.SUPPORTED_ABIS
        val has64bit = abis.any { it == "arm64-v8a" || it == "x86_64" }
        val has32bit = abis.any { it == "armeabi-v7a" || it == "x86" }
        return when {
            has64bit -> 64
            has32bit -> 32
            else -> null
        }
    }

    /**
     * 检查最新版本，并保存小程序登录配置。
     *
     */
    suspend fun checkAndGetLatestVersion() {

        try {
            val bitness = getAbiBitness()
            val response = service.checkAndGetLatestVersion(
                CheckAndGetLatestVersionRequest(
                    UserManager.getUnionId(),
                    DeviceUtils.getChannelId(),
                    PackageUtils.appVersionName ?: "",
                    bitness
                )
            )
            // On a non-2xx code, or any failed step below, nothing is written, so previously saved
            // values stay as they were.
            if (!response.isSuccessful) {
                logError("[AppVersion] http=${response.code()}")
                return
            }
            val body = response.body() ?: return
            if (body.status != 200) {
                logError("[AppVersion] status=${body.status} msg=${body.message}")
                return
            }

            // A missing data or update block returns quietly, without writing either key.
            val updateInfo: AppVersionUpdateInfo =
                body.data?.update ?: return

            // 保存 useMiniProgramLogin 到 SpUtils
            val useMiniProgramLogin = updateInfo.useMiniProgramLogin ?: 0
            SpUtils.putInt("KEY_USE_MINI_PROGRAM_LOGIN", useMiniProgramLogin)
            // A null, empty or whitespace-only id such as "  " is saved as the placeholder
            // instead. A missing login flag is saved as 0.
            val finalAppId =
                updateInfo.appMiniProgramId?.trim()
                    ?.takeIf { it.isNotEmpty() }
                    ?: "gh_placeholder"
            SpUtils.putString("KEY_APP_MINI_PROGRAM_ID", finalAppId)
        } catch (e: Exception) {
            logError("[AppVersion] checkAndGetLatestVersion error: ${e.message}")
        }
    }
}
