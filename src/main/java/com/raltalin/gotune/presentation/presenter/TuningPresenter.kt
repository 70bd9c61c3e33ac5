/*
 * Drives an equalizer tuning screen: it loads the selected preset's peaks into a working Pattern,
 * shows them on the screen's item views and a chart, and writes every change to the device over a
 * serial Bluetooth link. Edits from the item views reach a listener, which copies view state into
 * mCurrentConfig through updateValues, then redraws the chart and sends. Each finished edit
 * appends a snapshot to mConfigList and to HistoryConfigInteractorImpl; undo, reset and restart
 * read that history back, treating the first entry as the initial config and the last as the
 * current one. setView must run before the other methods, because they use tuningView and the
 * state it sets. Saving checks the name and icon, stores the preset, clears the history and
 * refreshes the home-screen widget.
 */
package com.raltalin.gotune.presentation.presenter

import android.appwidget.AppWidgetManager
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.util.Log

import com.github.mikephil.charting.data.Entry
import com.raltalin.gotune.GoTuneApplication
import com.raltalin.gotune.R
import com.raltalin.gotune.domain.executor.impl.MainThreadImpl
import com.raltalin.gotune.domain.executor.impl.ThreadExecutor
import com.raltalin.gotune.domain.interactor.AppPresetInteractor
import com.raltalin.gotune.domain.interactor.impl.AppPresetInteractorImpl
import com.raltalin.gotune.domain.interactor.impl.HistoryConfigInteractorImpl
import com.raltalin.gotune.domain.interactor.impl.PresetInteractorImpl
import com.raltalin.gotune.domain.model.AppPresetModel
import com.raltalin.gotune.domain.model.PresetModel
import com.raltalin.gotune.domain.model.equalizer.Pattern
import com.raltalin.gotune.presentation.view.BaseView
import com.raltalin.gotune.presentation.view.EQItemView
import com.raltalin.gotune.presentation.view.TuningView
import com.raltalin.gotune.presentation.view.activity.PairingActivity
import com.raltalin.gotune.presentation.view.activity.PresetsActivity
import com.raltalin.gotune.presentation.widget.GoTuneWidgetProvider
import com.raltalin.gotune.repository.AppPresetRepositoryImpl
import com.raltalin.gotune.utils.PresetsSaveManager
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothRequest

import java.util.Calendar

/**
 * Presenter for the tuning screen; it also receives the async app-preset load result through
 * AppPresetInteractor.Callback.
 */
class TuningPresenter : BasePresenter(), AppPresetInteractor.Callback {

    /**
     * Errors from the app-preset load are dropped, so the screen keeps whatever name and icon it
     * already shows.
     */
    override fun onError(error: String) {

    }

    lateinit var tuningView: TuningView
    /**
     * Reused list, cleared and refilled by calcChartData on every redraw.
     */
    var mChartData: ArrayList<Entry> = ArrayList()

    /**
     * Baseline that onReset returns to; it comes from the preset, the defaults, or the first
     * history entry.
     */
    var mInitConfig: Pattern? = null
    /**
     * Working pattern that updateValues changes in place and send encodes.
     */
    var mCurrentConfig: Pattern? = null
    /**
     * Undo stack of snapshots; index 0 is the baseline and the last entry is the current state,
     * kept in step with HistoryConfigInteractorImpl.
     */
    var mConfigList: MutableList<Pattern> = mutableListOf()
    /**
     * Lazy because context reads tuningView, which only exists after setView.
     */
    private val mAppPresetRepository: AppPresetRepositoryImpl by lazy {
        AppPresetRepositoryImpl(context)
    }

    /**
     * Set only when a preset is selected; resume compares its id with the selected preset's id.
     */
    private lateinit var mBasePreset: PresetModel

    /**
     * Time of the last write during a drag; 0 lets the next change be sent at once.
     */
    var mLastSendTimeStamp: Long = 0

    /**
     * Attached to item views only by updateItemViewList, and only for indexes that have a peak in
     * mCurrentConfig.
     */
    private val mOnStatusChangeOfItemView = object : EQItemView.OnStatusChangeListener {

        override fun onFinished(eqItemView: EQItemView) {
            Log.d(TAG, "onFinished")
            onFinished()
        }

        override fun onDataChanged(eqItemView: EQItemView) {
            Log.d(TAG, "onDataChanged")
            // With a send at t=1000 ms, a change at 1150 is shown but not written (150 ≤ 200),
            // while one at 1250 is written and becomes the new stamp.
            updateValues()
            updateChart()
            // Throttle writes to the device while the user is dragging
            if (System.currentTimeMillis() - mLastSendTimeStamp > 200) {
                send()
                mLastSendTimeStamp = System.currentTimeMillis()
            }
            tuningView.showPeakingEQ()
        }

        // Selecting one item deselects all the others, so updateValues finds at most one selected
        // index.
        override fun onSelectStatusChanged(eqItemView: EQItemView, selected: Boolean) {
            if (selected) {
                tuningView.mCurItemView = eqItemView
                tuningView.mEQItemViewList
                        .filter { eqItemView != it }
                        .forEach { it.isSelected = false }
                tuningView.showPeakingEQ()
            } else {
                tuningView.hidePeakingEQ()
            }
        }
    }

    override fun start() {
        Log.d(TAG, "onStart")
        // The init and current config follow the history that setView restored and each change
        // extends, so a restart (back from the icon picker) keeps what the views show.
        restoreHistoryData()
    }

    /**
     * If no preset is selected, or the selection has a different id, the screen moves to the
     * presets list. The saved name and icon are then loaded off the main thread and arrive in
     * onAppPresetReceived.
     */
    override fun resume() {
        super.resume()
        Log.d(TAG, "onResume")
        if (PresetInteractorImpl.selectedPreset != null) {
            if (mBasePreset.id != PresetInteractorImpl.selectedPreset!!.id)
                tuningView.startNextActivity(PresetsActivity::class.java)
        } else {
            tuningView.startNextActivity(PresetsActivity::class.java)
        }

        AppPresetInteractorImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), this, mAppPresetRepository).execute()
    }

    override fun pause() {
        super.pause()
        // Stores the typed name and chosen icon so that resume can restore them.
        mAppPresetRepository.update(AppPresetModel(tuningView.name, tuningView.icon))
        Log.d(TAG, "onPause")
    }

    override fun destroy() {
        Log.d(TAG, "onDestroy")
    }

    /**
     * The view must be stored first because the later calls use it; history runs after the preset
     * so that a non-empty history overrides the preset's configs.
     */
    override fun setView(view: BaseView) {
        Log.d(TAG, "setView")
        tuningView = view as TuningView
        mCurrentMacAddress = tuningView.getExtraCurrentMacAddress()
        restorePresetData()
        restoreHistoryData()
        updateItemViewList()
    }

    override fun getView(): BaseView {
        return tuningView
    }

    /**
     * Fills both patterns with the default peaks and resets the history to a single entry.
     */
    fun initWithDefaultData() {
        mInitConfig = Pattern().apply {
            setDefaultEQList()
        }
        mCurrentConfig = Pattern(mInitConfig!!)
        deleteAllConfigs()
        addConfig(Pattern(mCurrentConfig!!))
    }

    /**
     * Constant presets leave the view's name and icon alone; only user presets fill them in.
     */
    fun restorePresetData() {
        val preset = PresetInteractorImpl.selectedPreset
        Log.d(TAG, "restorePresetData $preset")
        if (preset == null) {
            initWithDefaultData()
            return
        }
        mBasePreset = PresetModel(preset)
        mInitConfig = Pattern().also { it.setEQList(mBasePreset.eqPeakList!!.toList()) }
        mCurrentConfig = Pattern(mInitConfig!!)
        if (mBasePreset.name != null && !mBasePreset.isConst) {
            tuningView.setText(mBasePreset.name!!)
        }
        if (mBasePreset.symbol != null && !mBasePreset.isConst) {
            tuningView.setIcon(mBasePreset.symbol!!)
        }
    }

    /**
     * With stored history, the baseline becomes the first entry and the current pattern the last.
     * Otherwise the history restarts from mCurrentConfig, which must already be set by
     * restorePresetData or initWithDefaultData.
     */
    fun restoreHistoryData() {
        val historyConfigList = HistoryConfigInteractorImpl.configList
        if (historyConfigList.isNotEmpty()) {
            mConfigList = historyConfigList.map { Pattern(it) }.toMutableList()
            Log.d(TAG, "restoreHistoryData ${mConfigList.map { it.toString() }}")
            mInitConfig = Pattern(mConfigList.first())
            mCurrentConfig = Pattern(mConfigList.last())
            Log.d(TAG, " mCurrentConfig $mCurrentConfig")
        } else {
            deleteAllConfigs()
            addConfig(Pattern(mCurrentConfig!!))
        }
    }

    /**
     * A constant preset is saved as a new user preset after its name and icon pass the checks; a
     * user preset is updated under its own id and position with the current time.
     */
    fun onSaveClick() {
        val icon = tuningView.icon
        val name = tuningView.name
        if (mBasePreset.isConst) {
            if (!validateName(name)) return
            if (!validateIcon(icon)) return
            PresetInteractorImpl.deselectPreset()
            PresetInteractorImpl.addPreset(PresetModel(0, 0, icon!!, name!!.trim(), false, true,
                    eqPeakList = mCurrentConfig!!.eqPeakList.toList()))
        } else {
            // The name is checked only when it differs from the stored one, so keeping the old
            // name does not clash with itself.
            if (name?.trim() != mBasePreset.name) {
                PresetInteractorImpl.nameList.forEach {
                    if (!validateName(name)) return
                }
            }
            PresetInteractorImpl.updatePreset(PresetModel(mBasePreset.id, mBasePreset.position, icon!!, name!!.trim(),
                    false, true, Calendar.getInstance().timeInMillis, mCurrentConfig!!.eqPeakList.toList()))
        }

        // After saving, the undo history and the stored name and icon are cleared, the widget is
        // refreshed and the whole preset list is written out.
        deleteAllConfigs()
        mAppPresetRepository.update("", "")
        updateWidget()
        PresetsSaveManager(GoTuneApplication.context).savePresetSettings(PresetInteractorImpl.presetList)

        tuningView.showSaveDialog()
    }

    /**
     * Null or blank names get the invalid-name dialog; names are trimmed before comparison, so "
     * Rock " clashes with an existing "Rock".
     */
    private fun validateName(name: String?): Boolean {
        if (name == null || name.trim().isEmpty()) {
            tuningView.showValidationErrorDialog(R.string.tuning_name_invalid_dialog_text, null)
            return false
        }
        PresetInteractorImpl.nameList.forEach {
            if (it == name.trim()) {
                tuningView.showValidationErrorDialog(R.string.tuning_name_in_use_dialog_text, null)
                return false
            }
        }
        return true
    }

    private fun validateIcon(icon: String?): Boolean {
        if (icon == null || icon.isEmpty()) {
            tuningView.showValidationErrorDialog(R.string.tuning_no_icon_dialog_text, null)
            return false
        }
        return true
    }

    /**
     * Stores only the icon; the null name leaves the view's name unchanged when the result comes
     * back.
     */
    fun onIconSelected() {
        mAppPresetRepository.update(AppPresetModel(null, tuningView.icon))
    }

    /**
     * Quality changes are sent at once, without the drag throttle and without adding a history
     * entry.
     */
    fun onQualityProgressChanged(eqItemView: EQItemView?, progress: Int) {
        eqItemView?.qualityPercent = progress

        Log.i(TAG, "onQualityProgressChanged")
        updateValues()
        send()
        tuningView.showPeakingEQ()
    }

    /**
     * The history becomes a single snapshot of the baseline, so undo has nothing left to step back
     * to.
     */
    fun onReset() {
        mCurrentConfig = Pattern(mInitConfig!!)
        deleteAllConfigs()
        addConfig(Pattern(mInitConfig!!))
        updateItemViewList()
        send()
    }

    /**
     * At least one entry always stays. With 3 entries, the last is dropped and the current pattern
     * is rebuilt from the new last one. Listeners are detached so that redrawing the views does
     * not count as an edit; updateItemViewList attaches them again.
     */
    fun onUndo() {
        if (mConfigList.size > 1) {
            for (eqItemView in tuningView.mEQItemViewList) {
                eqItemView.onStatusChangeListener = null
            }
            deleteLastConfig()
            mCurrentConfig = Pattern(mConfigList.last())
            updateItemViewList()
            send()
        }
    }

    /**
     * Callers pass a new Pattern built from the current one, and both history lists receive it in
     * the same order.
     */
    fun addConfig(config: Pattern) {
        mConfigList.add(config)
        HistoryConfigInteractorImpl.addConfig(config.toHistoryConfigModel())
    }

    fun deleteLastConfig() {
        mConfigList.removeAt(mConfigList.lastIndex)
        HistoryConfigInteractorImpl.removeLastConfig()
    }

    fun deleteAllConfigs() {
        Log.d(TAG, "deleteAllConfigs")
        mConfigList.clear()
        HistoryConfigInteractorImpl.removeAllConfigs()
    }

    /**
     * Listeners are removed while values are written so that setting freq, gain and quality does
     * not trigger sends or history entries. View i shows peak i, and a selectedEqPeak of -1 means
     * nothing is selected.
     */
    fun updateItemViewList() {
        if (tuningView.mEQItemViewList.isEmpty()) return
        tuningView.mEQItemViewList.forEach {
            it.onStatusChangeListener = null
        }
        tuningView.mEQItemViewList.forEachIndexed { i, itemView ->
            mCurrentConfig?.getEQPeak(i)?.let {
                itemView.freq = it.frequency
                itemView.gain = it.gain
                itemView.quality = it.quality
                itemView.onStatusChangeListener = mOnStatusChangeOfItemView
            }
        }
        if (mCurrentConfig!!.selectedEqPeak >= 0) {
            val v = tuningView.mEQItemViewList[mCurrentConfig!!.selectedEqPeak]
            v.setSelected(true, true)
            tuningView.mCurItemView = v
            tuningView.showPeakingEQ()
        } else {
            if (tuningView.mCurItemView != null) {
                tuningView.mCurItemView?.isSelected = false
            }
            tuningView.hidePeakingEQ()
        }
        updateChart()
    }

    private fun updateChart() {
        calcChartData()
        tuningView.updateChart(mChartData)
    }

    /**
     * The curve is anchored at gain 0 at both x=0 and the view width, so 3 item views give 5
     * entries.
     */
    private fun calcChartData() {
        mChartData.clear()
        mChartData.add(Entry(0.0f, 0.0f))
        for (itemView in tuningView.mEQItemViewList) {
            mChartData.add(Entry(itemView.currentX, itemView.gain))
        }
        mChartData.add(Entry(tuningView.width.toFloat(), 0.0f))
    }

    /**
     * Reads each view back into the peak with the same index; the view list must be at least as
     * long as the peak list. The selected view's index is stored, or -1 if none is selected.
     */
    private fun updateValues() {
        var selectedIndex = -1
        mCurrentConfig!!.eqPeakList.forEachIndexed { i, peakModel ->
            peakModel.let {
                val itemView = tuningView.mEQItemViewList[i]
                it.frequency = itemView.freq
                it.gain = itemView.gain
                it.quality = itemView.quality
                if (itemView.isSelected) {
                    selectedIndex = i
                }
            }
        }
        mCurrentConfig!!.selectedEqPeak = selectedIndex
    }

    /**
     * The whole pattern is encoded on every call; nothing is written when the Bluetooth check
     * fails.
     */
    private fun send() {
        val start = System.currentTimeMillis()
        val data = BluetoothRequest.setEqReq(mCurrentConfig!!)
        if (bluetoothSerial.checkBluetooth()) {
            bluetoothSerial.write(data)
        }
        val duration = System.currentTimeMillis() - start
        Log.d(TAG, "send.duration = $duration")
    }

    /**
     * Asks every placed widget to reload its presets grid so that it shows the saved preset.
     */
    private fun updateWidget() {
        val widgetManager = AppWidgetManager.getInstance(context)
        val widgetComponent =
                ComponentName(context, GoTuneWidgetProvider::class.java)
        val widgetIds = widgetManager?.getAppWidgetIds(widgetComponent)

        widgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.presets_grid_view)
    }


    companion object {
        private const val TAG = "TuningPresenter"
    }

    /**
     * Application context taken from the view, so it is only valid after setView.
     */
    override val context: Context get() = tuningView.getApplicationContext()

    override fun onServiceStarted() {
        Log.d(TAG, "onServiceStarted success")
        connectToDevice()
    }

    override fun onConnected() {
        Log.d(TAG, "onConnected success")
        tuningView.dismissConnectingProgress()
        tuningView.dismissConnectionFailedDialog()
        tuningView.releaseScreen()
    }

    /**
     * Locks the screen behind a retry dialog until onConnected releases it.
     */
    override fun onConnectionFailed() {
        Log.d(TAG, "onConnection failed")
        showReconnectDialog()
        tuningView.lockScreen()
    }

    override fun onDeviceDisconnected() {
        onConnectionFailed()
    }

    /**
     * The first action retries the connection; the second opens pairing.
     */
    fun showReconnectDialog() {
        tuningView.showConnectionFailedMessage({
            connectToDevice()
            Log.d(TAG, "Action0")
        }, {
            tuningView.startNextActivity(PairingActivity::class.java)
        })
    }

    /**
     * Resetting the stamp lets the first change of the next drag go out at once. The final send
     * covers any last change the throttle skipped.
     */
    fun onFinished() {
        mLastSendTimeStamp = 0
        updateValues()
        addConfig(Pattern(mCurrentConfig!!))
        Log.i(TAG, "onFinished")
        updateChart()
        send()
    }

    /**
     * Null fields leave the view as it is, so a result saved by onIconSelected only changes the
     * icon.
     */
    override fun onAppPresetReceived(appPresetModel: AppPresetModel) {
        val name = appPresetModel.presetName
        val icon = appPresetModel.presetIcon
        if (name != null) tuningView.setText(name)
        if (icon != null) tuningView.setIcon(icon)
    }

    /**
     * An audio-link disconnect is handled like a failed connection.
     */
    override fun onA2DpDisconnected(device: BluetoothDevice) {
        Log.d(TAG, "onA2DpDisconnected")
        super.onA2DpDisconnected(device)
        onDeviceDisconnected()
    }

    override fun onA2DpConnected(device: BluetoothDevice) {
        Log.d(TAG, "onA2DpConnected")
        super.onA2DpConnected(device)
        onConnected()
    }

    /**
     * Handshake events are only logged here.
     */
    override fun onHandshakeTimeOut() {
        Log.d(TAG, "onHandshakeTimeOut")
    }

    override fun onHandshakeReceived() {
        Log.d(TAG, "onHandshakeReceived")
    }

}
