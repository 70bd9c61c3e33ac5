// Stand-in for MPAndroidChart's Entry (no registry here serves the library): one chart point.
package com.github.mikephil.charting.data

class Entry(val x: Float, val y: Float)
