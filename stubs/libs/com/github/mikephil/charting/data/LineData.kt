// Stand-in for MPAndroidChart's LineData (no registry here serves the library): the data sets
// that a LineChart draws, in order.
package com.github.mikephil.charting.data

class LineData(vararg dataSets: LineDataSet) {
    val dataSets: List<LineDataSet> = dataSets.toList()
}
