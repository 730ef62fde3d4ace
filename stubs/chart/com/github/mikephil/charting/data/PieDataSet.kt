// Stand-in for MPAndroidChart's PieDataSet, written for this project.
package com.github.mikephil.charting.data

class PieDataSet(val entries: List<PieEntry>, val label: String) {
    var colors: List<Int> = listOf()

    // Values are never drawn by this stand-in.
    fun setDrawValues(enabled: Boolean) {}
}
