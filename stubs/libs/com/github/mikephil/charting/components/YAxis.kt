// Stand-in for MPAndroidChart's YAxis (no registry here serves the library). LineChart scales y
// between the left axis's axisMinimum and axisMaximum and draws its zero line; grid lines and
// labels are never drawn, as every caller turns them off. Widths are in dp.
package com.github.mikephil.charting.components

import android.graphics.Color

class YAxis {
    var isEnabled: Boolean = true
    var axisMinimum: Float = 0f
    var axisMaximum: Float = 0f
    var zeroLineColor: Int = Color.GRAY
    var zeroLineWidth: Float = 1f
    var isDrawZeroLine: Boolean = false
        private set

    fun setDrawZeroLine(enabled: Boolean) {
        isDrawZeroLine = enabled
    }

    fun setDrawGridLines(enabled: Boolean) {}

    fun setDrawLabels(enabled: Boolean) {}
}
