/*
 * Gson-mapped reply with the fields of ReportAndBindParams except channelId, plus an id and create
 * and update times. The times are kept as strings just as the server sends them, without parsing.
 */
package cn.pelmeno.feature.api.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReportAndBindResult(
    @SerializedName("id") val id: Long?,
    @SerializedName("createTime") val createTime: String,
    @SerializedName("updateTime") val updateTime: String,
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("registrationId") val registrationId: String,
    @SerializedName("unionId") val unionId: String?,
    @SerializedName("userId") val userId: Long?,
)
