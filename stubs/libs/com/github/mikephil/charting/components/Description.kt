// Stand-in for MPAndroidChart's Description (no registry here serves the library). Callers only
// pass null to LineChart.setDescription, so it has no members.
package com.github.mikephil.charting.components

class Description
