/*
 * Connecting screen: reads the launch count, MAC address, auto-connect flag and preset id from its
 * intent, attaches itself to a ConnectingPresenter and forwards each lifecycle step to it. All
 * three Bluetooth paths (the enable result, granted permissions and a successful check) end in
 * onBluetoothEnabled. The presenter answers through startNextActivity, which opens pairing or
 * presets and closes this screen.
 */
package com.raltalin.gotune.presentation.view.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.raltalin.gotune.R
import com.raltalin.gotune.presentation.presenter.ConnectingPresenter
import com.raltalin.gotune.presentation.view.ConnectingView
import com.raltalin.gotune.utils.AUTO_CONNECT
import com.raltalin.gotune.utils.CURRENT_LAUNCHES
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS
import com.raltalin.gotune.utils.SELECTED_PRESET_ID
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothEnableRequest

import io.reactivex.functions.Action

class ConnectingActivity : AppCompatActivity(), ConnectingView {
    private val TAG = "ConnectingActivity"
    var connectingPresenter: ConnectingPresenter = ConnectingPresenter()

    var mCurrentLaunches: Int = 0
    var mCurrentMacAddress: String? = null
    var mAutoConnect: Boolean = true
    /**
     * Stays -1 when the intent has no selected preset id, and is passed on unchanged to the next
     * screen.
     */
    private var mSelectedPreset: Int = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connecting)
        mCurrentLaunches = intent.getIntExtra(CURRENT_LAUNCHES, 0)
        mCurrentMacAddress = intent.getStringExtra(CURRENT_MAC_ADDRESS)
        mAutoConnect = intent.getBooleanExtra(AUTO_CONNECT, true)
        mSelectedPreset = intent.getIntExtra(SELECTED_PRESET_ID, -1)

        // The view is attached in onCreate, so the presenter already has it when onStart calls
        // start.
        connectingPresenter.setView(this)
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")
        connectingPresenter.start()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        connectingPresenter.resume()
    }

    override fun onPause() {
        super.onPause()
        connectingPresenter.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        connectingPresenter.destroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the Bluetooth enable request is handled here; any result other than RESULT_OK
        // leaves the presenter uncalled, so nothing moves on.
        if (requestCode == BluetoothEnableRequest.REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                connectingPresenter.onBluetoothEnabled()
            }
        }
    }

    override fun dismissConnectingProgress() {
        Log.d(TAG, "dismissConnectingProgress")
    }

    override fun startNextActivity(scan: Boolean) {
        if (scan){
            startNextActivity(PairingActivity::class.java)
        }
        else {
            startNextActivity(PresetsActivity::class.java)
        }
    }

    override fun showConnectingProgress() {
        Log.d(TAG, "showConnectingProgress")
    }

    override fun showConnectionFailedMessage(onClickRetryListener: Action, onClickResetListener: Action) {
        Log.d(TAG, "show message")
    }

    override fun dismissConnectionFailedDialog() {
        Log.d(TAG, "dismissConnectionFailedDialog")
    }

    override fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Only a result that grants every permission asked for is reported to the presenter as
     * Bluetooth enabled.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty array, as from an interrupted request, is rejected by isNotEmpty, since all()
        // alone would be true for it.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            connectingPresenter.onBluetoothEnabled()
    }

    override fun enableBluetooth() {
        // Overriding onSuccessfulCheck sends this check's success to the same presenter callback
        // used by the two result handlers above.
        object : BluetoothEnableRequest() {
            override fun onSuccessfulCheck() {
                connectingPresenter.onBluetoothEnabled()
            }
        }.enableBluetooth(this)
    }

    override fun getExtraCurrentLaunches(): Int {
        return mCurrentLaunches
    }

    override fun getExtraCurrentMacAddress(): String? {
        return mCurrentMacAddress
    }

    override fun getAutoConnect(): Boolean {
        return mAutoConnect
    }

    override fun startNextActivity(nextActivityClass: Class<out Activity>) {
        val intent = Intent(this, nextActivityClass)

        // Values read in onCreate are forwarded, so the next screen gets the same MAC address and
        // preset id; these may be null or -1 when the starting intent lacked them.
        intent.putExtra(CURRENT_MAC_ADDRESS, mCurrentMacAddress)
        intent.putExtra(SELECTED_PRESET_ID, mSelectedPreset)

        startActivity(intent)
        // Closing this activity after launching keeps it off the back stack, so pressing back on
        // the next screen does not return here.
        finish()
    }
}
