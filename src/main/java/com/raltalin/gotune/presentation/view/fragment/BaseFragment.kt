/*
 * Provides the shared lifecycle and dialog handling for fragments whose presenter reacts to
 * Bluetooth events. In onStart it registers a broadcast receiver for discovery, bonding,
 * adapter-state and A2DP intents. It also subscribes an observer on the shared ObservableBluetooth
 * that passes each notified argument to the presenter. onStop undoes both steps. Subclasses must
 * assign presenter before onStart runs, because the observer and enableBluetooth use it. The MAC
 * address read from the hosting activity's intent in onCreate is passed on to the next activity
 * when navigating.
 */
package com.raltalin.gotune.presentation.view.fragment

import android.app.Activity
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.raltalin.gotune.GoTuneApplication
import com.raltalin.gotune.R
import com.raltalin.gotune.presentation.presenter.BasePresenter
import com.raltalin.gotune.presentation.receiver.BluetoothReceiver
import com.raltalin.gotune.presentation.receiver.ObservableBluetooth
import com.raltalin.gotune.presentation.view.BaseView
import com.raltalin.gotune.presentation.view.utils.DialogHelper
import com.raltalin.gotune.presentation.view.utils.DialogType
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothEnableRequest
import io.reactivex.functions.Action
import java.util.Observer

abstract class BaseFragment : Fragment(), BaseView {

  /**
   * Must be set by the subclass, normally in onCreate; reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  lateinit var presenter: BasePresenter

  var mCurrentMacAddress: String? = null

  private var observer: Observer? = null

  /**
   * Keeps registerReceiver and unregisterReceiver idempotent, since Android throws
   * IllegalArgumentException when unregistering a receiver that is not registered.
   */
  private var isReceiverRegistered: Boolean = false
  private lateinit var bluetoothReceiver: BluetoothReceiver


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    mCurrentMacAddress = activity?.intent?.getStringExtra(CURRENT_MAC_ADDRESS)
  }

  override fun onStart() {
    super.onStart()
    registerReceiver()
    // A new observer is created on each start and kept in a field so onStop removes exactly the
    // instance that was added; every notified argument must be an Intent for the cast to succeed.
    observer = Observer { _, arg ->
      presenter.onBluetoothEventReceive(arg as Intent)
    }
    ObservableBluetooth.instance.addObserver(observer)
  }

  override fun onPause() {
    super.onPause()
    // Closes any dialog DialogHelper is showing so it does not outlive the visible fragment.
    DialogHelper.dismissDialog()
  }

  override fun onStop() {
    // Teardown runs before super.onStop, in reverse order of onStart.
    ObservableBluetooth.instance.deleteObserver(observer)
    unregisterReceiver()
    super.onStop()
  }


  override fun getApplicationContext(): Context = GoTuneApplication.context


  override fun showConnectingProgress() {
    context?.let { DialogHelper.showConnectingProgress(it) }
  }


  override fun dismissConnectingProgress() {
    DialogHelper.dismissDialog(DialogType.ConnectingProgress)
  }


  override fun dismissConnectionFailedDialog() {
    DialogHelper.dismissDialog(DialogType.ConnectionWarning)
  }


  override fun showConnectionFailedMessage(onClickRetryListener: Action, onClickResetListener: Action) {
    activity?.let { DialogHelper.showConnectionFailedMessage(it, onClickRetryListener, onClickResetListener) }
  }


  /**
   * Only logs here; subclasses override this to show real feedback.
   */
  override fun showToast(message: String) {
    Log.d(TAG, "showtoast " + message);
  }


  override fun enableBluetooth() {
    // The anonymous subclass routes the successful enable check back to the presenter.
    object : BluetoothEnableRequest() {
      override fun onSuccessfulCheck() {
        presenter.onBluetoothEnabled()
      }
    }.enableBluetooth(activity as AppCompatActivity)
  }


  /**
   * Carries the current MAC address forward, fades between screens and finishes the host activity,
   * so Back does not return to it.
   */
  override fun startNextActivity(nextActivityClass : Class<out Activity>) {
    startActivity(Intent(context, nextActivityClass).apply {
      putExtra(CURRENT_MAC_ADDRESS, mCurrentMacAddress)
    })
    activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    activity?.finish()
  }


  override fun getExtraCurrentMacAddress(): String? {
    return mCurrentMacAddress
  }


  private fun registerReceiver() {
    if (isReceiverRegistered) {
      Log.d(TAG, "isReceiverRegistered == true")
      return
    }

    bluetoothReceiver = BluetoothReceiver()

    val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
    filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
    filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
    filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED)

    activity?.let { it.registerReceiver(bluetoothReceiver, filter) }
    isReceiverRegistered = true
    Log.d(TAG, "registerReceiver")
  }


  private fun unregisterReceiver() {
    if (isReceiverRegistered) {
      activity?.let { it.unregisterReceiver(bluetoothReceiver) }
      isReceiverRegistered = false
      Log.d(TAG, "unregisterReceiver")
    }
  }


  companion object {
    private val TAG = "BaseFragment"

  }



}
