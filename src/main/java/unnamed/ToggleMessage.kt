/*
 * Wraps one nullable flag, sent through the codec as a one-element list.
 */
package unnamed

data class ToggleMessage(val enable: Boolean?) {
    fun toList(): List<Any?> {
        return listOf(enable)
    }
    companion object {
        fun fromList(pigeonVar_list: List<Any?>): ToggleMessage {
            // Index 0 must exist; a null element stays null, while any other non-Boolean value
            // fails the cast.
            val enable = pigeonVar_list[0] as Boolean?
            return ToggleMessage(enable)
        }
    }
}
