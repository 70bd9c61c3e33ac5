/*
 * Holds one band's lower, middle and upper frequency; width is max minus min, e.g. 59 - 20 = 39.
 */
package com.raltalin.gotune.domain.model.equalizer

data class FrequencyBand(var min: Int, var middle: Int, var max: Int) {

    val width: Int
        get() = max - min
}
