/*
 * Produces the lowercase hex MD5 digest of a string's UTF-8 bytes, always 32 characters, or an
 * empty string for null or empty input.
 */
package cn.pelmeno.lib.utils

import java.security.MessageDigest

object HashUtils {
    fun md5(input: String?): String {
        if (input.isNullOrEmpty()) return ""
        val digest = MessageDigest.getInstance("MD5").digest(input.toByteArray())
        val result = StringBuilder(digest.size * 2)
        for (b in digest) {
            // Masking with 0xF undoes sign extension: byte -1 has toInt() of -1, and both of its
            // nibbles become 15, giving "ff". Each byte always yields two digits, so leading zeros
            // survive, as in "0a".
            result.append(((b.toInt() shr 4) and 0xF).toString(16))
            result.append((b.toInt() and 0xF).toString(16))
        }
        return result.toString()
    }
}
