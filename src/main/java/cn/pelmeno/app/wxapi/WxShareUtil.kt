/*
 * Shares images, web pages and mini-program cards to WeChat chats or Moments through the IWXAPI
 * the caller passes in. Each public share method first checks that WeChat is installed, then wraps
 * one media object in a WXMediaMessage, attaches thumbnail bytes and sends a SendMessageToWX.Req
 * tagged with the current time. For image shares, resolveWeChatShareImagePath decides what WeChat
 * receives: a FileProvider content URI or a plain absolute path, possibly of a copy in the app's
 * external Pictures directory. compressThumbnailFromPath then reads the local file to build a JPEG
 * thumbnail. The object holds no mutable state beyond the single share_image_ copy kept on disk.
 */
package cn.pelmeno.app.wxapi

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import androidx.core.content.FileProvider
import cn.pelmeno.app.MyApplication
import cn.pelmeno.app.R
import cn.pelmeno.lib.utils.logError
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

object WxShareUtil {

    private const val WECHAT_PACKAGE = "com.tencent.mm"
    /**
     * Minimum wxAppSupportAPI at which supportsWeChatFileProvider returns true, so images are
     * handed to WeChat as a FileProvider content URI instead of a file path.
     */
    private const val WX_FILE_PROVIDER_SUPPORT_API = 0x27000D00

    private fun compressThumbnailFromPath(imagePath: String): ByteArray {
        try {
            var originalBitmap: Bitmap? = null
            if (!imagePath.startsWith("content://")) {
                originalBitmap = BitmapFactory.decodeFile(imagePath)
            } else {
                try {
                    val uri = Uri.parse(imagePath)
                    val inputStream =
                        MyApplication.mApp.contentResolver.openInputStream(uri)
                    originalBitmap = inputStream?.use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    logError( "从 URI 解码 Bitmap 失败: ${e.message}")
                }
            }

            if (originalBitmap == null) {
                return ByteArray(0)
            }

            val thumbnailMaxWidth = 150
            val thumbnailMaxHeight = 150
            // Aspect ratio is not kept: a 4000x3000 photo becomes 150x150, stretched rather than
            // cropped.
            val thumbnail = Bitmap.createScaledBitmap(
                originalBitmap,
                thumbnailMaxWidth,
                thumbnailMaxHeight,
                true
            )

            // The decoded source is recycled only below Android Q, and only when scaling produced
            // a new object. On Q and later it is left to the garbage collector, and errors while
            // recycling are ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (originalBitmap != thumbnail) {
                    try {
                        if (!originalBitmap.isRecycled) originalBitmap.recycle()
                    } catch (e: Exception) {
                    }
                }
            }

            val thumbnailMaxSizeInBytes = 32768
            var quality = 100

            val baos = ByteArrayOutputStream()
            thumbnail.compress(
                Bitmap.CompressFormat.JPEG,
                quality,
                baos
            )

            var thumbBytes = baos.toByteArray()
            // Closing a ByteArrayOutputStream has no effect, so the same stream can still be reset
            // and reused in the loop below.
            baos.close()

            // Quality drops in steps of 10 (90, 80, ... 10), so there are at most nine re-encodes.
            // The loop stops once the bytes fit or quality reaches 10. If the quality-10 output is
            // still over 32768 bytes, it is returned as is.
            while (thumbBytes.size > thumbnailMaxSizeInBytes && quality > 10) {
                quality -= 10

                // reset drops the previous encoding so that the new bytes replace it rather than
                // follow it.
                baos.reset()

                thumbnail.compress(
                    Bitmap.CompressFormat.JPEG,
                    quality,
                    baos
                )
                thumbBytes = baos.toByteArray()
                baos.close()
            }

            if (!thumbnail.isRecycled) thumbnail.recycle()

            return thumbBytes
        } catch (e: Exception) {
            logError( "压缩缩略图失败: ${e.message}")
            return ByteArray(0)
        }
    }

    /**
     * Returns the length reported by the provider's asset file descriptor. A null descriptor or
     * any exception gives 0, and the value is only used for logging.
     */
    private fun contentUriFileSize(uri: Uri): Long {
        return try {
            val descriptor = MyApplication.mApp.contentResolver.openAssetFileDescriptor(uri, "r")
            descriptor?.use { it.length } ?: 0L
        } catch (_: Exception) {
            0L
        }
    }

    /**
     * Copies sourceFile into the app-specific external Pictures directory, or into a Pictures
     * folder under the generic external files directory when the standard one is null. Returns the
     * copy's absolute path, or null when no directory can be found or created or when the copy
     * throws.
     */
    private fun copyToPublicDirectory(context: Context, sourceFile: File): String? {
        return try {
            var targetDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            if (targetDir == null) {
                targetDir = context.getExternalFilesDir(null)?.let { File(it, "Pictures") }
            }
            if (targetDir == null) {
                logError( "无法获取外部文件目录")
                return null
            }

            // The result of mkdirs is not checked here; the second exists check below catches a
            // failed creation.
            if (!targetDir.exists()) {
                targetDir.mkdirs()
            }
            if (!targetDir.exists()) {
                logError( "无法创建 Pictures 目录")
                return null
            }

            // Name is unique per millisecond only. Two copies in the same millisecond write to the
            // same file. The copies of earlier shares are deleted, so only the newest one stays.
            targetDir.listFiles { f -> f.name.startsWith("share_image_") }?.forEach { it.delete() }
            val fileName = "share_image_${System.currentTimeMillis()}.png"
            val targetFile = File(targetDir, fileName)

            sourceFile.inputStream().use { input ->
                targetFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            logError( "文件已复制到目录: ${targetFile.absolutePath}")
            targetFile.absolutePath
        } catch (e: Exception) {
            logError( "复制文件到公共目录失败: ${e.message}")
            null
        }
    }

    /**
     * Produces a human-readable size for logs: 1023 gives 1023B, 1536 gives 1.5KB and 3145728
     * gives 3.00MB. The decimal separator follows the default locale.
     */
    private fun formatByteSize(bytes: Long): String {
        return when {
            bytes < 1024L -> "${bytes}B"
            bytes < 1024L * 1024L -> "%.1fKB".format(bytes / 1024.0)
            else -> "%.2fMB".format(bytes / (1024.0 * 1024.0))
        }
    }

    /**
     * Decodes a drawable resource, scales it to width x height and recycles the decoded source, so
     * the caller owns only the scaled bitmap.
     */
    private fun getScaledBitmap(context: Context, resId: Int, width: Int, height: Int): Bitmap {
        val source = BitmapFactory.decodeResource(context.resources, resId)
        val scaled = Bitmap.createScaledBitmap(source, width, height, true)
        if (!source.isRecycled) source.recycle()
        return scaled
    }

    /**
     * Logs the size of the image at this stage and, for plain files, its pixel dimensions.
     * inJustDecodeBounds fills only outWidth and outHeight without allocating pixels. Errors are
     * logged and never thrown.
     */
    private fun logShareImageFileInfo(stage: String, imagePath: String) {
        try {
            if (imagePath.startsWith("content://")) {
                val uri = Uri.parse(imagePath)
                val sizeBytes = contentUriFileSize(uri)

                logError(
                    "[SharePerf] $stage uri=$imagePath, fileSize=${formatByteSize(sizeBytes)} ($sizeBytes bytes)"
                )
                return
            }

            val file = File(imagePath)
            if (!file.exists()) {
                logError("[SharePerf] $stage fileMissing path=$imagePath")
                return
            }

            val boundsOptions = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(imagePath, boundsOptions)
            val width = boundsOptions.outWidth
            val height = boundsOptions.outHeight
            val sizeBytes = file.length()

            logError(
                "[SharePerf] $stage path=$imagePath, dimension=${width}x${height}, fileSize=${formatByteSize(sizeBytes)} ($sizeBytes bytes)"
            )
        } catch (e: Exception) {
            logError("[SharePerf] $stage readImageInfoFailed error=${e.message}")
        }
    }

    /**
     * Reads the whole content behind a URI into memory. Returns null when the resolver gives no
     * stream or when reading fails.
     */
    private fun readImageBytesFromUri(context: Context, uriString: String): ByteArray? {
        return try {
            val uri = Uri.parse(uriString)

            val inputStream = context.contentResolver.openInputStream(uri)
            inputStream?.use { it.readBytes() }
        } catch (e: Exception) {
            logError("从 URI 读取图片失败: ${e.message}")
            null
        }
    }

    /**
     * Returns a pair. The first element is what WeChat receives; the second is the absolute path
     * of the same local file, which is decoded for the thumbnail. When WeChat supports it, the
     * first element is a FileProvider URI with read access granted to WeChat. If building that URI
     * throws, both elements are the absolute path.
     */
    private fun resolveWeChatShareImagePath(
        context: Context,
        wxApi: IWXAPI,
        sourceFile: File
    ): Pair<String, String> {
        // On Android R and later the image is first copied with copyToPublicDirectory, falling
        // back to the source file if the copy fails. Below R the source file is used directly.
        val fileForShare = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val publicPath = copyToPublicDirectory(context, sourceFile)
            if (publicPath != null) {
                File(publicPath)
            } else {
                logError("[SharePerf] resolveWeChatShareImagePath copyFailed, fallback source")
                sourceFile
            }
        } else {
            sourceFile
        }
        val userVisibleImagePath = fileForShare.absolutePath
        logShareImageFileInfo("resolveWeChatShareImagePath", userVisibleImagePath)

        if (supportsWeChatFileProvider(wxApi)) {
            try {
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    fileForShare
                )
                // WeChat runs as another app, so it can open the content URI only after this
                // grant.
                context.grantUriPermission(
                    WECHAT_PACKAGE,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                val wxImagePath = uri.toString()
                logError(
                    "[SharePerf] resolveWeChatShareImagePath fileProvider wxSupportApi=${wxApi.wxAppSupportAPI}, uri=$wxImagePath"
                )

                return wxImagePath to fileForShare.absolutePath
            } catch (e: Exception) {
                logError("[SharePerf] resolveWeChatShareImagePath fileProviderFailed error=${e.message}")
            }
        }

        logError(
            "[SharePerf] resolveWeChatShareImagePath absolutePath wxSupportApi=${wxApi.wxAppSupportAPI}, path=${fileForShare.absolutePath}"
        )
        return fileForShare.absolutePath to fileForShare.absolutePath
    }

    private fun supportsWeChatFileProvider(wxApi: IWXAPI): Boolean {
        return wxApi.wxAppSupportAPI >= WX_FILE_PROVIDER_SUPPORT_API
    }

    /**
     * Encodes the bitmap as PNG. PNG is lossless, so the quality value of 100 has no effect on the
     * output.
     */
    @Throws(IOException::class)
    private fun toByteArray(bitmap: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val bytes = baos.toByteArray()
        baos.close()
        return bytes
    }

    /**
     * 分享图片到朋友（WXSceneSession）
     * 缩略图会自动压缩到微信限制以下
     */
    fun shareImageToFriend(context: Context, wxApi: IWXAPI, imagePath: String?) {
        // elapsedRealtime is monotonic, so the durations in the [SharePerf] logs are not affected
        // by wall-clock changes.
        val traceStartMs = SystemClock.elapsedRealtime()
        logError("[SharePerf] shareImageToFriend start path=$imagePath")

        // Each early return logs its reason and elapsed time and sends nothing. The caller gets no
        // result either way.
        if (!wxApi.isWXAppInstalled) {
            logError("[SharePerf] shareImageToFriend abort ${SystemClock.elapsedRealtime() - traceStartMs}ms, reason=wechatNotInstalled")
            return
        }

        if (imagePath.isNullOrEmpty()) {
            logError("[SharePerf] shareImageToFriend abort ${SystemClock.elapsedRealtime() - traceStartMs}ms, reason=emptyPath")
            return
        }

        val sourceFile = File(imagePath)
        if (!sourceFile.exists()) {
            logError("[SharePerf] shareImageToFriend abort ${SystemClock.elapsedRealtime() - traceStartMs}ms, reason=fileNotFound path=$imagePath")
            return
        }

        // 1. 记录原图信息并解析分享路径
        logShareImageFileInfo("shareImageToFriend source", imagePath)

        val resolveStartMs = SystemClock.elapsedRealtime()
        // wxImagePath may be a content URI, so the thumbnail below is built from localImagePath,
        // which is always a real file path.
        val (wxImagePath, localImagePath) = resolveWeChatShareImagePath(context, wxApi, sourceFile)
        logError("[SharePerf] shareImageToFriend resolvePathDone ${SystemClock.elapsedRealtime() - resolveStartMs}ms, wxImagePath=$wxImagePath, total=${SystemClock.elapsedRealtime() - traceStartMs}ms")

        // 2. 创建图片对象（使用图片路径）
        val imageObj = WXImageObject()
        imageObj.imagePath = wxImagePath

        // 3. 创建媒体消息
        val msg = WXMediaMessage(imageObj)

        // 4. 压缩缩略图到微信限制以下
        val thumbStartMs = SystemClock.elapsedRealtime()
        // An empty array here means the image could not be decoded; the message is still sent.
        msg.thumbData = compressThumbnailFromPath(localImagePath)
        val thumbMs = SystemClock.elapsedRealtime() - thumbStartMs
        logError("[SharePerf] shareImageToFriend thumbReady ${thumbMs}ms, thumbSize=${formatByteSize((msg.thumbData?.size ?: 0).toLong())} (${msg.thumbData?.size ?: 0} bytes)")

        // 5. 创建请求
        val req = SendMessageToWX.Req()
        // The current time in milliseconds, as text, identifies this request.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession  // 分享到朋友

        // 6. 发送
        val sendStartMs = SystemClock.elapsedRealtime()
        // The boolean from sendReq is only logged; it is not returned to the caller.
        val sent = wxApi.sendReq(req)
        logError("[SharePerf] shareImageToFriend sendReq ${SystemClock.elapsedRealtime() - sendStartMs}ms, sent=$sent, total=${SystemClock.elapsedRealtime() - traceStartMs}ms")
    }

    /**
     * 分享图片到朋友圈（WXSceneTimeline）
     * 缩略图会自动压缩到微信限制以下
     */
    fun shareImageToMoments(context: Context, wxApi: IWXAPI, imagePath: String?) {
        // Same flow as shareImageToFriend without the timing logs, ending in the Moments scene.
        // The sendReq result is discarded.
        if (!wxApi.isWXAppInstalled) {
            logError( "未安装微信")
            return
        }

        if (imagePath.isNullOrEmpty()) {
            logError( "图片路径为空")
            return
        }

        val sourceFile = File(imagePath)
        if (!sourceFile.exists()) {
            logError( "图片文件不存在: $imagePath")
            return
        }

        // 1. 解析分享路径
        val (wxImagePath, localImagePath) = resolveWeChatShareImagePath(context, wxApi, sourceFile)
        // 2. 创建图片对象（使用图片路径）
        val imageObj = WXImageObject()
        imageObj.imagePath = wxImagePath
        // 3. 创建媒体消息
        val msg = WXMediaMessage(imageObj)

        // 4. 压缩缩略图到微信限制以下
        msg.thumbData = compressThumbnailFromPath(localImagePath)

        // 5. 创建请求
        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneTimeline // 分享到朋友圈

        // 6. 发送
        wxApi.sendReq(req)
    }

    /**
     * 分享小程序到朋友
     *
     * @param context 上下文
     * @param wxApi IWXAPI实例
     * @param miniProgramId 小程序原始ID，如：gh_xxxxxxxxxxxx
     * @param pagePath 小程序页面路径，如：pages/index/index?param=xxx
     * @param webUrl 低版本微信显示的网页URL
     * @param title 小程序消息卡片标题
     * @param desc 小程序消息卡片描述
     * @param imageBytes 小程序消息卡片缩略图数据
     */
    @Throws(IOException::class)
    fun shareMiniProgramToFriend(
        context: Context,
        wxApi: IWXAPI,
        miniProgramId: String,
        pagePath: String,
        webUrl: String,
        title: String,
        desc: String,
        imageBytes: ByteArray?
    ) {
        // Returns without sending when WeChat is missing. The ID, page path and texts are passed
        // through without checks.
        if (!wxApi.isWXAppInstalled) {
            logError( "未安装微信")
            return
        }

        // 创建小程序对象
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = webUrl // 低版本网页链接
        miniProgramObj.userName = miniProgramId
        miniProgramObj.path = pagePath
        miniProgramObj.miniprogramType =
            WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE // 小程序的正式版

        val msg = WXMediaMessage(miniProgramObj)
        msg.title = title
        msg.description = desc

        // 设置缩略图，如果传入imageBytes则使用，否则默认使用通知图标
        val thumbData = imageBytes ?: run {
            val defaultIcon = R.drawable.ic_notification
            toByteArray(getScaledBitmap(context, defaultIcon, 200, 160))
        }
        msg.thumbData = thumbData

        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession // 分享到朋友

        wxApi.sendReq(req)
    }

    /**
     * 分享网页到朋友
     *
     * @param context 上下文
     * @param wxApi IWXAPI实例
     * @param url 网页地址
     * @param title 消息标题
     * @param desc 消息描述
     * @param imageBytes 缩略图数据
     */
    @Throws(IOException::class)
    fun shareWebpageToFriend(
        context: Context,
        wxApi: IWXAPI,
        url: String,
        title: String,
        desc: String,
        imageBytes: ByteArray?
    ) {
        // Same steps as shareWebpageToMoments except the scene. Both fall back to the same 200x160
        // notification-icon thumbnail when imageBytes is null.
        if (!wxApi.isWXAppInstalled) {
            logError( "未安装微信")
            return
        }

        val webpageObj = WXWebpageObject()
        webpageObj.webpageUrl = url

        val msg = WXMediaMessage(webpageObj)
        msg.title = title
        msg.description = desc

        // 设置缩略图
        val thumbData = imageBytes ?: run {
            val defaultIcon = R.drawable.ic_notification
            toByteArray(getScaledBitmap(context, defaultIcon, 200, 160))
        }
        msg.thumbData = thumbData

        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession // 分享到朋友

        wxApi.sendReq(req)
    }

    /**
     * 分享网页到朋友圈
     *
     * @param context 上下文
     * @param wxApi IWXAPI实例
     * @param url 网页地址
     * @param title 消息标题
     * @param desc 消息描述
     * @param imageBytes 缩略图数据
     */
    @Throws(IOException::class)
    fun shareWebpageToMoments(
        context: Context,
        wxApi: IWXAPI,
        url: String,
        title: String,
        desc: String,
        imageBytes: ByteArray?
    ) {
        if (!wxApi.isWXAppInstalled) {
            logError( "未安装微信")
            return
        }

        val webpageObj = WXWebpageObject()
        webpageObj.webpageUrl = url

        val msg = WXMediaMessage(webpageObj)
        msg.title = title
        msg.description = desc

        // 设置缩略图
        val thumbData = imageBytes ?: run {
            val defaultIcon = R.drawable.ic_notification
            toByteArray(getScaledBitmap(context, defaultIcon, 200, 160))
        }
        msg.thumbData = thumbData

        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        // The Timeline scene posts to Moments instead of a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline // 分享到朋友圈

        wxApi.sendReq(req)
    }
}
