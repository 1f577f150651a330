/*
 * Immutable event holding a login result; @Keep stops shrinking from removing or renaming the
 * class.
 */
package cn.pelmeno.feature.event

import androidx.annotation.Keep
import cn.pelmeno.feature.login.m.bean.LoginAndGetUserInfoV2Result

@Keep
class CloseLoginEnterMainEvent(val data: LoginAndGetUserInfoV2Result)
