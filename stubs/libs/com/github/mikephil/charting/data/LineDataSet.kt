// Stand-in for MPAndroidChart's LineDataSet (no registry here serves the library): the entries of
// one line and how LineChart draws them. Widths are in dp. Circles and value labels are
// never drawn; every caller turns them off.
package com.github.mikephil.charting.data

import android.graphics.Color

class LineDataSet(val entries: List<Entry>, val label: String) {
    var color: Int = Color.BLACK
    var lineWidth: Float = 1f
    var fillColor: Int = Color.BLACK
    var fillAlpha: Int = 255
    var isDrawFilled: Boolean = false
        private set

    fun setDrawFilled(enabled: Boolean) {
        isDrawFilled = enabled
    }

    fun setDrawCircles(enabled: Boolean) {}

    fun setDrawCircleHole(enabled: Boolean) {}

    fun setCircleColor(color: Int) {}

    fun setDrawValues(enabled: Boolean) {}
}
