/*
 * Gson-mapped response with a phone number, unionId, numeric id and integer bandingFlag; every
 * field is nullable, so a missing JSON key leaves it null.
 */
package cn.pelmeno.feature.login.m.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AppPhoneUnionBandingResult(
    @SerializedName("appPhone")
    val appPhone: String?,
    @SerializedName("unionId")
    val unionId: String?,
    @SerializedName("id")
    val id: Long?,
    @SerializedName("bandingFlag")
    val bandingFlag: Int?
)
