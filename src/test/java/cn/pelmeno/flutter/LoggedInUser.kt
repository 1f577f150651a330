/*
 * storeLoggedInUser writes the session every host test starts with, and native sends a call to the
 * host's native method channel.
 */
package cn.pelmeno.flutter

import cn.pelmeno.lib.storage.SpUtils
import io.flutter.embedding.engine.dart.DartExecutor

/** Stores what a logged-in user with a bound phone leaves behind: consent, phone, unionId. */
fun storeLoggedInUser() {
    SpUtils.agreeToPrivacy()
    SpUtils.putString("KEY_PHONE", "13800000000")
    SpUtils.putString("KEY_UNIONID", "union-7")
    SpUtils.putBoolean("KEY_WECHAT_BIND_PHONE", true)
}

/** Dart calling the host's native method channel. */
fun DartExecutor.native(method: String, args: Any? = null) = call("cn.pelmeno.app/native_method_channel", method, args)
