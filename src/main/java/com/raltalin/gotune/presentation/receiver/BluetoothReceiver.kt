/*
 * Forwards each received broadcast intent to the shared ObservableBluetooth and leaves all
 * decoding to its observers; BluetoothConnectListener lists the Bluetooth events that listeners
 * such as SettingsPresenter handle.
 */
package com.raltalin.gotune.presentation.receiver

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class BluetoothReceiver : BroadcastReceiver() {


    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent throws NullPointerException at the !!, before anything is forwarded.
        Log.d(TAG, "onReceive ${intent!!.action}")

        ObservableBluetooth.instance.updateValue(intent)
    }

    companion object {
        val TAG = "BluetoothReceiver"
    }

    interface BluetoothConnectListener {

        fun onFound(device: BluetoothDevice)

        fun onPair(device: BluetoothDevice)

        fun onA2DpDisconnected(device: BluetoothDevice)

        fun onA2DpConnected(device: BluetoothDevice)

        fun onDiscoveryFinished()

        fun onUnpair(device: BluetoothDevice)
    }

}
