/*
 * Keeps a mutable list of PresetModel items for a draggable list and edits it in place by index. A
 * removal stores the removed item and its index so that undoLastRemoval can put it back once. A
 * move or swap clears only the stored index, so a later undo appends the item at the end.
 */
package com.raltalin.gotune.presentation.dragrecyclerview

import com.raltalin.gotune.domain.model.PresetModel
import java.util.Collections

/**
 * mItems may be null by its type, but every method except getItems and setItems dereferences it
 * with !! and throws if it is null.
 */
class DraggableDataProvider(var mItems: MutableList<PresetModel>?) : AbstractDataProvider() {
    private var mLastRemovedData: PresetModel? = null
    private var mLastRemovedPosition = -1

    override fun getCount(): Int {
        return mItems!!.size
    }

    override fun getItem(index: Int): PresetModel {
        return if (index < 0 || index >= getCount()) {
            throw IndexOutOfBoundsException("index = $index")
        } else mItems!![index]
    }

    override fun getItems(): List<PresetModel>? {
        return mItems
    }

    override fun setItems(items: List<PresetModel>) {
        mItems = items.toMutableList()
    }

    override fun removeItem(position: Int) {
        mLastRemovedData = mItems!!.removeAt(position)
        mLastRemovedPosition = position
    }

    /**
     * Returns the index where the item went back, or -1 when nothing is stored. For example, after
     * removing index 2 from 5 items, undo puts the item back at 2. If the list has since shrunk to
     * 2 items, index 2 is not below the size, so the item goes to the end.
     */
    override fun undoLastRemoval(): Int {
        var insertedPosition: Int
        if (mLastRemovedData != null) {
            insertedPosition = if (mLastRemovedPosition >= 0 && mLastRemovedPosition < mItems!!.size) {
                mLastRemovedPosition
            } else {
                mItems!!.size
            }
            mItems!!.add(insertedPosition, mLastRemovedData!!)
            mLastRemovedData = null
            mLastRemovedPosition = -1
        } else {
            insertedPosition = -1
        }
        return insertedPosition
    }

    override fun moveItem(fromPosition: Int, toPosition: Int) {
        if (fromPosition == toPosition) {
            return
        }
        val item = mItems!!.removeAt(fromPosition)
        mItems!!.add(toPosition, item)
        mLastRemovedPosition = -1
    }

    override fun swapItem(fromPosition: Int, toPosition: Int) {
        if (fromPosition == toPosition) {
            return
        }
        Collections.swap(mItems, toPosition, fromPosition)
        mLastRemovedPosition = -1
    }

}
