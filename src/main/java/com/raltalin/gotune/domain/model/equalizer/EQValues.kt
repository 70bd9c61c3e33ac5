/*
 * Holds the equalizer's limits and defaults and builds the default peak list from the band table.
 * The list is cached on first use, and callers get copies of it.
 */
package com.raltalin.gotune.domain.model.equalizer

object EQValues {
    private var mFreqList: FloatArray? = null
    private var mEQPeakList: MutableList<EQPeakModel>? = null

    val peakingEQsLen = 9
    val defaultGain = 0.0f
    val minGain = -10.0f
    val maxGain = 10.0f
    val minFreq = 20
    val maxFreq = 20000
    val minQuality = 0.3f
    val maxQuality = 3.0f
    val defaultQuality = 1.0f
    private var mValLen = 0

    fun getDefaultEQPeakList(): List<EQPeakModel> {
        val peaks: MutableList<EQPeakModel> = ArrayList()
        if (mEQPeakList == null) {
            mEQPeakList = ArrayList()
            // Indexes bandList by position, so peakingEQsLen must not exceed its nine entries.
            for (i in 0 until peakingEQsLen) {
                // Each peak sits at its band's middle with flat gain; for example, the fifth band
                // gives (919.0, 0.0, 1.0).
                val eqPeak = EQPeakModel(
                    bandList[i].middle.toFloat(), defaultGain, defaultQuality
                )
                mEQPeakList!!.add(eqPeak)
                // Returns copies rather than the cached peaks, so callers may edit the result
                // without changing later defaults.
                peaks.add(EQPeakModel(eqPeak))
            }
        } else {
            for (i in 0 until peakingEQsLen) {
                val eqPeak = mEQPeakList!![i]
                peaks.add(EQPeakModel(eqPeak))
            }
        }
        return peaks
    }

    val bandList = arrayListOf(
        FrequencyBand(20, 40, 59),
        FrequencyBand(59, 98, 137),
        FrequencyBand(137, 215, 294),
        FrequencyBand(294, 450, 606),
        FrequencyBand(606, 919, 1232),
        FrequencyBand(1232, 1858, 2483),
        FrequencyBand(2483, 3734, 4986),
        FrequencyBand(4986, 7488, 9990),
        FrequencyBand(9990, 14995, 20000)
    )
}
