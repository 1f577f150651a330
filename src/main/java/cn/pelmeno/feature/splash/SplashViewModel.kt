/*
 * Serves the splash screen by delegating the login lookup to UserManager and the version check to
 * its own AppVersionRepository.
 */
package cn.pelmeno.feature.splash

import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.lib.base.BaseViewModel

class SplashViewModel : BaseViewModel() {

    private val appVersionRepository = AppVersionRepository()

    /**
     * 检查用户是否已登录
     */
    suspend fun isUserLoggedIn(): Boolean {
        return UserManager.isLoggedIn()
    }

    /**
     * Any result is discarded; callers only wait for completion.
     */
    suspend fun checkAppVersion() {
        appVersionRepository.checkAndGetLatestVersion()
    }
}
