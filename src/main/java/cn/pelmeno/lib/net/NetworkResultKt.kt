/*
 * Turns a Retrofit call that returns a wrapped ApiResponse into a NetworkResult, once as a suspend
 * function and once as a cold Flow. Both check the HTTP status first, then the body, then the
 * body's own status field, then its data. The Flow version first emits Loading, and it reports
 * null data as Error rather than EmptySuccess.
 */
@file:JvmName("NetworkResultKt")

package cn.pelmeno.lib.net

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import retrofit2.Response

/**
 * 统一处理网络请求
 */
suspend fun safeApiCall(
    apiCall: suspend () -> Response<ApiResponse<Any>>
): NetworkResult<Any> {
    return try {
        val response = apiCall()
        if (response.isSuccessful) {
            val apiResponse = response.body()
            if (apiResponse != null) {
                if (apiResponse.status != 200) {
                    // Any body status other than 200 is an Error, so a null status also lands here
                    // and is reported as 404; status 500 with a null message gives Error("", 500).
                    NetworkResult.Error(apiResponse.message ?: "", apiResponse.status ?: 404)
                } else {
                    if (apiResponse.data != null) {
                        NetworkResult.Success(apiResponse.data!!)
                    } else {
                        NetworkResult.EmptySuccess("数据为空")
                    }
                }
            } else {
                NetworkResult.Error("响应体为空")
            }
        } else {
            // A non-2xx reply such as 503 gives the text with 503 appended and code 503.
            NetworkResult.Error("HTTP错误: ${response.code()}", response.code())
        }
    } catch (e: Throwable) {
        // Cancellation goes on to the caller; any other throwable from apiCall becomes an Error,
        // and a null message uses the fallback text.
        if (e is CancellationException) throw e
        NetworkResult.Error(e.message ?: "未知错误")
    }
}

/**
 * 以 Flow 形式处理网络请求：先发出 Loading，再发出结果；异常转为 Error
 */
fun safeApiCallFlow(
    apiCall: suspend () -> Response<ApiResponse<Any>>
): Flow<NetworkResult<Any>> = flow {
    emit(NetworkResult.Loading)

    // If apiCall throws, the catch operator below emits an Error after Loading, using the fallback
    // text for a null message.
    val response = apiCall()
    if (response.isSuccessful) {
        val apiResponse = response.body()
        if (apiResponse != null) {
            if (apiResponse.status != 200) {
                emit(
                    NetworkResult.Error(
                        apiResponse.message ?: "",
                        apiResponse.status ?: 404
                    )
                )
            } else {
                val data = apiResponse.data
                if (data != null) {
                    emit(NetworkResult.Success(data))
                } else {
                    // Unlike safeApiCall, null data here is an Error, not EmptySuccess.
                    emit(NetworkResult.Error("数据为空"))
                }
            }
        } else {
            emit(
                NetworkResult.Error("响应体为空")
            )
        }
    } else {
        emit(
            NetworkResult.Error("HTTP错误: ${response.code()}", response.code())
        )
    }
}.catch { e ->
    emit(NetworkResult.Error(e.message ?: "未知错误"))
}
