// Stand-in for MPAndroidChart's PieData, written for this project.
package com.github.mikephil.charting.data

class PieData(val dataSet: PieDataSet)
