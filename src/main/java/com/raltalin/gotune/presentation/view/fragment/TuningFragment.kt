/*
 * Runs the equalizer tuning screen: nine band views over a line chart of the gain curve, a preset
 * name and icon, save/reset/undo buttons and a Q seek bar for the selected band. The fragment is
 * the view for TuningPresenter. Lifecycle callbacks and clicks are forwarded to the presenter,
 * which calls back through updateChart, showPeakingEQ, setText, setIcon and the dialog methods.
 * ButterKnife binds the views in onCreateView, and setupViews must run after that because it reads
 * the bound chart, container and fragmentView. The width and height fields and mCurItemView are
 * state shared with the presenter: the first two are filled from the container's size, and the
 * band in mCurItemView is what the Q controls show and edit.
 */
package com.raltalin.gotune.presentation.view.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Optional

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.raltalin.gotune.R
import com.raltalin.gotune.domain.model.equalizer.EQValues
import com.raltalin.gotune.presentation.presenter.TuningPresenter
import com.raltalin.gotune.presentation.view.EQItemView
import com.raltalin.gotune.presentation.view.TuningView
import com.raltalin.gotune.presentation.view.activity.PresetIconsActivity
import com.raltalin.gotune.presentation.view.activity.PresetsActivity
import com.raltalin.gotune.presentation.view.activity.SettingsActivity
import com.raltalin.gotune.presentation.view.utils.DialogHelper
import com.raltalin.gotune.presentation.view.utils.DialogType
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS
import com.raltalin.gotune.utils.SYMBOL
import com.raltalin.gotune.utils.TYPE_DIN_PRO_BOLD
import com.raltalin.gotune.utils.TYPE_DIN_PRO_MEDIUM
import com.raltalin.gotune.utils.TYPE_GO_TUNE

class TuningFragment : BaseFragment(), TuningView {

    /**
     * Stays 0 until the layout listener sees a container with a nonzero size; only width is part
     * of TuningView.
     */
    override var width = 0f
    var height = 0f

    /**
     * setupViews replaces this with a new list each time, so an earlier list object no longer
     * receives the band views.
     */
    override var mEQItemViewList: ArrayList<EQItemView> = arrayListOf()
    override var mCurItemView: EQItemView? = null
    lateinit var fragmentView: View

    @BindView(R.id.chart)
    lateinit var mChart: LineChart

    @BindView(R.id.container)
    lateinit var mContainer: ViewGroup

    @JvmField
    @BindView(R.id.tuning_toolbar_title)
    var mTitle: TextView? = null

    @JvmField
    @BindView(R.id.tuning_toolbar_title_icon)
    var mTitleIcon: TextView? = null

    @JvmField
    @BindView(R.id.tuning_preset_icon_btn_title_icon)
    var mPresetBtnIcon: TextView? = null

    @JvmField
    @BindView(R.id.tuning_preset_icon_btn_title)
    var mPresetBtnTitle: TextView? = null

    @JvmField
    @BindView(R.id.tuning_preset_name_et)
    var mPresetName: TextView? = null

    @JvmField
    @BindView(R.id.tuning_save_btn)
    var mSaveBtn: Button? = null

    @JvmField
    @BindView(R.id.tuning_reset_btn)
    var mResetBtn: Button? = null

    @JvmField
    @BindView(R.id.tuning_undo_btn)
    var mUndoBtn: Button? = null

    @JvmField
    @BindView(R.id.navigation_preset_text)
    var mNavigationPresetTv: TextView? = null

    @JvmField
    @BindView(R.id.navigation_tuning_text)
    var mNavigationTuningTv: TextView? = null

    @JvmField
    @BindView(R.id.navigation_settings_text)
    var mNavigationSettingsTv: TextView? = null

    @BindView(R.id.quality_seekbar)
    lateinit var qualitySeekBar: SeekBar

    @BindView(R.id.quality_tv)
    lateinit var qualityTv: TextView

    @BindView(R.id.widget_title)
    lateinit var title: TextView

    lateinit var inputMethodManager: InputMethodManager

    /**
     * Relies on onCreate having assigned a TuningPresenter to presenter; the cast throws if it is
     * read earlier.
     */
    val tuningPresenter: TuningPresenter get() = presenter as TuningPresenter

    // Waits until the container has a size before laying out the EQ items, then unregisters itself.
    private val mOnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            Log.i(TAG, "onGlobalLayout")
            width = mContainer.width.toFloat()
            height = mContainer.height.toFloat()
            // Returning here keeps the listener registered, so the check runs again on the next
            // layout pass.
            if (width <= 0 || height <= 0) {
                Log.i(TAG, "onGlobalLayout width <= 0 || height <= 0")
                return
            } else {
                Log.i(TAG, "onGlobalLayout width > 0 || height > 0")
                tuningPresenter.updateItemViewList()
            }
            // Removal happens only after a sized pass, so updateItemViewList runs once per
            // registration.
            mContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    /**
     * Created when the fragment is constructed, so its callbacks run on that thread's looper; it
     * only carries the delayed post-save navigation.
     */
    var saveDialogHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = TuningPresenter()

        // On each system UI visibility change (for example, bars shown or hidden), the band views
        // and chart are set up again. This also registers a fresh layout listener, so the
        // presenter rebuilds the items again once the container is measured.
        activity?.window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            Log.d(TAG, "visibility $visibility")
            // Detaches each band's status listener so none from the previous setup stays attached
            // while the list is rebuilt.
            mEQItemViewList.forEach { eqItemView ->
                eqItemView.onStatusChangeListener = null
            }
            setupViews()
            tuningPresenter.updateItemViewList()
        }
    }

    override fun onStart() {
        super.onStart()
        tuningPresenter.start()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        tuningPresenter.resume()
        setSeekBarListener()
    }

    override fun onPause() {
        super.onPause()
        tuningPresenter.pause()
        // Drops a pending save navigation, so PresetsActivity is not started after the fragment
        // leaves the foreground.
        saveDialogHandler.removeCallbacksAndMessages(null)
        DialogHelper.dismissDialog()
    }

    override fun onStop() {
        super.onStop()
        // The presenter is torn down in onStop rather than onDestroy, and onStart calls start
        // again when the screen returns.
        tuningPresenter.destroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Set in onCreate on the activity's decor view, which may outlive this fragment.
        activity?.window?.decorView?.setOnSystemUiVisibilityChangeListener(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreateView")
        fragmentView = inflater.inflate(R.layout.fragment_tuning, container, false)
        // Binding must come before setView, setupViews and setFonts, which all read bound views.
        ButterKnife.bind(this, fragmentView)
        tuningPresenter.setView(this)

        setFonts()
        setupViews()
        // No band is selected on a fresh view, so the Q controls start hidden.
        hidePeakingEQ()

        // The cast throws if activity is null at this point.
        inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        setOnTouchViewListener()

        return fragmentView
    }

    override fun getApplicationContext(): Context = requireContext()

    override fun setText(message: String) {
        mPresetName?.text = message
    }

    override fun setIcon(icon: String) {
        mPresetBtnIcon?.text = icon
    }

    override fun showValidationErrorDialog(
        message: Int,
        onClickListener: DialogInterface.OnClickListener?
    ) {
        activity?.let {
            DialogHelper.showValidationErrorDialog(it, message, onClickListener)
        }
    }

    override fun showSaveDialog() {
        activity?.let {
            DialogHelper.showSaveDialog(it)
        }
        // After 1500 ms the success dialog is dismissed and PresetsActivity is opened; onPause
        // cancels this if the fragment is paused first.
        saveDialogHandler.postDelayed({
            DialogHelper.dismissDialog(DialogType.SaveSuccess)
            startNextActivity(PresetsActivity::class.java)
        }, 1500)
    }

    override val icon: String? get() {
        return mPresetBtnIcon?.text?.toString()
    }

    override val name: String? get() {
        return mPresetName?.text?.toString()
    }

    /**
     * Pins the current orientation, so a rotation cannot recreate the activity until releaseScreen
     * restores full sensor rotation.
     */
    override fun lockScreen() {
        activity?.let {
            it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
    }

    override fun releaseScreen() {
        activity?.let {
            it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }
    }

    private fun setFonts() {
        // All three fonts are loaded from assets on each call; the views that are not bound are
        // skipped through the null-safe assignments.
        val fontMedium = Typeface.createFromAsset(activity?.assets, TYPE_DIN_PRO_MEDIUM)
        val fontBold = Typeface.createFromAsset(activity?.assets, TYPE_DIN_PRO_BOLD)
        val goTuneFont = Typeface.createFromAsset(activity?.assets, TYPE_GO_TUNE)

        mTitle?.typeface = fontBold
        mTitleIcon?.typeface = goTuneFont
        mPresetBtnTitle?.typeface = fontMedium
        mPresetBtnIcon?.typeface = goTuneFont
        mPresetName?.typeface = fontMedium
        mSaveBtn?.typeface = fontMedium
        mResetBtn?.typeface = fontMedium
        mUndoBtn?.typeface = fontMedium
        mNavigationPresetTv?.typeface = fontBold
        mNavigationTuningTv?.typeface = fontBold
        mNavigationSettingsTv?.typeface = fontBold
    }

    fun setOnTouchViewListener() {
        // Here v is fragmentView itself, so when the name field is bound, any touch that reaches
        // the root clears its focus and hides the keyboard. Returning true consumes the event.
        fragmentView.setOnTouchListener { v, _ ->
            Log.d(TAG, "onTouch v.equals(mPresetName) ${v.equals(mPresetName)}")
            mPresetName?.let {
                if (!v.equals(mPresetName)) {
                    clearEditTextFocus()
                }
            }
            true
        }
        // Enter on key down ends editing. Returning false lets the text field still handle the key
        // itself.
        mPresetName?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                clearEditTextFocus()
            }
            return@setOnKeyListener false
        }
    }

    fun setupViews() {
        mChart.setTouchEnabled(false)
        mChart.setScaleEnabled(false)
        mChart.setDragEnabled(false)
        mChart.setMinOffset(0f)
        mChart.setDrawGridBackground(false)
        mChart.setDrawBorders(false)
        mChart.setDrawMarkers(false)
        mChart.setDescription(null)
        mChart.legend.isEnabled = false
        mChart.axisRight.isEnabled = false
        mChart.xAxis.isEnabled = false

        mEQItemViewList = ArrayList()
        // The order of these IDs fixes each band's position, and setSerial gives band i the serial
        // i, from 0 to 8.
        mEQItemViewList.add(fragmentView.findViewById(R.id.eqItemView1))
        mEQItemViewList.add(fragmentView.findViewById(R.id.eqItemView2))
        mEQItemViewList.add(fragmentView.findViewById(R.id.eqItemView3))
        mEQItemViewList.add(fragmentView.findViewById(R.id.eqItemView4))
        mEQItemViewList.add(fragmentView.findViewById(R.id.eqItemView5))
        mEQItemViewList.add(fragmentView.findViewById(R.id.eqItemView6))
        mEQItemViewList.add(fragmentView.findViewById(R.id.eqItemView7))
        mEQItemViewList.add(fragmentView.findViewById(R.id.eqItemView8))
        mEQItemViewList.add(fragmentView.findViewById(R.id.eqItemView9))
        mEQItemViewList.forEachIndexed { i, eqItemView ->
            eqItemView.setSerial(i)
        }

        // The left axis is fixed to the EQ gain range, so the curve is drawn to scale; the red
        // zero line marks zero gain.
        mChart.axisLeft.let { axisLeft ->
            axisLeft.isEnabled = true
            axisLeft.setDrawGridLines(false)
            axisLeft.setDrawLabels(false)
            axisLeft.axisMaximum = EQValues.maxGain
            axisLeft.axisMinimum = EQValues.minGain
            axisLeft.setDrawZeroLine(true)
            axisLeft.zeroLineColor = Color.RED
            axisLeft.zeroLineWidth = 2f
        }
        // The right axis is disabled but gets the same range.
        mChart.axisRight.let { axisRight ->
            axisRight.axisMaximum = EQValues.maxGain
            axisRight.axisMinimum = EQValues.minGain
        }
        // The Q bar stays hidden until showPeakingEQ runs for a selected band.
        qualitySeekBar.visibility = View.INVISIBLE

        mContainer.viewTreeObserver.addOnGlobalLayoutListener(mOnGlobalLayoutListener)
    }

    override fun updateChart(chartData: ArrayList<Entry>) {
        Log.d(TAG, "updateChart")
        // Clearing first removes the previous data before the new curve is drawn.
        mChart.clear()
        // Two points at x = 0, from min to max gain, draw a dark gray vertical segment spanning
        // the full gain range.
        val dotData = arrayListOf<Entry>()
        dotData.add(Entry(0f, EQValues.minGain))
        dotData.add(Entry(0f, EQValues.maxGain))

        val dotSet = LineDataSet(dotData, "")
        dotSet.color = Color.DKGRAY
        dotSet.setDrawCircles(false)
        dotSet.setDrawValues(false)

        // The curve itself is not drawn as a line (transparent, width 0). Only its fill shows,
        // white at alpha 65 of 255.
        val dataSet = LineDataSet(chartData, "")
        dataSet.color = Color.TRANSPARENT
        dataSet.setCircleColor(Color.WHITE)
        dataSet.setDrawFilled(true)
        dataSet.lineWidth = 0f
        dataSet.fillAlpha = 65
        dataSet.setDrawCircleHole(false)
        dataSet.setDrawCircles(false)
        dataSet.setDrawValues(false)
        dataSet.fillColor = Color.WHITE

        val lineData = LineData(dotSet, dataSet)
        mChart.data = lineData
        mChart.visibility = View.VISIBLE
    }


    override fun showPeakingEQ() {
        Log.i(TAG, "showPeakingEQ ")
        // With no selected band, nothing is shown or changed.
        mCurItemView ?: return
        title.visibility = View.VISIBLE
        qualitySeekBar.visibility = View.VISIBLE
        qualityTv.visibility = View.VISIBLE
        val freq = mCurItemView?.freq!!.toInt()
        val gain = mCurItemView?.gain
        val qualityFactor = mCurItemView?.quality
        // For example, 2500 gives "Khz: 2.5" and 800 gives "Hz: 800". String.format uses the
        // default locale, so the decimal separator can be a comma.
        val freqString: String = if (freq >= 1000) {
            String.format("Khz: %.1f", freq / 1000.0f)
        } else {
            "Hz: $freq"
        }
        // For example, a gain of 4.0 gives "Gain: 4.0" and -3.0 gives "Gain: -3.0"; the number is
        // formatted with one decimal.
        val gainString = if (gain!! > 0) {
            String.format("Gain: %.1f", gain)
        } else {
            String.format("Gain: %.1f", gain)
        }
        val titleString = "$freqString    $gainString"
        Log.i(TAG, "showPeakingEQ $titleString")
        title.text = titleString
        val qualityString = String.format("Q: %.1f", qualityFactor)
        qualityTv.text = qualityString
        // SeekBar reports a programmatic progress change to the listener set in onResume, with
        // fromUser false. So this call can reach onQualityProgressChanged as well.
        qualitySeekBar.progress = mCurItemView?.qualityPercent!!
    }

    override fun hidePeakingEQ() {
        Log.d(TAG, "hidePeakingEQ")
        title.visibility = View.INVISIBLE
        qualitySeekBar.visibility = View.INVISIBLE
        qualityTv.visibility = View.INVISIBLE
    }

    @OnClick(R.id.tuning_save_btn)
    @Optional
    fun onSaveClick() {
        clearEditTextFocus()
        tuningPresenter.onSaveClick()
    }

    @OnClick(R.id.tuning_preset_name_et)
    @Optional
    fun onEditNameClick() {
        // The keyboard and cursor are hidden again by clearEditTextFocus, which runs on an outside
        // touch, on Enter and before save/reset/undo.
        mPresetName!!.requestFocus()
        mPresetName!!.isCursorVisible = true
    }

    @OnClick(R.id.tuning_preset_icon_btn)
    @Optional
    fun onIconClick() {
        val intent = Intent(context, PresetIconsActivity::class.java)
        // The current icon symbol and device address go to the picker, and its answer comes back
        // in onActivityResult under ICON_REQUEST_CODE.
        intent.putExtra(SYMBOL, mPresetBtnIcon!!.text)
        intent.putExtra(CURRENT_MAC_ADDRESS, mCurrentMacAddress)
        startActivityForResult(intent, ICON_REQUEST_CODE)
    }

    @OnClick(R.id.tuning_reset_btn)
    @Optional
    fun onResetClick() {
        clearEditTextFocus()
        tuningPresenter.onReset()
    }

    @OnClick(R.id.tuning_undo_btn)
    @Optional
    fun onUndoClick() {
        clearEditTextFocus()
        tuningPresenter.onUndo()
    }

    @OnClick(R.id.navigation_preset_click)
    @Optional
    fun onNavigationPresetClick() {
        startNextActivity(PresetsActivity::class.java)
    }

    @OnClick(R.id.navigation_settings_click)
    @Optional
    fun onNavigationSettingsClick() {
        startNextActivity(SettingsActivity::class.java)
    }

    fun clearEditTextFocus() {
        mPresetName!!.clearFocus()
        // Uses the fragment's root window token, so the view must still exist when this runs.
        inputMethodManager.hideSoftInputFromWindow(view!!.windowToken, 0)
        mPresetName!!.isCursorVisible = false
    }

    fun setSeekBarListener() {
        qualitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // This also fires for progress set in code, and mCurItemView may be null when it
            // reaches the presenter.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                Log.d(TAG, "progress $progress")
                tuningPresenter.onQualityProgressChanged(mCurItemView, progress)

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            // Called once when the user lifts the finger, after the stream of progress updates.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                tuningPresenter.onFinished()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The view is registered with the presenter again, since onStop ran destroy while the icon
        // picker was in front.
        tuningPresenter.setView(this)
        Log.d(TAG, "onActivityResult")
        // A cancelled picker or any other request code leaves the current icon unchanged.
        if (requestCode == ICON_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mPresetBtnIcon!!.text = data!!.getStringExtra(SYMBOL)
            tuningPresenter.onIconSelected()
        }
    }

    companion object {
        val TAG = "TuningFragment"
        /**
         * Identifies results coming back from PresetIconsActivity.
         */
        val ICON_REQUEST_CODE = 100

        fun newInstance(): TuningFragment = TuningFragment()
    }
}
