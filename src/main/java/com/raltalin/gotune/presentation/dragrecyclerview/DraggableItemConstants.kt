/*
 * Bit flags for a draggable item's state, combined with or and tested with and.
 */
package com.raltalin.gotune.presentation.dragrecyclerview

interface DraggableItemConstants {
    companion object {
        val STATE_FLAG_IS_UPDATED = 1 shl 31
        val STATE_FLAG_IS_ACTIVE = 1 shl 1
        val STATE_FLAG_DRAGGING = 1 shl 0
        val STATE_FLAG_IS_IN_RANGE = 1 shl 2
    }
}
