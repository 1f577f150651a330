/*
 * Wraps the Vosk offline recognizer: it loads a model from app assets, then records 16 kHz mono
 * 16-bit PCM from the microphone and turns it into text for a listener. initializeModel must
 * succeed before startRecognition does anything. It first tries StorageService.unpack; if that
 * reports an IOException, it copies the asset tree into filesDir/model and loads the model from
 * there. startRecognition opens an AudioRecord and launches a loop on the IO dispatcher that posts
 * partial and final results to the listener on the main thread. The caller and the loop share the
 * isRecognizing flag, and release closes the recognizer and model only after the loop has
 * finished.
 */
package cn.pelmeno.flutter.channels

import android.content.Context
import android.content.res.AssetManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import cn.pelmeno.lib.utils.logError
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.vosk.Model
import org.vosk.Recognizer
import org.vosk.android.StorageService

/**
 * Vosk 离线语音识别器封装类
 * 支持在 IO 线程中进行语音识别，避免阻塞主线程
 */
class VoskSpeechRecognizer(private val context: Context) {
    
    /**
     * onResult gets the raw JSON text that Vosk returns; isFinal is true for result and
     * finalResult and false for partialResult. onStatus receives "initialized", "listening" or
     * "stopped".
     */
    interface RecognitionListener {
        fun onResult(text: String, isFinal: Boolean)
        fun onStatus(status: String)
        fun onError(error: String)
    }
    
    /**
     * Both model and recognizer are set by whichever initializeModel callback succeeds and are
     * cleared by release; startRecognition checks only that recognizer is non-null.
     */
    private var model: Model? = null
    private var recognizer: Recognizer? = null
    private var audioRecord: AudioRecord? = null
    private var recognitionJob: Job? = null
    /**
     * Blocks a second start. The loop keeps reading only while this flag is true, and
     * stopRecognition clears it to end the loop.
     */
    private var isRecognizing = false
    private var listener: RecognitionListener? = null
    
    /**
     * The same rate is given to AudioRecord and, as a float, to Recognizer, so the audio and the
     * model agree.
     */
    private val sampleRate = 16000
    private val channelConfig = AudioFormat.CHANNEL_IN_MONO
    private val audioFormat = AudioFormat.ENCODING_PCM_16BIT
    /**
     * The size is in bytes, but the loop allocates a ShortArray of this length. For example, if it
     * returned 1280, the recorder would get 2560 bytes and each read would ask for up to 1280
     * samples (2560 bytes, 80 ms at this rate).
     */
    private val bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
    
    /**
     * 复制目录（包括子目录）
     */
    private fun copyAssetDir(
        assets: AssetManager,
        srcPath: String,
        destDir: File
    ) {
        // Walks the asset tree depth-first, mirroring directories under destDir and streaming each
        // file across.
        try {
            val files = assets.list(srcPath)
            // If the path is missing or is a plain file, nothing is copied and nothing is thrown,
            // so copyModelFromAssets still returns the directory.
            if (files == null || files.isEmpty()) {
                return
            }
            
            for (fileName in files) {
                // An empty srcPath means the asset root, so no leading slash is added.
                val srcFilePath = if (srcPath.isEmpty()) fileName else "$srcPath/$fileName"
                val destFile = File(destDir, fileName)
                
                try {
                    // 尝试列出子目录
                    val subFiles = assets.list(srcFilePath)
                    // assets.list returns an empty array for a plain file, so a non-empty listing
                    // means a directory. An empty asset directory (the packager leaves none) falls
                    // through to open(), which fails like an unreadable file.
                    if (subFiles != null && subFiles.isNotEmpty()) {
                        // 是目录，递归复制
                        if (!destFile.exists()) {
                            destFile.mkdirs()
                        }
                        copyAssetDir(assets, srcFilePath, destFile)
                    } else {
                        // 作为文件处理，已存在且非空时跳过
                        if (!destFile.exists() || destFile.length() == 0L) {
                            // A destination that already exists and is non-empty is kept, so a
                            // rerun copies only files that are missing or empty.
                            assets.open(srcFilePath).use { inputStream ->
                                FileOutputStream(destFile).use { outputStream ->
                                    val buffer = ByteArray(8192)
                                    var read: Int
                                    // The loop stops when read returns -1 at end of stream, and
                                    // also on 0.
                                    while (inputStream.read(buffer).also { read = it } > 0) {
                                        outputStream.write(buffer, 0, read)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A file that fails on open or mid-write, or a subdirectory whose copy failed,
                    // fails the whole copy. A partly written file is deleted, so it is not skipped
                    // as copied next time. Only an entry whose listing failed is tried again below.
                    if (destFile.isFile) destFile.delete()
                    // The catch falls through to the retry below only when destFile does not exist
                    // and the listing is null or non-empty. A listing that throws here escapes to
                    // the outer catch.
                    if (destFile.exists() || assets.list(srcFilePath)?.isEmpty() == true) throw e
                    // 处理失败时，尝试作为目录处理
                    try {
                        val subFiles = assets.list(srcFilePath)
                        // A null listing means the entry is logged and skipped, and the copy
                        // carries on with the next sibling.
                        if (subFiles != null) {
                            if (!destFile.exists()) {
                                destFile.mkdirs()
                            }
                            copyAssetDir(assets, srcFilePath, destFile)
                        } else {
                            logError("VoskSpeechRecognizer: 无法处理: $srcFilePath - ${e.message}")
                        }
                    } catch (e2: Exception) {
                        logError("VoskSpeechRecognizer: 处理 $srcFilePath 失败: ${e2.message}")
                    }
                }
            }
        } catch (e: Exception) {
            logError("VoskSpeechRecognizer: 复制目录失败 $srcPath: ${e.message}")
            // Failures propagate, which makes copyModelFromAssets return null. Only an entry that
            // can be neither opened nor listed is logged and skipped.
            throw e
        }
    }
    
    /**
     * 从 assets 复制模型文件到应用内部存储（手动复制方式）
     * 支持复制子目录
     */
    private suspend fun copyModelFromAssets(modelPath: String): File? {
        // Runs on the IO dispatcher, because copying a model is blocking file work.
        return withContext(Dispatchers.IO) {
            try {
                val modelDir = File(context.filesDir, "model")
                if (!modelDir.exists()) {
                    modelDir.mkdirs()
                }
                
                val assetManager = context.assets
                
                // 递归复制模型文件及其子目录
                copyAssetDir(assetManager, modelPath, modelDir)
                
                logError("VoskSpeechRecognizer: 模型文件复制完成: ${modelDir.absolutePath}")
                // Returned even when nothing was copied, so a missing model is only found later
                // when Model() fails.
                modelDir
            } catch (e: Exception) {
                logError("VoskSpeechRecognizer: 复制模型文件失败: ${e.message}")
                e.printStackTrace()
                // A null result sends initializeModel's fallback into its "model copy failed"
                // branch.
                null
            }
        }
    }
    
    /**
     * 初始化识别模型
     * 优先使用 Vosk 官方 StorageService.unpack() 方法，失败时降级到手动复制
     */
    suspend fun initializeModel(modelPath: String): Boolean = suspendCancellableCoroutine { cont ->
        try {
            // The function suspends until one of the unpack callbacks, or the outer catch, calls
            // cont.resume. A resume on an already cancelled continuation is ignored.
            logError("VoskSpeechRecognizer: 开始初始化模型，路径: $modelPath")
            
            // 传入 modelPath，让 StorageService.unpack() 自己处理路径
            StorageService.unpack(context, modelPath, "model",
                object : StorageService.Callback<Model> {
                    override fun onComplete(unpackedModel: Model?) {
                        try {
                            model = unpackedModel
                            // If Recognizer construction throws, the catch reports the error and
                            // resumes with false. model keeps the unpacked value in that case.
                            recognizer = Recognizer(model, sampleRate.toFloat())
                            logError("VoskSpeechRecognizer: 模型初始化成功（使用 StorageService）")
                            listener?.onStatus("initialized")
                            cont.resume(true, null)
                        } catch (e: Exception) {
                            logError("VoskSpeechRecognizer: 创建识别器失败: ${e.message}")
                            listener?.onError("创建识别器失败: ${e.message}")
                            cont.resume(false, null)
                        }
                    }
                },
                object : StorageService.Callback<IOException> {
                    override fun onComplete(exception: IOException?) {
                        // StorageService.unpack 失败，尝试手动复制
                        logError("VoskSpeechRecognizer: StorageService.unpack 失败，尝试手动复制: ${exception?.message}")
                        
                        // This scope is not tied to the caller's coroutine, so cancelling
                        // initializeModel does not stop the copy or the model load.
                        CoroutineScope(Dispatchers.IO).launch {
                            try {
                                val copiedPath = copyModelFromAssets(modelPath)
                                if (copiedPath != null) {
                                    logError("VoskSpeechRecognizer: 开始创建 Model，路径: ${copiedPath.absolutePath}")
                                    // The model is loaded here on the IO thread; the rest runs
                                    // on the main thread.
                                    val loadedModel = runCatching { Model(copiedPath.absolutePath) }
                                    // The runCatching result is unwrapped here, so a load failure
                                    // reaches the same catch as a Recognizer failure.
                                    withContext(Dispatchers.Main) {
                                        try {
                                            model = loadedModel.getOrThrow()
                                            recognizer = Recognizer(model, sampleRate.toFloat())
                                            logError("VoskSpeechRecognizer: 模型初始化成功（手动复制）")
                                            listener?.onStatus("initialized")
                                            cont.resume(true, null)
                                        } catch (e: Exception) {
                                            logError("VoskSpeechRecognizer: 创建识别器失败: ${e.message}")
                                            e.printStackTrace()
                                            listener?.onError("创建识别器失败: ${e.message}")
                                            cont.resume(false, null)
                                        }
                                    }
                                } else {
                                    withContext(Dispatchers.Main) {
                                        logError("VoskSpeechRecognizer: 手动复制模型失败")
                                        listener?.onError("模型复制失败，请检查模型文件是否存在")
                                        cont.resume(false, null)
                                    }
                                }
                            } catch (e: Exception) {
                                withContext(Dispatchers.Main) {
                                    logError("VoskSpeechRecognizer: 手动复制模型异常: ${e.message}")
                                    e.printStackTrace()
                                    listener?.onError("模型初始化失败: ${e.message}")
                                    cont.resume(false, null)
                                }
                            }
                        }
                    }
                }
            )
            
            // Only logs. The unpack and fallback keep running and still assign model and
            // recognizer later.
            cont.invokeOnCancellation {
                logError("VoskSpeechRecognizer: 模型初始化被取消")
            }
        } catch (e: Exception) {
            logError("VoskSpeechRecognizer: 模型初始化失败: ${e.message}")
            listener?.onError("模型初始化失败: ${e.message}")
            // Handles a synchronous throw from StorageService.unpack itself, before any callback
            // has run.
            cont.resume(false, null)
        }
    }
    
    /**
     * 开始语音识别
     * 识别处理在 IO 线程中执行，避免阻塞主线程
     */
    fun startRecognition() {
        if (isRecognizing) {
            logError("VoskSpeechRecognizer: 已经在识别中")
            return
        }
        
        val currentRecognizer = recognizer
        if (currentRecognizer == null) {
            logError("VoskSpeechRecognizer: 模型未初始化")
            listener?.onError("模型未初始化，请先调用 initializeModel")
            return
        }
        
        try {
            // The recorder's internal buffer is twice the minimum size in bytes.
            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                sampleRate,
                channelConfig,
                audioFormat,
                bufferSize * 2
            )
            
            // A recorder that failed to initialise is released and the field nulled; no job is
            // started and the flag stays false.
            if (audioRecord?.state != AudioRecord.STATE_INITIALIZED) {
                logError("VoskSpeechRecognizer: AudioRecord 初始化失败")
                listener?.onError("AudioRecord 初始化失败")
                audioRecord?.release()
                audioRecord = null
                return
            }
            
            audioRecord?.startRecording()
            // Set before the job launches, because the loop checks this flag first and would
            // otherwise exit at once.
            isRecognizing = true
            listener?.onStatus("listening")
            
            // 在 IO 线程中启动识别任务
            recognitionJob = CoroutineScope(Dispatchers.IO).launch {
                recognizeLoop()
            }
            
            logError("VoskSpeechRecognizer: 开始识别")
        } catch (e: Exception) {
            logError("VoskSpeechRecognizer: 启动识别失败: ${e.message}")
            listener?.onError("启动识别失败: ${e.message}")
            // Reset so a later startRecognition call is not rejected as already running.
            isRecognizing = false
        }
    }
    
    /**
     * 识别循环（在 IO 线程中执行）
     */
    private suspend fun recognizeLoop() {
        val buffer = ShortArray(bufferSize)
        // The loop keeps its own reference, so release nulling the field does not affect a loop
        // that is still running.
        val currentRecognizer = recognizer ?: return
        
        try {
            while (isRecognizing && coroutineContext.isActive) {
                // read blocks until audio arrives. A null recorder gives 0, and a negative error
                // code is treated like 0: nothing is fed to the recognizer and the loop continues.
                val read = audioRecord?.read(buffer, 0, buffer.size) ?: 0
                
                if (read > 0) {
                    // acceptWaveForm returns true when Vosk closes an utterance. Only then is
                    // result read; otherwise the in-progress partialResult is sent.
                    if (currentRecognizer.acceptWaveForm(buffer, read)) {
                        // 最终结果（检测到说话结束）
                        val result = currentRecognizer.result
                        // The loop waits for each listener call on the main thread before reading
                        // the next chunk, and this switch is also where cancellation takes effect.
                        withContext(Dispatchers.Main) {
                            listener?.onResult(result, true)
                        }
                    } else {
                        // 部分结果
                        val partial = currentRecognizer.partialResult
                        withContext(Dispatchers.Main) {
                            listener?.onResult(partial, false)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            logError("VoskSpeechRecognizer: 识别过程异常: ${e.message}")
            // An error is reported only if the session was not stopped. Cancellation from
            // stopRecognition also lands in this catch, but by then the flag is false.
            if (isRecognizing) {
                withContext(Dispatchers.Main) {
                    listener?.onError("识别异常: ${e.message}")
                }
            }
        }
        
        // 获取最终结果
        if (isRecognizing) {
            // stopRecognition clears the flag before it cancels the job, so a normal stop does not
            // deliver finalResult. It is sent when the loop ended while the flag was still true,
            // such as after an exception.
            try {
                val finalResult = currentRecognizer.finalResult
                withContext(Dispatchers.Main) {
                    listener?.onResult(finalResult, true)
                }
            } catch (e: Exception) {
                logError("VoskSpeechRecognizer: 获取最终结果异常: ${e.message}")
            }
        }
    }
    
    /**
     * 停止语音识别
     */
    fun stopRecognition() {
        if (!isRecognizing) {
            return
        }
        
        // The flag is cleared first so the loop exits and skips its error and final-result
        // reports. The job is cancelled afterwards to interrupt any pending main-thread switch.
        isRecognizing = false
        recognitionJob?.cancel()
        recognitionJob = null
        
        try {
            audioRecord?.stop()
            audioRecord?.release()
            audioRecord = null
            // "stopped" is sent only if stop and release did not throw.
            listener?.onStatus("stopped")
            logError("VoskSpeechRecognizer: 停止识别")
        } catch (e: Exception) {
            logError("VoskSpeechRecognizer: 停止识别异常: ${e.message}")
        }
    }
    
    /**
     * 释放资源
     */
    fun release() {
        // The job is captured here because stopRecognition nulls recognitionJob.
        val loop = recognitionJob
        stopRecognition()
        val closingRecognizer = recognizer
        val closingModel = model
        recognizer = null
        model = null
        // The loop may still be using them on the IO thread, so they are closed once it has
        // ended. The recognizer is closed before the model it was built from.
        val close = { closingRecognizer?.close(); closingModel?.close() }
        // If the loop has already finished, invokeOnCompletion runs close immediately. Otherwise
        // close runs when the loop ends, on the thread that completes the job.
        if (loop == null) close() else loop.invokeOnCompletion { close() }
        logError("VoskSpeechRecognizer: 资源已释放")
    }
    
    /**
     * 设置识别监听器
     */
    fun setListener(listener: RecognitionListener) {
        // The loop reads the listener field on every callback, so a replacement set mid-session
        // receives all later results.
        this.listener = listener
    }
}
