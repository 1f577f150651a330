/*
 * Connects a speech recognizer to a Flutter EventChannel. Callers build the engine once with
 * initAsrEngine and then start or stop recognition. The recognizer's callbacks are parsed and
 * forwarded as maps tagged by "type" ("result" or "status"), or as stream errors. All sends go
 * through the main-thread scope and read eventSink only when they run, so events produced before
 * onListen or after onCancel are dropped. release tears down the recognizer, the sink and the
 * scope together.
 */
package cn.pelmeno.flutter.channels

import android.content.Context
import cn.pelmeno.lib.utils.logError
import io.flutter.plugin.common.EventChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 语音识别EventChannel处理器
 * 用于处理来自Flutter的语音识别请求，并向Flutter返回识别结果
 */
class SpeechRecognizerEventChannelHandler(private val context: Context) : EventChannel.StreamHandler {

    /**
     * Set in onListen and cleared in onCancel and release. Every send uses a null-safe call, so
     * events emitted with no listener are dropped, not queued.
     */
    private var eventSink: EventChannel.EventSink? = null
    private val scope = MainScope() // Flutter takes events on the main thread only
    /**
     * Created by initAsrEngine and reset to null when model init fails or on release.
     * startSpeechRecognizer checks it to decide whether to report NOT_INITIALIZED.
     */
    private var recognizer: VoskSpeechRecognizer? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
        logError("SpeechRecognizer: EventChannel 已连接，准备接收识别结果")
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
        logError("SpeechRecognizer: EventChannel 已断开")
    }

    /**
     * 发送识别结果到Flutter
     */
    private fun sendRecognitionResult(text: String, isFinal: Boolean) {
        // Launched on the main scope so the sink is always touched from the main thread, whatever
        // thread delivered the recognizer callback.
        scope.launch {
            val resultMap = mapOf(
                "type" to "result",
                "text" to text,
                "isFinal" to isFinal
            )
            eventSink?.success(resultMap)
            logError("SpeechRecognizer: 发送识别结果: $text (final: $isFinal)")
        }
    }

    /**
     * 开始语音识别
     */
    private fun startRecognition() {
        recognizer?.startRecognition()
    }

    /**
     * 停止语音识别
     */
    private fun stopRecognition() {
        recognizer?.stopRecognition()
    }

    /**
     * 初始化 ASR 引擎
     */
    suspend fun initAsrEngine(modelPath: String?): Boolean {
        // A repeat call returns true without reading modelPath, so a different path has no effect
        // until release clears the recognizer.
        if (recognizer != null) {
            logError("SpeechRecognizer: ASR 引擎已初始化")
            return true
        }
        recognizer = VoskSpeechRecognizer(context).apply {
            setListener(object : VoskSpeechRecognizer.RecognitionListener {
                override fun onResult(text: String, isFinal: Boolean) {
                    try {
                        val resultJson = JSONObject(text)
                        // Final results carry "text", partial ones "partial".
                        val resultText = resultJson.optString("text", resultJson.optString("partial", ""))
                        if (resultText.isNotEmpty()) {
                            sendRecognitionResult(resultText, isFinal)
                        }
                    } catch (e: Exception) {
                        // Malformed JSON is only logged, and no error event reaches Flutter.
                        logError("SpeechRecognizer: 解析识别结果失败: ${e.message}")
                    }
                }

                override fun onStatus(status: String) {
                    sendStatus(status)
                }

                override fun onError(error: String) {
                    sendError("RECOGNITION_ERROR", error)
                }
            })
        }
        // A null modelPath returns false before initializeModel is called.
        val success = recognizer?.initializeModel(modelPath ?: return false) ?: false
        if (!success) {
            logError("SpeechRecognizer: 模型初始化失败")
            // Discarding the failed recognizer lets a later initAsrEngine call build a fresh one
            // instead of returning early at the null check.
            recognizer = null
            return false
        }
        return true
    }

    /**
     * 释放资源
     */
    fun release() {
        recognizer?.release()
        recognizer = null
        eventSink = null
        // After this, launches on the cancelled scope do not run, so this handler cannot send
        // further events.
        scope.cancel()
        logError("SpeechRecognizer: 资源已释放")
    }

    /**
     * 发送错误信息到Flutter
     */
    fun sendError(errorCode: String, errorMessage: String) {
        scope.launch {
            // Delivered as a stream error with no details object; the code and the message are the
            // only payload.
            eventSink?.error(errorCode, errorMessage, null)
            logError("SpeechRecognizer: 发送错误: $errorCode - $errorMessage")
        }
    }

    /**
     * 发送状态更新到Flutter
     */
    fun sendStatus(status: String) {
        scope.launch {
            val statusMap = mapOf(
                "type" to "status",
                "status" to status
            )
            eventSink?.success(statusMap)
            logError("SpeechRecognizer: 发送状态: $status")
        }
    }

    /**
     * 更新音量
     */
    private fun sendVolume(volume: Float) {
        scope.launch {
            val volumeMap = mapOf(
                "type" to "volume",
                "volume" to volume
            )
            eventSink?.success(volumeMap)
        }
    }

    /**
     * 启动语音识别
     */
    fun startSpeechRecognizer(sessionId: String?): Boolean {
        logError("startSpeechRecognizer called with sessionId: $sessionId")
        if (recognizer == null) {
            // The failure goes out on the event stream as well as through the false return, so
            // Flutter only sees NOT_INITIALIZED if it is listening.
            sendError("NOT_INITIALIZED", "请先初始化 ASR 引擎")
            return false
        }
        startRecognition()
        return true
    }

    /**
     * 停止语音识别
     */
    fun stopSpeechRecognizer(sessionId: String?): Boolean {
        logError("stopSpeechRecognizer called with sessionId: $sessionId")
        // Returns true even when no recognizer exists, because the null-safe stop then does
        // nothing.
        stopRecognition()
        return true
    }

}
