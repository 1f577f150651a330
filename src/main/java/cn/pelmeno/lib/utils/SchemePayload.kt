/*
 * Sealed payload for a scheme link, a path plus string parameters; Generic carries both as a data
 * class.
 */
package cn.pelmeno.lib.utils

import androidx.annotation.Keep

@Keep
sealed class SchemePayload {
    abstract val path: String
    abstract val params: Map<String, String>

    /**
     * 通用 scheme 载荷：路径及参数
     */
    data class Generic(
        override val path: String,
        override val params: Map<String, String>
    ) : SchemePayload()
}
