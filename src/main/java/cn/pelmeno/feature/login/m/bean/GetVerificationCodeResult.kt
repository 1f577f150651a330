package cn.pelmeno.feature.login.m.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The userId property holds the Int value of the JSON key rcode.
 */
@Keep
data class GetVerificationCodeResult(
    @SerializedName("rcode")
    val userId: Int?,
    @SerializedName("rdesc")
    val rdesc: String?
)
