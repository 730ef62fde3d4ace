// Stand-in for MPAndroidChart's PieEntry, written for this project.
package com.github.mikephil.charting.data

class PieEntry(val value: Float)
