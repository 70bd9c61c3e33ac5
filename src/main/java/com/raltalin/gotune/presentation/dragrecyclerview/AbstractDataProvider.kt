/*
 * Declares the list operations a drag-and-drop list of PresetModel items needs: reading by index,
 * removing with a single-step undo, moving, swapping and replacing the whole list.
 */
package com.raltalin.gotune.presentation.dragrecyclerview

import com.raltalin.gotune.domain.model.PresetModel

abstract class AbstractDataProvider {

    abstract fun getCount(): Int

    abstract fun getItem(index: Int): PresetModel

    abstract fun removeItem(position: Int)

    abstract fun undoLastRemoval(): Int

    abstract fun moveItem(fromPosition: Int, toPosition: Int)

    abstract fun swapItem(fromPosition: Int, toPosition: Int)

    abstract fun getItems(): List<PresetModel>?

    abstract fun setItems(items: List<PresetModel>)
}
