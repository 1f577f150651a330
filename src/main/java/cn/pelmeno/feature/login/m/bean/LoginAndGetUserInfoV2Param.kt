/*
 * Gson request body carrying one nullable value under JSON key code.
 */
package cn.pelmeno.feature.login.m.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LoginAndGetUserInfoV2Param(
    @SerializedName("code")
    val code: String?
)
