/*
 * Recovers text from a payload returned by a mini program. It finds the loginLoad value,
 * URL-decodes it, Base64-decodes the result, XORs the bytes with a repeating key built from
 * xorSecret and reads them as UTF-8. Any step that throws, such as malformed Base64, is logged and
 * turned into null, so callers get either the text or null.
 */
package cn.pelmeno.lib.utils

import android.util.Base64
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

object MiniProgramReturnPayloadDecoder {

    private const val xorSecret = "YOUR_XOR_SECRET"

    /**
     * 解析载荷（支持裸载荷/裸载荷URL/完整URL）
     *
     * @param raw 原始字符串
     * @return 解码后的原文文本，失败返回null
     */
    fun decodePayload(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        return try {
            val trimmed = raw.trim()
            // Accepts a bare payload or any string containing loginLoad=; for example,
            // "x?a=1&loginLoad=QUJD&b=2" yields "QUJD".
            val value = extractLoginPayload(trimmed) ?: return null
            // URL-decoding turns %2B, %2F and %3D back into +, / and =.
            val base64 = URLDecoder.decode(value, StandardCharsets.UTF_8.name())
            val encrypted = Base64.decode(base64, Base64.DEFAULT)
            val key = xorSecret.toByteArray(StandardCharsets.UTF_8)
            val decrypted = ByteArray(encrypted.size)
            for (i in encrypted.indices) {
                // The key repeats, so with an n-byte key, byte n uses key[0] again; because XOR is
                // its own inverse, this reverses an encoding done with the same key.
                decrypted[i] = (encrypted[i].toInt() xor key[i % key.size].toInt()).toByte()
            }
            // Bytes that are not valid UTF-8 are replaced with substitute characters rather than
            // causing an exception.
            String(decrypted, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            logError("[MiniProgramReturnLoginLoadDecoder] decode failed: ${e.message}")
            null
        }
    }

    /**
     * 提取小程序登录回传的加密载荷
     * 取 loginLoad= 之后到下一个 & 之前的内容；没有 loginLoad= 时整串即为载荷
     */
    private fun extractLoginPayload(raw: String): String? {
        val marker = "loginLoad="
        val markerIndex = raw.indexOf(marker)
        // Only the first occurrence of loginLoad= is used.
        if (markerIndex >= 0) {
            val valueStart = markerIndex + marker.length
            val rawValue = raw.substring(valueStart)
            val ampIndex = rawValue.indexOf('&')
            val value = if (ampIndex >= 0) rawValue.substring(0, ampIndex) else rawValue
            // An empty value, as in "loginLoad=&x=1", gives null rather than an empty payload.
            return value.takeIf { it.isNotBlank() }
        }
        // Without the marker the whole string is the payload; this blank check only matters for
        // direct calls, since decodePayload already rejects blank input.
        if (raw.isBlank()) return null
        return raw
    }

}
