package cn.pelmeno.feature.splash

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * 检查并获取最新版本请求
 */
@Keep
data class CheckAndGetLatestVersionRequest(
    @SerializedName("unionId")
    val unionId: String?,
    @SerializedName("platform")
    val platform: String,
    @SerializedName("version")
    val version: String,
    @SerializedName("digit")
    val digit: Int? = null
)
