/*
 * Strips every whitespace character, not only the ends, using Guava's CharMatcher.
 */
package cn.pelmeno.lib.utils

import com.google.common.base.CharMatcher

fun String?.trimWhitespace(): String? {
    // A null input returns null rather than an empty string.
    if (this == null) return null
    // e.g. " 138 0000 0000 " becomes "13800000000".
    return CharMatcher.whitespace().removeFrom(this)
}
