/*
 * Holds one OkHttp client with 15-second connect and read timeouts, shared by every Retrofit
 * service and by HttpUtils.
 */
package cn.pelmeno.lib.net

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit with Gson over OkHttp for the backend's services. The base URL is a setting: the
 * system property "pelmeno.api.baseUrl".
 */
object NetworkConfig {

    /**
     * Built on first use and then reused, so connection pool and timeouts are common to all
     * callers.
     */
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /** Each service is built with the base URL set at the time. */
    fun <T> createService(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(System.getProperty("pelmeno.api.baseUrl") ?: "http://localhost/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)
}
