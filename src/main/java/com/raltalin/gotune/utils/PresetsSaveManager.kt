/*
 * Stores the whole preset list as one Gson JSON string under a single key in a private
 * SharedPreferences file, and reads it back. Each save replaces the stored list.
 */
package com.raltalin.gotune.utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.raltalin.gotune.domain.model.PresetModel

class PresetsSaveManager(context: Context) {

    private val sharedPreferences = context.getSharedPreferences("presets_settings", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun savePresetSettings(settings: List<PresetModel>) {
        val editor = sharedPreferences.edit()
        val jsonList = gson.toJson(settings)
        editor.putString("presets_settings_list", jsonList)
        editor.apply()
    }

    val presetsSettings: List<PresetModel>? get() {
        val jsonList = sharedPreferences.getString("presets_settings_list", null)
        // Returns null when nothing has been saved yet, which differs from a saved empty list. The
        // TypeToken keeps the element type, so Gson builds PresetModel objects.
        return if (jsonList != null) {
            val type = object : TypeToken<List<PresetModel>>() {}.type
            gson.fromJson(jsonList, type)
        } else {
            null
        }
    }

}
