/*
 * Holds the Flutter channel objects for the whole process, storing the native method channel and
 * the speech recognizer handler through setters and nulling them through the clear methods.
 * sendIntent passes a non-blank uri to Flutter as a "sendIntent" call. It does so only while a
 * user is logged in; otherwise the uri is dropped.
 */
package cn.pelmeno.flutter.channels

import cn.pelmeno.feature.user.UserManager
import cn.pelmeno.lib.utils.logError

import io.flutter.plugin.common.MethodChannel

object ChannelManager {

    private var nativeChannel: MethodChannel? = null
    private var speechRecognizerHandler: SpeechRecognizerEventChannelHandler? = null
    /**
     * Public and assigned directly, unlike the two fields above, which go through setters.
     */
    var pushEventHandler: PushEventChannelHandler? = null

    fun setNativeChannel(nativeChannel: MethodChannel) {
        this.nativeChannel = nativeChannel
    }

    fun setSpeechRecognizerHandler(handler: SpeechRecognizerEventChannelHandler) {
        this.speechRecognizerHandler = handler
    }

    fun getSpeechRecognizerHandler() = this.speechRecognizerHandler

    fun sendIntent(uri: String) {
        if (uri.isBlank()) {
            logError("[ChannelManager]sendIntent skipped: uri is blank")
            return
        }
        val isLoggedIn = UserManager.isLoggedIn()
        logError("[ChannelManager]Flutter 收到 uri = $uri ,isLoggedIn=$isLoggedIn,mNativeChannel=$nativeChannel")
        if (isLoggedIn) {
            // Does nothing when no channel is set, that is, before setNativeChannel or after
            // clearNativeChannel.
            nativeChannel?.invokeMethod("sendIntent", mapOf("uri" to uri))
        }
    }

    fun clearNativeChannel() {
        nativeChannel = null
    }

    fun clearSpeechRecognizerHandler() {
        speechRecognizerHandler = null
    }
}
