/*
 * Checks fine, then coarse, location permission for an activity and asks through PermissionUtils
 * for the first one missing, each with its own request code. Only when both are granted does it
 * call the subclass hook onSuccessfullPermissionsCheck, so a request's outcome must be handled
 * elsewhere.
 */
package com.raltalin.gotune.utils.bluetooth.spp

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.raltalin.gotune.utils.PermissionUtils

abstract class LocationPermisionRequest {
    fun enableMyLocation(activity: AppCompatActivity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // One permission is requested per call, so coarse is checked only on a later call,
            // after fine is granted.
            PermissionUtils.requestPermission(activity, LOCATION_PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_FINE_LOCATION, true)
        } else if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(activity, LOCATION_COARSE_PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_COARSE_LOCATION, true)
        } else {
            onSuccessfullPermissionsCheck()
        }
    }

    abstract fun onSuccessfullPermissionsCheck()

    companion object {
        // Android returns these codes with the permission result, telling the two requests apart.
        val LOCATION_PERMISSION_REQUEST_CODE = 101
        val LOCATION_COARSE_PERMISSION_REQUEST_CODE = 102
    }
}
