/*
 * Presets list screen contract: refresh the list, confirm deletion through a dialog callback, and
 * read or clear the selected preset id.
 */
package com.raltalin.gotune.presentation.view

import android.content.DialogInterface

import com.raltalin.gotune.domain.model.PresetModel

interface PresetsView: BaseView {

    fun updatePresets(presetsList: List<PresetModel>)

    fun showConfirmDeleteDialog(itemName: String, yesButtonListener: DialogInterface.OnClickListener?)

    fun getExtraSelectedPresetId(): Int

    fun clearExtraSelectedPresetId()
}
