/*
 * Fetches temporary STS credentials from the backend, builds an OSS client from them and uploads
 * local files, returning a public URL or an empty string on failure. uploadFile reads the shared
 * ossClient and credentialsExpireAt; when the client is missing or expired it calls fetchOss,
 * which calls the Retrofit service, checks the token and hands it to initClient, which sets both
 * fields. Only fetchOss replaces the client, so every upload reuses one client until its
 * credentials expire. Failures come back as false or an empty string, and uploadFile rethrows only
 * cancellation.
 */
package cn.pelmeno.lib.oss

import android.util.Log
import cn.pelmeno.app.MyApplication
import cn.pelmeno.lib.net.NetworkConfig
import cn.pelmeno.lib.utils.Logger
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.DateUtil
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * OSS 处理工具类
 * 提供单例的 OSS 客户端初始化和文件上传功能
 */
object OssHelper {
    /**
     * Stays null until fetchOss succeeds. uploadFile checks it and its expiry to decide whether
     * credentials must be fetched first, and each successful fetchOss replaces it.
     */
    private var ossClient: OSS? = null
    /** When the credentials of ossClient run out (ms); from then on uploadFile fetches new ones. */
    private var credentialsExpireAt = Long.MAX_VALUE
    /**
     * Built on first access, so NetworkConfig is first used by the first fetchOss call, not when
     * the object loads.
     */
    private val serviceLazy: Lazy<OssService> = lazy { createService() }

    private val service: OssService
        get() = serviceLazy.value

    private fun createService(): OssService =
        NetworkConfig.createService(OssService::class.java)

    /**
     * 初始化 OSS 客户端
     * @param stsToken STS token 数据
     */
    private fun initClient(stsToken: StsToken) {
        // The empty-string fallbacks cannot take effect through fetchOss, the only caller, because
        // it returns false before this point if any of these three fields is null or blank.
        val credentialProvider = OSSStsTokenCredentialProvider(
            stsToken.accessKeyId ?: "",
            stsToken.accessKeySecret ?: "",
            stsToken.tokenSecret ?: ""
        )
        
        // Timeouts are in milliseconds (15 s each); the client runs at most 5 requests at once and
        // retries a failed one up to 2 times.
        val conf = ClientConfiguration().apply {
            connectionTimeout = 15 * 1000
            socketTimeout = 15 * 1000
            maxConcurrentRequest = 5
            maxErrorRetry = 2
        }
        
        // The expiration is parsed as ISO 8601; if it is missing or fails to parse, the expiry
        // becomes Long.MAX_VALUE and uploadFile treats the client as never expiring.
        credentialsExpireAt = stsToken.expiration
            ?.let { runCatching { DateUtil.parseIso8601Date(it).time }.getOrNull() } ?: Long.MAX_VALUE
        // The endpoint can be overridden by a JVM system property; otherwise the Beijing endpoint
        // is used.
        ossClient = OSSClient(
            MyApplication.mApp,
            System.getProperty("pelmeno.oss.endpoint") ?: "oss-cn-beijing.aliyuncs.com",
            credentialProvider,
            conf
        )
    }

    /**
     * 获取 STS token 并初始化 OSS
     * @return 是否初始化成功
     */
    suspend fun fetchOss(): Boolean {
        try {
            Logger.debug("OssHelper", "开始获取 STS token...")
            
            // The network call runs on the IO dispatcher.
            val response = withContext(Dispatchers.IO) {
                service.fetchStsToken()
            }
            
            if (response.isSuccessful) {
                val apiResponse = response.body()
                // Success needs all three: an HTTP 2xx, a body whose status is 200, and non-null
                // data; otherwise the body's message, or "unknown", is logged.
                if (apiResponse != null && apiResponse.status == 200 && apiResponse.data != null) {
                    val stsToken = apiResponse.data
                    
                    // 验证必要字段
                    if (stsToken.accessKeyId.isNullOrBlank() || 
                        stsToken.accessKeySecret.isNullOrBlank() || 
                        stsToken.tokenSecret.isNullOrBlank()) {
                        Logger.error("OssHelper", "STS token 字段不完整")
                        return false
                    }
                    
                    initClient(stsToken)
                    Logger.debug("OssHelper", "OSS 初始化成功")
                    return true
                } else {
                    val errorMsg = apiResponse?.message ?: "unknown"
                    Logger.error("OssHelper", "获取 STS token 失败: $errorMsg")
                    return false
                }
            } else {
                Logger.error("OssHelper", "获取 STS token 请求失败: ${response.code()}")
                return false
            }
        } catch (e: Exception) {
            Logger.error("OssHelper", "获取 OSS 凭证失败: ${e.message}")
            Log.e("OssHelper", "获取 OSS 凭证异常", e)
            return false
        }
    }

    /**
     * 上传文件到 OSS
     * @param filePath 本地文件路径
     * @param ossPath OSS 路径
     * @param onProgress 进度回调（0.7 到 1.0）
     * @return 文件访问 URL，如果上传失败则返回空字符串
     */
    suspend fun uploadFile(
        filePath: String,
        ossPath: String,
        onProgress: ((Double) -> Unit)?
    ): String {
        try {
            // 1. 检查文件是否存在
            val file = File(filePath)
            if (!file.exists()) {
                Logger.error("OssHelper", "文件不存在: $filePath")
                return ""
            }

            // 2. 确保 OSS 客户端已初始化
            if (ossClient == null || System.currentTimeMillis() >= credentialsExpireAt) {
                // Reached both on the first upload and once the current time is at or past
                // credentialsExpireAt; a failed refresh aborts the upload with an empty string.
                Logger.error("OssHelper", "OSS 客户端未初始化，尝试重新初始化...")
                if (!fetchOss()) {
                    Logger.error("OssHelper", "OSS 客户端初始化失败")
                    return ""
                }
            }
            // ossClient is read again here because fetchOss has just replaced it.
            val oss = ossClient ?: return ""

            // 3. 创建上传请求
            val bucketName = "example-bucket"
            // ossPath and the file name are joined with no separator, so ossPath needs a trailing
            // slash for a folder: "avatars/" plus "a.jpg" gives "avatars/a.jpg".
            val objectKey = "$ossPath${file.name}"
            
            Logger.debug("OssHelper", "开始上传文件: $filePath -> $objectKey")

            val request = PutObjectRequest(bucketName, objectKey, filePath)

            // 设置进度回调
            if (onProgress != null) {
                request.setProgressCallback { _, currentSize, totalSize ->
                    val progress = (currentSize.toDouble() / totalSize) * 0.3 + 0.7
                    onProgress(progress)
                }
            }

            // 4. 执行上传（使用协程异步）
            val result = withContext(Dispatchers.IO) {
                // Turns the SDK's callback API into a suspend call that resumes with true on
                // success and false on failure.
                suspendCancellableCoroutine { continuation ->
                    val task = oss.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                        // Makes sure the continuation is resumed at most once, even if the SDK
                        // calls both callbacks or one of them twice; a second resume would throw.
                        private var completed = false
                        override fun onSuccess(putRequest: PutObjectRequest, result: PutObjectResult) {
                            if (!completed) {
                                completed = true
                                continuation.resume(true)
                            }
                        }

                        override fun onFailure(putRequest: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                            if (!completed) {
                                completed = true
                                val errorMsg = when {
                                    clientException != null -> clientException.toString()
                                    serviceException != null -> serviceException.toString()
                                    else -> "未知错误"
                                }
                                Logger.error("OssHelper", "上传失败: $errorMsg")
                                continuation.resume(false)
                            }
                        }
                    })
                    // If the coroutine is cancelled, the running OSS task is cancelled too.
                    continuation.invokeOnCancellation { task.cancel() }
                }
            }

            if (result) {
                // The URL is built from the bucket and object key on the fixed Beijing host.
                val ossUrl = "https://$bucketName.oss-cn-beijing.aliyuncs.com/$objectKey"
                Logger.debug("OssHelper", "文件上传成功: $ossUrl")
                return ossUrl
            } else {
                Logger.error("OssHelper", "文件上传失败")
                return ""
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the caller's coroutine still cancels instead of getting
            // an empty string.
            if (e is CancellationException) throw e
            Logger.error("OssHelper", "上传文件到 OSS 失败: ${e.message}")
            Log.e("OssHelper", "上传文件异常", e)
            return ""
        }
    }
}
