/*
 * Tuning screen contract: lock and release the screen, show save and validation dialogs, hold EQ
 * item views with a current one, update the chart from Entry lists, and toggle peaking EQ
 * visibility.
 */
package com.raltalin.gotune.presentation.view

import android.content.DialogInterface

import com.github.mikephil.charting.data.Entry

import java.util.ArrayList

interface TuningView: BaseView {
    fun lockScreen()
    fun releaseScreen()
    fun showSaveDialog()
    fun showValidationErrorDialog(resId: Int, okButtonListener: DialogInterface.OnClickListener?)
    var mEQItemViewList: ArrayList<EQItemView>
    var mCurItemView: EQItemView?
    fun updateChart(chartData: ArrayList<Entry>)
    var width: Float
    fun setText(text: String)
    fun setIcon(icon: String)
    val icon: String?
    val name: String?
    fun hidePeakingEQ()
    fun showPeakingEQ()
}
