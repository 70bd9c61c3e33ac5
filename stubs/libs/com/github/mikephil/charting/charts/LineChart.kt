// Stand-in for MPAndroidChart's LineChart (no registry here serves the library): a view that draws
// each data set of its LineData as a line, filled down to the bottom where a set asks for it. x
// spans the entries' range, y spans axisLeft's axisMinimum..axisMaximum, inside minOffset dp of
// each edge; axisLeft's zero line is drawn when enabled. It takes no touches; the touch, scale,
// drag, marker, border, grid background and description settings change nothing.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    val axisLeft = YAxis()
    val axisRight = YAxis()
    val xAxis = XAxis()
    val legend = Legend()

    var data: LineData? = null
        set(value) {
            field = value
            invalidate()
        }

    private var minOffset = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun clear() {
        data = null
    }

    fun setMinOffset(dp: Float) {
        minOffset = dp
        invalidate()
    }

    fun setTouchEnabled(enabled: Boolean) {}

    fun setScaleEnabled(enabled: Boolean) {}

    fun setDragEnabled(enabled: Boolean) {}

    fun setDrawGridBackground(enabled: Boolean) {}

    fun setDrawBorders(enabled: Boolean) {}

    fun setDrawMarkers(enabled: Boolean) {}

    fun setDescription(desc: Description?) {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val density = resources.displayMetrics.density
        val inset = minOffset * density
        val bottom = height - inset
        val minY = axisLeft.axisMinimum
        val ySpan = (axisLeft.axisMaximum - minY).takeIf { it != 0f } ?: 1f
        fun py(y: Float) = bottom - (y - minY) / ySpan * (bottom - inset)

        if (axisLeft.isEnabled && axisLeft.isDrawZeroLine) {
            paint.style = Paint.Style.STROKE
            paint.color = axisLeft.zeroLineColor
            paint.strokeWidth = axisLeft.zeroLineWidth * density
            canvas.drawLine(inset, py(0f), width - inset, py(0f), paint)
        }

        val sets = data?.dataSets ?: return
        val all = sets.flatMap { it.entries }
        if (all.isEmpty()) return
        val minX = all.minOf { it.x }
        val xSpan = (all.maxOf { it.x } - minX).takeIf { it != 0f } ?: 1f
        fun px(x: Float) = inset + (x - minX) / xSpan * (width - 2 * inset)

        for (set in sets) {
            if (set.entries.isEmpty()) continue
            val line = Path()
            set.entries.forEachIndexed { i, e ->
                if (i == 0) line.moveTo(px(e.x), py(e.y)) else line.lineTo(px(e.x), py(e.y))
            }
            if (set.isDrawFilled) {
                val fill = Path(line)
                fill.lineTo(px(set.entries.last().x), bottom)
                fill.lineTo(px(set.entries.first().x), bottom)
                fill.close()
                paint.style = Paint.Style.FILL
                paint.color = set.fillColor
                paint.alpha = set.fillAlpha
                canvas.drawPath(fill, paint)
            }
            if (set.lineWidth > 0f) {
                paint.style = Paint.Style.STROKE
                paint.color = set.color
                paint.strokeWidth = set.lineWidth * density
                canvas.drawPath(line, paint)
            }
        }
    }
}
