/*
 * Draws an equalizer chart's left axis: a label near the bottom, one near the top, both taken from
 * string resources, and tick marks spaced evenly up the height. The paints are built once in init
 * and reused by onDraw, which reads the current height each time it draws.
 */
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

class EQLeftAxisView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attributeSet, defStyleAttr) {
    internal lateinit var mTextPaint: TextPaint
    internal lateinit var mLinePaint: Paint
    val padding = 30f

    val divHeight = 15f
    val divWidth = 2f
    var fup10 = 0f
    var flow10 = 0f

    init {
        init()
    }

    private fun init() {
        mTextPaint = TextPaint()
        mTextPaint.isAntiAlias = true
        // Text size comes from 12 dp converted to pixels, so the labels scale with screen density.
        mTextPaint.textSize = Utils.getPixelsFromDPs(context, 12f)
        mTextPaint.color = Color.WHITE
        flow10 = 0f
        fup10 = 1f

        mLinePaint = Paint()
        mLinePaint.color = Color.LTGRAY
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawText(context.getString(R.string.eq_axis_val_low_10_db), padding, height - padding, mTextPaint)
        canvas.drawText(context.getString(R.string.eq_axis_val_10_db), padding, padding + mTextPaint.textSize, mTextPaint)
        val right = padding
        val left = right - divHeight
        // Height is divided as an Int before conversion, so a 410 px view gives space 20 and the
        // top tick sits at y 10.
        val space = (height / 20).toFloat()

        // Tick marks along the axis, skipping the middle one
        for (i in 0..20) {
            if (i == 10) continue
            canvas.drawRect(left, height - space * i - divWidth, right, height - space * i, mLinePaint)
        }
    }
}
