/*
 * Sends tracking events to a log-service track endpoint as URL query parameters. uploadLog first
 * checks the privacy consent stored by SpUtils, then hands the work to the network executor.
 * There, doUpload copies the caller's map, fills in shared fields through addCommonParams, encodes
 * everything with buildQuery and passes the full URL to HttpUtils.request. The outcome reaches the
 * optional callback as true or false, and every failure path, including exceptions thrown before
 * the request, reports false. reportMarketingScene builds a fixed marketing action map, which is
 * the one case where addCommonParams also attaches the OAID.
 */
package cn.pelmeno.lib.sls

import android.os.Build
import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.lib.net.HttpUtils
import cn.pelmeno.lib.storage.SpUtils
import cn.pelmeno.lib.utils.AppExecutors
import cn.pelmeno.lib.utils.DeviceUtils
import cn.pelmeno.lib.utils.Logger
import cn.pelmeno.lib.utils.OaidHelper
import cn.pelmeno.lib.utils.PackageUtils
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * SLS 埋点上报工具
 * 
 * 特性：
 * 1. 自动补充通用字段（uuid、platform、unionId、version等）
 * 2. 营销场景触发时附带 OAID
 */
object SlsReporter {

    /**
     * Used whenever a caller passes a null config; doUpload only ever asks it for the release
     * project and logstore names.
     */
    private val DEFAULT_CONFIG = SLSConfig(
        projectName = "splendid-web-tracking",
        testProjectName = "test-splendid-web-tracking",
        logstoreName = "real-works-comment-tracking",
        testLogstoreName = "test-real-works-comment-tracking",
        region = "cn-beijing",
        useHttps = true
    )

    /**
     * 构建查询参数
     */
    private fun buildQuery(params: Map<String, Any?>): String {
        // Entries keep the map's iteration order, so after toMutableMap the caller's keys come
        // first, followed by the common fields added later.
        val sb = StringBuilder()
        // The first flag puts '&' only between emitted pairs, so a skipped null at the start never
        // leaves a leading '&'.
        var first = true
        for ((k, v) in params) {
            // Null values are dropped entirely. For example, {a=1, b=null, c="x y"} produces
            // "a=1&c=x+y".
            if (v == null) continue
            if (!first) sb.append('&')
            first = false
            val key = urlEncode(k)
            val value = urlEncode(v.toString())
            sb.append(key).append('=').append(value)
        }
        return sb.toString()
    }

    /**
     * URL编码
     */
    private fun urlEncode(value: String): String {
        // Uses form encoding, so a space becomes '+' rather than %20, and non-ASCII text is
        // encoded as UTF-8 percent bytes.
        return URLEncoder.encode(value, StandardCharsets.UTF_8.name())
    }

    /**
     * 添加通用字段（uuid、unionId、platform、version等）
     */
    private fun addCommonParams(params: MutableMap<String, Any?>) {
        // 生成uuid
        params["uuid"] = UUID.randomUUID().toString()

        // 合并unionId
        if (!params.containsKey("unionId")) {
            // Filled only when the key is absent, so a caller-supplied unionId is kept even when
            // it is null, and buildQuery then omits it.
            params["unionId"] = UserManager.getUnionIdOrEmpty()
        }

        // 添加platform
        if (!params.containsKey("platform")) {
            params["platform"] = "android"
        }

        // 添加platformVersion
        if (!params.containsKey("platformVersion")) {
            // Build.DISPLAY is the platform build display string; an empty string is used if it is
            // null.
            params["platformVersion"] = Build.DISPLAY ?: ""
        }

        // 添加version
        if (!params.containsKey("version")) {
            params["version"] = PackageUtils.appVersionName ?: ""
        }

        // 添加buildId
        if (!params.containsKey("buildId")) {
            // The numeric version code is sent as its decimal string.
            params["buildId"] = PackageUtils.appVersionCode.toString()
        }

        // 添加brand（机型信息）
        val brand = DeviceUtils.getBrand()
        // Unlike the other fields, an empty brand is left out of the query instead of being sent
        // as an empty value.
        if (brand.isNotEmpty() && !params.containsKey("brand")) {
            params["brand"] = brand
        }

        // 营销场景触发时追加 OAID
        if (params["action"] == "user_marketing_scene_trigger" && !params.containsKey("OAID")) {
            // Equality against a String, so the action must be exactly that String value; any
            // other type or text skips the OAID.
            params["OAID"] = OaidHelper.getOaid()
        }
    }

    /**
     * 控制台输出日志
     */
    private fun log(message: String) {
        // Logs at error level for every message, including successes.
        Logger.error("SlsReporter", message)
    }

    /**
     * 核心上报逻辑
     */
    private fun doUpload(
        config: SLSConfig?,
        params: Map<String, Any?>,
        action: String,
        callback: ((Boolean) -> Unit)?
    ) {
        try {
            val actualConfig = config ?: DEFAULT_CONFIG
            // Always passes true, so the release project and logstore are used on every upload;
            // the env label below is fixed to match.
            val trackUrl = actualConfig.buildTrackUrl(true)
            val env = "prod"

            // 复制并补充字段
            val enhancedParams = params.toMutableMap()
            // Works on the copy, so the caller's map is never modified by the added fields.
            addCommonParams(enhancedParams)

            val fullUrl = "$trackUrl?${buildQuery(enhancedParams)}"
            val unionId = enhancedParams["unionId"].toString()
            val unionIdPresent = unionId.isNotBlank()
            val appVersion = enhancedParams["version"]
            val appBuildId = enhancedParams["buildId"]

            // Logs the base trackUrl rather than fullUrl, so the encoded parameter values do not
            // appear in this line.
            log("开始上报 action=$action, env=$env, hasUnionId=$unionIdPresent, version=$appVersion, buildId=$appBuildId, url=$trackUrl")

            HttpUtils.request(
                url = fullUrl,
                callback = object : HttpUtils.HttpCallback {
                    override fun onSuccess(response: String) {
                        log("上报成功 action=$action, env=$env, response=$response")
                        callback?.invoke(true)
                    }

                    override fun onError(errorMsg: String) {
                        log("上报失败 action=$action, env=$env, error=$errorMsg")
                        callback?.invoke(false)
                    }
                }
            )
        } catch (e: Throwable) {
            // Catching Throwable also covers failures in addCommonParams or the URL build, which
            // would otherwise be lost on the executor thread.
            log("上报异常 action=$action, error=${e.message}")
            callback?.invoke(false)
        }
    }

    /**
     * 上报埋点
     * 
     * @param params 上报参数（会自动填充通用字段）
     * @param config SLS配置（可选，为null时使用默认配置）
     * @param callback 上报完成回调（可选）
     */
    fun uploadLog(
        params: Map<String, Any?>,
        config: SLSConfig? = null,
        callback: ((Boolean) -> Unit)? = null
    ) {
        // A missing, null or blank action becomes "unknown"; this value is used only in log lines.
        val action = params["action"]?.toString().orEmpty().ifBlank { "unknown" }

        // 隐私协议检查
        if (!SpUtils.isPrivacyAgreed()) {
            // Without consent nothing is sent, and the callback runs synchronously on the caller's
            // thread with false.
            log("跳过上报 action=$action, reason=privacy_not_agreed")
            callback?.invoke(false)
            return
        }

        // 在网络线程执行上报
        AppExecutors.getInstance().networkExecutor.execute {
            doUpload(config, params, action, callback)
        }
    }

    /**
     * 营销场景触发上报，interaction 固定为 complete
     */
    fun reportMarketingScene(
        triggerScene: Int,
        config: SLSConfig? = null,
        callback: ((Boolean) -> Unit)? = null
    ) {
        log("收到营销场景上报 trigger_scene=$triggerScene")
        uploadLog(
            params = mapOf(
                "action" to "user_marketing_scene_trigger",
                "trigger_scene" to triggerScene.toString(),
                "interaction" to "complete"
            ),
            config = config,
            callback = callback
        )
    }

    /**
     * 挂起版上报（用于需要等待结果的场景）
     */
    private suspend fun uploadLogSuspend(
        params: Map<String, Any?>,
        config: SLSConfig? = null
    ): Boolean = suspendCoroutine { continuation ->
        uploadLog(params, config) { result ->
            continuation.resume(result)
        }
    }
}
