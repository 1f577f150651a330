/*
 * Answers Flutter's device-info queries. "getVersion" returns the app version name, and
 * "getPlatform" returns the application's channel id as a string. "getDeviceId" returns the value
 * from DeviceUtils.getOaidOrPushId.
 */
package cn.pelmeno.flutter.channels

import cn.pelmeno.app.MyApplication
import cn.pelmeno.lib.channel.ChannelInfo
import cn.pelmeno.lib.utils.DeviceUtils
import cn.pelmeno.lib.utils.PackageUtils

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DeviceInfoChannelCallBack : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getVersion" -> result.success(PackageUtils.appVersionName)
            "getPlatform" -> result.success(ChannelInfo.getChannelId(MyApplication.mApp).toString())
            "getDeviceId" -> {
                // Only the device-id lookup is guarded, so a failure becomes a DEVICE_ID_ERROR
                // reply carrying the exception message instead of escaping the handler.
                try {
                    result.success(DeviceUtils.getOaidOrPushId())
                } catch (e: Exception) {
                    result.error("DEVICE_ID_ERROR", e.message, null)
                }
            }
        }
    }
}
