// Stand-in for MPAndroidChart's Legend (no registry here serves the library). LineChart draws no
// legend, so the flag is stored only.
package com.github.mikephil.charting.components

class Legend {
    var isEnabled: Boolean = true
}
