/*
 * Declares an empty class marked deprecated, so any reference to it triggers a compiler warning.
 */
package cn.pelmeno.feature.user

import androidx.compose.runtime.internal.StabilityInferred

@Deprecated("暂不完善,勿用")
@StabilityInferred(parameters = 0)
class UserInfoManager {
}
