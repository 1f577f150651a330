/*
 * Holds one OkHttpClient for the whole process. It is built on the first getClient call, with
 * 15-second connect, read and write timeouts and retry on connection failure.
 */
package cn.pelmeno.lib.image

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * 单例全局 OkHttpClient
 */
object OkHttpProvider {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build a single
     * client.
     */
    private val client: Lazy<OkHttpClient> = lazy {
        createClient()
    }

    fun getClient(): OkHttpClient = client.value

    /**
     * 创建 OkHttpClient 实例
     */
    private fun createClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)  //  连接超时时间
        .readTimeout(15, TimeUnit.SECONDS)     // 读取超时时间
        .writeTimeout(15, TimeUnit.SECONDS)    //  写入超时时间
        .retryOnConnectionFailure(true)         //  重试
        .build()
}
