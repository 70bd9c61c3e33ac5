/*
 * Abstract contract for a store of HistoryConfigModel entries, with whole-list and by-id reads,
 * updates, single and bulk adds, and removal of the last entry or of all entries. Subclasses
 * supply the storage.
 */
package com.raltalin.gotune.domain.interactor

import com.raltalin.gotune.domain.model.HistoryConfigModel

abstract class HistoryConfigInteractor : RealmInteractor() {
    abstract val configList: List<HistoryConfigModel>
    abstract fun getConfigById(id: Int): HistoryConfigModel
    abstract fun updateConfig(historyConfigModel: HistoryConfigModel)
    abstract fun removeLastConfig()
    abstract fun removeAllConfigs()
    abstract fun addConfigs(historyConfigModelList: List<HistoryConfigModel>)
    abstract fun addConfig(historyConfigModel: HistoryConfigModel)
    abstract fun addConfigTr(historyConfigModel: HistoryConfigModel)
    abstract val isEmpty: Boolean
}
