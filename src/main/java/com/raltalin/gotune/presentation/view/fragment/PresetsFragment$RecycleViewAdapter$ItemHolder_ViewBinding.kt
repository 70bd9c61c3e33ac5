/*
 * Looks up the three views of a preset tile by id in the given item view and stores them in the
 * ItemHolder, then clears them again on unbind. The fields are filled as soon as the object is
 * built, and unbind is the only way to release them.
 */
package com.raltalin.gotune.presentation.view.fragment

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils

import com.raltalin.gotune.R

class `PresetsFragment$RecycleViewAdapter$ItemHolder_ViewBinding`(private var target: PresetsFragment.RecycleViewAdapter.ItemHolder?, view: View) : Unbinder {

    init {
        target!!.mPresetItemView = Utils.findRequiredViewAsType(view, R.id.preset_icon_container, "field 'mPresetItemView'", RelativeLayout::class.java)
        target!!.mPresetSymbol = Utils.findRequiredViewAsType(view, R.id.preset_icon_view, "field 'mPresetSymbol'", TextView::class.java)
        target!!.mPresetName = Utils.findRequiredViewAsType(view, R.id.preset_name, "field 'mPresetName'", TextView::class.java)
    }

    override fun unbind() {
        // Setting target to null makes each binding clearable only once; a second unbind throws.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

        this.target = null

        target.mPresetItemView = null
        target.mPresetSymbol = null
        target.mPresetName = null
    }
}
