package com.raltalin.gotune.domain.interactor.impl

import com.raltalin.gotune.domain.model.HistoryConfigModel

/**
 * Holds one process-wide, ordered list of history configs in a singleton. Entries are appended,
 * looked up by id, replaced in place or removed, and both getters return the live mutable list
 * itself.
 */
object HistoryConfigInteractorImpl {
    /**
     * Starts empty: the first entry is the config that Tuning starts from.
     */
    private val listHistory: MutableList<HistoryConfigModel> = mutableListOf()

    fun getListHistory(): List<HistoryConfigModel> {
        return listHistory
    }

    fun addConfigTr(historyConfigModel: HistoryConfigModel) {
        listHistory.add(historyConfigModel)
    }

    fun addConfig(historyConfigModel: HistoryConfigModel) {
        listHistory.add(historyConfigModel)
    }

    fun addConfigs(historyConfigModelList: List<HistoryConfigModel>) {
        listHistory.addAll(historyConfigModelList)
    }

    fun isEmpty() = listHistory.isEmpty()

    val configList: List<HistoryConfigModel> get() {
        return listHistory
    }

    fun getConfigById(id: Int): HistoryConfigModel? {
        return listHistory.firstOrNull { it.id == id }
    }


    fun updateConfig(historyConfigModel: HistoryConfigModel) {
        // This treats the config's id as its list index. A config with id 2 replaces whatever sits
        // at index 2, and an id outside the list throws.
        listHistory.removeAt(historyConfigModel.id)
        listHistory.add(historyConfigModel.id, historyConfigModel)
    }


    fun removeAllConfigs() {
        listHistory.clear()
    }

    fun removeLastConfig() {
        // Throws when the list is empty.
        listHistory.removeLast()
    }

}
