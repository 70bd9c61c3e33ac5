package com.raltalin.gotune.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

object PermissionUtils {

    /**
     * Asks for one runtime permission. The answer arrives in the activity's
     * onRequestPermissionsResult with requestCode, and the screen handles a refusal there, so
     * finishActivity is not acted on here.
     */
    fun requestPermission(activity: AppCompatActivity, requestCode: Int, permission: String, finishActivity: Boolean) {
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }
}
