/*
 * Represents an equalizer preset with a position, symbol, name, two flags, a last-use time and a
 * peak list. A preset can be built from fields, copied from another preset, or parsed from a JSON
 * string by Jackson, whose parsed instance is then copied field by field. Equality and hashing
 * look only at the symbol, name, both flags and the peak list. So two presets that differ only in
 * id, position or last-use time count as equal.
 */
package com.raltalin.gotune.domain.model

import android.util.Log
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.raltalin.gotune.domain.model.equalizer.EQPeakModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class PresetModel() {

    var id : Int = 0
    var position : Int = 0
    var symbol : String? = null
    var name : String? = null
    /**
     * Reads and writes the JSON key "const" for isConst; the annotation on isSelected below does
     * the same with "selected".
     */
    @JsonProperty("const")
    var isConst : Boolean = false
     @JsonProperty("selected")
    var isSelected : Boolean = false
    /**
     * When not set, this defaults to the moment of construction, in epoch milliseconds.
     */
    var lastUseDate : Long = Calendar.getInstance().timeInMillis
    var eqPeakList: List<EQPeakModel>? = null

    constructor(id : Int, position : Int, symbol : String, name : String, isConst : Boolean, isSelected : Boolean = false,
                lastUseDate :  Long= Calendar.getInstance().timeInMillis,
                eqPeakList: List<EQPeakModel>): this() {
        this.id = id
        this.position = position
        this.symbol = symbol
        this.name = name
        this.isConst = isConst
        this.isSelected = isSelected
        this.lastUseDate = lastUseDate
        this.eqPeakList = eqPeakList
    }

    // Copy constructor
    constructor(presetModel: PresetModel) : this() {
        this.id = presetModel.id
        this.position = presetModel.position
        this.symbol = presetModel.symbol
        this.name = presetModel.name
        this.isConst = presetModel.isConst
        this.isSelected = presetModel.isSelected
        this.lastUseDate = presetModel.lastUseDate
        this.eqPeakList = presetModel.eqPeakList?.map { EQPeakModel(it) }
    }

    // Secondary constructor to create object from JSON string
    constructor(jsonString: String) : this() {
        // Any parsing exception from readValue is not caught here, so it propagates out of this
        // constructor.
        val objectMapper = jacksonObjectMapper()
        val presetModel = objectMapper.readValue(jsonString, PresetModel::class.java)

        Log.d("PresetModel", "from json : " + presetModel.eqPeakList?.map { "${it.frequency} ${it.gain} ${it.quality}" })

        // Copy fields from the created presetModel
        this.id = presetModel.id
        this.position = presetModel.position
        this.symbol = presetModel.symbol
        this.name = presetModel.name
        this.isConst = presetModel.isConst
        this.isSelected = presetModel.isSelected
        this.lastUseDate = presetModel.lastUseDate
        // Unlike the copy constructor, which keeps null, this turns a missing peak list into an
        // empty list.
        this.eqPeakList = presetModel.eqPeakList?.map { EQPeakModel(it) }
            ?: emptyList()
    }

    override fun toString(): String {
        // The date is formatted with the default locale and time zone, so the same lastUseDate can
        // print differently on different devices.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return "PresetModel(" +
                "id=$id, " +
                "position=$position, " +
                "symbol=$symbol, " +
                "name=$name, " +
                "isConst=$isConst, " +
                "isSelected=$isSelected, " +
                "lastUseDate=${dateFormat.format(Date(lastUseDate))}, " +
                "eqPeakList=${eqPeakList?.map { eqPeak -> "$eqPeak" }}" +
                ")"
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PresetModel

        if (symbol != other.symbol) return false
        if (name != other.name) return false
        if (isConst != other.isConst) return false
        if (isSelected != other.isSelected) return false
        // List equality compares the peaks pairwise and in order through EQPeakModel's equals, so
        // the same peaks in another order are unequal.
        if (eqPeakList != other.eqPeakList) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same five fields that equals checks, using the multiplier 31 and counting
        // null as 0, so presets that are equal also hash equal.
        var result = symbol?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + isConst.hashCode()
        result = 31 * result + isSelected.hashCode()
        result = 31 * result + (eqPeakList?.hashCode() ?: 0)
        return result
    }

}
