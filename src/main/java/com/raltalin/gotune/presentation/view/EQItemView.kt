/*
 * Wraps an EQCtrlView inflated from eq_item_view and converts its handle position to a frequency
 * and gain for one band, and back again. Drags reach mOnStatusChangedOfEQCtrl. There, x within the
 * band's slot is interpolated across frequencyBand and y maps bottom-to-top onto MinGain..MaxGain,
 * both clamped, and then onDataChanged goes to the outer listener. The freq and gain setters move
 * the handle through setCircleCenter, which fires that same callback and recomputes both values
 * from the new position. setSerial must run first, and selection state lives in the inner control.
 */
package com.raltalin.gotune.presentation.view

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.raltalin.gotune.R
import com.raltalin.gotune.domain.model.equalizer.EQValues
import com.raltalin.gotune.domain.model.equalizer.FrequencyBand

class EQItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned only in setSerial; reading it earlier throws.
     */
    private lateinit var frequencyBand: FrequencyBand
    private lateinit var mCtrlView: EQCtrlView
    var mFreq = 0F
    var mGain = 0F

    /**
     * Replaced by the band's min and max in setSerial; used to clamp mFreq.
     */
    private var MinFreq = EQValues.minFreq
    private var MaxFreq = EQValues.maxFreq
    private val MinQuality = EQValues.minQuality
    private val MaxQuality = EQValues.maxQuality
    private val MinGain = EQValues.minGain
    private val MaxGain = EQValues.maxGain

    /**
     * Stored only; quality never moves the handle.
     */
    var mQuality = MinQuality

    private var mSerial = 0
    var currentX = 0F
    var currentY = 0F

    /**
     * Slot limits computed in the freq setter; until it runs, bandWidthSmall is -1 and the drag
     * mapping uses these placeholders.
     */
    var minX = -1F
    var maxX = -1F

    var bandWidth = -1
    /**
     * bandWidth minus the selected handle's diameter, i.e. the span the center x can travel.
     */
    var bandWidthSmall = -1

    private var mOnStatusChangeListener: OnStatusChangeListener? = null

    var mOnStatusChangedOfEQCtrl: EQCtrlView.OnStatusChangeListener = object : EQCtrlView.OnStatusChangeListener {
        override fun onCenterPointChanged(center: PointF) {
            Log.i(TAG, "onCenterPointChanged: (" + center.x + ", " + center.y + ")")
            // Example: minX 216, bandWidthSmall 68, center.x 250 gives 0.5; for a band with min
            // 100 and width 200, mFreq becomes 200.
            var freqCentPercent = (center.x - minX) / bandWidthSmall

            mFreq = frequencyBand.width * freqCentPercent + frequencyBand.min
            if (mFreq > MaxFreq) {
                mFreq = MaxFreq.toFloat()
            } else if (mFreq < MinFreq) {
                mFreq = MinFreq.toFloat()
            }

            // y counts from the bottom: center.y = height gives MinGain, y = 0 gives MaxGain, and
            // the clamps catch anything past the edges.
            var gainPercent = (height - center.y) / height

            mGain = MinGain + (MaxGain - MinGain) * gainPercent
            if (mGain < MinGain) {
                mGain = MinGain
            } else if (mGain > MaxGain) {
                mGain = MaxGain
            }

            currentX = center.x
            currentY = center.y
            updateChart()
        }

        override fun onSelectStatusChanged(selected: Boolean) {
            // false keeps the inner control from being set again, since its setSelected would call
            // back here.
            setSelected(selected, false)
            if (mOnStatusChangeListener != null) {
                mOnStatusChangeListener!!.onSelectStatusChanged(this@EQItemView, selected)
            }
        }

        override fun onFinished() {
            if (mOnStatusChangeListener != null) {
                mOnStatusChangeListener!!.onFinished(this@EQItemView)
            }
        }
    }

    init {
        init()
    }

    var freq: Float get() {
        return mFreq
    }

    set(freq) {
        mFreq = freq
        // maxX equals EQCtrlView's maxX formula, so both views share one slot.
        if (bandWidth != width / EQValues.peakingEQsLen) {
            Log.d(TAG, "setFreq bandWidth != width/9")
            bandWidth = width / EQValues.peakingEQsLen
            bandWidthSmall = bandWidth - (mCtrlView.mPointRadiusSelected * 2).toInt()
            minX = bandWidth.toFloat() * mSerial + mCtrlView.mPointRadiusSelected
            maxX = minX + bandWidthSmall
        }

        // Inverse of the drag mapping, e.g. the band middle places the center at minX +
        // bandWidthSmall / 2.
        var freqCentPercent = (mFreq - frequencyBand.min) / frequencyBand.width
        val centerX = minX + bandWidthSmall * freqCentPercent
        val center = mCtrlView.getCircleCenter()
        // The y is kept, but the callback still recomputes mGain from it and fires onDataChanged.
        mCtrlView.setCircleCenter(centerX, center.y)
    }

    var gain: Float get() {
        return mGain
    }

    set(gain) {
        mGain = gain
        // Example: gain 6 on a -12..12 range gives 0.75, so centerY = height * 0.25; setting gain
        // also recomputes mFreq from the current x.
        val gainPercent = (gain - EQValues.minGain) / (EQValues.maxGain - EQValues.minGain)
        val centerY = height * (1 - gainPercent)

        val center = mCtrlView.getCircleCenter()
        mCtrlView.setCircleCenter(center.x, centerY)
    }

    var quality: Float get() {
        return mQuality
    }

    set(quality) {
        mQuality = quality
    }

    var qualityPercent: Int get() {
        // Truncates toward zero, so 49.9% reads as 49.
        return ((mQuality - MinQuality) / (MaxQuality - MinQuality) * 100).toInt() //percent format
    }

    set(percent) {
        // percent 50 puts mQuality midway between MinQuality and MaxQuality.
        mQuality = MinQuality + (MaxQuality - MinQuality) * percent / 100
    }

    fun getSerial(): Int {
        return mSerial
    }

    /**
     * This must run before setFreq or any drag, because it initializes frequencyBand. An index
     * outside bandList throws. mFreq is reset to the band middle without moving the control.
     */
    fun setSerial(serial: Int) {
        mSerial = serial
        frequencyBand = EQValues.bandList.get(mSerial)
        MinFreq = frequencyBand.min
        MaxFreq = frequencyBand.max
        mFreq = frequencyBand.middle.toFloat()
        mCtrlView.setSerial(mSerial)
    }

    //检查该eq控制器是否被选中
    override fun isSelected(): Boolean {
        return mCtrlView.isSelected
    }

    /**
     * Selecting fires onDataChanged so the listener sees this item's current values.
     */
    fun setSelected(selected: Boolean, withCtrlView: Boolean) {
        if (selected) {
            updateChart()
        }
        if (withCtrlView) {
            mCtrlView.setSelected(selected)
        }
    }

    /**
     * Calls from View's API also push the state down to the inner control.
     */
    override fun setSelected(selected: Boolean) {
        setSelected(selected, true)
    }

    var onStatusChangeListener: OnStatusChangeListener? get() = mOnStatusChangeListener
    set(listener) {
        mOnStatusChangeListener = listener
    }

    private fun updateChart() {
        if (mOnStatusChangeListener != null) {
            mOnStatusChangeListener!!.onDataChanged(this@EQItemView)
        }
    }

    fun init() {
        // attachToRoot true adds the layout's children to this view, so ctrlView must be an
        // EQCtrlView inside eq_item_view.
        LayoutInflater.from(getContext()).inflate(R.layout.eq_item_view, this, true)
        mCtrlView = findViewById(R.id.ctrlView)
        mCtrlView.setOnStatusChangeListener(mOnStatusChangedOfEQCtrl)
    }

    interface OnStatusChangeListener {
        fun onDataChanged(view: EQItemView)

        fun onSelectStatusChanged(view: EQItemView, selected: Boolean)

        fun onFinished(view: EQItemView)
    }

    companion object {
        private val TAG: String = "EQItemView"
    }
}
