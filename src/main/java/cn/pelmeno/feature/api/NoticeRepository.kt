/*
 * Binds the current user to JPush by setting an alias derived from the user's union id.
 */
package cn.pelmeno.feature.api

import cn.jpush.android.api.JPushInterface
import cn.pelmeno.app.MyApplication
import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.lib.utils.HashUtils
import cn.pelmeno.lib.utils.logError

class NoticeRepository {

  companion object {

  }

  suspend fun setAlias() {
    try {

      JPushInterface.getPushStatus(MyApplication.mApp)

      val unionId = UserManager.getUnionIdOrEmpty()
      // With no union id there is nothing to bind, so no alias is set.
      if (unionId.isNullOrBlank()) {
        logError("setAlias skipped: unionId is blank")
        return
      }

      // The alias is the MD5 of the union id rather than the raw id, and 1000 is passed as JPush's
      // sequence argument.
      val alias = HashUtils.md5(unionId)
      logError("setAlias: alias=$alias")
      JPushInterface.setAlias(MyApplication.mApp, 1000, alias)
    } catch (e: Exception) {
      logError("setAlias:$e")
    }
  }
}
