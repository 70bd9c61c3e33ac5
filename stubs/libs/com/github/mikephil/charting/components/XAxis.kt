// Stand-in for MPAndroidChart's XAxis (no registry here serves the library). LineChart draws no
// x axis, so the flag is stored only.
package com.github.mikephil.charting.components

class XAxis {
    var isEnabled: Boolean = true
}
