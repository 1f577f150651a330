/*
 * Holds an IP lookup reply, which Gson fills from the JSON keys of the same names; every field is
 * nullable.
 */
package cn.pelmeno.feature.login.m.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PconlineIpInfoResult(
    @SerializedName("ip") val ip: String?,
    @SerializedName("pro") val pro: String?,
    @SerializedName("proCode") val proCode: Int?,
    @SerializedName("city") val city: String?,
    @SerializedName("cityCode") val cityCode: Int?,
    @SerializedName("addr") val addr: String?
)
