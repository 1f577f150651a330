/*
 * Gson-mapped response status: a nullable integer rcode and nullable text rdesc.
 */
package cn.pelmeno.feature.login.m.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetVerificationCodeResult(
    @SerializedName("rcode")
    val rcode: Int?,
    @SerializedName("rdesc")
    val rdesc: String?
)
