/*
 * Runs the pairing screen. When the service starts, it either reports an existing connection or
 * starts a scan. A scan tries the bonded wearable headsets one at a time and sets a 30 s timer
 * that cancels discovery and brings back the rescan button. Connection failure, disconnect and
 * handshake timeout all move on to the next queued headset. A successful connection saves the MAC
 * and name through AppDataRepositoryImpl and switches the view to its continue state. setView must
 * run before any callback, because every path updates pairingView.
 */
package com.raltalin.gotune.presentation.presenter

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import com.raltalin.gotune.GoTuneApplication
import com.raltalin.gotune.R
import com.raltalin.gotune.presentation.view.BaseView
import com.raltalin.gotune.presentation.view.PairingView
import com.raltalin.gotune.repository.AppDataRepositoryImpl
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothSerialListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class PairingPresenter : BasePresenter(), BluetoothSerialListener {

    /**
     * This is lateinit and assigned only in setView, so a callback that reaches the view before
     * setView throws UninitializedPropertyAccessException.
     */
    private lateinit var pairingView: PairingView

    var mTimerScanSubscription: Disposable? = null
    /**
     * Holds the bonded headsets still to try in this scan; getBondedDevices refills it and
     * tryConnectNextDevice takes from the front.
     */
    private val bondedDeviceList = ArrayList<BluetoothDevice>()

    /**
     * Set true in startDiscovery and false only in onDiscoveryFinished; cancelling discovery in
     * stopScan does not reset it here.
     */
    var isDiscoveryInProcess = false

    /**
     * Holds the name of the device last picked for a connection, set together with
     * mCurrentMacAddress.
     */
    var mDeviceName: String? = null

    override val context: Context
        get() = GoTuneApplication.context

    override fun setView(view: BaseView) {
        this.pairingView = view as PairingView
    }

    override fun getView(): BaseView? = pairingView

    override fun onServiceStarted() {
        // If already connected with a known MAC, it saves that device and shows continue without
        // scanning; otherwise a scan begins.
        if(bluetoothSerial.isConnected() && mCurrentMacAddress!=null) {
            AppDataRepositoryImpl(context).update(mCurrentMacAddress!!, mDeviceName?:"")
            showContinue()
        } else
            startScanning()

        Log.d(TAG, "onServiceStarted")
    }

    override fun onConnected() {
        Log.d(TAG, "onConnected")
        stopScan()
        // Relies on the MAC set by tryConnectNextDevice, onPair or onA2DpConnected; the name is
        // empty when none of them has known one.
        AppDataRepositoryImpl(context).update(mCurrentMacAddress!!, mDeviceName ?: "")
        AppDataRepositoryImpl(context).update(true)
        showContinue()
    }

    override fun onConnectionFailed() {
        // Example: the queue holds [A, B] and A fails, so B is tried; when B fails the queue is
        // empty, nothing happens, and the screen waits for the 30 s timer to show rescan.
        tryConnectNextDevice()
    }

    override fun onDeviceDisconnected() {
        // A disconnect takes the same path as a failed connection, so it also moves on to the next
        // queued headset.
        onConnectionFailed()
    }

    override fun onHandshakeTimeOut() {
        tryConnectNextDevice()
    }

    override fun onHandshakeReceived() {

    }

    ///
    /// LifeCycle
    ///
    override fun start() {
        Log.d(TAG, "onStart")
    }

    override fun resume() {
        Log.d(TAG, "onResume")
        super.resume()
    }

    override fun pause() {
        Log.d(TAG, "onPause")
        super.pause()

        // Disposes the timer and cancels discovery; resume does not restart them, so a new scan
        // needs onButtonClick or onRequestEnable.
        stopScan()
    }

    override fun destroy() {
        Log.d(TAG, "onDestroy")
    }


    fun onRequestEnable() {
        Log.d(TAG, "onRequestEnable")
        startScanning()
    }

    private fun getBondedDevices() {
        // Keeps only wearable headsets. The matches replace what is still queued, so each is tried
        // once a scan.
        val deviceList = bluetoothSerial.bondedDevices?.filter {
            // Filter only Headsets
            BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET == it.bluetoothClass.deviceClass
        }
        deviceList?.let {
            bondedDeviceList.clear()
            bondedDeviceList.addAll(it)
        }
    }

    private fun startScanning() {
        showRescan()
        // showRescan has just made the button visible; hiding it leaves only the "turn headphones
        // on" text until the timer fires or a connection succeeds.
        pairingView.setBtnVisible(false)

        Log.d(TAG, "startScanning subscribe")
        // The first tick comes after SCAN_TIME (30 s). stopScan disposes the subscription on that
        // tick, so this works as a single 30 s timeout; a new scan drops the timer of the last.
        mTimerScanSubscription?.dispose()
        mTimerScanSubscription = Observable.interval(SCAN_TIME, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Log.d(TAG, "cancelDiscovery")
                    stopScan()
                    showRescan()
                }

        getBondedDevices()

        // Starts only the first attempt; each later device is tried from a failure or timeout
        // callback.
        tryConnectNextDevice()

        pairingView.checkPermissions()
    }

    fun tryConnectNextDevice() {
        // Does nothing on an empty queue, so failures after the last device stop retrying.
        if(bondedDeviceList.isNotEmpty()) {
            // Removing the device means each bonded headset is tried at most once until
            // getBondedDevices refills the queue.
            val device = bondedDeviceList.removeAt(0)

            Log.d(TAG, "tryToConnect device ${device.address} - ${device.name}")

            mCurrentMacAddress = device.address
            mDeviceName = device.name

            connectToDevice()
        }
    }

    fun startDiscovery() {
        bluetoothSerial.startDiscovery()
        // The flag is set right after the call, whatever the call's outcome.
        isDiscoveryInProcess = true
    }

    private fun stopScan() {
        mTimerScanSubscription?.dispose()
        bluetoothSerial.cancelDiscovery()
    }

    private fun showRescan() {
        pairingView.setText(R.string.pairing_text_turn_headphones_on)
        pairingView.setBtnText(R.string.pairing_btn_scan_again)
        pairingView.setBtnVisible(true)
        pairingView.setConnectionIcon(false)
        pairingView.setImageAlpha(false)
    }

    private fun showContinue() {
        pairingView.setText(R.string.pairing_text_connection_established)
        pairingView.setBtnText(R.string.pairing_btn_continue)
        pairingView.setBtnVisible(true)
        pairingView.setConnectionIcon(true)
        pairingView.setImageAlpha(true)
    }

    fun onButtonClick() {
        // When connected with a known MAC, the button moves on with that MAC; otherwise it rescans
        // only when checkBluetooth returns true, and else does nothing.
        if(bluetoothSerial.isConnected() && mCurrentMacAddress!=null) {
            pairingView.startNextActivity(mCurrentMacAddress!!)
        } else if(bluetoothSerial.checkBluetooth()) {
            startScanning()
        }
    }

    ///
    /// Bluetooth
    ///
    override fun onFound(device: BluetoothDevice) {
        // Every discovered device is bonded; the headset filter is applied only later, in onPair.
        bluetoothSerial.createBond(device)
    }

    override fun onPair(device: BluetoothDevice) {
        // Connect to paired device only if it's a Headset
        if(BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET == device.bluetoothClass.deviceClass) {
            mCurrentMacAddress = device.address
            mDeviceName = device.name

            connectToDevice()
        }
    }

    override fun onUnpair(device: BluetoothDevice) {

    }

    override fun onDiscoveryFinished() {
        isDiscoveryInProcess = false
        Log.d(TAG, "onDiscoveryFinished")
    }

    override fun onA2DpDisconnected(device: BluetoothDevice) {
        Log.d(TAG, "onA2DpDisconnected")
        super.onA2DpDisconnected(device)

        // This tries the next queued headset first; showRescan then overwrites the view even if a
        // new attempt has just started.
        onDeviceDisconnected()

        showRescan()
    }

    override fun onA2DpConnected(device: BluetoothDevice) {
        Log.d(TAG, "onA2DpConnected")
        super.onA2DpConnected(device)

        // mDeviceName is left unchanged here, so onConnected saves whichever name was last set, or
        // an empty one.
        mCurrentMacAddress = device.address
        onConnected()
    }

    companion object {
        private const val TAG = "PairingPresenter"
        /**
         * The value is in seconds, as passed to Observable.interval with TimeUnit.SECONDS.
         */
        private const val SCAN_TIME = 30L
    }
}
