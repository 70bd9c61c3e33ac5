/*
 * Holds one peaking equalizer band as centre frequency, gain and quality. It supports copy
 * construction and an equality that tolerates tiny float differences in each value.
 */
package com.raltalin.gotune.domain.model.equalizer

import kotlin.math.abs

open class EQPeakModel {
    var frequency: Float
    var gain: Float
    var quality: Float

    /**
     * Runs before every constructor body, so the no-argument form ends with frequency 0 and the
     * default gain and quality.
     */
    init {
        frequency = 0.0f
        gain = EQValues.defaultGain
        quality = EQValues.defaultQuality
    }

    constructor()

    constructor(frequency: Float = 0.0f, gain: Float = EQValues.defaultGain, quality: Float = EQValues.defaultQuality) {
        this.frequency = frequency
        this.gain = gain
        this.quality = quality
    }

    /**
     * Copies all three values, so changing the copy leaves the source peak unchanged.
     */
    constructor(eqPeak: EQPeakModel) {
        this.frequency = eqPeak.frequency
        this.gain = eqPeak.gain
        this.quality = eqPeak.quality
    }

    override fun equals(other: Any?): Boolean {
        if (other is EQPeakModel) {
            // Each field must differ by less than 0.001; frequencies 1000.0 and 1000.0005 match,
            // but 1000.0 and 1000.002 do not.
            return (abs(this.frequency - other.frequency) < deltaFreq)
                    && (abs(this.gain - other.gain) < deltaGain)
                    && (abs(this.quality - other.quality) < deltaQ)
        } else {
            return false
        }
    }

    /**
     * Peaks that equals within a tolerance can't hash by their values, so all peaks hash alike.
     */
    override fun hashCode(): Int = 0

    override fun toString(): String {
        return "(" + frequency +
                ", " + gain +
                ", " + quality + ")"
    }

    companion object {
        private const val deltaFreq = 0.001
        private const val deltaGain = 0.001
        private const val deltaQ = 0.001
    }
}
