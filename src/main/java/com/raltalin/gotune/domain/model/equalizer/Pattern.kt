/*
 * Holds one equalizer setting as a peak list, a selected peak index and an id. Constructors from
 * another pattern, a preset or a history entry copy each peak, and Gson converts the whole object
 * to and from JSON.
 */
package com.raltalin.gotune.domain.model.equalizer

import android.text.TextUtils
import com.google.gson.Gson
import com.raltalin.gotune.domain.model.HistoryConfigModel
import com.raltalin.gotune.domain.model.PresetModel

class Pattern {
    var eqPeakList: MutableList<EQPeakModel> = ArrayList()
    /**
     * -1 marks no selection; getEQPeak returns null for it.
     */
    var selectedEqPeak: Int = -1
    var id = 0

    constructor()

    constructor(pattern: Pattern) {
        eqPeakList.clear()

        for (eqPeak in pattern.eqPeakList) {
            eqPeakList.add(EQPeakModel(eqPeak))
        }
        selectedEqPeak = pattern.selectedEqPeak
    }

    constructor(presetModel: PresetModel) {
        eqPeakList.clear()
        // The preset's list must be non-null here; !! throws otherwise.
        for (peak in presetModel.eqPeakList!!) {
            eqPeakList.add(EQPeakModel(peak))
        }
        id = presetModel.id
    }

    constructor(historyConfigModel: HistoryConfigModel){
        eqPeakList.clear()
        // A null history list leaves the pattern with no peaks.
        historyConfigModel.eqPeakList?.let {
            for (peak in it) {
                eqPeakList.add(EQPeakModel(peak))
            }
        }
        selectedEqPeak = historyConfigModel.selectedId
        id = historyConfigModel.id
    }

    fun setDefaultEQList() {
        eqPeakList.clear()
        eqPeakList.addAll(EQValues.getDefaultEQPeakList())
    }

    fun setEQList(eqList: List<EQPeakModel>) {
        eqPeakList.clear()
        // Stores the given peak objects themselves, so later edits to them show in this pattern.
        eqPeakList.addAll(eqList)
    }

    fun getEQPeak(index: Int): EQPeakModel? {
        if (index < 0 || index >= eqPeakList.size) return null
        return eqPeakList[index]
    }

    companion object {
        fun fromJson(json: String): Pattern? {
            // Empty text yields null.
            return if (TextUtils.isEmpty(json)) null else Gson().fromJson(json, Pattern::class.java)
        }
    }

    fun toJson(): String {
        return Gson().toJson(this)
    }

    fun toHistoryConfigModel(): HistoryConfigModel {
        return HistoryConfigModel(id, selectedEqPeak, eqPeakList)
    }

    override fun equals(other: Any?): Boolean {
        if (other is Pattern) {
            // Ignores id and selection and compares peaks in order with EQPeakModel's tolerant
            // equals, so lists of different length never match.
            return eqPeakList == other.eqPeakList
        }
        return false
    }

    override fun toString(): String {
        return "Pattern(id=$id, ${eqPeakList.map { it.toString() }}, selectedEqPeak=$selectedEqPeak)"
    }
}
