/*
 * Serves as the launch screen: each onResume on Android 12 and later checks the Bluetooth connect
 * and scan permissions and asks for them if either is missing, while older versions go straight to
 * loading. Loading builds an AppDataInteractorImpl from a thread executor, a main-thread object,
 * this activity as callback and the app data repository, and the interactor answers through
 * onAppDataReceived or onError. A received model has its launch count raised and saved, then the
 * MAC address, auto-connect flag, launch count and incoming preset id go to ConnectingActivity as
 * extras and the splash finishes. The isProceeding flag keeps a resume and a permission result
 * from both starting a load.
 */
package com.raltalin.gotune.presentation.view.activity

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.raltalin.gotune.domain.executor.impl.MainThreadImpl
import com.raltalin.gotune.domain.executor.impl.ThreadExecutor
import com.raltalin.gotune.domain.interactor.AppDataInteractor
import com.raltalin.gotune.domain.interactor.impl.AppDataInteractorImpl
import com.raltalin.gotune.domain.model.AppDataModel
import com.raltalin.gotune.repository.AppDataRepositoryImpl
import com.raltalin.gotune.repository.AppPresetRepositoryImpl
import com.raltalin.gotune.utils.AUTO_CONNECT
import com.raltalin.gotune.utils.CURRENT_LAUNCHES
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS
import com.raltalin.gotune.utils.SELECTED_PRESET_ID

class SplashActivity : AppCompatActivity(), AppDataInteractor.Callback {

    private val TAG = "SplashActivity"

    private val REQUEST_CODE_BLUETOOTH_PERMISSIONS = 1

    /**
     * Launch count including this launch, filled in by onAppDataReceived and forwarded to
     * ConnectingActivity.
     */
    private var mCurrentLaunches: Int = 0
    private var mCurrentMacAddress: String? = null
    /**
     * Defaults to true but is replaced by the stored value before it is forwarded.
     */
    private var mAutoConnect: Boolean = true

    private val mAppDataRepository by lazy {
        AppDataRepositoryImpl(this)
    }

    private val mAppPresetRepository by lazy {
        AppPresetRepositoryImpl(this)
    }

    /**
     * Preset id from the starting intent, or -1 when the extra is absent; it is passed on to
     * ConnectingActivity unchanged.
     */
    private var mSelectedPreset: Int = -1

    /** Set once the data is loading, so the permission result and the resume after it load once. */
    private var isProceeding = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSelectedPreset = intent.getIntExtra(SELECTED_PRESET_ID, -1)
    }

    override fun onResume() {
        super.onResume()
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from API 31 (S), so
        // below that nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_SCAN
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Permissions are already granted, proceed with your logic
                proceedAfterPermission()
            } else {  // Request the necessary permissions
                // The answer arrives in onRequestPermissionsResult. onResume also runs again once
                // the dialog closes, so this check repeats on every resume; a load already started
                // by the result is not started again.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN
                    ),
                    REQUEST_CODE_BLUETOOTH_PERMISSIONS
                )
            }
        } else {
            // For older API versions, proceed directly since permissions were granted at install time
            proceedAfterPermission()
        }
    }

    private fun proceedAfterPermission() {
        // Returns early when a load is already under way; each load that gets past this builds a
        // new interactor with this activity as its callback.
        if (isProceeding) return
        isProceeding = true
        val appDataInteractor = AppDataInteractorImpl(
            ThreadExecutor.getInstance(), MainThreadImpl.getInstance(),
            this, mAppDataRepository
        )
        appDataInteractor.execute()
        mAppPresetRepository.update("", "")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_BLUETOOTH_PERMISSIONS) {
            // Every entry must be granted; an empty result array counts as a denial and only shows
            // the toast.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                // Permissions granted
                proceedAfterPermission()
            } else {  // Permissions denied
                // Show a message to the user explaining the permission is required
                Toast.makeText(this, "Bluetooth permissions are required", Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

    override fun onAppDataReceived(appDataModel: AppDataModel) {
        Log.d(TAG, "${appDataModel.deviceName} ${appDataModel.macAddress}")
        // Stored count plus one, so a stored 0 gives 1 and marks the first launch.
        mCurrentLaunches = appDataModel.numberOfAppLaunches + 1
        mCurrentMacAddress = appDataModel.macAddress
        mAutoConnect = appDataModel.autoConnect

        // The first launch writes a whole model with auto-connect switched on; later launches
        // update only the count, e.g. a stored 4 becomes 5.
        if (mCurrentLaunches == 1) {
            mAppDataRepository.update(
                AppDataModel(
                    mCurrentLaunches,
                    autoConnect = true
                )
            )
        } else {
            mAppDataRepository.update(mCurrentLaunches)
        }
        showNextActivity()
    }

    private fun showNextActivity() {
        val intent = Intent(this@SplashActivity, ConnectingActivity::class.java)
        intent.putExtra(CURRENT_MAC_ADDRESS, mCurrentMacAddress)
        intent.putExtra(AUTO_CONNECT, mAutoConnect)
        intent.putExtra(CURRENT_LAUNCHES, mCurrentLaunches)
        intent.putExtra(SELECTED_PRESET_ID, mSelectedPreset)
        startActivity(intent)
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish()
    }

    override fun onError(error: String) {
        // Clearing the flag lets a later resume start the load again.
        isProceeding = false
        Toast.makeText(this, "Error occurred", Toast.LENGTH_LONG).show()
    }
}
