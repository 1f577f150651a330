/*
 * Extends StandardMessageCodec so that ToggleMessage and IsEnabledMessage are written as a
 * one-byte type tag followed by their toList form, and are rebuilt with fromList on read; all
 * other values go to the base codec.
 */
package unnamed

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

private open class WakelockPlusMessagesPigeonCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        return when (type) {
            // Tags 129 and 130 must match the bytes that writeValue emits for each type.
            129.toByte() -> {
                // A payload that is not a list yields null instead of a message.
                return (readValue(buffer) as? List<Any?>)?.let {
                    ToggleMessage.fromList(it)
                }
            }
            130.toByte() -> {
                return (readValue(buffer) as? List<Any?>)?.let {
                    IsEnabledMessage.fromList(it)
                }
            }
            else -> super.readValueOfType(type, buffer)
        }
    }
    override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
        when (value) {
            is ToggleMessage -> {
                stream.write(129)
                writeValue(stream, value.toList())
            }
            is IsEnabledMessage -> {
                stream.write(130)
                writeValue(stream, value.toList())
            }
            else -> super.writeValue(stream, value)
        }
    }
}
