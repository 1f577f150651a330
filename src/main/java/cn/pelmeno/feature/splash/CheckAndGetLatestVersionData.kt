/*
 * Gson data payload. A null update ends the repository's check without saving anything.
 */
package cn.pelmeno.feature.splash

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CheckAndGetLatestVersionData(
    @SerializedName("update")
    val update: AppVersionUpdateInfo?
)
