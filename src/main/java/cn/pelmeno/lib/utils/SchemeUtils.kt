package cn.pelmeno.lib.utils

import android.content.Intent
import android.net.Uri
import cn.pelmeno.app.MyApplication
import cn.pelmeno.flutter.FlutterEntryActivity
import com.google.gson.JsonObject
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object SchemeUtils {
    fun buildIntent(payload: SchemePayload): Intent {
        val uri = buildUri(payload.path, payload.params)
        return Intent(MyApplication.mApp, FlutterEntryActivity::class.java).apply {
            data = uri
        }
    }

    fun buildUri(path: String, params: Map<String, String>): Uri {
        val base = "kkhuacaiapp://openapp/$path"
        if (params.isEmpty()) return Uri.parse(base)

        // Entries keep map order, and URLEncoder turns spaces into '+', so {"a b": "c"} becomes
        // ?a+b=c.
        val query = params.entries.joinToString("&") { entry ->
            val k = URLEncoder.encode(entry.key, StandardCharsets.UTF_8.name())
            val v = URLEncoder.encode(entry.value, StandardCharsets.UTF_8.name())
            "$k=$v"
        }
        return Uri.parse("$base?$query")
    }

    fun parsePayload(json: String): SchemePayload? {
        return runCatching {
            // Malformed JSON, a non-object root or an object or array path makes this return null,
            // either by throwing inside runCatching or by an early return.
            val element = JsonUtil.getInstance().fromJson(json, JsonObject::class.java) as? JsonObject ?: return null
            val path = element.get("path")?.asString?.trim().orEmpty()
            if (path.isEmpty()) return null

            val params = linkedMapOf<String, String>()

            element.entrySet().forEach { (k, v) ->
                if (k == "path") return@forEach
                if (v == null || v.isJsonNull) return@forEach
                // Numbers and booleans become their string form; nested objects and arrays are
                // dropped.
                if (v.isJsonPrimitive) params[k] = v.asString
            }

            SchemePayload.Generic(path = path, params = params)
        }.getOrNull()
    }
}
