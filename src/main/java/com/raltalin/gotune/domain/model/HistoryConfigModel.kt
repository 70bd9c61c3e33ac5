/*
 * Stores one equalizer history entry: an id, a selected id and a peak list.
 */
package com.raltalin.gotune.domain.model

import com.raltalin.gotune.domain.model.equalizer.EQPeakModel

class HistoryConfigModel (){

    var id: Int = 0
    var selectedId: Int = -1
    var eqPeakList:  List<EQPeakModel>? = null

    constructor(id: Int = 0, selectedId: Int, eqPeakList: List<EQPeakModel>): this() {
        this.id = id
        this.selectedId = selectedId
        this.eqPeakList = eqPeakList
    }

    // Copy constructor for HistoryConfig
    constructor(configModel: HistoryConfigModel) : this() {
        id = configModel.id
        selectedId = configModel.selectedId
        // The source list must be non-null, or !! throws. Each peak is rebuilt through
        // EQPeakModel's one-argument constructor into a new list.
        eqPeakList = configModel.eqPeakList!!.map { EQPeakModel(it) }
    }

}
