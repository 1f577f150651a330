/*
 * Holds temporary STS credentials parsed from JSON by Gson. Each field is nullable, so a missing
 * key leaves it null.
 */
package cn.pelmeno.lib.oss

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class StsToken constructor(
    // STS用户的临时accessKeyId
    @SerializedName("accessKeyId")
    val accessKeyId: String?,

    // STS用户的临时accessKeySecret
    @SerializedName("accessKeySecret")
    val accessKeySecret: String?,

    // STS用户的临时SecurityToken
    @SerializedName("tokenSecret")
    val tokenSecret: String?,

    // STS Token的过期时间
    @SerializedName("expiration")
    val expiration: String?,

    ) {
}
