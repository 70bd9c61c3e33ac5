package com.raltalin.gotune.presentation.view

import android.content.DialogInterface

import com.github.mikephil.charting.data.Entry

import java.util.ArrayList

interface TuningView: BaseView {
    fun lockScreen()
    fun releaseScreen()
    fun showSaveDialog()
    fun showValidationErrorDialog(resId: Int, okButtonListener: DialogInterface.OnClickListener)
    /**
     * Items pass as a mutable ArrayList, not a read-only List.
     */
    fun getMEQItemViewList(): ArrayList<EQItemView>
    fun setMEQItemViewList(eqItemViewList: ArrayList<EQItemView>)
    fun setMCurItemView(itemView: EQItemView)
    fun getMCurItemView(): EQItemView
    /**
     * Points are MPAndroidChart Entry objects, passed as a mutable ArrayList.
     */
    fun updateChart(chartData: ArrayList<Entry>)
    /**
     * Width is a Float here, unlike the Int width of an Android View.
     */
    fun getWidth(): Float
    fun setWidth(width: Float)
    fun setText(text: String)
    fun setIcon(icon: String)
    fun getIcon(): String
    fun getName(): String
    fun hidePeakingEQ()
    fun showPeakingEQ()
}
