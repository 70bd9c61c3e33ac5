package com.raltalin.gotune.utils

private const val PREFIX = "com.raltalin.gotune."
/**
 * Each key is the prefix, a space, then the name, e.g. "com.raltalin.gotune. PRESET"; lookups must use
 * that exact string.
 */
val CURRENT_LAUNCHES = "$PREFIX CURRENT_LAUNCHES"
val CURRENT_MAC_ADDRESS = "$PREFIX CURRENT_MAC_ADDRESS"
val CURRENT_DEVICE_NAME = "$PREFIX CURRENT_DEVICE_NAME"
val AUTO_CONNECT = "$PREFIX AUTO_CONNECT"
val PRESET = "$PREFIX PRESET"
val SYMBOL = "$PREFIX SYMBOL"
val SELECTED_TUNE = "$PREFIX SELECTED_TUNE"
val PRESET_NAME = "$PREFIX PRESET_NAME"
val PRESET_ICON = "$PREFIX PRESET_ICON"
val SELECTED_PRESET_ID = "$PREFIX SELECTED_PRESET_ID"
