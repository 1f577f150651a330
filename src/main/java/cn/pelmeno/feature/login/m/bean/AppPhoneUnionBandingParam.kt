/*
 * Gson request body pairing a phone number with a unionId; both fields may be null, and JSON keys
 * match the property names.
 */
package cn.pelmeno.feature.login.m.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AppPhoneUnionBandingParam(
    @SerializedName("appPhone")
    val appPhone: String?,
    @SerializedName("unionId")
    val unionId: String?
)
