/*
 * Holds one class-reminder item that Gson parses from JSON keys named like its properties. Every
 * field is nullable and defaults to null, and PushMessageReceiver turns nulls into empty strings.
 */
package cn.pelmeno.lib.jigung.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ClassRemindItemBean(
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("showTime") val showTime: String? = null,
    @SerializedName("contentTime") val contentTime: String? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("liveId") val liveId: String? = null,
    @SerializedName("title") val title: String? = null,
)
