/*
 * Gson wrapper whose params key holds a nested BasePushBean payload.
 */
package cn.pelmeno.lib.jigung.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class PushParamsBean {
    @SerializedName("params")
    val params: BasePushBean? = null
}
