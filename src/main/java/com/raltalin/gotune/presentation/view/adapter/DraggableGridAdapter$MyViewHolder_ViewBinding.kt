/*
 * Binds the four views of a DraggableGridAdapter.MyViewHolder from its item view by id, casts them
 * to their widget types, and clears them again on unbind.
 */
package com.raltalin.gotune.presentation.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils

import com.raltalin.gotune.R

class `DraggableGridAdapter$MyViewHolder_ViewBinding`(target: DraggableGridAdapter.MyViewHolder, source: View) :
    Unbinder {
    private var target: DraggableGridAdapter.MyViewHolder? = null

    /**
     * Each lookup is required, so a layout that lacks one of these ids or holds a different widget
     * type under it fails here instead of leaving a null field.
     */
    init {
        this.target = target
        target.mContainer = Utils.findRequiredViewAsType(source,
            R.id.preset_icon_container,
            "field 'mContainer'",
            RelativeLayout::class.java)
        target.mPresetSymbol = Utils.findRequiredViewAsType(source,
            R.id.preset_icon_view,
            "field 'mPresetSymbol'",
            TextView::class.java)
        target.mPresetName =
            Utils.findRequiredViewAsType(source, R.id.preset_name, "field 'mPresetName'",
                TextView::class.java)
        target.mDeleteIcon =
            Utils.findRequiredViewAsType(source, R.id.preset_delete_icon, "field 'mDeleteIcon'",
                ImageView::class.java)
    }

    override fun unbind() {
        // A second unbind throws, because the first one clears the target reference.
        val target = target
            ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        target.mContainer = null
        target.mPresetSymbol = null
        target.mPresetName = null
        target.mDeleteIcon = null
    }
}
