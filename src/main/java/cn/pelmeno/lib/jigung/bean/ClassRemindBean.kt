/*
 * Class-reminder push payload: BasePushBean's action plus an optional list of reminder items.
 */
package cn.pelmeno.lib.jigung.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class ClassRemindBean : BasePushBean() {
    @SerializedName("data")
    val data: List<ClassRemindItemBean>? = null
}
