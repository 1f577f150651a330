/*
 * Gson request body for linking a phone number to a unionId.
 */
package cn.pelmeno.feature.login.m.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BandAppPhoneUnionIdParam(
    @SerializedName("appPhone")
    val phone: String?,
    @SerializedName("unionId")
    val unionId: String?,
    @SerializedName("isAbroad")
    val isAbroad: Boolean
)
