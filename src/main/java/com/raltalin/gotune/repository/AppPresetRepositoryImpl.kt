package com.raltalin.gotune.repository

import android.content.Context
import android.preference.PreferenceManager
import com.raltalin.gotune.domain.model.AppPresetModel
import com.raltalin.gotune.utils.PRESET_ICON
import com.raltalin.gotune.utils.PRESET_NAME

/**
 * The name and icon of the preset being edited in Tuning, kept in the app's SharedPreferences.
 * A null value removes what was stored under its key.
 */
class AppPresetRepositoryImpl(context: Context) : AppPresetRepository {

    private val mPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override fun getAppPresetModel(): AppPresetModel? = AppPresetModel(
        mPreferences.getString(PRESET_NAME, null),
        mPreferences.getString(PRESET_ICON, null)
    )

    fun update(presetName: String, presetIcon: String) {
        update(AppPresetModel(presetName, presetIcon))
    }

    fun update(appPresetModel: AppPresetModel) {
        mPreferences.edit().putString(PRESET_NAME, appPresetModel.presetName)
            .putString(PRESET_ICON, appPresetModel.presetIcon).apply()
    }
}
