/*
 * Picks the concrete push type while parsing. read loads the whole JSON object into a tree and
 * binds it to ClassRemindBean when it has a "data" key, or to BasePushBean otherwise. write
 * serializes the value by its runtime class.
 */
package cn.pelmeno.lib.utils.json

import cn.pelmeno.lib.jigung.bean.BasePushBean
import cn.pelmeno.lib.jigung.bean.ClassRemindBean
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class PushBeanTypeAdapter : TypeAdapter<BasePushBean>() {

    /**
     * A plain Gson with no adapters registered, so these calls never come back into this adapter.
     */
    private val gson = Gson()

    override fun read(reader: JsonReader): BasePushBean {
        val jsonObj: JsonObject = gson.fromJson(reader, JsonObject::class.java)

        // 判断是否有data字段
        return if (jsonObj.has("data")) {
            gson.fromJson(jsonObj, ClassRemindBean::class.java)
        } else {
            gson.fromJson(jsonObj, BasePushBean::class.java)
        }
    }

    override fun write(out: JsonWriter, value: BasePushBean?) {
        if (value is ClassRemindBean) {
            gson.toJson(value, ClassRemindBean::class.java, out)
        } else {
            gson.toJson(value, BasePushBean::class.java, out)
        }
    }
}
