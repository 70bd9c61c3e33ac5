/*
 * Shared presenter base that drives a serial Bluetooth link through BluetoothSerial and turns its
 * callbacks and system broadcasts into abstract hooks for subclasses. resume must run first: it
 * creates bluetoothSerial and calls setup, which starts the service and reports through
 * onServiceStarted or onConnectionFailed. On connection a fixed handshake is written and a timer
 * waits for the first incoming message. A read before the timer fires yields onHandshakeReceived;
 * otherwise onHandshakeTimeOut is called. onBluetoothEventReceive sorts broadcast intents about
 * discovery, bonding and A2DP state into open hooks that only log unless overridden.
 */
package com.raltalin.gotune.presentation.presenter

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.util.Log
import com.raltalin.gotune.presentation.receiver.BluetoothReceiver
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothSerial
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothSerialListener
import com.raltalin.gotune.utils.hexToBytes
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

abstract class BasePresenter : Presenter, BluetoothSerialListener {

    companion object {
        private val TAG = "BasePresenter"
        /**
         * With the limit at 0, mConnectionsCounter, which never goes negative, is never below it.
         * So onBluetoothDeviceDisconnected always resets the counter and reports
         * onDeviceDisconnected instead of reconnecting.
         */
        private const val NUMBER_OF_RECONNECTION_ATTEMPTS = 0
        private const val HANDSHAKE = "551001010059A760499A5ED688B98F060341FA41C062"

        /**
         * Delay before the handshake timer's first tick, which ends the wait.
         */
        private const val HANDSHAKE_TIME: Long = 5 //sec
    }

    lateinit var bluetoothSerial: BluetoothSerial
    var mCurrentMacAddress: String? = null
    /**
     * True only between writing the handshake and either the first read or the timeout, so only
     * the first message after connecting counts as the handshake reply.
     */
    var isHandshakeSent = false
    var mTimerHandshakeSubscription: Disposable? = null

    /**
     * Counts connectToDevice calls that reached a connect attempt or found no address; a call on
     * an already connected link returns before it is counted.
     */
    private var mConnectionsCounter = 0

    abstract val context: Context

    override fun resume() {
        bluetoothSerial = BluetoothSerial.getInstance(context, this)
        setup()
        Log.d(TAG, "onResume")
    }

    /**
     * Disposing the timer here stops a pending timeout from calling onHandshakeTimeOut while
     * paused.
     */
    override fun pause() {
        Log.d(TAG, "onPause")
        mTimerHandshakeSubscription?.dispose()
        bluetoothSerial.unsubscribe()
    }

    fun setup() {
        // Continues only when BluetoothSerial.setup() returns true; a failed setup is logged and
        // no hook is called.
        if (bluetoothSerial.setup()) {
            if (startService()) onServiceStarted()
            else {
                Log.d(TAG, "startService failed")
                onConnectionFailed()
            }
        } else Log.d(TAG, "setup failed")
    }

    //Bluetooth
    fun startService(): Boolean {
        Log.d(TAG, "start Bluetooth Service")
        // Returns false without starting when Bluetooth is missing or off. An already connected
        // link counts as started, after its media connection is checked again.
        if (!bluetoothSerial.checkBluetooth() || !bluetoothSerial.isBluetoothEnabled()) return false
        if (bluetoothSerial.isConnected()) {
            Log.d(TAG, "bluetooth isConnected. Check media")
            mediaConnection()
            return true
        }
        return bluetoothSerial.start()
    }

    fun stopService() {
        bluetoothSerial.stop()
    }

    fun connectToDevice() {
        Log.d(TAG, "connectToDevice")
        if (bluetoothSerial.isConnected()) {
            onConnected()
            mediaConnection()
            return
        }
        getView()?.showConnectingProgress()
        // A null or empty address cannot be connected to, so it is reported at once as a failed
        // connection.
        if (mCurrentMacAddress != null && mCurrentMacAddress!!.isNotEmpty()) {
            bluetoothSerial.setPairedDeviceMacAddress(mCurrentMacAddress)
            bluetoothSerial.connect()
            Log.d(TAG, "connectToDevice mCurrentMacAddress != null")
        } else {
            Log.d(TAG, "Connection failed: No device")
            onConnectionFailed()
        }
        mConnectionsCounter++
    }

    fun mediaConnection() {
        bluetoothSerial.mediaConnection(context)
    }

    fun onBluetoothEnabled() {
        setup()
    }

    //BluetoothSerialListener
    override fun onBluetoothNotSupported() {
        getView()?.showToast("Bluetooth is not available")
    }

    override fun onBluetoothDisabled() {
        // The link is stopped before the view is asked to enable Bluetooth; once it is enabled,
        // onBluetoothEnabled runs setup again.
        bluetoothSerial.stop()
        getView()?.enableBluetooth()
    }

    override fun onConnectingBluetoothDevice() {
        Log.d(TAG, "onDeviceConnecting")
    }

    override fun onBluetoothDeviceConnected(name: String, address: String) {
        Log.d(TAG, "onDeviceConnected")
        bluetoothSerial.write(HANDSHAKE.hexToBytes())
        onConnected()
        mediaConnection()

        isHandshakeSent = true
        // interval first emits after HANDSHAKE_TIME seconds, and the subscriber disposes the
        // subscription on that first tick. So the timeout fires at most once, on the main thread.
        mTimerHandshakeSubscription = Observable.interval(HANDSHAKE_TIME, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                Log.d(TAG, "onDeviceConnected Handshake not received")
                isHandshakeSent = false
                mTimerHandshakeSubscription?.dispose()
                onHandshakeTimeOut()
            }
    }

    override fun onBluetoothDeviceConnectionFailed() {
        onConnectionFailed()
    }

    override fun onBluetoothSerialRead(message: String) {
        Log.d(TAG, "serial message $message")
        if (isHandshakeSent) {
            mTimerHandshakeSubscription?.dispose()
            onHandshakeReceived()
            isHandshakeSent = false
        }
    }

    override fun onBluetoothSerialWrite(message: String) {
        Log.d(TAG, "write message $message")
        // Any write reported here also cancels the handshake timer, without clearing
        // isHandshakeSent.
        mTimerHandshakeSubscription?.dispose()
    }

    override fun onBluetoothDeviceDisconnected() {
        Log.d(TAG, "onDeviceDisconnected mConnectionsCounter = $mConnectionsCounter")
        if (mConnectionsCounter < NUMBER_OF_RECONNECTION_ATTEMPTS) connectToDevice()
        else {
            mConnectionsCounter = 0
            onDeviceDisconnected()
        }
    }

    fun onBluetoothEventReceive(intent: Intent?) {
        // A null intent throws here; intents whose action matches none of the branches are
        // ignored.
        val action = intent!!.action
        if (action != null && BluetoothDevice.ACTION_FOUND == action) {
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            Log.d(BluetoothReceiver.TAG,
                "onReceive ${device?.address} ${device?.name}")
            // Only devices whose class is a wearable headset are passed to onFound; others are
            // just logged.
            if (device != null && device.bluetoothClass?.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                onFound(device)
            }
        } else if (action != null && BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
            onDiscoveryFinished()
        } else if (action != null && BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
            val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
            val prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR)
            val bluetoothDevice = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            // Only the BONDING to BONDED step counts as pairing, and only BONDED to NONE as
            // unpairing; other bond changes are ignored.
            if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                if (bluetoothDevice != null) onPair(bluetoothDevice)
            } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                Log.d(BluetoothReceiver.TAG, "device unbonded")
                if (bluetoothDevice != null) onUnpair(bluetoothDevice)
            }
        } else if (action != null && BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED == action) {
            val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
            val prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_DISCONNECTED)
            val bluetoothDevice = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            // Connected is reported only when coming from CONNECTING, and disconnected only when
            // coming from CONNECTED or DISCONNECTING.
            if (state == BluetoothProfile.STATE_CONNECTED && prevState == BluetoothProfile.STATE_CONNECTING) {
                Log.d(BluetoothReceiver.TAG, "A2DP STATE_CONNECTED")
                if (bluetoothDevice != null) onA2DpConnected(bluetoothDevice)
            } else if (state == BluetoothProfile.STATE_DISCONNECTED
                    && (prevState == BluetoothProfile.STATE_CONNECTED
                            || prevState == BluetoothProfile.STATE_DISCONNECTING)) {
                Log.d(BluetoothReceiver.TAG, "A2DP STATE_DISCONNECTED")
                if (bluetoothDevice != null) onA2DpDisconnected(bluetoothDevice)
            }
        }
    }

    //Bluetooth
    open fun onFound(device: BluetoothDevice) {
        Log.d(TAG, "onFound ${device.name} - ${device.address}")
    }

    open fun onPair(device: BluetoothDevice) {
        Log.d(TAG, "onPair ${device.name} - ${device.address}")
    }

    open fun onUnpair(device: BluetoothDevice) {
        Log.d(TAG, "onUnpair ${device.name} - ${device.address}")
    }

    open fun onDiscoveryFinished() {
        Log.d(TAG, "onDiscoveryFinished")
    }

    open fun onA2DpConnected(device: BluetoothDevice) {
        Log.d(TAG, "onA2DpConnected")
    }

    open fun onA2DpDisconnected(device: BluetoothDevice) {
        Log.d(TAG, "onA2DpDisconnected")
    }

    abstract fun onServiceStarted()
    abstract fun onConnected()
    abstract fun onConnectionFailed()
    abstract fun onDeviceDisconnected()
    abstract fun onHandshakeTimeOut()
    abstract fun onHandshakeReceived()
}
