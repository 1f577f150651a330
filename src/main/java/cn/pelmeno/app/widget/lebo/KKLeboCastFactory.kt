/*
 * Builds a KKLeboCastView for each Flutter platform-view request, with creation args decoded by
 * the standard message codec.
 */
package cn.pelmeno.app.widget.lebo

import android.content.Context

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class KKLeboCastFactory(private val messenger: BinaryMessenger) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // Args that are not a map give null params, and entries without a String key are dropped.
        val params = (args as? Map<*, *>)?.mapNotNull { (k, v) ->
            (k as? String)?.let { it to v }
        }?.toMap()
        return KKLeboCastView(context, viewId, params, messenger)
    }
}
