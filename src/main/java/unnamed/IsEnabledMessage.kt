/*
 * Wraps one nullable flag and converts it to and from a one-element list, the form the codec
 * sends.
 */
package unnamed

data class IsEnabledMessage(val enabled: Boolean?) {
    fun toList(): List<Any?> {
        return listOf(enabled)
    }
    companion object {
        fun fromList(pigeonVar_list: List<Any?>): IsEnabledMessage {
            // An empty list throws, and a non-Boolean, non-null element throws ClassCastException.
            val enabled = pigeonVar_list[0] as Boolean?
            return IsEnabledMessage(enabled)
        }
    }
}
