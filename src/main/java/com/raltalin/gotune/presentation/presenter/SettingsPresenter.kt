/*
 * Drives the settings screen: resume loads the stored device name, MAC address and auto-connect
 * flag through AppDataInteractorImpl, and onAppDataReceived pushes them into the SettingsView.
 * Bluetooth serial and A2DP callbacks either close the connecting progress or show a failure
 * dialog that offers reconnect or pairing. isDisconnectInProcess lets onDeviceDisconnected tell a
 * button disconnect from an unexpected drop. setView must run before any callback.
 */
package com.raltalin.gotune.presentation.presenter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import com.raltalin.gotune.GoTuneApplication
import com.raltalin.gotune.domain.executor.impl.MainThreadImpl
import com.raltalin.gotune.domain.executor.impl.ThreadExecutor
import com.raltalin.gotune.domain.interactor.AppDataInteractor
import com.raltalin.gotune.domain.interactor.impl.AppDataInteractorImpl
import com.raltalin.gotune.domain.model.AppDataModel
import com.raltalin.gotune.presentation.receiver.BluetoothReceiver
import com.raltalin.gotune.presentation.view.BaseView
import com.raltalin.gotune.presentation.view.SettingsView
import com.raltalin.gotune.repository.AppDataRepositoryImpl
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothSerialListener
import io.reactivex.functions.Action

class SettingsPresenter : BasePresenter(), BluetoothSerialListener, AppDataInteractor.Callback, BluetoothReceiver.BluetoothConnectListener {


    /**
     * Set only by setView; any view call made before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var settingsView: SettingsView

    /**
     * Created on first use from context, which comes from the application object rather than the
     * view.
     */
    private val mAppDataRepository: AppDataRepositoryImpl by lazy {
        AppDataRepositoryImpl(context)
    }

    var mDeviceName: String? = null

    /**
     * Mirrors the stored auto-connect flag; it is reloaded on every resume and written back by
     * onAutoConnectCheckedChanged.
     */
    var mAutoConnect = true

    /**
     * Set by the disconnect button, so that a later disconnect event is not reported as a
     * connection failure, and cleared by the next connection.
     */
    private var isDisconnectInProcess = false

    override fun onServiceStarted() { // bt serial started
        Log.d(TAG, "onServiceStarted")

        connectToDevice()
    }

    override fun onConnected() {
        Log.d(TAG, "onConnected success")
        isDisconnectInProcess = false

        settingsView.dismissConnectingProgress()
        settingsView.dismissConnectionFailedDialog()
    }

    /**
     * Also reached from onDeviceDisconnected for any drop the button did not start; the first
     * action reconnects and the second opens pairing.
     */
    override fun onConnectionFailed() {
        Log.d(TAG, "onConnection failed")
        getView().showConnectionFailedMessage(Action { connectToDevice() }, Action { settingsView.startPairingActivity() })
    }

    override fun onDeviceDisconnected() {
        if (isDisconnectInProcess) {
            Log.d(TAG, "onDeviceDisconnected")
        } else {
            onConnectionFailed()
        }
    }

    /**
     * The view must be a SettingsView or the cast throws ClassCastException; the MAC address read
     * here is replaced by the stored one once onAppDataReceived runs.
     */
    override fun setView(view: BaseView) {
        settingsView = view as SettingsView

        mCurrentMacAddress = settingsView.getExtraCurrentMacAddress()
    }

    override fun getView(): BaseView {
        return settingsView
    }

    override val context: Context get() {
        return GoTuneApplication.context
    }

    override fun start() {
        Log.d(TAG, "onStart")
    }

    override fun resume() {
        Log.d(TAG, "onResume")
        super.resume()
        // A new interactor runs on every resume, and its result arrives in onAppDataReceived or
        // onError.
        AppDataInteractorImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), this, mAppDataRepository).execute()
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

    fun onDisconnectButtonClick() {
        isDisconnectInProcess = true
        settingsView.showDisconnectingProgress()

        mAppDataRepository.update("", "")
        bluetoothSerial.removeBond()
        // Auto-connect is switched back on and persisted after a disconnect, so it ends up true
        // whichever way it was set before.
        if (!mAutoConnect) {
            onAutoConnectCheckedChanged(true)
        }
    }

    fun onAutoConnectCheckedChanged(autoConnect: Boolean) {
        mAppDataRepository.update(autoConnect)
        this.mAutoConnect = autoConnect
    }

    override fun onAppDataReceived(appDataModel: AppDataModel) {
        mCurrentMacAddress = appDataModel.macAddress
        mAutoConnect = appDataModel.autoConnect
        mDeviceName = appDataModel.deviceName

        // Both macAddress and deviceName must be non-null here, because !! throws
        // NullPointerException otherwise.
        settingsView.updateView(mDeviceName!!, mCurrentMacAddress!!, mAutoConnect)
    }

    override fun onError(error: String) {
        settingsView.showToast("Error occurred")
    }

    override fun onFound(device: BluetoothDevice) {
        super.onFound(device)
    }

    override fun onPair(device: BluetoothDevice) {
        super.onPair(device)
    }

    override fun onUnpair(device: BluetoothDevice) {
        super.onUnpair(device)

        settingsView.dismissConnectingProgress()
        settingsView.startPairingActivity()
    }

    /**
     * An A2DP drop goes through the same flag check as a serial disconnect, and an A2DP connection
     * goes through onConnected, so both links clear the same progress and dialog.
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

    override fun onHandshakeTimeOut() {
        Log.d(TAG, "onHandshakeTimeOut")
    }

    companion object {
        private const val TAG = "SettingsPresenter"
    }

    override fun onHandshakeReceived() {
        Log.d(TAG, "onHandshakeReceived")
    }
}
