package cn.pelmeno.lib.net

/**
 * The backend's reply envelope: status 200 means success, data is the payload.
 */
data class ApiResponse<T>(
    val status: Int?,
    val message: String?,
    val data: T?
)
