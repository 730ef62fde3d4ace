// Stand-in for MPAndroidChart's PieChart, written for this project.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.data.PieData
import kotlin.math.min

class PieChart(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    // Stored only: this stand-in draws no description or legend text.
    class Toggle {
        var isEnabled = true
    }

    val description = Toggle()
    val legend = Toggle()
    var isDrawHoleEnabled = true
    var holeRadius = 50f
    var data: PieData? = null
    private var holeColor = Color.WHITE
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val oval = RectF()

    // Percent values and entry labels only affect text, which is not drawn.
    fun setUsePercentValues(enabled: Boolean) {}

    fun setDrawEntryLabels(enabled: Boolean) {}

    fun setHoleColor(color: Int) {
        holeColor = color
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val set = data?.dataSet ?: return
        val sum = set.entries.sumOf { it.value.toDouble() }.toFloat()
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        if (sum <= 0f || w <= 0 || h <= 0) return
        val radius = min(w, h) / 2f
        val cx = paddingLeft + w / 2f
        val cy = paddingTop + h / 2f
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        val colors = set.colors.ifEmpty { listOf(Color.LTGRAY) }
        var start = -90f
        set.entries.forEachIndexed { i, entry ->
            val sweep = entry.value / sum * 360f
            paint.color = colors[i % colors.size]
            canvas.drawArc(oval, start, sweep, true, paint)
            start += sweep
        }
        if (isDrawHoleEnabled) {
            paint.color = holeColor
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint)
        }
    }
}
