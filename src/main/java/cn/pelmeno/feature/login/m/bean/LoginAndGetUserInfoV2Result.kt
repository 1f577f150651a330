/*
 * Carries a login reply's user profile, which Gson fills from the JSON keys named in each
 * SerializedName.
 */
package cn.pelmeno.feature.login.m.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LoginAndGetUserInfoV2Result(
    @SerializedName("city") val city: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("headimgurl") val headimgurl: String?,
    @SerializedName("isVmUser") val isVmUser: Int,
    @SerializedName("language") val language: String?,
    @SerializedName("nickname") val nickname: String?,
    @SerializedName("openid") val openid: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("province") val province: String?,
    @SerializedName("sex") val sex: String?,
    @SerializedName("unionid") val unionid: String?,
    @SerializedName("userId")
    val userId: Long? = null,
)
