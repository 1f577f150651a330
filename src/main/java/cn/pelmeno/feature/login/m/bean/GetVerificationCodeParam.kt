/*
 * Gson request body for verification-code calls; every field defaults to null, so callers pass
 * only what they need.
 */
package cn.pelmeno.feature.login.m.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetVerificationCodeParam(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("phone")
    val phone: String? = null,
    @SerializedName("country")
    val country: String? = null,
    @SerializedName("resource")
    val resource: Int? = null,
    @SerializedName("userId")
    val userId: Long? = null
)
