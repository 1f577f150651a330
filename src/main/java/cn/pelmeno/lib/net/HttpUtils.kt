/*
 * Turns a URL into an enqueued GET and reports exactly one outcome through HttpCallback: the body
 * text for a 2xx reply, otherwise a message.
 */
package cn.pelmeno.lib.net

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Plain GET requests over NetworkConfig's OkHttp client, answered on OkHttp's thread.
 */
object HttpUtils {

    interface HttpCallback {
        fun onSuccess(response: String)

        fun onError(errorMsg: String)
    }

    fun request(url: String, callback: HttpCallback) {
        val request = try {
            Request.Builder().url(url).get().build()
        } catch (e: IllegalArgumentException) {
            callback.onError(e.message ?: "bad url")
            return
        }
        NetworkConfig.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onError(e.message ?: e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, and with it the body, on every path.
                response.use {
                    val body = it.body?.string().orEmpty()
                    // A non-2xx reply still carries its body, e.g. "HTTP 404: " followed by the
                    // server's text.
                    if (it.isSuccessful) callback.onSuccess(body) else callback.onError("HTTP ${it.code}: $body")
                }
            }
        })
    }
}
