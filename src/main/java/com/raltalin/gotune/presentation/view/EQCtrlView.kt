/*
 * Draws a draggable equalizer handle, using one of two bitmaps depending on selection, at a stored
 * center point and keeps it inside a horizontal slot and the view's height. A touch-down selects
 * the handle only if it lands within mPointTouchRadius of the center, and it computes the slot
 * from the view width, EQValues.peakingEQsLen and mSerial. Each move shifts the center by the
 * finger's delta, clamps it, and reports it through setCircleCenter. Up or cancel reports
 * onFinished. setSerial should run before touches so the slot matches this handle's column.
 */
package com.raltalin.gotune.presentation.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.raltalin.gotune.R
import com.raltalin.gotune.domain.model.equalizer.EQValues
import com.raltalin.gotune.utils.Utils

class EQCtrlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val TAG: String = "EQCtrlView"

    public var mPaint: Paint? = null

    lateinit var mCenterPoint: PointF
    lateinit var mLastPoint: PointF
    /**
     * Starts at 12dp in init, then becomes half the decoded bitmap height on each deselected draw;
     * ACTION_MOVE uses it to clamp y.
     */
    public var mPointRadiusDeselected: Float = 0F
    /**
     * Starts at 16dp, then is replaced by half the selected bitmap height; it is the side margin
     * for minX and maxX.
     */
    var mPointRadiusSelected: Float = 0F
    /**
     * Hit radius, 25dp, used only by the ACTION_DOWN selection test.
     */
    var mPointTouchRadius = 0F

    /**
     * Drag limits for the center x; both stay -1 until an ACTION_DOWN computes them.
     */
    var minX = -1f
    var maxX = -1f

    /**
     * Cached width / peakingEQsLen; the limits are recomputed only when this differs, so a resize
     * takes effect on the next touch-down.
     */
    var bandWidth = -1

    var mSerial = -1

    var mOnStatusChangeListener: OnStatusChangeListener? = null

    init {
        init(context)
    }

    private fun init(context: Context) {
        mPaint = Paint()
        // The radii are still 0 here, so the center starts at (0, 0) until a caller positions it.
        mCenterPoint = PointF(mPointRadiusDeselected, mPointRadiusDeselected)

        mPointRadiusDeselected = Utils.getPixelsFromDPs(context, 12.0f)
        mPointRadiusSelected = Utils.getPixelsFromDPs(context, 16.0f)
        mPointTouchRadius = Utils.getPixelsFromDPs(context, 25.0f)
    }

    fun setOnStatusChangeListener(listener: OnStatusChangeListener) {
        mOnStatusChangeListener = listener
    }
    fun setSerial(serial: Int) {
        mSerial = serial
    }

    /**
     * Every selection change, including the one made in ACTION_DOWN, is forwarded to the listener.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (mOnStatusChangeListener != null) {
            mOnStatusChangeListener!!.onSelectStatusChanged(selected)
        }
    }

    /**
     * Mutates the shared PointF in place, so the object returned by getCircleCenter follows later
     * moves; the listener gets a fresh copy.
     */
    fun setCircleCenter(x: Float, y: Float) {
        mCenterPoint.x = x
        mCenterPoint.y = y
        invalidate()
        if (mOnStatusChangeListener != null) {
            mOnStatusChangeListener!!.onCenterPointChanged(PointF(x, y))
        }
    }

    fun getCircleCenter(): PointF {
        return mCenterPoint
    }
    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // inScaled with a fixed inTargetDensity scales the bitmap to that density whatever the
        // screen density.
        val options = BitmapFactory.Options()
        options.inScaled = true
        options.inTargetDensity = 200
        if (!isSelected) {
            val bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.equalizer_button_deselected, options)
            Log.i(TAG, "bitmap.height " + bitmap.height)
            mPointRadiusDeselected = (bitmap.height / 2).toFloat()
            // Offsetting by half the bitmap size centers the image on mCenterPoint.
            canvas.drawBitmap(bitmap, mCenterPoint.x - bitmap.width / 2, mCenterPoint.y - bitmap.height / 2, mPaint)
        } else {
            val bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.equalizer_button_selected, options)
            mPointRadiusSelected = (bitmap.height / 2).toFloat()
            canvas.drawBitmap(bitmap, mCenterPoint.x - bitmap.width / 2, mCenterPoint.y - bitmap.height / 2, mPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.getActionMasked()) {
            MotionEvent.ACTION_DOWN -> {
                mLastPoint = PointF(event.getX(), event.getY())
                // Example: width 900 with 9 bands gives bandWidth 100; with mSerial 2 and a
                // selected radius of 16, minX = 216 and maxX = 216 + 100 - 32 = 284.
                if (bandWidth != width / EQValues.peakingEQsLen) {
                    bandWidth = width / EQValues.peakingEQsLen
                    Log.d(TAG, "onTouchEvent bandWidth " + bandWidth)
                    minX = bandWidth.toFloat() * mSerial + mPointRadiusSelected
                    Log.d(TAG, "onTouchEvent minX " + minX)
                    maxX = minX + bandWidth - mPointRadiusSelected * 2
                    Log.d(TAG, "onTouchEvent maxX " + maxX)
                }
                // When the touch misses, ACTION_DOWN returns false, so this view gets no further
                // events of that gesture.
                setSelected(distance(mLastPoint, mCenterPoint) < mPointTouchRadius)
                return isSelected
            }
            MotionEvent.ACTION_MOVE -> {
                Log.d(TAG, "ACTION_MOVE")
                // The delta is taken from the previous event, not the down point, so the handle
                // follows the finger step by step.
                val dx = mLastPoint.x - event.getX()
                val dy = mLastPoint.y - event.getY()
                var x = mCenterPoint.x - dx //new center
                var y = mCenterPoint.y - dy //new center

                // y is kept in [radius, height - radius] using the deselected radius.
                if (y < mPointRadiusDeselected) {
                    //do not allow c to go off the top
                    y = mPointRadiusDeselected
                } else if (y > height - mPointRadiusDeselected) {
                    //do not allow c to go off the bottom
                    y = height - mPointRadiusDeselected
                }
                if (x < minX)    //do not allow c to go off the left
                {
                    x = minX
                } else if (x > maxX)   //do not allow c to go off the right
                {
                    x = maxX
                }
                // This invalidates the view and passes the clamped center to the listener.
                setCircleCenter(x, y)
                Log.d(TAG, "setCircleCenter " + mCenterPoint.x + " " + mCenterPoint.y)
                mLastPoint = PointF(event.getX(), event.getY())
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (mOnStatusChangeListener != null) {
                    mOnStatusChangeListener!!.onFinished()
                }
            }
        }
        return false
    }

    private fun distance(start: PointF, end: PointF): Float {
        return Math.sqrt(Math.pow((end.x - start.x).toDouble(), 2.0)
                + Math.pow((end.y - start.y).toDouble(), 2.0)).toFloat()
    }

    /**
     * Callbacks: every new center, each selection change and the end of a gesture.
     */
    interface OnStatusChangeListener {
        fun onCenterPointChanged(center: PointF)

        fun onSelectStatusChanged(selected: Boolean)

        fun onFinished()
    }

}
