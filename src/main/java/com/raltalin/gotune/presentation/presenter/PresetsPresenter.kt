/*
 * Presenter for the presets screen. It loads stored presets into an in-memory list sorted by
 * position and keeps one of them selected. Each selection change is saved, the selected preset's
 * equalizer peaks are sent over Bluetooth, and the home-screen widget is refreshed. setView must
 * run before resume, because resume reads view extras through the lateinit presetsView. Selection
 * goes through updatePresetSelected, then selectPreset, then send and updateWidget. The Bluetooth
 * callbacks show or dismiss the connecting and failure dialogs.
 */
package com.raltalin.gotune.presentation.presenter

import android.appwidget.AppWidgetManager
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.util.Log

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
import com.raltalin.gotune.presentation.view.BaseView
import com.raltalin.gotune.presentation.view.PresetsView
import com.raltalin.gotune.presentation.view.activity.PairingActivity
import com.raltalin.gotune.presentation.widget.GoTuneWidgetProvider
import com.raltalin.gotune.repository.AppPresetRepositoryImpl
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothRequest
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothSerialListener
import io.reactivex.functions.Action

import java.util.Calendar

class PresetsPresenter : BasePresenter(), BluetoothSerialListener, AppPresetInteractor.Callback {

    companion object {
        private val TAG = PresetsPresenter::class.java.simpleName
    }

    /**
     * Assigned only in setView. Any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var presetsView: PresetsView

    private val mAppPresetRepository by lazy {
        AppPresetRepositoryImpl(context)
    }

    /**
     * Kept in position order so that a preset's position can be used as its index. deletePreset
     * casts this to MutableCollection, so any list stored here, including one passed to
     * updatePresetPositions, must be mutable.
     */
    private var mPresetList: List<PresetModel> = ArrayList()
    /**
     * Id of the selected preset. send and updateWidget look the preset up by this id.
     */
    private var mCurrentPresetId: Int = 0

    override fun onServiceStarted() {
        Log.d(TAG, "onServiceStarted")
        // The device connection is attempted only once the service has started.
        connectToDevice()
    }

    override fun start() {
        Log.d(TAG, "onStart")
    }

    public override fun onAppPresetReceived(appPresetModel: AppPresetModel) {
        Log.d(TAG, "onAppPresetReceived " + appPresetModel)
    }


    override fun resume() {
        Log.d(TAG, "onResume")

        super.resume()

        // Rebuilt from storage on every resume, so in-memory edits that were never persisted are
        // dropped.
        getPresetData()

        // Runs with this presenter as its callback. The result arrives in onAppPresetReceived,
        // which only logs it.
        AppPresetInteractorImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), this, mAppPresetRepository).execute()
    }

    override fun pause() {
        super.pause()
        Log.d(TAG, "onPause")
    }

    override fun destroy() {
        Log.d(TAG, "onDestroy")
    }

    fun onRequestEnable() {
        Log.d(TAG, "onRequestEnable")
    }

    override val context: Context get() = GoTuneApplication.context

    /* Presets Presenter */
    override fun setView(view: BaseView) {
        Log.d(TAG, "setView")
        presetsView = view as PresetsView
        // Stores the MAC address from the view's extras in the base class field.
        mCurrentMacAddress = presetsView.getExtraCurrentMacAddress()
        // Before the first resume the list is still empty, so the view starts blank.
        presetsView.updatePresets(mPresetList)
    }

    override fun getView(): BaseView {
        return presetsView
    }

    /**
     * HistoryConfigBD clear and app preset reset
     */
    private fun clearHistoryData() {
        HistoryConfigInteractorImpl.removeAllConfigs()
        // Resets the app preset to empty name and symbol. selectPreset writes the new values
        // afterwards, for non-const presets only.
        mAppPresetRepository.update("", "")
    }

    /**
     * Presets BD load and update view
     */
    private fun getPresetData() {
        val presetData = PresetInteractorImpl.presetList
        if (presetData != null) {
            // Sorting makes list index match position when positions run 0..n-1, e.g. stored
            // positions 2,0,1 end up at indices 2,0,1.
            mPresetList = ArrayList(presetData.map { PresetModel(it) }.sortedBy { it.position })
            Log.d(TAG, "Presets BD size == " + mPresetList.size)
            Log.d(TAG, "Presets BD ${mPresetList.map { it.toString() }}")

            // A preset id passed by the caller takes priority. It is cleared afterwards so the
            // next resume does not apply it again.
            if (presetsView.getExtraSelectedPresetId() > 0) {
                Log.d(TAG, "getPresetData presetsView.getExtraSelectedPresetId() > 0 ${presetsView.getExtraSelectedPresetId()}")
                updatePresetSelected(presetsView.getExtraSelectedPresetId())
                presetsView.clearExtraSelectedPresetId()
            } else {
                Log.d(TAG, "getPresetData presetsView.getExtraSelectedPresetId() == -1")
                val selectedPresets = mPresetList.filter { it.isSelected }
                if (selectedPresets.isEmpty()) {
                    Log.d(TAG, "getPresetData selectedPresets.isEmpty()")
                    // Passes id 0. Unless some preset has id 0, this ends up selecting the first
                    // entry in the list.
                    updatePresetSelected(0)
                } else {
                    // If several presets are stored as selected, the lowest position wins.
                    val lastPreset = selectedPresets.first()
                    mCurrentPresetId = lastPreset.id
                    Log.d(TAG, "getPresetData last selection " + mCurrentPresetId)

                    // The date changes only in memory, and nothing is resent over Bluetooth, so
                    // restoring a selection is lighter than making one.
                    lastPreset.lastUseDate = Calendar.getInstance().timeInMillis
                    presetsView.updatePresets(mPresetList)

                    updateWidget()
                }
            }

        } else {
            Log.d(TAG, "Presets BD is empty!")
        }
    }

    fun updatePresetSelected(presetId: Int) {
        mPresetList.filter { it.isSelected }.forEach { it.isSelected = false }
        // The old selection is cleared both in memory and in storage before the new one is set.
        PresetInteractorImpl.deselectPreset()
        // The preset's position is used as an index into mPresetList, so positions must match list
        // indices. An unknown id falls back to index 0. With an empty list nothing is selected.
        val index = mPresetList.firstOrNull { it.id == presetId }?.position ?: 0
        selectPreset(index)
        presetsView.updatePresets(mPresetList)
    }

    fun updatePresetPositions(presetList: List<PresetModel>) {
        Log.d(TAG, "updatePresetPositions")
        mPresetList = presetList
        mPresetList.forEachIndexed { index, presetModel ->
            Log.d(TAG, "preset " + presetModel.name + " position " + presetModel.position + " -> " + index)
            // Positions are rewritten to list order and saved. Moving the third of three presets
            // to the front turns its position 2 into 0 and shifts the others to 1 and 2.
            presetModel.position = index
            PresetInteractorImpl.updatePreset(presetModel)
        }
    }

    fun deletePreset(presetId: Int) {
        val preset = mPresetList.firstOrNull { it.id == presetId }
        val presetName = preset?.name ?: "preset"

        // The name is read when the dialog opens, falling back to "preset" if no preset has that
        // id. The preset is looked up again when deletion is confirmed.
        presetsView.showConfirmDeleteDialog(String.format(context.getString(R.string.preset_delete_dialog_title), presetName), DialogInterface.OnClickListener({ _, _ ->
            val presetModel = mPresetList.firstOrNull { it.id == presetId }
            // The first remaining preset takes the selection: the second when the first goes.
            if (presetModel?.isSelected ?: false) {
                // Runs before removal, so the index refers to the old list. Old index 1 becomes
                // index 0 once the first preset is removed. With a single preset, index 1 is out
                // of range and nothing gets selected.
                selectPreset(if (mPresetList.indexOf(presetModel) == 0) 1 else 0)
            }
            @Suppress("UNCHECKED_CAST")
            (mPresetList as MutableCollection<PresetModel?>).remove(presetModel)
            PresetInteractorImpl.removePresetById(presetId)
            // Renumbers the presets after removal. Deleting the middle one of positions 0,1,2
            // leaves 0,1.
            updatePresetPositions(mPresetList)
            presetsView.updatePresets(mPresetList)
        }))
    }

    fun onViewStateChanged() {
        presetsView.updatePresets(mPresetList)
    }

    /**
     * Selected preset update
     */
    private fun selectPreset(position: Int) {
        // An out-of-range position returns silently: nothing is saved or sent, and the widget is
        // not refreshed.
        val lastPreset = mPresetList.getOrNull(position) ?: return
        lastPreset.isSelected = true
        lastPreset.lastUseDate = Calendar.getInstance().timeInMillis

        Log.d(TAG, "updatePresetSelected $lastPreset")

        PresetInteractorImpl.updatePreset(lastPreset)
        mCurrentPresetId = lastPreset.id
        // Must come before the repository update below, because clearing writes empty strings that
        // would overwrite the new name.
        clearHistoryData()

        // Const presets leave the app preset empty.
        if (!lastPreset.isConst) {
            mAppPresetRepository.update(lastPreset.name ?: "", lastPreset.symbol ?: "")
        }
        send()
        updateWidget()
    }

    /**
     * Sends the current preset's equalizer settings over Bluetooth
     */
    private fun send() {
        val currTimer: Long = System.currentTimeMillis()

        val currentPreset = mPresetList.firstOrNull { it.id == mCurrentPresetId }
        // A missing preset or a null peak list gives no request, and then nothing is written.
        val req = currentPreset?.eqPeakList?.toList()?.let { BluetoothRequest.setEqReq(it) }
        if (bluetoothSerial.checkBluetooth() && req != null) {
            bluetoothSerial.write(req)
        }

        // Measures only building the request and the Bluetooth write.
        val duration: Long = System.currentTimeMillis() - currTimer
        Log.d(TAG, "send.duration = $duration")
    }

    private fun updateWidget() {
        Log.d(TAG, "updateWidget last preset: " + PresetInteractorImpl.getPresetById(mCurrentPresetId))
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val widgetComponent = ComponentName(context, GoTuneWidgetProvider::class.java)
        // Tells every instance of the widget to reload the data of its presets grid.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager?.getAppWidgetIds(widgetComponent), R.id.presets_grid_view)
    }

    // Bluetooth callbacks
    override fun onConnected() {
        Log.d(TAG, "onConnected success")
        presetsView.dismissConnectingProgress()
        presetsView.dismissConnectionFailedDialog()
    }

    override fun onConnectionFailed() {
        Log.d(TAG, "onConnection failed")
        // The first action retries the connection. The second opens the pairing screen.
        presetsView.showConnectionFailedMessage(Action {
            // Retry
            connectToDevice()

        }, Action {
            // Go to pairing
            presetsView.startNextActivity(PairingActivity::class.java)
        })
    }

    override fun onError(error: String) {
        Log.d(TAG, "onError")
    }

    override fun onDeviceDisconnected() {
        // A disconnect is handled as a failed connection, so the same retry and pairing choice
        // appears.
        onConnectionFailed()
    }

    override fun onA2DpDisconnected(device: BluetoothDevice) {
        Log.d(TAG, "onA2DpDisconnected")
        // The base class handles the event first, then it is mapped onto the presenter's own
        // disconnect handling.
        super.onA2DpDisconnected(device)
        onDeviceDisconnected()
    }

    override fun onA2DpConnected(device: BluetoothDevice) {
        Log.d(TAG, "onA2DpConnected")
        // The base class handles the event first, then the connecting and failure dialogs are
        // dismissed.
        super.onA2DpConnected(device)
        onConnected()
    }

    override fun onHandshakeTimeOut() {
        // Handshake events are only logged here.
        Log.d(TAG, "onHandshakeTimeOut")
    }

    override fun onHandshakeReceived() {
        Log.d(TAG, "onHandshakeReceived")
    }

}
