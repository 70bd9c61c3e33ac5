/*
 * Keeps the app-wide data under four SharedPreferences keys. getAppDataModel builds a new model
 * from the stored values on each call. Each update overload writes only its own keys through one
 * editor and commits them with apply. apply changes the in-memory values at once, so a read
 * straight after a write sees the new data.
 */
package com.raltalin.gotune.repository

import android.content.Context
import android.preference.PreferenceManager
import com.raltalin.gotune.domain.model.AppDataModel
import com.raltalin.gotune.utils.AUTO_CONNECT
import com.raltalin.gotune.utils.CURRENT_DEVICE_NAME
import com.raltalin.gotune.utils.CURRENT_LAUNCHES
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS

/**
 * The launch count, the headset's MAC and name and the auto-connect switch, kept in the app's
 * SharedPreferences. Nothing stored yet reads as launches 0, no headset, auto-connect on.
 */
class AppDataRepositoryImpl(context: Context) : AppDataRepository {

    private val mPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override fun getAppDataModel(): AppDataModel? = AppDataModel(
        mPreferences.getInt(CURRENT_LAUNCHES, 0),
        mPreferences.getString(CURRENT_MAC_ADDRESS, null),
        mPreferences.getString(CURRENT_DEVICE_NAME, null),
        mPreferences.getBoolean(AUTO_CONNECT, true)
    )

    fun update(launches: Int) {
        mPreferences.edit().putInt(CURRENT_LAUNCHES, launches).apply()
    }

    /**
     * Writes address and name in one edit, so a reader never sees one headset's address next to
     * another headset's name.
     */
    fun update(macAddress: String, deviceName: String) {
        mPreferences.edit().putString(CURRENT_MAC_ADDRESS, macAddress)
            .putString(CURRENT_DEVICE_NAME, deviceName).apply()
    }

    fun update(autoConnect: Boolean) {
        mPreferences.edit().putBoolean(AUTO_CONNECT, autoConnect).apply()
    }

    /**
     * Writes all four fields in one edit; a null address or name removes that key, which reads
     * back as null.
     */
    fun update(appDataModel: AppDataModel) {
        mPreferences.edit().putInt(CURRENT_LAUNCHES, appDataModel.numberOfAppLaunches)
            .putString(CURRENT_MAC_ADDRESS, appDataModel.macAddress)
            .putString(CURRENT_DEVICE_NAME, appDataModel.deviceName)
            .putBoolean(AUTO_CONNECT, appDataModel.autoConnect).apply()
    }
}
