package com.raltalin.gotune.utils.bluetooth.spp

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log
import com.raltalin.gotune.utils.bluetooth.spp.model.BluetoothEvent
import com.raltalin.gotune.utils.toHex
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

/**
 * The app's one serial link to the headset, over SPPService. The instance outlives the screens:
 * getInstance binds the caller's listener, which gets the link's events on the main thread until
 * unsubscribe().
 */
class BluetoothSerial private constructor() {

    private lateinit var context: Context
    private val events = PublishSubject.create<BluetoothEvent>()
    private val service = SPPService(events)
    private var listener: BluetoothSerialListener? = null
    private var subscription: Disposable? = null
    private var macAddress: String? = null
    /** The last state delivered: only a fall from 2 (connected) to 0 is a disconnect. */
    private var state = 0

    private val adapter: BluetoothAdapter?
        get() = context.getSystemService(BluetoothManager::class.java)?.adapter

    val bondedDevices: Set<BluetoothDevice>?
        get() = adapter?.bondedDevices

    private fun bind(listener: BluetoothSerialListener) {
        subscription?.dispose()
        this.listener = listener
        // SPPService emits from its threads and the caller's: serialize() orders them for one queue.
        // A write's event comes on the writer's thread, the main one, and is heard at once, so that
        // the handshake's own write comes before the handshake's timeout is set, not after.
        subscription = CompositeDisposable(
            events.filter { it.type == 3 }.subscribe { deliver(it, listener) },
            events.filter { it.type != 3 }.serialize().observeOn(AndroidSchedulers.mainThread())
                .subscribe { deliver(it, listener) })
    }

    fun unsubscribe() {
        subscription?.dispose()
    }

    private fun deliver(event: BluetoothEvent, listener: BluetoothSerialListener) {
        when (event.type) {
            1 -> {
                val previous = state
                state = event.state ?: 0
                // A failed attempt (1 to 0) was already reported by its type 5 event.
                if (state == 1) listener.onConnectingBluetoothDevice()
                else if (state == 0 && previous == 2) listener.onBluetoothDeviceDisconnected()
            }
            2 -> listener.onBluetoothSerialRead(event.obj!!.toHex())
            3 -> listener.onBluetoothSerialWrite(event.obj!!.toHex())
            4 -> listener.onBluetoothDeviceConnected(event.name.orEmpty(), event.address.orEmpty())
            5 -> listener.onBluetoothDeviceConnectionFailed()
        }
    }

    /**
     * True when Bluetooth is there and on; otherwise the listener hears why, and this is false.
     */
    fun setup(): Boolean {
        if (!checkBluetooth()) {
            listener?.onBluetoothNotSupported()
            return false
        }
        if (!isBluetoothEnabled()) {
            listener?.onBluetoothDisabled()
            return false
        }
        return true
    }

    fun checkBluetooth(): Boolean = adapter != null

    fun isBluetoothEnabled(): Boolean = adapter?.isEnabled == true

    fun isConnected(): Boolean = service.state == 2

    fun start(): Boolean = service.doAction(1)

    fun stop() {
        service.doAction(0)
    }

    fun setPairedDeviceMacAddress(mac: String?) {
        macAddress = mac
    }

    private fun device(): BluetoothDevice? = macAddress?.let { adapter?.getRemoteDevice(it) }

    fun connect() {
        service.doAction(2, device())
    }

    fun write(bytes: ByteArray) {
        service.write(bytes)
    }

    /**
     * Connects the headset's A2DP media profile too, so that it plays the phone's sound.
     */
    fun mediaConnection(context: Context) {
        val device = device() ?: return
        adapter?.getProfileProxy(context, object : BluetoothProfile.ServiceListener {
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                // BluetoothA2dp.connect is hidden from apps, hence the reflection.
                try {
                    proxy.javaClass.getMethod("connect", BluetoothDevice::class.java).invoke(proxy, device)
                } catch (e: Exception) {
                    Log.e(TAG, "A2DP connect failed: $e")
                }
                adapter?.closeProfileProxy(profile, proxy)
            }

            override fun onServiceDisconnected(profile: Int) {}
        }, BluetoothProfile.A2DP)
    }

    fun startDiscovery() {
        adapter?.startDiscovery()
    }

    fun cancelDiscovery() {
        adapter?.cancelDiscovery()
    }

    fun createBond(device: BluetoothDevice) {
        device.createBond()
    }

    /**
     * Unpairs the current headset. BluetoothDevice.removeBond is hidden from apps, hence the
     * reflection.
     */
    fun removeBond() {
        val device = device() ?: return
        try {
            device.javaClass.getMethod("removeBond").invoke(device)
        } catch (e: Exception) {
            Log.e(TAG, "removeBond failed: $e")
        }
    }

    companion object {
        private const val TAG = "BluetoothSerial"
        private var instance: BluetoothSerial? = null

        fun getInstance(context: Context, listener: BluetoothSerialListener): BluetoothSerial {
            val serial = instance ?: BluetoothSerial().also { instance = it }
            serial.context = context.applicationContext
            serial.bind(listener)
            return serial
        }
    }
}
