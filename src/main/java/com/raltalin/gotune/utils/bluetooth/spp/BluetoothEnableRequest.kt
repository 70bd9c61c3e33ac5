package com.raltalin.gotune.utils.bluetooth.spp

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * With Bluetooth on, onSuccessfulCheck runs at once. Otherwise the system asks the user to turn it
 * on, and the answer arrives in the activity's onActivityResult with REQUEST_ENABLE_BT.
 */
abstract class BluetoothEnableRequest {
    fun enableBluetooth(activity: AppCompatActivity) {
        if (activity.getSystemService(BluetoothManager::class.java)?.adapter?.isEnabled == true) {
            onSuccessfulCheck()
        } else {
            activity.startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT)
        }
    }

    abstract fun onSuccessfulCheck()

    companion object {
        const val REQUEST_ENABLE_BT = 103
    }
}
