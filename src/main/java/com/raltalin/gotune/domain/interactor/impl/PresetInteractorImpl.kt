package com.raltalin.gotune.domain.interactor.impl

import com.raltalin.gotune.domain.model.PresetModel
import java.util.Calendar

/**
 * Keeps every preset in one process-wide list inside a singleton. Ids and positions are assigned
 * on insert, and presets can be looked up by id or name. A selection flag is paired with a
 * last-use time, and presets are replaced or removed by id. Getters hand out the live list, so
 * later changes show through them.
 */
object PresetInteractorImpl {
    private val listPresets: MutableList<PresetModel> = mutableListOf()

    fun getListPresets(): List<PresetModel> {
        return listPresets
    }

    /**
     * The new preset gets an id above every other and the last position, so the fourth preset
     * added to three gets position 3.
     */
    fun addPreset(presetModel: PresetModel) {
        listPresets.add(presetModel)
        // The maximum is taken after adding, so it also covers the new preset's incoming id. With
        // ids 0, 1, 2 and an incoming 0, the new id is 3.
        presetModel.id = listPresets.maxOf { it.id } + 1
        presetModel.position = listPresets.size - 1
    }

    fun addPresetList(presets: List<PresetModel>) {
        listPresets.addAll(presets)
        // Every preset is renumbered, old and new, so ids and positions both equal the list index.
        // Adding two presets to three existing ones yields ids 0 through 4.
        listPresets.forEachIndexed{i,preset ->
            preset.id = i
            preset.position = i
        }
    }

    val presetList: List<PresetModel> get() {
        return listPresets
    }

    fun getPresetListSortedByDate(): List<PresetModel> {
        return listPresets.sortedByDescending { it.lastUseDate }
    }


    /**
     * Throws if any preset has a null name.
     */
    val nameList: List<String> get() = listPresets.map { it.name!! }


    fun getPresetById(id: Int): PresetModel? {
        return listPresets.firstOrNull { it.id == id }
    }

    fun getPresetByName(name: String): PresetModel? {
        return listPresets.firstOrNull { it.name == name }
    }

    val selectedPreset: PresetModel? get() {
        return listPresets.firstOrNull { it.isSelected }
    }

    fun deselectPreset(): Boolean {
        listPresets.forEach { it.isSelected = false }
        return true
    }
    fun selectPreset(id: Int): Boolean {
        // Other presets keep their flags, so selectedPreset reports the first selected one in list
        // order.
        getPresetById(id)?.let {
            it.isSelected = true
            it.lastUseDate = Calendar.getInstance().timeInMillis
            return true
        }
        return false
    }

    /**
     * Replaces the preset that has the same id, wherever it stands in the list.
     */
    fun updatePreset(preset: PresetModel) {
        // When no preset has that id, indexOfFirst gives -1 and the assignment throws.
        listPresets[listPresets.indexOfFirst { it.id == preset.id }] = preset
    }

    fun removeAllPresets() {
        listPresets.clear()
    }
    fun removePresetById(id: Int) {
        // Removes every preset carrying that id, and does nothing if there is none.
        listPresets.removeAll { it.id == id }
    }
    fun getPresetListSize() = listPresets.size.toLong()

    fun addPresetTransaction(preset: PresetModel) {
    }
}
