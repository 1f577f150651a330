package cn.pelmeno.lib.oss

import cn.pelmeno.lib.net.ApiResponse
import retrofit2.Response
import retrofit2.http.GET

/**
 * The leading slash makes the path resolve from the host root of Retrofit's base URL.
 */
interface OssService {

    /**
     * 获取 STS token 接口
     * @return Response<ApiResponse<StsToken>>
     */
    @GET("/kk/cms/token/sts")
    suspend fun fetchStsToken(): Response<ApiResponse<StsToken>>

}
