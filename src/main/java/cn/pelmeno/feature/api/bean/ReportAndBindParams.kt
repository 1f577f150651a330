/*
 * Gson request body that pairs a device id, platform and registration id, all non-null, with an
 * optional union id, user id and channel.
 */
package cn.pelmeno.feature.api.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReportAndBindParams(
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("registrationId") val registrationId: String,
    @SerializedName("unionId") val unionId: String?,
    @SerializedName("userId") val userId: Long?,
    @SerializedName("channelId") val channelId: String?,
)
