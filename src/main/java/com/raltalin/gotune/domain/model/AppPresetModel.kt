/*
 * Holds an optional preset name and icon, both null by default.
 */
package com.raltalin.gotune.domain.model

data class AppPresetModel(
    val presetName: String? = null,
    val presetIcon: String? = null
)
