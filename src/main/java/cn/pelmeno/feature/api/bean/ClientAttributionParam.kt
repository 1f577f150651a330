/*
 * Request body for the attribution report, where Gson writes each field under its @SerializedName
 * and @Keep stops shrinking from removing it.
 */
package cn.pelmeno.feature.api.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ClientAttributionParam(
    @SerializedName("actionType") val actionType: Int?,
    @SerializedName("channelId") val channelId: String?,
    @SerializedName("oaid") val oaid: String?,
    @SerializedName("unionId") val unionId: String?,
)
