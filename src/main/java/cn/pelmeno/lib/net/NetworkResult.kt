/*
 * Outcomes: still in flight, data, a failure with a message and optional code, or a success that
 * carries only a message.
 */
package cn.pelmeno.lib.net

/**
 * The outcome of one request, as safeApiCall and safeApiCallFlow report it.
 */
sealed class NetworkResult<out T> {
    object Loading : NetworkResult<Nothing>()

    data class Success<out T>(val data: T) : NetworkResult<T>()

    data class Error(val message: String, val code: Int? = null) : NetworkResult<Nothing>()

    data class EmptySuccess(val message: String) : NetworkResult<Nothing>()
}
