/*
 * Abstract contract for a store of PresetModel entries that also tracks one selected preset.
 * Implementations find presets by id or name and list them whole, by name or sorted by date. They
 * also add, update and remove presets. Selecting and deselecting each return a Boolean.
 */
package com.raltalin.gotune.domain.interactor

import com.raltalin.gotune.domain.model.PresetModel

abstract class PresetInteractor : RealmInteractor() {
    abstract fun selectPreset(id: Int): Boolean
    abstract fun deselectPreset(): Boolean
    abstract fun getPresetById(id: Int): PresetModel
    abstract val selectedPreset: PresetModel
    abstract fun getPresetByName(name: String): PresetModel
    abstract val nameList: List<String>
    abstract fun updatePreset(preset: PresetModel)
    abstract fun removePresetById(id: Int)
    abstract val presetListSortedByDate: List<PresetModel>
    abstract fun removeAllPresets()
    abstract val presetListSize: Long
    /**
     * Note that presetListSize is a Long, not an Int.
     */
    abstract fun addPresetTransaction(preset: PresetModel)
    abstract fun addPreset(preset: PresetModel)
    abstract val presetList: List<PresetModel>
}
