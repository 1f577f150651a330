/*
 * Holds the slot table of content moved by movableContentOf and can pull nested movable content
 * out of it into separate states. The private SlotWriter extensions navigate the table:
 * closeToGroupContaining ends groups until the current one encloses a target, and openParent then
 * walks down to that group and starts it. extractNestedStates sorts the references by anchor index
 * so that one writer visits them in slot order.
 */
package androidx.compose.runtime

import androidx.collection.MutableObjectList
import androidx.collection.MutableScatterMap
import androidx.collection.ObjectList
import androidx.collection.ScatterMap
import androidx.collection.emptyScatterMap
import androidx.compose.runtime.collection.sortedBy

/**
 * A state object for movableContentOf, holding the [SlotTable] of the extracted content.
 */
@InternalComposeApi
class MovableContentState internal constructor(internal val slotTable: SlotTable) {
    /** Ends groups until the current group contains [group]. */
    private fun SlotWriter.closeToGroupContaining(group: Int) {
        // A negative parent means the writer is at the root, so the loop stops there; otherwise a
        // current group ending at or before the target cannot contain it, so its remaining
        // children are skipped and it is ended, for example an end of 10 with a target of 12 pops
        // one level.
        while (parent >= 0 && currentGroupEnd <= group) {
            skipToGroupEnd()
            endGroup()
        }
    }

    /** The first group after the current group and its children. */
    private val SlotWriter.nextGroup: Int
        get() = currentGroup + groupSize(currentGroup)

    /** Walks the writer down to [group] and starts it. */
    private fun SlotWriter.openParent(group: Int) {
        closeToGroupContaining(group)
        // A sibling whose range covers the target (group < nextGroup) is entered and any other
        // sibling is skipped, while isGroupEnd stops the walk when the parent has no children
        // left.
        while (currentGroup != group && !isGroupEnd) {
            if (group < nextGroup) startGroup() else skipGroup()
        }
        // Running out of children without landing on the target means the group nesting does not
        // match the index, which is reported as an error.
        if (currentGroup != group) composeImmediateRuntimeError("Unexpected slot table structure")

        startGroup()
    }

    internal fun extractNestedStates(
        applier: Applier<*>,
        references: ObjectList<MovableContentStateReference>
    ): ScatterMap<MovableContentStateReference, MovableContentState> {
        // Only references anchored in this slot table can be extracted from it
        val referencesToUse =
            if (!references.any { reference -> !slotTable.ownsAnchor(reference.anchor) }) {
                // When the table owns every anchor, the given list is used as it is and no copy is
                // made.
                references
            } else {
                MutableObjectList<MovableContentStateReference>().also {
                    references.forEach { reference ->
                        if (slotTable.ownsAnchor(reference.anchor)) it.add(reference)
                    }
                }
            }
        val slotTable = slotTable
        val sortedReferences =
            referencesToUse.sortedBy { reference ->
                slotTable.anchorIndex(reference.anchor)
            }
        // After filtering, an empty list means there is nothing to extract, so no writer is
        // opened.
        if (sortedReferences.isEmpty()) return emptyScatterMap()

        val nestedStates = MutableScatterMap<MovableContentStateReference, MovableContentState>()
        val writer = slotTable.openWriter()
        try {
            sortedReferences.forEach { movableContentStateReference ->
                val anchorIndex = writer.anchorIndex(movableContentStateReference.anchor)
                val parent = writer.parent(anchorIndex)
                // The writer first leaves any groups that do not enclose the parent, then walks
                // down and starts the parent, so it stands among the parent's children.
                writer.closeToGroupContaining(parent)
                writer.openParent(parent)
                // After the parent starts, the current group is its first child, for example 21
                // for a parent at 20, so an anchor at 25 gives an advance of 4.
                writer.advanceBy(anchorIndex - writer.currentGroup)
                nestedStates[movableContentStateReference] =
                    extractMovableContentAtCurrent(
                        movableContentStateReference.composition,
                        movableContentStateReference,
                        writer,
                        applier
                    )
            }
            // Int.MAX_VALUE is past every group end, so this ends every group still open up to the
            // root.
            writer.closeToGroupContaining(Int.MAX_VALUE)
        } catch (e: Throwable) {
            // Extraction failed part way, so the writer is closed without normalizing
            writer.close(false)
            throw e
        }
        writer.close(true)
        return nestedStates
    }
}
