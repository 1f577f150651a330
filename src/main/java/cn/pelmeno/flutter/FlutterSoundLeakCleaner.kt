/*
 * Releases static references held by the flutter_sound player and recorder managers, using
 * reflection. For each manager class it reads the static plugin, detaches and nulls that plugin's
 * MethodChannel, then nulls the static context. A failure, such as a missing field, is logged and
 * skips only the remaining steps for that class.
 */
package cn.pelmeno.flutter

import cn.pelmeno.lib.utils.logError

import io.flutter.plugin.common.MethodChannel

import xyz.canardoux.fluttersound.FlutterSoundManager

object FlutterSoundLeakCleaner
{

    fun cleanUp()
    {
        clearPluginLeak(
            "xyz.canardoux.fluttersound.FlutterSoundPlayerManager",
            "flutterSoundPlayerPlugin",
            "androidContext"
        )
        clearPluginLeak(
            "xyz.canardoux.fluttersound.FlutterSoundRecorderManager",
            "flutterSoundRecorderPlugin",
            "androidContext"
        )
    }

    private fun clearPluginLeak(
        className: String,
        pluginFieldName: String,
        contextFieldName: String
    )
    {
        try
        {
            val clazz = Class.forName(className)

            // 清除 Plugin 的 channel handler（间接引用 Activity）
            val pluginField = clazz.getDeclaredField(pluginFieldName)
            pluginField.isAccessible = true
            // A null plugin returns early, which leaves the static context field untouched.
            val pluginInstance = pluginField.get(null) ?: return

            // The channel field is looked up on FlutterSoundManager, so the plugin instance must
            // be of that class or a subclass.
            val channelField = FlutterSoundManager::class.java
                .getDeclaredField("channel")
            channelField.isAccessible = true
            val channel = channelField.get(pluginInstance) as? MethodChannel
            channel?.setMethodCallHandler(null)
            channelField.set(pluginInstance, null)

            // 清除静态 context（直接持有 Activity）
            val contextField = clazz.getDeclaredField(contextFieldName)
            contextField.isAccessible = true
            contextField.set(null, null)

        }
        catch (t: Throwable)
        {
            logError("FlutterSoundLeakCleaner clean $className failed: ${t.message}")
        }
    }
}
