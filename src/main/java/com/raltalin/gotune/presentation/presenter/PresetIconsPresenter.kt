/*
 * Runs the preset icons screen, which reconnects to the device whose MAC the view supplies.
 * setView reads that MAC, and onServiceStarted starts the connection. A connection, including an
 * A2DP one, dismisses the progress and failure dialogs. A failure or disconnect, including an A2DP
 * one, shows a dialog that either retries or opens the pairing screen. Handshake callbacks only
 * log.
 */
package com.raltalin.gotune.presentation.presenter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import com.raltalin.gotune.GoTuneApplication
import com.raltalin.gotune.presentation.view.BaseView
import com.raltalin.gotune.presentation.view.PresetIconsView
import com.raltalin.gotune.presentation.view.activity.PairingActivity

class PresetIconsPresenter : BasePresenter() {

    lateinit var presetIconsView: PresetIconsView

    override fun setView(view: BaseView) {
        presetIconsView = view as PresetIconsView

        // The MAC is read here, so setView has to come before onServiceStarted or any retry calls
        // connectToDevice.
        mCurrentMacAddress = presetIconsView.getExtraCurrentMacAddress()
    }

    override fun getView(): BaseView? = presetIconsView

    override val context: Context
        get() = GoTuneApplication.context

    ///
    /// Activity LifeCycle
    ///
    override fun start() {
        Log.d(TAG, "onStart")
    }

    override fun resume() {
        super.resume()
    }

    override fun pause() {
        super.pause()
        Log.d(TAG, "onPause")
    }

    override fun destroy() {
        Log.d(TAG, "onDestroy")
    }

    override fun onServiceStarted() {
        Log.d(TAG, "onServiceStarted")
        // Connection starts only once the service is up, not in start or resume.
        connectToDevice()
    }


    override fun onConnected() {
        Log.d(TAG, "onConnected")

        presetIconsView.dismissConnectingProgress()
        presetIconsView.dismissConnectionFailedDialog()
    }

    override fun onConnectionFailed() {
        Log.d(TAG, "onConnectionFailed")
        // Every failure shows the same dialog again, so repeated failures bring it up again each
        // time.
        showReconnectDialog()
    }

    override fun onDeviceDisconnected() {
        onConnectionFailed()
    }

    fun showReconnectDialog() {
        presetIconsView.showConnectionFailedMessage(
                {
                    // The first action retries with the same stored MAC.
                    connectToDevice()
                },
                {
                    // The second action leaves for PairingActivity to pick a device again.
                    presetIconsView.startNextActivity(PairingActivity::class.java)
                })
    }

    ///
    /// Bluetooth Listeners
    ///
    override fun onHandshakeTimeOut() {
        Log.d(TAG, "onHandshakeTimeOut")
    }

    override fun onHandshakeReceived() {
        Log.d(TAG, "onHandshakeReceived")
    }

    override fun onA2DpDisconnected(device: BluetoothDevice) {
        Log.d(TAG, "onA2DpDisconnected")
        super.onA2DpDisconnected(device)

        // An A2DP disconnect is handled as a failed connection and shows the reconnect dialog.
        onDeviceDisconnected()
    }

    override fun onA2DpConnected(device: BluetoothDevice) {
        Log.d(TAG, "onA2DpConnected")
        super.onA2DpConnected(device)

        // An A2DP connection is taken as a full connection and dismisses both dialogs.
        onConnected()
    }

    companion object {
        private const val TAG = "PresetIconsPresenter"
    }
}
