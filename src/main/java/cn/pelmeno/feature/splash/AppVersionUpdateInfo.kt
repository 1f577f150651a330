/*
 * Gson model of the update block in the version-check reply. Every field is nullable, so missing
 * JSON keys become null. AppVersionRepository falls back to 0 and a placeholder id for the two
 * mini-program fields.
 */
package cn.pelmeno.feature.splash

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AppVersionUpdateInfo(
    @SerializedName("currentVersion")
    val currentVersion: String?,

    @SerializedName("updateType")
    val updateType: Int?,
    @SerializedName("targetVersion")
    val targetVersion: String?,
    @SerializedName("targetVersionUrl")
    val targetVersionUrl: String?,
    @SerializedName("updateTips")
    val updateTips: String?,
    @SerializedName("grayStatus")
    val grayStatus: Int?,
    @SerializedName("useMiniProgramLogin")
    val useMiniProgramLogin: Int?,
    @SerializedName("appMiniProgramId")
    val appMiniProgramId: String?
)
