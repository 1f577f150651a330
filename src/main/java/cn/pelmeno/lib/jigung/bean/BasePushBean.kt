/*
 * Open Gson model for a push payload's action field, marked to be kept from shrinking.
 */
package cn.pelmeno.lib.jigung.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
open class BasePushBean {
    @SerializedName("action")
    val action: String? = null
}
