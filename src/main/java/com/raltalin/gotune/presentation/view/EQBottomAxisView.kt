package com.raltalin.gotune.presentation.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.raltalin.gotune.R
import com.raltalin.gotune.utils.Utils

/**
 * Bottom axis of the EQ graph: three frequency labels and 20 tick marks.
 */
class EQBottomAxisView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attributeSet, defStyleAttr) {

    /* primary variables */
    val padding = 30f

    /**
     * Tick height in px; ticks start at y = 0, so this is also their bottom edge.
     */
    val divHeight = 15f
    val divWidth = 2f

    /* runtime variables */

    var f20K = 0f // relative horizontal position of the 20 kHz label
    var f1K = 0f // relative horizontal position of the 1 kHz label
    var f20 = 0f // relative horizontal position of the 20 Hz label

    var f20Width = 0f // holds measured width of the 20 Hz text
    var f1kWidth = 0f // holds measured width of the 1 kHz text
    var f20kWidth = 0f // holds measured width of the 20 kHz text

    internal lateinit var mTextPaint: TextPaint // paint all texts
    internal lateinit var mLinePaint: Paint

    init {
        init()
    }

    private fun init() {
        mTextPaint = TextPaint()
        mTextPaint.isAntiAlias = true
        mTextPaint.textSize = Utils.getPixelsFromDPs(context, 12f)
        mTextPaint.color = Color.WHITE

        // Positions are fractions of view width: left edge, centre, right edge.
        f20 = 0f
        f1K = 0.5f
        f20K = 1f

        // Widths are measured once at 12 dp text size and used to centre or right-align labels in
        // onDraw.
        f20Width = mTextPaint.measureText(context.getString(R.string.eq_axis_val_20_hz))
        f1kWidth = mTextPaint.measureText(context.getString(R.string.eq_axis_val_1_khz))
        f20kWidth = mTextPaint.measureText(context.getString(R.string.eq_axis_val_20_khz))

        mLinePaint = Paint()
        mLinePaint.color = Color.LTGRAY
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val divTopAxis = divHeight
        // Integer division, e.g. width 1000 gives spacing 50, so with padding 30 the last tick
        // starts at 980.
        val divSpacing = width / 20

        // Baseline at two-thirds of the height in integer math, e.g. 90 gives 60.
        canvas.drawText(context.getString(R.string.eq_axis_val_20_hz), padding, (height * 2 / 3).toFloat(), mTextPaint)
        // Centred at mid-width then shifted by padding, e.g. width 1000 and text 40 gives x = 510.
        canvas.drawText(context.getString(R.string.eq_axis_val_1_khz), f1K * width - f1kWidth / 2 + padding, (height * 2 / 3).toFloat(), mTextPaint)
        // Right-aligned to the view edge, with no padding applied.
        canvas.drawText(context.getString(R.string.eq_axis_val_20_khz), f20K * width - f20kWidth , (height * 2 / 3).toFloat(), mTextPaint)

        // 20 evenly spaced tick marks along the top edge
        for (i in 0 until 20) {
            canvas.drawRect(padding + divSpacing * i, 0f, padding + divSpacing * i + divWidth, divTopAxis, mLinePaint)
        }
    }
}
